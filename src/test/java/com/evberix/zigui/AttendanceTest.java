/*
 * Drives the teacher's attendance and leave-time screens against the test server and then checks
 * what the server's own pages show. Attendance runs from the class page's button through the child
 * chooser to the form, where each row's three-wheel picker sets category, period and reason. Other
 * tests cover the chooser alone, the refusal of incomplete forms, the class-wide switch, and the
 * leave time's picker buttons, reason length limit and server refusal.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.evberix.zigui.contactselect.ClassChild;
import com.evberix.zigui.contactselect.contactMainActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.AttendanceActivity;
import com.evberix.zigui.home.UpSchoolTimeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AttendanceTest extends AppTestCase {
    /**
     * The server's attendance list for teacher t2001 in class c101; fetching it after a submit
     * shows the records the server stored.
     */
    static final String PAGE = "http://manager.school.example:8093/studentAttenRecord.do?method=appteacherlist&teacherid=t2001&classid=c101";

    /** Follows the link of the page shown in the activity's web view; returns its URL. */
    static String follow(Activity a, String id) {
        // The link is read from the page the server sends for the URL loaded now, so each call
        // moves one page on.
        web(a).loadUrl(link(html(a), id));
        return loaded(a);
    }

    static ListView loadedList(Activity a, int id, int count) {
        DynamicTest.drain(); // the screen's own requests (attendance categories) have answered
        ListView list = (ListView) a.findViewById(id);
        // The count is the adapter's own, so header or footer views are counted too if the list
        // has any; if the count is never reached, waitUntil fails after 20 seconds.
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Turns the three wheels of the picker dialog shown last as a user would, then confirms. */
    static void pick(int... values) throws Exception {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Passing true to setValueInternal makes the picker notify its value-change listener, so
        // the dialog hears the change as it would from a user's scroll.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        int[] wheels = {R.id.province, R.id.city, R.id.couny};
        // values needs at least three entries, which are applied to the first, second and third
        // wheels in that order.
        for (int i = 0; i < 3; i++) {
            turn.invoke(d.findViewById(wheels[i]), values[i], true);
        }
        d.findViewById(R.id.but).performClick();
    }

    @Test
    public void attendanceFromThePageShowsOnThePage() throws Exception {
        HomeWebviewActivity h = teacherHome();
        follow(h, "attendance-c101");
        contactMainActivity c = start(contactMainActivity.class, press(h, html(h), "attendance"));
        // The chooser's list must reach the class's four children before anything is chosen.
        loadedList(c, R.id.contact_list_view, 4);
        c.findViewById(R.id.contact_choice_all).performClick();
        AttendanceActivity a = open(c, R.id.contact_btn, AttendanceActivity.class);
        assertEquals("一年级1班", text(a, R.id.class_number));
        ListView rows = loadedList(a, R.id.student_list, 4);
        String[] notes = {"发烧", "38", "", ""};
        for (int i = 0; i < 4; i++) {
            // The adapter makes each row view fresh; the page checks at the end show that taps and
            // text on these views reach the submitted data.
            View row = row(rows, i);
            row.findViewById(R.id.att_iv_right).performClick();
            // Row 0 takes index 1 on the first wheel, which gives 请假 上午 病假; the other rows take
            // all zeros, which gives 出勤 上午 正常.
            pick(i == 0 ? 1 : 0, 0, 0);
            ((EditText) row.findViewById(R.id.att_et)).setText(notes[i]);
        }
        assertEquals("请假上午病假", text(row(rows, 0), R.id.first) + text(row(rows, 0), R.id.second) + text(row(rows, 0), R.id.three));
        a.findViewById(R.id.upweb).performClick();
        waitUntil(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        String page = fetch(PAGE);
        assertTrue(page, page.contains("<td>张小雨</td><td>请假 上午 病假</td><td>发烧</td>"));
        assertTrue(page.contains("<td>李小萌</td><td>出勤 上午 正常</td><td>38</td>"));
        assertTrue(page.contains("<td>孙悦</td><td>出勤 上午 正常</td><td>无</td>"));
    }

    @Test
    public void choosingChildren() {
        // The login runs only for its side effects; the screen it leads to is not used.
        loginTo("teacher1", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), contactMainActivity.class).putExtra("teacherId", "t2001")
                .putExtra("teacherClassID", "c102").putExtra("comeForWebStuID", "").putExtra("comeForWhere", "1");
        contactMainActivity c = start(contactMainActivity.class, i);
        ListView kids = loadedList(c, R.id.contact_list_view, 4);
        // Submitting with nobody chosen shows a toast and starts nothing.
        assertEquals("请选择学生", toastAfter(() -> c.findViewById(R.id.contact_btn).performClick()));
        assertNull(shadowOf(c).getNextStartedActivity());

        CheckBox all = (CheckBox) c.findViewById(R.id.contact_choice_all);
        all.performClick();
        // Unticking row 1 after choosing all also clears the choose-all box, and leaves three of
        // the four children chosen.
        row(kids, 1).performClick();
        assertFalse(all.isChecked());
        c.findViewById(R.id.contact_btn).performClick();
        Intent form = shadowOf(c).getNextStartedActivity();
        ArrayList<ClassChild> chosen = form.getParcelableArrayListExtra("choiceChild");
        assertEquals(3, chosen.size());
        assertEquals("周子涵", chosen.get(1).getChildName());
        assertEquals("一年级2班", form.getStringExtra("classname"));
    }

    static ClassChild child(String id, String name) {
        ClassChild c = new ClassChild();
        c.setChildID(id);
        c.setChildName(name);
        return c;
    }

    @Test
    public void missingChoicesRefusedAndClassWideSwitch() throws Exception {
        ArrayList<ClassChild> kids = new ArrayList<>();
        kids.add(child("k1001", "张小雨"));
        kids.add(child("k1003", "李小萌"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttendanceActivity.class).putExtra("classname", "一年级1班")
                .putExtra("teacherid", "t2001").putParcelableArrayListExtra("choiceChild", kids);
        AttendanceActivity a = start(AttendanceActivity.class, i);
        ListView rows = loadedList(a, R.id.student_list, 2);
        // Only the first of the two rows gets a choice, so submitting is refused.
        row(rows, 0).findViewById(R.id.att_iv_right).performClick();
        pick(0, 0, 0);
        a.findViewById(R.id.upweb).performClick();
        assertEquals("请选择考勤信息", ShadowToast.getTextOfLatestToast());

        // The class-wide switch hides row 0's picker icon, but with no class-wide choice made yet,
        // submitting is still refused and the screen stays open.
        a.findViewById(R.id.checkBox).performClick();
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.att_iv_right).getVisibility());
        // Reset so the check below sees a toast from this click, not the earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.upweb).performClick();
        assertEquals("请选择考勤信息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.mian_att_iv).performClick();
        // First wheel 2, second 1 and third 0 give 缺勤 下午 旷课.
        pick(2, 1, 0);
        assertEquals("缺勤下午旷课", text(a, R.id.first1) + text(a, R.id.second1) + text(a, R.id.three1));
        a.findViewById(R.id.upweb).performClick();
        waitUntil(a::isFinishing);
        String page = fetch(PAGE);
        assertTrue(page, page.contains("<td>张小雨</td><td>缺勤 下午 旷课</td><td>无</td>"));
        assertTrue(page.contains("<td>李小萌</td><td>缺勤 下午 旷课</td><td>无</td>"));
        // Once the class-wide choice is set, row 0's own earlier choice is not what gets stored.
        assertFalse(page.contains("<td>张小雨</td><td>出勤"));
    }

    static View submit(UpSchoolTimeActivity u) {
        // The submit control is not looked up by id here; it is found as the second child of the
        // back button's parent, so this depends on that layout order.
        return ((ViewGroup) u.findViewById(R.id.back_btn).getParent()).getChildAt(1);
    }

    @Test
    public void leaveTimeFromThePageShowsOnThePage() {
        HomeWebviewActivity h = teacherHome();
        follow(h, "attendance-c101");
        UpSchoolTimeActivity u = start(UpSchoolTimeActivity.class, press(h, html(h), "upSchoolTime"));
        TimePicker tp = (TimePicker) u.findViewById(R.id.tp1);
        // Hour and minute are joined without padding, so this matches 16:30 only because neither
        // part needs a leading zero.
        assertEquals("16:30", tp.getCurrentHour() + ":" + tp.getCurrentMinute());
        EditText et = (EditText) u.findViewById(R.id.et);
        assertEquals("秋季作息时间", et.getText().toString());

        // the wheels' own buttons: hour up, minute down
        Resources r = Resources.getSystem();
        // The ids of the TimePicker's inner wheels and their step buttons are looked up in the
        // framework's own resources.
        tp.findViewById(r.getIdentifier("hour", "id", "android")).findViewById(r.getIdentifier("increment", "id", "android")).performClick();
        tp.findViewById(r.getIdentifier("minute", "id", "android")).findViewById(r.getIdentifier("decrement", "id", "android")).performClick();
        // The reason has exactly 250 characters, the longest accepted; 251 is refused in the next
        // test.
        String reason = new String(new char[250]).replace('\0', '冬');
        et.setText(reason);
        assertEquals("修改放学时间成功", toastAfter(() -> submit(u).performClick()));
        // After success the screen opens a web view whose loaded page shows the stored time and
        // reason.
        BaseWebviewActivity w = next(u, BaseWebviewActivity.class);
        String page = fetch(loaded(w));
        // 16:30 with the hour stepped up and the minute stepped down is 17:29.
        assertTrue(page, page.contains("放学时间：17:29"));
        assertTrue(page.contains(reason));
    }

    @Test
    public void leaveReasonEmptyOrTooLongRefused() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpSchoolTimeActivity.class).putExtra("classid", "c101")
                .putExtra("teacherid", "t2001").putExtra("schoolTime", "16:30").putExtra("updSchoolTimeReason", "");
        UpSchoolTimeActivity u = start(UpSchoolTimeActivity.class, i);
        EditText et = (EditText) u.findViewById(R.id.et);
        assertEquals("请输入修改理由", toastAfter(() -> submit(u).performClick()));
        et.setText(new String(new char[251]).replace('\0', 'a'));
        assertEquals("您输入的内容过长，请控制在250字以内。", toastAfter(() -> submit(u).performClick()));
        assertNull(shadowOf(u).getNextStartedActivity());
        assertFalse(u.isFinishing());

        u.findViewById(R.id.back_btn).performClick();
        // Back opens a page for the same class and closes this screen.
        assertTrue(shadowOf(u).getNextStartedActivity().getStringExtra("url").contains("&classid=c101&"));
        assertTrue(u.isFinishing());

        // a class the server does not know: its refusal shows, and the screen stays
        UpSchoolTimeActivity unknown = start(UpSchoolTimeActivity.class, i.putExtra("classid", "c999"));
        ((EditText) unknown.findViewById(R.id.et)).setText("调整作息");
        // putExtra changed intent i itself, so this screen differs only in class c999, which the
        // server answers with its refusal text.
        assertEquals("班级不存在", toastAfter(() -> submit(unknown).performClick()));
        assertFalse(unknown.isFinishing());
    }
}
