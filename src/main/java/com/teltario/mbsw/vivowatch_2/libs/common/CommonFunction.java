/*
 * Static helpers shared across the app. They cover hex dumps of byte arrays for logging, status
 * checks and settings screens for Bluetooth, notification access, GPS and network, a filtered list
 * of installed packages, and whole-file reads. They also handle firmware-update file naming,
 * averaging with half-up rounding, unit and date conversions, list-view sizing, dp/px conversion
 * and dotted version comparison. No state is kept between calls except the constant device-name
 * array. The firmware helpers chain getFwUpdateDirPath into isFwUpdateDebugMode into
 * getFwUpdateInfoName, and the double averages round through DoubleScaleRoundHalfUp. Many methods
 * catch exceptions, log them and return a fallback such as false, null, 0 or an empty string
 * instead of throwing.
 */
package com.teltario.mbsw.vivowatch_2.libs.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.NotificationManagerCompat;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CommonFunction {
    private static final String TAG = Tag.Companion.getHEADER() + CommonFunction.class.getSimpleName();

    /**
     * The getter hands out this array itself, not a copy, so a change made through it is seen by
     * every later caller.
     */
    private static final String[] mSupportedDeviceNames = {"VivoWatch_NotSupported", "ASUS VivoWatch BP"};
    public static final String[] getSupportedDeviceNames() {
        return mSupportedDeviceNames;
    }

    // Static functions.
    public static final String toString(byte[] a, int count) {
        try {
            if (a == null) {
                return "(null)";
            }

            StringBuilder sb = new StringBuilder();

            // Each byte becomes two uppercase hex digits plus a space, so {0x0A, -1} gives "0A FF
            // " with a trailing space; the count argument plays no part in the output.
            for (byte byte1 : a) {
                sb.append(String.format("%02X ", byte1));
            }

            String str = sb.toString();
            sb.delete(0, sb.length() - 1);
            return str;
        } catch (Exception exception) {
            return "(exception)";
        }
    }

    public static final String toString(byte[] a) {
        // Passes Integer.MAX_VALUE as the count, so the output is the same as the two-argument
        // form.
        return toString(a, Integer.MAX_VALUE);
    }

    public static final String toString(List<byte[]> a) {
        try {
            if (a == null) {
                return "(null)";
            }

            StringBuilder sb = new StringBuilder();

            for (byte[] bytes : a) {
                // Each array goes on its own line and the result ends with a newline; a null entry
                // shows as "(null)" through the single-array overload.
                sb.append(toString(bytes) + '\n');
            }

            return sb.toString();
        } catch (Exception e) {
            return "(exception)";
        }
    }

    public static final boolean isServiceRunning(Context context, String name) {
        if (context != null && name != null) {
            List<ActivityManager.RunningServiceInfo> activityLst;
            // Matches on the fully qualified service class name, so callers must pass the full
            // class name, not the simple one. On newer Android versions this list is limited to
            // the caller's own services.
            activityLst = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : activityLst) {
                if (name.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static final boolean isBluetoothEnabled(BluetoothAdapter adapter) {
        try {
            // A null adapter throws inside the try, so a device without Bluetooth reads as
            // disabled instead of crashing.
            return adapter.isEnabled();
        } catch (Exception ex) {
            Log.e(TAG, "[isBluetoothEnabled] ex: " + ex.toString());
            return  false;
        }
    }
    @Deprecated
    public static final boolean isBluetoothEnabled() {
        return false;
    }

    public static final void openBluetoothSetting(Activity activity) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer reaches the activity's onActivityResult under this request code, so
        // result handlers must match on the same number.
        activity.startActivityForResult(intent, 60001);
    }

    public static final boolean isNotificationListenerEnabled(Context context) {
        try {
            Set<String> packages = NotificationManagerCompat.getEnabledListenerPackages(context);
            // Access counts as granted only when this app's own package is among the enabled
            // listener packages; any failure reads as not granted.
            if (packages.contains(context.getPackageName())) {
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "[isNotificationListenerEnabled] ex: " + ex.toString());
        }

        return false;
    }

    public static final  void openNotificationListenerSetting(Activity activity) {
        // Uses a fixed default request code, which the calling activity has to match in
        // onActivityResult.
        openNotificationListenerSetting(activity, 215);

    }

    public static final void openNotificationListenerSetting(Activity activity, int requestCode) {
        try {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            Log.e(TAG, "[openNotificationListenerSetting] ex: " + ex.toString());
        }
    }

    public static final List<String> getInstalledAppPackageNameList(Context context) {
        try {
            List<String> packageNameList = null;
            List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(0);

            packageNameList = new ArrayList<String>();
            // Walks the list from its end, so the returned names come out in reverse of the order
            // the package manager returned them.
            for (int index = installedApps.size() - 1; index >= 0; index--) {
                ApplicationInfo appInfo = installedApps.get(index);
                // Updated system apps are kept only when still installed and their label does not
                // contain "com.". Other system apps are dropped, and every non-system app is kept.
                if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    if ((appInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
                        if (appInfo.loadLabel(context.getPackageManager()).toString().contains("com.")
                        ) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                packageNameList.add(appInfo.packageName);
            }


            return packageNameList;
        } catch (Exception ex) {
            Log.e(TAG, "[getInstalledAppPackageNameList] ex: " + ex.toString());
            // Returns null on any failure, not an empty list, so callers must check for null.
            return null;
        }
    }

    public static final byte[] getFileBytes(String fileName) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        byte[] buffer = null;
        try {
            inputStream = new FileInputStream(fileName);

            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read returns -1, so files of any length are read
            // whole into memory.
            while ((n = inputStream.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
            int size = bos.size();
            int length = buffer.length;
            bos.close();
            inputStream.close();
            return buffer;
        } catch (Exception ex) {
            Log.e(TAG, "[getFileBytes] ex: " + ex.toString());
            // A missing or unreadable file gives null, not an empty array.
            return null;
        } finally {
            // The finally block closes both streams again after the normal path already did;
            // closing these streams a second time does nothing.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    Log.e(TAG, "[getFileBytes] ex: " + ex.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    Log.e(TAG, "[getFileBytes] ex: " + ex.toString());
                }
            }
        }
    }

    // FW update related.
    private static String getFwUpdateDirPath(Context context) {
        String folderPath = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            folderPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath();
        } else {
            folderPath = (context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir()).getAbsolutePath();
        }

        // The trailing slash lets callers append a bare file name, as isFwUpdateDebugMode does.
        folderPath += "/";

        try {
            File folder = new File(folderPath);
            if (true != folder.exists()) {
                Log.d(TAG, "[getFolderPath] Folder doesn't exist.");
                // The folder is created on first use, but the path is returned even if creation
                // fails.
                folder.mkdirs();
            }
        } catch (Exception ex) {
            Log.e(TAG, "[getFolderPath] ex: " + ex.toString());
        }

        return folderPath;
    }

    // For FW update debug beta info.
    private static final boolean isFwUpdateDebugMode(Context context) {
        try {
            // The presence of this marker file in the firmware folder alone switches to debug
            // mode; its contents are never read.
            String debugFilePath = getFwUpdateDirPath(context) + "FwUpdateDebug.txt";
            File file = new File(debugFilePath);
            if (file.exists()) {
                Log.d(TAG, "[isFwUpdateDebugMode] ===== Fw Update Debug Mode =====");
                return true;
            } else {
                String serialNumber = UserConfigs.getInstance().getPairedWatchSerialNumber();

                // Without the file, a paired watch whose serial number contains this marker also
                // counts as debug mode; a null serial counts as normal.
                if (serialNumber != null && serialNumber.contains("ASUSTEST")) {
                    Log.d(TAG, "[isFwUpdateDebugMode] \"ASUSTEST\":YES.");
                    return true;
                }
                return false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "[isFwUpdateDebugMode] ex: " + ex.toString());
            return false;
        }
    }

    public static final String getFwUpdateInfoName(Context context) {
        try {
            if (isFwUpdateDebugMode(context)) {
                // Debug mode selects the beta info file name; every other case, including an
                // exception, falls through to the normal name.
                return "FW_Info_Beta.txt";
            }
        } catch (Exception ex) {
            Log.e(TAG , "[getFwUpdateServerPath] ex: " + ex.toString());
        }

        return "FW_Info.txt";
    }

    public static boolean isPhoneOpenGPS(Context context) {
        try {
            LocationManager locationManager
                    = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // 判断GPS模块是否开启
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Reports only the GPS provider; a missing service or any exception reads as off.
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[isPhoneOpenGPS] error =" + e.toString());
        }

        return false;
    }

    public static final double calculateAvg(double[] a, double ignoreValue) {
        double result = 0;

        if (a != null) {
            int count = 0;
            double aux = 0;
            for (double val : a) {
                // Values equal to ignoreValue are left out of both the sum and the count. For
                // example, {1.0, -1, 2.5} with ignoreValue -1 sums to 3.5 over 2 values, giving
                // 1.75.
                if (val != ignoreValue) {
                    aux += val;
                    count++;
                }
            }

            if (count != 0) {
                // When a is null or every value is ignored, result stays 0, so there is no
                // division by zero.
                result = aux / count;
            }
        }

        return DoubleScaleRoundHalfUp(result);
    }

    public static final int calculateAvg(int[] a, int ignoreValue) {
        int result = 0;

        if (a != null) {
            int count = 0;
            int aux = 0;
            for (int val : a) {
                if (val != ignoreValue) {
                    aux += val;
                    count++;
                }
            }

            if (count != 0) {
                // Integer division truncates, so {3, 0, 4} with ignoreValue 0 gives 7 / 2 = 3.
                // This overload also skips the two-decimal rounding.
                result = aux / count;
            }
        }

        return result;
    }

    public static final double calculateProgressive(double[] a, double ignoreValue) {
        double result = 0;

        if (a != null) {
            for (double val : a) {
                if (val != ignoreValue) {
                    // A plain running total of the non-ignored values, rounded to two decimals on
                    // return; a null array gives 0.
                    result += val;
                }
            }
        }

        return DoubleScaleRoundHalfUp(result);
    }

    public static double DoubleScaleRoundHalfUp(double floatNum){
        int decPlace = 2;
        return DoubleScaleRoundHalfUp(floatNum, decPlace);
    }

    public static double DoubleScaleRoundHalfUp(double floatNum, int decimalPlace) {
        // The double constructor keeps the exact binary value, so an input like 1.005, stored as
        // slightly under 1.005, rounds to 1.0 rather than 1.01.
        BigDecimal decimal = new BigDecimal(floatNum);
        decimal = decimal.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    public static float FloatScaleRoundHalfUp(double floatNum) {
        int decPlace = 2;
        return FloatScaleRoundHalfUp(floatNum, decPlace);
    }

    public static float FloatScaleRoundHalfUp(double floatNum, int decimalPlace) {
        BigDecimal decimal = new BigDecimal(floatNum);
        // Same rounding as the double version, but the two-decimal result is then narrowed to
        // float precision.
        decimal = decimal.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
        return decimal.floatValue();
    }

    public static int IntergerScaleRoundHalfUp(int intNum) {
        int decPlace = 2;
        return IntergerScaleRoundHalfUp(intNum, decPlace);
    }

    public static int IntergerScaleRoundHalfUp(int intNum, int decimalPlace) {
        BigDecimal decimal = new BigDecimal(intNum);
        // With a non-negative scale an integer only gains zero decimals, so intValue gives back
        // intNum. A negative decimalPlace rounds to tens or higher, for example 15 with -1 becomes
        // 20.
        decimal = decimal.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
        return decimal.intValue();
    }
    public static double speedUnitChansfer_km_hour_To_m_s(double speed_km) {
        // 1km=1000m, 1h=3600s
        return speed_km * 1000 / 3600;
    }
    public static final float convertCmToInch(float a) {
        // 1cm=0.39370078inch
        return a * 0.39370078F;
    }

    public static final float convertInchToCm(float a) {
        // 1inch=2.54cm
        return a * 2.54F;
    }

    public static final float convertKgToLbs(float a) {
        // 1kg=2.2046225LB
        return a * 2.2046225F;
    }

    public static final float convertLbsToKg(float a) {
        // 1LB=0.4535924KG
        return a * 0.4535924F;
    }

    public static String getStringTimeFromCalendar(Calendar cal) {
        if (cal == null) {
            return "";
        }

        try {
            final Calendar temp = Calendar.getInstance();
            temp.clear();
            temp.setTime(cal.getTime());
            // Output uses the default locale and the device's default time zone, not the time zone
            // held by cal.
            DateFormat timeDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            // Returns an empty string both for a null calendar and for any formatting failure.
            return timeDf.format(temp.getTime().getTime());
        } catch (Exception e) {
            Log.e(TAG, "[getStringTimeFromCalendar]" + e.toString());
        }

        return "";
    }

    public static long getMillisecondFromDateString(String data, SimpleDateFormat sdf) {
        try {
            // A parse failure, a null string or a null format all give 0, which callers cannot
            // tell apart from the epoch itself.
            return sdf.parse(data).getTime();
        } catch (Exception e) {
            Log.e(TAG, "[getMillisecondFromDateString]" + e.toString());
        }
        return 0;
    }

    public static Calendar getCalendarFromLongString(String data) {
        try {
            if(data != null && data != ""){
                // The string must hold epoch milliseconds as a decimal long; a null, non-numeric
                // or out-of-range value returns null.
                long milliseconds = Long.parseLong(data);
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTimeInMillis(milliseconds);
                return calendar;
            }
        } catch (Exception e) {
            Log.e(TAG, "[getCalendarFromLongString]" + e.toString());
        }
        return null;
    }

    public static String convertEpoVer2Date(String raw) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy.M.d", Locale.getDefault());
        String result = raw;
        try {
            // The characters at positions 2 to 4 and those from position 6 on are read as hex. The
            // first is used as a count of weeks, the second as extra seconds.
            String tow = raw.substring(2,5); // Time of week
            String tod = raw.substring(6); // Time of day
            long tow_l = Long.parseLong(tow, 16);
            long tod_l = Long.parseLong(tod, 16);
            // For example, "001" and "3C" give 1 * 604800 + 60 = 604860 seconds, one week and a
            // minute past the start date, which formats as "80.1.13".
            int totalSec = (int) (tow_l * 7 * 24 * 3600 + tod_l);
            // get GPS start time
            Calendar gps_begin_time = Calendar.getInstance();
            gps_begin_time.set(Calendar.YEAR, 1980);
            gps_begin_time.set(Calendar.MONTH, Calendar.JANUARY);
            gps_begin_time.set(Calendar.DAY_OF_MONTH, 6);
            // add time in second
            gps_begin_time.add(Calendar.SECOND, totalSec);
            result = sdf.format(gps_begin_time.getTime());
        } catch (NumberFormatException e) {
            // On a parse or index error the raw string is returned unchanged.
            Log.e(TAG, "RAW DATA:" + raw);
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "RAW DATA:" + raw);
            e.printStackTrace();
        }
        return result;
    }

    public static boolean checkNetwork(Context context) {
        if (context == null) {
            Log.d(TAG, "Check network fail, context is null.");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.d(TAG, "cCheck network fail, ConnectivityManager is null.");
            return false;
        }
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists and reports connected; null context, null
            // manager, no network or an exception all give false.
            return networkInfo != null && networkInfo.isConnected() ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean launchActvityNewTask(Context context, Class launchActivity) {
        if (context == null) {
            Log.e(TAG, "Launch activity fail, context is null.");
            return false;
        }

        if (launchActivity == null) {
            Log.e(TAG, "Launch activity fail, activity is null.");
            return false;
        }

        Log.d(TAG, "Launch activity:" + launchActivity.getSimpleName());
        Intent intent = new Intent();
        intent.setClass(context, launchActivity);
        // NEW_TASK lets this start from a context that is not an Activity, such as a service or
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static String get12HourFormat(int hour, int minutes) {
        Log.d(TAG, "get12HourFormat with hour:" + hour + ", min:" + minutes);
        Calendar calendar = Calendar.getInstance();
        // The calendar keeps today's date and the current seconds; only hour and minute are
        // replaced. For example, 13 and 5 give "01:05 PM", with the AM/PM marker in the default
        // locale.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return sdf.format(calendar.getTime());
    }

    public static boolean isNormalNetworkStatus(String status) {
        // Only the exact text "200 OK", in any letter case, counts as normal; a null status gives
        // false.
        if ("200 OK".equalsIgnoreCase(status)) {
            return true;
        } else {
            return false;
        }
    }

    public static void getTotalHeightOfListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is inflated and measured with no size limit, so each row's height is its
            // full natural height.
            View itemView = adapter.getView(i, null, listView);

            itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),

                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += itemView.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(totalHeight));

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // Adds one divider between each pair of rows. For example, 3 rows of 100 px with a 2 px
        // divider give 300 + 2 * 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);

        // Applies the new height so the list lays out at its full height and shows all rows at
        // once.
        listView.requestLayout();
    }

    //convert dp to px
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values. At density 2.0,
        // 10.3 dp gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: at density 2.0, 41 px gives 20.5 + 0.5 = 21.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns true only when both strings have the same number of dot-separated parts and verThis
     * is numerically at least verCompare, comparing parts in order from the first. Equal versions
     * give true, and any part that is not an int gives false.
     */
    public static boolean isVersionBigger(String verThis, String verCompare){
        Log.d("HC_CommonFunction", "Version 1: " + verThis + ", Version 2:" + verCompare);
        // A null argument throws here. An empty string splits into one empty part, so the length
        // checks below trip only for strings made of dots alone.
        String[] verThisArr = verThis.split("\\.");
        String[] verCompareArr = verCompare.split("\\.");

        if(verThisArr.length == 0){
            Log.d("HC_CommonFunction", "this version is empty.");
            return false;
        }

        if(verCompareArr.length == 0){
            Log.d("HC_CommonFunction", "compare version is empty.");
            return false;
        }

        if(verThisArr.length != verCompareArr.length){
            Log.d("HC_CommonFunction", "Different digital.");
            return false;
        }

        for(int i=0; i<verThisArr.length; i++){
            Log.d("HC_CommonFunction", "Compare:" + verThisArr[i] + "with" + verCompareArr[i]);
            int thisOb;
            int compareObj;
            try{
                thisOb = Integer.parseInt(verThisArr[i]);
                compareObj = Integer.parseInt(verCompareArr[i]);
            }
            catch(Exception ex){
                // A non-numeric part, such as an empty part from "1..2", makes the whole
                // comparison false.
                return false;
            }

            if(thisOb < compareObj){
                return false;
            }
            if(thisOb > compareObj){
                // The first differing part decides the result, so "1.10" against "1.9" gives true
                // because 10 > 9 numerically.
                return true;
            }
        }
        return true;
    }
}
