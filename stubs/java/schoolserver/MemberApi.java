// Part of the replacement of the school platform server (see SchoolServer), which cannot be had here.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * A child's membership: packages, orders and their payment parameters, recharge cards, the family
 * package with its members and applications.
 * Tables: products, orders, cards, family, applies (and children.endDate / children.familyEnd).
 * An order stays unpaid ("state" "0"): no payment can be confirmed here; payDone only answers
 * the app's report on the user's own order.
 */
class MemberApi {
    static final String BASE = "1";
    static final String FAMILY = "2";

    static void register(SchoolServer s) {
        s.apis.put("/setMealRenewService/findRenew", r -> findRenew(s));
        s.apis.put("/rechargeService/order", r -> withChild(s, r, c -> order(s, r, c)));
        s.apis.put("/rechargeService/pay", r -> pay(s, r));
        s.apis.put("/rechargeService/payDone", r -> payDone(s, r));
        s.apis.put("/rechargeService/queryOrderPay", r -> withChild(s, r, c -> queryOrderPay(s, c)));
        s.apis.put("/cardService/goPayCard", r -> goPayCard(s, r));
        s.apis.put("/familyService/familyMgr", r -> withChild(s, r, c -> familyMgr(s, c)));
        s.apis.put("/familyService/rechargeHistory", r -> withChild(s, r, c -> rechargeHistory(s, c)));
        s.apis.put("/familyService/inviteJoin", r -> withChild(s, r, c -> inviteJoin(s, r, c)));
        s.apis.put("/familyService/deleteFamilyUser", r -> withChild(s, r, c -> {
            JsonObject member = row(s, "family", "familyUserID", SchoolServer.str(r, "familyUserID"), c);
            if (member == null) {
                return SchoolServer.error(404, "该亲友不存在");
            }
            s.table("family").remove(member);
            return SchoolServer.ok();
        }));
        s.apis.put("/familyService/agreeApply", r -> withChild(s, r, c -> answerApply(s, r, c, true)));
        s.apis.put("/familyService/refuseApply", r -> withChild(s, r, c -> answerApply(s, r, c, false)));
    }

    interface ChildApi {
        JsonObject answer(JsonObject child);
    }

    /** Answers for the user's own child (userID, childID), or refuses. */
    static JsonObject withChild(SchoolServer s, JsonObject r, ChildApi api) {
        JsonObject child = ownChild(s, SchoolServer.str(r, "userID"), SchoolServer.str(r, "childID"));
        return child == null ? SchoolServer.error(404, "小孩信息不存在") : api.answer(child);
    }

    static JsonObject ownChild(SchoolServer s, String userID, String childID) {
        JsonObject child = s.find("children", "childID", childID);
        return child != null && userID != null && userID.equals(SchoolServer.str(child, "parentID")) ? child : null;
    }

