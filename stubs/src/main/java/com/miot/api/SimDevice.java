// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import com.miot.common.device.firmware.MiotFirmware;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One simulated appliance: its property table (names and standby values in the order the app's
 * get_prop lists use, settings after them), the RPC commands that change it, a cook program that
 * counts down with wall-clock time, and its firmware. Values are encoded the way the app's status
 * classes read them back: hex pairs for hh mm ss and temperatures, decimals for the pressure cooker.
 */
final class SimDevice {
    static final int IH = 0;
    static final int K = 1;
    static final int SK = 2;
    static final int EP = 3;
    static final int OVEN = 4;
    static final int SOVEN = 5;

    /** menu: 2 hex index, 8 hex menu id, then the GBK name in hex. */
    private static final String Z10 = "0000000000";
    /** Pressure cooker menu: 4 hex, 28 hex GBK name, 8 hex menu id. */
    private static final String Z40 = Z10 + Z10 + Z10 + Z10;
    /** 8 menu slots of 8 hex ids each. */
    private static final String Z64 = Z40 + "000000000000000000000000";

    private static final String[][] TABLES = {
        { // IH: induction hob
            "status", "1", "Phase", "0000", "menu", Z10, "t_cook", "0000", "t_left", "000000",
            "t_clock", "000000", "t_pre", "0000", "t_pause", "0000", "temp", "19", "c_temp", "0000",
            "fire", "00", "version", "0001", "custom_details", Z64, "cookPhase", "000000",
            "e_code", "0", "Recipe_status", "000000", "finish_status", "0",
            "bell", "00"},
        { // K: rice cooker
            "status", "1", "menu", Z10, "t_cook", "0000", "t_left", "000000", "t_kw", "000000",
            "t_pre", "0000", "taste", "0", "ricekind", "0000", "temp", "19", "akw", "00",
            "version", "0001", "e_code", "00", "coverInfo", "00", "custom_details", Z64,
            "sysFunction", "00", "finish_status", "0",
            "delay_cancel", "5", "open_alarm", "1"},
        { // SK: small cooker
            "status", "1", "menu", Z10, "t_cook", "0000", "t_left", "000000", "t_kw", "000000",
            "t_pre", "0000", "taste", "0", "ricekind", "0000", "favs", "0000", "akw", "00",
            "version", "0001", "e_code", "00", "sysFunction", "00", "temp", "19", "phase", "0",
            "delay_cancel", "05", "open_alarm", "01"},
        { // EP: pressure cooker (decimal values, times in seconds, t_cook in minutes)
            "status", "1", "phase", "0", "menu", Z40, "t_cook", "0", "t_left", "0", "t_pre", "0",
            "t_kw", "0", "taste", "0", "temp", "25", "kpa", "0", "favs", Z64, "akw", "0",
            "c_lock", "1", "c_status", "0", "c_enable", "1", "c_phase", "0", "s_cook1", "0",
            "s_cook2", "0", "s_cook3", "0", "version", "1", "t_start", "0", "t_finish", "0",
            "t_ccook", "0", "e_code", "0", "t_pre1", "0", "t_pre2", "0", "t_pre3", "0",
            "t_pre4", "0", "t_pre5", "0", "t_pre6", "0", "t_pre7", "0", "t_pre8", "0",
            "en_warm", "0", "e_press", "0", "setting", "0", "c_push", "0", "e_open", "0",
            "o_time", "0", "o_left_time", "0", "sysFunction", "0", "c_cnts", "0"},
        { // OVEN: oven pro
            "status", "1", "menu", Z10, "cook_type", "0", "cook_method", "0",
            "cook_timeleft", "000000", "cook_timetotal", "00", "status_timeleft", "000000",
            "temp_above", "19", "temp_centre", "19", "temp_bottom", "19", "cook_phase", "0",
            "e_code", "0", "door", "0", "cook_finish", "0", "custom_details", Z64,
            "bell", "00", "record", "0"},
        { // SOVEN: small oven (standby is 2, cooking 5)
            "status", "2", "menu", Z10, "Phase", "0", "temper_center", "19",
            "phase_time", "000000", "t_pause", "0000", "t_pre", "0000", "e_code", "0",
            "t_cook", "000000", "temper_aim", "00", "cook_type", "0", "finish_status", "0",
            "door_status", "0", "adjust_time", "00",
            "wifi_led", "01", "delay_cancel", "05", "open_alarm", "01"},
    };

