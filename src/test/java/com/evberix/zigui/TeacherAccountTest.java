/*
 * Covers teacher1's detail screen, the bank-card form and the teacher account screen, each built
 * from the intent the "me" tab starts or after a plain loginTo. A @Before step resets a static
 * flag of TeacherInformationActivity so each test sees it as at a fresh start. Clicks go through
 * click(), which idles the main looper so started activities and toasts are recorded before the
 * asserts. Failure paths stop the server or save a login for an unknown account, then check that
 * rows open nothing.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evberix.zigui.home.ModifyMailActivity;
import com.evberix.zigui.home.ModifyPassWordActivity;
import com.evberix.zigui.home.TeacherInformationActivity;
import com.evberix.zigui.home.TeacherModifyBankCardActivity;
import com.evberix.zigui.home.TeacherModifyNameActivity;
import com.evberix.zigui.home.TeacherMyActivity;
import com.evberix.zigui.home.TeacherMyDetailActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Teacher details (icon, rows, bank card) and the teacher's account screen. */
public class TeacherAccountTest extends AppTestCase {

    @Before
    public void notConnected() throws Exception {
        // a static flag of the screen: set false as at a fresh start, whatever ran before
        java.lang.reflect.Field f = TeacherInformationActivity.class.getDeclaredField("IS_CONNECT_SERVICE");
        // setAccessible lets the test write the declared field, and set(null, …) works because the
        // field is static.
        f.setAccessible(true);
        f.set(null, false);
    }

    /** Logs teacher1 in and follows a row of the "me" tab. */
    static Intent fromMePage(int row, Class<?> screen) {
        // The login is stored as a side effect, and its return value is not needed here.
        loginTo("teacher1", "123456");
        TeacherMyActivity me = Robolectric.buildActivity(TeacherMyActivity.class).setup().get();
        me.findViewById(row).performClick();
        // Returns the intent the row's click started, which the caller builds its screen from.
        return nextIntent(me, screen);
    }

    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the posted work, so any started activity or toast exists before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsTeacherUploadsIconAndRowsLead() throws Exception {
        TeacherMyDetailActivity d = Robolectric.buildActivity(TeacherMyDetailActivity.class,
                fromMePage(R.id.teacher_firstpager_my_information, TeacherMyDetailActivity.class)).setup().get();
        // The card number is the field the test waits for before reading the others.
        waitUntil(() -> text(d, R.id.teac_mydeetail_item_card_tv).length() > 0);
        assertEquals("陈静", text(d, R.id.teac_mydeetail_item_name_tv));
        assertEquals("语文教师", text(d, R.id.teac_mydeetail_item_job_tv));
        assertEquals("chenjing@example.com", text(d, R.id.mydeetail_item_email_number));
        assertEquals("13900000001", text(d, R.id.teac_mydeetail_item_phone_tv));
        assertEquals("6222021234567890128", text(d, R.id.teac_mydeetail_item_card_tv));

        // icon: a picture in DCIM is picked and uploaded
        d.findViewById(R.id.teacher_mydeetail_item_icon).performClick();
        pick(d);
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the account for userID t2001 back from the local server. Its icon URL must serve
        // the same bytes as PNG, the picture that pick chose.
        JSONObject account = new JSONObject(new String(fetch("http://127.0.0.1:8093/ws/myInfoservice/getMyAccontInfo",
                "{\"userID\":\"t2001\"}"), "UTF-8"));
        assertArrayEquals(PNG, fetch(account.getString("userIconURL"), null));

        click(d, R.id.teac_mydeetail_item_name);
        TeacherModifyNameActivity rename = next(d, TeacherModifyNameActivity.class);
        assertEquals("陈静", ((EditText) rename.findViewById(R.id.updatename_et)).getText().toString());
        click(d, R.id.teac_mydeetail_item_card);
        nextIntent(d, TeacherModifyBankCardActivity.class);
        click(d, R.id.teacher_mydeetail_item_email);
        // The email row passes jumpType "3" to the mail screen.
        assertEquals("3", nextIntent(d, ModifyMailActivity.class).getStringExtra("jumpType"));
        click(d, R.id.teacher_mydeetail_item_password);
        nextIntent(d, ModifyPassWordActivity.class);
        assertTrue(d.isFinishing());

        // with the server gone, the details never load and the name row opens nothing
        server.stop();
        TeacherMyDetailActivity off = Robolectric.buildActivity(TeacherMyDetailActivity.class).setup().get();
        // With the server gone, the load ends without details, and isLoading turns false.
        waitUntil(() -> !off.isLoading());
        // Earlier started intents are cleared, so the null check below concerns only the name row.
        shadowOf(off).clearNextStartedActivities();
        click(off, R.id.teac_mydeetail_item_name);
        assertNull(shadowOf(off).getNextStartedActivity());
    }

