package com.teltario.mbsw.vivowatch_2.utils.docsLogcat;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Field log for testers: every add() goes to logcat and, once a log sheet is switched on, is
 * also appended to that sheet, a text file under the app's "docsLogcat" folder.
 */
public class DocsLogCatMgr {
    private static final String TAG = Tag.Companion.getHEADER() + DocsLogCatMgr.class.getSimpleName();
    private static final String DIR_NAME = "docsLogcat";
    private static DocsLogCatMgr sInstance = null;
    private File mSheet = null;

    public static synchronized DocsLogCatMgr getInstance() {
        if (sInstance == null) {
            sInstance = new DocsLogCatMgr();
        }
        return sInstance;
    }

    private File getDir() {
        return new File(MainApplication.Companion.applicationContext().getFilesDir(), DIR_NAME);
    }

    public synchronized void add(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
        if (mSheet == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(mSheet, true)) {
            writer.write(time + "\t" + tag + "\t" + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "[add] ex: " + e.toString());
        }
    }

    /**
     * Switches the sheet named by code on when both typed values equal that code.
     *
     * @return true when the sheet was switched on, so the values are not used as a reading.
     */
    public synchronized boolean enableSheet(Activity activity, String systolic, String diastolic, String code) {
        if (!code.equals(systolic) || !code.equals(diastolic)) {
            return false;
        }
        File dir = getDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        mSheet = new File(dir, code + ".txt");
        add(TAG, "sheet " + code + " on");
        Toast.makeText(activity, "Log sheet " + code + " on", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Takes up again the sheet last switched on, if the folder holds one.
     */
    public synchronized void setSheetFromDir() {
        File[] sheets = getDir().listFiles();
        if (sheets == null) {
            return;
        }
        for (File sheet : sheets) {
            if (mSheet == null || sheet.lastModified() > mSheet.lastModified()) {
                mSheet = sheet;
            }
        }
    }
}