    /** Status code while paused, per kind; null where the device has no pause. */
    private static final String[] PAUSE_CODE = {"12", "11", "11", null, "12", null};
    /** Kept through cancel_cooking; only set_factory_reset restores them. */
    private static final Set<String> KEPT = new HashSet<>(Arrays.asList(
            "custom_details", "favs", "bell", "delay_cancel", "open_alarm", "wifi_led", "record", "version"));
    private static final String FW_LATEST = "1.0.1";
    /** Program length when the cook data gives none, in seconds. */
    private static final int DEFAULT_SECONDS = 600;
    /** How long a pause may last before the app should continue, in seconds. */
    private static final int PAUSE_ALLOWANCE = 600;
    /** Pressure cooker: seconds of heating and of pressure build-up (quick here), and of release. */
    private static final int EP_WARM = 2;
    private static final int EP_PRESS = 2;
    private static final int EP_RELEASE = 5;
    /** Pressure cooker: seconds the cover may stay locked after a halfway feed before cooking goes on. */
    private static final int EP_FEED_WAIT = 120;

    private static final int STANDBY = 0;
    private static final int COOKING = 1;
    private static final int PAUSED = 2;
    private static final int FINISHED = 3;
    /** Reserved (IH, rice cookers, pressure cooker): waits until startAt, then cooks. */
    private static final int RESERVED = 4;

    final int kind;
    final String did;
    final String model;
    final String address;
    String name;
    /** User id of the owner, or null. */
    String owner;
    /** User id that put the unowned device on the cloud (listed to that user until claimed). */
    String connectedBy;

    private String fwCurrent = "1.0.0";
    private boolean upgrading;
    private int progress;

    private final Map<String, String> props = new LinkedHashMap<>();
    private int state;
    private long endAt;
    private long startAt;
    private long pausedAt;
    private int pausedLeft;
    /** Status code of the current pause or hold (a weighing, a stop, the small oven's door and cooling waits). */
    private String pauseCode;
    private int total;
    private int[] phases = {0};
    private byte[] cook = new byte[0];
    private String cookHex = "";
    /**
     * Induction hob: the phases (from 1) that set_weight_charge asked to weigh before, the phase
     * last weighed before and last stopped at, and the weighings done.
     */
    private final List<Integer> weighAt = new ArrayList<>();
    private int weighed;
    private int stopped;
    private int weighings;

    SimDevice(int kind, String did, String model, String name, String address) {
        this.kind = kind;
        this.did = did;
        this.model = model;
        this.name = name;
        this.address = address;
        reset();
    }

    // ---- firmware ----

    /** A query while upgrading moves the progress 20 on; at 100 the latest version is installed. */
    synchronized MiotFirmware firmware(boolean query) {
        if (query && upgrading) {
            progress = Math.min(100, progress + 20);
            if (progress >= 100) {
                fwCurrent = FW_LATEST;
                upgrading = false;
            }
        }
        String text = fwCurrent.equals(FW_LATEST) ? "已是最新版本" : "修复已知问题，提升烹饪稳定性";
        return new MiotFirmware(fwCurrent, FW_LATEST, text, progress);
    }

    synchronized void startUpgrade() {
        if (!fwCurrent.equals(FW_LATEST)) {
            upgrading = true;
            progress = 0;
        }
    }

    // ---- RPC ----

