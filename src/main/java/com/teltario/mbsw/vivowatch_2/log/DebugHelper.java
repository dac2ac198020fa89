/*
 * Appends timestamped lines to log.txt at the root of external storage through one lazily created
 * instance. setLog must run first: it records the activity, closes any stream still open and opens
 * a new one only when enabled. WriteLog then formats each tag and message and writes it to that
 * stream. It does nothing while the stream is null, so logging stays off until a call to setLog
 * with true succeeds.
 */
package com.teltario.mbsw.vivowatch_2.log;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class DebugHelper {



    /**
     * Public and static, so callers can read it directly; getInstance is the only place shown that
     * fills it.
     */
    public static DebugHelper m_Instance = null;
    private Activity m_activity = null;
    private boolean m_bEnable = false;

    private static String log_path = "";


    /**
     * Static, so the one open stream is shared by every caller; setLog replaces it and WriteLog
     * reads it.
     */
    private static FileOutputStream fos = null;

    private DebugHelper() {

    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public synchronized static DebugHelper getInstance() {
        if (m_Instance == null) {
            m_Instance = new DebugHelper();
        }

        return m_Instance;
    }


    /**
     * Builds the path as "<external storage root>/log.txt". The stream opens in append mode only
     * when bEnable is true. Any earlier stream is closed first, so if opening fails the stream stays null.
     */
    public void setLog (Activity activity, boolean bEnable) {
        m_activity = activity;
        log_path = Environment.getExternalStorageDirectory() + "/log.txt";

        File file = new File (log_path);
        m_bEnable = bEnable;
        try {
            if (fos != null) {
                FileOutputStream old = fos;
                fos = null;
                old.close();
            }

            if (m_bEnable) {
                fos = new FileOutputStream(file, true);
            }
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }

    public void WriteLog(String tag, String message) {
        if (fos != null) {

            // Each line looks like "[yyyy-MM-dd hh:mm:ss][tag]message" plus a newline, where hh is
            // the 12-hour clock field.
            SimpleDateFormat sDateFormat    = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String date = sDateFormat.format(new Date());
            String output = "[" + date + "][" + tag + "]" + message + "\n";

            // A new buffer wraps the shared stream on each call and is flushed at once, so nothing
            // waits in it after the method returns; getBytes uses the platform's default charset.
            BufferedOutputStream buff = new BufferedOutputStream(fos);

            try{
                buff.write(output.getBytes());
                buff.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
