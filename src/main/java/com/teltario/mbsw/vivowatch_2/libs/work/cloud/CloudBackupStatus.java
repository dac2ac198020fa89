/*
 * Process-wide singleton holding the current cloud backup state: whether a backup is running, its
 * date string, and whether it was automatic. It notifies java.util.Observable observers on every
 * update.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud;

import java.util.Observable;

public class CloudBackupStatus extends Observable {
    private final String TAG = CloudBackupStatus.class.getSimpleName();

    private static final CloudBackupStatus ourInstance = new CloudBackupStatus();

    private boolean isBackingUp = false;
    private String backupDate = "";
    private boolean isAutoBackup = false;

    public static CloudBackupStatus getInstance() {
        return ourInstance;
    }

    private CloudBackupStatus() {

    }

    /**
     * All three values are written before observers are notified, so observers can read the new
     * date and auto flag through the getters. setChanged is required, because notifyObservers does
     * nothing without it.
     */
    public synchronized void setBackingUp(boolean isBackingUp, String backupDate, boolean isAutoBackup) {
        this.isBackingUp = isBackingUp;

        this.backupDate = backupDate;

        this.isAutoBackup = isAutoBackup;

        setChanged();
        notifyObservers(isBackingUp);   // observers receive the new backing-up state
    }

    public boolean isBackingUp() {
        return isBackingUp;
    }

    public  String backupDate() {
        return backupDate;
    }

    public boolean isAutoBackup() {
        return isAutoBackup;
    }

}
