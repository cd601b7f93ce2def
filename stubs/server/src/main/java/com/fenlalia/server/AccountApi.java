// Stand-in for the app's backend server: user-service changing the account's bound mobile (old number's code, then the new number's code).
package com.fenlalia.server;

import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.fenlalia.server.Router.ApiException;
import com.fenlalia.server.Router.Request;
import com.google.gson.JsonObject;

/**
 * checkOldMobile proves the user holds the current number (its SMS code); for ten minutes after
 * that, updatemobile moves the account to a free new number proven by that number's code.
 */
final class AccountApi {
    private static final String PROFILE = "user-service/api/user/profile/";
    private static final long CHECK_TTL_MS = 10 * 60 * 1000L;
    /** Set on the user row by checkOldMobile (not part of the UserInfo reply). */
    private static final String CHECKED = "oldMobileCheckedAt";

    private final Store s;

    private AccountApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store store) {
        final AccountApi a = new AccountApi(store);
        r.post(PROFILE + "checkOldMobile", a::checkOldMobile);
        r.post(PROFILE + "updatemobile", a::updateMobile);
    }

    private Object checkOldMobile(Request q) throws ApiException {
        JsonObject u = s.needUser(q.token());
        String mobile = UserApi.mobile(q.param("mobile"));
        if (!mobile.equals(str(u, "mobile"))) throw new ApiException(400, "手机号与当前账号不符");
        s.useSms(mobile, q.need("smsCode"));
        u.addProperty(CHECKED, System.currentTimeMillis());
        return "验证成功";
    }

    private Object updateMobile(Request q) throws ApiException {
        JsonObject u = s.needUser(q.token());
        if (System.currentTimeMillis() - num(u, CHECKED) > CHECK_TTL_MS) throw new ApiException(10021, "请先验证原手机号");
        String mobile = UserApi.mobile(q.param("newMobile"));
        String code = q.need("newSmsCode");
        JsonObject other = s.first("users", "mobile", mobile);
        if (other != null && other != u) throw new ApiException(10018, "该手机号已注册");
        s.useSms(mobile, code);
        u.addProperty("mobile", mobile);
        u.remove(CHECKED);
        return "修改成功";
    }
}
