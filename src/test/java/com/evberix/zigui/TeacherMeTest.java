package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.LoginActivity;
import com.evberix.zigui.home.MySetActivity;
import com.evberix.zigui.home.ParentsMsgActivity;
import com.evberix.zigui.home.TeacherMyActivity;
import com.evberix.zigui.utils.LocalUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22: the teacher's "me" tab, its offline cache and logout. */
public class TeacherMeTest extends AppTestCase {

    @Before
    public void noCache() {
        LocalUtil.clearData(); // static: left over from an earlier test in this JVM
    }

    /** Logs in through LoginActivity (password 123456); returns the home intent it starts. */
    static Intent login(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginactivity_name_et)).setText(user);
        ((EditText) login.findViewById(R.id.loginactivity_password_et)).setText("123456");
        login.findViewById(R.id.loginactivity_btn_login).performClick();
        waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static TeacherMyActivity mePage() {
        TeacherMyActivity page = Robolectric.buildActivity(TeacherMyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void mePageShowsTeacherAndLeadsOn() {
        HomeWebviewActivity home = Robolectric.buildActivity(HomeWebviewActivity.class, login("teacher1")).setup().get();
        home.findViewById(R.id.my_pager).performClick();
        ActivityController<TeacherMyActivity> me = Robolectric.buildActivity(TeacherMyActivity.class,
                next(home, TeacherMyActivity.class)).setup();
        TeacherMyActivity page = me.get();
        waitUntil(() -> text(page, R.id.teacher_my_information_name).equals("陈静"));
        assertEquals("13900000001", text(page, R.id.teacher_my_information_phone));
        assertEquals("3", text(page, R.id.teacher_firstpager_message_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_information_item_newmessage_red).getVisibility());

        // the messages are read, and back on this tab the red dot is gone
        page.findViewById(R.id.teacher_firstpager_my_ll).performClick();
        Intent read = next(page, ParentsMsgActivity.class);
        assertEquals(3, read.getIntExtra("messageCount", 0));
        ParentsMsgActivity msgs = Robolectric.buildActivity(ParentsMsgActivity.class, read).setup().get();
        waitUntil(() -> !msgs.isLoading());
        me.pause().resume();
        waitUntil(() -> page.findViewById(R.id.my_information_item_newmessage_red).getVisibility() == View.GONE);
        assertEquals("3", text(page, R.id.teacher_firstpager_message_count));
        page.findViewById(R.id.teacher_firstpager_my_set_ll).performClick();
        next(page, MySetActivity.class);

        // logout with the "exit the app" box left unticked
        page.findViewById(R.id.teacher_my_information_exit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(page, LoginActivity.class);
        assertNull(CCApplication.app.getMemberInfo());
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineShowsCacheOfTheSameTeacherOnly() {
        login("teacher1");
        TeacherMyActivity online = mePage();
        waitUntil(() -> text(online, R.id.teacher_my_information_name).equals("陈静"));

        network(false);
        TeacherMyActivity page = mePage();
        assertEquals("陈静", text(page, R.id.teacher_my_information_name));
        assertEquals("13900000001", text(page, R.id.teacher_my_information_phone));
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // another teacher logs in on this phone: teacher1's cache is not shown offline
        network(true);
        login("teacher2");
        network(false);
        TeacherMyActivity other = mePage();
        assertEquals("", text(other, R.id.teacher_my_information_name));
        assertEquals("", text(other, R.id.teacher_my_information_phone));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
