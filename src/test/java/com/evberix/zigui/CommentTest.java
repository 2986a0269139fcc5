/*
 * Runs the teacher comment flow end to end, from the home page's comment button through the class
 * list, child picking and the comment form to the history page. Pages are read with fetch rather
 * than driven in a browser. The submit helper therefore builds the form's GET request itself from
 * the page source and sends it. The history check at the end only passes if that request reached
 * the server with every hidden field intact.
 */
package com.evberix.zigui;

import static com.evberix.zigui.AttendanceTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.evberix.zigui.contactselect.contactMainActivity;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.home.TeacherCommentActivity;

import org.junit.Test;

import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentTest extends AppTestCase {

    /** Submits the page's form as the browser would, with the text area filled; returns the answer. */
    static String submit(String pageUrl, String html, String content) throws Exception {
        // Matches only a form tag whose method="get" comes before action, with double quotes; the
        // captured action may be relative and is resolved against pageUrl before the request is
        // sent.
        Matcher form = Pattern.compile("<form [^>]*method=\"get\" action=\"([^\"]*)\"").matcher(html);
        assertTrue(html, form.find());
        StringBuilder query = new StringBuilder();
        // Hidden inputs match only with attributes in exactly type, name, value order; each adds
        // name=value&, the value URL-encoded as UTF-8 and the name left as written, so a value "a
        // b" becomes "a+b".
        Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(html);
        while (input.find()) {
            query.append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8")).append('&');
        }
        // Only the first textarea is filled; its pair closes the query, so the trailing '&' left
        // by the hidden-input loop is always followed by this field and the query never ends with
        // '&'.
        Matcher area = Pattern.compile("<textarea [^>]*name=\"([^\"]*)\"").matcher(html);
        assertTrue(area.find());
        query.append(area.group(1)).append('=').append(URLEncoder.encode(content, "UTF-8"));
        // URL(base, spec) resolves the action against the page, so an action "save" on
        // ".../comment/page" becomes ".../comment/save?..." followed by the built query.
        return fetch(new URL(new URL(pageUrl), form.group(1) + "?" + query).toString());
    }

    @Test
    public void commentOnChosenChildrenShowsInHistory() throws Exception {
        HomeWebviewActivity h = teacherHome();
        TeacherCommentActivity t = start(TeacherCommentActivity.class, press(h, html(h), "comment"));
        // Waits until the class list has loaded two rows before reading them.
        ListView classes = loadedList(t, R.id.teacher_comment_lv, 2);
        assertEquals("一年级1班", text(row(classes, 0), R.id.comment_item_tv));
        // The icon is shown on the first class row and hidden on the second.
        assertEquals(View.VISIBLE, row(classes, 0).findViewById(R.id.comment_item_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(classes, 1).findViewById(R.id.comment_item_icon).getVisibility());
        // An item click at position 0 with no view is what starts the contact screen that next
        // picks up.
        classes.performItemClick(null, 0, 0);

        contactMainActivity c = next(t, contactMainActivity.class);
        ListView kids = loadedList(c, R.id.contact_list_view, 4);
        // Selecting the first and third children makes the comment page list both names, joined as
        // checked below.
        row(kids, 0).performClick();
        row(kids, 2).performClick();
        BaseWebviewActivity w = open(c, R.id.contact_btn, BaseWebviewActivity.class);
        String html = fetch(loaded(w));
        assertTrue(html, html.contains("张小雨、赵一鸣"));
        submit(loaded(w), html, "字写得越来越工整");

        // The history button sits on the teacher comment screen, which stays usable after the
        // contact and form screens; the comment is stored once for each chosen child, so both rows
        // carry the same text.
        String history = fetch(loaded(open(t, R.id.teacher_comment_history_btn, BaseWebviewActivity.class)));
        assertTrue(history, history.contains("<td>一年级1班</td><td>张小雨</td><td>字写得越来越工整</td>"));
        assertTrue(history.contains("<td>一年级1班</td><td>赵一鸣</td><td>字写得越来越工整</td>"));
    }
}
