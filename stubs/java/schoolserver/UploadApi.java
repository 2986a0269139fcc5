// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads: /ws/upload/uploadFile (multipart form: type, ID, index, file) keeps the file in memory
 * and serves it back under /files/; type 1 is the icon of the user ID, type 4 of the child ID;
 * types 2 (homework), 3 (notice) and 5 (share) add a row to "pictures" {type, ID, index, url, done}
 * that /ws/upload/uploadState completes (done true; later uploads for a completed ID come in done).
 * Completed IDs are kept in "uploadStates" {type, ID}.
 */
class UploadApi {
    private final SchoolServer s;
    private final Map<String, byte[]> files = new HashMap<>();

    private UploadApi(SchoolServer s) {
        this.s = s;
    }

    static void register(SchoolServer s) {
        UploadApi upload = new UploadApi(s);
        s.http.createContext("/ws/upload/uploadFile", upload::uploadFile);
        s.http.createContext("/files/", upload::serve);
        s.apis.put("/upload/uploadState", upload::uploadState);
    }

    private void uploadFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = SchoolServer.read(ex.getRequestBody());
        JsonObject answer;
        synchronized (s.db) {
            answer = store(multipart(body, type));
        }
        SchoolServer.send(ex, 200, "application/json;charset=UTF-8", answer.toString());
    }

    private JsonObject store(Map<String, Part> form) {
        Part file = form.get("file");
        if (file == null || file.filename == null || !form.containsKey("type") || !form.containsKey("ID")) {
            return SchoolServer.error(400, "上传参数错误");
        }
        String type = form.get("type").text();
        String id = form.get("ID").text();
        String name = file.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".png";
        String key = (files.size() + 1) + ext;
        String url = "http://upload.example:" + SchoolServer.PORT + "/files/" + key;
        if ("1".equals(type) || "4".equals(type)) {
            JsonObject row = "1".equals(type) ? s.find("users", "userID", id) : s.find("children", "childID", id);
            if (row == null) {
                return SchoolServer.error(404, "1".equals(type) ? "用户不存在" : "小孩信息不存在");
            }
            row.addProperty("1".equals(type) ? "userIconURL" : "childIconURL", url);
        } else if ("2".equals(type) || "3".equals(type) || "5".equals(type)) {
            JsonObject picture = new JsonObject();
            picture.addProperty("type", type);
            picture.addProperty("ID", id);
            picture.addProperty("index", form.containsKey("index") ? form.get("index").text() : "0");
            picture.addProperty("url", url);
            picture.addProperty("done", completed(type, id) != null);
            s.table("pictures").add(picture);
        } else {
            return SchoolServer.error(400, "上传类型错误");
        }
        files.put(key, file.data);
        return SchoolServer.ok();
    }

    /** ID + Type: an icon's owner must exist; the pictures of a homework/notice/share are done. */
    private JsonObject uploadState(JsonObject r) {
        String type = SchoolServer.str(r, "Type");
        String id = SchoolServer.str(r, "ID");
        if ("1".equals(type)) {
            return s.find("users", "userID", id) == null ? SchoolServer.error(404, "用户不存在") : SchoolServer.ok();
        }
        if ("4".equals(type)) {
            return s.find("children", "childID", id) == null ? SchoolServer.error(404, "小孩信息不存在") : SchoolServer.ok();
        }
        if (!"2".equals(type) && !"3".equals(type) && !"5".equals(type)) {
            return SchoolServer.error(400, "上传类型错误");
        }
        for (JsonElement p : s.where("pictures", "ID", id)) {
            if (type.equals(SchoolServer.str(p.getAsJsonObject(), "type"))) {
                p.getAsJsonObject().addProperty("done", true);
            }
        }
        if (completed(type, id) == null) {
            JsonObject state = new JsonObject();
            state.addProperty("type", type);
            state.addProperty("ID", id);
            s.table("uploadStates").add(state);
        }
        return SchoolServer.ok();
    }

    private JsonObject completed(String type, String id) {
        for (JsonElement row : s.where("uploadStates", "ID", id)) {
            if (type.equals(SchoolServer.str(row.getAsJsonObject(), "type"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (s.db) {
            data = files.get(key);
        }
        if (data == null) {
            SchoolServer.send(ex, 404, "text/plain", "no such file: " + key);
            return;
        }
        String mime = key.endsWith(".png") ? "image/png"
                : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        SchoolServer.send(ex, 200, mime, data);
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by field name; the boundary comes from contentType. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> form = new LinkedHashMap<>();
        ParameterParser parser = new ParameterParser();
        String boundary = parser.parse(contentType, ';').get("boundary");
        if (boundary == null) {
            return form;
        }
        MultipartStream stream = new MultipartStream(new ByteArrayInputStream(body),
                boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
        stream.setHeaderEncoding("UTF-8");
        try {
            for (boolean more = stream.skipPreamble(); more; more = stream.readBoundary()) {
                Map<String, String> disposition = new HashMap<>();
                for (String line : stream.readHeaders().split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        disposition = parser.parse(line, ';');
                    }
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                stream.readBodyData(data);
                if (disposition.get("name") != null) {
                    Part p = new Part();
                    p.filename = disposition.get("filename");
                    p.data = data.toByteArray();
                    form.put(disposition.get("name"), p);
                }
            }
        } catch (IOException e) {
            // a malformed body: the parts read so far
        }
        return form;
    }
}
