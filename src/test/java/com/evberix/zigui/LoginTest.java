/*
 * Tests the login screen and the forgot-password screen. Each login kind starts the chat service
 * and opens a different first screen: the child chooser for a parent with several children, the
 * home page for a parent with one child, and the teacher home. Wrong or empty input is refused
 * with a toast. sendCode reads the verification code from server output captured from System.out
 * while the code is requested. type then fills the form with that code to set a new password, or
 * with a wrong one to see the reset refused.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ChooseChildActivity;
import com.evberix.zigui.home.ForgetPasswordActicity;
import com.evberix.zigui.home.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginTest extends AppTestCase {

    @Test
    public void eachUserGoesToItsHome() {
        LoginActivity a = login("parent1", "123456");
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // A successful login starts ChatLoginService as well as the next screen.
        assertEquals("com.evberix.zigui.chat.ChatLoginService",
                shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(ChooseChildActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Intent one = loginTo("parent2", "123456");
        assertEquals(HomeWebviewActivity.class.getName(), one.getComponent().getClassName());
        // parent2 goes straight to the home page, with child k1003 in its URL.
        assertTrue(one.getStringExtra("url").contains("method=loginsucceed_m&userid=p1002&childid=k1003&"));

        Intent teacher = loginTo("teacher1", "123456");
        assertTrue(teacher.getStringExtra("url").contains("method=teacher_loginsucceed_m&userid=t2001&"));
        // c101 is expected as teacher1's class id, read after the teacher login.
        assertEquals("c101", a.getTeacherClassID());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        // A one-element array lets each lambda store the login screen it created.
        LoginActivity[] a = new LoginActivity[1];
        assertEquals("用户名或密码错误", toastAfter(() -> a[0] = login("parent1", "654321")));
        assertNull(shadowOf(a[0]).getNextStartedActivity());

        assertEquals("请输入用户名", toastAfter(() -> a[0] = login("", "123456")));
        // An empty field is refused before any request, so the screen is not loading.
        assertFalse(a[0].isLoading());
        assertEquals("请输入密码", toastAfter(() -> a[0] = login("parent1", "")));
        assertFalse(a[0].isLoading());
        assertNull(shadowOf(a[0]).getNextStartedActivity());
    }

    /** Opens the forgot-password screen from the launcher's link. */
    static ForgetPasswordActicity openForgot() {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return open(l, R.id.loginactivity_tv_forgetpassword, ForgetPasswordActicity.class);
    }

    /**
     * Both new-password fields get the same value, so the confirmation always matches.
     */
    static void type(ForgetPasswordActicity f, String phone, String code, String password) {
        ((EditText) f.findViewById(R.id.fogetpassworld_phoneNumber)).setText(phone);
        ((EditText) f.findViewById(R.id.fogetpassworld_et_verify)).setText(code);
        ((EditText) f.findViewById(R.id.fogetpassworld_newpaswworld)).setText(password);
        ((EditText) f.findViewById(R.id.fogetpassworld_renewpaswworld)).setText(password);
    }

    /** Asks for a code and returns the one the server printed to its log (no SMS here). */
    static String sendCode(ForgetPasswordActicity f, String phone) {
        // System.out is swapped for a buffer while the code is requested and restored in finally,
        // so a failed assertion does not leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            type(f, phone, "", "");
            assertEquals("验证码已发送至您手机",
                    toastAfter(() -> f.findViewById(R.id.fogetpassworld_btn_send).performClick()));
        } finally {
            System.setOut(out);
        }
        // The code is the digit run after "code for <phone>: "; the phone holds only digits, so it
        // needs no quoting in the pattern.
        Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        ForgetPasswordActicity f = openForgot();
        String code = sendCode(f, "13800000002");
        type(f, "13800000002", code, "abc789");
        assertEquals("密码修改成功",
                toastAfter(() -> f.findViewById(R.id.fogetpassworld_btn_sure).performClick()));
        assertTrue(f.isFinishing());
        assertEquals(HomeWebviewActivity.class.getName(),
                loginTo("parent2", "abc789").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordRefusesBadPhoneAndWrongCode() {
        ForgetPasswordActicity f = openForgot();
        type(f, "1380000000", "", "");
        assertEquals("请输入正确的手机号码",
                toastAfter(() -> f.findViewById(R.id.fogetpassworld_btn_send).performClick()));
        assertFalse(f.isLoading());
        type(f, "13811112222", "", "");
        assertEquals("该手机号码未注册",
                toastAfter(() -> f.findViewById(R.id.fogetpassworld_btn_send).performClick()));

        String code = sendCode(f, "13800000003");
        // The code typed is never the real one: "000000" unless the real code is "000000", in
        // which case "111111".
        type(f, "13800000003", code.equals("000000") ? "111111" : "000000", "abc789");
        assertEquals("验证码错误",
                toastAfter(() -> f.findViewById(R.id.fogetpassworld_btn_sure).performClick()));
        assertFalse(f.isFinishing());
        // The refused reset left parent3's password unchanged, so the new password does not log
        // in.
        assertEquals("用户名或密码错误", toastAfter(() -> login("parent3", "abc789")));
    }
}
