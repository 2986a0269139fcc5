/*
 * Posts a JSON body in the background to Constants.SERVER_URL plus the path passed to execute,
 * then reports back on the UI thread. Any exception becomes a null result. A null result shows a
 * failure toast and calls onRequstCancelled, and cancelling the task does the same with its own
 * toast. So each run ends in exactly one listener call: onRequstComplete or onRequstCancelled.
 */
package com.evberix.zigui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.Constants;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.HttpHelper;

import org.json.JSONObject;

/**
 * 网络请求：把JSON提交到 Constants.SERVER_URL + path，结果交给监听
 */
public class HttpRequestAsyncTask extends AsyncTask<String, Void, String> {

    private JSONObject json;
    private HttpRequestAsyncTaskListener listener;

    public HttpRequestAsyncTask(JSONObject json, HttpRequestAsyncTaskListener listener, Context context) {
        this.json = json;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Calling execute with no path throws inside the try block, so it also ends in the
            // failure path.
            return HttpHelper.httpPostJson(Constants.SERVER_URL + params[0], json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Any non-null response, even an empty string, counts as success.
        if (result != null) {
            listener.onRequstComplete(result);
        } else {
            DataUtil.getToast("网络请求失败，请稍后重试");
            listener.onRequstCancelled();
        }
    }

    @Override
    protected void onCancelled() {
        DataUtil.getToast("网络请求已取消");
        listener.onRequstCancelled();
    }
}
