// Stand-in for the app's backend server: the device side of product-service and the users' MIoT cloud sessions.
package com.fenlalia.server;

import static com.fenlalia.server.Store.num;
import static com.fenlalia.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The product catalogue the add-device screen lists, and the Xiaomi accounts seed users start
 * with (seed key "xiaomiAccounts"): a bound Xiaomi account gives the user a MIoT cloud session
 * (accessToken, macKey ...) in user/info, which the app hands to the MIoT SDK.
 */
final class DeviceApi {
    private static final String[] ACCOUNT_FIELDS = {"xiaomiun", "xiaomiunNickName", "xiaomiId"};

    private DeviceApi() {
    }

    static void register(Router r, final Store store) {
        for (JsonObject account : store.table("xiaomiAccounts")) {
            JsonObject u = store.byId("users", num(account, "userId"));
            if (u == null) continue;
            for (String f : ACCOUNT_FIELDS) if (account.has(f)) u.add(f, account.get(f).deepCopy());
            u.addProperty("accessToken", store.hex(20));
            u.addProperty("expiresIn", 30L * 24 * 3600);
            u.addProperty("macKey", store.hex(16));
            u.addProperty("macAlgorithm", "HmacSHA1");
        }
        r.get("product-service/api/product/products", q -> products(store));
    }

    /** Every product with its group (DeviceProduct: proIcon, proName, proModel, productGroup). */
    private static JsonArray products(Store s) {
        JsonArray out = new JsonArray();
        for (JsonObject p : s.table("products")) {
            JsonObject o = new JsonObject();
            o.addProperty("proIcon", str(p, "proIcon"));
            o.addProperty("proName", str(p, "proName"));
            o.addProperty("proModel", str(p, "proModel"));
            JsonObject g = s.byId("productGroups", num(p, "proGroupId"));
            if (g != null) {
                JsonObject group = new JsonObject();
                group.addProperty("proGroupType", str(g, "proGroupType"));
                group.addProperty("proGroupName", str(g, "proGroupName"));
                group.addProperty("icon", str(g, "icon"));
                o.add("productGroup", group);
            }
            out.add(o);
        }
        return out;
    }
}
