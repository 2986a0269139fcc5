/*
 * Checks where login leads. A parent picks the second child in ChooseChildActivity and gets that
 * child's home page, whose URL carries the child's id, and the "my" tab opens
 * MyInformationActivity. On the teacher home page the tabs open the teacher screens, and the
 * comment button's intent carries the teacher id.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evberix.zigui.chat.MainActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ChooseChildActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.TeacherCommentActivity;
import com.evberix.zigui.home.TeacherMyActivity;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    @Test
    public void chosenChildOpensItsHomePage() {
        Intent choose = loginTo("parent1", "123456");
        ChooseChildActivity c = start(ChooseChildActivity.class, choose);
        ListView list = (ListView) c.findViewById(R.id.choicechile_title_lv);
        // The second visible row is picked, so the chosen child is the second in the list.
        View second = list.getChildAt(1);
        assertEquals("张小雷", text(second, R.id.choicechile_item_tv_name));
        second.performClick();
        c.findViewById(R.id.choicechile_btn_login).performClick();

        Intent home = shadowOf(c).getNextStartedActivity();
        String url = home.getStringExtra("url");
        // The home URL names the parent and the chosen child's id, k1002, and the screen's
        // getChildID returns the same id.
        assertTrue(url, url.contains("method=loginsucceed_m&userid=p1001&childid=k1002&"));
        assertEquals("k1002", c.getChildID());
        HomeWebviewActivity h = start(HomeWebviewActivity.class, home);
        // The home screen loads exactly the URL the intent carried.
        assertEquals(url, loaded(h));
        assertTrue(fetch(url).contains("张小雷"));

        h.findViewById(R.id.my_pager).performClick();
        nextIntent(h, MyInformationActivity.class);
    }

    @Test
    public void homeTabsAndPageButtonsOpenScreens() {
        HomeWebviewActivity h = teacherHome();
        h.findViewById(R.id.my_pager).performClick();
        nextIntent(h, TeacherMyActivity.class);
        h.findViewById(R.id.friend_pager).performClick();
        nextIntent(h, MainActivity.class);

        // The comment button's intent targets TeacherCommentActivity and passes the teacher's id
        // as an extra.
        Intent comment = press(h, html(h), "comment");
        assertEquals(TeacherCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("t2001", comment.getStringExtra("teacherID"));
    }
}
