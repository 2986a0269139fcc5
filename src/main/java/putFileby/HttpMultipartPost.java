/*
 * Uploads one picture in the background as a multipart form with type, ID and index text parts and
 * a file part, optionally compressing the picture first to a PNG on external storage.
 * doInBackground returns HttpHelper's answer, or null when compression fails or an IOException is
 * thrown. onPostExecute passes a non-null answer to onImageUploadComplete and reports null as
 * onImageUploadCancelled, the same call a cancel makes. The execute arguments are not read.
 */
package putFileby;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.evberix.zigui.listener.ImageUploadAsyncTaskListener;
import com.evberix.zigui.utils.BitmapCompression;
import com.evberix.zigui.utils.Constants;
import com.evberix.zigui.utils.HttpHelper;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.IOException;

/**
 * 图片上传：以multipart表单提交 type、ID、index 和图片文件
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

    /**
     * Text parts are sent as text/plain in the charset named by Constants.DEFAULT_ENCODING.
     */
    private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", Constants.DEFAULT_ENCODING);

    private String type;
    private String id;
    private String filePath;
    private String url;
    private String index;
    private boolean isCompress;
    private ImageUploadAsyncTaskListener listener;

    public HttpMultipartPost(Context context, String type, String id, String filePath, String url) {
        // The defaults are index "0", no compression and no listener, so the answer is dropped.
        this(context, type, id, filePath, url, "0", false, null);
    }

    public HttpMultipartPost(Context context, String type, String id, String filePath, String url,
                             String index, boolean isCompress) {
        this(context, type, id, filePath, url, index, isCompress, null);
    }

    public HttpMultipartPost(Context context, String type, String id, String filePath, String url,
                             String index, boolean isCompress, ImageUploadAsyncTaskListener listener) {
        this.type = type;
        this.id = id;
        this.filePath = filePath;
        this.url = url;
        this.index = index;
        this.isCompress = isCompress;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            File file = new File(filePath);
            if (isCompress) {
                // 压缩后的图片写到外部存储 namecard<index>.png
                File compressed = new File(Environment.getExternalStorageDirectory(), "namecard" + index + ".png");
                if (!new BitmapCompression().compressToPng(filePath, compressed)) {
                    return null;
                }
                file = compressed;
            }
            return HttpHelper.httpPost(url, MultipartEntityBuilder.create()
                    .addTextBody("type", type, TEXT_UTF8)
                    .addTextBody("ID", id, TEXT_UTF8)
                    .addTextBody("index", index, TEXT_UTF8)
                    .addBinaryBody("file", file, ContentType.DEFAULT_BINARY, file.getName())
                    .build());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener the result goes nowhere.
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onImageUploadComplete(result);
        } else {
            listener.onImageUploadCancelled();
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onImageUploadCancelled();
        }
    }
}
