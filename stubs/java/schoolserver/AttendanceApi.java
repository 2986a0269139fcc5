// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A teacher's classes and students (/myInfoservice/queryClasses, queryStudents), attendance and
 * school leave time (/attenRecordService), comments (pages only) and exam scores
 * (/studentexamservice), with their pages.
 * Tables: attenCategories {id, name, parentId ("" on the first level)},
 * attendance {recordID, childID, classID, date, time, firstName, secondName, thirdName, content},
 * schoolTimes {classID, date, time, reason}, comments {commentID, teacherID, classID, childID, content, date},
 * examScores {childID, courseID, term, ksmc, score, date}.
 */
class AttendanceApi {
    static final int SCORE_PAGE = 20;
    static final List<String> ATTENDANCE_KEYS = Arrays.asList("firsrId", "firstName", "secondId", "secondName",
            "thirdId", "thirdName", "teacherid", "content");

    static void register(SchoolServer s) {
        s.apis.put("/myInfoservice/queryClasses", r -> MyInfoApi.withUser(s, r, u -> {
            JsonObject answer = SchoolServer.ok();
            answer.add("classList", LoginApi.classesOf(s, u));
            return answer;
        }));
        s.apis.put("/myInfoservice/queryStudents", r -> MyInfoApi.withUser(s, r, u -> queryStudents(s, u, r)));
        s.apis.put("/attenRecordService/getKqInfoByAndroid", r -> getKqInfo(s, r));
        s.apis.put("/attenRecordService/saveKqInfoByAndr", r -> saveKqInfo(s, r));
        s.apis.put("/attenRecordService/saveSchoolTimeReason/", r -> saveSchoolTime(s, r));
        s.apis.put("/studentexamservice/getStudentExamCourse", r -> withStudent(s, r, c -> examCourses(s, c)));
        s.apis.put("/studentexamservice/getStudentExamScore", r -> withStudent(s, r, c -> examScores(s, c, r)));
        s.pages.put("studentAttenRecord.do?method=appteacherlist", q -> attendanceList(s, q));
        s.pages.put("studentComment.do?method=appteacomment", q -> commentForm(s, q, ""));
        s.pages.put("studentComment.do?method=appteasavecomment", q -> saveComment(s, q));
        s.pages.put("studentComment.do?method=appteahistorylist", q -> commentHistory(s, q.get("teacherid"), q.get("classescode")));
        s.pages.put("studentExamScore.do?method=appscorelist", q -> scoreList(s, q));
    }

    // ---- classes and students ----

    /** userID, classID (one of the user's classes; none: all of them) -> className, childList {childID, childName}. */
    static JsonObject queryStudents(SchoolServer s, JsonObject user, JsonObject r) {
        String classID = SchoolServer.str(r, "classID");
        List<String> classIDs = new ArrayList<>();
        for (JsonElement c : LoginApi.classesOf(s, user)) {
            String id = SchoolServer.str(c.getAsJsonObject(), "classID");
            if (classID == null || id.equals(classID)) {
                classIDs.add(id);
            }
        }
        if (classIDs.isEmpty()) {
            return SchoolServer.error(403, "无权查看该班级的学生");
        }
        JsonArray childList = new JsonArray();
        for (JsonElement e : s.table("children")) {
            JsonObject c = e.getAsJsonObject();
            if (classIDs.contains(SchoolServer.str(c, "classID"))) {
                JsonObject child = new JsonObject();
                child.addProperty("childID", SchoolServer.str(c, "childID"));
                child.addProperty("childName", SchoolServer.str(c, "childName"));
                childList.add(child);
            }
        }
        JsonObject answer = SchoolServer.ok();
        if (classID != null) {
            answer.addProperty("className", ClassWorkApi.className(s, classID));
        }
        answer.add("childList", childList);
        return answer;
    }

    // ---- attendance ----

