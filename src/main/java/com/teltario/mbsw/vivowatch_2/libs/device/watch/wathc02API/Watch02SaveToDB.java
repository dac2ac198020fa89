/*
 * Queues received watch data for database storage on one background worker thread, so saves run
 * one at a time in the order they were submitted. save copies its inputs and submits a task that
 * passes them to RawDataToDbController_watch02, retrying up to ten times 100 ms apart. If every
 * attempt fails, the task logs the error to DocsLogCatMgr. getNotCompletedCount reports how many
 * saves are waiting or running.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class Watch02SaveToDB {

    /**
     * The shared instance is created eagerly, but the constructor is public, so any other instance
     * gets its own worker thread and its own ordering.
     */
    private static Watch02SaveToDB singleton = new Watch02SaveToDB();

    public static Watch02SaveToDB getInstance() {
        return singleton;
    }

    public Watch02SaveToDB() {
        mExecutor = Executors.newFixedThreadPool(1);
    }

    private ExecutorService mExecutor = null;

    /**
     * Adds the queued saves to the running one; for example, 3 queued and 1 running gives 4, and
     * an idle worker gives 0.
     */
    public int getNotCompletedCount(){
        int NotCompletedCount = -1;
        if (mExecutor instanceof ThreadPoolExecutor) {
            NotCompletedCount = ((((ThreadPoolExecutor) mExecutor).getQueue().size()) + ((ThreadPoolExecutor) mExecutor).getActiveCount());
        }
        return NotCompletedCount;
    }

    public void save(final String title,final Context context, @Nullable final byte[] requestPacket, @NonNull final List<byte[]> AryRecData){
        // Copies taken at call time let the caller reuse its buffer and list after save returns.
        // The list copy is shallow, so the byte arrays inside are still shared, and a null
        // AryRecData throws here.
        final byte[] packet = requestPacket == null ? null : requestPacket.clone();
        final List<byte[]> data = new ArrayList<>(AryRecData);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Counting from 10 down to 0 gives ten attempts, and the retry log shows the
                // attempts left, from 9 down to 0.
                int count=10;
                while(count != 0) {
                    count--;
                    if (RawDataToDbController_watch02.instance().putReceiveDataIntoDb(context, packet, data))
                        return;
                    Log.e("TTTTT", title+" Watch02SaveToDB retry:" + count);
                    if (data==null) {
                        Log.e("TTTTT", title+" Watch02SaveToDB data is null");
                    }else {
                        Log.e("TTTTT", title+" Watch02SaveToDB packet length:" + (packet == null ? "null" : packet.length));
                        Log.e("TTTTT", title+" Watch02SaveToDB data length:" + data.size());
                    }
                    try {
                        // An interrupt during the pause is only printed, and the retries go on.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This is reached only after all ten attempts return false, and the data is then
                // dropped.
                Log.e("TTTTT", title+" Watch02SaveToDB save To DB error");
                DocsLogCatMgr.getInstance().add("Watch02SaveToDB", title+" save To DB error");
            }
        };
        mExecutor.execute(runnable);
    }
}
