/*
 * Drives the member centre's renewal and payment screens end to end. A package is chosen, the
 * renewal is confirmed into an order, and the order is tried with each of three payment ways; then
 * the payment records and the recharge-card form are checked. Each test starts from a parent's me
 * page through memberCentre, whose second argument picks the child row. It moves between screens
 * by clicking views and taking the next started activity. Results are read from view texts, toasts
 * and the PayResultTask log, so every assertion depends on the data the server holds for each
 * parent account.
 */
package com.evberix.zigui;

import static com.evberix.zigui.MemberCenterTest.memberCentre;
import static com.evberix.zigui.MemberCenterTest.shownRow;
import static com.evberix.zigui.MemberCenterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.allinpay.appayassistex.APPayActivity;
import com.evberix.zigui.home.MemberCenterActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.OrderConfirmActivity;
import com.evberix.zigui.home.PackageSelectActivity;
import com.evberix.zigui.home.PayCardActivity;
import com.evberix.zigui.home.PayFailActivity;
import com.evberix.zigui.home.PaymentRecordActivity;
import com.evberix.zigui.home.RenewalConfirmActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Renewal and its payment ways, payment records, the recharge card. */
public class PaymentTest extends AppTestCase {

    @Test
    public void renewalIsOrderedAndEveryPaymentWayStaysUnpaid() {
        MemberCenterActivity centre = memberCentre(mePage("parent1"), 0);
        PackageSelectActivity select = open(centre, R.id.bt_renewal_fee, PackageSelectActivity.class);
        // The prices come from a load, so the test waits for the base package text before it reads
        // the family one.
        waitUntil(() -> "基础套餐 120元/年".equals(text(select, R.id.base)));
        assertEquals("家庭包 60元/年", text(select, R.id.family));
        ((CheckBox) select.findViewById(R.id.cb_select_family_package)).setChecked(true);
        select.findViewById(R.id.bt_select_package).performClick();
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        RenewalConfirmActivity renewal = next(select, RenewalConfirmActivity.class);
        assertEquals("￥180", text(renewal, R.id.tv_pay_sum));
        assertEquals("家庭包", text(renewal, R.id.tv_renew_project_name2));
        // The renewal's order number is kept so it can be matched on the order screen and later in
        // the records.
        String orderNo = text(renewal, R.id.tv_renew_ordernum);
        renewal.findViewById(R.id.bt_renew_ok).performClick();
        // Confirming the renewal finishes the package screen, so Back from payment does not land
        // on it.
        assertTrue(select.isFinishing());
        OrderConfirmActivity order = next(renewal, OrderConfirmActivity.class);
        assertEquals(orderNo, text(order, R.id.tv_order_num));

        // WeChat (the first way): the server's parameters go to a WeChat client that is not here
        order.findViewById(R.id.bt_order_ok).performClick();
        toast("请安装最新版微信");
        // Alipay answers {4000}: the app reports it (payDone) and shows the failure
        order.findViewById(R.id.rl_pay_2).performClick();
        order.findViewById(R.id.bt_order_ok).performClick();
        // The check only needs the text "resultCode":200 somewhere in the first message
        // PayResultTask logs after the 4000 answer.
        waitUntil(() -> !ShadowLog.getLogsForTag("PayResultTask").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PayResultTask").get(0).msg.contains("\"resultCode\":200"));
        PayFailActivity fail = next(order, PayFailActivity.class);
        // Repay closes only the failure screen and leaves the order screen open, so another
        // payment way can be tried.
        fail.findViewById(R.id.bt_repay).performClick();
        assertTrue(fail.isFinishing());
        assertFalse(order.isFinishing());
        // Allinpay: its activity answers for request 1356, handed back as Android would
        order.findViewById(R.id.rl_pay_3).performClick();
        order.findViewById(R.id.bt_order_ok).performClick();
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue. That same intent object is then
        // used both to start APPayActivity and to hand the result back, so receiveResult can match
        // it to the request it was started for.
        Intent pay = shadowOf(order).getNextStartedActivity();
        Activity allinpay = start(APPayActivity.class, pay);
        // APPayActivity finishes in onCreate with RESULT_OK and a result whose allinpay_pay_res is
        // allinpay_pay_fail, and that recorded result is what the order screen receives.
        shadowOf(order).receiveResult(pay, shadowOf(allinpay).getResultCode(), shadowOf(allinpay).getResultIntent());
        toast("支付失败");
        next(order, PayFailActivity.class);
        // Unlike the repay path, an Allinpay failure also finishes the order screen.
        assertTrue(order.isFinishing());

