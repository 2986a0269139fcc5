/*
 * Callback for an HTTP request task: the response text on completion, or a cancellation notice.
 */
package com.evberix.zigui.listener;

/**
 * http request association
 *
 */
public interface HttpRequestAsyncTaskListener {

   public void onRequstComplete(String result);

   public void onRequstCancelled();
}