    /** Runs one RPC method and returns the reply's "result" array. */
    synchronized JSONArray call(String method, Object params) {
        long now = System.currentTimeMillis();
        List<String> p = strings(params);
        refresh(now);
        JSONArray out = new JSONArray();
        switch (method == null ? "" : method) {
            case "get_prop":
            case "get_video_prop":
                if (p.size() == 1 && "all".equals(p.get(0))) {
                    for (String v : props.values()) {
                        out.put(v);
                    }
                } else {
                    for (String n : p) {
                        out.put("get_step_cookdata".equals(n) ? cookHex : str(props.get(n)));
                    }
                }
                return out;
            case "get_step_cookdata":
                out.put(cookHex);
                return out;
            case "get_temp_history":
                out.put(tempHistory());
                return out;
            case "set_wifi_led":
                set("wifi_led", p.isEmpty() ? "" : p.get(0));
                // both answer with the LED state
            case "wifi_led_status":
                out.put(str(props.get("wifi_led")));
                return out;
            case "set_start":
                start(p, now);
                break;
            case "set_menu":
                slot(p, true);
                break;
            case "set_delete":
                slot(p, false);
                break;
            case "cancel_cooking":
                standby();
                break;
            case "pause_cooking":
                pause(now);
                break;
            case "recover_cooking":
            case "set_continue_cook":
                recover(now);
                break;
            case "set_next_step":
                nextStep(now);
                break;
            case "set_factory_reset":
                reset();
                break;
            case "set_open":
                feed(now);
                break;
            case "set_interaction":
                interaction(p);
                break;
            case "set_weight_charge":
                // [name, weigh data, ...]: byte 0 of each weigh data is the phase it comes before
                weighAt.clear();
                for (int i = 1; i < p.size(); i += 2) {
                    weighAt.add(u(bytes(p.get(i)), 0));
                }
                break;
            case "cancel_weight":
                if (resume(now, "13")) {
                    weighings++;
                }
                break;
            case "set_skip_cooling":
                resume(now, "6");
                break;
            case "set_skip_operate":
                resume(now, "10");
                break;
            case "set_press_continue":
                resume(now, "9");
                break;
            case "set_record":
                set("record", p.isEmpty() ? "" : p.get(0));
                break;
            default:
                // Other commands (resource URLs, publisher) just succeed.
                break;
        }
        refresh(now);
        out.put("ok");
        return out;
    }

    /** set_start [..., hexName, cookData, ...]: the cook data is the longest parameter, the name precedes it. */
    private void start(List<String> p, long now) {
        int di = longest(p);
        if (di < 0) {
            return;
        }
        cookHex = p.get(di);
        cook = bytes(cookHex);
        String hexName = di > 0 ? p.get(di - 1) : "";
        if (!hexName.matches("([0-9a-fA-F]{2})*")) {
            hexName = "";
        }
        phases = phases();
        total = 0;
        for (int s : phases) {
            total += s;
        }
        if (total <= 0) {
            total = DEFAULT_SECONDS;
            phases = new int[]{total};
        }
        state = COOKING;
        endAt = now + total * 1000L;
        weighed = 0;
        stopped = 0;
        weighings = 0;
        // IH and small-oven reservation: [14] bit 7 is the flag, [14] [15] the finish hour and
        // minute, [16] [17] the hours and minutes to wait before cooking starts.
        int wait = (u(cook, 16) * 60 + u(cook, 17)) * 60;
        if ((kind == IH || kind == SOVEN) && (u(cook, 14) & 0x80) != 0 && wait > 0) {
            state = RESERVED;
            startAt = now + wait * 1000L;
            endAt = startAt + total * 1000L;
            set("status", "4");
            set("t_pre", f2(u(cook, 14) & 0x7F) + f2(u(cook, 15) & 0x7F));
        }
        // Rice cooker reservation: [14] bit 7 is the flag, [14] [15] (low 7 bits) the clock time
        // the program is to be done; it starts when just its length is left until then.
        if ((kind == K || kind == SK) && (u(cook, 14) & 0x80) != 0) {
            int finish = (u(cook, 14) & 0x7F) * 60 + (u(cook, 15) & 0x7F);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            int minutes = (finish - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE) + 1440) % 1440;
            long at = now + minutes * 60000L - total * 1000L;
            if (at > now) {
                state = RESERVED;
                startAt = at;
                endAt = at + total * 1000L;
                set("status", "4");
                set("t_pre", hm(finish));
            }
        }