        // the order is still unpaid in the child's records
        ListView list = open(centre, R.id.rl_payment_record, PaymentRecordActivity.class).findViewById(R.id.lv_payment_records);
        // Row 0 is the order just made, and none of the three ways paid it.
        assertEquals(orderNo, text(shownRow(list, 0), R.id.tv_record_ordernum));
        assertEquals("未支付", text(shownRow(list, 0), R.id.tv_record_orders_status));
    }

    @Test
    public void recordsListTheChildsOrdersAndAnUnpaidOneOpensOrderConfirm() {
        PaymentRecordActivity records = open(memberCentre(mePage("parent1"), 0), R.id.rl_payment_record,
                PaymentRecordActivity.class);
        ListView list = records.findViewById(R.id.lv_payment_records);
        View unpaid = shownRow(list, 0);
        View paid = shownRow(list, 1);
        // parent1's first child has exactly two orders here. Only the unpaid row offers repayment.
        assertEquals(2, list.getCount());
        assertEquals("DD202611150001", text(unpaid, R.id.tv_record_ordernum));
        assertEquals("未支付", text(unpaid, R.id.tv_record_orders_status));
        assertEquals("DD202609010001", text(paid, R.id.tv_record_ordernum));
        assertEquals("已支付", text(paid, R.id.tv_record_orders_status));
        assertEquals(View.GONE, paid.findViewById(R.id.tv_repayment).getVisibility());
        unpaid.findViewById(R.id.tv_repayment).performClick();
        OrderConfirmActivity order = next(records, OrderConfirmActivity.class);
        assertEquals("DD202611150001", text(order, R.id.tv_order_num));
        // Repaying opens the order with its own recorded sum of 120, not a newly chosen package.
        assertEquals("￥120", text(order, R.id.tv_order_pay_sum));

        // a child without orders
        PaymentRecordActivity none = open(memberCentre(mePage("parent3"), 0), R.id.rl_payment_record,
                PaymentRecordActivity.class);
        // The empty view appears only after the load ends, so waiting for it keeps the count from
        // being read too early.
        waitUntil(() -> none.findViewById(R.id.payment_record_ll_null).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_payment_records)).getCount());
    }

    /**
     * Overwrites both fields on the same card screen and submits, so one screen can be reused for
     * several attempts.
     */
    static void pay(PayCardActivity card, String number, String password) {
        ((EditText) card.findViewById(R.id.card_number)).setText(number);
        ((EditText) card.findViewById(R.id.card_password)).setText(password);
        card.findViewById(R.id.commit_paycard).performClick();
    }

    @Test
    public void aGoodCardExtendsTheMembershipAndReturnsToTheMePage() {
        MyInformationActivity me = mePage("parent1");
        PayCardActivity card = open(memberCentre(me, 1), R.id.bt_pay_card, PayCardActivity.class);
        pay(card, "ZG20260002", "551903");
        toast("充值成功");
        // A successful recharge finishes the me page it came from and starts a new one, which
        // reads the children again.
        assertTrue(me.isFinishing());
        MyInformationActivity back = next(card, MyInformationActivity.class);
        ListView children = back.findViewById(R.id.mlv_children);
        waitUntil(() -> children.getAdapter() != null);
        // Row 1 is the child whose centre was opened, since memberCentre was given 1.
        assertEquals("会员到期：2088-08-29", text(shownRow(children, 1), R.id.tv_child_time));
    }

    @Test
    public void badCardsAreRefusedEachWithItsAnswer() {
        PayCardActivity card = open(memberCentre(mePage("parent2"), 0), R.id.bt_pay_card, PayCardActivity.class);
        // Each case is a card number, a password and the expected toast. ZG20260002 with 551903
        // succeeds in the other test, so pairing it with an empty or wrong password isolates those
        // two checks.
        String[][] cases = {{"ZG20260002", "", "卡号或充值密码不能为空"},
                {"ZG20269999", "551903", "卡号不正确"}, {"ZG20260002", "000000", "充值密码不正确"},
                {"ZG20260003", "120456", "此卡已失效"}};
        for (String[] c : cases) {
            pay(card, c[0], c[1]);
            toast(c[2]);
            // The screen stays open after each refusal, so the next case runs on it.
            assertFalse(card.isFinishing());
        }
        // None of the four refusals started a screen.
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }
}
