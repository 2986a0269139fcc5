package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.ChooseChildActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeTest extends AppTestCase {

    static String started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chosenChildOpensItsHomePage() {
        Intent choose = loginTo("parent1", "123456");
        ChooseChildActivity c = Robolectric.buildActivity(ChooseChildActivity.class, choose).setup().get();
        ListView list = (ListView) c.findViewById(R.id.choicechile_title_lv);
        View second = list.getChildAt(1);
        assertEquals("张小雷", ((TextView) second.findViewById(R.id.choicechile_item_tv_name)).getText().toString());
        second.performClick();
        c.findViewById(R.id.choicechile_btn_login).performClick();

        Intent home = shadowOf(c).getNextStartedActivity();
        String url = home.getStringExtra("url");
        assertTrue(url, url.contains("method=loginsucceed_m&userid=p1001&childid=k1002&"));
        assertEquals("k1002", c.getChildID());
        HomeWebviewActivity h = Robolectric.buildActivity(HomeWebviewActivity.class, home).setup().get();
        assertEquals(url, shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(fetch(url).contains("张小雷"));

        h.findViewById(R.id.my_pager).performClick();
        assertEquals("com.evberix.zigui.home.MyInformationActivity", started(h));
    }

    @Test
    public void homeTabsAndPageButtonsOpenScreens() {
        Intent home = loginTo("teacher1", "123456");
        HomeWebviewActivity h = Robolectric.buildActivity(HomeWebviewActivity.class, home).setup().get();
        h.findViewById(R.id.my_pager).performClick();
        assertEquals("com.evberix.zigui.home.TeacherMyActivity", started(h));
        h.findViewById(R.id.friend_pager).performClick();
        assertEquals("com.evberix.zigui.chat.MainActivity", started(h));

        WebView web = (WebView) h.findViewById(R.id.webview);
        String html = fetch(shadowOf(web).getLastLoadedUrl());
        Matcher m = Pattern.compile("getElementById\\('comment'\\)[^;]*zigui\\.open\\('([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(html, m.find());
        ((BaseWebviewActivity.JsBridge) shadowOf(web).getJavascriptInterface("zigui")).open(m.group(1), m.group(2));
        Intent comment = shadowOf(h).getNextStartedActivity();
        assertEquals("com.evberix.zigui.home.TeacherCommentActivity", comment.getComponent().getClassName());
        assertEquals("t2001", comment.getStringExtra("teacherID"));
    }
}
