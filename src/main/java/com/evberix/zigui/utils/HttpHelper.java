/*
 * Posts a request body with Apache HttpClient over plain http and returns the response body
 * decoded with Constants.DEFAULT_ENCODING, or null for any status other than 200. Each call builds
 * its own client and closes it when done. httpPostJson turns a JSONObject into a JSON entity and
 * passes it to httpPost.
 */
package com.evberix.zigui.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * HTTP请求工具
 */
public class HttpHelper {

    /**
     * 只支持http的客户端：Android自带的旧版org.apache.http.conn.ssl类与HttpClient 4.5的默认SSL工厂不兼容，
     * createDefault()会初始化失败；服务器地址都是http
     */
    private static CloseableHttpClient createClient() {
        // A basic connection manager holds a single connection, and because only "http" is
        // registered, a URL with any other scheme has no socket factory to connect through.
        return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    }

    /**
     * 以UTF-8的JSON提交，返回响应内容；状态码不是200时返回null
     */
    public static String httpPostJson(String url, JSONObject json)
            throws ClientProtocolException, IOException, JSONException {
        return httpPost(url, new StringEntity(json.toString(),
                ContentType.create("application/json", Constants.DEFAULT_ENCODING)));
    }

    /**
     * 提交请求内容，返回响应内容；状态码不是200时返回null
     */
    public static String httpPost(String url, HttpEntity entity) throws IOException {
        // A new client for each call means connections are never reused between calls; the finally
        // block closes it even when execute throws.
        CloseableHttpClient client = createClient();
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            // Every other status, including other 2xx codes, gives null, so callers must check for
            // null before use.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // Reads the whole response body into one string in memory.
            return EntityUtils.toString(response.getEntity(), Constants.DEFAULT_ENCODING);
        } finally {
            client.close();
        }
    }
}
