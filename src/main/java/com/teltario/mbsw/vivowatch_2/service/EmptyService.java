/*
 * A service that does no work of its own: each lifecycle callback only logs and defers to Service,
 * and binding returns a binder through which a caller in the same process can reach this instance.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

public class EmptyService extends Service {

    private final String TAG = "EmptyService";
    /**
     * Created with the service and returned on every bind, so all clients share one binder.
     */
    private ServiceBinder mMyBinder = new ServiceBinder();

    public EmptyService() {
    }

    public class ServiceBinder extends Binder {
        public EmptyService getService() {
            return EmptyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.d(TAG, "[onBind] ." );
        return mMyBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.d(TAG, "[onUnbind] ." );
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        LogHelper.d(TAG, "[onCreate] ." );
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(TAG, "[onStartCommand] ." );
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed instead of
        // leaving it stopped.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "[onDestroy] ." );
        super.onDestroy();
    }

}
