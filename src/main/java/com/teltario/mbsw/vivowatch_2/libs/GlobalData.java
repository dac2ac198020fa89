package com.teltario.mbsw.vivowatch_2.libs;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.Watch02BleManager;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

@Deprecated
public class GlobalData {
    private static final String TAG = Tag.Companion.getHEADER() + GlobalData.class.getSimpleName();

    //region define device
    public static class DeviceType {
        /**
         * Watch02, value 2, is the only device type defined.
         */
        public static int Watch02 = 2;
    }

    private static volatile int sType = DeviceType.Watch02;
    // endregion

    // region ble manager
    private static volatile BasicBluetoothLeManager sBleManager = null;
    /**
     * Creates the manager on the first call while the field is still null. Later calls return the
     * stored manager.
     */
    public static BasicBluetoothLeManager getBleManager() {
        if (sBleManager == null)
            sBleManager = new BasicBluetoothLeManager();

        return sBleManager;
    }

    /**
     * Puts the manager of the given device type in place of the current one; tasks holding the old
     * manager see the change and stop.
     */
    public static void changeType(Context context, int type) {
        if (DeviceType.Watch02 == type) {
            sType = type;
            sBleManager = new Watch02BleManager(context.getApplicationContext());
        }
    }
    // endregion
}
