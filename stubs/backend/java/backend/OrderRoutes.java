/*
 * Handles order lists and state changes, legal aid and client comments over Store rows. Statuses
 * move as follows: finish turns 1 or 7 into 2 (9 for service type 4), cancel turns anything but 2,
 * 3, 4 or 8 into 4, a quote turns 5 or 6 into 6, and a comment sets 3 unless the status is 8.
 * Detail, quote, finish and cancel clear the unread flag that HomeRoutes.getRed reads, and mine
 * checks ownership only when lawyerId is sent. A comment recomputes the lawyer's serviceScore as
 * the mean first score to one decimal, so 5 and 4 give 4.5.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): orders (lists by service, details, bid, finish, cancel), the client's position,
 * order counts, monthly income, legal-aid cases, and the clients' evaluations.
 */
class OrderRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/order/personalLawyerOrderList", (s, r) -> list(s, r, 1));
        m.put("/l/order/telOrderList", (s, r) -> list(s, r, 3));
        m.put("/l/order/liveSupportInOrderList", (s, r) -> list(s, r, 4));
        m.put("/l/order/lawsuitInOrderList", (s, r) -> list(s, r, 5));
        m.put("/l/order/contractOrderList", (s, r) -> list(s, r, 6));
        m.put("/l/order/liveSupportInOrderDetail", (s, r) -> detail(s, r, "liveSupportInOrder"));
        m.put("/l/order/lawsuitInOrderDetail", (s, r) -> detail(s, r, "lawsuitInOrder"));
        m.put("/l/order/savelawsuitInprice", OrderRoutes::saveLawsuitPrice);
        m.put("/l/order/finshedOrder", OrderRoutes::finish);
        m.put("/l/order/cancelOrder", OrderRoutes::cancel);
        m.put("/l/getUserPosition", OrderRoutes::userPosition);
        m.put("/l/order/serviceCount", OrderRoutes::serviceCount);
        m.put("/l/order/orderCheck", OrderRoutes::income);
        m.put("/l/legalaid/list", OrderRoutes::legalAidList);
        m.put("/l/legalaid/apply", OrderRoutes::legalAidApply);
        m.put("/l/order/orderEvaluate", OrderRoutes::evaluate);
        m.put("/c/order/orderEvaluate", OrderRoutes::evaluate);
        m.put("/c/commentLawyer", OrderRoutes::commentLawyer);
        m.put("/c/getCommentList", OrderRoutes::commentList);
        m.put("/c/getCommentDetail", OrderRoutes::commentDetail);
    }

    static boolean finished(JsonObject o) {
        long st = Json.num(o, "status");
        return st == 2 || st == 3 || st == 8 || (st == 9 && Json.num(o, "serviceType") == 4);
    }

    static JsonObject userView(Store s, long userId) {
        JsonObject u = s.user(userId);
        return Json.obj("userId", userId, "name", Json.str(u, "name"), "phoneNo", Json.str(u, "phoneNo"),
                "headURL", s.url(Json.str(u, "headURL")));
    }

    static JsonObject lawyerBrief(Store s, long lawyerId) {
        JsonObject l = s.find("lawyers", "lawyerId", lawyerId);
        return Json.obj("lawyerId", lawyerId, "name", Json.str(l, "name"), "phoneNo", Json.str(l, "phoneNo"),
                "phone", Json.str(l, "phoneNo"), "headURL", s.url(Json.str(l, "headURL")));
    }

    /** An order as every list and detail gives it (the keys the app's Order reads). */
    static JsonObject orderView(Store s, JsonObject o) {
        return Json.obj("orderId", Json.num(o, "orderId"), "orderNo", Json.str(o, "orderNo"),
                "status", Json.num(o, "status"), "remainingTime", Json.num(o, "remainingTime"),
                "number", Json.num(o, "number"), "contractName", Json.str(o, "contractName"),
                "lawyer", lawyerBrief(s, Json.num(o, "lawyerId")), "user", userView(s, Json.num(o, "userId")));
    }

    /** The lawyer's orders, newest first, optionally of one service type (0 = all). */
    static List<JsonObject> ordersOf(Store s, long lawyerId, long type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : s.rows("orders")) {
            if (Json.num(o, "lawyerId") == lawyerId && (type == 0 || Json.num(o, "serviceType") == type)) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> Json.str(o, "createTime")).reversed());
        return out;
    }

    // lawyerId, page, size
    static JsonObject list(Store s, Req r, int type) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject o : ordersOf(s, id, type)) {
            views.add(orderView(s, o));
        }
        return Json.page(new JsonObject(), "orderList", views, r);
    }

    /** The order, which must be this lawyer's. */
    static JsonObject mine(Store s, Req r) {
        JsonObject o = s.order(r.l("orderId"));
        if (r.has("lawyerId") && Json.num(o, "lawyerId") != r.l("lawyerId")) {
            throw new Refused(20, "不是您的订单");
        }
        return o;
    }

    // orderId, lawyerId
    static JsonObject detail(Store s, Req r, String key) {
        JsonObject o = mine(s, r);
        o.addProperty("unread", false);
        return Json.obj(key, orderView(s, o));
    }

    // orderId, lawyerId, price (the quote)
    static JsonObject saveLawsuitPrice(Store s, Req r) {
        JsonObject o = mine(s, r);
        long st = Json.num(o, "status");
        if (st != 5 && st != 6) {
            throw new Refused(21, "当前订单状态不能报价");
        }
        double price;
        try {
            price = Double.parseDouble(r.p("price").trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            throw new Refused(10, "请输入正确的价格");
        }
        o.addProperty("price", price);
        o.addProperty("status", 6);
        o.addProperty("unread", false);
        return new JsonObject();
    }

    // orderId, lawyerId: in progress (1) or paid (7) -> done (2; an on-site order waits for payment, 9)
    static JsonObject finish(Store s, Req r) {
        JsonObject o = mine(s, r);
        long st = Json.num(o, "status");
        if (st != 1 && st != 7) {
            throw new Refused(22, "当前订单状态不能完成");
        }
        o.addProperty("status", Json.num(o, "serviceType") == 4 ? 9 : 2);
        o.addProperty("finishTime", Store.now());
        o.addProperty("unread", false);
        return new JsonObject();
    }

    // orderId, lawyerId, cancelMsg
    static JsonObject cancel(Store s, Req r) {
        JsonObject o = mine(s, r);
        long st = Json.num(o, "status");
        if (st == 2 || st == 3 || st == 4 || st == 8) {
            throw new Refused(23, "当前订单状态不能取消");
        }
        o.addProperty("status", 4);
        o.addProperty("cancelMsg", r.p("cancelMsg"));
        o.addProperty("unread", false);
        return new JsonObject();
    }

    // userId, lawyerId: where the client is now
    static JsonObject userPosition(Store s, Req r) {
        JsonObject u = s.user(r.l("userId"));
        if (u == null) {
            throw new Refused(2, "用户不存在");
        }
        JsonObject p = Json.sub(u, "position");
        return Json.obj("latitude", Json.dbl(p, "latitude"), "longitude", Json.dbl(p, "longitude"),
                "city", Json.str(p, "city"), "district", Json.str(p, "district"));
    }

    // lawyerId: per service type, the lawyer's orders and how many of them are done
    static JsonObject serviceCount(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int type = 1; type <= 6; type++) {
            int count = 0;
            int done = 0;
            for (JsonObject o : ordersOf(s, id, type)) {
                count++;
                if (finished(o)) {
                    done++;
                }
            }
            JsonObject info = s.find("services", "serviceType", type);
            list.add(Json.obj("serviceType", type, "serviceName", Json.str(info, "serviceName"),
                    "imgURL", s.url(Json.str(info, "imgURL")), "count", count, "finished", done));
        }
        return Json.page(new JsonObject(), "serviceInfoList", list, r);
    }

    // lawyerId, year, month (1-12), page, size: the paid orders done in that month
    static JsonObject income(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        String month = String.format("%04d-%02d", r.l("year"), r.l("month"));
        List<JsonObject> views = new ArrayList<JsonObject>();
        double total = 0;
        for (JsonObject o : ordersOf(s, id, 0)) {
            long st = Json.num(o, "status");
            if ((st == 2 || st == 3 || st == 8) && Json.dbl(o, "price") > 0
                    && Json.str(o, "finishTime").startsWith(month)) {
                total += Json.dbl(o, "price");
                long type = Json.num(o, "serviceType");
                views.add(Json.obj("orderId", Json.num(o, "orderId"), "orderNo", Json.str(o, "orderNo"),
                        "serviceType", type, "serviceName", s.serviceName(type), "price", Json.dbl(o, "price"),
                        "finishTime", Json.str(o, "finishTime")));
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "finishTime")).reversed());
        JsonObject out = Json.obj("totalMoney", String.format("%.2f", total));
        return Json.page(out, "order", views, r);
    }

    static JsonObject aidView(JsonObject a, long lawyerId) {
        return Json.obj("legalaidId", Json.num(a, "legalaidId"), "title", Json.str(a, "title"),
                "content", Json.str(a, "content"), "createTime", Json.str(a, "createTime"),
                "status", Json.hasNum(Json.arr(a, "applicants"), lawyerId) ? 1 : 0);
    }

    // lawyerId, page, size
    static JsonObject legalAidList(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject a : s.rows("legalaids")) {
            views.add(aidView(a, id));
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "createTime")).reversed());
        return Json.page(new JsonObject(), "legalaidList", views, r);
    }

    // lawyerId, legalaidId
    static JsonObject legalAidApply(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        JsonArray applicants = Json.arr(s.need("legalaids", "legalaidId", r.l("legalaidId"), "法律援助"), "applicants");
        if (Json.hasNum(applicants, id)) {
            throw new Refused(24, "您已申请过该援助");
        }
        applicants.add(id);
        return new JsonObject();
    }

    static JsonObject commentOf(Store s, long orderId) {
        for (JsonObject c : s.rows("comments")) {
            if (Json.num(c, "orderId") == orderId) {
                return c;
            }
        }
        return null;
    }

    /**
     * orderId with lawyerId or userId, or commentId (the lawyer's comment list): the client's
     * evaluation of the order.
     */
    static JsonObject evaluate(Store s, Req r) {
        JsonObject c;
        if (r.has("commentId")) {
            c = s.need("comments", "commentId", r.l("commentId"), "评价");
        } else {
            c = commentOf(s, s.order(r.l("orderId")).get("orderId").getAsLong());
            if (c == null) {
                throw new Refused(25, "该订单暂无评价");
            }
        }
        JsonObject o = s.order(Json.num(c, "orderId"));
        JsonArray scores = Json.arr(c, "scores");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = 0; i < scores.size(); i++) {
            list.add(Json.obj("commentType", i + 1, "score", scores.get(i).getAsLong()));
        }
        return Json.obj("orderEvaluate", Json.obj("orderId", Json.num(o, "orderId"), "orderNo", Json.str(o, "orderNo"),
                "commentStr", Json.str(c, "content"), "user", userView(s, Json.num(o, "userId")),
                "lawyer", lawyerBrief(s, Json.num(o, "lawyerId")), "commentList", list));
    }

    /**
     * The client rates an order (as the client app would): orderId, userId, commentStr,
     * commentList = JSON text [{"commentType":1,"score":5},...] (1 total, 2 skill, 3 service).
     */
    static JsonObject commentLawyer(Store s, Req r) {
        JsonObject o = s.order(r.l("orderId"));
        if (r.has("userId") && Json.num(o, "userId") != r.l("userId")) {
            throw new Refused(20, "不是您的订单");
        }
        if (!finished(o) || Json.num(o, "status") == 3 || commentOf(s, Json.num(o, "orderId")) != null) {
            throw new Refused(26, "当前订单不能评价");
        }
        long[] scores = {5, 5, 5};
        try {
            for (JsonElement e : JsonParser.parseString(r.p("commentList")).getAsJsonArray()) {
                JsonObject it = e.getAsJsonObject();
                int t = (int) Json.num(it, "commentType");
                if (t >= 1 && t <= 3) {
                    scores[t - 1] = Math.max(0, Math.min(5, Json.num(it, "score")));
                }
            }
        } catch (RuntimeException e) {
            throw new Refused(27, "评分格式不正确");
        }
        s.insert("comments", "commentId", Json.obj("orderId", Json.num(o, "orderId"),
                "content", r.p("commentStr").trim(), "scores", Json.el(java.util.Arrays.asList(scores[0], scores[1], scores[2])),
                "createTime", Store.now()));
        o.addProperty("status", Json.num(o, "status") == 8 ? 8 : 3);
        // the lawyer's score: the mean of the total scores of all the lawyer's comments
        long lawyerId = Json.num(o, "lawyerId");
        double sum = 0;
        int n = 0;
        for (JsonObject c : s.rows("comments")) {
            if (Json.num(s.order(Json.num(c, "orderId")), "lawyerId") == lawyerId) {
                sum += Json.arr(c, "scores").get(0).getAsLong();
                n++;
            }
        }
        s.lawyer(lawyerId).addProperty("serviceScore", Math.round(sum / n * 10) / 10.0);
        return new JsonObject();
    }

    /** A comment row of the lawyer's comment list. */
    static JsonObject commentView(Store s, JsonObject c) {
        JsonObject o = s.order(Json.num(c, "orderId"));
        JsonObject u = s.user(Json.num(o, "userId"));
        String phone = Json.str(u, "phoneNo");
        if (phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        long type = Json.num(o, "serviceType");
        return Json.obj("commentId", Json.num(c, "commentId"), "content", Json.str(c, "content"), "notes", Json.str(c, "content"),
                "serviceScore", Json.arr(c, "scores").get(0).getAsLong(), "phoneNo", phone,
                "headURL", s.url(Json.str(u, "headURL")), "serviceName", s.serviceName(type), "serviceType", type,
                "createTime", Json.str(c, "createTime"));
    }

    // lawyerId, userId (empty in the lawyer app), page, size: the clients' comments, newest first
    static JsonObject commentList(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject c : s.rows("comments")) {
            if (Json.num(s.order(Json.num(c, "orderId")), "lawyerId") == id) {
                views.add(commentView(s, c));
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "createTime")).reversed());
        return Json.page(new JsonObject(), "customerReply", views, r);
    }

    // commentId, lawyerId, userId: the comment and the chat it is about
    static JsonObject commentDetail(Store s, Req r) {
        JsonObject c = s.need("comments", "commentId", r.l("commentId"), "评价");
        JsonObject chat = null;
        for (JsonObject ch : s.rows("chats")) {
            if (Json.num(ch, "orderId") == Json.num(c, "orderId")) {
                chat = ch;
            }
        }
        List<JsonObject> msgs = new ArrayList<JsonObject>();
        if (chat != null) {
            for (JsonObject m : ChatRoutes.messagesOf(s, Json.num(chat, "chatId"))) {
                msgs.add(ChatRoutes.messageView(s, chat, m));
            }
        }
        return Json.obj("comment", commentView(s, c), "conversationList", msgs);
    }
}
