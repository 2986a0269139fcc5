// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

/**
 * Sign-in: /loginservice/login, getCode, getPassword. Also the views of users, children and
 * classes that the other areas share.
 * Tables: users, children, classes, teaching, codes.
 */
class LoginApi {
    static final int TEACHER = 2;
    static final int PARENT = 8;

    static void register(SchoolServer s) {
        s.apis.put("/loginservice/login", r -> login(s, r));
        s.apis.put("/loginservice/getCode", r -> getCode(s, r));
        s.apis.put("/loginservice/getPassword", r -> getPassword(s, r));
    }

    /** userName + MD5 password -> the member (MemberBean). */
    static JsonObject login(SchoolServer s, JsonObject r) {
        JsonObject user = s.find("users", "loginName", SchoolServer.str(r, "userName"));
        if (user == null || !SchoolServer.str(user, "password").equals(SchoolServer.str(r, "password"))) {
            return SchoolServer.error(401, "用户名或密码错误");
        }
        String userID = SchoolServer.str(user, "userID");
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("userID", userID);
        answer.addProperty("userType", user.get("userType").getAsInt());
        answer.addProperty("hxUseruame", SchoolServer.str(user, "hxUseruame"));
        answer.addProperty("hxPassword", SchoolServer.str(user, "hxPassword"));
        JsonArray childList = new JsonArray();
        for (JsonElement c : s.where("children", "parentID", userID)) {
            childList.add(child(s, c.getAsJsonObject()));
        }
        answer.add("childList", childList);
        JsonArray rights = new JsonArray();
        for (JsonElement key : user.getAsJsonArray("rights")) {
            JsonObject right = new JsonObject();
            right.add("funcKey", key);
            rights.add(right);
        }
        answer.add("rights", rights);
        answer.add("contactClassList", classesOf(s, user));
        return answer;
    }

    /** A phone that belongs to a user gets a new code, printed to the log (no SMS here). */
    static JsonObject getCode(SchoolServer s, JsonObject r) {
        String phone = SchoolServer.str(r, "userPhone");
        if (s.find("users", "userPhone", phone) == null) {
            return SchoolServer.error(402, "该手机号码未注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        JsonObject row = s.find("codes", "userPhone", phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userPhone", phone);
            s.table("codes").add(row);
        }
        row.addProperty("code", code);
        row.addProperty("time", SchoolServer.now("yyyy-MM-dd HH:mm:ss"));
        System.out.println("verification code for " + phone + ": " + code);
        return SchoolServer.ok();
    }

    /** userPhone + captcha + newPassword (MD5): the code is used up, the password stored. */
    static JsonObject getPassword(SchoolServer s, JsonObject r) {
        String phone = SchoolServer.str(r, "userPhone");
        JsonObject user = s.find("users", "userPhone", phone);
        if (user == null) {
            return SchoolServer.error(402, "该手机号码未注册");
        }
        JsonObject code = s.find("codes", "userPhone", phone);
        if (code == null || !SchoolServer.str(code, "code").equals(SchoolServer.str(r, "captcha"))) {
            return SchoolServer.error(403, "验证码错误");
        }
        s.table("codes").remove(code);
        user.addProperty("password", SchoolServer.str(r, "newPassword"));
        return SchoolServer.ok();
    }

    /** The user of that id, or null. */
    static JsonObject user(SchoolServer s, String userID) {
        return s.find("users", "userID", userID);
    }

    /** A children row as the Child bean reads it. */
    static JsonObject child(SchoolServer s, JsonObject row) {
        JsonObject cls = s.find("classes", "classID", SchoolServer.str(row, "classID"));
        JsonObject child = new JsonObject();
        child.addProperty("childID", SchoolServer.str(row, "childID"));
        child.addProperty("childName", SchoolServer.str(row, "childName"));
        child.addProperty("childIconURL", SchoolServer.str(row, "childIconURL"));
        child.addProperty("schoolName", SchoolServer.str(cls, "schoolName"));
        child.addProperty("gradeName", SchoolServer.str(cls, "gradeName"));
        child.addProperty("childClassName", SchoolServer.str(cls, "className"));
        return child;
    }

    /**
     * The user's classes as the Classes bean reads them: a teacher's from teaching (adviser's
     * class first), a parent's those of the children (isAdviser "0").
     */
    static JsonArray classesOf(SchoolServer s, JsonObject user) {
        String userID = SchoolServer.str(user, "userID");
        JsonArray list = new JsonArray();
        if (user.get("userType").getAsInt() == TEACHER) {
            JsonArray teaching = SchoolServer.sorted(s.where("teaching", "userID", userID), "isAdviser", true);
            for (JsonElement t : teaching) {
                list.add(classView(s, SchoolServer.str(t.getAsJsonObject(), "classID"),
                        SchoolServer.str(t.getAsJsonObject(), "isAdviser")));
            }
        } else {
            for (JsonElement c : s.where("children", "parentID", userID)) {
                String classID = SchoolServer.str(c.getAsJsonObject(), "classID");
                boolean seen = false;
                for (JsonElement cls : list) {
                    seen |= classID.equals(SchoolServer.str(cls.getAsJsonObject(), "classID"));
                }
                if (!seen) {
                    list.add(classView(s, classID, "0"));
                }
            }
        }
        return list;
    }

    static JsonObject classView(SchoolServer s, String classID, String isAdviser) {
        JsonObject cls = s.find("classes", "classID", classID);
        JsonObject view = new JsonObject();
        view.addProperty("classID", classID);
        view.addProperty("className", SchoolServer.str(cls, "className"));
        view.addProperty("gradeName", SchoolServer.str(cls, "gradeName"));
        view.addProperty("isAdviser", isAdviser);
        return view;
    }
}