        String id = String.format("%08x", menuId(cook));
        if (kind == EP) {
            set("menu", f2(u(cook, 2)) + "00" + (hexName + Z40).substring(0, 28) + id);
        } else {
            set("menu", f2(u(cook, 2)) + id + hexName);
        }
        switch (kind) {
            case IH:
                int type = u(cook, 18);
                set("Recipe_status", f2(type) + "0000");
                set("c_temp", type == 3 ? f2(u(cook, 40)) + f2(u(cook, 31)) : "0000");
                set("temp", type == 3 ? f2(u(cook, 31)) : "64");
                set("t_cook", hm(total / 60));
                set("finish_status", "0");
                break;
            case K:
                set("taste", String.valueOf(u(cook, 19)));
                set("ricekind", String.format("%04x", u(cook, 17) << 8 | u(cook, 18)));
                set("sysFunction", f2(u(cook, 22)));
                set("coverInfo", f2(u(cook, 23)));
                set("t_cook", hm(total / 60));
                set("temp", "64");
                set("finish_status", "0");
                break;
            case SK:
                set("taste", String.valueOf(u(cook, 19)));
                set("ricekind", String.format("%04x", u(cook, 17) << 8 | u(cook, 18)));
                set("sysFunction", f2(u(cook, 20)));
                set("t_cook", hm(total / 60));
                set("temp", "64");
                set("phase", "1");
                break;
            case EP:
                boolean press = u(cook, 21) != 0x55;
                set("t_cook", String.valueOf(total / 60));
                set("sysFunction", u(cook, 23) == 0x55 ? "85" : "0");
                set("e_press", press ? "0" : "1");
                // the taste as an entry of the program's taste list (bytes 17..19, picked by byte 150)
                set("taste", String.valueOf(u(cook, 17 + Math.min(2, u(cook, 150)))));
                set("akw", (u(cook, 15) & 0x80) != 0 ? "1" : "0");
                set("e_open", (u(cook, 74) & 0x80) != 0 || u(cook, 173) != 0 ? "1" : "0");
                set("o_time", String.valueOf(u(cook, 22)));
                set("phase", "1");
                set("c_cnts", "1");
                set("temp", "100");
                if ((u(cook, 14) & 0x80) != 0) {
                    // scheduled to finish at a time of day (bytes 14/15, minutes): wait until start
                    int finish = (u(cook, 14) & 0x7F) * 60 + (u(cook, 15) & 0x7F);
                    Calendar c = Calendar.getInstance();
                    int nowMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
                    int delay = ((finish - (total + 59) / 60 - nowMin) % 1440 + 1440) % 1440;
                    state = RESERVED;
                    startAt = now + delay * 60000L;
                    endAt = startAt + total * 1000L;
                    set("status", "4");
                    set("t_pre", String.valueOf(finish));
                }
                break;
            case OVEN:
                set("cook_type", String.valueOf(u(cook, 16)));
                set("cook_timetotal", f2(total / 60));
                set("cook_finish", "0");
                break;
            default: // SOVEN
                // still hotter than this program after the last cook: it waits to be cooled first
                if (state == COOKING && hex(props.get("temper_center")) > u(cook, 34)) {
                    hold(now, "6");
                }
                set("cook_type", String.valueOf(u(cook, 18)));
                set("temper_aim", f2(u(cook, 34)));
                set("temper_center", f2(u(cook, 34)));
                set("t_cook", hms(total));
                set("Phase", "1");
                set("finish_status", "0");
                break;
        }
    }

    /** Phase lengths in seconds: IH multi-step and recipe programs and the oven's phases, else one phase. */
    private int[] phases() {
        List<Integer> list = new ArrayList<>();
        if (kind == IH && (u(cook, 18) == 2 || u(cook, 18) == 4)) {
            for (int k = 0; k < 15; k++) {
                int o = 28 + 8 * k;
                int minutes = Math.max(0, u(cook, o + 1) - 0x80) * 60 + u(cook, o + 2);
                if (minutes <= 0) {
                    break;
                }
                list.add(minutes * 60);
            }
        } else if (kind == OVEN) {
            for (int k = 0; k < 15; k++) {
                int o = 12 * k;
                int minutes = (u(cook, o + 29) & 0x7F) * 60 + u(cook, o + 30);
                if (minutes <= 0) {
                    break;
                }
                list.add(minutes * 60);
            }
        }
        if (kind == EP && list.isEmpty()) {
            // heating and pressure build-up, the hold press of the chosen taste, release; without
            // pressure: heating, then the cook time
            int minutes = u(cook, 8) * 60 + u(cook, 9);
            if (u(cook, 21) == 0x55) {
                list.addAll(Arrays.asList(EP_WARM, Math.max(1, minutes) * 60));
            } else {
                int hold = u(cook, 75) == 0xFF ? u(cook, 156 + 3 * Math.min(2, u(cook, 150))) : u(cook, 75) & 0x7F;
                list.addAll(Arrays.asList(EP_WARM, EP_PRESS, Math.max(1, hold > 0 ? hold : minutes) * 60, EP_RELEASE));
            }
        }
        if (list.isEmpty()) {
            int seconds = (u(cook, 8) * 60 + u(cook, 9)) * 60;
            list.add(kind == SOVEN ? seconds + u(cook, 20) : seconds);
        }
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /** Finishes a program whose time is up, then writes the running values for now. */
    private void refresh(long now) {
        if (state == RESERVED && now >= startAt) {
            state = COOKING;
        }
        if (kind == EP && state == PAUSED && now - pausedAt >= EP_FEED_WAIT * 1000L) {
            recover(now);
        }
        if (state == COOKING && now >= endAt) {
            finish();
        }
        if (state != COOKING && state != PAUSED) {
            return;
        }
        boolean paused = state == PAUSED;
        int left = paused ? pausedLeft : secondsLeft(now);
        int elapsed = total - left;
        int p = 0;
        int end = phases[0];
        while (p < phases.length - 1 && elapsed >= end) {
            p++;
            end += phases[p];
        }
        // Holds that wait for the app: when the cook data asks to weigh ([7] bit 5) the hob weighs
        // (13) before each phase its weigh data names, and it stops (18) before a phase whose step
        // flags ([28 + 8k]) have bit 6; with [7] bit 5 the small oven stops halfway for a door
        // operation (10), its Phase 1 before the stop, 2 while held there and 3 after, the way a
        // recipe's steps follow it. Its cooling (6) or door wait, left for the pause allowance,
        // asks to press continue (9).
        if (!paused && kind == IH && (u(cook, 7) & 0x20) != 0 && weighed <= p && weighAt.contains(p + 1)) {
            weighed = p + 1;
            hold(now, "13");
        } else if (!paused && kind == IH && (u(cook, 28 + 8 * p) & 0x40) != 0 && stopped <= p) {
            stopped = p + 1;
            hold(now, "18");
        } else if (!paused && kind == SOVEN && (u(cook, 7) & 0x20) != 0 && stopped == 0 && elapsed * 2 >= total) {
            stopped = 1;
            hold(now, "10");
        } else if (paused && kind == SOVEN && !"9".equals(pauseCode) && now - pausedAt >= PAUSE_ALLOWANCE * 1000L) {
            hold(now, "9");
        }
        paused = state == PAUSED;
        int phaseLeft = Math.max(0, end - elapsed);
        int pauseLeft = paused ? Math.max(0, PAUSE_ALLOWANCE - (int) ((now - pausedAt) / 1000)) : 0;
        switch (kind) {
            case IH:
                set("status", paused ? pauseCode : "2");
                // [Phase] cook phase and weighing phase, the weighings done; a recipe program (kind 4)
                // counts them from 1, the way the recipe page and the device card number its steps.
                set("Phase", f2(p + 1) + f2((u(cook, 18) == 4 ? 1 : 0) + weighings));
                set("t_left", hms(left));
                set("cookPhase", hms(phaseLeft));
                set("fire", f2(u(cook, 33 + (phases.length > 1 ? 8 * p : 0))));
                set("t_pause", paused ? f2(pauseLeft / 60) + f2(pauseLeft % 60) : "0000");
                break;
            case K:
            case SK:
                set("status", paused ? PAUSE_CODE[kind] : "2");
                set("t_left", hms(left));
                break;
            case EP:
                set("status", "2");
                if (paused) {
                    // halfway feed: pressure released, waiting for the cover to be opened
                    set("s_cook1", "9");
                    set("kpa", "0");
                    set("t_ccook", String.valueOf(Math.max(0, EP_FEED_WAIT - (int) ((now - pausedAt) / 1000))));
                    break;
                }
                boolean pressure = phases.length == 4;
                int[] stages = pressure ? new int[]{1, 3, 4, 5} : new int[]{1, 3};
                set("s_cook1", String.valueOf(stages[p]));
                int inPhase = phases[p] - phaseLeft;
                int[] kpa = {0, 20 + 50 * inPhase / Math.max(1, phases[p]), 70, 70 * phaseLeft / Math.max(1, phases[p])};
                set("kpa", pressure ? String.valueOf(kpa[p]) : "0");
                set("t_left", String.valueOf(phaseLeft));
                set("t_ccook", "0");
                int feedAt = Integer.parseInt(props.get("o_time")) * 60;
                set("o_left_time", String.valueOf(p == 2 && feedAt > 0 ? Math.max(0, feedAt - inPhase) : 0));
                if (p == 2 && feedAt > 0 && inPhase >= feedAt) {
                    set("o_time", "0");
                    feed(now);
                }
                break;
            case OVEN:
                int o = 12 * p;
                set("status", paused ? PAUSE_CODE[OVEN] : "2");
                set("cook_timeleft", hms(left));
                set("cook_phase", String.valueOf(p));
                set("cook_method", String.valueOf(u(cook, o + 28)));
                set("temp_above", f2(u(cook, o + 33)));
                set("temp_centre", f2(u(cook, o + 33)));
                set("temp_bottom", f2(u(cook, o + 32)));
                set("status_timeleft", paused ? hms(pauseLeft) : "000000");
                break;
            default: // SOVEN
                set("status", paused ? pauseCode : "5");
                set("Phase", String.valueOf(stopped == 0 ? 1 : paused ? 2 : 3));
                set("phase_time", hms(left));
                set("t_pause", paused ? f2(pauseLeft / 60) + f2(pauseLeft % 60) : "0000");
                break;
        }
    }

    /** Time is up: the status classes read these as "finished". */
    private void finish() {
        state = FINISHED;
        switch (kind) {
            case IH:
                set("status", "1");
                set("finish_status", "1");
                set("Phase", "0000");
                set("t_left", "000000");
                set("cookPhase", "000000");
                set("fire", "00");
                set("t_pause", "0000");
                break;
            case K:
                set("status", "1");
                set("finish_status", "1");
                set("t_left", "000000");
                break;
            case SK:
                set("status", "1");
                set("phase", "11");
                set("t_left", "000000");
                break;
            case EP:
                set("status", "9");
                set("s_cook1", "7");
                set("t_left", "0");
                set("kpa", "0");
                break;
            case OVEN:
                set("status", "13");
                set("cook_finish", "1");
                set("cook_timeleft", "000000");
                set("status_timeleft", "000000");
                break;
            default: // SOVEN
                set("status", "2");
                set("finish_status", "1");
                set("phase_time", "000000");
                break;
        }
    }

    private void pause(long now) {
        if (state == COOKING && PAUSE_CODE[kind] != null) {
            hold(now, PAUSE_CODE[kind]);
        }
    }

    /** Stops the program's clock in a state (status code) that waits for the app. */
    private void hold(long now, String code) {
        if (state == COOKING) {
            pausedLeft = secondsLeft(now);
        }
        pausedAt = now;
        state = PAUSED;
        pauseCode = code;
    }

    private void recover(long now) {
        if (state == PAUSED) {
            endAt = now + pausedLeft * 1000L;
            state = COOKING;
            if (kind == EP) {
                nextCount();
            }
        }
    }

    /** Ends the hold with this status code; false when the device is not in it. */
    private boolean resume(long now, String code) {
        boolean held = state == PAUSED && code.equals(pauseCode);
        if (held) {
            recover(now);
        }
        return held;
    }

    /** Pressure cooker: the recipe's step count moves on (to the feed, then to cooking again). */
    private void nextCount() {
        set("c_cnts", String.valueOf(Integer.parseInt(props.get("c_cnts")) + 1));
    }

    /** Pressure cooker, set_open (or the timed feed): releases the pressure and waits for the cover to open. */
    private void feed(long now) {
        if (kind == EP && state == COOKING && "1".equals(props.get("e_open"))) {
            pausedLeft = secondsLeft(now);
            pausedAt = now;
            state = PAUSED;
            nextCount();
        }
    }

    /** Skips the rest of the current phase; in the last phase the program finishes. */
    private void nextStep(long now) {
        if (state != COOKING && state != PAUSED) {
            return;
        }
        int elapsed = total - (state == PAUSED ? pausedLeft : secondsLeft(now));
        int end = 0;
        for (int s : phases) {
            end += s;
            if (end > elapsed) {
                break;
            }
        }
        int left = total - end;
        if (left <= 0) {
            finish();
        } else if (state == PAUSED) {
            pausedLeft = left;
        } else {
            endAt = now + left * 1000L;
        }
    }

    /** cancel_cooking: back to the standby values; menu slots and settings stay. */
    private void standby() {
        state = STANDBY;
        cook = new byte[0];
        cookHex = "";
        phases = new int[]{0};
        total = 0;
        weighAt.clear();
        String[] t = TABLES[kind];
        for (int i = 0; i < t.length; i += 2) {
            if (!KEPT.contains(t[i])) {
                props.put(t[i], t[i + 1]);
            }
        }
    }

    /** set_factory_reset: every value back to its default. */
    private void reset() {
        standby();
        String[] t = TABLES[kind];
        for (int i = 0; i < t.length; i += 2) {
            props.put(t[i], t[i + 1]);
        }
    }

    /**
     * set_menu writes the program's id into slot byte[2] (1..8); set_delete clears the slot given
     * last. The small cooker keeps one such program, its favourite (4 hex digits).
     */
    private void slot(List<String> p, boolean add) {
        String key = kind == EP || kind == SK ? "favs" : "custom_details";
        if (!props.containsKey(key)) {
            return;
        }
        int index = 0;
        long id = 0;
        if (add) {
            int di = longest(p);
            byte[] data = di < 0 ? new byte[0] : bytes(p.get(di));
            index = u(data, 2);
            id = menuId(data);
        } else if (!p.isEmpty()) {
            String s = p.get(0);
            s = s.length() > 2 ? s.substring(s.length() - 2) : s;
            try {
                index = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                index = 0;
            }
        }
        if (index < 1 || index > 8) {
            return;
        }
        if (kind == SK) {
            props.put(key, String.format("%04x", id));
            return;
        }
        String slots = (props.get(key) + Z64).substring(0, 64);
        props.put(key, slots.substring(0, (index - 1) * 8) + String.format("%08x", id)
                + slots.substring(index * 8));
    }

    /** IH/oven: [bell]; rice cooker: ["00", alarm, %02x minutes, ..]; small cooker and small oven alike, kept as sent. */
    private void interaction(List<String> p) {
        if (p.isEmpty()) {
            return;
        }
        if (kind == IH || kind == OVEN) {
            set("bell", p.get(0));
        } else if (p.size() >= 3 && kind == K) {
            set("open_alarm", "01".equals(p.get(1)) ? "1" : "0");
            set("delay_cancel", String.valueOf(hex(p.get(2))));
        } else if (p.size() >= 3 && (kind == SK || kind == SOVEN)) {
            set("open_alarm", p.get(1));
            set("delay_cancel", p.get(2));
        }
    }

    /** Twelve samples (hex pairs) of the current temperature. */
    private String tempHistory() {
        String t = props.get("temp");
        if (t == null) {
            t = props.containsKey("temp_centre") ? props.get("temp_centre") : props.get("temper_center");
        }
        if (kind == EP || t == null || t.length() != 2) {
            t = "19";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(t);
        }
        return sb.toString();
    }

    // ---- helpers ----

    private void set(String name, String value) {
        if (props.containsKey(name)) {
            props.put(name, value);
        }
    }

    private int secondsLeft(long now) {
        return (int) Math.max(0, (endAt - now + 999) / 1000);
    }

    private static List<String> strings(Object params) {
        List<String> out = new ArrayList<>();
        if (params instanceof JSONArray) {
            JSONArray a = (JSONArray) params;
            for (int i = 0; i < a.length(); i++) {
                out.add(a.isNull(i) ? "" : a.optString(i));
            }
        }
        return out;
    }

    private static int longest(List<String> p) {
        int di = -1;
        for (int i = 0; i < p.size(); i++) {
            if (di < 0 || p.get(i).length() > p.get(di).length()) {
                di = i;
            }
        }
        return di;
    }

    private static byte[] bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
            return new byte[0];
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Unsigned byte i of the cook data, 0 past its end. */
    private static int u(byte[] b, int i) {
        return i >= 0 && i < b.length ? b[i] & 0xFF : 0;
    }

    /** Menu or recipe id: bytes 3..6, big-endian. */
    private static long menuId(byte[] b) {
        return ((long) u(b, 3) << 24) | (u(b, 4) << 16) | (u(b, 5) << 8) | u(b, 6);
    }

    private static int hex(String s) {
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String f2(int v) {
        return String.format("%02x", v);
    }

    /** Minutes as hex hour and minute pairs. */
    private static String hm(int minutes) {
        return f2(minutes / 60) + f2(minutes % 60);
    }

    /** Seconds as hex hour, minute and second pairs. */
    private static String hms(int seconds) {
        return f2(seconds / 3600) + f2(seconds / 60 % 60) + f2(seconds % 60);
    }
}
