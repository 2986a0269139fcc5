/*
 * Tests parent1's three paged lists reached from the me page, namely enrollments, collection and
 * messages, and parent3's empty ones. Each list's adapter has a header at position 0 and a
 * load-more footer at the end, so data rows are count - 2. pageToEnd checks the first page, loads
 * the rest and sees the footer hide. The tests then open rows to check the detail screens or
 * intents they start. The last test stops the server to show that a failed first load closes the
 * list.
 */
package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.core.BaseWebviewActivity;
import com.evberix.zigui.home.MyCollectActivity;
import com.evberix.zigui.home.MyEnrollActivity;
import com.evberix.zigui.home.MyEnrollDetailActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.PackageSelectActivity;
import com.evberix.zigui.home.ParentsMsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** parent1's enrollments, collection and messages from the me page, 20/30/20 rows a page. */
public class ParentListsTest extends AppTestCase {

    static View more(ListView list) {
        // The view is built fresh from the adapter's last item on each call, so the button's
        // visibility reflects the adapter's current state.
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list).findViewById(R.id.btnload);
    }

    /** Waits for the first page, loads more from the footer, and sees the footer go at the end. */
    static void pageToEnd(ListView list, int first, int all) {
        // count - 2 discounts the header and the footer: 22 items mean 20 data rows.
        waitUntil(() -> list.getAdapter().getCount() - 2 == first);
        assertEquals(View.VISIBLE, more(list).getVisibility());
        more(list).performClick();
        waitUntil(() -> list.getAdapter().getCount() - 2 == all);
        // Once all rows are in, the footer's button is hidden, and no further page is offered.
        assertEquals(View.GONE, more(list).getVisibility());
    }

    @Test
    public void enrollmentsPageAndOpenTheirDetail() {
        MyInformationActivity me = mePage("parent1");
        MyEnrollActivity a = open(me, R.id.parent_firstpager_my_enroll, MyEnrollActivity.class);
        ListView list = a.findViewById(R.id.pullToRefreshListView1);
        pageToEnd(list, 20, 25);
        // Row 1 is the first enrollment and row 25 the last, which confirms the second page was
        // appended after the first.
        assertEquals("中国象棋", text(row(list, 1), R.id.myenroll_class_name));
        assertEquals("少儿美术启蒙", text(row(list, 25), R.id.myenroll_class_name));

        // Position 1 is the first data row; the id argument is not what picks the row.
        list.performItemClick(null, 1, 0);
        MyEnrollDetailActivity d = next(a, MyEnrollDetailActivity.class);
        // The detail loads after it opens, so the enrollment id showing marks the load as done.
        waitUntil(() -> text(d, R.id.enroll_detail_id).equals("BM0013"));
        assertEquals("中国象棋", text(d, R.id.enrolldetail_name));
        assertEquals("Lucy", text(d, R.id.enrolldetail_teacher_name));
        assertEquals("09-09 09:00-10:30", text(d, R.id.enrolldetail_time));
        assertEquals("5人以上", text(d, R.id.enrolldetail_count));
        assertEquals("2", text(d, R.id.enrolldetail_now));
        assertEquals("2026-09-09 10:13:00", text(d, R.id.enroll_detail_date));
    }

    @Test
    public void collectionPagesAndOpensTheResourcePage() {
        MyInformationActivity me = mePage("parent1");
        MyCollectActivity a = open(me, R.id.parent_firstpager_my_collect, MyCollectActivity.class);
        ListView list = a.findViewById(R.id.lv_mycollects);
        // The collection pages by 30, so 35 rows take two loads.
        pageToEnd(list, 30, 35);
        assertEquals("自然观察", text(row(list, 1), R.id.resource_tv_title));
        assertEquals("张小雷", text(row(list, 1), R.id.child_name_text));

        list.performItemClick(null, 1, 0);
        BaseWebviewActivity web = next(a, BaseWebviewActivity.class);
        String url = loaded(web);
        // The resource page URL carries the user, the resource and the child the item was
        // collected for.
        assertTrue(url, url.contains("method=appresourcedetail&userid=p1001&resid=cw19&childid=k1002"));
        String html = fetch(url);
        assertTrue(html, html.contains("自然观察"));
    }

    @Test
    public void messagesPageAndOpenByType() {
        MyInformationActivity me = mePage("parent1");
        ParentsMsgActivity a = open(me, R.id.parent_firstpager_my_message, ParentsMsgActivity.class);
        ListView list = a.findViewById(R.id.score_lv);
        pageToEnd(list, 20, 25);
        assertEquals("张小雷的会员即将到期，请及时续费",
                text(row(list, 2), R.id.parent_message_title_item_ll_content_messagecontent));

        // Each message opens by its type. The row numbers here are list positions, so row 1 is the
        // first message.
        list.performItemClick(null, 1, 0); // type 1: only text
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(null, 4, 0); // type 3: the enrollment BM0022
        MyEnrollDetailActivity d = next(a, MyEnrollDetailActivity.class);
        waitUntil(() -> text(d, R.id.enroll_detail_id).equals("BM0022"));
        assertEquals("绘本阅读", text(d, R.id.enrolldetail_name));
        list.performItemClick(null, 2, 0); // type 5: renew k1002
        Intent renew = nextIntent(a, PackageSelectActivity.class);
        assertEquals("k1002", ((ChildMember) renew.getSerializableExtra("child")).getChildID());

        // the messages are read now: no red dot on the me page
        assertEquals(View.GONE, mePage("parent1").findViewById(R.id.parent_firstpager_my_message_number_red).getVisibility());
    }

    @Test
    public void emptyListsShowTheirEmptyStateAndAFailedLoadClosesTheList() {
        // parent3 has no enrollments, collections or messages, so each screen shows its empty view
        // instead of rows.
        MyInformationActivity me = mePage("parent3");
        assertEquals(View.VISIBLE, open(me, R.id.parent_firstpager_my_enroll, MyEnrollActivity.class)
                .findViewById(R.id.flistview_tv_no_message).getVisibility());
        assertEquals(View.VISIBLE, open(me, R.id.parent_firstpager_my_collect, MyCollectActivity.class)
                .findViewById(R.id.mycollect_ll_null).getVisibility());
        assertEquals(View.VISIBLE, open(me, R.id.parent_firstpager_my_message, ParentsMsgActivity.class)
                .findViewById(R.id.flistview_tv_no_message).getVisibility());

        // The server is stopped so the next load fails. Toasts are reset, so the wait sees only
        // the failure's toast.
        server.stop();
        ShadowToast.reset();
        MyEnrollActivity failed = open(me, R.id.parent_firstpager_my_enroll, MyEnrollActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The failed load closes the list instead of leaving it empty.
        assertTrue(failed.isFinishing());
    }
}
