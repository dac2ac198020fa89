/*
 * Shared helpers for turning cloud raw-data records into local database rows. They convert between
 * hex strings and bytes, parse timestamp strings into minutes of the day or Calendars, and offer
 * two save methods that wrap a value in a DiaryData02 or ExerciseData row and insert it through a
 * new DailyDataRepository. Subclasses such as GsonToRawDataECGPPG convert each record's time and
 * payload, then call a save method once per record. The parse helpers log errors and fall back to
 * 0 or null rather than throwing, while the save methods throw on a null calendar or a type from
 * the wrong enum.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.GsonToRawData;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.ExerciseType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type.HealthDataType_HistorySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GsonToRawDataBase {
    private final String TAG = Tag.Companion.getHEADER() + GsonToRawDataBase.class.getSimpleName();

    protected static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Emits two lowercase hex digits per byte, high nibble first. Masking with 0x0F after the
     * shift drops sign-extension bits, so byte -1 becomes "ff" and not a longer string. An empty
     * array gives "".
     */
    public String byteArrayToHexString(byte[] b)
    {
        String result = new String();
        for (int length = b.length, i = 0; i < length; i++)
        {
            result += Integer.toHexString(b[i] >> 4 & 0x0F);
            result += Integer.toHexString(b[i] & 0x0F);
        }
        return result;
    }

    /**
     * Reads pairs of hex digits, high digit first, so "1aff" gives {0x1A, (byte)0xFF}. An odd
     * length reads past the end and throws StringIndexOutOfBoundsException. A non-hex character
     * makes Character.digit return -1, so "g0" becomes (-1 << 4) + 0 = 0xF0 without any exception.
     */
    public byte[] hexStringToByteArray(String DataInHexStr)
    {
        int len = DataInHexStr.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(DataInHexStr.charAt(i), 16) << 4) + Character.digit(DataInHexStr.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Returns minutes since midnight from the parsed hour and minute, so a time part of 13:45:00
     * gives 13*60+45 = 825. A parse failure is logged and returns 0, which looks the same as
     * midnight.
     */
    public int getMinuteFromString(String dataStr)
    {
        int minute = 0;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss", Locale.getDefault());
            Date d = sdf.parse(dataStr);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTime(d);
            minute = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[getMinuteFromString] error="+ex.toString());
        }

        return minute;
    }

    /**
     * Parses in the default time zone and returns a new Calendar set to that instant. It returns
     * null for an empty string or unparsable text; a null argument also ends in null, through the
     * catch block.
     */
    protected Calendar getCalendarFromString(String timeStr)
    {
        Calendar calendar = null;
        try{
            if(timeStr.equals("") || timeStr == null)
                return null;

            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date d = inputFormat.parse(timeStr);

            inputFormat.format(d);
            calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTimeInMillis(d.getTime());
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[getCalendarFromString] error= "+ex.toString());
            return null;
        }
        return calendar;
    }

    /**
     * The row time is calendar.getTimeInMillis(). type must be a HealthDataType_HistorySummary or
     * the cast throws ClassCastException; it is stored by ordinal, so reordering that enum changes
     * what stored rows mean. A new repository is created per call, and the method returns false
     * after the insert call.
     */
    public boolean saveDailyDataToDb(Context context, String deviceID, Calendar calendar, Object type, String val, boolean isUploadASUSCloud, boolean isUploadGoogleCloud, boolean isUploadDropBoxCloud)
    {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year,month,date,hrs,min,sec);

        Log.d(TAG, "saveDailyDataToDb");
        HealthDataType_HistorySummary summaryType = (HealthDataType_HistorySummary) type;

        DiaryData02 diaryData = new DiaryData02();
        diaryData.setTime(calendar.getTimeInMillis());
        diaryData.setDeviceID(deviceID);
        diaryData.setType(summaryType.ordinal());
        diaryData.setData(val);
        diaryData.setIsUploadAsusCloud(isUploadASUSCloud);
        diaryData.setIsUploadGoogleCloud(isUploadGoogleCloud);
        diaryData.setIsUploadDropBoxCloud(isUploadDropBoxCloud);
        DailyDataRepository diaryDataRepository = new DailyDataRepository(context);
        diaryDataRepository.insertDiaryData(diaryData);
        return false;
    }

    /**
     * Same pattern as saveDailyDataToDb, but calendar comes before deviceID in the parameters, the
     * device type is fixed at 2, and type must be an ExerciseType, stored by its ordinal.
     */
    protected boolean saveExerciseDataToDb(Context context, Calendar calendar,String deviceID, Object type, String val, boolean isUploadASUSCloud, boolean isUploadGoogleCloud, boolean isUploadDropBoxCloud)
    {
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH);
        int date = calendar.get(calendar.DAY_OF_MONTH);
        int hrs = calendar.get(calendar.HOUR_OF_DAY);
        int min = calendar.get(calendar.MINUTE);
        int sec = calendar.get(calendar.SECOND);

        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year,month,date,hrs,min,sec);

        ExerciseType exerciseType = (ExerciseType)type;

        ExerciseData exerciseData = new ExerciseData();
        exerciseData.setTime(calendar.getTimeInMillis());
        exerciseData.setDeviceID(deviceID);
        exerciseData.setDeviceType(2);
        exerciseData.setType(exerciseType.ordinal());
        exerciseData.setData(val);
        exerciseData.setIsUploadAsusCloud(isUploadASUSCloud);
        exerciseData.setIsUploadGoogleCloud(isUploadGoogleCloud);
        exerciseData.setIsUploadDropBoxCloud(isUploadDropBoxCloud);
        DailyDataRepository dailyDataRepository = new DailyDataRepository(context);
        dailyDataRepository.insertExerciseData(exerciseData);
        return false;
    }
}
