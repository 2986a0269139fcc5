// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A teacher's class work: notices (/noticeService), homework (/homeworkService), class dynamics
 * (/shareService) and their pages. Pictures come as uploads (UploadApi: type 3 notice, 2 homework,
 * 5 share) into "pictures".
 * Tables: notices {msgID, userID, msgType, msgTitle, msgText, msgDate, classIDs [], readers []},
 * courses {courseID, courseName, courseIcon}, lessons {userID, classID, courseID},
 * homework {workID, classID, courseID, userID, content, date}, shares {shareID, classID, userID, content, date}.
 */
class ClassWorkApi {
    static final String[] NOTICE_TYPES = {"", "校园通知", "年级通知", "班级通知"};

    static void register(SchoolServer s) {
        s.apis.put("/noticeService/queryNotice", r -> MyInfoApi.withUser(s, r, u -> queryNotice(s, u, r)));
        s.apis.put("/noticeService/postNotice", r -> MyInfoApi.withUser(s, r, u -> postNotice(s, u, r)));
        s.apis.put("/homeworkService/postHomework", r -> MyInfoApi.withUser(s, r, u -> postHomework(s, u, r)));
        s.apis.put("/homeworkService/getHomework", r -> MyInfoApi.withUser(s, r, u -> getHomework(s, u, r)));
        s.apis.put("/homeworkService/updateHomework", r -> MyInfoApi.withUser(s, r, u -> updateHomework(s, u, r)));
        s.apis.put("/shareService/postShare", r -> MyInfoApi.withUser(s, r, u -> postShare(s, u, r)));
        s.pages.put("studentNoticeInfo.do?method=appnoticeTeacher", q -> notice(s, q.get("userId"), q.get("noticeId")));
        s.pages.put("studentNoticeInfo.do?method=noticedetail", q -> notice(s, q.get("userid"), q.get("noticeid")));
        s.pages.put("studentHomeworkInfo.do?method=appclsteacherlist", q -> homeworkList(s, q));
        s.pages.put("classesInteraction.do?method=appteacherlist", q -> shareList(s, q));
    }

    // ---- shared with AttendanceApi ----

    /** The teaching row of the teacher for the class, or null. */
    static JsonObject teaching(SchoolServer s, String userID, String classID) {
        for (JsonElement t : s.where("teaching", "userID", userID)) {
            if (SchoolServer.str(t.getAsJsonObject(), "classID").equals(classID)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** Grade and class name, e.g. 一年级1班 ("" for an unknown class). */
    static String className(SchoolServer s, String classID) {
        JsonObject cls = s.find("classes", "classID", classID);
        return cls == null ? "" : SchoolServer.str(cls, "gradeName") + SchoolServer.str(cls, "className");
    }

    static String userName(SchoolServer s, String userID) {
        JsonObject user = LoginApi.user(s, userID);
        return user == null ? "" : SchoolServer.str(user, "name");
    }

    /** The completed pictures of a homework (2), notice (3) or share (5), in upload order. */
    static List<String> pictures(SchoolServer s, String type, String id) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement p : s.where("pictures", "ID", id)) {
            JsonObject row = p.getAsJsonObject();
            if (type.equals(SchoolServer.str(row, "type")) && row.get("done").getAsBoolean()) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.compare(Integer.parseInt(SchoolServer.str(a, "index")), Integer.parseInt(SchoolServer.str(b, "index"))));
        List<String> urls = new ArrayList<>();
        for (JsonObject row : rows) {
            urls.add(SchoolServer.str(row, "url"));
        }
        return urls;
    }

    /** The rows sorted by a String field, greatest first; among equal values the last added first. */
    static JsonArray newestFirst(JsonArray rows, String field) {
        JsonArray reversed = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            reversed.add(rows.get(i));
        }
        return SchoolServer.sorted(reversed, field, true);
    }

    static String images(List<String> urls) {
        StringBuilder html = new StringBuilder();
        for (String url : urls) {
            html.append("<img class=\"pic\" src=\"").append(HomePages.esc(url)).append("\" width=\"100\">\n");
        }
        return html.toString();
    }

    static String error(String title, String info) {
        return HomePages.page(title, "<p id=\"error\">" + HomePages.esc(info) + "</p>\n");
    }

    // ---- notices ----

