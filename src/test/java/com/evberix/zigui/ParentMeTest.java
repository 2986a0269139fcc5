/*
 * Tests the parent's "me" page, personal information and icon uploads against the test server. The
 * me page shows counts and children and opens the member centre and settings. Offline it shows the
 * last loaded phone, and logging out clears the member info. personal waits for personal
 * information to load, and post reads the server's stored account directly, so uploads are checked
 * on the server and not only on screen. The upload tests pick pictures through the chooser, then
 * wait for the toast or poll the server, because uploads finish asynchronously.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.bean.Child;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.home.LoginActivity;
import com.evberix.zigui.home.MemberCenterActivity;
import com.evberix.zigui.home.ModifyChildNameActivity;
import com.evberix.zigui.home.ModifyIconActivity;
import com.evberix.zigui.home.ModifyMailActivity;
import com.evberix.zigui.home.ModifyPassWordActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.MySetActivity;
import com.evberix.zigui.home.PersonalInformationActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;
import com.evberix.zigui.utils.Constants;
import com.evberix.zigui.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The parent's "me" page, personal information and icon uploads. */
public class ParentMeTest extends AppTestCase {
    /** parent1's personal information, loaded. */
    static PersonalInformationActivity personal(Activity from) {
        PersonalInformationActivity p = next(from, PersonalInformationActivity.class);
        // The phone number showing is the sign that the load has finished.
        waitUntil(() -> text(p, R.id.mydetail_item_phone_number).equals("13800000001"));
        return p;
    }

    /** A later request to the server, as the app posts it. */
    static JSONObject post(String path, String userID) throws Exception {
        // The body is {"userID": userID}, sent with the app's own HttpHelper, so the server is
        // read independently of any screen.
        return new JSONObject(HttpHelper.httpPostJson(Constants.SERVER_URL + path, new JSONObject().put("userID", userID)));
    }

    @Test
    public void mePageShowsAccountChildrenOfflineAndLogsOut() {
        MyInformationActivity me = mePage("parent1");
        // These are the totals the paging tests reach: 25 messages, 25 enrollments and 35
        // collections.
        assertEquals("25", text(me, R.id.parent_firstpager_my_message_number));
        assertEquals("25", text(me, R.id.parent_firstpager_my_enroll_number));
        assertEquals("35", text(me, R.id.parent_firstpager_my_collect_number));
        assertEquals(View.VISIBLE, me.findViewById(R.id.parent_firstpager_my_message_number_red).getVisibility());
        ListView children = me.findViewById(R.id.mlv_children);
        assertEquals(2, children.getAdapter().getCount());
        children.performItemClick(null, 1, 1);
        MemberCenterActivity center = next(me, MemberCenterActivity.class);
        assertEquals("张小雷", text(center, R.id.tv_child_name));
        assertEquals("2088-02-29", text(center, R.id.tv_member_time));
        me.findViewById(R.id.parent_firstpager_my_set).performClick();
        nextIntent(me, MySetActivity.class);

        // offline: the phone of the last load, no request
        shadowOf((ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        MyInformationActivity offline = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        assertEquals("13800000001", text(offline, R.id.my_information_tv_class));
        waitUntil(() -> "无网络".equals(ShadowToast.getTextOfLatestToast()));

        me.findViewById(R.id.my_information_exit_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(((CompoundButton) dialog.findViewById(R.id.my_rbtn)).isChecked());
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The login screen starts only after the logout finishes, so the test waits for it before
        // reading the intent.
        waitUntil(() -> shadowOf(me).peekNextStartedActivity() != null);
        nextIntent(me, LoginActivity.class);
        assertNull(CCApplication.app.getMemberInfo());
        // Logging out finishes both me pages, the online one and the offline one.
        assertTrue(me.isFinishing() && offline.isFinishing());
    }

    @Test
    public void personalInformationChangesParentAndChildIcons() throws Exception {
        MyInformationActivity me = mePage("parent1");
        me.findViewById(R.id.firstpager_my_information).performClick();
        PersonalInformationActivity p = personal(me);
        assertEquals("zhangming@example.com", text(p, R.id.mydeetail_item_email_number));
        GridView children = p.findViewById(R.id.mydetail_gv);
        View second = children.getAdapter().getView(1, null, children);
        assertEquals("张小雷", ((TextView) second.findViewById(R.id.mydetail_icon_name)).getText().toString());

        p.findViewById(R.id.mydeetail_item_icon).performClick();
        pick(p);
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reset makes the second wait see the child's toast, not the one left from the
        // parent's upload.
        ShadowToast.reset();
        children.performItemClick(null, 1, 1);
        String childPicture = pick(p);
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The child's grid item now points at the local file that was picked.
        assertEquals("file://" + childPicture, ((Child) children.getAdapter().getItem(1)).getChildIconURL());

        JSONObject stored = post("/myInfoservice/getMyAccontInfo", "p1001");
        assertArrayEquals(PNG, fetch(stored.getString("userIconURL"), null));
        assertArrayEquals(PNG, fetch(stored.getJSONArray("childList").getJSONObject(1).getString("childIconURL"), null));
        // Only the second child was changed, so the first child's icon URL stays empty.
        assertEquals("", stored.getJSONArray("childList").getJSONObject(0).getString("childIconURL"));

        p.findViewById(R.id.mydeetail_item_password).performClick();
        nextIntent(p, ModifyPassWordActivity.class);
        p.findViewById(R.id.mydeetail_item_email).performClick();
        // The e-mail row starts the mail screen with jumpType "2".
        assertEquals("2", nextIntent(p, ModifyMailActivity.class).getStringExtra("jumpType"));
    }

    @Test
    public void failedUploadClaimsNoChange() {
        MyInformationActivity me = mePage("parent1");
        me.findViewById(R.id.firstpager_my_information).performClick();
        PersonalInformationActivity p = personal(me);
        p.findViewById(R.id.mydeetail_item_icon).performClick();
        // Stopping the server before picking makes the upload fail.
        server.stop();
        pick(p);
        // the next request runs after the upload (one AsyncTask at a time) and fails the same way
        ShadowToast.reset();
        Robolectric.buildActivity(PersonalInformationActivity.class).setup();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Only the failure toast is shown, so the failed upload shows no success message.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void modifyIconPicksAndUploads() throws Exception {
        mePage("parent1");
        ModifyIconActivity none = Robolectric.buildActivity(ModifyIconActivity.class).setup().get();
        // confirming with nothing ticked hands back no choice
        choosePictures(none, nextIntent(none, SelectImageActivity.class), Collections.emptyList());
        assertFalse(none.isFinishing());
        ModifyIconActivity m = Robolectric.buildActivity(ModifyIconActivity.class).setup().get();
        pick(m);
        // The upload is asynchronous, so the server is polled until the icon URL is set, and any
        // request error fails the test at once.
        waitUntil(() -> {
            try {
                return !post("/myInfoservice/getMyAccontInfo", "p1001").getString("userIconURL").isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(PNG, fetch(post("/myInfoservice/getMyAccontInfo", "p1001").getString("userIconURL"), null));
    }

    @Test
    public void modifyChildNameShowsTheServersError() {
        // Built without extras, the screen shows the server's error as a toast.
        assertEquals("用户不存在", toastAfter(() -> Robolectric.buildActivity(ModifyChildNameActivity.class).setup()));
    }
}
