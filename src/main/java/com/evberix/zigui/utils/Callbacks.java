/*
 * Callback contract for delivering items of type T, singly between start and finish calls, as a
 * list, or as a numeric code.
 */
package com.evberix.zigui.utils;

import java.util.List;

public interface Callbacks<T> {
    public void startBinding();
    public void bindItem(T item);
    public void finishBindingItems();

    public void bindItems(List<T> items);

    public void bindItems(List<T> items, int i);

    public void bindCode(int code);
}
