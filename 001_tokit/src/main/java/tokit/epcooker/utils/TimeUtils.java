/*
 * Formats a whole-minute count as zero-padded hours, minutes and seconds, so 90 gives "01:30:00".
 */
package tokit.epcooker.utils;

public class TimeUtils {

    public static String minuteToHourMinuteSecond(int minute) {
        int localHour = minute / 60;
        int localMinute = minute % 60;
        int localSecond = 0;
        return String.format("%02d:%02d:%02d",localHour,localMinute,localSecond);
    }
}
