package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): the home page, its ads and the red points (unread markers).
 */
class HomeRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/homepage", HomeRoutes::homepage);
        m.put("/l/advertisementList", HomeRoutes::adList);
        m.put("/l/getRed", HomeRoutes::getRed);
    }

    /** The lawyer as the login, home page and verify replies give it. */
    static JsonObject lawyerView(Store s, JsonObject l) {
        long id = Json.num(l, "lawyerId");
        return Json.obj("lawyerId", id, "lawyerIdId", id, "name", Json.str(l, "name"),
                "headURL", s.url(Json.str(l, "headURL")), "status", Json.num(l, "status"),
                "sex", Json.num(l, "sex"), "city", Json.str(l, "city"), "district", Json.str(l, "district"),
                "phoneNo", Json.str(l, "phoneNo"), "serviceScore", Json.dbl(l, "serviceScore"),
                "favoriteNum", Json.num(l, "favoriteNum"), "notes", Json.str(l, "introduce"));
    }

    // lawyerId
    static JsonObject homepage(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int type = 1; type <= 6; type++) {
            JsonObject sv = ServiceRoutes.service(s, l, type);
            list.add(Json.obj("serviceType", type, "serviceName", s.serviceName(type), "isOn", Json.bool(sv, "isOn")));
        }
        return Json.obj("lawyer", lawyerView(s, l), "serviceList", list);
    }

    // lawyerId
    static JsonObject adList(Store s, Req r) {
        List<JsonObject> ads = new ArrayList<JsonObject>();
        for (JsonObject a : s.rows("ads")) {
            ads.add(Json.obj("adId", Json.num(a, "adId"), "content", Json.str(a, "content"),
                    "picURL", s.url(Json.str(a, "picURL")), "innerPicUrl", s.url(Json.str(a, "innerPicUrl"))));
        }
        return Json.obj("adList", ads);
    }

    /**
     * lawyerId. What the lawyer has not seen yet: new orders, chats with new client messages and
     * unread private messages.
     */
    static JsonObject getRed(Store s, Req r) {
        long id = s.lawyer(r.l("lawyerId")).get("lawyerId").getAsLong();
        JsonArray orders = new JsonArray();
        for (JsonObject o : s.rows("orders")) {
            if (Json.num(o, "lawyerId") == id && Json.bool(o, "unread")) {
                orders.add(Json.obj("orderId", Json.num(o, "orderId"), "serviceType", Json.num(o, "serviceType")));
            }
        }
        JsonArray chats = new JsonArray();
        for (JsonObject c : s.rows("chats")) {
            if (Json.num(c, "lawyerId") == id && Json.bool(c, "lawyerUnread")) {
                chats.add(Json.num(c, "chatId"));
            }
        }
        JsonArray letters = new JsonArray();
        for (JsonObject m : s.rows("privateMessages")) {
            if (Json.num(m, "lawyerId") == id && Json.num(m, "status") == 0) {
                letters.add(Json.num(m, "messageId"));
            }
        }
        return Json.obj("orderInfoList", orders, "chatIdList", chats, "insideLetterIdList", letters);
    }
}
