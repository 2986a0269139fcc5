/*
 * Debounces clicks app-wide: a call within 500 ms of the last accepted click is reported as a
 * repeat.
 */
package com.evberix.zigui.utils;

/**
 * 用于防止多次重复点击
 *
 */
public class RepeatOnClick {
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks move the window, so taps at 0, 300 and 600 ms accept 0 and 600 and
        // reject 300.
        lastClickTime = time;
        return false;
    }

}
