/*
 * Checks the scores-by-course screen reached from a parent's child home page. It covers the first
 * page of a course, switching course through the dialog, and paging with the load-more button in
 * the list's footer row. scores() does the login, the child choice and the web-page navigation,
 * and returns the ScoreActivity that is started. subjects() opens the course dialog. Each
 * load-more is settled by advancing the main looper two seconds. The second test stops and
 * restarts the server to show that a failed page is requested again.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ChooseChildActivity;
import com.evberix.zigui.home.ScoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import schoolserver.SchoolServer;

public class ScoreTest extends AppTestCase {

    /** parent1 picks their child at this row, and opens the scores by course from the child's home page. */
    static ScoreActivity scores(int child) {
        ChooseChildActivity c = Robolectric.buildActivity(ChooseChildActivity.class, loginTo("parent1", "123456")).setup().get();
        row((ListView) c.findViewById(R.id.choicechile_title_lv), child).performClick();
        HomeWebviewActivity h = open(c, R.id.choicechile_btn_login, HomeWebviewActivity.class);
        AttendanceTest.follow(h, "score");
        return start(ScoreActivity.class, press(h, html(h), "byCourse"));
    }

    /** Opens the course list (a click within 500 ms of another, RepeatOnClick, is ignored: click again). */
    static ShadowAlertDialog subjects(ScoreActivity s) {
        waitUntil(() -> {
            // The click is made only while no dialog exists. A click dropped by the 500 ms guard
            // is therefore repeated on a later check, and no second click is made once a dialog
            // shows.
            if (ShadowAlertDialog.getLatestAlertDialog() == null) {
                s.findViewById(R.id.subject).performClick();
            }
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void scoresByCourseSwitchAndLoadMore() {
        ScoreActivity s = scores(0);

        assertEquals("张小雨", text(s, R.id.student_id));
        assertEquals("语文", text(s, R.id.subject));
        ListView list = (ListView) s.findViewById(R.id.score_lv);
        // This child's 语文 has two scores, fewer than a full page of 20, so the footer's button
        // starts hidden.
        assertEquals(2, rows(list));
        View first = row(list, 0);
        assertEquals("2026-2027学年第一学期 期中考试 86 89.0", text(first, R.id.test_time) + " " + text(first, R.id.test_score)
                + " " + text(first, R.id.number) + " " + text(first, R.id.number_mean));
        // Row 2 is the footer after the two score rows. The button is held and read again after
        // the course switch and the load.
        Button more = (Button) row(list, 2).findViewById(R.id.load);
        assertEquals(View.GONE, more.getVisibility());

        ShadowAlertDialog subjects = subjects(s);
        assertArrayEquals(new CharSequence[] {"语文", "数学", "英语"}, subjects.getItems());
        subjects.clickOnItem(1);
        assertEquals("数学", text(s, R.id.subject));
        // 数学 fills a whole first page of 20, so load-more is offered.
        assertEquals(20, rows(list));
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        assertEquals("数据加载中", more.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 25 rows means the second page added 5, fewer than 20. The button is then hidden and its
        // label is restored.
        assertEquals(25, rows(list));
        assertEquals(View.GONE, more.getVisibility());
        assertEquals("加载更多", more.getText().toString());
    }

    @Test
    public void twoFullPagesAndALoadMoreThatFails() throws Exception {
        ScoreActivity s = scores(1);
        assertEquals("数学", text(s, R.id.subject));
        ListView list = (ListView) s.findViewById(R.id.score_lv);
        assertEquals(20, rows(list));
        // Row 20 is the footer after a full page of 20 scores.
        Button more = (Button) row(list, 20).findViewById(R.id.load);
        assertEquals(View.VISIBLE, more.getVisibility());
        subjects(s).clickOnItem(0);
        assertEquals(20, rows(list));
        assertEquals(View.VISIBLE, more.getVisibility());

        // the server unreachable: nothing added, and the next load-more asks for the same page
        server.stop();
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the failed load the list is still 20 and the label is back, so the retry below
        // asks for the same second page.
        assertEquals(20, rows(list));
        assertEquals("加载更多", more.getText().toString());
        server = SchoolServer.start();
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The retry appended a second 20 rows, and the button is hidden afterwards.
        assertEquals(40, rows(list));
        assertEquals(View.GONE, more.getVisibility());
    }
}
