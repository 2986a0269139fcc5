/*
 * Tests the family package and the family member list of parent1. The member centre is opened with
 * index 1 or 0, and the package and invitation screens then show their closed or opened layouts.
 * On the opened side a member is deleted, two join applications are agreed and ignored, and a
 * relative is invited. The member count "(n)" and the new-application dot are checked after each
 * step. The last test covers refused invitations and a deletion the server rejects because the
 * member is already gone.
 */
package com.evberix.zigui;

import static com.evberix.zigui.MemberCenterTest.memberCentre;
import static com.evberix.zigui.MemberCenterTest.shownRow;
import static com.evberix.zigui.MemberCenterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.zigui.home.InviteAttentionActivity;
import com.evberix.zigui.home.InvitePeopleActivity;
import com.evberix.zigui.home.MemberCenterActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.PackageManageActivity;
import com.evberix.zigui.home.RenewalConfirmActivity;
import com.evberix.zigui.utils.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The family package, family members, applications and invitations. */
public class FamilyTest extends AppTestCase {

    @Test
    public void closedPackageIsOrderedAndAnOpenedOneShowsItsValidity() {
        MyInformationActivity me = mePage("parent1");
        // With index 1 the package screen shows its closed layout; index 0 further down shows the
        // opened one.
        PackageManageActivity closed = open(memberCentre(me, 1), R.id.rl_package_manage, PackageManageActivity.class);
        View openButton = closed.findViewById(R.id.bt_open_package);
        // The open button gets its listener only after loading, so clicking earlier would do
        // nothing.
        waitUntil(openButton::hasOnClickListeners);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.ll_closed_package).getVisibility());
        openButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2088-02-29", ((TextView) dialog.findViewById(R.id.tv_member_enddate)).getText().toString());
        dialog.findViewById(R.id.bt_confirm).performClick();
        // Confirming starts the renewal screen asynchronously, hence the wait.
        waitUntil(() -> shadowOf(closed).peekNextStartedActivity() != null);
        RenewalConfirmActivity renewal = next(closed, RenewalConfirmActivity.class);
        assertEquals("家庭包", text(renewal, R.id.tv_renew_project_name1));
        // Only the first renewal project row is shown; the second stays gone.
        assertEquals(View.GONE, renewal.findViewById(R.id.ll_renew_project2).getVisibility());

        PackageManageActivity opened = open(memberCentre(me, 0), R.id.rl_package_manage, PackageManageActivity.class);
        // The validity text is filled in after loading, so the test polls for it.
        waitUntil(() -> "2089-08-31".equals(text(opened, R.id.tv_validity_period)));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.ll_opened_package).getVisibility());
        assertEquals(View.GONE, opened.findViewById(R.id.ll_closed_package).getVisibility());
    }

    @Test
    public void membersAndApplicationsAreManagedAndARelativeInvited() {
        MyInformationActivity me = mePage("parent1");
        InviteAttentionActivity closed = open(memberCentre(me, 1), R.id.rl_invite_attention, InviteAttentionActivity.class);
        // Without the package the invitation screen shows its not-open layout and hides the invite
        // button; its open button leads to package management.
        waitUntil(() -> closed.findViewById(R.id.ll_not_open_invite).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, closed.findViewById(R.id.title_btn_invite).getVisibility());
        open(closed, R.id.bt_open_invite, PackageManageActivity.class);

        MemberCenterActivity centre = memberCentre(me, 0);
        InviteAttentionActivity family = open(centre, R.id.rl_invite_attention, InviteAttentionActivity.class);
        ListView list = family.findViewById(R.id.lv_attentions);
        View red = family.findViewById(R.id.iv_new_join_msg);
        // The member count reads "(3)" once loaded, and the dot is visible while applications are
        // pending.
        waitUntil(() -> "(3)".equals(text(family, R.id.join_attention_num_text)));
        assertEquals(View.VISIBLE, red.getVisibility());
        assertEquals("张爷爷", text(shownRow(list, 0), R.id.tv_invite_name));
        assertEquals(3, list.getCount());
        // delete a member
        shownRow(list, 0).findViewById(R.id.tv_invite_del).performClick();
        // Confirming the dialog deletes the first member, taking the count from three to two and
        // moving the next member into the first row.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil(() -> "(2)".equals(text(family, R.id.join_attention_num_text)));
        waitUntil(() -> "张奶奶".equals(text(shownRow(list, 0), R.id.tv_invite_name)));
        // agree to the first application, refuse the second
        family.findViewById(R.id.rl_apply_join_attention).performClick();
        waitUntil(() -> "小姨".equals(text(shownRow(list, 0), R.id.tv_invite_name)));
        assertEquals(2, list.getCount());
        shownRow(list, 0).findViewById(R.id.bt_agree_apply).performClick();
        // Agreeing adds the applicant to the members, three again, and the dot stays because one
        // application remains.
        waitUntil(() -> "(3)".equals(text(family, R.id.join_attention_num_text)));
        assertEquals(View.VISIBLE, red.getVisibility());
        waitUntil(() -> "舅舅".equals(text(shownRow(list, 0), R.id.tv_invite_name)));
        // Ignoring the last application leaves the count at three, hides the dot and empties the
        // list.
        shownRow(list, 0).findViewById(R.id.bt_ignore_apply).performClick();
        waitUntil(() -> red.getVisibility() == View.INVISIBLE);
        assertEquals("(3)", text(family, R.id.join_attention_num_text));
        assertEquals(0, list.getCount());
        // invite a relative by phone
        InvitePeopleActivity invite = open(family, R.id.title_btn_invite, InvitePeopleActivity.class);
        ((EditText) invite.findViewById(R.id.et_invite_tel)).setText("13700000031");
        invite.findViewById(R.id.bt_invite_ok).performClick();
        toast("邀请成功");
        assertTrue(invite.isFinishing());

        InviteAttentionActivity again = open(centre, R.id.rl_invite_attention, InviteAttentionActivity.class);
        // A freshly opened screen counts the invited relative at once, four members, with no dot.
        waitUntil(() -> "(4)".equals(text(again, R.id.join_attention_num_text)));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_new_join_msg).getVisibility());
    }

    @Test
    public void badOrRefusedInvitationsAndAStaleDeletionAreAnswered() throws Exception {
        InviteAttentionActivity family = open(memberCentre(mePage("parent1"), 0), R.id.rl_invite_attention,
                InviteAttentionActivity.class);
        ListView list = family.findViewById(R.id.lv_attentions);
        waitUntil(() -> "(3)".equals(text(family, R.id.join_attention_num_text)));
        InvitePeopleActivity invite = open(family, R.id.title_btn_invite, InvitePeopleActivity.class);
        // A ten-digit number is refused as malformed, and a number already in the family is
        // refused; both times the invite screen stays open.
        String[][] cases = {{"1370000003", "请输入正确的手机号码"}, {"13700000012", "该手机号码已在亲友列表中"}};
        for (String[] c : cases) {
            ((EditText) invite.findViewById(R.id.et_invite_tel)).setText(c[0]);
            invite.findViewById(R.id.bt_invite_ok).performClick();
            toast(c[1]);
            assertFalse(invite.isFinishing());
        }
        // the member was removed meanwhile (from another phone): the server refuses, the dialog says so
        JSONObject request = new JSONObject().put("userID", "p1001").put("childID", "k1001").put("familyUserID", "f1");
        HttpHelper.httpPostJson("http://server.example:8093/ws/familyService/deleteFamilyUser", request);
        shownRow(list, 0).findViewById(R.id.tv_invite_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_btn).performClick();
        toast("该亲友不存在");
        // The refusal closes the dialog and leaves the count at three.
        assertFalse(dialog.isShowing());
        assertEquals("(3)", text(family, R.id.join_attention_num_text));
    }
}
