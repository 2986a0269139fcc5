// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The "me" tabs of parents and teachers under /myInfoservice, and /configService/feedback.
 * Tables: users, children, coursewares, enrolls, favorites, messages, feedback.
 */
class MyInfoApi {

    static void register(SchoolServer s) {
        s.apis.put("/myInfoservice/getMyInfo", r -> withUser(s, r, u -> getMyInfo(s, u)));
        s.apis.put("/myInfoservice/getMyEnroll", r -> withUser(s, r, u -> getMyEnroll(s, u, r)));
        s.apis.put("/myInfoservice/getEnrollInfo", r -> getEnrollInfo(s, r));
        s.apis.put("/myInfoservice/getMyFavorite", r -> withUser(s, r, u -> getMyFavorite(s, u, r)));
        s.apis.put("/myInfoservice/getMyMsg", r -> withUser(s, r, u -> getMyMsg(s, u, r)));
        s.apis.put("/myInfoservice/getMyAccontInfo", r -> withUser(s, r, u -> getMyAccontInfo(s, u)));
        s.apis.put("/myInfoservice/updateEmail", r -> withUser(s, r, u -> {
            u.addProperty("userMail", SchoolServer.str(r, "newMail"));
            return SchoolServer.ok();
        }));
        s.apis.put("/myInfoservice/updatePassword", r -> withUser(s, r, u -> {
            if (!SchoolServer.str(u, "password").equals(SchoolServer.str(r, "oldPassword"))) {
                return SchoolServer.error(403, "原密码错误");
            }
            u.addProperty("password", SchoolServer.str(r, "newPassword"));
            return SchoolServer.ok();
        }));
        s.apis.put("/configService/feedback", r -> withUser(s, r, u -> {
            JsonObject row = new JsonObject();
            row.addProperty("userID", SchoolServer.str(u, "userID"));
            row.addProperty("childID", SchoolServer.str(r, "childID"));
            row.addProperty("content", SchoolServer.str(r, "content"));
            row.addProperty("contacts", SchoolServer.str(r, "contacts"));
            row.addProperty("time", SchoolServer.now("yyyy-MM-dd HH:mm:ss"));
            s.table("feedback").add(row);
            return SchoolServer.ok();
        }));
    }

    interface UserApi {
        JsonObject answer(JsonObject user);
    }

    /** Answers for the user given by userID, or refuses an unknown one. */
    static JsonObject withUser(SchoolServer s, JsonObject r, UserApi api) {
        JsonObject user = LoginApi.user(s, SchoolServer.str(r, "userID"));
        return user == null ? SchoolServer.error(401, "用户不存在") : api.answer(user);
    }

    static String name(JsonObject user) {
        return SchoolServer.str(user, "name");
    }

    /** Counts, phone, name, icon and the children with their membership end (MyInfoBean). */
    static JsonObject getMyInfo(SchoolServer s, JsonObject user) {
        String userID = SchoolServer.str(user, "userID");
        JsonArray messages = s.where("messages", "userID", userID);
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("allMsgNum", messages.size());
        answer.addProperty("newMsgNum", SchoolServer.where(messages, "read", "0").size());
        answer.addProperty("allEnrollNum", s.where("enrolls", "userID", userID).size());
        answer.addProperty("allCollectNum", s.where("favorites", "userID", userID).size());
        answer.addProperty("userName", name(user));
        answer.addProperty("userPhone", SchoolServer.str(user, "userPhone"));
        answer.addProperty("userIconURL", SchoolServer.str(user, "userIconURL"));
        JsonArray children = new JsonArray();
        for (JsonElement c : s.where("children", "parentID", userID)) {
            JsonObject child = LoginApi.child(s, c.getAsJsonObject());
            child.addProperty("endDate", SchoolServer.str(c.getAsJsonObject(), "endDate"));
            children.add(child);
        }
        answer.add("childList", children);
        return answer;
    }

    /** The fields of the row's courseware that enrollments and favourites show (MyEnroll). */
    static JsonObject courseware(SchoolServer s, JsonObject row, String... fields) {
        JsonObject cw = s.find("coursewares", "coursewareID", SchoolServer.str(row, "coursewareID"));
        JsonObject view = new JsonObject();
        for (String field : fields) {
            view.addProperty(field, SchoolServer.str(cw, field));
        }
        return view;
    }

