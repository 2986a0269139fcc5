/*
 * Tests how a teacher posts and changes homework. The add and edit screens are opened from buttons
 * on the class homework page, and the saved page is read back after each submit. Text and pictures
 * are compared, and the first picture's src shows that a replaced picture changed. The helpers
 * here are shared with DynamicTest: back checks that a screen finished and returns the web screen
 * it started, and count counts literal matches. Failure cases cover empty input, uploads of
 * deleted files and a homework that no longer exists.
 */
package com.evberix.zigui;

import static com.evberix.zigui.NoticeTest.tap;
import static com.evberix.zigui.NoticeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ModifyWorkActivity;
import com.evberix.zigui.home.PutNewWorkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeworkTest extends AppTestCase {

    /** The homework page of class c101 that the teacher home page links to (it opens in the home screen's web view). */
    static String homeworkPage(HomeWebviewActivity home) {
        return fetch(link(html(home), "homework-c101"));
    }

    /** Opens the web screen that a finished screen started and returns it. */
    static BaseWebviewActivity back(Activity done) {
        // A screen that finished after submitting must have started the web screen that shows the
        // result.
        assertTrue(done.isFinishing());
        return next(done, BaseWebviewActivity.class);
    }

    static String firstPicture(String html) {
        // Matches only img tags whose class "pic" comes before src, and returns the src of the
        // first.
        Matcher m = Pattern.compile("<img class=\"pic\" src=\"([^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    static int count(String html, String text) {
        // Pattern.quote treats the text literally, and limit -1 keeps trailing empty strings so a
        // match at the very end still counts: counting "," in "a,b," splits into "a", "b", "" and
        // gives 2.
        return html.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void teacherPostsAndChangesHomework() {
        HomeWebviewActivity home = teacherHome();
        PutNewWorkActivity put = Robolectric.buildActivity(PutNewWorkActivity.class, press(home, homeworkPage(home), "post-cs1")).setup().get();
        assertEquals("语文", ((TextView) put.findViewById(R.id.teacher_homework_course_name)).getText().toString());
        type(put, R.id.teacher_homework_course_content, "朗读课文三遍。");
        NoticeTest.pick(put, (GridView) put.findViewById(R.id.teacher_homework_course_image), "work.png");
        assertEquals("作业发布成功", tap(put.findViewById(R.id.teacher_homework_commit_btn)));
        BaseWebviewActivity page = back(put);
        String html = html(page);
        assertTrue(html, html.contains("朗读课文三遍。"));
        // The first picture's src is kept so the edit below can be shown to replace it.
        String before = firstPicture(html);

        // The pattern matches whichever modify button the new homework got, since its id is not
        // known beforehand.
        ModifyWorkActivity modify = Robolectric.buildActivity(ModifyWorkActivity.class, press(page, html, "modify-w\\d+")).setup().get();
        EditText content = (EditText) modify.findViewById(R.id.teacher_homework_course_content);
        waitUntil(() -> "朗读课文三遍。".equals(content.getText().toString()));
        GridView grid = (GridView) modify.findViewById(R.id.teacher_homework_course_image);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.classinteraction_gridview_item_delete_image).performClick();
        // Idling the main looper applies the deletion's queued update before the new picture is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        NoticeTest.pick(modify, grid, "work2.png");
        content.setText("背诵课文第一段。");
        assertEquals("作业修改成功", tap(modify.findViewById(R.id.teacher_homework_commit_btn)));
        html = html(back(modify));
        // After the edit the page holds only the new text, exactly one picture, and a picture src
        // other than the old one.
        assertTrue(html, html.contains("背诵课文第一段。") && !html.contains("朗读课文三遍。"));
        assertEquals(1, count(html, "class=\"pic\""));
        assertNotEquals(before, firstPicture(html));
    }

    @Test
    public void homeworkNeedsTextOrPictures() {
        HomeWebviewActivity home = teacherHome();
        String html = homeworkPage(home);
        PutNewWorkActivity put = Robolectric.buildActivity(PutNewWorkActivity.class, press(home, html, "post-cs1")).setup().get();
        assertEquals("请输入作业内容或添加图片", tap(put.findViewById(R.id.teacher_homework_commit_btn)));
        // Neither loading nor finishing shows that the empty input was refused before any request
        // started.
        assertFalse(put.isLoading() || put.isFinishing());

        ModifyWorkActivity modify = Robolectric.buildActivity(ModifyWorkActivity.class, press(home, html, "modify-w1")).setup().get();
        EditText content = (EditText) modify.findViewById(R.id.teacher_homework_course_content);
        // The stored content is awaited first; clearing it earlier would let the load overwrite
        // the empty text.
        waitUntil(() -> content.getText().length() > 0);
        content.setText("");
        assertEquals("请输入作业内容或添加图片", tap(modify.findViewById(R.id.teacher_homework_commit_btn)));
        assertFalse(modify.isLoading() || modify.isFinishing());
    }

    @Test
    public void failedUploadsAndAMissingHomeworkAreShown() {
        HomeWebviewActivity home = teacherHome();
        String html = homeworkPage(home);
        // a picture removed after picking fails to upload: no success, the screen stays
        PutNewWorkActivity put = Robolectric.buildActivity(PutNewWorkActivity.class, press(home, html, "post-cs1")).setup().get();
        type(put, R.id.teacher_homework_course_content, "带图的作业");
        // Deleting the picked file makes its upload fail, so posting reports failure and the
        // screen stays open.
        new File(NoticeTest.pick(put, (GridView) put.findViewById(R.id.teacher_homework_course_image), "gone1.png").get(0)).delete();
        assertEquals("作业发布失败", tap(put.findViewById(R.id.teacher_homework_commit_btn)));
        assertFalse(put.isFinishing());

        ModifyWorkActivity modify = Robolectric.buildActivity(ModifyWorkActivity.class, press(home, html, "modify-w1")).setup().get();
        waitUntil(() -> ((EditText) modify.findViewById(R.id.teacher_homework_course_content)).getText().length() > 0);
        new File(NoticeTest.pick(modify, (GridView) modify.findViewById(R.id.teacher_homework_course_image), "gone2.png").get(0)).delete();
        assertEquals("作业修改失败", tap(modify.findViewById(R.id.teacher_homework_commit_btn)));
        assertFalse(modify.isFinishing());

        // a homework removed meanwhile: the screen says so, and back closes it
        ModifyWorkActivity gone = start(ModifyWorkActivity.class, press(home, html, "modify-w1").putExtra("workID", "w999"));
        waitUntil(() -> "作业不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.onBackPressed();
        assertTrue(gone.isFinishing());
    }
}