    /** The row of the table with field = value that belongs to the child, or null. */
    static JsonObject row(SchoolServer s, String table, String field, String value, JsonObject child) {
        for (JsonElement e : s.where(table, field, value)) {
            if (SchoolServer.str(e.getAsJsonObject(), "childID").equals(SchoolServer.str(child, "childID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject findRenew(SchoolServer s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : SchoolServer.sorted(s.table("products"), "productID", false)) {
            JsonObject p = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            for (String field : new String[] {"productName", "productDescription", "amount", "validityDateType"}) {
                view.addProperty(field, SchoolServer.str(p, field));
            }
            list.add(view);
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("list", list);
        return answer;
    }

    static LocalDate date(JsonObject row, String field) {
        String value = SchoolServer.str(row, field);
        return value == null || value.isEmpty() ? null : LocalDate.parse(value);
    }

    static boolean familyOpen(JsonObject child) {
        LocalDate end = date(child, "familyEnd");
        return end != null && !end.isBefore(LocalDate.now());
    }

    /** Whole months, rounded up, from today to the membership end (what the family package costs). */
    static long monthsLeft(JsonObject child) {
        LocalDate today = LocalDate.now();
        LocalDate end = date(child, "endDate");
        if (end == null || end.isBefore(today)) {
            return 0;
        }
        long months = ChronoUnit.MONTHS.between(today, end);
        return today.plusMonths(months).isBefore(end) ? months + 1 : months;
    }

    /**
     * products "1" (base), "1,2" (base and family) renew from the membership end (or today) for the
     * base package's months; "2" alone opens the family package until the membership end.
     */
    static JsonObject order(SchoolServer s, JsonObject r, JsonObject child) {
        String products = SchoolServer.str(r, "products");
        JsonArray chosen = new JsonArray();
        JsonObject base = null;
        for (String id : (products == null ? "" : products).split(",")) {
            JsonObject p = s.find("products", "productID", id.trim());
            if (p == null) {
                return SchoolServer.error(400, "套餐不存在");
            }
            chosen.add(p);
            base = BASE.equals(id.trim()) ? p : base;
        }
        LocalDate today = LocalDate.now();
        LocalDate end = date(child, "endDate");
        long months;
        BigDecimal money = BigDecimal.ZERO;
        String description;
        if (base != null) {
            months = base.get("months").getAsLong();
            LocalDate from = end == null || end.isBefore(today) ? today : end;
            description = from + "至" + from.plusMonths(months);
            for (JsonElement p : chosen) {
                money = money.add(new BigDecimal(SchoolServer.str(p.getAsJsonObject(), "amount")));
            }
        } else {
            months = monthsLeft(child);
            if (months == 0) {
                return SchoolServer.error(405, "会员已到期，请先续费");
            }
            if (familyOpen(child) && !date(child, "familyEnd").isBefore(end)) {
                return SchoolServer.error(406, "家庭包已开通");
            }
            description = today + "至" + end;
            for (JsonElement p : chosen) {
                money = money.add(new BigDecimal(SchoolServer.str(p.getAsJsonObject(), "price")).multiply(BigDecimal.valueOf(months)));
            }
        }
        JsonArray productList = new JsonArray();
        for (JsonElement p : chosen) {
            JsonObject item = new JsonObject();
            item.addProperty("name", SchoolServer.str(p.getAsJsonObject(), "productName"));
            item.addProperty("price", SchoolServer.str(p.getAsJsonObject(), "price"));
            productList.add(item);
        }
        JsonObject order = new JsonObject();
        String orderNo = null;
        for (int n = 1; orderNo == null || s.find("orders", "orderNo", orderNo) != null; n++) {
            orderNo = "DD" + SchoolServer.now("yyyyMMdd") + String.format("%04d", n);
        }
        order.addProperty("orderNo", orderNo);
        order.addProperty("userID", SchoolServer.str(child, "parentID"));
        order.addProperty("childID", SchoolServer.str(child, "childID"));
        order.addProperty("rechargeTime", String.valueOf(months));
        order.addProperty("payMoney", money.toPlainString());
        order.addProperty("description", description);
        order.addProperty("card", SchoolServer.str(productList.get(0).getAsJsonObject(), "name"));
        order.add("productList", productList);
        order.addProperty("orderTime", SchoolServer.now("yyyy-MM-dd HH:mm:ss"));
        order.addProperty("state", "0");
        s.table("orders").add(order);
        return orderView(order, false);
    }

    /** The order as OrderResult reads it; with time and state as OrderInfoResult adds them. */
    static JsonObject orderView(JsonObject order, boolean info) {
        JsonObject answer = SchoolServer.ok();
        for (String field : new String[] {"orderNo", "rechargeTime", "description", "payMoney", "card"}) {
            answer.addProperty(field, SchoolServer.str(order, field));
        }
        answer.add("productList", order.get("productList"));
        if (info) {
            answer.remove("resultCode");
            answer.addProperty("orderTime", SchoolServer.str(order, "orderTime"));
            answer.addProperty("state", SchoolServer.str(order, "state"));
        }
        return answer;
    }

    static JsonObject ownOrder(SchoolServer s, JsonObject r) {
        JsonObject order = s.find("orders", "orderNo", SchoolServer.str(r, "orderNo"));
        return order != null && SchoolServer.str(order, "userID").equals(SchoolServer.str(r, "userID")) ? order : null;
    }

    /** The parameters the payment client of payType needs for the order (PayParam.payParam). */
    static JsonObject pay(SchoolServer s, JsonObject r) {
        JsonObject order = ownOrder(s, r);
        if (order == null) {
            return SchoolServer.error(404, "订单不存在");
        }
        if ("1".equals(SchoolServer.str(order, "state"))) {
            return SchoolServer.error(409, "订单已支付");
        }
        String orderNo = SchoolServer.str(order, "orderNo");
        String payType = SchoolServer.str(r, "payType");
        String param;
        if ("WEIXINPAY".equals(payType)) {
            // the fields goWxApp reads; no WeChat client checks them here
            JsonObject wx = new JsonObject();
            for (String field : new String[] {"appid", "noncestr", "package", "partnerid", "prepayid", "sign", "timestamp"}) {
                wx.addProperty(field, orderNo);
            }
            param = wx.toString();
        } else if ("ALIPAY".equals(payType) || "TLIANCXPAY".equals(payType) || "TLIANXYPAY".equals(payType)) {
            // handed unread to the Alipay and Allinpay stand-ins
            param = orderNo;
        } else {
            return SchoolServer.error(400, "不支持的支付方式");
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("payParam", param);
        return answer;
    }

    /** What the app reports after paying; the order stays as it is (no payment is confirmed here). */
    static JsonObject payDone(SchoolServer s, JsonObject r) {
        if (ownOrder(s, r) == null) {
            return SchoolServer.error(404, "订单不存在");
        }
        return SchoolServer.ok();
    }

    static JsonObject queryOrderPay(SchoolServer s, JsonObject child) {
        JsonArray list = new JsonArray();
        for (JsonElement e : SchoolServer.sorted(s.where("orders", "childID", SchoolServer.str(child, "childID")), "orderTime", true)) {
            list.add(orderView(e.getAsJsonObject(), true));
        }
        JsonObject answer = SchoolServer.ok();
        answer.add("orderList", list);
        return answer;
    }

    /** number, password, child, userid: resultCode 1 recharged, 2 no such card, 3 wrong password, 4 used. */
    static JsonObject goPayCard(SchoolServer s, JsonObject r) {
        JsonObject card = s.find("cards", "number", SchoolServer.str(r, "number"));
        if (card == null) {
            return SchoolServer.error(2, "卡号不正确");
        }
        if (!SchoolServer.str(card, "password").equals(SchoolServer.str(r, "password"))) {
            return SchoolServer.error(3, "充值密码不正确");
        }
        if ("1".equals(SchoolServer.str(card, "used"))) {
            return SchoolServer.error(4, "此卡已失效");
        }
        JsonObject child = ownChild(s, SchoolServer.str(r, "userid"), SchoolServer.str(r, "child"));
        if (child == null) {
            return SchoolServer.error(5, "小孩信息不存在");
        }
        LocalDate today = LocalDate.now();
        LocalDate end = date(child, "endDate");
        LocalDate from = end == null || end.isBefore(today) ? today : end;
        child.addProperty("endDate", from.plusMonths(card.get("months").getAsLong()).toString());
        card.addProperty("used", "1");
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", 1);
        return answer;
    }

    /** The family package of the child (FamilyMgrResult): open or not, and what opening costs. */
    static JsonObject familyMgr(SchoolServer s, JsonObject child) {
        JsonObject answer = SchoolServer.ok();
        if (familyOpen(child)) {
            answer.addProperty("familyState", "1");
            answer.addProperty("endDate", SchoolServer.str(child, "familyEnd"));
        } else {
            LocalDate end = date(child, "endDate");
            long days = end == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end));
            BigDecimal price = new BigDecimal(SchoolServer.str(s.find("products", "productID", FAMILY), "price"));
            answer.addProperty("familyState", "0");
            answer.addProperty("endDate", SchoolServer.str(child, "endDate"));
            answer.addProperty("haveDate", days + "天");
            answer.addProperty("rechargeMoney", price.multiply(BigDecimal.valueOf(monthsLeft(child))).toPlainString() + "元");
            answer.addProperty("description", "开通家庭包至" + SchoolServer.str(child, "endDate") + "，可邀请亲友一起关注孩子的成长");
        }
        return answer;
    }

    static String stateString(String state) {
        return "1".equals(state) ? "删除" : "待确认";
    }

    /** The family members and the open applications of the child (RechargeHistoryResult). */
    static JsonObject rechargeHistory(SchoolServer s, JsonObject child) {
        String childID = SchoolServer.str(child, "childID");
        JsonArray family = new JsonArray();
        for (JsonElement e : s.where("family", "childID", childID)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject view = new JsonObject();
            for (String field : new String[] {"familyUserID", "name", "cellphone", "state"}) {
                view.addProperty(field, SchoolServer.str(m, field));
            }
            view.addProperty("stateString", stateString(SchoolServer.str(m, "state")));
            family.add(view);
        }
        JsonArray applies = new JsonArray();
        for (JsonElement e : s.where("applies", "childID", childID)) {
            JsonObject a = e.getAsJsonObject();
            if ("0".equals(SchoolServer.str(a, "state"))) {
                JsonObject view = new JsonObject();
                for (String field : new String[] {"applyID", "name", "cellphone"}) {
                    view.addProperty(field, SchoolServer.str(a, field));
                }
                applies.add(view);
            }
        }
        JsonObject answer = SchoolServer.ok();
        answer.addProperty("familyState", familyOpen(child) ? "1" : "0");
        answer.addProperty("familyNum", family.size());
        answer.add("familyList", family);
        answer.add("applyJoinList", applies);
        return answer;
    }

    static final String[][] RELATIONS = {{"001", "爸爸"}, {"002", "妈妈"}, {"003", "爷爷"}, {"004", "奶奶"},
            {"005", "外公"}, {"006", "外婆"}, {"100", "其他亲友"}};

    /** Invites a relative by phone (state "0" until they accept). */
    static JsonObject inviteJoin(SchoolServer s, JsonObject r, JsonObject child) {
        String phone = SchoolServer.str(r, "cellphone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return SchoolServer.error(402, "手机号码格式不正确");
        }
        if (!familyOpen(child)) {
            return SchoolServer.error(403, "未开通家庭包");
        }
        if (phone.equals(SchoolServer.str(LoginApi.user(s, SchoolServer.str(child, "parentID")), "userPhone"))) {
            return SchoolServer.error(406, "不能邀请自己");
        }
        if (row(s, "family", "cellphone", phone, child) != null) {
            return SchoolServer.error(405, "该手机号码已在亲友列表中");
        }
        String relationID = SchoolServer.str(r, "relationID");
        String name = "亲友";
        for (String[] relation : RELATIONS) {
            if (relation[0].equals(relationID)) {
                name = relation[1];
            }
        }
        JsonObject user = s.find("users", "userPhone", phone);
        JsonObject member = new JsonObject();
        member.addProperty("familyUserID", s.newID("family", "familyUserID", "f"));
        member.addProperty("childID", SchoolServer.str(child, "childID"));
        member.addProperty("name", user != null ? SchoolServer.str(user, "name") : name);
        member.addProperty("cellphone", phone);
        member.addProperty("state", "0");
        s.table("family").add(member);
        return SchoolServer.ok();
    }

    /** Agreeing makes the applicant a family member (state "1"); refusing closes the application. */
    static JsonObject answerApply(SchoolServer s, JsonObject r, JsonObject child, boolean agree) {
        JsonObject apply = row(s, "applies", "applyID", SchoolServer.str(r, "applyID"), child);
        if (apply == null || !"0".equals(SchoolServer.str(apply, "state"))) {
            return SchoolServer.error(404, "该申请不存在");
        }
        apply.addProperty("state", agree ? "1" : "2");
        if (agree) {
            JsonObject member = new JsonObject();
            member.addProperty("familyUserID", s.newID("family", "familyUserID", "f"));
            member.addProperty("childID", SchoolServer.str(child, "childID"));
            member.addProperty("name", SchoolServer.str(apply, "name"));
            member.addProperty("cellphone", SchoolServer.str(apply, "cellphone"));
            member.addProperty("state", "1");
            s.table("family").add(member);
        }
        return SchoolServer.ok();
    }
}
