/*
 * Avatar upload task: a thin subclass of HttpMultipartPost that passes the caller's type, id, file
 * path, url and listener straight through, fixing the two remaining arguments to "0" and false.
 */
package com.evberix.zigui.asynctask;

import android.content.Context;

import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import putFileby.HttpMultipartPost;

/**
 * 头像上传（与HttpMultipartPost相同的上传，结果交给监听）
 */
public class ImageUploadAsyncTask extends HttpMultipartPost {

    public ImageUploadAsyncTask(Context context, String type, String id, String filePath, String url,
                                ImageUploadAsyncTaskListener listener) {
        super(context, type, id, filePath, url, "0", false, listener);
    }
}
