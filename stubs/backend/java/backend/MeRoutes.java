/*
 * Serves the lawyer's "me" tab from Store tables. Handlers given lawyerId resolve it through
 * Store.lawyer and filter rows by it, and the list handlers pass their views to Json.page for
 * slicing and hasMore. applyTX checks the amount (at least 100), the balance, the card's bank by
 * prefix and the account name, then the SMS code, and only then subtracts the amount rounded to
 * cents and records it. useInvite credits the inviter 50 and marks the invitee, which
 * useInviteCode checks to allow one binding. messageDelete resolves every id before removing any,
 * so one bad id removes nothing.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): the "me" tab: office pictures, wallet and withdrawals, card-to-bank lookup,
 * documents, invite codes, private messages, the push switch, suggestions.
 */
class MeRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/space/list", MeRoutes::spaceList);
        m.put("/l/space/add", MeRoutes::spaceAdd);
        m.put("/l/space/delete", MeRoutes::spaceDelete);
        m.put("/l/wallet/myMoney", MeRoutes::myMoney);
        m.put("/l/wallet/applyTX", MeRoutes::applyTX);
        m.put("/pub/bankByCard", MeRoutes::bankByCard);
        m.put("/pub/getDoc", MeRoutes::getDoc);
        m.put("/l/getInviteCode", MeRoutes::inviteCode);
        m.put("/l/myInviteList", MeRoutes::inviteList);
        m.put("/l/useInviteCode", MeRoutes::useInviteCode);
        m.put("/l/message/list", MeRoutes::messageList);
        m.put("/l/message/detail", MeRoutes::messageDetail);
        m.put("/l/message/delete", MeRoutes::messageDelete);
        m.put("/l/message/getswitch", MeRoutes::getSwitch);
        m.put("/l/message/saveswitch", MeRoutes::saveSwitch);
        m.put("/l/advise/submit", MeRoutes::advise);
    }

    static long lawyerId(Store s, Req r) {
        return Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
    }

    static JsonObject spaceView(Store s, JsonObject p) {
        return Json.obj("personalSpaceId", Json.num(p, "personalSpaceId"), "pic", s.url(Json.str(p, "pic")));
    }

    // lawyerId, page, size: the lawyer's office pictures
    static JsonObject spaceList(Store s, Req r) {
        long id = lawyerId(s, r);
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject p : s.rows("spaces")) {
            if (Json.num(p, "lawyerId") == id) {
                views.add(spaceView(s, p));
            }
        }
        return Json.page(new JsonObject(), "personalSpaceList", views, r);
    }

    // multipart: file part picData; lawyerId, type
    static JsonObject spaceAdd(Store s, Req r) {
        long id = lawyerId(s, r);
        Req.Upload pic = r.file();
        if (pic == null || pic.data.length == 0) {
            throw new Refused(13, "请选择图片");
        }
        JsonObject p = Json.obj("lawyerId", id, "pic", s.saveFile(pic));
        s.insert("spaces", "personalSpaceId", p);
        return Json.obj("personalSpace", spaceView(s, p));
    }

    // lawyerId, personalSpaceId
    static JsonObject spaceDelete(Store s, Req r) {
        JsonObject p = s.need("spaces", "personalSpaceId", r.l("personalSpaceId"), "图片");
        if (Json.num(p, "lawyerId") != lawyerId(s, r)) {
            throw new Refused(20, "不是您的图片");
        }
        s.remove("spaces", p);
        return new JsonObject();
    }

    // lawyerId: the balance
    static JsonObject myMoney(Store s, Req r) {
        return Json.obj("myMoney", Json.dbl(s.lawyer(r.l("lawyerId")), "money"));
    }

    /** lawyerId, cardNum, applyName, code and codeId (SMS to the lawyer's phone), money (>= 100). */
    static JsonObject applyTX(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        double money;
        try {
            money = Double.parseDouble(r.p("money").trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money < 100) {
            throw new Refused(40, "提现金额不能少于100元");
        }
        if (money > Json.dbl(l, "money")) {
            throw new Refused(41, "余额不足");
        }
        String bank = bankName(s, r.p("cardNum"));
        if (bank.contains("未知") || r.p("applyName").trim().isEmpty()) {
            throw new Refused(42, "请填写正确的银行卡号和开户名");
        }
        s.checkSms(Json.str(l, "phoneNo"), r.l("codeId"), r.p("code"));
        l.addProperty("money", Math.round((Json.dbl(l, "money") - money) * 100) / 100.0);
        s.insert("walletRecords", "recordId", Json.obj("lawyerId", Json.num(l, "lawyerId"), "type", "提现",
                "money", money, "cardNum", r.p("cardNum"), "applyName", r.p("applyName").trim(), "bankName", bank,
                "time", Store.now()));
        return new JsonObject();
    }

    static String bankName(Store s, String card) {
        card = card.replace(" ", "");
        if (card.matches("\\d{16,19}")) {
            for (JsonObject b : s.rows("banks")) {
                if (card.startsWith(Json.str(b, "bin"))) {
                    return Json.str(b, "bankName");
                }
            }
        }
        return "未知银行";
    }

    // cardNum
    static JsonObject bankByCard(Store s, Req r) {
        return Json.obj("bankName", bankName(s, r.p("cardNum")));
    }

    // para: the document's key (doc.applyTX.1, doc.invite.1.1)
    static JsonObject getDoc(Store s, Req r) {
        JsonObject docs = Json.sub(s.db, "docs");
        if (!docs.has(r.p("para"))) {
            throw new Refused(2, "文档不存在");
        }
        return Json.obj("doc", Json.str(docs, r.p("para")));
    }

    static JsonObject lawyerByInviteCode(Store s, String code) {
        for (JsonObject l : s.rows("lawyers")) {
            if (Json.str(l, "inviteCode").equalsIgnoreCase(code.trim())) {
                return l;
            }
        }
        return null;
    }

    /** The invitee used the inviter's code: the inviter gets a record and the reward. */
    static void useInvite(Store s, JsonObject invitee, JsonObject inviter) {
        double reward = 50;
        invitee.addProperty("isUseInviteCode", true);
        s.insert("invites", "inviteId", Json.obj("lawyerId", Json.num(inviter, "lawyerId"),
                "inviteeId", Json.num(invitee, "lawyerId"), "name", Json.str(invitee, "name").isEmpty()
                        ? Json.str(invitee, "phoneNo") : Json.str(invitee, "name"),
                "date", Store.now().substring(0, 10), "type", 1, "money", reward));
        inviter.addProperty("money", Json.dbl(inviter, "money") + reward);
    }

    static List<JsonObject> invitesOf(Store s, long lawyerId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject i : s.rows("invites")) {
            if (Json.num(i, "lawyerId") == lawyerId) {
                out.add(i);
            }
        }
        out.sort(Comparator.comparing((JsonObject i) -> Json.str(i, "date")).reversed());
        return out;
    }

    // lawyerId: the lawyer's own code, whether the lawyer used someone's, and what it brought
    static JsonObject inviteCode(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        double money = 0;
        List<JsonObject> mine = invitesOf(s, Json.num(l, "lawyerId"));
        for (JsonObject i : mine) {
            money += Json.dbl(i, "money");
        }
        return Json.obj("inviteCode", Json.str(l, "inviteCode"), "isUseInviteCode", Json.bool(l, "isUseInviteCode"),
                "doc", Json.str(Json.sub(s.db, "docs"), "doc.invite.1.1"), "inviteCount", mine.size(),
                "inviteMoney", money);
    }

    // lawyerId, page, size: who registered with the lawyer's code
    static JsonObject inviteList(Store s, Req r) {
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject i : invitesOf(s, lawyerId(s, r))) {
            views.add(Json.obj("name", Json.str(i, "name"), "date", Json.str(i, "date"), "type", Json.num(i, "type"),
                    "money", Json.dbl(i, "money")));
        }
        return Json.page(new JsonObject(), "inviteeList", views, r);
    }

    // lawyerId, inviteCode: bind someone's code once
    static JsonObject useInviteCode(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        if (Json.bool(l, "isUseInviteCode")) {
            throw new Refused(43, "您已使用过邀请码");
        }
        JsonObject inviter = lawyerByInviteCode(s, r.p("inviteCode"));
        if (inviter == null) {
            throw new Refused(6, "邀请码不存在");
        }
        if (inviter == l) {
            throw new Refused(44, "不能使用自己的邀请码");
        }
        useInvite(s, l, inviter);
        return new JsonObject();
    }

    static JsonObject letterView(JsonObject m) {
        return Json.obj("messageId", Json.num(m, "messageId"), "content", Json.str(m, "content"),
                "createTime", Json.str(m, "createTime"), "status", Json.num(m, "status"));
    }

    // lawyerId, page, size: private messages, newest first
    static JsonObject messageList(Store s, Req r) {
        long id = lawyerId(s, r);
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject m : s.rows("privateMessages")) {
            if (Json.num(m, "lawyerId") == id) {
                views.add(letterView(m));
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "createTime")).reversed());
        return Json.page(new JsonObject(), "messageList", views, r);
    }

    static JsonObject letter(Store s, long lawyerId, long messageId) {
        JsonObject m = s.need("privateMessages", "messageId", messageId, "私信");
        if (Json.num(m, "lawyerId") != lawyerId) {
            throw new Refused(20, "不是您的私信");
        }
        return m;
    }

    // lawyerId, messageId: the message, now read
    static JsonObject messageDetail(Store s, Req r) {
        JsonObject m = letter(s, lawyerId(s, r), r.l("messageId"));
        m.addProperty("status", 1);
        return Json.obj("message", letterView(m));
    }

    // lawyerId, messageId: one id or ids joined with "|"
    static JsonObject messageDelete(Store s, Req r) {
        long id = lawyerId(s, r);
        List<JsonObject> gone = new ArrayList<JsonObject>();
        for (String part : r.p("messageId").split("[|,]")) {
            if (!part.trim().isEmpty()) {
                try {
                    gone.add(letter(s, id, Long.parseLong(part.trim())));
                } catch (NumberFormatException e) {
                    throw new Refused(2, "私信不存在");
                }
            }
        }
        for (JsonObject m : gone) {
            s.remove("privateMessages", m);
        }
        return new JsonObject();
    }

    // lawyerId, deviceToken: pushes on (the default) or off for that device
    static JsonObject getSwitch(Store s, Req r) {
        JsonObject sw = Json.sub(s.lawyer(r.l("lawyerId")), "messageSwitch");
        return Json.obj("isOn", !sw.has(r.p("deviceToken")) || Json.bool(sw, r.p("deviceToken")));
    }

    // lawyerId, isOn, deviceToken
    static JsonObject saveSwitch(Store s, Req r) {
        Json.sub(s.lawyer(r.l("lawyerId")), "messageSwitch").addProperty(r.p("deviceToken"),
                Boolean.parseBoolean(r.p("isOn")));
        return new JsonObject();
    }

    // lawyerId, type, content
    static JsonObject advise(Store s, Req r) {
        long id = lawyerId(s, r);
        if (r.p("content").trim().isEmpty()) {
            throw new Refused(45, "请填写内容");
        }
        s.insert("advices", "adviceId", Json.obj("lawyerId", id, "type", r.p("type"),
                "content", r.p("content").trim(), "time", Store.now()));
        return new JsonObject();
    }
}
