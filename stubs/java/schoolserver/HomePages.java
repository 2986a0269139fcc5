// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pages: the parent home (mobileframe.do?method=loginsucceed_m), the teacher home
 * (mobileframe.do?method=teacher_loginsucceed_m) and a resource's page
 * (resources.do?method=appresourcedetail). Buttons start native screens through the app's
 * JavaScript bridge: zigui.open('<class below com.evberix.zigui>', '<JSON of String extras>').
 */
class HomePages {

    static void register(SchoolServer s) {
        s.pages.put("mobileframe.do?method=loginsucceed_m", q -> parentHome(s, q));
        s.pages.put("mobileframe.do?method=teacher_loginsucceed_m", q -> teacherHome(s, q));
        s.pages.put("resources.do?method=appresourcedetail", q -> resource(s, q));
    }

    /** Text escaped for HTML (element content and quoted attributes). */
    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A whole page with a title and body. */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    /** A JavaScript string literal in single quotes (fit for a script element). */
    static String js(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/") + "'";
    }

    /**
     * A button that starts the app's screen with the given String extras (name, value, ...):
     * zigui.open('home.NoticeActivity', '{"name":"value"}').
     */
    static String button(String id, String label, String activity, String... extras) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            map.put(extras[i], extras[i + 1]);
        }
        return "<button id=\"" + esc(id) + "\">" + esc(label) + "</button>\n<script>document.getElementById(" + js(id)
                + ").onclick = function () { zigui.open(" + js(activity) + ", " + js(SchoolServer.GSON.toJson(map)) + "); };</script>\n";
    }

    static String link(String id, String label, String url) {
        return "<a id=\"" + esc(id) + "\" href=\"" + esc(url) + "\">" + esc(label) + "</a>\n";
    }

    /** userid, childid, version: the child, the child's score page and the notices. */
    static String parentHome(SchoolServer s, Map<String, String> q) {
        String userID = q.get("userid");
        JsonObject child = MemberApi.ownChild(s, userID, q.get("childid"));
        if (child == null) {
            return page("首页", "<p id=\"error\">小孩信息不存在</p>\n");
        }
        JsonObject view = LoginApi.child(s, child);
        String childID = SchoolServer.str(child, "childID");
        StringBuilder body = new StringBuilder();
        body.append("<div id=\"child\">\n<img id=\"childIcon\" src=\"").append(esc(SchoolServer.str(view, "childIconURL"))).append("\">\n")
                .append("<h2 id=\"childName\">").append(esc(SchoolServer.str(view, "childName"))).append("</h2>\n")
                .append("<p id=\"childClass\">").append(esc(SchoolServer.str(view, "schoolName") + SchoolServer.str(view, "gradeName")
                        + SchoolServer.str(view, "childClassName"))).append("</p>\n")
                .append("<p id=\"endDate\">会员到期：").append(esc(SchoolServer.str(child, "endDate"))).append("</p>\n</div>\n");
        body.append(link("score", "成绩", s.base() + "/studentExamScore.do?method=appscorelist&userid=" + userID + "&childid=" + childID));
        body.append(button("notice", "通知", "home.NoticeActivity"));
        return page("首页", body.toString());
    }

    /** userid, version: the notice and comment screens, and per class its homework, dynamics and attendance. */
    static String teacherHome(SchoolServer s, Map<String, String> q) {
        String userID = q.get("userid");
        JsonObject user = LoginApi.user(s, userID);
        if (user == null || user.get("userType").getAsInt() != LoginApi.TEACHER) {
            return page("首页", "<p id=\"error\">用户不存在</p>\n");
        }
        String base = s.base();
        StringBuilder body = new StringBuilder();
        body.append("<h2 id=\"teacherName\">").append(esc(SchoolServer.str(user, "name"))).append("</h2>\n");
        body.append(button("notice", "通知", "home.NoticeActivity"));
        body.append(button("comment", "点评", "home.TeacherCommentActivity", "teacherID", userID, "date", SchoolServer.now("yyyy-MM-dd")));
        for (JsonElement e : LoginApi.classesOf(s, user)) {
            JsonObject cls = e.getAsJsonObject();
            String classID = SchoolServer.str(cls, "classID");
            body.append("<div class=\"class\" id=\"class-").append(esc(classID)).append("\">\n<h3>")
                    .append(esc(SchoolServer.str(cls, "gradeName") + SchoolServer.str(cls, "className")))
                    .append("1".equals(SchoolServer.str(cls, "isAdviser")) ? "（班主任）" : "").append("</h3>\n");
            body.append(link("homework-" + classID, "作业", base + "/studentHomeworkInfo.do?method=appclsteacherlist&userid="
                    + userID + "&teacherid=" + userID + "&classescode=" + classID));
            body.append(link("dynamics-" + classID, "班级动态", base + "/classesInteraction.do?method=appteacherlist&userId="
                    + userID + "&classId=" + classID + "&teacherid=" + userID));
            body.append(link("attendance-" + classID, "考勤", base + "/studentAttenRecord.do?method=appteacherlist&userid="
                    + userID + "&teacherid=" + userID + "&classid=" + classID + "&chooseType=free&version=" + q.get("version")));
            body.append("</div>\n");
        }
        return page("首页", body.toString());
    }

    /** resid: a courseware's name, teacher and time. */
    static String resource(SchoolServer s, Map<String, String> q) {
        JsonObject cw = s.find("coursewares", "coursewareID", q.get("resid"));
        if (cw == null) {
            return page("资源详情", "<p id=\"error\">资源不存在</p>\n");
        }
        String body = "<h2 id=\"name\">" + esc(SchoolServer.str(cw, "coursewareName")) + "</h2>\n"
                + "<p id=\"master\">主讲：" + esc(SchoolServer.str(cw, "coursewareMaster")) + "</p>\n"
                + "<p id=\"time\">时间：" + esc(SchoolServer.str(cw, "coursewareTime")) + "</p>\n";
        return page(SchoolServer.str(cw, "coursewareName"), body);
    }
}
