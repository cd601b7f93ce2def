// Stand-in for the app's backend server: user-service (accounts, tokens, SMS codes, third-party binding).
package com.fenlalia.server;

import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonObject;

/** Passwords arrive as the app sends them (lower-case hex MD5) and are stored as such. */
final class UserApi {
    private static final String USER_SERVICE = "user-service/api/";
    /** thirdType 0..3 -> the account key the app sends; the nickname key is key + "NickName". */
    private static final String[] THIRD_KEYS = {"qq", "weibo", "wechat", "xiaomiun"};
    private static final String[] THIRD_NAMES = {"QQ", "微博", "微信", "小米"};
    /** The UserInfo fields the app reads. */
    private static final String[] USER_FIELDS = {"id", "nickName", "iconUrl", "sex", "mobile", "qq", "qqNickName",
            "wechat", "wechatNickName", "weibo", "weiboNickName", "xiaomiun", "xiaomiunNickName", "accessToken",
            "expiresIn", "macKey", "macAlgorithm", "xiaomiId"};

    private final Store s;

    private UserApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final UserApi a = new UserApi(store);
        r.get(USER_SERVICE + "sms/send/{mobile}", q -> {
            store.sendSms(mobile(q.vars.get("mobile")));
            return "验证码已发送";
        });
        r.get(USER_SERVICE + "user/check/{mobile}", q -> store.first("users", "mobile", mobile(q.vars.get("mobile"))) == null);
        r.post(USER_SERVICE + "user/login", a::login);
        r.post(USER_SERVICE + "user/register", a::register);
        r.post(USER_SERVICE + "user/logout", q -> {
            store.dropToken(q.token()); // an unknown token is already logged out
            return "退出成功";
        });
        r.get(USER_SERVICE + "user/info", q -> a.info(store.needUser(q.token()), q.token()));
        r.post(USER_SERVICE + "user/forgetpass", a::forgetPass);
        r.post(USER_SERVICE + "user/profile/update", a::updateProfile);
        r.post(USER_SERVICE + "user/thirdlogin", a::thirdLogin);
        r.post(USER_SERVICE + "user/checkThirdBindRegister", a::checkThirdBindRegister);
        r.post(USER_SERVICE + "user/bindMobileByThird", a::bindMobileByThird);
        r.post(USER_SERVICE + "user/bindThirdUser", a::bindThirdUser);
        r.post(USER_SERVICE + "user/unbindThirdUser", a::unbindThirdUser);
    }

    /** The UserInfo reply for a user and the token the caller holds. */
    JsonObject info(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (String f : USER_FIELDS) if (u.has(f)) o.add(f, u.get(f).deepCopy());
        o.addProperty("token", token);
        // Push tag names for the reminders the user has switched on (InformationInfo flags).
        JsonObject flags = u.has("information") ? u.getAsJsonObject("information") : new JsonObject();
        o.addProperty("cookRemind", on(flags, "cookFinishMsg") ? "recived_cook_remind" : "");
        o.addProperty("activityRemind", on(flags, "activityMsg") ? "recived_activity_remind" : "");
        o.addProperty("selectedRecipe", on(flags, "choiceMsg") ? "recived_selected_recipe" : "");
        return o;
    }

    private static boolean on(JsonObject flags, String key) {
        return !"0".equals(str(flags, key));
    }

    private JsonObject loginAs(JsonObject u) {
        s.markSeen(u, "login");
        return info(u, s.newToken(u));
    }

    static String mobile(String m) throws ApiException {
        if (m == null || !m.trim().matches("1\\d{10}")) throw new ApiException(400, "手机号格式不正确");
        return m.trim();
    }

    private JsonObject registered(String mobile) throws ApiException {
        JsonObject u = s.first("users", "mobile", mobile);
        if (u == null) throw new ApiException(10017, "该手机号未注册");
        return u;
    }

    private Object login(Request q) throws ApiException {
        String mobile = mobile(q.param("mobile"));
        if ("1".equals(q.param("loginType"))) {
            String code = q.need("smsCode");
            JsonObject u = registered(mobile);
            s.useSms(mobile, code);
            return loginAs(u);
        }
        String password = q.need("password");
        JsonObject u = registered(mobile);
        if (!password.equalsIgnoreCase(String.valueOf(str(u, "password")))) throw new ApiException(10002, "账号或密码错误");
        return loginAs(u);
    }

    private Object register(Request q) throws ApiException {
        String mobile = mobile(q.param("mobile"));
        String code = q.need("smsCode");
        String password = q.need("password");
        if (s.first("users", "mobile", mobile) != null) throw new ApiException(10018, "该手机号已注册");
        int third = thirdIn(q);
        if (third >= 0) notBoundElsewhere(third, q.param(THIRD_KEYS[third]), null);
        s.useSms(mobile, code);
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        u.addProperty("password", password.toLowerCase());
        u.addProperty("nickName", "用户" + mobile.substring(7));
        u.addProperty("sex", "2");
        s.insert("users", u);
        u.addProperty("iconUrl", "images/u" + num(u, "id") + ".png");
        if (third >= 0) bind(u, third, q);
        return loginAs(u);
    }

    private Object forgetPass(Request q) throws ApiException {
        String mobile = mobile(q.param("mobile"));
        String code = q.need("smsCode");
        String password = q.need("password");
        JsonObject u = registered(mobile);
        s.useSms(mobile, code);
        u.addProperty("password", password.toLowerCase());
        s.dropTokensOf(u);
        return loginAs(u);
    }

    private Object updateProfile(Request q) throws ApiException {
        JsonObject u = s.needUser(q.token());
        boolean any = false;
        String nick = q.param("nickName");
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty()) throw new ApiException(400, "昵称不能为空");
            JsonObject other = s.first("users", "nickName", nick);
            if (other != null && other != u) throw new ApiException(10028, "该昵称已存在");
            u.addProperty("nickName", nick);
            any = true;
        }
        String sex = q.param("sex");
        if (sex != null) {
            if (!sex.matches("[012]")) throw new ApiException(400, "性别参数错误");
            u.addProperty("sex", sex);
            any = true;
        }
        String icon = q.param("iconUrl");
        if (icon != null) {
            u.addProperty("iconUrl", icon.trim());
            any = true;
        }
        String password = q.param("password");
        if (password != null) {
            if (password.trim().isEmpty()) throw new ApiException(400, "密码不能为空");
            u.addProperty("password", password.trim().toLowerCase());
            any = true;
        }
        if (!any) throw new ApiException(400, "没有要修改的资料");
        return info(u, q.token());
    }

    // ---- third-party accounts -------------------------------------------------------------

    /** The thirdType whose account key is in the request, or -1. */
    private static int thirdIn(Request q) {
        for (int i = 0; i < THIRD_KEYS.length; i++) {
            String v = q.param(THIRD_KEYS[i]);
            if (v != null && !v.trim().isEmpty()) return i;
        }
        return -1;
    }

    private static int thirdType(Request q) throws ApiException {
        String t = q.need("thirdType");
        if (!t.matches("[0-3]")) throw new ApiException(400, "第三方类型错误");
        return Integer.parseInt(t);
    }

    /** 10066 when the third-party id already belongs to a user other than {@code me}. */
    private void notBoundElsewhere(int third, String id, JsonObject me) throws ApiException {
        JsonObject owner = s.first("users", THIRD_KEYS[third], id);
        if (owner != null && owner != me) throw new ApiException(10066, "该" + THIRD_NAMES[third] + "账号已绑定其他手机号");
    }

    /** Records the third-party id and nickname from the request on the user. */
    private void bind(JsonObject u, int third, Request q) throws ApiException {
        String key = THIRD_KEYS[third];
        String id = q.param(key);
        if (id == null || id.trim().isEmpty()) throw new ApiException(400, "缺少参数: " + key);
        notBoundElsewhere(third, id.trim(), u);
        u.addProperty(key, id.trim());
        String nick = q.param(key + "NickName");
        u.addProperty(key + "NickName", nick == null ? "" : nick);
        if (third == 3) {
            // A Xiaomi account also gives the MIoT cloud session the app hands to the MIoT SDK.
            String xiaomiId = q.param("xiaomiId");
            u.addProperty("xiaomiId", xiaomiId == null || xiaomiId.isEmpty() ? id.trim() : xiaomiId);
            u.addProperty("accessToken", s.hex(20));
            u.addProperty("expiresIn", 30L * 24 * 3600);
            u.addProperty("macKey", s.hex(16));
            u.addProperty("macAlgorithm", "HmacSHA1");
        }
    }

    private Object thirdLogin(Request q) throws ApiException {
        int third = thirdIn(q);
        if (third < 0) throw new ApiException(400, "缺少第三方账号");
        JsonObject u = s.first("users", THIRD_KEYS[third], q.param(THIRD_KEYS[third]).trim());
        if (u == null) return null; // not bound yet: the app goes on to bind a phone number
        String nick = q.param(THIRD_KEYS[third] + "NickName");
        if (nick != null) u.addProperty(THIRD_KEYS[third] + "NickName", nick);
        return loginAs(u);
    }

    private Object checkThirdBindRegister(Request q) throws ApiException {
        String mobile = mobile(q.param("mobile"));
        int third = thirdType(q);
        JsonObject u = registered(mobile);
        String bound = str(u, THIRD_KEYS[third]);
        if (bound != null && !bound.isEmpty()) throw new ApiException(10066, "该手机号已绑定其他" + THIRD_NAMES[third] + "账号");
        return true;
    }

    private Object bindMobileByThird(Request q) throws ApiException {
        String mobile = mobile(q.param("mobile"));
        String code = q.need("smsCode");
        int third = thirdIn(q);
        if (third < 0) throw new ApiException(400, "缺少第三方账号");
        JsonObject u = registered(mobile);
        String bound = str(u, THIRD_KEYS[third]);
        if (bound != null && !bound.isEmpty() && !bound.equals(q.param(THIRD_KEYS[third]).trim()))
            throw new ApiException(10066, "该手机号已绑定其他" + THIRD_NAMES[third] + "账号");
        notBoundElsewhere(third, q.param(THIRD_KEYS[third]).trim(), u);
        s.useSms(mobile, code);
        bind(u, third, q);
        return loginAs(u);
    }

    private Object bindThirdUser(Request q) throws ApiException {
        JsonObject u = s.needUser(q.token());
        bind(u, thirdType(q), q);
        return info(u, q.token());
    }

    private Object unbindThirdUser(Request q) throws ApiException {
        JsonObject u = s.needUser(q.token());
        int third = thirdType(q);
        String key = THIRD_KEYS[third];
        String bound = str(u, key);
        if (bound == null || bound.isEmpty()) throw new ApiException(400, "未绑定" + THIRD_NAMES[third] + "账号");
        u.remove(key);
        u.remove(key + "NickName");
        if (third == 3) for (String f : new String[]{"xiaomiId", "accessToken", "expiresIn", "macKey", "macAlgorithm"}) u.remove(f);
        return info(u, q.token());
    }
}
