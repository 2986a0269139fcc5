/*
 * Callback for an image upload task: the result text on completion, or a cancellation notice.
 */
package com.evberix.zigui.listener;

public interface ImageUploadAsyncTaskListener {

    public void onImageUploadComplete(String result);

    public void onImageUploadCancelled();
}
