/*
 * A single, process-wide Observable that tells registered observers about Bluetooth sync,
 * connection, GPS and user-info sync events. Each notification passes a NOTIFY_TYPE value as its
 * argument so observers can tell the events apart. The syncing flag is the only state it keeps.
 */
package com.teltario.mbsw.vivowatch_2.model;

import java.util.Observable;

public class BleStatus extends Observable {

    private static final BleStatus ourInstance = new BleStatus();

    public static BleStatus getInstance() {
        return ourInstance;
    }

    private boolean isBleSyncing;

    private BleStatus() {
        isBleSyncing = false;
    }

    /**
     * notifyObservers runs on every call, but java.util.Observable only delivers after setChanged.
     * Setting the flag to its current value therefore notifies no one.
     */
    public synchronized void setBleSyncing(boolean isBleSyncing) {
        if (this.isBleSyncing != isBleSyncing) {
            this.isBleSyncing = isBleSyncing;
            setChanged();
        }
        notifyObservers(NOTIFY_TYPE.BLE_SYNC_STATUS);
    }

    /**
     * This getter is not synchronized, unlike the setter.
     */
    public boolean isBleSyncing() {
        return isBleSyncing;
    }

    /**
     * These notify methods call setChanged each time, so every call reaches the observers even
     * when nothing else changed.
     */
    public synchronized void notifyGpsComplete() {
        setChanged();
        notifyObservers(NOTIFY_TYPE.GPS_SYNC_COMPLETE);
    }

    public synchronized void notifyBleConnectStatusChanged() {
        setChanged();
        notifyObservers(NOTIFY_TYPE.BLE_CONNECT_STATUS_CHANGED);
    }

    public synchronized void notifySyncGetUserInfoDone() {
        setChanged();
        notifyObservers(NOTIFY_TYPE.SYNC_GET_USER_INFO_DONE);
    }

    public enum NOTIFY_TYPE {
        BLE_SYNC_STATUS,
        BLE_CONNECT_STATUS_CHANGED,
        GPS_SYNC_COMPLETE,
        SYNC_DAILY_DONE,
        SYNC_GET_USER_INFO_DONE;
    }
}
