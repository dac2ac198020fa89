/*
 * Carries one GPS sample (time, position, speed, altitude and distance) through an Android Parcel
 * so it can pass between components. writeToParcel writes the six values in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableGps implements Parcelable {
    public long GpsTime = 0;
    public double Longitude = 0;
    public double Latitude = 0;
    public double Speed = 0;
    public double Altitude = 0;
    public double Distance = 0;

    public ParcelableGps(long time, double longitude, double latitude, double speed, double altitude, double distance) {
        this.GpsTime = time;
        this.Longitude = longitude;
        this.Latitude = latitude;
        this.Speed = speed;
        this.Altitude = altitude;
        this.Distance = distance;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one long, then five
     * doubles. Reordering either side puts values into the wrong fields.
     */
    public ParcelableGps(Parcel in) {
        this.GpsTime = in.readLong();
        this.Longitude = in.readDouble();
        this.Latitude = in.readDouble();
        this.Speed = in.readDouble();
        this.Altitude = in.readDouble();
        this.Distance = in.readDouble();
    }

    /**
     * Android uses this static CREATOR to rebuild single objects and to allocate arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<ParcelableGps> CREATOR = new Parcelable.Creator<ParcelableGps>() {
        @Override
        public ParcelableGps createFromParcel(Parcel in) {
            return new ParcelableGps(in);
        }

        @Override
        public ParcelableGps[] newArray(int size) {
            return new ParcelableGps[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay in step with the Parcel constructor.
        dest.writeLong(GpsTime);
        dest.writeDouble(Longitude);
        dest.writeDouble(Latitude);
        dest.writeDouble(Speed);
        dest.writeDouble(Altitude);
        dest.writeDouble(Distance);
    }

    public long getTime() {
        return GpsTime;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getSpeed() {
        return Speed;
    }

    public double getAltitude() {
        return Altitude;
    }

    public double getDistance() {
        return Distance;
    }
}
