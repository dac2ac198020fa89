/*
 * Carries a user's profile and daily targets through a Parcel as a fixed sequence of eight ints
 * and two floats. Both constructors assign all ten values, so the -1 field defaults never remain
 * after construction. writeToParcel and the Parcel constructor must keep the same order and types.
 * CREATOR rebuilds objects through the Parcel constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class ParcelableUserInfo implements Parcelable {

    private final String TAG = Tag.Companion.getHEADER() + ParcelableUserInfo.class.getSimpleName();

    private int mBirthYear = -1;
    private int mBirthMonth = -1;
    private int mBirthDate = -1;
    private int mGender = -1;
    private float mHeight = -1.0f;
    private float mWeight = -1.0f;
    private int mWearingHand = -1;
    private int mMaxHeartRate = -1;
    private int mTargetSteps = -1;
    private int mTargetCalories = -1;

    public static final Creator<ParcelableUserInfo> CREATOR = new Parcelable.Creator<ParcelableUserInfo>() {
        @Override
        public ParcelableUserInfo createFromParcel(Parcel source) {
            return new ParcelableUserInfo(source);
        }

        @Override
        public ParcelableUserInfo[] newArray(int size) {
            return new ParcelableUserInfo[size];
        }
    };

    /**
     * Values are stored exactly as given, with no range check.
     */
    public ParcelableUserInfo(int birth_year, int birth_month, int birth_date,
                              int gender, float height, float weight, int wearing_hand,
                              int max_hr, int target_steps, int target_calories) {
        mBirthYear = birth_year;
        mBirthMonth = birth_month;
        mBirthDate = birth_date;
        mGender = gender;
        mHeight = height;
        mWeight = weight;
        mWearingHand = wearing_hand;
        mMaxHeartRate = max_hr;
        mTargetSteps = target_steps;
        mTargetCalories = target_calories;
    }

    /**
     * Reads must match writeToParcel in order and type. A single mismatch shifts every later field
     * and can swap an int's bits into a float.
     */
    public ParcelableUserInfo(Parcel in) {
        mBirthYear = in.readInt();
        mBirthMonth = in.readInt();
        mBirthDate = in.readInt();
        mGender = in.readInt();
        // Height and weight are written as floats, so they must be read with readFloat at exactly
        // these two positions.
        mHeight = in.readFloat();
        mWeight = in.readFloat();
        mWearingHand = in.readInt();
        mMaxHeartRate = in.readInt();
        mTargetSteps = in.readInt();
        mTargetCalories = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or moved here must be added or moved the same way in the Parcel
        // constructor, which reads back in this order.
        dest.writeInt(mBirthYear);
        dest.writeInt(mBirthMonth);
        dest.writeInt(mBirthDate);
        dest.writeInt(mGender);
        dest.writeFloat(mHeight);
        dest.writeFloat(mWeight);
        dest.writeInt(mWearingHand);
        dest.writeInt(mMaxHeartRate);
        dest.writeInt(mTargetSteps);
        dest.writeInt(mTargetCalories);
    }

    public int getBirthYear() {
        return mBirthYear;
    }

    public int getBirthMonth() {
        return mBirthMonth;
    }

    public int getBirthDate() {
        return mBirthDate;
    }

    public int getGender() {
        return mGender;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWeight() {
        return mWeight;
    }

    public int getWearingHand() {
        return mWearingHand;
    }

    public int getMaxHeartRate() {
        return mMaxHeartRate;
    }

    public int getTargetSteps() {
        return mTargetSteps;
    }

    public int getTargetCalories() {
        return mTargetCalories;
    }
}
