/*
 * Carries a crop request between Android components by flattening it into a Parcel and rebuilding
 * it through the static CREATOR field that Android looks up.
 */
package com.teltario.mbsw.vivowatch_2.libs.crop

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable description of a crop: the request code, the source image Uri
 * and the destination Uri for the cropped result.
 */
class CropRequest : Parcelable {
    val requestCode: Int
    val destinationUri: Uri
    val sourceUri: Uri

    constructor(requestCode: Int, destinationUri: Uri, sourceUri: Uri) {
        this.requestCode = requestCode
        this.destinationUri = destinationUri
        this.sourceUri = sourceUri
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the request code, then the destination Uri, then the source Uri; createFromParcel
     * depends on this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(requestCode)
        dest.writeParcelable(destinationUri, flags)
        dest.writeParcelable(sourceUri, flags)
    }

    class Creator : Parcelable.Creator<CropRequest> {
        override fun createFromParcel(source: Parcel): CropRequest {
            // Reads in the same order writeToParcel used, so swapping the two Uri reads would
            // silently exchange source and destination.
            return CropRequest(
                    source.readInt(),
                    source.readParcelable<Uri>(CropRequest::class.java.getClassLoader()) as Uri,
                    source.readParcelable<Uri>(CropRequest::class.java.getClassLoader()) as Uri
                    )
        }

        override fun newArray(size: Int): Array<CropRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropRequest> = Creator()
    }
}