    /** The user's enrollments, a page of them (MyEnrollBean). */
    static JsonObject getMyEnroll(SchoolServer s, JsonObject user, JsonObject r) {
        JsonArray rows = SchoolServer.sorted(s.where("enrolls", "userID", SchoolServer.str(user, "userID")), "orderTime", true);
        JsonArray list = new JsonArray();
        for (JsonElement e : SchoolServer.page(rows, r)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject view = courseware(s, row, "coursewareID", "coursewareName", "coursewareMaster", "state");
            view.addProperty("orderID", SchoolServer.str(row, "orderID"));
            view.addProperty("studentName", SchoolServer.str(s.find("children", "childID", SchoolServer.str(row, "childID")), "childName"));
            list.add(view);
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("enrollListNum", rows.size());
        answer.add("enrollList", list);
        return answer;
    }

    /** One enrollment by orderID (MyOrderEnrollBean); the number enrolled is counted. */
    static JsonObject getEnrollInfo(SchoolServer s, JsonObject r) {
        JsonObject enroll = s.find("enrolls", "orderID", SchoolServer.str(r, "orderID"));
        if (enroll == null) {
            return SchoolServer.error(404, "报名信息不存在");
        }
        String coursewareID = SchoolServer.str(enroll, "coursewareID");
        JsonObject cw = s.find("coursewares", "coursewareID", coursewareID);
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("orderID", SchoolServer.str(enroll, "orderID"));
        answer.addProperty("orderTime", SchoolServer.str(enroll, "orderTime"));
        answer.addProperty("coursewareName", SchoolServer.str(cw, "coursewareName"));
        answer.addProperty("coursewareMaster", SchoolServer.str(cw, "coursewareMaster"));
        answer.addProperty("coursewareTime", SchoolServer.str(cw, "coursewareTime"));
        answer.addProperty("needPeopleNum", SchoolServer.str(cw, "needPeopleNum"));
        answer.addProperty("curPeopleNum", String.valueOf(s.where("enrolls", "coursewareID", coursewareID).size()));
        return answer;
    }

    /** The user's favourites, a page of them (MyEnrollBean, as MyCollectAdapter reads it). */
    static JsonObject getMyFavorite(SchoolServer s, JsonObject user, JsonObject r) {
        JsonArray rows = SchoolServer.sorted(s.where("favorites", "userID", SchoolServer.str(user, "userID")), "time", true);
        JsonArray list = new JsonArray();
        for (JsonElement e : SchoolServer.page(rows, r)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject view = courseware(s, row, "coursewareID", "coursewareName", "coursewareMaster",
                    "coursewareTime", "coursewareIconURL");
            view.addProperty("childID", SchoolServer.str(row, "childID"));
            view.addProperty("childName", SchoolServer.str(s.find("children", "childID", SchoolServer.str(row, "childID")), "childName"));
            list.add(view);
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("enrollListNum", rows.size());
        answer.add("enrollList", list);
        return answer;
    }

    /** The user's messages, newest first, a page of them (ParentsMsgBean); they are read now. */
    static JsonObject getMyMsg(SchoolServer s, JsonObject user, JsonObject r) {
        JsonArray rows = SchoolServer.sorted(s.where("messages", "userID", SchoolServer.str(user, "userID")), "msgDate", true);
        JsonArray list = new JsonArray();
        for (JsonElement e : SchoolServer.page(rows, r)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject msg = new JsonObject();
            for (String field : new String[] {"msgType", "typeID", "msgText", "msgDate"}) {
                msg.addProperty(field, SchoolServer.str(row, field));
            }
            JsonObject child = row.has("childID") ? s.find("children", "childID", SchoolServer.str(row, "childID")) : null;
            msg.addProperty("studentName", child == null ? "" : SchoolServer.str(child, "childName"));
            list.add(msg);
            row.addProperty("read", "1");
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("msgListNum", rows.size());
        answer.add("msgList", list);
        return answer;
    }

    /**
     * Account details: a parent's icon, phone, e-mail and children (PersonalInfoBean); a teacher's
     * name, icon, job, e-mail, phone and bank card (TeacherInfoBean).
     */
    static JsonObject getMyAccontInfo(SchoolServer s, JsonObject user) {
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("userIconURL", SchoolServer.str(user, "userIconURL"));
        answer.addProperty("userPhone", SchoolServer.str(user, "userPhone"));
        answer.addProperty("userMail", SchoolServer.str(user, "userMail"));
        if (user.get("userType").getAsInt() == LoginApi.TEACHER) {
            answer.addProperty("userName", name(user));
            answer.addProperty("userJob", SchoolServer.str(user, "userJob"));
            answer.addProperty("bankCard", SchoolServer.str(user, "bankCard"));
        } else {
            JsonArray children = new JsonArray();
            for (JsonElement c : s.where("children", "parentID", SchoolServer.str(user, "userID"))) {
                children.add(LoginApi.child(s, c.getAsJsonObject()));
            }
            answer.add("childList", children);
        }
        return answer;
    }
}
