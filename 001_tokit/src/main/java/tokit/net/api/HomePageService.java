/*
 * Requests a device's cooking history from the history service with a GET that carries the device
 * number, model, page size and a fixed offset. The parsed list goes to the caller's callback.
 */
package tokit.net.api;

import com.fenlalia.core.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tokit.net.NetWork;
import tokit.net.bean.CookerHistory;

public class HomePageService {
    public static void queryDeviceHistory(String did,
                                          String model,
                                          int limit,
                                          HttpCallback<List<CookerHistory>> httpCallback) {
        Map<String, String> param = new HashMap<>();
        param.put("deviceNo", did);
        param.put("model", model);
        param.put("limit", String.valueOf(limit));
        // The offset is always the string 20, whatever value is passed as limit.
        param.put("offset", "20");
        NetWork.get("history-service/api/history/device", param, httpCallback);
    }
}
