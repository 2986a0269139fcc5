// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * /guiyouservice/getAllContacts: the classes of the user (chat user name + userID), each with its
 * chat group and its teachers and parents (UserPojo / ClassContacts / UserEntity).
 * Tables: users, classes (groupID, groupName), teaching, children.
 */
class ContactsApi {

    static void register(SchoolServer s) {
        s.apis.put("/guiyouservice/getAllContacts", r -> getAllContacts(s, r));
    }

    static JsonObject getAllContacts(SchoolServer s, JsonObject r) {
        JsonObject user = LoginApi.user(s, SchoolServer.str(r, "userID"));
        if (user == null || !SchoolServer.str(user, "hxUseruame").equals(SchoolServer.str(r, "userName"))) {
            return SchoolServer.error(401, "用户不存在");
        }
        JsonArray classList = new JsonArray();
        for (JsonElement e : LoginApi.classesOf(s, user)) {
            JsonObject contacts = e.getAsJsonObject();
            String classID = SchoolServer.str(contacts, "classID");
            JsonObject cls = s.find("classes", "classID", classID);
            contacts.addProperty("groupID", SchoolServer.str(cls, "groupID"));
            contacts.addProperty("groupName", SchoolServer.str(cls, "groupName"));
            // the user belongs to each of these classes himself (as its teacher or a child's parent)
            contacts.addProperty("isMain", 1);
            Map<String, String> members = new LinkedHashMap<>();
            for (JsonElement t : s.where("teaching", "classID", classID)) {
                String id = SchoolServer.str(t.getAsJsonObject(), "userID");
                members.put(id, SchoolServer.str(LoginApi.user(s, id), "name"));
            }
            for (JsonElement c : s.where("children", "classID", classID)) {
                String id = SchoolServer.str(c.getAsJsonObject(), "parentID");
                JsonObject parent = id == null ? null : LoginApi.user(s, id);
                if (parent != null && !members.containsKey(id)) {
                    members.put(id, SchoolServer.str(parent, "name") + "（" + SchoolServer.str(c.getAsJsonObject(), "childName") + "家长）");
                }
            }
            members.remove(SchoolServer.str(user, "userID"));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> m : members.entrySet()) {
                JsonObject member = LoginApi.user(s, m.getKey());
                JsonObject entity = new JsonObject();
                entity.addProperty("userName", SchoolServer.str(member, "hxUseruame"));
                entity.addProperty("nickName", m.getValue());
                entity.addProperty("cellphone", SchoolServer.str(member, "userPhone"));
                entity.addProperty("userIconURL", SchoolServer.str(member, "userIconURL"));
                list.add(entity);
            }
            contacts.add("contactsList", list);
            classList.add(contacts);
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("classList", classList);
        return answer;
    }
}
