/*
 * Carries one alarm's packed time and its enable state through a Parcel, as two ints written and
 * read in the same order. The time holds the hour in bits 8 to 15 and the minute in bits 0 to 7,
 * and the accessors below unpack them.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableAlarmClock implements Parcelable {
    private int mTime = 0;// 0xHHmm
    private int mEnableState = 0;// Enable state for this Alarm clock

    public static final Creator<ParcelableAlarmClock> CREATOR = new Parcelable.Creator<ParcelableAlarmClock>() {
        public ParcelableAlarmClock createFromParcel(Parcel in) {
            return new ParcelableAlarmClock(in);
        }

        public ParcelableAlarmClock[] newArray(int size) {
            return new ParcelableAlarmClock[size];
        }
    };

    public ParcelableAlarmClock(int time, int enableState) {
        mTime = time;
        mEnableState = enableState;
    }

    public ParcelableAlarmClock(Parcel in) {
        mTime = in.readInt();
        mEnableState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTime);
        dest.writeInt(mEnableState);
    }

    @Deprecated
    public int getTime() {
        return mTime;
    }

    public int getEnableState() {
        return mEnableState;
    }

    /**
     * Get Hour from Time(0xHHmm)
     */
    public int getHourFromTime() {
        // Example: an mTime of 0x071E (1822) shifts down to 0x07, which gives hour 7.
        return ((mTime >> 8) & 0x000000ff);
    }

    /**
     * Get Minute from Time(0xHHmm)
     */
    public int getMinuteFromTime() {
        // The same 0x071E masks down to 0x1E, which gives minute 30.
        return (mTime & 0x000000ff);
    }
}
