package com.evberix.zigui.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * HTTP请求工具
 */
public class HttpHelper {

    /**
     * 以UTF-8的JSON提交，返回响应内容；状态码不是200时返回null
     */
    public static String httpPostJson(String url, JSONObject json)
            throws ClientProtocolException, IOException, JSONException {
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(json.toString(),
                    ContentType.create("application/json", Constants.DEFAULT_ENCODING)));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), Constants.DEFAULT_ENCODING);
        } finally {
            client.close();
        }
    }
}
