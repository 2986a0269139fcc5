/*
 * Tests the work done after parent2 logs in and the chat login service runs. Contacts are saved
 * through UserDao and listed in the chat screen with an unread badge, a refused contacts query
 * saves nothing, and a failed chat login is retried. setChat writes EMChatManager's private fields
 * by reflection, either to replace its shared instance or to set its unread count. resetChat
 * clears that instance after each test so a subclass installed by one test is not seen by the
 * next. loginAndRunService fixes the order login, wait, caller's hook, then service, so the hook
 * can change app state before the service reads it.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.chat.ChatLoginService;
import com.evberix.zigui.chat.MainActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.dao.UserDao;
import com.evberix.zigui.home.LoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ContactsTest extends AppTestCase {

    /** Sets a field of the chat client stand-in (its only instance, or its unread count). */
    static void setChat(Object target, String field, Object value) {
        try {
            // getDeclaredField finds only fields declared on EMChatManager itself; a null target
            // is used for static fields such as instance, and any lookup or access failure becomes
            // an AssertionError that fails the test.
            Field f = EMChatManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetChat() {
        setChat(null, "instance", null);
    }

    /** Logs parent2 in and runs the chat service with the intent the login screen started. */
    static LoginActivity loginAndRunService(Runnable beforeService) {
        LoginActivity a = login("parent2", "123456");
        // Waiting for the started activity makes sure the login has finished before the service
        // intent is read.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        beforeService.run();
        // Robolectric records started services without running them, so the recorded intent is
        // taken here and the service is created and started by hand with start id 1.
        Intent service = shadowOf(a.getApplication()).getNextStartedService();
        Robolectric.buildService(ChatLoginService.class, service).create().startCommand(0, 1);
        return a;
    }

    @Test
    public void contactsAreSavedAndListed() {
        LoginActivity a = loginAndRunService(() -> { });
        // The service saves contacts in the background, so the test polls the database until at
        // least one appears.
        waitUntil(() -> !new UserDao(a).getContactList().isEmpty());
        assertEquals("hx_p1002", CCApplication.app.getUserName());

        HomeWebviewActivity h = next(a, HomeWebviewActivity.class);
        h.findViewById(R.id.friend_pager).performClick();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                shadowOf(h).getNextStartedActivity()).setup();
        ListView list = (ListView) c.get().findViewById(R.id.list);
        // Three contacts are listed; the second visible row is checked field by field.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("陈静", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1班", ((TextView) row.findViewById(R.id.signature)).getText().toString());
        assertEquals("13900000001", ((TextView) row.findViewById(R.id.number)).getText().toString());

        TextView unread = (TextView) c.get().findViewById(R.id.unread_msg_number);
        assertEquals(View.INVISIBLE, unread.getVisibility());
        // With 120 unread messages, a pause and resume refreshes the badge, which becomes visible
        // and shows "99+" instead of the full count.
        setChat(EMChatManager.getInstance(), "unreadMsgsCount", 120);
        c.pause().resume();
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("99+", unread.getText().toString());
    }

    @Test
    public void refusedContactsQuerySavesNothing() {
        ShadowToast.reset();
        LoginActivity a = loginAndRunService(() -> {
            Gson gson = new Gson();
            // The member is round-tripped through JSON with every "p1002" replaced by "p9999",
            // giving an account the server does not know; it runs in the hook so the service
            // starts with it.
            String unknown = gson.toJson(CCApplication.app.getMemberInfo()).replace("p1002", "p9999");
            CCApplication.app.setMember(gson.fromJson(unknown, MemberBean.class));
        });
        // The refused query ends in this toast, and the contact table stays empty.
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new UserDao(a).getContactList().isEmpty());
    }

    @Test
    public void failedChatLoginIsRetriedAndSavedLoginIsKept() {
        // A one-element array lets the anonymous subclass below count calls from inside its
        // method.
        int[] logins = new int[1];
        // Installed as the shared instance, this subclass passes an empty user name on the first
        // call so that login fails, and the real name on every later call.
        setChat(null, "instance", new EMChatManager() {
            @Override
            public void login(String user, String password, EMCallBack callback) {
                // the first login is refused as the stand-in refuses empty credentials
                super.login(logins[0]++ == 0 ? "" : user, password, callback);
            }
        });
        LoginActivity a = loginAndRunService(() -> { });
        waitUntil(() -> !new UserDao(a).getContactList().isEmpty());
        // Contacts are saved even while the chat login has failed; the password stays null until
        // the retry succeeds and stores it.
        assertNull(CCApplication.app.getPassword());
        waitUntil(() -> CCApplication.app.getPassword() != null);
        // Exactly two login calls: the refused first one and one retry.
        assertEquals(2, logins[0]);
        assertEquals("hx_p1002", CCApplication.app.getUserName());
        assertEquals("hxpw_p1002", CCApplication.app.getPassword());

        ChatLoginService service = Robolectric.buildService(ChatLoginService.class).create().get();
        // Called on a fresh service with the third argument false, this makes no further login
        // call and leaves the saved user name unchanged.
        service.LoginEmob("hx_other", "pw_other", false);
        assertEquals(2, logins[0]);
        assertEquals("hx_p1002", CCApplication.app.getUserName());
    }
}
