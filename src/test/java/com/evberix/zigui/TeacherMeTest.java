/*
 * Exercises the teacher's "me" tab: its loaded name, phone and unread-message count, its links on
 * to messages and settings, and logout. It also checks the tab's offline cache, which must serve
 * only the teacher it was saved for. network() flips the shared active-network state, and mePage()
 * builds the tab and idles the looper so that loaded or cached values are shown. LocalUtil's
 * static data is cleared before each test so one test's cache cannot reach the next.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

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

/** The teacher's "me" tab, its offline cache and logout. */
public class TeacherMeTest extends AppTestCase {

    @Before
    public void noCache() {
        LocalUtil.clearData(); // static: left over from an earlier test in this JVM
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is changed in place, so later reads of getActiveNetworkInfo see
        // it as connected or disconnected.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    static TeacherMyActivity mePage() {
        TeacherMyActivity page = Robolectric.buildActivity(TeacherMyActivity.class).setup().get();
        // Idling runs the work posted during setup, so the page shows what it loaded or took from
        // the cache.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void mePageShowsTeacherAndLeadsOn() {
        HomeWebviewActivity home = teacherHome();
        home.findViewById(R.id.my_pager).performClick();
        ActivityController<TeacherMyActivity> me = Robolectric.buildActivity(TeacherMyActivity.class,
                nextIntent(home, TeacherMyActivity.class)).setup();
        TeacherMyActivity page = me.get();
        waitUntil(() -> text(page, R.id.teacher_my_information_name).equals("陈静"));
        assertEquals("13900000001", text(page, R.id.teacher_my_information_phone));
        // no icon on record: the placeholder shows
        assertNotNull(((ImageView) page.findViewById(R.id.teacher_my_information_icon)).getDrawable());
        // Three unread messages show as the count and the red dot.
        assertEquals("3", text(page, R.id.teacher_firstpager_message_count));
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_information_item_newmessage_red).getVisibility());

        // the messages are read, and back on this tab the red dot is gone
        page.findViewById(R.id.teacher_firstpager_my_ll).performClick();
        Intent read = nextIntent(page, ParentsMsgActivity.class);
        // The count shown on the tab is passed on to the messages screen.
        assertEquals(3, read.getIntExtra("messageCount", 0));
        ParentsMsgActivity msgs = Robolectric.buildActivity(ParentsMsgActivity.class, read).setup().get();
        waitUntil(() -> !msgs.isLoading());
        // Pausing and resuming makes the tab refresh. Once the messages are read the dot goes,
        // while the count text stays "3".
        me.pause().resume();
        waitUntil(() -> page.findViewById(R.id.my_information_item_newmessage_red).getVisibility() == View.GONE);
        assertEquals("3", text(page, R.id.teacher_firstpager_message_count));
        page.findViewById(R.id.teacher_firstpager_my_set_ll).performClick();
        nextIntent(page, MySetActivity.class);

        // logout with the "exit the app" box left unticked
        page.findViewById(R.id.teacher_my_information_exit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextIntent(page, LoginActivity.class);
        // Logout clears the member info and finishes the tab.
        assertNull(CCApplication.app.getMemberInfo());
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineShowsCacheOfTheSameTeacherOnly() {
        loginTo("teacher1", "123456");
        TeacherMyActivity online = mePage();
        waitUntil(() -> text(online, R.id.teacher_my_information_name).equals("陈静"));

        network(false);
        TeacherMyActivity page = mePage();
        assertEquals("陈静", text(page, R.id.teacher_my_information_name));
        assertEquals("13900000001", text(page, R.id.teacher_my_information_phone));
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        // Only the one no-network toast has been shown so far.
        assertEquals(1, ShadowToast.shownToastCount());

        // another teacher logs in on this phone: teacher1's cache is not shown offline
        network(true);
        loginTo("teacher2", "123456");
        network(false);
        TeacherMyActivity other = mePage();
        // teacher1's cache is not shown for teacher2, so both fields stay empty.
        assertEquals("", text(other, R.id.teacher_my_information_name));
        assertEquals("", text(other, R.id.teacher_my_information_phone));
        // The second offline page adds its own no-network toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
