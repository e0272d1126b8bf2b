package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): a lawyer's services (switch, prices), the contract types and specialities the
 * lawyer takes, and the lawyer's position.
 */
class ServiceRoutes {
    /** The cycle of each price a new service gets, by type (type 1 has three prices). */
    private static final String[][] CYCLES = {{}, {"月", "半年", "年"}, {"次"}, {"30分钟"}, {"次"}, {"起"}, {"份"}};

    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/service/intoSetting", ServiceRoutes::intoSetting);
        m.put("/l/service/saveswitch", ServiceRoutes::saveSwitch);
        m.put("/l/service/savefee", ServiceRoutes::saveFee);
        m.put("/l/service/savePosition", ServiceRoutes::savePosition);
        m.put("/l/service/getContractInfoList", ServiceRoutes::contractInfoList);
        m.put("/l/service/saveContractType", ServiceRoutes::saveContractType);
        m.put("/l/service/getSpecialInfoList", ServiceRoutes::specialInfoList);
        m.put("/l/service/saveSpecialService", ServiceRoutes::saveSpecialService);
    }

    /** The lawyer's service of a type; one the lawyer never had starts switched off, prices closed. */
    static JsonObject service(Store s, JsonObject lawyer, long type) {
        if (type < 1 || type >= CYCLES.length) {
            throw new Refused(9, "服务类型不存在");
        }
        JsonObject services = Json.sub(lawyer, "services");
        JsonObject sv = services.getAsJsonObject("" + type);
        if (sv == null) {
            JsonArray prices = new JsonArray();
            for (int i = 0; i < CYCLES[(int) type].length; i++) {
                long priceId = Json.num(lawyer, "lawyerId") * 100 + type * 10 + i;
                prices.add(Json.obj("priceId", priceId, "cycle", CYCLES[(int) type][i], "price", 0, "isOpen", false));
            }
            sv = Json.obj("isOn", false, "prices", prices);
            services.add("" + type, sv);
        }
        return sv;
    }

    // lawyerId, serviceType
    static JsonObject intoSetting(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        long type = r.l("serviceType");
        JsonObject sv = service(s, l, type);
        JsonObject info = s.find("services", "serviceType", type);
        int sold = 0;
        for (JsonObject o : s.rows("orders")) {
            if (Json.num(o, "lawyerId") == Json.num(l, "lawyerId") && Json.num(o, "serviceType") == type
                    && Json.num(o, "status") != 4) {
                sold++;
            }
        }
        return Json.obj("serviceInfo", Json.obj("isOn", Json.bool(sv, "isOn"), "serviceType", type,
                "serviceName", Json.str(info, "serviceName"), "sellNo", sold, "notes", Json.str(info, "notes"),
                "content", Json.str(info, "content"), "imgURL", s.url(Json.str(info, "imgURL")),
                "priceList", sv.get("prices").deepCopy()));
    }

    // lawyerId, serviceType, isOn ("true"/"false")
    static JsonObject saveSwitch(Store s, Req r) {
        JsonObject sv = service(s, s.lawyer(r.l("lawyerId")), r.l("serviceType"));
        sv.addProperty("isOn", Boolean.parseBoolean(r.p("isOn")));
        return new JsonObject();
    }

    // lawyerId, serviceType, priceId, price ("0" closes the price)
    static JsonObject saveFee(Store s, Req r) {
        JsonObject sv = service(s, s.lawyer(r.l("lawyerId")), r.l("serviceType"));
        double price;
        try {
            price = Double.parseDouble(r.p("price").trim());
        } catch (NumberFormatException e) {
            price = Double.NaN;
        }
        if (Double.isNaN(price) || price < 0) {
            throw new Refused(10, "价格不正确");
        }
        for (JsonElement e : sv.getAsJsonArray("prices")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.num(p, "priceId") == r.l("priceId")) {
                p.addProperty("price", price);
                p.addProperty("isOpen", price > 0);
                return new JsonObject();
            }
        }
        throw new Refused(2, "价格不存在");
    }

    // lawyerId, latitude, longitude, city, district
    static JsonObject savePosition(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        JsonObject pos = Json.sub(l, "position");
        try {
            pos.addProperty("latitude", Double.parseDouble(r.p("latitude")));
            pos.addProperty("longitude", Double.parseDouble(r.p("longitude")));
        } catch (NumberFormatException e) {
            throw new Refused(11, "位置不正确");
        }
        pos.addProperty("city", r.p("city"));
        pos.addProperty("district", r.p("district"));
        return new JsonObject();
    }

    // lawyerId: every contract type, with the lawyer's choice
    static JsonObject contractInfoList(Store s, Req r) {
        return Json.obj("contractInfoList", choices(s, r, "contractTypes", "contractTypes", "contractType", "contractName"));
    }

    // lawyerId, contractType, isSelected ("true"/"false": the new state)
    static JsonObject saveContractType(Store s, Req r) {
        return choose(s, r, "contractTypes", "contractTypes", "contractType", "合同类型");
    }

    // lawyerId: every speciality, with the lawyer's choice
    static JsonObject specialInfoList(Store s, Req r) {
        return Json.obj("specialInfoList", choices(s, r, "specialIds", "specials", "specialId", "specialName"));
    }

    // lawyerId, specialId, isSelected ("true"/"false": the new state)
    static JsonObject saveSpecialService(Store s, Req r) {
        return choose(s, r, "specialIds", "specials", "specialId", "擅长领域");
    }

    /** Every row of the table with its id and name, selected when the lawyer's list mine holds it. */
    private static List<JsonObject> choices(Store s, Req r, String mine, String table, String idKey, String nameKey) {
        JsonArray chosen = Json.arr(s.lawyer(r.l("lawyerId")), mine);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : s.rows(table)) {
            long id = Json.num(c, idKey);
            list.add(Json.obj(idKey, id, nameKey, Json.str(c, nameKey), "isSelected", Json.hasNum(chosen, id)));
        }
        return list;
    }

    /** Puts the id (parameter idKey) into the lawyer's list mine or takes it out, as isSelected says. */
    private static JsonObject choose(Store s, Req r, String mine, String table, String idKey, String what) {
        JsonArray chosen = Json.arr(s.lawyer(r.l("lawyerId")), mine);
        long id = r.l(idKey);
        s.need(table, idKey, id, what);
        Json.removeNum(chosen, id);
        if (Boolean.parseBoolean(r.p("isSelected"))) {
            chosen.add(id);
        }
        return new JsonObject();
    }
}