    /** userID, classID ("0": all the user's classes), curPage, pageCountNum -> NoticeBean. */
    static JsonObject queryNotice(SchoolServer s, JsonObject user, JsonObject r) {
        String classID = SchoolServer.str(r, "classID");
        JsonArray classList = LoginApi.classesOf(s, user);
        List<String> classIDs = new ArrayList<>();
        for (JsonElement c : classList) {
            String id = SchoolServer.str(c.getAsJsonObject(), "classID");
            if ("0".equals(classID) || id.equals(classID)) {
                classIDs.add(id);
            }
        }
        if (classIDs.isEmpty()) {
            return SchoolServer.error(403, "无权查看该班级的通知");
        }
        JsonArray notices = new JsonArray();
        for (JsonElement n : s.table("notices")) {
            for (JsonElement id : n.getAsJsonObject().getAsJsonArray("classIDs")) {
                if (classIDs.contains(id.getAsString())) {
                    notices.add(n);
                    break;
                }
            }
        }
        String userID = SchoolServer.str(user, "userID");
        JsonArray msgList = new JsonArray();
        for (JsonElement e : SchoolServer.page(newestFirst(notices, "msgDate"), r)) {
            JsonObject n = e.getAsJsonObject();
            JsonObject msg = new JsonObject();
            msg.addProperty("msgID", SchoolServer.str(n, "msgID"));
            msg.addProperty("msgType", SchoolServer.str(n, "msgType"));
            msg.addProperty("msgTitle", SchoolServer.str(n, "msgTitle"));
            msg.addProperty("msgText", SchoolServer.str(n, "msgText"));
            msg.addProperty("msgDate", SchoolServer.str(n, "msgDate"));
            msg.addProperty("read", n.getAsJsonArray("readers").contains(new JsonPrimitive(userID)) ? "1" : "0");
            msgList.add(msg);
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("noticeNum", notices.size());
        answer.add("classList", classList);
        answer.add("msgList", msgList);
        return answer;
    }

    /** userID, msgType, msgTitle, msgText, picNum, classList ("c1,c2", the adviser's classes) -> msgID. */
    static JsonObject postNotice(SchoolServer s, JsonObject user, JsonObject r) {
        String userID = SchoolServer.str(user, "userID");
        String classList = SchoolServer.str(r, "classList");
        if (classList == null || classList.isEmpty()) {
            return SchoolServer.error(400, "请选择班级");
        }
        String title = SchoolServer.str(r, "msgTitle");
        if (title == null || title.isEmpty()) {
            return SchoolServer.error(400, "请输入标题");
        }
        JsonArray classIDs = new JsonArray();
        for (String classID : classList.split(",")) {
            JsonObject t = teaching(s, userID, classID);
            if (t == null || !"1".equals(SchoolServer.str(t, "isAdviser"))) {
                return SchoolServer.error(403, "只有班主任可以向" + className(s, classID) + "发布通知");
            }
            classIDs.add(classID);
        }
        JsonObject row = new JsonObject();
        row.addProperty("msgID", s.newID("notices", "msgID", "n"));
        row.addProperty("userID", userID);
        row.addProperty("msgType", SchoolServer.str(r, "msgType"));
        row.addProperty("msgTitle", title);
        row.addProperty("msgText", SchoolServer.str(r, "msgText"));
        row.addProperty("msgDate", SchoolServer.now("yyyy-MM-dd HH:mm"));
        row.add("classIDs", classIDs);
        JsonArray readers = new JsonArray();
        readers.add(userID);
        row.add("readers", readers);
        s.table("notices").add(row);
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("msgID", SchoolServer.str(row, "msgID"));
        return answer;
    }

    /** A notice's page; the reader is marked as having read it. */
    static String notice(SchoolServer s, String userID, String noticeID) {
        JsonObject n = s.find("notices", "msgID", noticeID);
        if (n == null) {
            return error("通知", "通知不存在");
        }
        JsonArray readers = n.getAsJsonArray("readers");
        if (LoginApi.user(s, userID) != null && !readers.contains(new JsonPrimitive(userID))) {
            readers.add(userID);
        }
        StringBuilder body = new StringBuilder();
        int type = Integer.parseInt(SchoolServer.str(n, "msgType"));
        body.append("<h2 id=\"title\">").append(HomePages.esc(SchoolServer.str(n, "msgTitle"))).append("</h2>\n")
                .append("<p id=\"info\">").append(type > 0 && type < NOTICE_TYPES.length ? NOTICE_TYPES[type] : "通知").append(" ")
                .append(HomePages.esc(userName(s, SchoolServer.str(n, "userID")))).append(" ")
                .append(HomePages.esc(SchoolServer.str(n, "msgDate"))).append("</p>\n")
                .append("<p id=\"text\">").append(HomePages.esc(SchoolServer.str(n, "msgText"))).append("</p>\n")
                .append(images(pictures(s, "3", noticeID)));
        return HomePages.page(SchoolServer.str(n, "msgTitle"), body.toString());
    }

    // ---- homework ----

    /** userID, classID, subjectID, workText, picNum -> workID. */
    static JsonObject postHomework(SchoolServer s, JsonObject user, JsonObject r) {
        String userID = SchoolServer.str(user, "userID");
        String classID = SchoolServer.str(r, "classID");
        String courseID = SchoolServer.str(r, "subjectID");
        if (teaching(s, userID, classID) == null) {
            return SchoolServer.error(403, "您不是该班级的老师");
        }
        if (s.find("courses", "courseID", courseID) == null) {
            return SchoolServer.error(404, "课程不存在");
        }
        JsonObject row = new JsonObject();
        row.addProperty("workID", s.newID("homework", "workID", "w"));
        row.addProperty("classID", classID);
        row.addProperty("courseID", courseID);
        row.addProperty("userID", userID);
        row.addProperty("content", SchoolServer.str(r, "workText"));
        row.addProperty("date", SchoolServer.now("yyyy-MM-dd"));
        s.table("homework").add(row);
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("workID", SchoolServer.str(row, "workID"));
        return answer;
    }

    /** The teacher's own homework of that workID, or null. */
    static JsonObject ownHomework(SchoolServer s, JsonObject user, String workID) {
        JsonObject work = s.find("homework", "workID", workID);
        return work != null && SchoolServer.str(work, "userID").equals(SchoolServer.str(user, "userID")) ? work : null;
    }

    /** userID, workID -> WorkBean (pictures are siteUrl + each address). */
    static JsonObject getHomework(SchoolServer s, JsonObject user, JsonObject r) {
        JsonObject work = ownHomework(s, user, SchoolServer.str(r, "workID"));
        if (work == null) {
            return SchoolServer.error(404, "作业不存在");
        }
        JsonObject course = s.find("courses", "courseID", SchoolServer.str(work, "courseID"));
        String icon = SchoolServer.str(course, "courseIcon");
        JsonArray pics = new JsonArray();
        for (String url : pictures(s, "2", SchoolServer.str(work, "workID"))) {
            pics.add(url);
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("classID", SchoolServer.str(work, "classID"));
        answer.addProperty("courseID", SchoolServer.str(work, "courseID"));
        answer.addProperty("courseName", SchoolServer.str(course, "courseName"));
        answer.addProperty("courseIcon", icon == null || icon.isEmpty() ? "" : s.base() + "/" + icon);
        answer.addProperty("content", SchoolServer.str(work, "content"));
        answer.addProperty("date", SchoolServer.str(work, "date"));
        answer.addProperty("siteUrl", "");
        answer.add("picAdress", pics);
        answer.add("thumbnailPicAdress", pics.deepCopy());
        return answer;
    }

    /**
     * userID, workID, subjectID, workText, picNum, picAdress (the kept pictures, comma-separated):
     * the other pictures are dropped; the kept ones go before the new uploads (indexes from 0).
     */
    static JsonObject updateHomework(SchoolServer s, JsonObject user, JsonObject r) {
        JsonObject work = ownHomework(s, user, SchoolServer.str(r, "workID"));
        if (work == null) {
            return SchoolServer.error(404, "作业不存在");
        }
        String courseID = SchoolServer.str(r, "subjectID");
        if (s.find("courses", "courseID", courseID) == null) {
            return SchoolServer.error(404, "课程不存在");
        }
        String workID = SchoolServer.str(work, "workID");
        String kept = SchoolServer.str(r, "picAdress");
        List<String> keep = kept == null || kept.isEmpty() ? new ArrayList<String>() : Arrays.asList(kept.split(","));
        List<String> ordered = pictures(s, "2", workID);
        JsonArray all = s.table("pictures");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject p = all.get(i).getAsJsonObject();
            if ("2".equals(SchoolServer.str(p, "type")) && workID.equals(SchoolServer.str(p, "ID"))) {
                String url = SchoolServer.str(p, "url");
                if (keep.contains(url)) {
                    p.addProperty("index", String.valueOf(ordered.indexOf(url) - ordered.size()));
                } else {
                    all.remove(i);
                }
            }
        }
        work.addProperty("courseID", courseID);
        work.addProperty("content", SchoolServer.str(r, "workText"));
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("workID", workID);
        return answer;
    }

    /** userid, teacherid, classescode: the class's homework, newest first; buttons to post and to change. */
    static String homeworkList(SchoolServer s, Map<String, String> q) {
        String teacherID = q.get("teacherid");
        String classID = q.get("classescode");
        if (teaching(s, teacherID, classID) == null) {
            return error("作业", "您不是该班级的老师");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h2 id=\"class\">").append(HomePages.esc(className(s, classID))).append("作业</h2>\n");
        String today = SchoolServer.now("yyyy-MM-dd");
        for (JsonElement l : s.where("lessons", "classID", classID)) {
            if (!SchoolServer.str(l.getAsJsonObject(), "userID").equals(teacherID)) {
                continue;
            }
            JsonObject course = s.find("courses", "courseID", SchoolServer.str(l.getAsJsonObject(), "courseID"));
            String courseID = SchoolServer.str(course, "courseID");
            String icon = SchoolServer.str(course, "courseIcon");
            List<String> extras = new ArrayList<>(Arrays.asList("classID", classID, "subjectID", courseID,
                    "courseName", SchoolServer.str(course, "courseName"), "courseDate", today, "teacherID", teacherID));
            if (icon != null && !icon.isEmpty()) {
                extras.add("courseUrl");
                extras.add(icon);
            }
            body.append(HomePages.button("post-" + courseID, "布置" + SchoolServer.str(course, "courseName") + "作业",
                    "home.PutNewWorkActivity", extras.toArray(new String[0])));
        }
        JsonArray works = newestFirst(s.where("homework", "classID", classID), "date");
        for (JsonElement e : works) {
            JsonObject w = e.getAsJsonObject();
            String workID = SchoolServer.str(w, "workID");
            JsonObject course = s.find("courses", "courseID", SchoolServer.str(w, "courseID"));
            body.append("<div class=\"homework\" id=\"work-").append(HomePages.esc(workID)).append("\">\n")
                    .append("<h3>").append(HomePages.esc(SchoolServer.str(course, "courseName"))).append(" ")
                    .append(HomePages.esc(SchoolServer.str(w, "date"))).append(" ")
                    .append(HomePages.esc(userName(s, SchoolServer.str(w, "userID")))).append("</h3>\n")
                    .append("<p class=\"content\">").append(HomePages.esc(SchoolServer.str(w, "content"))).append("</p>\n")
                    .append(images(pictures(s, "2", workID)));
            if (SchoolServer.str(w, "userID").equals(teacherID)) {
                body.append(HomePages.button("modify-" + workID, "修改", "home.ModifyWorkActivity",
                        "teacherId", teacherID, "workID", workID, "courseDate", SchoolServer.str(w, "date")));
            }
            body.append("</div>\n");
        }
        if (works.size() == 0) {
            body.append("<p id=\"empty\">暂无作业</p>\n");
        }
        return HomePages.page("作业", body.toString());
    }

    // ---- class dynamics ----

    /** userID, content, picNum, classID -> shareID. */
    static JsonObject postShare(SchoolServer s, JsonObject user, JsonObject r) {
        String userID = SchoolServer.str(user, "userID");
        String classID = SchoolServer.str(r, "classID");
        if (teaching(s, userID, classID) == null) {
            return SchoolServer.error(403, "您不是该班级的老师");
        }
        JsonObject row = new JsonObject();
        row.addProperty("shareID", s.newID("shares", "shareID", "s"));
        row.addProperty("classID", classID);
        row.addProperty("userID", userID);
        row.addProperty("content", SchoolServer.str(r, "content"));
        row.addProperty("date", SchoolServer.now("yyyy-MM-dd HH:mm"));
        s.table("shares").add(row);
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("shareID", SchoolServer.str(row, "shareID"));
        return answer;
    }

    /** userId, classId: the class's dynamics, newest first, and a button to publish one. */
    static String shareList(SchoolServer s, Map<String, String> q) {
        String classID = q.get("classId");
        if (s.find("classes", "classID", classID) == null) {
            return error("班级动态", "班级不存在");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h2 id=\"class\">").append(HomePages.esc(className(s, classID))).append("班级动态</h2>\n");
        if (teaching(s, q.get("userId"), classID) != null) {
            body.append(HomePages.button("publish", "发布动态", "home.PublishDynamicActivity", "classID", classID));
        }
        JsonArray shares = newestFirst(s.where("shares", "classID", classID), "date");
        for (JsonElement e : shares) {
            JsonObject sh = e.getAsJsonObject();
            String shareID = SchoolServer.str(sh, "shareID");
            body.append("<div class=\"share\" id=\"share-").append(HomePages.esc(shareID)).append("\">\n")
                    .append("<h3>").append(HomePages.esc(userName(s, SchoolServer.str(sh, "userID")))).append(" ")
                    .append(HomePages.esc(SchoolServer.str(sh, "date"))).append("</h3>\n")
                    .append("<p class=\"content\">").append(HomePages.esc(SchoolServer.str(sh, "content"))).append("</p>\n")
                    .append(images(pictures(s, "5", shareID)))
                    .append("</div>\n");
        }
        if (shares.size() == 0) {
            body.append("<p id=\"empty\">暂无动态</p>\n");
        }
        return HomePages.page("班级动态", body.toString());
    }
}
