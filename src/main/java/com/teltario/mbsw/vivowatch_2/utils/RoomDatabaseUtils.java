package com.teltario.mbsw.vivowatch_2.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the Room databases keep their files: the same folder the plain SQLite helpers use, so
 * that both reach one file of a name.
 */
public class RoomDatabaseUtils {

    public static String getDBDirPath(Context context, String file) {
        String dirPath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dirPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath();
        } else {
            File cacheDir = context.getExternalCacheDir();
            dirPath = (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
        }
        return dirPath + file;
    }
}
