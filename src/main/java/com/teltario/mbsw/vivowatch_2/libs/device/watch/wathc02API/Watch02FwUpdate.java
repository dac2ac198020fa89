/*
 * Drives a firmware update of a watch over Bluetooth LE by sending checksummed command frames
 * through Watch02BleAPI and reading its result fields after each blocking write. start hands off
 * to a background thread that switches the link to high speed, announces the image length and
 * CRC32, opens the transfer, then turns the image into a list of 128-byte chunks and per-page CRC
 * commands. Step3Next sends that list one entry at a time, each callback scheduling the next send,
 * and a final thread closes the transfer, drops the speed, triggers the update and waits for the
 * watch to come back. The cancel flag and the two retry counters are instance state shared by
 * every step. The cancel flag is polled between steps and reported through onDone(false).
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleConnect;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.bluetooth.BleTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

public class Watch02FwUpdate {
    private final String TAG = "Watch02FwUpdate";

    /**
     * Shared instance; since all progress state lives in instance fields, two updates run on the
     * same instance would share one cancel flag and one pair of retry counters.
     */
    private static Watch02FwUpdate singleton = new Watch02FwUpdate();
    public static Watch02FwUpdate getInstance() { return singleton; }
    public Watch02FwUpdate(){
    }

    /**
     * Progress and result callbacks; in the shown code the last argument of every call is the
     * fwVersion string given to start, and they arrive on whatever thread is running the step at
     * the time.
     */
    public interface Watch02FwUpdateListener {
        /**
         * percent is computed as value/max*100; the first call after preparation passes the list
         * size as max, later calls pass size minus one.
         */
        public void onProgress(int percent, int value, int max, String filePath);      //0~100

        public void onDone(boolean success, String filePath);

        /**
         * Fired once Step5TriggerUpdate succeeds, just before the link is dropped for the watch's
         * restart.
         */
        public void onWatchReset();
    }
    private Activity mActivity = null;
    /**
     * Set by cancel on the caller's thread and read by the worker threads and BLE callbacks, hence
     * volatile; a blocking write in progress is not interrupted, the flag only takes effect at the
     * next check.
     */
    private volatile boolean flag_SyncCancel = false;
    private int flag_RetryCount = 0;        // 重試計數
    /**
     * Counts CRC rejections of the current 4096-byte page; reset only when a page CRC is accepted.
     */
    private int flag_PageRetryCount = 0;

    public void cancel() {flag_SyncCancel = true; }

    /**
     * Returns at once after starting the worker thread; when no BLE connection exists,
     * onDone(false) is delivered synchronously on the calling thread instead.
     */
    public void start(Activity activity, String fwVersion, String deviceAddress, byte[]bData, Watch02FwUpdateListener listener) {
        mActivity = activity;
        flag_SyncCancel = false;
        mBtAddress = deviceAddress;
        if(BleService.isConnectBt())
            beginPart(fwVersion, bData, listener);
        else
            handleFail(listener, fwVersion );

    }
    private String mBtAddress = "";
    /**********************************************************************************************************/
    private void beginPart(final String fwVersion, final byte[] bData, final Watch02FwUpdateListener listener) {
        // Every step below blocks on a BLE round trip, so the sequence runs off the caller's
        // thread.
        Thread thInit = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fixed three-second pause before the first command; an interrupt is only logged
                // and the sequence continues.
                try{Thread.sleep(3000);} catch (InterruptedException e){e.printStackTrace();}
                if(flag_SyncCancel){
                    Log.v("TTTTT", "[FWUp] Speed up cancel "+fwVersion);
                    handleFail(listener, fwVersion);
                    return;
                }
                // Up to three attempts: failures with j of 0 or 1 retry, a third failure ends the
                // update.
                for(int j=0 ; j<3 ;j++) {
                    if (SetSpeed(true) == false) {
                        if(j<2) {
                            Log.e("TTTTT", "[FWUp] Speed up retry "+(j+1));
                            continue;
                        }
                        Log.e("TTTTT", "[FWUp] Speed up fail "+fwVersion);
                        handleFail(listener, fwVersion);
                        return;
                    }
                    Log.v("TTTTT", "[FWUp] Speed up "+fwVersion);
                    break;
                }
                if(flag_SyncCancel){
                    Log.v("TTTTT", "[FWUp] Step 1 TriggerUpdate cancel "+fwVersion);
                    handleFail(listener, fwVersion);
                    return;
                }
                // Not retried: a single rejection of the image info fails the update.
                if (Step1FwInfo(fwVersion, bData) == false) {
                    Log.e("TTTTT", "[FWUp] Step1 Fw Info fail "+fwVersion);
                    handleFail(listener, fwVersion);
                    return;
                }
                Log.v("TTTTT", "[FWUp] Step1 Fw Info "+fwVersion);
                if(flag_SyncCancel){
                    Log.v("TTTTT", "[FWUp] Step 2 TriggerUpdate cancel "+fwVersion);
                    handleFail(listener, fwVersion);
                    return;
                }
                for(int j=0 ; j<3 ;j++) {
                    if (Step2TransmitStart() == false) {
                        if(j<2) {
                            Log.e("TTTTT", "[FWUp] Step 2 TransmitStart retry "+(j+1));
                            continue;
                        }
                        Log.e("TTTTT", "[FWUp] Step 2 TransmitStart fail "+fwVersion);
                        handleFail(listener, fwVersion);
                        return;
                    }
                    Log.v("TTTTT", "[FWUp] Step 2 TransmitStart "+fwVersion);
                    break;
                }
                // null only for an empty image, which Step1FwInfo has already rejected.
                ArrayList<UpdateData> list = Step3Prepare(fwVersion, bData);
                if(list ==null){
                    handleFail(listener, fwVersion);
                    return;
                }
                // Counters are reset here because they survive from any earlier run on this
                // instance.
                flag_RetryCount = 0;
                flag_PageRetryCount = 0;
                if (listener != null) { listener.onProgress(0, 0, list.size(), fwVersion);}
                // Sends only the first entry; the rest are sent from BLE callbacks, so this thread
                // finishes immediately.
                Step3Next(listener, fwVersion, list, 0);
            }
        });
        thInit.start();
    }
    /**
     * Runs on the thread started by Step3Next after the last list entry was accepted; no cancel
     * check is made before the transfer is closed.
     */
    private void endPart(final String fwVersion, final Watch02FwUpdateListener listener) {
            if (Step4TransmitEnd() == false) {
                Log.v("TTTTT", "[FWUp] Step 4 TransmitEnd fail "+fwVersion);
                handleFail(listener, fwVersion);
                return;
            }
            Log.v("TTTTT", "[FWUp] Step 4 TransmitEnd "+fwVersion);
            if (SetSpeed(false) == false) {
                Log.e("TTTTT", "[FWUp] Speed low fail "+fwVersion);
                handleFail(listener, fwVersion);
                return;
            }
            Log.v("TTTTT", "[FWUp] Speed low "+fwVersion);
            if(flag_SyncCancel){
                Log.v("TTTTT", "[FWUp] Step 5 TriggerUpdate cancel "+fwVersion);
                handleFail(listener, fwVersion);
                return;
            }
            // After this succeeds there are no more cancel checks; the rest only waits for the
            // watch to reconnect.
            if (Step5TriggerUpdate(true) == false) { // boolean enableABA
                Log.v("TTTTT", "[FWUp] Step 5 TriggerUpdate fail "+fwVersion);
                handleFail(listener, fwVersion);
                return;
            }
            if (listener  != null)
                listener.onWatchReset();
            Watch02BleAPI.getInstance().disConnect();
            Log.v("TTTTT", "[FWUp] Step 5 TriggerUpdate "+fwVersion);
            // Asks the service to suspend for 40 s, then polls every 100 ms with no upper bound
            // until it reports it is suspending.
            Watch02Service.getInstance().setSuspend(40000);
            while (!Watch02Service.getInstance().isSuspending()) {
                try{Thread.sleep(100);} catch (InterruptedException e){e.printStackTrace();}
            }
            // A further fixed 30 s pause, after which a one-minute reconnect deadline starts.
            try{Thread.sleep(30000);} catch (InterruptedException e){e.printStackTrace();}

            long tickWaitOvertime = System.currentTimeMillis() + (1000 * 60);
            checkIsConnect(tickWaitOvertime, fwVersion, listener);
    }
    /**
     * Polls the connection once a second until it is up or the deadline passes, checking the
     * deadline only after each sleep. A connected watch must answer getMcuVersionBlock with
     * Result_GetDevice set before onDone(true) is sent; otherwise it disconnects and recurses with
     * the same deadline, so every retry shares the one minute.
     */
    private void checkIsConnect(long tickWaitOvertime, final String fwVersion, final Watch02FwUpdateListener listener) {

        while(BleService.isConnectBt()==false){
            try{Thread.sleep(1000);}
            catch (InterruptedException e){e.printStackTrace();}
            if(tickWaitOvertime < System.currentTimeMillis())
                break;
        }

        if(BleService.isConnectBt()){
            Watch02BleAPI.getInstance().waitMillisecondCmd("wait enable", 500, null);
            Watch02BleAPI.getInstance().getMcuVersionBlock();
            if(Watch02BleAPI.getInstance().Result_GetDevice) {
                if (listener != null)
                    listener.onDone(true, fwVersion);
            }
            else{
                Watch02BleAPI.getInstance().disConnect();
                checkIsConnect(tickWaitOvertime, fwVersion, listener);
            }
        }
        else{
            if (listener != null)
                listener.onDone(false, fwVersion);

        }
    }

    /**
     * Starts a connect to btAddress and installs a listener for its result. On failure before
     * waitOvertime it calls itself, which issues a new connect and replaces the listener; once the
     * deadline is past it reports onDone(false).
     */
    private void reConnect(final String btAddress, final String fwVersion, final Watch02FwUpdateListener listener, final long waitOvertime) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice newDevice = mBluetoothAdapter.getRemoteDevice(btAddress);
        BleConnect.getInstance().connect(newDevice);
        BleConnect.getInstance().setListener(new BleConnect.BleConnectListener() {
            @Override
            public void onConnect(BluetoothDevice d, String deviceName, boolean isSuccess) {
                Log.v("TTTTT", "Watch connect success = "+isSuccess);
                if(isSuccess){
                            // Short 500 ms wait command queued before success is reported, as in
                            // checkIsConnect.
                            Watch02BleAPI.getInstance().waitMillisecondCmd("wait enable", 500, null);
                    if (listener != null)
                        listener.onDone(true, fwVersion);
                }
                else{
                    if(System.currentTimeMillis() >= waitOvertime) {
                        if (listener != null)
                            listener.onDone(false, fwVersion);
                    }else {
                        reConnect(btAddress, fwVersion, listener, waitOvertime);
                    }
                }
            }
        });
    }
    private void handleFail(Watch02FwUpdateListener listener, String fwVersion ) {
        if (listener  != null) {
            listener.onDone(false, fwVersion);
        }
    }
    /**********************************************************************************************************/
    private boolean SetSpeed(boolean HighSpeed) {
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x58;
        if(HighSpeed)
            cmd[1] = (byte) 0x01;
        else
            cmd[1] = (byte) 0x00;
        cmd[2] = getCheckSum(cmd, 0, 1);
        Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(cmd);
        if(Watch02BleAPI.getInstance().Result_Speed !=0x00 )
            return false;
        return true;
    }
    /**
     * Fifteen-byte info frame, all multi-byte fields little-endian. Bytes 2 to 5 carry the
     * constant 101, not the fwVersion argument. Bytes 6 to 9 carry the image length, so 5000
     * (0x1388) gives 0x88, 0x13, 0, 0. Bytes 10 to 13 carry the CRC32 of the whole image, and byte
     * 14 is a checksum over bytes 0 to 13.
     */
    private boolean Step1FwInfo(String fwVersion, byte[] bData) {
        if(bData.length<=0) {
            return false;
        }
        byte[] cmd = new byte[15];
        cmd[0] = (byte) 0x49;
        cmd[1] = (byte) 0x10;
        long fwVer = 101;
        cmd[2] = (byte) (fwVer&0xFF);
        cmd[3] = (byte) ((fwVer>>8)&0xFF);
        cmd[4] = (byte) ((fwVer>>16)&0xFF);
        cmd[5] = (byte) ((fwVer>>24)&0xFF);
        long len = bData.length;
        cmd[6] = (byte) (len&0xFF);
        cmd[7] = (byte) ((len>>8)&0xFF);
        cmd[8] = (byte) ((len>>16)&0xFF);
        cmd[9] = (byte) ((len>>24)&0xFF);
        long crc32 = getCRC32(bData);

        cmd[10] = (byte) (crc32&0xFF);
        cmd[11] = (byte) ((crc32>>8)&0xFF);
        cmd[12] = (byte) ((crc32>>16)&0xFF);
        cmd[13] = (byte) ((crc32>>24)&0xFF);
        cmd[14] = getCheckSum(cmd, 0, 13);

        Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(cmd);
        if (Watch02BleAPI.getInstance().Result_FwInfo != 0)
            return false;

        return true;
    }
    /**
     * Opens the chunk transfer; Step4TransmitEnd sends the same opcode with 0x02 and both read
     * Status_Transmit.
     */
    private boolean Step2TransmitStart() {

        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x53;
        cmd[1] = (byte) 0x01;
        cmd[2] = getCheckSum(cmd, 0, 1);
        Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(cmd);
        if (Watch02BleAPI.getInstance().Status_Transmit != 0)
            return false;

        return true;

    }
    /**
     * One entry of the send list; mType decides whether Step3Next sends it with
     * fwUpdateTransmitData or fwUpdateWriteCommand.
     */
    private class UpdateData{
        public byte[] mData;
        public int mType;       //0:firware data, 1:crc command
        public UpdateData(byte[] data, int type){
            mData = data;
            mType = type;
        }
    }
    /**
     * Splits the image into 128-byte chunks, each prefixed by its 4-byte little-endian offset, and
     * appends a CRC command after every 32nd chunk and after the last one. With 32 chunks per page
     * each CRC covers 4096 bytes. For 5000 bytes: 40 chunks, the last holding 8 bytes, a CRC after
     * chunk 31 for offset 0 and size 4096, and one after chunk 39 for offset 4096 and size 904, 42
     * entries in all.
     */
    private ArrayList<UpdateData> Step3Prepare(String fwVersion, byte[] bData) {
        final ArrayList<UpdateData> listCmd = new ArrayList<>();
        if(bData.length<=0) {
            return null;
        }
        int dataLength = 128;
        float f = (float)bData.length / dataLength;
        int iCount = (int) Math.ceil(f);
        long pos = 0;
        for (int i = 0; i < iCount; i++) {
            // Exclusive end of this chunk; only the final chunk of an image whose length is not a
            // multiple of 128 is shortened to the remainder.
            int index = i * dataLength + dataLength;
            if (index > bData.length)
                index = i * dataLength + bData.length % dataLength;

            byte[] b = new byte[4];
            b[0] = (byte) (pos & 0xFF);
            b[1] = (byte) ((pos >> 8) & 0xFF);
            b[2] = (byte) ((pos >> 16) & 0xFF);
            b[3] = (byte) ((pos >> 24) & 0xFF);
            pos += dataLength;
            byte[] buf1 = Arrays.copyOfRange(bData, i*dataLength, index);
            byte[] buf = new byte[b.length + buf1.length];
            System.arraycopy(b, 0, buf, 0    ,          b.length);
            System.arraycopy(buf1, 0   , buf, b.length, buf1.length);

            listCmd.add(new UpdateData(buf, 0));

            int rows = 32;
            if ((((i + 1) % rows == 0 && i != 0) || i == iCount - 1)) {
                // Integer division already truncates, so this is the zero-based page number of
                // chunk i.
                int crcIdx = (int) Math.floor(i / rows);
                // CRC frame: opcode, page offset in bytes 1 to 4, page size in bytes 5 to 6 with 7
                // and 8 zero, page CRC32 in bytes 9 to 12, checksum over 0 to 12.
                byte[] crcCmd = new byte[14];

                long crcPos = 4096 * crcIdx;
                crcCmd[0] = (byte) 0x43;
                crcCmd[1] = (byte) (crcPos & 0xFF);
                crcCmd[2] = (byte) ((crcPos >> 8) & 0xFF);
                crcCmd[3] = (byte) ((crcPos >> 16) & 0xFF);
                crcCmd[4] = (byte) ((crcPos >> 24) & 0xFF);
                int sizeValue;
                // Full pages report 4096; the final page reports the bytes left after its start
                // offset.
                if (bData.length - crcIdx*4096 >= rows*dataLength)
                    sizeValue = rows * dataLength;
                else
                    sizeValue = bData.length - crcIdx*4096;
                crcCmd[5] = (byte) (sizeValue & 0xFF);
                crcCmd[6] = (byte) ((sizeValue >> 8) & 0xFF);
                crcCmd[7] = 0;
                crcCmd[8] = 0;
                byte[] buf2 = Arrays.copyOfRange(bData, crcIdx*4096, (crcIdx*4096)+sizeValue);
                long crc32 = getCRC32(buf2);

                crcCmd[9] =  (byte) (crc32 & 0xFF);
                crcCmd[10] = (byte) ((crc32 >> 8) & 0xFF);
                crcCmd[11] = (byte) ((crc32>>16) & 0xFF);
                crcCmd[12] = (byte) ((crc32>>24) & 0xFF);
                crcCmd[13] = getCheckSum(crcCmd, 0, 12);
                Watch02BleAPI.getInstance().waitMillisecondCmd("crc", 20, null);
                listCmd.add(new UpdateData(crcCmd, 1));
            }
        }

        return listCmd;
    }
    /**
     * Sends entry index and, from the write callback, calls itself for the next or a repeated
     * entry, so the send loop continues on the callback's thread rather than by iteration. A
     * non-empty image always yields at least one chunk and one CRC entry, so max is at least 1 and
     * the division below is defined.
     */
    private void Step3Next(final Watch02FwUpdateListener listener, final String fwVersion, final ArrayList<UpdateData> list, final int index) {
        if(flag_SyncCancel) {
            handleFail(listener, fwVersion);
            return;
        }
        if(index >= list.size()) {
            Log.v("TTTTT", "[FWUp] Step 3 Transmit Complete.");
            final int max = list.size()-1;
            if (listener != null) {listener.onProgress(100, max, max, fwVersion);}

            // The end steps block, so they run on a fresh thread instead of the one that delivered
            // the last callback.
            Thread th= new Thread(new Runnable() {
                @Override
                public void run() {
                    endPart(fwVersion, listener);
                }
            });
            th.start();
            return;
        }

        final UpdateData item = list.get(index);
        final int max = list.size()-1;
        // With 42 entries max is 41, so index 20 reports (20/41)*100 truncated to 48.
        final int percent = (int)( ((float)index / (float)max) * 100);
        if (listener != null) {listener.onProgress(percent, index, max, fwVersion);}
        if(item.mType==0){
            Watch02BleAPI.getInstance().fwUpdateTransmitData(item.mData, new BleTransfer.BleWaitListener() {
                @Override
                public void onContinute(String val) {
                    if (Watch02BleAPI.getInstance().Status_Firmware == 0) {  //0x00 = successful    0x01 = fail
                        flag_RetryCount = 0;
                        Step3Next(listener, fwVersion, list, index + 1);
                    } else {
                        // Three resends after the first attempt, four tries in total, before the
                        // update fails; the counter resets on any accepted chunk.
                        if (flag_RetryCount >= 3){
                            handleFail(listener, fwVersion);
                            return;
                        }
                        flag_RetryCount += 1;
                        Step3Next(listener, fwVersion, list, index);
                    }
                }
            });
        }
        else if(item.mType==1){
            Watch02BleAPI.getInstance().fwUpdateWriteCommand(item.mData, new BleTransfer.BleWaitListener() {
                @Override
                public void onContinute(String val) {
                    if (Watch02BleAPI.getInstance().Status_CRC32 == 0) {  //0x00 = successful    0x01 = fail
                        flag_RetryCount = 0;
                        flag_PageRetryCount = 0;
                        Step3Next(listener, fwVersion, list, index + 1);
                    } else {
                        Log.e("TTTTT", "[FWUp] Step 3 CRC Error.");
                        // A rejected page CRC resends the whole page from its first chunk; a page
                        // gets at most four attempts before the update fails.
                        if (flag_PageRetryCount >= 3){
                            handleFail(listener, fwVersion);
                            return;
                        }
                        flag_PageRetryCount += 1;
                        // Walks back to the first chunk after the previous CRC entry. In the
                        // 42-entry example a rejection at entry 41 restarts at entry 33, which
                        // holds chunk 32.
                        int start = index;
                        while (start > 0 && list.get(start - 1).mType == 0)
                            start--;
                        Step3Next(listener, fwVersion, list, start);
                    }
                }
            });
        }
    }
    /**
     * Blocking variant of the chunk and CRC steps that reads the image from the path given as
     * fwVersion. Each chunk is resent until Status_Firmware reads 0, while a failed page CRC is
     * only logged and sending continues.
     */
    private void Step3SendFw(String fwVersion, Watch02FwUpdateListener listener) {
        byte[] bData = LoadFile(fwVersion);
        if(bData.length<=0) {
            return;
        }
        int dataLength = 128;
        float f = (float)bData.length / dataLength;
        int iCount = (int) Math.ceil(f);
        long pos = 0;
        if(listener !=null)
            listener.onProgress(0, 0, iCount, fwVersion);

        for (int i = 0; i < iCount; i++) {

            int index = i * dataLength + dataLength;
            if (index > bData.length)
                index = i * dataLength + bData.length % dataLength;

            byte[] b = new byte[4];
            b[0] = (byte) (pos & 0xFF);
            b[1] = (byte) ((pos >> 8) & 0xFF);
            b[2] = (byte) ((pos >> 16) & 0xFF);
            b[3] = (byte) ((pos >> 24) & 0xFF);
            pos += dataLength;
            byte[] buf1 = Arrays.copyOfRange(bData, i*dataLength, index);

            byte[] buf = new byte[b.length + buf1.length];

            System.arraycopy(b, 0, buf, 0, b.length);
            System.arraycopy(buf1, 0, buf, b.length, buf1.length);
            if(i%4 ==0) {
            }
            // Percent against iCount minus one, so chunk 39 of 40 reports 100.
            int percent = (int)( ((float)i / (float)(iCount-1)) * 100);
            if(listener !=null)
                listener.onProgress(percent, i, iCount, fwVersion);

            while(true){
                Watch02BleAPI.getInstance().fwUpdateTransmitDataBlock(buf);
                if (Watch02BleAPI.getInstance().Status_Firmware == 0x00) {  //0x00 = successful    0x01 = fail
                    break;  // 收到正常狀態跳到下一筆
                } else {
                    Log.e("TTTTT", "[FWUp] Step 3 Transmit retry:"+i);
                    continue;  // 重傳資料
                }
            }
            int rows = 32;
            if ((((i + 1) % rows == 0 && i != 0) || i == iCount - 1)) {
                int crcIdx = (int) Math.floor(i / rows);
                byte[] crcCmd = new byte[14];

                long crcPos = 4096 * crcIdx;
                crcCmd[0] = (byte) 0x43;
                crcCmd[1] = (byte) (crcPos & 0xFF);
                crcCmd[2] = (byte) ((crcPos >> 8) & 0xFF);
                crcCmd[3] = (byte) ((crcPos >> 16) & 0xFF);
                crcCmd[4] = (byte) ((crcPos >> 24) & 0xFF);
                int sizeValue;
                if (bData.length - crcIdx*4096 >= rows*dataLength)
                    sizeValue = rows * dataLength;
                else
                    sizeValue = bData.length - crcIdx*4096;
                crcCmd[5] = (byte) (sizeValue & 0xFF);
                crcCmd[6] = (byte) ((sizeValue >> 8) & 0xFF);
                crcCmd[7] = 0;
                crcCmd[8] = 0;
                byte[] buf2 = Arrays.copyOfRange(bData, crcIdx*4096, (crcIdx*4096)+sizeValue);
                long crc32 = getCRC32(buf2);

                crcCmd[9] =  (byte) (crc32 & 0xFF);
                crcCmd[10] = (byte) ((crc32 >> 8) & 0xFF);
                crcCmd[11] = (byte) ((crc32>>16) & 0xFF);
                crcCmd[12] = (byte) ((crc32>>24) & 0xFF);
                crcCmd[13] = getCheckSum(crcCmd, 0, 12);
                Watch02BleAPI.getInstance().waitMillisecondCmd("crc", 20, null);
                // Logs page number, offset, size and CRC in hex for matching against what the
                // watch reports.
                String info = String.format("pageNo=%d crcPos=0x%x len=0x%x crc32=0x%x", crcIdx, crcPos, sizeValue, crc32);
                Log.v("TTTTT", info);
                Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(crcCmd);

                if (Watch02BleAPI.getInstance().Status_CRC32 == 0x00) {  //0x00 = successful    0x01 = fail
                }
                else{
                    Log.e("TTTTT", "CRC32 error:"+Watch02BleAPI.getInstance().Status_CRC32+" i:"+i);
                }
            }
        }

    }
    private boolean Step4TransmitEnd() {

        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0x53;
        cmd[1] = (byte) 0x02;
        cmd[2] = getCheckSum(cmd, 0, 1);
        Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(cmd);
        if (Watch02BleAPI.getInstance().Status_Transmit != 0)
            return false;

        return true;

    }
    /**
     * Four-byte trigger frame: opcode, a fixed second byte, 1 or 0 for enableABA, then a checksum
     * over bytes 0 to 2; success is Status_Trigger equal to 0.
     */
    private boolean Step5TriggerUpdate(boolean enableABA) {

        byte[] cmd = new byte[4];
        cmd[0] = (byte) 0x54;
        cmd[1] = (byte) 0x10;
        cmd[2] = (enableABA)?(byte) 0x01:(byte) 0x00;
        cmd[3] = getCheckSum(cmd, 0, 2);
        Watch02BleAPI.getInstance().fwUpdateWriteCommandBlock(cmd);
        if (Watch02BleAPI.getInstance().Status_Trigger != 0)
            return false;

        return true;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read; an IOException is
     * swallowed, leaving null if it was thrown before the buffer was allocated.
     */
    private byte[] LoadFile(String filePath) {
        byte[] buffer = null;

        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);

            int size = fis.available();
            buffer = new byte[size];
            fis.read(buffer);
            fis.close();

        } catch (IOException e) {
        }
        return buffer;
    }
    /**
     * Standard CRC-32 from java.util.zip; the value occupies the low 32 bits of the long, which
     * callers split into four little-endian bytes.
     */
    public long getCRC32(byte[] bData) {
        CRC32 fileCRC32 = new CRC32();
        fileCRC32.update(bData);
        return fileCRC32.getValue();
    }
    /**
     * Two's-complement checksum: (byte)0xff is -1, so the result is minus the byte sum modulo 256,
     * and the covered bytes plus the checksum add to zero modulo 256.
     */
    private byte getCheckSum(byte[] aryData) {
        byte sum = 0;
        for (byte aByte : aryData)
            sum += aByte;
        return ((byte) (((byte) 0xff-sum)+1));
    }
    /**
     * Same checksum over aryData[start] through aryData[end], end included, so (cmd, 0, 1) covers
     * two bytes.
     */
    private byte getCheckSum(byte[] aryData, int start, int end) {
        byte sum = 0;
        for (int i=start; i<=end; ++i)
            sum += aryData[i];
        return ((byte) (((byte) 0xff-sum)+1));
    }
}
