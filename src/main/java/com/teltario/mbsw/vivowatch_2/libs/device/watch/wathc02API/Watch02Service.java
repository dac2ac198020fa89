/*
 * Keeps the app connected to one watch by running a watchdog task on a single-thread executor that
 * queues itself again after each pass. initWithService or initWithActivity must run first, to set
 * up BleConnect and install the local connection listener. start or cheangeDevice then chooses the
 * address and starts the loop. Each pass checks link health, reconnects when BleConnect is idle,
 * or disconnects another holder, then sleeps 20 s and queues the next pass. After a successful
 * connect, the listener issues a series of Watch02BleAPI reads and stores the results in
 * UserConfigs. Only after the final wait does it set IsReady and notify both kinds of listener.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleConnect;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsCalibrationMgr;
import com.teltario.mbsw.vivowatch_2.utils.docsLogcat.DocsLogCatMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class Watch02Service{

    /**
     * Created eagerly, but the constructor is public, and each instance has its own executor and
     * state.
     */
    private static Watch02Service singleton = new Watch02Service();

    public static Watch02Service getInstance() {
        return singleton;
    }

    public Watch02Service() {
        mExecutor = Executors.newFixedThreadPool(1);
    }

    private ExecutorService mExecutor = null;

    /**
     * Set only by initWithService; initWithActivity checks it to tell whether setup has already
     * run.
     */
    private Context mContext = null;

    /**
     * Stays empty until the first device change, and exeWiat reads it, so exeWiat needs a device
     * chosen first.
     */
    private String mBtAddress = "";
    private BleConnect.BleConnectListener outsideListener = null;

    /**
     * Cleared when a connect attempt starts and set only after the post-connect command series
     * finishes.
     */
    public boolean IsReady=false;

    private boolean flag_stop = false; // 是否停止監控迴圈

    /**
     * The next watchdog pass reads this value once and then resets it to 0.
     */
    private int mSuspend = 0;//讓Service暫停的毫秒數
    private boolean mIsSuspend = false;//Service是否暫停中

    /**
     * Starts at -1 so the first pass sends a callback whether or not the watch is connected. After
     * that it is 0 when disconnected and 1 when ready.
     */
    private int statusConnect = -1;//是否連上手錶
    /**
     * Counts passes in a row in which the link is down but BleConnect still has work running or
     * queued.
     */
    private int mOtherConnectCount = 0;//被其他APP連接的次數

    public interface  Watch02ServiceListener{ //是否連上手錶
        void onConnect(boolean isEnable);
    }
    /**
     * Register and copy both lock on this list. Callbacks iterate over a copy, so a listener may
     * register during a callback.
     */
    public ArrayList<Watch02ServiceListener> onListensrs = new ArrayList<>();

    /**
     * BleConnect is initialised before the listener is installed, and installing it replaces any
     * listener BleConnect already had.
     */
    public void initWithService(Context context){
        DocsLogCatMgr.getInstance().setSheetFromDir();
        mContext =  context;
        BleConnect.getInstance().init(context);
        setLocalListener(context);
    }

    /**
     * Only the first call made before any context is known also runs service setup, using the
     * activity as the context.
     */
    public void initWithActivity(Activity activity){
        DocsLogCatMgr.getInstance().setSheetFromDir();
        BleConnect.getInstance().setActivity(activity);
        if (mContext == null) {
            initWithService(activity);
        }
    }

    /**
     * Window flags must be changed on the UI thread, so the change is posted through
     * runOnUiThread.
     */
    public void setScreenKeepOn(final Activity activity, final boolean bIsON) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bIsON) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    /**
     * 讓Service停止一定秒數, 即不要讓Service 跟手錶連線
     * @param ms 暫停的毫秒
     */
    public void setSuspend(int ms){  mSuspend = ms; }
    public boolean isSuspending(){  return mIsSuspend; }


    /**
     * Duplicates are skipped by equals, so the same listener is never called twice per event.
     */
    public void setCheckIsConnectListener(Watch02ServiceListener listen)
    {
        synchronized (onListensrs) {
            if ( !onListensrs.contains(listen))
            {
                onListensrs.add(listen);
            }
        }
    }

    private ArrayList<Watch02ServiceListener> copyListeners() {
        synchronized (onListensrs) {
            return new ArrayList<>(onListensrs);
        }
    }

    /**
     * This listener receives the final connect result after the internal setup and notifications.
     */
    public void setListener(BleConnect.BleConnectListener listener) {
        outsideListener = listener;
    }

    /**
     * With a single worker thread, this is 0 or 1.
     */
    public  int getActivityCount(){
        int ActivyCount = -1;
        if (mExecutor instanceof ThreadPoolExecutor) {
            ActivyCount = ((ThreadPoolExecutor) mExecutor).getActiveCount();
        }
        return ActivyCount;
    }

    /**
     * The running watchdog pass counts as well, so one pass running with nothing queued gives 1.
     */
    public int getNotCompletedCount(){
        int NotCompletedCount = -1;
        if (mExecutor instanceof ThreadPoolExecutor) {
            NotCompletedCount = ((((ThreadPoolExecutor) mExecutor).getQueue().size()) + ((ThreadPoolExecutor) mExecutor).getActiveCount());
        }
        return NotCompletedCount;
    }

    /**
     * Only sets a flag. The loop ends when the next pass starts, sees the flag and clears it.
     */
    public void stop(){
        flag_stop = true;
    }

    public void start(String btAddress){
        start(btAddress,false);
    }
    /**
     * Only 17-character addresses, the colon-separated MAC form, start anything; any other length
     * is silently ignored.
     */
    public void start(String btAddress, boolean IsForce){
        if (btAddress.length() == 17){
            cheangeDevice(btAddress, IsForce);
        }
    }

    public void cheangeDevice(String btAddress){
        cheangeDevice(btAddress, false);
    }
    public void cheangeDevice(String btAddress, boolean IsForce){
        // Without IsForce, the same address (ignoring case) changes nothing, so calling start
        // again does not create a second loop.
        if ( (IsForce) || (!mBtAddress.equalsIgnoreCase(btAddress)) ) {
            // Setting the stop flag first makes a watchdog pass that is already queued end instead
            // of reconnecting to the old device.
            stop();

            // Spins on the caller's thread, calling setStatusFail, until BleConnect reports no
            // running and no queued work. The caller is blocked until then.
            do{
                BleConnect.getInstance().setStatusFail();
            }while((BleConnect.getInstance().getActivityCount()!= 0) || (BleConnect.getInstance().getNotCompletedCount()!= 0));

            flag_stop = false;

            Log.v("TTTTT", "Watch02Service cheangeDevice:" + btAddress);
            DocsLogCatMgr.getInstance().add("Watch02Service", "change Device:" + btAddress);

            // The new address is stored before the loop starts, because exeWiat later reads it to
            // build the device.
            mBtAddress = btAddress;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = adapter.getRemoteDevice(mBtAddress);
            exeWatchDog(device);
        }
    }

    /**
     * The sleep happens on the single worker, so every other queued pass waits behind it before
     * this method starts its own pass.
     */
    public void exeWiat(long millis){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.v("Watch02Service", "exeWiat :" + millis);
                DocsLogCatMgr.getInstance().add("Watch02Service", "exeWiat:" +millis);
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(mBtAddress);
                exeWatchDog(device);
            }
        };
        mExecutor.execute(runnable);
    }

    private void exeWatchDog(final BluetoothDevice device){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.v("Watch02Service", "exeWatchDog :" +getNotCompletedCount());
                // 是否停止監控迴圈
                if (flag_stop){
                    // Clearing the flag and not queuing another pass is what ends the loop.
                    flag_stop = false;

                }else{

                    // Suspension blocks the only worker thread, which delays this check. While it
                    // lasts, isSuspending returns true.
                    if ( mSuspend>0 ){
                        try {
                            mIsSuspend = true;
                            Thread.sleep(mSuspend);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mSuspend = 0;
                        mIsSuspend = false;
                    }

                    if (BleConnect.getInstance().isConnected()) {
                        // 如果超過一定時間，表示藍芽已斷線。
                        long dieTime = System.currentTimeMillis() -  Watch02BleAPI.getInstance().NotifyLastTick;
                        if (dieTime >= 120000) {
                            Log.e("TTTTT", "Watch02Service maybe ble is die force disconnect:" + dieTime);
                            DocsLogCatMgr.getInstance().add("Watch02Service", "maybe ble is die force disconnect:" + dieTime);
                            BleConnect.getInstance().disconnect(0);
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (( 40000 <= dieTime ) && ( dieTime < 120000 )) {
                            Watch02BleAPI.getInstance().setTime(null, null);
                        }
                    } else {

                        // 更新UI連線狀態
                        if (statusConnect != 0 ) {
                            statusConnect = 0;
                            for (Watch02ServiceListener onListen : copyListeners()) {
                                if (onListen!=null){
                                    onListen.onConnect(false);
                                }
                            }
                        }

                        // BleConnect is idle, so a new connect starts. Its result arrives at the
                        // listener installed in setLocalListener.
                        if ((BleConnect.getInstance().getActivityCount() <= 0) && (BleConnect.getInstance().getNotCompletedCount() <= 0)){
                            IsReady = false;
                            Log.v("TTTTT", "Watch02Service try connect");
                            DocsLogCatMgr.getInstance().add("Watch02Service", "try connect");
                            mOtherConnectCount = 0;
                            BleConnect.getInstance().connect(device);
                        }else{//被其他APP連接
                            // At 20 s per pass, the tenth busy pass in a row comes after about 200
                            // s, and then the link is dropped so this app can connect.
                            mOtherConnectCount++;
                            if (mOtherConnectCount >= 10) {//被其他APP連接約 3~5 分鐘 ，強制斷藍芽釋放來給本APP
                                mOtherConnectCount = 0;
                                BleConnect.getInstance().disconnect(0);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        // Sets the pace of the watchdog: one check about every 20 s, plus any
                        // suspension or disconnect pause.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The running pass counts as 1, so 1 or less means nothing else is queued. If
                    // exeWiat or cheangeDevice has already queued a pass, this one does not add a
                    // second, which keeps a single loop.
                    if (getNotCompletedCount() <=  1) {
                        exeWatchDog(device);
                    }
                }
            }
        };
        mExecutor.execute(runnable);
    }

    private void setLocalListener(Context context){
        final UserConfigs uc = UserConfigs.getInstance();
        // Replaces any listener BleConnect already had, so outside code that wants connect results
        // must use setListener here instead.
        BleConnect.getInstance().setListener(new BleConnect.BleConnectListener() {
            @Override
            public void onConnect(final BluetoothDevice device, final String name, final boolean success) {
                if (success){
                    DocsCalibrationMgr.getInstance().setUserInfo(uc.getUserProfileGender(),uc.getUserProfileAge(),uc.getUserProfileHeight(),uc.getUserProfileWeight());
                    // A link that connected but fails this check is dropped and reported as a
                    // failure, and setup is skipped. The next idle watchdog pass tries again.
                    if (BleService.isConnectBt()){
                        Log.v("TTTTT", "Watch Dog success = true");
                        DocsLogCatMgr.getInstance().add("Watch02Service", "Watch Dog success");
                    }else{
                        Log.e("TTTTT", "Service notify or indication is fail");
                        DocsLogCatMgr.getInstance().add("Watch02Service", "Service notify or indication is fail");
                        BleConnect.getInstance().disconnect(0);
                        if (outsideListener!=null){
                            outsideListener.onConnect(device,name,false);
                        }
                        return;
                    }

                    // The calls below are issued one after another. Each reports through its own
                    // BleWaitListener, and its callback reads the result from Watch02BleAPI
                    // fields.
                    Watch02BleAPI.getInstance().waitMillisecondCmd("wait enable", 500, null);

                    Watch02BleAPI.getInstance().getSerialNumber(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {
                            Log.v("TTTTT", "SN:" +Watch02BleAPI.getInstance().SerialNumber);
                            DocsLogCatMgr.getInstance().add("Watch02Service", "SN:" + Watch02BleAPI.getInstance().SerialNumber);
                            // The serial number is stored only when it is non-empty, so a failed
                            // read keeps the saved value.
                            if ((Watch02BleAPI.getInstance().SerialNumber != null) && (Watch02BleAPI.getInstance().SerialNumber.length()>0)){
                                uc.setPairedWatchSerialNumber(Watch02BleAPI.getInstance().SerialNumber);
                            }

                        }
                    });

                    Watch02BleAPI.getInstance().getFwVersion(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {
                            Log.v("TTTTT", "FwVersion:" + Watch02BleAPI.getInstance().FwVersion);
                            DocsLogCatMgr.getInstance().add("Watch02Service", "FwVersion:" + Watch02BleAPI.getInstance().FwVersion);
                            // As with the serial number, an empty firmware version leaves the
                            // stored value unchanged.
                            if (Watch02BleAPI.getInstance().FwVersion.length()>0){
                                uc.setPairedWatchFwVersion(Watch02BleAPI.getInstance().FwVersion);
                            }
                        }
                    });
                    Watch02BleAPI.getInstance().getBattery(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {
                            Log.v("TTTTT", "Battery:" + uc.getPairedWatchBattery());
                            DocsLogCatMgr.getInstance().add("Watch02Service", "Battery:" + uc.getPairedWatchBattery());
                        }
                    });

                    Watch02BleAPI.getInstance().getDeviceParameters(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {

                            Log.v("TTTTT", "BgBpMeasurePeriod:" + ((Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0) ? "ON" : "OFF"));
                            Log.v("TTTTT", "BgBpMeasurePeriod:" + Watch02BleAPI.getInstance().BgBpMeasurePeriod );

                            DocsLogCatMgr.getInstance().add("Watch02Service", "BgBpMeasurePeriod:" + ((Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0) ? "ON" : "OFF"));
                            DocsLogCatMgr.getInstance().add("Watch02Service", "BgBpMeasurePeriod:" + Watch02BleAPI.getInstance().BgBpMeasurePeriod );

                            // The switch and period are stored only when the period is above 0, so
                            // a 0 reading leaves the saved settings unchanged. The language is
                            // stored every time.
                            if (Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0) {
                                uc.setBackgroundMeasureSwitch_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod > 0);
                                uc.setBackgroundMeasureValue_BP(Watch02BleAPI.getInstance().BgBpMeasurePeriod);
                            }

                            uc.setPairedWatchLanguage(Watch02BleAPI.getInstance().LanguageId);
                        }
                    });

                    Watch02BleAPI.getInstance().getDailyActivitySummary(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {
                            Log.v("TTTTT", "Steps:" +uc.getLastDaySteps());
                            Log.v("TTTTT", "Calorie:" + uc.getLastDayTotalCalories());
                            DocsLogCatMgr.getInstance().add("Watch02Service", "Steps:" + uc.getLastDaySteps());
                            DocsLogCatMgr.getInstance().add("Watch02Service", "Calorie:" + uc.getLastDayTotalCalories());
                        }
                    });
                    Watch02BleAPI.getInstance().getDevicesVersionAll(new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {

                            // If the first read fails, it is tried once more. If the retry also
                            // fails, the stored version list is left as it was.
                            if ( Watch02BleAPI.getInstance().Result_GetDevice ){
                                Log.v("TTTTT", "load all devices fw");
                                DocsLogCatMgr.getInstance().add("Watch02Service", "load all devices fw");
                                List<String> ALL_DeviceVersion = Arrays.asList(Watch02BleAPI.getInstance().DeviceFw);
                                uc.setPairedWatchDeviceVersion(ALL_DeviceVersion);
                            }else{
                                Watch02BleAPI.getInstance().getDevicesVersionAll(new BleTransfer.BleWaitListener() {
                                    @Override
                                    public void onContinute(String cmd) {
                                        Log.v("TTTTT", "load all devices fw");
                                        DocsLogCatMgr.getInstance().add("Watch02Service", "load all devices fw");
                                        if ( Watch02BleAPI.getInstance().Result_GetDevice ){
                                            List<String> ALL_DeviceVersion = Arrays.asList(Watch02BleAPI.getInstance().DeviceFw);
                                            uc.setPairedWatchDeviceVersion(ALL_DeviceVersion);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    Watch02BleAPI.getInstance().setDeviceSpeed(true, null);

                    // This last wait's callback is the point where setup is considered finished.
                    Watch02BleAPI.getInstance().waitMillisecondCmd("wait enable", 500, new BleTransfer.BleWaitListener() {
                        @Override
                        public void onContinute(String cmd) {
                            Log.v("TTTTT", "finish enable");
                            DocsLogCatMgr.getInstance().add("Watch02Service", "finish enable");
                            IsReady=true;
                            // true is sent only on a change from -1 or 0, so a reconnect after a
                            // disconnect notifies again.
                            if (statusConnect!=1){
                                statusConnect=1;
                                for (Watch02ServiceListener onListen : copyListeners()) {
                                    if (onListen!=null){
                                        onListen.onConnect(true);
                                    }
                                }
                            }
                            // The outside listener is told after the registered listeners, and
                            // only once setup has finished.
                            if (outsideListener!=null){
                                outsideListener.onConnect(device,name,success);
                            }
                        }
                    } );

                }else{
                    Log.v("TTTTT", "Watch Dog success = false");
                    DocsLogCatMgr.getInstance().add("Watch02Service", "Watch Dog success = false");
                    // A failed connect is dropped and reported. The watchdog tries again on a
                    // later pass once BleConnect is idle.
                    BleConnect.getInstance().disconnect(0);
                    if (outsideListener!=null){
                        outsideListener.onConnect(device,name,false);
                    }
                }
            }
        });
    }

}
