package com.evberix.zigui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.home.InviteAttentionActivity;
import com.evberix.zigui.home.InvitePeopleActivity;
import com.evberix.zigui.home.MemberCenterActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.OrderConfirmActivity;
import com.evberix.zigui.home.PackageManageActivity;
import com.evberix.zigui.home.PackageSelectActivity;
import com.evberix.zigui.home.PayCardActivity;
import com.evberix.zigui.home.PaymentRecordActivity;
import com.evberix.zigui.home.RenewalConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The member centre of a child, opened from the "me" page; shared steps of the membership tests. */
public class MemberCenterTest extends AppTestCase {

    /** Taps the child's row on the "me" page and opens the member centre it starts. */
    static MemberCenterActivity memberCentre(MyInformationActivity me, int position) {
        ((ListView) me.findViewById(R.id.mlv_children)).performItemClick(null, position, position);
        return next(me, MemberCenterActivity.class);
    }

    /** The ListView's row at position, once it is laid out. */
    static View shownRow(ListView list, int position) {
        waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Waits for the toast, then forgets the toasts shown so far. */
    static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void showsTheChildAndOpensEachRowWithIt() {
        MemberCenterActivity centre = memberCentre(mePage("parent1"), 1);
        assertEquals("张小雷", text(centre, R.id.tv_child_name));
        assertEquals("2088-02-29", text(centre, R.id.tv_member_time));
        int[] rows = {R.id.bt_renewal_fee, R.id.bt_pay_card, R.id.rl_package_manage, R.id.rl_payment_record,
                R.id.rl_invite_attention};
        Class<?>[] screens = {PackageSelectActivity.class, PayCardActivity.class, PackageManageActivity.class,
                PaymentRecordActivity.class, InviteAttentionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            Intent next = nextIntent(centre, screens[i]);
            assertEquals("k1002", ((ChildMember) next.getSerializableExtra("child")).getChildID());
        }
        centre.findViewById(R.id.title_btn).performClick();
        assertTrue(centre.isFinishing());
    }

    /** Every screen of a child's membership refuses to open without the child (or the order). */
    @Test
    public void screensWithoutTheChildClose() {
        Class<?>[] screens = {PackageSelectActivity.class, PackageManageActivity.class, PaymentRecordActivity.class,
                InviteAttentionActivity.class, InvitePeopleActivity.class, RenewalConfirmActivity.class,
                OrderConfirmActivity.class};
        String[] toasts = {"没有小孩信息", "没有小孩信息", "没有小孩信息", "没有小孩信息", "没有小孩信息", "信息错误",
                "数据错误，没有小孩信息或者订单信息"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).create().get();
            assertTrue(screens[i].getName(), screen.isFinishing());
            toast(toasts[i]);
        }
    }
}
