/*
 * Static helpers that each pack their arguments into a JSON array of strings in a fixed order.
 * Each then passes the device id, a protocol method name and that array to the inherited
 * sendMethod, and the result comes back through the given handler. The class keeps no state of its
 * own apart from the FORM model constant, which the cancel and factory-reset calls send.
 */
package com.fenlalia.core.iot.method;

import com.fenlalia.core.iot.profile.NameProfile;

import java.util.List;

import org.json.JSONArray;

/**
 * 电烤箱
 */

public class SOvenCookerDevice extends BaseCookDevice {
    //设备型号
    private static final String FORM = "030107";

    /**
     * Parameter order is the hex-encoded name from NameProfile.toHexName, then cookData as given,
     * then the bell flag as "1" or "0".
     */
    public static void setMenu(String did, String name, String cookData, boolean bell, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_menu", params, handler);
    }

    /**
     * Takes the same first two parameters as setMenu but sends no bell flag.
     */
    public static void setStart(String did, String name, String cookData, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(NameProfile.toHexName(name));
        params.put(cookData);
        sendMethod(did, "set_start", params, handler);
    }

    /**
     * Sends the model constant followed by "1", the same pair that setFactoryReset sends.
     */
    public static void setEnd(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "cancel_cooking", params, handler);
    }

    public static void setFactoryReset(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put(FORM);
        params.put("1");
        sendMethod(did, "set_factory_reset", params, handler);
    }

    /**
     * Sends an empty parameter array, so the request carries only the method name.
     */
    public static void getStepCookData(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "get_step_cookdata", params, handler);
    }

    /**
     * Four fields, each meant as two hex digits. delay_cancel goes through %02x, so 10 becomes
     * "0a" and 255 becomes "ff", while 256 becomes the three-digit "100".
     */
    public static void setInteraction(String did, boolean bell, int delay_cancel, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put("00");
        params.put(bell ? "01" : "00");
        params.put(String.format("%02x", delay_cancel));
        params.put("0f");
        sendMethod(did, "set_interaction", params, handler);
    }

    public static void getTempHistory(String did, CommonHandler<String> handler) {
        JSONArray params = new JSONArray();
        params.put("t_history");
        sendMethod(did, "get_temp_history", params, handler);
    }

    /**
     * Property names are sent in list order. An empty list sends an empty array, and a null list
     * throws NullPointerException in the loop.
     */
    public static void getProp(String did, List<String> props, CommonHandler handler) {
        JSONArray params = new JSONArray();
        for (String str : props) {
            params.put(str);
        }
        sendMethod(did, "get_prop", params, handler);
    }

    public static void setDelMenu(String did, int index, boolean bell, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The index is written as zero-padded decimal, not hex, so 3 becomes "03" and 12 stays
        // "12".
        params.put(String.format("%02d", index));
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_delete", params, handler);
    }


    public static void setWiFiState(String did, boolean wifi, boolean bell, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // The wifi flag is written as the two-digit "01" or "00", while the bell flag stays one
        // digit.
        params.put(String.format("%02d", wifi ? 1 : 0));
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_wifi_led", params, handler);
    }

    public static void getWiFiState(String did, CommonHandler handler) {
        JSONArray params = new JSONArray();
        sendMethod(did, "wifi_led_status", params, handler);
    }

    public static void setSkipCool(String did, boolean bell, CommonHandler handler) {
        JSONArray params = new JSONArray();
        // This call, setSkipOpenDoor and setContinueCooking each send the bell flag as their only
        // parameter.
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_skip_cooling", params, handler);
    }

    public static void setSkipOpenDoor(String did, boolean bell, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_skip_operate", params, handler);
    }


    public static void setContinueCooking(String did, boolean bell, CommonHandler handler) {
        JSONArray params = new JSONArray();
        params.put(bell ? "1" : "0");
        sendMethod(did, "set_press_continue", params, handler);
    }

}
