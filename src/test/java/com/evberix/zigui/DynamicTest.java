/*
 * Tests how a teacher publishes a class dynamic with pictures, and what is shown when one upload
 * fails. publish reaches the publish screen through the dynamics page linked from the home page.
 * post picks the pictures and types the text, and the caller then presses send and reads the
 * toast. The dynamics page shows the result, which is found by counting picture elements in its
 * HTML. drain lets background requests and uploads finish before the failure case is checked.
 */
package com.evberix.zigui;

import static com.evberix.zigui.HomeworkTest.back;
import static com.evberix.zigui.HomeworkTest.count;
import static com.evberix.zigui.NoticeTest.tap;
import static com.evberix.zigui.NoticeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ClassInteractionActivity;
import com.evberix.zigui.home.PublishDynamicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicTest extends AppTestCase {

    /** The publish screen, started by the class dynamics page that the home page links to. */
    static PublishDynamicActivity publish(HomeWebviewActivity home) {
        // link takes the home page's link whose target matches "dynamics-c101"; press then yields
        // the intent of that page's publish button.
        String page = fetch(link(html(home), "dynamics-c101"));
        return Robolectric.buildActivity(PublishDynamicActivity.class, press(home, page, "publish")).setup().get();
    }

    /** Picks the pictures, types the text and sends; returns the picked paths. */
    static List<String> post(PublishDynamicActivity p, String text, String... pictures) {
        // pick returns the file paths it placed the pictures at, so a caller can delete one to
        // make its upload fail.
        List<String> paths = NoticeTest.pick(p, (GridView) p.findViewById(R.id.publish_dynamic_addiv_gv), pictures);
        type(p, R.id.publish_dynamic_content, text);
        return paths;
    }

    /** Runs until what the app has queued so far on AsyncTask's serial executor (requests, uploads) has run and reported. */
    static void drain() {
        AtomicBoolean ran = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it; idling the main looper then delivers the results
        // those tasks posted back.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        waitUntil(ran::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void teacherPublishesClassDynamic() {
        PublishDynamicActivity p = publish(teacherHome());
        post(p, "今天大扫除，同学们很认真。", "d1.png", "d2.png", "d3.png");
        assertEquals("班级动态发布成功", tap(p.findViewById(R.id.publish_dynamic_commit_btn)));
        String html = html(back(p));
        assertTrue(html, html.contains("今天大扫除，同学们很认真。"));
        // Three picked pictures give exactly three picture elements on the page.
        assertEquals(3, count(html, "class=\"pic\""));

        ClassInteractionActivity c = Robolectric.buildActivity(ClassInteractionActivity.class,
                new Intent(p, ClassInteractionActivity.class)).setup().get();
        // The first child of the content root is the screen layout, whose first child is the title
        // text.
        ViewGroup screen = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("班级互动", ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailedUploadIsShownAndTheShareStaysUnfinished() {
        HomeWebviewActivity home = teacherHome();
        // a picture removed after picking fails to upload: no success, no finish request
        PublishDynamicActivity p = publish(home);
        List<String> paths = post(p, "四张图，一张已删除", "a1.png", "a2.png", "a3.png", "a4.png");
        // The second picked file is deleted after picking, so its upload fails.
        new File(paths.get(1)).delete();
        assertEquals("发布失败", tap(p.findViewById(R.id.publish_dynamic_commit_btn)));
        // Draining after the failure toast lets the remaining uploads and callbacks run before the
        // dialog and screen state are checked.
        drain();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(p.isFinishing());
        String html = fetch(link(html(home), "dynamics-c101"));
        assertTrue(html, html.contains("四张图，一张已删除"));
        // The text is saved but no picture is attached, so the page shows the text with zero
        // pictures.
        assertEquals(0, count(html, "class=\"pic\""));
    }
}