    @Test
    public void bankCardChecksInOrderAndOnlyAGoodFormPosts() {
        loginTo("teacher1", "123456");
        TeacherModifyBankCardActivity b = Robolectric.buildActivity(TeacherModifyBankCardActivity.class).setup().get();
        EditText card = (EditText) b.findViewById(R.id.teac_mydeetail_item_name_et);
        EditText bank = (EditText) b.findViewById(R.id.teac_openforbank_et);
        // Refusals come in this order: an empty number, then a bad number, then an empty bank. The
        // second number differs from the good one only in its last digit, so only the Luhn check
        // digit fails.
        String[][] refused = {
                {"", "", "请输入银行卡号"},
                {"6222021234567890127", "工商银行", "您输入的银行卡，格式有误"}, // Luhn check fails
                {"6222021234567890128", "", "请输入开户银行"}};
        for (String[] c : refused) {
            card.setText(c[0]);
            bank.setText(c[1]);
            click(b, R.id.teacher_bank_commit_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // No refused form starts a request.
            assertFalse(c[0], b.isLoading());
        }
        bank.setText("工商银行");
        b.findViewById(R.id.teacher_bank_commit_btn).performClick();
        // isLoading is read right after the click, without idling, which shows the post started at
        // once.
        assertTrue(b.isLoading());
        waitUntil(() -> !b.isLoading());
        // The successful post adds no toast, so the count is still the three refusals.
        assertEquals(refused.length, ShadowToast.shownToastCount());
    }

    @Test
    public void accountShowsPhoneAndEmailAndAllowsActions() {
        TeacherInformationActivity a = Robolectric.buildActivity(TeacherInformationActivity.class,
                fromMePage(R.id.teacher_firstpager_my_account_ll, TeacherInformationActivity.class)).setup().get();
        waitUntil(() -> text(a, R.id.mydetail_item_phone_number).equals("13900000001"));
        assertEquals("chenjing@example.com", text(a, R.id.mydeetail_item_email_number));
        click(a, R.id.mydeetail_item_icon);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // limit 1 asks the picker for a single picture.
        assertEquals(1, pick.intent.getIntExtra("limit", 0));
        click(a, R.id.mydeetail_item_email);
        next(a, ModifyMailActivity.class);
        click(a, R.id.mydeetail_item_password);
        nextIntent(a, ModifyPassWordActivity.class);
        // back returns to the teacher's tab underneath, opening nothing
        shadowOf(a).clearNextStartedActivities();
        click(a, R.id.title_btn);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedLoadBlocksAccountActions() {
        TeacherInformationActivity ok = Robolectric.buildActivity(TeacherInformationActivity.class,
                fromMePage(R.id.teacher_firstpager_my_account_ll, TeacherInformationActivity.class)).setup().get();
        waitUntil(() -> text(ok, R.id.mydetail_item_phone_number).length() > 0);
        // the saved login names an account the server no longer has
        ok.commitUser("t9999", "0", "c101");
        TeacherInformationActivity a = Robolectric.buildActivity(TeacherInformationActivity.class).setup().get();
        waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused load leaves the phone empty.
        assertEquals("", text(a, R.id.mydetail_item_phone_number));
        for (int row : new int[] {R.id.mydeetail_item_icon, R.id.mydeetail_item_email, R.id.mydeetail_item_password}) {
            click(a, row);
            // Each row answers with the same toast and starts nothing.
            assertEquals("连接服务器异常", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        assertFalse(a.isFinishing());
    }
}
