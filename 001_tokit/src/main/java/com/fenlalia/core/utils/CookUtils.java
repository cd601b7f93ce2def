/*
 * Static helpers that check strings against integer and hex patterns, match a device model against
 * a group, parse numbers with a 0 fallback, and build Chinese reservation texts from minutes since
 * midnight. The time texts all work the same way: the minutes are split into hour and minute,
 * getDayTag names the part of the day from the hour, and getDayStr compares against the current
 * clock to choose today or tomorrow. No state is kept between calls.
 */
package com.fenlalia.core.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 功    能：KC业务类的正则表达工具类
 */
public class CookUtils {

    /**
     * 正则表达式验证为整形的匹配
     */
    public static boolean isInteger(String value) {
        // The digit part uses *, so an empty string or a lone sign such as "-" also matches, and
        // so does a value too large for an int.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(value).matches();
    }


    /**
     * 判断字符串是否为16进制
     */
    public static boolean checkStrIsHexStr(String message) {
        if (message == null || "".equals(message)) {
            return false;
        }
        // Spaces are removed first, so "0A 1B" passes; a string of only spaces becomes empty and
        // matches because of *.
        return Pattern.matches("^[\\dA-Fa-f]*$", message.replace(" ", ""));
    }

    /**
     * 匹配机型分组
     */
    public static boolean isInGroupModels(String model, String[] models) {
        if (!TextUtils.isEmpty(model)) {
            for (String modelItem : models) {
                // Only the model is trimmed and case is ignored; an empty or null model returns
                // false without scanning the group.
                if (modelItem.equalsIgnoreCase(model.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 匹配机型分组
     */
    public static boolean isInGroupModels(String model, List<String> models) {
        boolean isIn = false;
        for (String modelItem : models) {
            if (modelItem.equalsIgnoreCase(model)) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    public static boolean isInGroupModels(String model, String did) {
        return did.equalsIgnoreCase(model);
    }

    /**
     * @param cookTime 分钟
     */
    public static String getStartPreTimeStr(Context context, int finishTime, int cookTime) {
        // finishTime is minutes since midnight and cookTime is the cooking length; a negative
        // difference wraps back one day, e.g. finish 60 and cook 120 gives -60 + 1440 = 1380,
        // which is 23:00.
        int startPreTime = finishTime - cookTime;
        if (startPreTime < 0) startPreTime += 1440;
        int hour = startPreTime / 60;
        int minute = startPreTime % 60;
        String time_tag = getDayTag(context, hour);
        String day = getDayStr(context, startPreTime);

        return String.format("%s%s%02d:%02d开始烹饪", day, time_tag, hour, minute);
    }

    @Deprecated
    public static String getStartPreTimeStr(Context context, int preTime) {
        int hour = preTime / 60;
        int minute = preTime % 60;
        String time_tag = getDayTag(context, hour);
        String day = getDayStr(context, preTime);

        return String.format("%s%s%02d:%02d开始烹饪", day, time_tag, hour, minute);
    }

    /**
     * @param preTime  分钟
     * @param cookTime 分钟
     */
    @Deprecated
    public static String getEndPreTimeStr(Context context, int preTime, int cookTime) {
        // The sum is formatted as it stands, with no modulo 1440, e.g. 600 + 90 = 690 gives 11:30.
        int endTiem = preTime + cookTime;
        int hour = endTiem / 60;
        int minute = endTiem % 60;
        String time_tag = getDayTag(context, hour);
        String day = getDayStr(context, endTiem);

        return String.format("预计%s%s%02d:%02d完成", day, time_tag, hour, minute);
    }

    public static String getEndPreTimeStr(Context context, int finishTime) {
        int hour = finishTime / 60;
        int minute = finishTime % 60;
        String time_tag = getDayTag(context, hour);
        String day = getDayStr(context, finishTime);

        return String.format("预计%s%s%02d:%02d完成", day, time_tag, hour, minute);
    }

    public static String getDayStr(Context context, int finishTime) {
        int c_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int c_minute = Calendar.getInstance().get(Calendar.MINUTE);
        int cd_time = c_hour * 60 + c_minute;
        // A time equal to the current minute counts as today; e.g. at 08:30 (510), a value of 500
        // gives tomorrow.
        return finishTime >= cd_time ? "今天" : "明天";
    }

    /**
     * 获得时间类型0今日，1明日
     */
    public static int getDayType(Context context, int finishTime) {
        int c_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int c_minute = Calendar.getInstance().get(Calendar.MINUTE);
        int cd_time = c_hour * 60 + c_minute;
        return finishTime >= cd_time ? 0 : 1;
    }

    /**
     * 获取时辰
     */
    public static String getDayTag(Context context, int hour) {
        String dayTag = "";
        // The ranges are half-open: hours 0-4 are early morning, 5-10 morning, 11-12 noon, 13-16
        // afternoon, and 17-18 dusk; any other value, including negatives or 24 and above, is
        // evening.
        if (hour >= 0 && hour < 5) {
            dayTag = "凌晨";
        } else if (hour >= 5 && hour < 11) {
            dayTag = "早上";
        } else if (hour >= 11 && hour < 13) {
            dayTag = "中午";
        } else if (hour >= 13 && hour < 17) {
            dayTag = "下午";
        } else if (hour >= 17 && hour < 19) {
            dayTag = "傍晚";
        } else {
            dayTag = "晚上";
        }
        return dayTag;
    }


    /**
     * 获取预约倒计时时间
     */
    public static int getPreCountdownTime(int targetHour, int targetMinute) {
        Calendar calendar = Calendar.getInstance();
        int c_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int c_minute = calendar.get(Calendar.MINUTE);
        if (targetHour > c_hour) {
            // A later hour gives the plain difference, e.g. 10:20 to 12:05 gives 725 - 620 = 105.
            return (targetHour * 60 + targetMinute) - (c_hour * 60 + c_minute);
        } else if (c_hour == targetHour) {
            // Within the same hour, a target minute already passed wraps to the next day.
            if (c_minute > targetMinute) {
                return 1440 - (c_minute - targetMinute);
            } else {
                return targetMinute - c_minute;
            }
        } else {
            int nowTime = c_hour * 60 + c_minute;
            int targetTime = targetHour * 60 + targetMinute;
            int minuteTime = nowTime - targetTime;
            // An earlier hour wraps to tomorrow, e.g. now 10:20 and target 09:50 gives 1440 - 30 =
            // 1410.
            return 1440 - minuteTime;
        }
    }


    /**
     * 字符串截取，越界时返回空串
     */
    public static String subString(String text, int from, int end) {
        // null、越界
        if (text == null || from < 0 || from > text.length() || end > text.length() || from > end) {
            return "";
        }
        // The checks above keep substring from throwing; e.g. "abcdef" with from 2 and end 5 gives
        // "cde".
        return text.substring(from, end);
    }

    /**
     * Parses base 16 with an optional sign; a value above 0x7FFFFFFF, such as "FFFFFFFF", fails
     * and returns 0.
     */
    public static int hexToInt(String orginStr) {
        int ret = 0;
        try {
            // A null, empty or non-hex input yields 0.
            ret = Integer.parseInt(orginStr, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int strToInt(String orginStr) {
        int ret = 0;
        if (orginStr == null || "".equals(orginStr)) {
            return ret;
        }
        try {
            // Trimming first makes " 42 " give 42; any failure returns 0, so a 0 result can't be
            // told apart from bad input.
            ret = Integer.parseInt(orginStr.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    public static String intToHex(int orginInt) {
        // Negative values come out in unsigned two's complement, lowercase and without leading
        // zeros, e.g. -1 gives "ffffffff".
        return Integer.toHexString(orginInt);
    }

    public static String getListStr(List<String> list, int index) {
        if (list == null) {
            return "";
        }

        if (index >= 0 && index < list.size()) {
            return list.get(index);
        } else {
            return "";
        }
    }
}
