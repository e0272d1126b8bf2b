package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): the lawyer's verification (licence, office) and profile (head picture,
 * introduction, sex, the areas the lawyer covers).
 */
class ProfileRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/gotoVerify", ProfileRoutes::reviewInfo);
        m.put("/l/gotoModiReviewInfo", ProfileRoutes::reviewInfo);
        m.put("/l/verify", ProfileRoutes::verify);
        m.put("/l/modiReviewInfo", ProfileRoutes::modiReviewInfo);
        m.put("/l/getIntroduce", ProfileRoutes::getIntroduce);
        m.put("/l/saveIntroduce", ProfileRoutes::saveIntroduce);
        m.put("/l/pic/head", ProfileRoutes::picHead);
        m.put("/l/my/changeSex", ProfileRoutes::changeSex);
        m.put("/l/myGoodAtCity", ProfileRoutes::goodAtCity);
        m.put("/l/modifyGoodAtCity", ProfileRoutes::modifyGoodAtCity);
    }

    // lawyerId: the lawyer and, once submitted, the verification data
    static JsonObject reviewInfo(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        JsonObject out = Json.obj("lawyer", Json.obj("lawyerId", Json.num(l, "lawyerId"), "name", Json.str(l, "name"),
                "headURL", s.url(Json.str(l, "headURL")), "sex", Json.num(l, "sex")));
        JsonObject rv = l.getAsJsonObject("review");
        if (rv != null) {
            JsonObject info = rv.deepCopy();
            info.addProperty("lisencePicURL", s.url(Json.str(rv, "lisencePicURL")));
            out.add("lawyerReviewInfo", info);
        }
        return out;
    }

    /**
     * Multipart: file part lisencePic; lawyerId, lawyerOfficeName, lawyerOfficeTel, lawyerName,
     * city, district, sex (1 man, 2 woman). The lawyer is then under review (status 3).
     */
    static JsonObject verify(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        saveReview(s, r, l, 3);
        l.addProperty("status", 3);
        return new JsonObject();
    }

    /** The same form as verify, from the profile: the change waits for review (review status 2). */
    static JsonObject modiReviewInfo(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        saveReview(s, r, l, 2);
        l.addProperty("status", 3);
        return new JsonObject();
    }

    private static void saveReview(Store s, Req r, JsonObject l, int reviewStatus) {
        String name = r.p("lawyerName").trim();
        if (name.isEmpty() || r.p("lawyerOfficeName").trim().isEmpty()) {
            throw new Refused(12, "请填写姓名和律师事务所");
        }
        Req.Upload pic = r.file();
        JsonObject old = l.getAsJsonObject("review");
        String picPath = pic != null ? s.saveFile(pic) : old != null ? Json.str(old, "lisencePicURL") : "";
        if (picPath.isEmpty()) {
            throw new Refused(12, "请上传执业证照片");
        }
        long sex = r.l("sex", 0);
        l.add("review", Json.obj("lawyerOfficeName", r.p("lawyerOfficeName").trim(),
                "lawyerOfficeTel", r.p("lawyerOfficeTel").trim(), "lisencePicURL", picPath,
                "status", reviewStatus, "city", r.p("city"), "district", r.p("district"), "name", name, "sex", sex,
                "time", Store.now()));
        l.addProperty("name", name);
        l.addProperty("sex", sex);
        l.addProperty("city", r.p("city"));
        l.addProperty("district", r.p("district"));
    }

    // lawyerId
    static JsonObject getIntroduce(Store s, Req r) {
        return Json.obj("introduce", Json.str(s.lawyer(r.l("lawyerId")), "introduce"));
    }

    // lawyerId, introduce
    static JsonObject saveIntroduce(Store s, Req r) {
        s.lawyer(r.l("lawyerId")).addProperty("introduce", r.p("introduce").trim());
        return new JsonObject();
    }

    // multipart: file part headPic; lawyerId
    static JsonObject picHead(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        Req.Upload pic = r.file();
        if (pic == null || pic.data.length == 0) {
            throw new Refused(13, "请选择头像图片");
        }
        l.addProperty("headURL", s.saveFile(pic));
        return Json.obj("headUrl", s.url(Json.str(l, "headURL")));
    }

    // lawyerId, sex (1 man, 2 woman)
    static JsonObject changeSex(Store s, Req r) {
        long sex = r.l("sex");
        if (sex != 1 && sex != 2) {
            throw new Refused(14, "性别不正确");
        }
        s.lawyer(r.l("lawyerId")).addProperty("sex", sex);
        return new JsonObject();
    }

    // lawyerId
    static JsonObject goodAtCity(Store s, Req r) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Json.arr(s.lawyer(r.l("lawyerId")), "goodAtCity")) {
            list.add(Json.obj("areacode", e.getAsString(), "areaname", areaName(s, e.getAsString())));
        }
        return Json.obj("goodAtCityList", list);
    }

    // lawyerId, opt (1 add, 2 delete), areacode
    static JsonObject modifyGoodAtCity(Store s, Req r) {
        JsonArray mine = Json.arr(s.lawyer(r.l("lawyerId")), "goodAtCity");
        String code = r.p("areacode").trim();
        if (code.isEmpty()) {
            throw new Refused(15, "请选择地区");
        }
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).getAsString().equals(code)) {
                mine.remove(i);
            }
        }
        if (r.l("opt") == 1) {
            mine.add(code);
        } else if (r.l("opt") != 2) {
            throw new Refused(16, "操作类型不正确");
        }
        return new JsonObject();
    }

    /** The name of an area code from the seed's area table (the code itself when not there). */
    static String areaName(Store s, String code) {
        JsonObject areas = Json.sub(s.db, "areas");
        return areas.has(code) ? Json.str(areas, code) : code;
    }
}
