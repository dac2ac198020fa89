/*
 * A plain public-field holder for one device entry, made up of an item type, a device id, a
 * connection status and an image resource. Equality and hashing depend only on the device id, so
 * entries that differ only in status or image count as the same device in sets and list lookups.
 */
package com.teltario.mbsw.vivowatch_2.matrix.device;

import android.text.TextUtils;

import com.teltario.mbsw.vivowatch_2.R;

@Deprecated
public class DeviceItem {

    ////
    /// status
    //--------------------------------------------
    public static final int DEVICE_ITEM_TYPE_COMMON = 0;
    public static final int DEVICE_ITEM_TYPE_COUNT  = 1;

    public int      mDeviceItemType = DEVICE_ITEM_TYPE_COMMON;
    public String   mDeviceId       = "";
    public int      mConnectStatus  = 0;
    public int      mDeviceImageId  = R.drawable.device_vivobp;

    ////
    /// constructor
    //--------------------------------------------
    public DeviceItem(int nItemType, String strDeviceID, int nConnectStatus, int nDeviceImageId){
        mDeviceItemType = nItemType;
        mDeviceId       = strDeviceID;
        mConnectStatus = nConnectStatus;
        mDeviceImageId = nDeviceImageId;
    }

    ////
    /// override
    //--------------------------------------------
    @Override
    public int hashCode() {
        // A null id and an empty id both hash to 0, which keeps equal items with equal hashes.
        if(TextUtils.isEmpty(mDeviceId)) return 0;
        else                            return mDeviceId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;

        if(!(obj instanceof DeviceItem)) return false;
        DeviceItem deviceItem = (DeviceItem) obj;

        // Only the id is compared; for example, two items with id "A" and connect statuses 0 and 1
        // are equal.
        if(!TextUtils.equals(deviceItem.mDeviceId, mDeviceId)) return false;

        return true;
    }
}
