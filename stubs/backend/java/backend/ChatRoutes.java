package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): chats between a lawyer and a client (list, messages, sending, finishing) and
 * the clients' free questions that a lawyer can take. A chat's status is its order's status (1 in
 * service, 2 closed waiting for the evaluation, 3 evaluated). The "/c/" send is what the client
 * app would do, so a run can add a client's message.
 */
class ChatRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/conversation/chatList", ChatRoutes::chatList);
        m.put("/l/conversation/getList", ChatRoutes::getList);
        m.put("/l/conversation/send", ChatRoutes::send);
        m.put("/c/conversation/send", ChatRoutes::send);
        m.put("/l/conversation/finishConversation", ChatRoutes::finish);
        m.put("/l/freeask/list", ChatRoutes::freeaskList);
        m.put("/l/freeask/detail", ChatRoutes::freeaskDetail);
        m.put("/l/freeask/order", ChatRoutes::takeFreeask);
    }

    /** The messages of a chat, oldest first. */
    static List<JsonObject> messagesOf(Store s, long chatId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : s.rows("conversations")) {
            if (Json.num(m, "chatId") == chatId) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject m) -> Json.num(m, "conversationId")));
        return out;
    }

    static JsonObject messageView(Store s, JsonObject chat, JsonObject m) {
        boolean fromLawyer = Json.num(m, "from") == 1;
        JsonObject who = fromLawyer ? s.find("lawyers", "lawyerId", Json.num(chat, "lawyerId"))
                : s.user(Json.num(chat, "userId"));
        boolean pic = Json.bool(m, "isPicture");
        return Json.obj("conversationId", Json.num(m, "conversationId"), "chatId", Json.num(chat, "chatId"),
                "from", Json.num(m, "from"), "userId", Json.num(chat, "userId"), "lawyerId", Json.num(chat, "lawyerId"),
                "name", Json.str(who, "name"), "headURL", s.url(Json.str(who, "headURL")),
                "content", pic ? s.url(Json.str(m, "content")) : Json.str(m, "content"), "isPicture", pic,
                "time", Json.str(m, "time"));
    }

    /** A row of the chat list (also the reply of taking a free question). */
    static JsonObject chatView(Store s, JsonObject c) {
        JsonObject o = s.order(Json.num(c, "orderId"));
        List<JsonObject> msgs = messagesOf(s, Json.num(c, "chatId"));
        JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
        String lastWord = last == null ? "" : Json.bool(last, "isPicture") ? "[图片]" : Json.str(last, "content");
        JsonObject u = s.user(Json.num(c, "userId"));
        JsonObject l = s.find("lawyers", "lawyerId", Json.num(c, "lawyerId"));
        return Json.obj("chatId", Json.num(c, "chatId"), "orderId", Json.num(o, "orderId"),
                "orderNo", Json.str(o, "orderNo"), "status", Json.num(o, "status"), "lastWord", lastWord,
                "lastWordTime", last == null ? Json.str(o, "createTime") : Json.str(last, "time"),
                "freeaskId", Json.num(c, "freeaskId"), "type", Json.num(c, "type"),
                "user", Json.obj("userId", Json.num(u, "userId"), "name", Json.str(u, "name"),
                        "headURL", s.url(Json.str(u, "headURL"))),
                "lawyer", Json.obj("lawyerId", Json.num(l, "lawyerId"), "name", Json.str(l, "name"),
                        "headURL", s.url(Json.str(l, "headURL"))));
    }

    // lawyerId, page, size, type (1 = only paid image-text chats)
    static JsonObject chatList(Store s, Req r) {
        long id = Json.num(s.lawyer(r.l("lawyerId")), "lawyerId");
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject c : s.rows("chats")) {
            if (Json.num(c, "lawyerId") == id && (!r.has("type") || Json.num(c, "type") == r.l("type"))) {
                views.add(chatView(s, c));
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "lastWordTime")).reversed());
        return Json.page(new JsonObject(), "chatList", views, r);
    }

    /** The chat, which must be this lawyer's (lawyerId) or this client's (userId). */
    static JsonObject chat(Store s, Req r) {
        JsonObject c = s.need("chats", "chatId", r.l("chatId"), "会话");
        boolean client = r.path.startsWith("/c/");
        long who = client ? r.l("userId") : r.l("lawyerId");
        if (who != Json.num(c, client ? "userId" : "lawyerId")) {
            throw new Refused(30, "不是您的会话");
        }
        return c;
    }

    /**
     * chatId, lawyerId, conversationId, direction, size. direction 0: the messages before
     * conversationId (the newest when it is 0); 1: those after it. Oldest first.
     */
    static JsonObject getList(Store s, Req r) {
        JsonObject c = chat(s, r);
        long from = r.l("conversationId");
        int size = r.i("size", 20);
        List<JsonObject> all = messagesOf(s, Json.num(c, "chatId"));
        List<JsonObject> pick = new ArrayList<JsonObject>();
        if (r.l("direction") == 1) {
            for (JsonObject m : all) {
                if (Json.num(m, "conversationId") > from && pick.size() < size) {
                    pick.add(m);
                }
            }
        } else {
            for (JsonObject m : all) {
                if (from == 0 || Json.num(m, "conversationId") < from) {
                    pick.add(m);
                }
            }
            pick = pick.subList(Math.max(0, pick.size() - size), pick.size());
        }
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject m : pick) {
            views.add(messageView(s, c, m));
        }
        c.addProperty("lawyerUnread", false);
        JsonObject o = s.order(Json.num(c, "orderId"));
        JsonObject out = Json.obj("fromType", Json.num(c, "type"),
                "order", Json.obj("orderId", Json.num(o, "orderId"), "status", Json.num(o, "status")));
        JsonObject f = s.find("freeasks", "freeaskId", Json.num(c, "freeaskId"));
        if (f != null) {
            out.add("freeask", Json.obj("freeaskId", Json.num(f, "freeaskId"), "content", Json.str(f, "content"),
                    "status", Json.num(f, "status")));
        }
        out.add("conversationList", Json.el(views));
        return out;
    }

    /** chatId, lawyerId (or userId), and content, or a file part "picture" (multipart). */
    static JsonObject send(Store s, Req r) {
        JsonObject c = chat(s, r);
        if (Json.num(s.order(Json.num(c, "orderId")), "status") != 1) {
            throw new Refused(31, "服务已结束，不能再发送消息");
        }
        Req.Upload pic = r.file();
        String content = pic != null ? s.saveFile(pic) : r.p("content");
        if (content.trim().isEmpty()) {
            throw new Refused(32, "消息内容不能为空");
        }
        boolean client = r.path.startsWith("/c/");
        JsonObject m = Json.obj("chatId", Json.num(c, "chatId"), "from", client ? 0 : 1, "content", content,
                "isPicture", pic != null, "time", Store.now());
        s.insert("conversations", "conversationId", m);
        if (client) {
            c.addProperty("lawyerUnread", true);
        }
        return Json.obj("conversation", messageView(s, c, m));
    }

    // chatId, lawyerId: the lawyer ends the service; the chat waits for the client's evaluation
    static JsonObject finish(Store s, Req r) {
        JsonObject o = s.order(Json.num(chat(s, r), "orderId"));
        if (Json.num(o, "status") != 1) {
            throw new Refused(22, "服务已结束");
        }
        o.addProperty("status", 2);
        o.addProperty("finishTime", Store.now());
        return new JsonObject();
    }

    static JsonObject freeaskView(JsonObject f) {
        return Json.obj("freeaskId", Json.num(f, "freeaskId"), "content", Json.str(f, "content"),
                "status", Json.num(f, "status"), "createTime", Json.str(f, "createTime"));
    }

    // lawyerId, page, size: the open questions, newest first
    static JsonObject freeaskList(Store s, Req r) {
        s.lawyer(r.l("lawyerId"));
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject f : s.rows("freeasks")) {
            if (Json.num(f, "status") == 0) {
                views.add(freeaskView(f));
            }
        }
        views.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "createTime")).reversed());
        return Json.page(new JsonObject(), "freeaskList", views, r);
    }

    // lawyerId, freeaskId
    static JsonObject freeaskDetail(Store s, Req r) {
        s.lawyer(r.l("lawyerId"));
        return Json.obj("freeask", freeaskView(s.need("freeasks", "freeaskId", r.l("freeaskId"), "问题")));
    }

    /**
     * lawyerId, freeaskId: the lawyer takes an open question. It becomes an order (type 7, in
     * service) with a chat whose first message is the question.
     */
    static JsonObject takeFreeask(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        JsonObject f = s.need("freeasks", "freeaskId", r.l("freeaskId"), "问题");
        if (Json.num(f, "status") != 0) {
            throw new Refused(33, "该问题已被抢");
        }
        long lawyerId = Json.num(l, "lawyerId");
        String now = Store.now();
        JsonObject o = Json.obj("orderNo", "", "serviceType", 7, "status", 1, "lawyerId", lawyerId,
                "userId", Json.num(f, "userId"), "price", 0, "createTime", now, "finishTime", "", "unread", false,
                "freeaskId", Json.num(f, "freeaskId"));
        long orderId = s.insert("orders", "orderId", o);
        o.addProperty("orderNo", "DL" + (100000 + orderId));
        JsonObject c = Json.obj("lawyerId", lawyerId, "userId", Json.num(f, "userId"), "orderId", orderId,
                "freeaskId", Json.num(f, "freeaskId"), "type", 2, "lawyerUnread", false);
        long chatId = s.insert("chats", "chatId", c);
        s.insert("conversations", "conversationId", Json.obj("chatId", chatId, "from", 0,
                "content", Json.str(f, "content"), "isPicture", false, "time", Json.str(f, "createTime")));
        f.addProperty("status", 1);
        f.addProperty("lawyerId", lawyerId);
        return Json.obj("chat", chatView(s, c));
    }
}
