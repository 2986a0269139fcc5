/*
 * Drives a teacher's notices under Robolectric: the paged notice list, the class spinner in its
 * title bar, and composing a notice in PutNewNoticeActivity with a class, a title, content and
 * pictures. The static helpers stand in for a user: they tap buttons with a pause, write and pick
 * pictures through the picture chooser, and feed the class chooser's result back. Each test chains
 * them in the order the screen needs, with a class chosen and the fields typed before send is
 * pressed. The tests then check the send result, the validation toasts, picture deletion in the
 * grid and the viewer, a failed upload and a cancelled class choice.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.bean.PictureURL;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ImagePagerActivity;
import com.evberix.zigui.home.NoticeActivity;
import com.evberix.zigui.home.PutNewNoticeActivity;
import com.evberix.zigui.home.TConfigrChoiceClassActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeTest extends AppTestCase {

    /** Taps a send button as a user does, over 500 ms after any earlier tap (the screens drop faster ones); returns the toast. */
    static String tap(View button) {
        // The pause is real time rather than an idle of the looper, because the screens drop a
        // second tap by the time passed since the first.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of tapping too early, which would have
            // the tap dropped and return the wrong toast.
            throw new AssertionError(e);
        }
        // toastAfter runs the click and hands back the toast it shows, so callers compare the send
        // result directly.
        return toastAfter(button::performClick);
    }

    /** Writes pictures under DCIM (listed in this order), chooses them in SelectImageActivity from the grid's add cell, hands the choice back. */
    static List<String> pick(Activity a, GridView grid, String... names) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File f = picture(names[i]);
            // Times fall by 1000 ms per name and lie 100 s ahead of now, so they are newer than
            // any earlier file. For two names, the first is now+100000 and the second now+99000,
            // which is what keeps them in argument order.
            f.setLastModified(System.currentTimeMillis() + 100000 - i * 1000);
            paths.add(f.getAbsolutePath());
        }
        // The add cell is the grid's last cell, after any pictures: with two pictures the count is
        // 3 and the add cell is index 2.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, add);
        // getNextStartedActivityForResult takes the chooser request the add cell made, and
        // choosePictures answers it with the paths.
        choosePictures(a, shadowOf(a).getNextStartedActivityForResult().intent, paths);
        return paths;
    }

    /** Opens the picture viewer from a grid cell; returns the viewer. */
    static ImagePagerActivity view(Activity a, GridView grid, int cell) {
        grid.performItemClick(null, cell, cell);
        return next(a, ImagePagerActivity.class);
    }

    /** The title in the notice list's row i (after the list's header). */
    static String title(ListView list, int i) {
        // Position 0 of the list is its header, so row i of the notices is list position i + 1; i
        // = 0 is the newest notice.
        return text(row(list, i + 1), R.id.notice_name);
    }

    static void chooseClass(ListView spinner, int position, ListView list, int rows) {
        // The wait on the row count is how the test knows the list has reloaded for the chosen
        // class and is not still showing the old one.
        spinner.performItemClick(null, position, position);
        waitUntil(() -> rows(list) == rows);
    }

    /** Ticks the first class in TConfigrChoiceClassActivity and hands the result back. */
    static void chooseFirstClass(PutNewNoticeActivity p) {
        p.findViewById(R.id.notification_choice_class).performClick();
        IntentForResult request = shadowOf(p).getNextStartedActivityForResult();
        // The chooser is built from the very intent the notice screen sent, so it receives the
        // class list that screen passed along.
        TConfigrChoiceClassActivity c = Robolectric.buildActivity(TConfigrChoiceClassActivity.class, request.intent).setup().get();
        ListView classes = (ListView) c.findViewById(R.id.teacher_choice_class_lv);
        // The first row is ticked by clicking the view the adapter builds, not by an item click on
        // the list.
        classes.getAdapter().getView(0, null, classes).performClick();
        c.findViewById(R.id.teacher_choice_btn).performClick();
        // The result is delivered against request.intent, so the screen sees the answer to its own
        // request, with the chooser's code and data.
        shadowOf(p).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /**
     * setText sets the field's text at once, with no key events, which is enough for the screens'
     * checks.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void teacherPagesNoticesAndSendsOne() {
        HomeWebviewActivity home = teacherHome();
        // press builds the intent the home page's notice entry would start. The controller is kept
        // so that pause and resume can reload the list later.
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class, press(home, html(home), "notice")).setup();
        NoticeActivity n = controller.get();
        ListView list = (ListView) n.findViewById(R.id.pullToRefreshListView1);
        // The first page holds 20 notices; the footer's load button fetches the next 5, so
        // title(list, 24) reads the 25th and last.
        waitUntil(() -> rows(list) == 20);
        assertEquals("一年级1班", ((TextView) n.findViewById(R.id.parentmsg_first_item_tv)).getText().toString());
        // The footer is the adapter's last item; its view is built here only to reach the load
        // button.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.btnload).performClick();
        waitUntil(() -> rows(list) == 25);
        assertEquals("家长会时间", title(list, 24));

        n.findViewById(R.id.title2_spinner).performClick();
        // The class spinner's choices sit in a popup window, reached through the application's
        // latest popup.
        ListView spinner = (ListView) shadowOf(n.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_lv);
        // The second class has 3 notices. The send button is hidden while it is shown and comes
        // back once position 0 is chosen again.
        chooseClass(spinner, 1, list, 3);
        assertEquals("一年级2班", ((TextView) n.findViewById(R.id.parentmsg_first_item_tv)).getText().toString());
        assertEquals(View.GONE, n.findViewById(R.id.teacher_notification_btn_send).getVisibility());
        list.performItemClick(null, 1, 1);
        String page = shadowOf(n).getNextStartedActivity().getStringExtra("url");
        // The detail URL carries the chosen class's id, and the page fetched from it holds that
        // class's notice.
        assertTrue(page, page.contains("classId=c102"));
        assertTrue(fetch(page).contains("读书节活动"));

        chooseClass(spinner, 0, list, 20);
        PutNewNoticeActivity p = open(n, R.id.teacher_notification_btn_send, PutNewNoticeActivity.class);
        chooseFirstClass(p);
        assertEquals("一年级1班", ((TextView) p.findViewById(R.id.choice_class_name)).getText().toString());
        // This radio button sets the notice type, which the detail page later shows as a class
        // notice.
        p.findViewById(R.id.rb_class_notification).performClick();
        type(p, R.id.notification_title, "春游通知");
        type(p, R.id.notification_content, "周五春游，请带好水。");
        pick(p, (GridView) p.findViewById(R.id.notification_addiv_gv), "spring.png");
        p.findViewById(R.id.accept_choice_spbtn).performClick();
        assertEquals("消息发布成功", tap(p.findViewById(R.id.notification_commit_btn)));
        assertTrue(p.isFinishing());

        // Pausing and resuming the list screen makes it reload, so the new notice is first in the
        // list.
        controller.pause().resume();
        waitUntil(() -> "春游通知".equals(title(list, 0)));
        list.performItemClick(null, 1, 1);
        String notice = fetch(shadowOf(n).getNextStartedActivity().getStringExtra("url"));
        // The sent notice's page holds its content, its type and a picture element for the
        // uploaded picture.
        assertTrue(notice, notice.contains("周五春游，请带好水。") && notice.contains("班级通知") && notice.contains("class=\"pic\""));
    }

    /** The new-notice screen of teacher1, with the classes they advise, as the notice list starts it. */
    static PutNewNoticeActivity newNotice() {
        // Only classes whose isAdviser is "1" go into the classList extra, matching what the
        // notice list passes when it starts this screen.
        loginTo("teacher1", "123456");
        ArrayList<Classes> advised = new ArrayList<>();
        for (Classes c : CCApplication.app.getMemberInfo().getContactClassList()) {
            if ("1".equals(c.getIsAdviser())) {
                advised.add(c);
            }
        }
        Intent start = new Intent(CCApplication.app, PutNewNoticeActivity.class).putExtra("classList", advised);
        return Robolectric.buildActivity(PutNewNoticeActivity.class, start).setup().get();
    }

    @Test
    public void noticeChecksAndPictureDelete() {
        PutNewNoticeActivity p = newNotice();
        View send = p.findViewById(R.id.notification_commit_btn);
        type(p, R.id.notification_title, "标题");
        type(p, R.id.notification_content, "内容");
        // Title and content are filled in, so the missing class is the check that fails, and it
        // comes first.
        assertEquals("请选择班级", toastAfter(send::performClick));

        chooseFirstClass(p);
        // new String(new char[n]).replace('\0', c) gives n copies of c. 100 characters are
        // refused, while the 99 typed below pass the length check.
        type(p, R.id.notification_title, new String(new char[100]).replace('\0', '题'));
        assertEquals("标题长度在100字以内", toastAfter(send::performClick));
        type(p, R.id.notification_title, "");
        assertEquals("请输入标题", toastAfter(send::performClick));
        type(p, R.id.notification_title, new String(new char[99]).replace('\0', '题'));
        type(p, R.id.notification_content, "");
        // With the title valid and the content emptied, the next check wants content or a picture.
        assertEquals("请输入内容或添加照片", toastAfter(send::performClick));
        // None of the refused sends started a request or closed the screen.
        assertTrue(!p.isLoading() && !p.isFinishing());

        GridView grid = (GridView) p.findViewById(R.id.notification_addiv_gv);
        List<String> paths = pick(p, grid, "first.png", "second.png");
        // Two pictures plus the add cell make 3 cells.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1/2", ((TextView) view(p, grid, 0).findViewById(R.id.indicator)).getText().toString());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.classinteraction_gridview_item_delete_image).performClick();
        // The delete is only visible once the main looper has run what the click queued, so the
        // counts are read after an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("file://" + paths.get(1), grid.getAdapter().getItem(0));
        ImagePagerActivity pager = view(p, grid, 0);
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
        // The viewer gets its pictures as a list of PictureURL in the "image_urls" extra.
        List<?> urls = (List<?>) pager.getIntent().getSerializableExtra("image_urls");
        assertEquals("file://" + paths.get(1), ((PictureURL) urls.get(0)).getPictureURL());
    }

    @Test
    public void failedUploadAndCancelledClassChoiceAreShown() {
        PutNewNoticeActivity p = newNotice();
        chooseFirstClass(p);
        type(p, R.id.notification_title, "带图通知");
        type(p, R.id.notification_content, "内容");
        // a picture removed after picking fails to upload: no success, the screen stays
        new File(pick(p, (GridView) p.findViewById(R.id.notification_addiv_gv), "gone.png").get(0)).delete();
        View send = p.findViewById(R.id.notification_commit_btn);
        assertEquals("消息发布失败", tap(send));
        assertFalse(p.isFinishing());

        // the chooser opened again and left with back: the class still shows, but none is chosen
        p.findViewById(R.id.notification_choice_class).performClick();
        // A cancelled result carries no data, which is what the back button leaves.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled choice gives a different message from the one shown when no class was ever
        // chosen.
        assertEquals("请选择发送班级", tap(send));
        assertFalse(p.isLoading());
    }
}
