package com.teltario.mbsw.vivowatch_2.utils;

import android.util.Base64;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable.ParcelableGps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the forms data takes on its way from the watch and the cloud to the
 * screens: time zone texts ("+08:00"), cloud time texts ("yyyy-MM-dd HH:mm:ss"), joined strings
 * and arrays.
 */
public class FormTransformation {

    private static final String CLOUD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The offset of the calendar's zone at the calendar's time, as "+HH:mm" or "-HH:mm".
     */
    public static String getTimezone(Calendar calendar) {
        int offsetMinutes = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * The zone of a time zone text made by getTimezone; UTC when it is empty or null.
     */
    private static TimeZone toTimeZone(String timezone) {
        if (timezone == null || timezone.isEmpty()) {
            return TimeZone.getTimeZone("UTC");
        }
        if (timezone.startsWith("+") || timezone.startsWith("-")) {
            return TimeZone.getTimeZone("GMT" + timezone);
        }
        return TimeZone.getTimeZone(timezone);
    }

    /**
     * Formats a moment as the cloud writes times, in the given zone ("UTC" or "+08:00").
     */
    public static String getCloudDateFormat(long timeMillis, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(CLOUD_DATE_FORMAT, Locale.US);
        format.setTimeZone(toTimeZone(timezone));
        return format.format(timeMillis);
    }

    /**
     * The moment of a cloud time text read in the given zone; -1 when the text can't be read.
     */
    public static long getMillisTime(String dateTime, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat(CLOUD_DATE_FORMAT, Locale.US);
        format.setTimeZone(toTimeZone(timezone));
        try {
            return format.parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The moment of a time of day ("H:m:s") on the calendar's date, read in the given zone.
     */
    public static long getMillisTime(Calendar day, String time, String timezone) {
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance(toTimeZone(timezone));
        calendar.clear();
        calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
                Integer.parseInt(parts[0].trim()),
                parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0,
                parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A "yyyy-MM-dd" text (parts joined by the separator) as midnight of that day, local time.
     */
    public static Calendar splitDateStringToCalendar(String date, String separator) {
        String[] parts = date.split(separator);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return calendar;
    }

    public static String arrayToString(String[] array, String separator) {
        if (array == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(array[i]);
        }
        return builder.toString();
    }

    /**
     * The inverse of arrayToString: an empty or null text gives an empty array.
     */
    public static String[] splitStringToArray(String text, String separator) {
        if (text == null || text.isEmpty()) {
            return new String[0];
        }
        return text.split(java.util.regex.Pattern.quote(separator), -1);
    }

    public static <T> ArrayList<T> arrayToArrayList(T[] array) {
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }

    public static double[] intArrayToDoubleArray(int[] array) {
        if (array == null) {
            return null;
        }
        double[] result = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    public static double[] integerListToDoubleArray(List<Integer> list) {
        if (list == null) {
            return null;
        }
        double[] result = new double[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static int[] listToIntArray(List<Integer> list) {
        if (list == null) {
            return null;
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static ParcelableGps[] ListToParceGpsArray(List<ParcelableGps> list) {
        return list == null ? null : list.toArray(new ParcelableGps[0]);
    }

    /**
     * A value sent as Base64 (cloud) in the hex text form the diary rows keep.
     */
    public static String parseBase64ToRawData(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Combines a day of values (1440 / length minutes each: 1440 per-minute, 24 hourly) into
     * intervals of the given minutes, keyed by the interval's start "H:mm":
     * MathType.MATH_PROGRESSIVE sums, MathType.MATH_AVERAGE averages.
     */
    public static LinkedHashMap<String, Double> getCombineDataIntervalMap(double[] minuteData, int interval, String mathType) {
        if (minuteData == null || interval <= 0) {
            return null;
        }
        LinkedHashMap<String, Double> result = new LinkedHashMap<>();
        // The values one interval holds; at least one where a value spans more than an interval.
        int count = Math.max(1, interval * minuteData.length / 1440);
        for (int start = 0; start < minuteData.length; start += count) {
            int end = Math.min(start + count, minuteData.length);
            double sum = 0;
            for (int i = start; i < end; i++) {
                sum += minuteData[i];
            }
            double value = MathType.MATH_AVERAGE.equals(mathType) ? sum / (end - start) : sum;
            int minute = start * 1440 / minuteData.length;
            result.put(String.format(Locale.US, "%d:%02d", minute / 60, minute % 60), value);
        }
        return result;
    }
}
