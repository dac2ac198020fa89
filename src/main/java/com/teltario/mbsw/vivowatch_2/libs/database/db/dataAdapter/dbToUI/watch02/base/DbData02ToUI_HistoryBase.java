/*
 * Base for day-level history adapters. It builds lookup keys from the stored date key plus a
 * zero-padded time, turns calendar dates into local-midnight milliseconds, and formats
 * minute-of-day values as 12-hour clock text. It also resamples an array that spans the 1440
 * minutes of a day into coarser buckets, either as a map keyed by HH:mm or as an array. Both forms
 * group consecutive samples and reduce each group through CommonFunction, picked by MATH_AVERAGE
 * or MATH_PROGRESSIVE.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public abstract class DbData02ToUI_HistoryBase {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryBase.class.getSimpleName();

    /**
     * Selector values for the arithmetic argument; any other non-null string leaves each bucket at
     * 0.
     */
    protected static final String MATH_AVERAGE = "math_average";
    protected static final String MATH_PROGRESSIVE = "math_progressive";

    private Context mContext;
    private String mstrKeyDate = "";

    /**
     * The key is the date key, a space and a two-digit hour, so hour 7 gives "<date key> 07"; the
     * overloads append minutes and seconds in the same zero-padded form.
     */
    public String getKeyByHour(int hour) {
        return String.format(Locale.getDefault(),"%s %02d", mstrKeyDate, hour);
    }

    public String getKeyByHour(int hour, int minute) {
        return String.format(Locale.getDefault(), "%s %02d:%02d", mstrKeyDate, hour, minute);
    }

    public String getKeyByHour(int hour, int minute, int sec) {
        return String.format(Locale.getDefault(), "%s %02d:%02d:%02d", mstrKeyDate, hour, minute, sec);
    }

    /**
     * month is zero-based as in Calendar, and clear() zeroes the milliseconds first, so the result
     * is exactly local midnight of that date.
     */
    public long dateToLong (int year, int month, int day) {
        Calendar calStart = Calendar.getInstance();
        calStart.clear();
        calStart.set(year, month, day, 0, 0, 0);

        return calStart.getTimeInMillis();
    }

    public long dateToLong (Calendar cal) {
        return dateToLong(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
    }

    public DbData02ToUI_HistoryBase() {}

    public DbData02ToUI_HistoryBase(Context context) {
        mContext = context;
        mstrKeyDate = "";
    }

    /**
     * Minutes past one day wrap: 810 gives "01:30 pm", hour 12 stays "12:xx pm" and hour 0 shows
     * as "00:xx am".
     */
    public String formatMinToAmPm(int min) {
        int hour = ((min / 60) % 24);
        int minute = (min % 60);
        return String.format(Locale.getDefault(), "%02d", hour>12?hour-12:hour) + ":" +
                String.format(Locale.getDefault(), "%02d", minute) + (hour<12?" am":" pm");
    }

    public LinkedHashMap<String, Double> getDetailDataMap (double[] baseData, int targetInterval, String arithmetic) {
        if (baseData == null) {
            return null;
        }

        return getCombineDataIntervalMap(baseData, targetInterval, arithmetic);
    }

    protected LinkedHashMap<String, Double> getCombineDataIntervalMap (int[] baseData, int targetInterval, String arithmetic) {
        if (baseData == null) {
            return null;
        }

        return getCombineDataIntervalMap(IntArrayToDoubleArray(baseData), targetInterval, arithmetic);
    }

    protected LinkedHashMap<String, Double> getCombineDataIntervalMap (double[] baseData, int targetInterval, String arithmetic) {
        if (baseData == null || baseData.length == 0 || targetInterval <= 0 || targetInterval > 1440) {
            Log.e(TAG, "[getCombineDataIntervalMap] baseData is null or invalid target");
            return null;
        }

        // Each sample is taken to cover an equal share of the day: 288 samples give 5 minutes, and
        // integer division rounds down, so 1000 samples give 1.
        int baseInterval = 1440 / baseData.length;
        //not combinable: targetInterval is smaller than baseInterval or does not divide a day
        if (baseInterval > targetInterval || 1440 % targetInterval != 0) {
            // Input that cannot be combined comes back with one entry per sample, keyed at i *
            // baseInterval minutes.
            LinkedHashMap<String, Double> map = new LinkedHashMap<>();
            for (int i = 0; i < baseData.length; i++) {
                double value = baseData[i];
                map.put(getTimeIntervalString(i * baseInterval), value);
            }

            Log.e(TAG, "[getCombineDataIntervalMap] baseInterval > targetInterval");
            return map;
        }

        // With 288 samples and targetInterval 60, a bucket closes every 12 samples, which gives 24
        // entries.
        LinkedHashMap<String, Double> map = new LinkedHashMap<>();
        List<Double> list = new ArrayList<>();
        try {
            for (int i = 0; i < baseData.length; i++) {
                list.add(baseData[i]);
                // A bucket closes only when its sample count times baseInterval equals
                // targetInterval exactly; leftover samples at the end that don't fill a bucket are
                // dropped.
                if (list.size() * baseInterval == targetInterval) { //add to map
                    double value = 0;
                    // A null arithmetic throws inside the try, and the catch then lets the buckets
                    // built so far be returned.
                    switch (arithmetic) {
                        case MATH_AVERAGE:
                            value = CommonFunction.calculateAvg(ListToDoubleArray(list), 0);
                            break;
                        case MATH_PROGRESSIVE:
                            value = CommonFunction.calculateProgressive(ListToDoubleArray(list), 0);
                            break;
                    }
                    // Keys mark each bucket's end, not its start: the first 60-minute bucket is
                    // "01:00", and the last, at minute 1440, rolls to the next midnight and shows
                    // "00:00".
                    map.put(getTimeIntervalString((map.size() + 1) * targetInterval), value);

                    list.clear();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "");
        }

        return map;
    }

    /**
     * get combine double array
     */
    protected double[] getCombineDataIntervalArray(double[] baseData, int targetInterval, String arithmetic) {
        if (baseData == null || baseData.length == 0 || targetInterval <= 0 || targetInterval > 1440) {
            Log.e(TAG, "[getCombineDataIntervalMap] baseData is null or invalid target");
            return null;
        }

        int baseInterval = 1440 / baseData.length;
        if (baseInterval > targetInterval || 1440 % targetInterval != 0) {
            //not combine
            Log.e(TAG, "[getCombineDataIntervalMap] baseInterval > targetInterval");

            // The caller gets the input array itself, at its original resolution.
            return baseData;
        }

        // One slot per bucket: 288 samples with targetInterval 30 fill 48 slots, 6 samples at a
        // time, and any slot never reached stays 0.
        double[] ret = new double[1440 / targetInterval];
        List<Double> list = new ArrayList<>();
        try {
            int index = 0;
            for (int i = 0; i < baseData.length; i++) {
                list.add(baseData[i]);
                if (list.size() * baseInterval == targetInterval) { //add to array
                    double value = 0;
                    switch (arithmetic) {
                        case MATH_AVERAGE:
                            value = CommonFunction.calculateAvg(ListToDoubleArray(list), 0);
                            break;
                        case MATH_PROGRESSIVE:
                            value = CommonFunction.calculateProgressive(ListToDoubleArray(list), 0);
                            break;
                    }

                    ret[index] = value;
                    index++;
                    list.clear();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "");
        }

        return ret;
    }

    /**
     * get combine double array
     */
    protected double[] getCombineDataIntervalArray(int [] baseData, int targetInterval, String arithmetic) {
        if (baseData == null) {
            return null;
        }

        return getCombineDataIntervalArray(IntArrayToDoubleArray(baseData), targetInterval, arithmetic);
    }

    protected int[] ArrayToIntArray (double[] source) {
        if (source == null) {
            return null;
        }

        int[] result = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
            result[i] = (int) (source[i] + 0);
        }

        return result;
    }

    protected double[] IntArrayToDoubleArray(int[] source) {
        if (source == null) {
            return null;
        }

        double[] result = new double[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[i] + 0;
        }

        return result;
    }

    protected <T> T[] ListToArray(List<T> list) {
        if (list == null) {
            return null;
        }

        // The array's runtime type is Object[], so assigning the result to a concrete array type
        // such as String[] throws ClassCastException.
        T[] result = (T[])new Object[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] =  list.get(i);
        }

        return result;
    }

    protected <T> int[] ListToIntArray(List<T> list) {
        if (list == null) {
            return null;
        }

        int[] result = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element must be an Integer because the cast unboxes; any other element type
            // throws ClassCastException.
            result[i] =  (int) list.get(i);
        }

        return result;
    }

    protected <T> double[] ListToDoubleArray(List<T> list) {
        if (list == null) {
            return null;
        }

        double[] result = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each element must be a Double; the combine methods meet this by filling the list
            // from double values.
            result[i] =  (double) list.get(i);
        }

        return result;
    }

    private String getTimeIntervalString(int min) {
        // Values up to 1440 are accepted because bucket end keys reach exactly the end of the day.
        if (min > 1440) {
            Log.e(TAG, "min > 1440 ");
            return "";
        }

        // Today's date only anchors the calendar, and only hour and minute are printed; the
        // lenient Calendar carries minutes past 59 into hours, so 90 gives "01:30".
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        cal.clear();
        cal.set(year, month, day, 0, min);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(cal.getTimeInMillis());
    }
}