    static JsonArray categories(SchoolServer s, String parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.where("attenCategories", "parentId", parentId)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", SchoolServer.str(e.getAsJsonObject(), "id"));
            item.addProperty("name", SchoolServer.str(e.getAsJsonObject(), "name"));
            list.add(item);
        }
        return list;
    }

    /** teacherId -> kqInfoAndrResult: per first level {kqAllAndrResult {id, name}, kcMap {id: second level}, lbMap {second id: third level}}. */
    static JsonObject getKqInfo(SchoolServer s, JsonObject r) {
        JsonObject teacher = LoginApi.user(s, SchoolServer.str(r, "teacherId"));
        if (teacher == null || teacher.get("userType").getAsInt() != LoginApi.TEACHER) {
            return SchoolServer.error(401, "用户不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonElement first : categories(s, "")) {
            String firstId = SchoolServer.str(first.getAsJsonObject(), "id");
            JsonArray seconds = categories(s, firstId);
            JsonObject kcMap = new JsonObject();
            kcMap.add(firstId, seconds);
            JsonObject lbMap = new JsonObject();
            for (JsonElement second : seconds) {
                String secondId = SchoolServer.str(second.getAsJsonObject(), "id");
                lbMap.add(secondId, categories(s, secondId));
            }
            JsonObject item = new JsonObject();
            item.add("kqAllAndrResult", first);
            item.add("kcMap", kcMap);
            item.add("lbMap", lbMap);
            result.add(item);
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("kqInfoAndrResult", result);
        return answer;
    }

    /**
     * studentInfo as Android's org.json writes a Map put into a JSONObject: the Map's toString,
     * {childID={firsrId=1, secondId=#11, ..., teacherid=#t1, content=..}, ...}. The values of
     * ATTENDANCE_KEYS are found by name, so a note may hold ", " or "=".
     */
    static Map<String, Map<String, String>> parseStudentInfo(String text) {
        Map<String, Map<String, String>> map = new LinkedHashMap<>();
        String t = text.trim();
        t = t.substring(1, t.length() - 1);
        int pos = 0;
        while (pos < t.length()) {
            int open = t.indexOf("={", pos);
            String childID = t.substring(pos, open).trim();
            int close = open + 2;
            while (true) {
                close = t.indexOf('}', close);
                if (close == t.length() - 1 || t.substring(close + 1).matches("(?s), [^=,{}\\s]+=\\{.*")) {
                    break;
                }
                close++;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (String entry : t.substring(open + 2, close).split(", (?=(" + String.join("|", ATTENDANCE_KEYS) + ")=)")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    values.put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
            map.put(childID, values);
            pos = close + 3;
        }
        return map;
    }

    /** studentInfo: per child the three picked categories, the teacher and the note; one record per child. */
    static JsonObject saveKqInfo(SchoolServer s, JsonObject r) {
        JsonElement info = r.get("studentInfo");
        Map<String, Map<String, String>> map;
        if (info != null && info.isJsonObject()) {
            map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : info.getAsJsonObject().entrySet()) {
                Map<String, String> values = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> v : e.getValue().getAsJsonObject().entrySet()) {
                    values.put(v.getKey(), v.getValue().getAsString());
                }
                map.put(e.getKey(), values);
            }
        } else {
            map = info == null || info.getAsString().length() < 2 ? new LinkedHashMap<String, Map<String, String>>()
                    : parseStudentInfo(info.getAsString());
        }
        if (map.isEmpty()) {
            return SchoolServer.error(400, "请选择考勤信息");
        }
        List<JsonObject> records = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> e : map.entrySet()) {
            Map<String, String> v = e.getValue();
            JsonObject child = s.find("children", "childID", e.getKey());
            if (child == null) {
                return SchoolServer.error(404, "学生不存在");
            }
            String teacherID = unmark(v.get("teacherid"));
            String classID = SchoolServer.str(child, "classID");
            if (ClassWorkApi.teaching(s, teacherID, classID) == null) {
                return SchoolServer.error(403, "您不是" + SchoolServer.str(child, "childName") + "的老师");
            }
            String content = v.get("content");
            JsonObject row = new JsonObject();
            row.addProperty("childID", e.getKey());
            row.addProperty("classID", classID);
            row.addProperty("date", SchoolServer.now("yyyy-MM-dd"));
            row.addProperty("time", SchoolServer.now("HH:mm"));
            row.addProperty("firstName", v.get("firstName"));
            row.addProperty("secondName", v.get("secondName"));
            row.addProperty("thirdName", v.get("thirdName"));
            row.addProperty("content", content != null && content.matches("#\\d+") ? content.substring(1) : content);
            records.add(row);
        }
        for (JsonObject row : records) {
            row.addProperty("recordID", s.newID("attendance", "recordID", "a"));
            s.table("attendance").add(row);
        }
        return SchoolServer.ok();
    }

    /** The app marks some values with a leading '#' (ids, digits-only notes). */
    static String unmark(String value) {
        return value != null && value.startsWith("#") ? value.substring(1) : value;
    }

    /** schoolTimeReason, classId, date ("HH:mm": the new leave time). */
    static JsonObject saveSchoolTime(SchoolServer s, JsonObject r) {
        String classID = SchoolServer.str(r, "classId");
        String reason = SchoolServer.str(r, "schoolTimeReason");
        String time = SchoolServer.str(r, "date");
        if (s.find("classes", "classID", classID) == null) {
            return SchoolServer.error(404, "班级不存在");
        }
        if (reason == null || reason.isEmpty() || time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return SchoolServer.error(400, "请输入放学时间和修改理由");
        }
        JsonObject row = new JsonObject();
        row.addProperty("classID", classID);
        row.addProperty("date", SchoolServer.now("yyyy-MM-dd"));
        row.addProperty("time", time);
        row.addProperty("reason", reason);
        s.table("schoolTimes").add(row);
        return SchoolServer.ok();
    }

    /** userid, teacherid, classid: the leave time, the saved attendance records and the buttons to change them. */
    static String attendanceList(SchoolServer s, Map<String, String> q) {
        String teacherID = q.get("teacherid");
        String classID = q.get("classid");
        if (ClassWorkApi.teaching(s, teacherID, classID) == null) {
            return ClassWorkApi.error("考勤", "您不是该班级的老师");
        }
        JsonArray times = ClassWorkApi.newestFirst(s.where("schoolTimes", "classID", classID), "date");
        JsonObject leave = times.size() > 0 ? times.get(0).getAsJsonObject() : null;
        String time = leave == null ? "" : SchoolServer.str(leave, "time");
        String reason = leave == null ? "" : SchoolServer.str(leave, "reason");
        StringBuilder body = new StringBuilder();
        body.append("<h2 id=\"class\">").append(HomePages.esc(ClassWorkApi.className(s, classID))).append("考勤</h2>\n")
                .append("<p id=\"schoolTime\">放学时间：").append(HomePages.esc(time)).append("</p>\n")
                .append("<p id=\"schoolTimeReason\">").append(HomePages.esc(reason)).append("</p>\n");
        if (leave != null) {
            body.append(HomePages.button("upSchoolTime", "修改放学时间", "home.UpSchoolTimeActivity",
                    "classid", classID, "teacherid", teacherID, "schoolTime", time, "updSchoolTimeReason", reason));
        }
        body.append(HomePages.button("attendance", "考勤", "contactselect.contactMainActivity",
                "teacherId", teacherID, "teacherClassID", classID, "comeForWebStuID", "", "comeForWhere", "1"));
        JsonArray records = ClassWorkApi.newestFirst(s.where("attendance", "classID", classID), "date");
        body.append("<table id=\"records\">\n");
        for (JsonElement e : records) {
            JsonObject a = e.getAsJsonObject();
            JsonObject child = s.find("children", "childID", SchoolServer.str(a, "childID"));
            body.append("<tr class=\"record\" id=\"record-").append(HomePages.esc(SchoolServer.str(a, "recordID"))).append("\"><td>")
                    .append(HomePages.esc(SchoolServer.str(a, "date") + " " + SchoolServer.str(a, "time"))).append("</td><td>")
                    .append(HomePages.esc(SchoolServer.str(child, "childName"))).append("</td><td>")
                    .append(HomePages.esc(SchoolServer.str(a, "firstName") + " " + SchoolServer.str(a, "secondName") + " "
                            + SchoolServer.str(a, "thirdName"))).append("</td><td>")
                    .append(HomePages.esc(SchoolServer.str(a, "content"))).append("</td></tr>\n");
        }
        body.append("</table>\n");
        if (records.size() == 0) {
            body.append("<p id=\"empty\">暂无考勤记录</p>\n");
        }
        return HomePages.page("考勤", body.toString());
    }

    // ---- comments ----

    /** teacherid, classid, studentids: the chosen children of the teacher's class, or null. */
    static List<JsonObject> commentChildren(SchoolServer s, Map<String, String> q) {
        String classID = q.get("classid");
        String ids = q.get("studentids");
        if (ClassWorkApi.teaching(s, q.get("teacherid"), classID) == null || ids == null || ids.isEmpty()) {
            return null;
        }
        List<JsonObject> children = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject child = s.find("children", "childID", id);
            if (child == null || !classID.equals(SchoolServer.str(child, "classID"))) {
                return null;
            }
            children.add(child);
        }
        return children;
    }

    /** The comment form for the chosen children; it submits (GET) to appteasavecomment. */
    static String commentForm(SchoolServer s, Map<String, String> q, String error) {
        List<JsonObject> children = commentChildren(s, q);
        if (children == null) {
            return ClassWorkApi.error("点评", "学生信息错误");
        }
        StringBuilder names = new StringBuilder();
        for (JsonObject child : children) {
            names.append(names.length() > 0 ? "、" : "").append(SchoolServer.str(child, "childName"));
        }
        String body = "<h2 id=\"class\">" + HomePages.esc(ClassWorkApi.className(s, q.get("classid"))) + "点评</h2>\n"
                + "<p id=\"students\">" + HomePages.esc(names.toString()) + "</p>\n"
                + (error.isEmpty() ? "" : "<p id=\"error\">" + HomePages.esc(error) + "</p>\n")
                + "<form id=\"commentForm\" method=\"get\" action=\"studentComment.do\" accept-charset=\"UTF-8\">\n"
                + "<input type=\"hidden\" name=\"method\" value=\"appteasavecomment\">\n"
                + "<input type=\"hidden\" name=\"teacherid\" value=\"" + HomePages.esc(q.get("teacherid")) + "\">\n"
                + "<input type=\"hidden\" name=\"classid\" value=\"" + HomePages.esc(q.get("classid")) + "\">\n"
                + "<input type=\"hidden\" name=\"studentids\" value=\"" + HomePages.esc(q.get("studentids")) + "\">\n"
                + "<textarea id=\"content\" name=\"content\" rows=\"5\" maxlength=\"500\"></textarea>\n"
                + "<button id=\"submit\" type=\"submit\">提交点评</button>\n</form>\n";
        return HomePages.page("点评", body);
    }

    /** The form's submission: one comment per chosen child, then the history of the class. */
    static String saveComment(SchoolServer s, Map<String, String> q) {
        List<JsonObject> children = commentChildren(s, q);
        if (children == null) {
            return ClassWorkApi.error("点评", "学生信息错误");
        }
        String content = q.get("content") == null ? "" : q.get("content").trim();
        if (content.isEmpty()) {
            return commentForm(s, q, "请输入点评内容");
        }
        for (JsonObject child : children) {
            JsonObject row = new JsonObject();
            row.addProperty("commentID", s.newID("comments", "commentID", "cm"));
            row.addProperty("teacherID", q.get("teacherid"));
            row.addProperty("classID", q.get("classid"));
            row.addProperty("childID", SchoolServer.str(child, "childID"));
            row.addProperty("content", content);
            row.addProperty("date", SchoolServer.now("yyyy-MM-dd HH:mm"));
            s.table("comments").add(row);
        }
        return commentHistory(s, q.get("teacherid"), q.get("classid"));
    }

    /** The teacher's comments, newest first, of one class (all classes when classID is empty). */
    static String commentHistory(SchoolServer s, String teacherID, String classID) {
        if (LoginApi.user(s, teacherID) == null) {
            return ClassWorkApi.error("历史点评", "用户不存在");
        }
        StringBuilder body = new StringBuilder("<h2 id=\"title\">历史点评</h2>\n<table id=\"comments\">\n");
        int count = 0;
        for (JsonElement e : ClassWorkApi.newestFirst(s.where("comments", "teacherID", teacherID), "date")) {
            JsonObject c = e.getAsJsonObject();
            if (classID != null && !classID.isEmpty() && !"null".equals(classID) && !classID.equals(SchoolServer.str(c, "classID"))) {
                continue;
            }
            JsonObject child = s.find("children", "childID", SchoolServer.str(c, "childID"));
            body.append("<tr class=\"comment\" id=\"comment-").append(HomePages.esc(SchoolServer.str(c, "commentID"))).append("\"><td>")
                    .append(HomePages.esc(SchoolServer.str(c, "date"))).append("</td><td>")
                    .append(HomePages.esc(ClassWorkApi.className(s, SchoolServer.str(c, "classID")))).append("</td><td>")
                    .append(HomePages.esc(SchoolServer.str(child, "childName"))).append("</td><td>")
                    .append(HomePages.esc(SchoolServer.str(c, "content"))).append("</td></tr>\n");
            count++;
        }
        body.append("</table>\n");
        if (count == 0) {
            body.append("<p id=\"empty\">暂无点评</p>\n");
        }
        return HomePages.page("历史点评", body.toString());
    }

    // ---- exam scores ----

    interface StudentApi {
        JsonObject answer(JsonObject child);
    }

    static JsonObject withStudent(SchoolServer s, JsonObject r, StudentApi api) {
        JsonObject child = s.find("children", "childID", SchoolServer.str(r, "xsId"));
        return child == null ? SchoolServer.error(404, "学生不存在") : api.answer(child);
    }

    /** The courses in which the child has scores -> courseResult {courseId, courseName}. */
    static JsonObject examCourses(SchoolServer s, JsonObject child) {
        JsonArray scores = s.where("examScores", "childID", SchoolServer.str(child, "childID"));
        JsonArray courses = new JsonArray();
        for (JsonElement e : s.table("courses")) {
            String courseID = SchoolServer.str(e.getAsJsonObject(), "courseID");
            if (!SchoolServer.where(scores, "courseID", courseID).isEmpty()) {
                JsonObject course = new JsonObject();
                course.addProperty("courseId", courseID);
                course.addProperty("courseName", SchoolServer.str(e.getAsJsonObject(), "courseName"));
                courses.add(course);
            }
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("courseResult", courses);
        return answer;
    }

    /** The class average of an exam of a course, e.g. "86.5". */
    static String average(SchoolServer s, String classID, JsonObject exam) {
        double sum = 0;
        int n = 0;
        for (JsonElement e : s.where("examScores", "courseID", SchoolServer.str(exam, "courseID"))) {
            JsonObject row = e.getAsJsonObject();
            JsonObject child = s.find("children", "childID", SchoolServer.str(row, "childID"));
            if (SchoolServer.str(row, "term").equals(SchoolServer.str(exam, "term"))
                    && SchoolServer.str(row, "ksmc").equals(SchoolServer.str(exam, "ksmc"))
                    && child != null && classID.equals(SchoolServer.str(child, "classID"))) {
                sum += Double.parseDouble(SchoolServer.str(row, "score"));
                n++;
            }
        }
        return String.format("%.1f", sum / n);
    }

    /** xsId, courseId, currPagea (pages of 20, newest first) -> examResults {term, ksmc, score, avgScore}, count. */
    static JsonObject examScores(SchoolServer s, JsonObject child, JsonObject r) {
        JsonArray rows = SchoolServer.where(s.where("examScores", "childID", SchoolServer.str(child, "childID")),
                "courseID", SchoolServer.str(r, "courseId"));
        JsonObject paging = new JsonObject();
        paging.addProperty("curPage", SchoolServer.str(r, "currPagea") == null ? "1" : SchoolServer.str(r, "currPagea"));
        paging.addProperty("pageCountNum", SCORE_PAGE);
        JsonArray results = new JsonArray();
        for (JsonElement e : SchoolServer.page(ClassWorkApi.newestFirst(rows, "date"), paging)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject result = new JsonObject();
            result.addProperty("term", SchoolServer.str(row, "term"));
            result.addProperty("ksmc", SchoolServer.str(row, "ksmc"));
            result.addProperty("score", SchoolServer.str(row, "score"));
            result.addProperty("avgScore", average(s, SchoolServer.str(child, "classID"), row));
            results.add(result);
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("examResults", results);
        answer.addProperty("count", rows.size());
        return answer;
    }

    /** userid, childid: the parent's child's name and a button to the scores by course. */
    static String scoreList(SchoolServer s, Map<String, String> q) {
        JsonObject child = MemberApi.ownChild(s, q.get("userid"), q.get("childid"));
        if (child == null) {
            return ClassWorkApi.error("成绩", "小孩信息不存在");
        }
        String childID = SchoolServer.str(child, "childID");
        StringBuilder body = new StringBuilder();
        body.append("<h2 id=\"childName\">").append(HomePages.esc(SchoolServer.str(child, "childName"))).append("的成绩</h2>\n")
                .append(HomePages.button("byCourse", "按科目", "home.ScoreActivity",
                        "studentId", childID, "childName", SchoolServer.str(child, "childName"), "flag", "1"));
        return HomePages.page("成绩", body.toString());
    }
}
