/*
 * Validates login requests read through Req and changes lawyer rows in Store, throwing Refused
 * with a code and message on bad input. regist, resetPwd and changePhoneNo call checkSms only
 * after their other checks pass. regist inserts the row first so its invite code can come from the
 * new id ("LW" plus 8000 plus id, so id 3 gives LW8003), then applies any inviter through
 * MeRoutes.useInvite. Registering and signing in reply through session with the row's token and
 * HomeRoutes.lawyerView.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend replacement for this build (a small working in-memory stand-in of the app's server, not
 * the real server): SMS codes, registering, signing in, resetting the password, image codes,
 * changing the phone number or password, signing out.
 */
class LoginRoutes {
    static void register(Map<String, BackendServer.Route> m) {
        m.put("/l/SMSCode", LoginRoutes::smsCode);
        m.put("/l/regist", LoginRoutes::regist);
        m.put("/l/login", LoginRoutes::login);
        m.put("/l/resetpwd", LoginRoutes::resetPwd);
        m.put("/l/otpcode", LoginRoutes::otpCode);
        m.put("/c/otpcode", LoginRoutes::otpCode);
        m.put("/l/changePhoneNo", LoginRoutes::changePhoneNo);
        m.put("/l/changePwd", LoginRoutes::changePwd);
        m.put("/l/logout", LoginRoutes::logout);
    }

    /** Sign-in and register reply: token plus the lawyer. */
    static JsonObject session(Store s, JsonObject l) {
        return Json.obj("token", Json.str(l, "token"), "lawyer", HomeRoutes.lawyerView(s, l));
    }

    static void checkPhone(String phoneNo) {
        if (!phoneNo.matches("1\\d{10}")) {
            throw new Refused(1, "请输入正确的手机号码");
        }
    }

    static void checkPassword(String pwd) {
        if (pwd.length() < 6) {
            throw new Refused(1, "密码不能少于6位");
        }
    }

    // phoneNo, codeId (the last one, or 0); from the phone change also otpcodeId and otpcode
    static JsonObject smsCode(Store s, Req r) {
        String phone = r.p("phoneNo").trim();
        checkPhone(phone);
        if (r.has("otpcodeId") || r.has("otpcode")) {
            s.checkOtp(r.p("otpcodeId"), r.p("otpcode"));
        }
        return Json.obj("codeId", s.newSms(phone));
    }

    // phoneNo, password, code, codeId, inviteCode (may be empty)
    static JsonObject regist(Store s, Req r) {
        String phone = r.p("phoneNo").trim();
        checkPhone(phone);
        checkPassword(r.p("password"));
        if (s.lawyerByPhone(phone) != null) {
            throw new Refused(5, "该手机号已注册");
        }
        JsonObject inviter = null;
        String invite = r.p("inviteCode").trim();
        if (!invite.isEmpty()) {
            inviter = MeRoutes.lawyerByInviteCode(s, invite);
            if (inviter == null) {
                throw new Refused(6, "邀请码不存在");
            }
        }
        s.checkSms(phone, r.l("codeId"), r.p("code"));
        JsonObject l = Json.obj("phoneNo", phone, "password", r.p("password"), "token", s.newToken(),
                "name", "", "headURL", "", "sex", 0, "status", 1, "city", "", "district", "",
                "serviceScore", 0, "favoriteNum", 0, "introduce", "", "money", 0,
                "isUseInviteCode", false, "specialIds", new JsonArray(), "contractTypes", new JsonArray(),
                "goodAtCity", new JsonArray(), "messageSwitch", new JsonObject(), "services", new JsonObject());
        long id = s.insert("lawyers", "lawyerId", l);
        l.addProperty("inviteCode", "LW" + (8000 + id));
        if (inviter != null) {
            MeRoutes.useInvite(s, l, inviter);
        }
        return session(s, l);
    }

    // phoneNo, password
    static JsonObject login(Store s, Req r) {
        JsonObject l = s.lawyerByPhone(r.p("phoneNo").trim());
        if (l == null) {
            throw new Refused(7, "该手机号未注册");
        }
        if (!Json.str(l, "password").equals(r.p("password"))) {
            throw new Refused(8, "密码错误");
        }
        l.addProperty("token", s.newToken());
        return session(s, l);
    }

    // phoneNo, password (the new one), code, codeId
    static JsonObject resetPwd(Store s, Req r) {
        String phone = r.p("phoneNo").trim();
        JsonObject l = s.lawyerByPhone(phone);
        if (l == null) {
            throw new Refused(7, "该手机号未注册");
        }
        checkPassword(r.p("password"));
        s.checkSms(phone, r.l("codeId"), r.p("code"));
        l.addProperty("password", r.p("password"));
        return new JsonObject();
    }

    // no parameters: a new image code, its picture at optUrl
    static JsonObject otpCode(Store s, Req r) {
        String id = s.newOtp();
        return Json.obj("optUrl", s.url("otp/" + id + ".png"), "otpcodeId", id);
    }

    // phoneNo (the new one), code, codeId, password (the current one), lawyerId
    static JsonObject changePhoneNo(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        String phone = r.p("phoneNo").trim();
        checkPhone(phone);
        if (!Json.str(l, "password").equals(r.p("password"))) {
            throw new Refused(8, "密码错误");
        }
        JsonObject other = s.lawyerByPhone(phone);
        if (other != null && other != l) {
            throw new Refused(5, "该手机号已注册");
        }
        s.checkSms(phone, r.l("codeId"), r.p("code"));
        l.addProperty("phoneNo", phone);
        return new JsonObject();
    }

    // lawyerId, oldPassword, password
    static JsonObject changePwd(Store s, Req r) {
        JsonObject l = s.lawyer(r.l("lawyerId"));
        if (!Json.str(l, "password").equals(r.p("oldPassword"))) {
            throw new Refused(8, "原密码错误");
        }
        checkPassword(r.p("password"));
        l.addProperty("password", r.p("password"));
        return new JsonObject();
    }

    // lawyerId
    static JsonObject logout(Store s, Req r) {
        s.lawyer(r.l("lawyerId")).addProperty("token", "");
        return new JsonObject();
    }
}
