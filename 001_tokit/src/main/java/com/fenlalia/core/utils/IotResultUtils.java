/*
 * Reads the "result" array of a JSON response as strings, with a single "1" when nothing was read.
 */
package com.fenlalia.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IotResultUtils {
    public static List<String> getMiotResult(String responseStr) {
        List<String> result = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            JSONArray jsonArr = jsonObj.optJSONArray("result");
            // If there is no result array, jsonArr is null and the exception thrown here is not a
            // JSONException, but the return inside finally discards it and the "1" fallback comes
            // back.
            int length = jsonArr.length();
            for (int i = 0; i < length; i++) {
                result.add(jsonArr.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 无结果或解析失败时返回默认值 "1"
            if (result.size() == 0) {
                result.add("1");
            }
            return result;
        }
    }
}
