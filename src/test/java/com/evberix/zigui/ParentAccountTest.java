/*
 * Tests the parent's account screens: changing the e-mail from personal information, changing the
 * password, and sending feedback from settings. submit fills fields by index from the id arrays
 * and returns the toast of the button's click. Each case checks the toast together with the
 * resulting state: the screen opened next or not, whether the screen finishes, and what a later
 * load or login shows. The refusal tests give inputs that break the rules in a known order and
 * expect one message for each.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.home.ChooseChildActivity;
import com.evberix.zigui.home.LoginActivity;
import com.evberix.zigui.home.ModifyMailActivity;
import com.evberix.zigui.home.ModifyPassWordActivity;
import com.evberix.zigui.home.MySetActivity;
import com.evberix.zigui.home.PersonalInformationActivity;
import com.evberix.zigui.home.PutNewAdviceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change e-mail and password, feedback. */
public class ParentAccountTest extends AppTestCase {

    /** Types the texts into the fields and returns the toast that the button's click shows. */
    static String submit(Activity a, int button, int[] fields, String... texts) {
        // fields[i] gets texts[i], so texts needs at least as many entries as fields. Every field
        // is overwritten on each call.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(fields[i])).setText(texts[i]);
        }
        return toastAfter(() -> a.findViewById(button).performClick());
    }

    /**
     * The order of ids in each array is the order of texts in submit.
     */
    static final int[] MAIL = {R.id.updateemail_et};
    static final int[] PASSWORDS = {R.id.updatapassword_old, R.id.updatapassword_new, R.id.updatapassword_renew};
    static final int[] ADVICE = {R.id.advicefeedback_advice_content, R.id.advicefeedback_advice_contact_way};

    static ModifyMailActivity mailScreen() {
        // parent1 is signed in through the me page before the other screens are built.
        mePage("parent1");
        PersonalInformationActivity p = Robolectric.buildActivity(PersonalInformationActivity.class,
                new Intent().putExtra("userID", "p1001")).setup().get();
        // The wait makes sure the current address has loaded before the e-mail row is opened.
        waitUntil(() -> text(p, R.id.mydeetail_item_email_number).equals("zhangming@example.com"));
        // open clicks the e-mail row and returns the ModifyMailActivity that click starts.
        return open(p, R.id.mydeetail_item_email, ModifyMailActivity.class);
    }

    @Test
    public void changedMailIsShownByPersonalInformation() {
        ModifyMailActivity m = mailScreen();
        assertEquals("恭喜您，修改邮箱成功", submit(m, R.id.updateemail_btn, MAIL, "ming.new@school.example.org"));
        // A successful change starts personal information again, which loads and shows the new
        // address.
        PersonalInformationActivity p = next(m, PersonalInformationActivity.class);
        waitUntil(() -> text(p, R.id.mydeetail_item_email_number).equals("ming.new@school.example.org"));
        assertTrue(m.isFinishing());
    }

    @Test
    public void emptyOrMalformedMailIsRefused() {
        ModifyMailActivity m = mailScreen();
        assertEquals("请输入你的邮箱地址", submit(m, R.id.updateemail_btn, MAIL, ""));
        // An address without a dot in its domain part is refused by the format check, and no
        // screen is started.
        assertEquals("你输入的邮箱格式不正确", submit(m, R.id.updateemail_btn, MAIL, "zhangming@example"));
        assertNull(shadowOf(m).getNextStartedActivity());
        assertFalse(m.isFinishing());
        m.finish();
        // A fresh screen without a userID extra still loads parent1. The phone number shows when
        // it has loaded, and the e-mail is still the old one.
        PersonalInformationActivity p = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        waitUntil(() -> text(p, R.id.mydetail_item_phone_number).equals("13800000001"));
        assertEquals("zhangming@example.com", text(p, R.id.mydeetail_item_email_number));
    }

    @Test
    public void newPasswordLogsOutAndReplacesTheOld() {
        mePage("parent1");
        ModifyPassWordActivity a = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        // The new and confirm fields match and both differ from the old password.
        assertEquals("恭喜您，密码修改成功", submit(a, R.id.update_password_btn, PASSWORDS, "123456", "abc789", "abc789"));
        // A successful change ends the session: the login screen is started and the member info is
        // cleared.
        nextIntent(a, LoginActivity.class);
        assertNull(CCApplication.app.getMemberInfo());
        assertTrue(a.isFinishing());
        // Logging in with the new password reaches the child chooser, while the old password now
        // gets the server's refusal.
        assertEquals(ChooseChildActivity.class.getName(),
                loginTo("parent1", "abc789").getComponent().getClassName());
        assertEquals("用户名或密码错误", toastAfter(() -> login("parent1", "123456")));
    }

    @Test
    public void passwordChecksRunInOrder() {
        mePage("parent1");
        ModifyPassWordActivity a = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
        // each row also breaks every later rule, so only the order picks the message
        String[][] rows = {
            {"", "", "", "请输入旧密码"},
            {"123456", "", "", "请重新设置密码"},
            {"123456", "a b", "", "确认密码为空，请输入确认密码"},
            {"12", "a b", "a c", "新密码不能有空格"},
            {"12", "12", "13", "原始密码长度不符合要求"},
            {"123456", "12345", "13", "新密码长度不符合要求"},
            {"123456", "abc789", "abc780", "密码输入不一致"},
        };
        // One screen is reused for every row; submit rewrites all three fields on each call, so no
        // row depends on the one before.
        for (String[] row : rows) {
            assertEquals(row[3], submit(a, R.id.update_password_btn, PASSWORDS, row[0], row[1], row[2]));
        }
        // The last refusal, a mismatched confirmation, leaves the new and confirm fields empty, so
        // their concatenation is "".
        assertEquals("", text(a, R.id.updatapassword_new) + text(a, R.id.updatapassword_renew));
        // With well-formed input, the server checks the old password, and its error comes back as
        // the toast.
        assertEquals("原密码错误", submit(a, R.id.update_password_btn, PASSWORDS, "654321", "abc789", "abc789"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The refused change left the stored password alone, so the old one still logs in.
        assertEquals(ChooseChildActivity.class.getName(),
                loginTo("parent1", "123456").getComponent().getClassName());
    }

    @Test
    public void feedbackFromSettingsIsSent() {
        mePage("parent1");
        MySetActivity set = Robolectric.buildActivity(MySetActivity.class).setup().get();
        // The settings entry opens the feedback screen.
        PutNewAdviceActivity a = open(set, R.id.myset_opinion, PutNewAdviceActivity.class);
        assertEquals("反馈成功，谢谢您的意见！",
                submit(a, R.id.advicefeedback_commit_btn, ADVICE, "希望增加作业提醒", "13800000001"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackNeedsContentAndAContactOfAKnownForm() {
        mePage("parent1");
        PutNewAdviceActivity a = Robolectric.buildActivity(PutNewAdviceActivity.class).setup().get();
        // Content is checked before contact, and both before the contact's format.
        assertEquals("请输入反馈内容", submit(a, R.id.advicefeedback_commit_btn, ADVICE, "", ""));
        assertEquals("请输入联系方式", submit(a, R.id.advicefeedback_commit_btn, ADVICE, "好", ""));
        // not an e-mail, an 11-digit mobile number nor a QQ number
        assertEquals("联系方式格式不正确", submit(a, R.id.advicefeedback_commit_btn, ADVICE, "好", "me@home"));
        assertFalse(a.isFinishing());
    }
}
