/*
 * Fetches the address entries for one level of the address hierarchy with a GET, leaving transport
 * and parsing to NetWork.
 */
package tokit.net.api;

import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.Map;

import tokit.net.NetWork;
import tokit.net.bean.AddressInfo;

public class OtherService {
    public static void queryAddressChild(int level, String name, HttpCallback<AddressInfo> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("level", String.valueOf(level));
        // Level 0 sends only the level, so name is ignored there; for any other level name is
        // added, even when it is null.
        if (0 != level) {
            param.put("name", name);
        }
        NetWork.get("address-service/api/address/listByLevel", param, httpCallback);
    }
}
