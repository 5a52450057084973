/*
 * Carries a motu id, a name and an optional avatar count across Android Parcels, with value
 * equality over all three fields. writeToParcel and MotuInfoCreator must keep the same order: both
 * strings first, then an int flag, then the count only when the flag is set.
 */
package com.tellavo.zao.common.statistic

import android.os.Parcel
import android.os.Parcelable

class MotuMakeInfo(
    val motuId: String?,
    val motuName: String?,
    val avatarCount: Int?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<MotuMakeInfo> =
            MotuInfoCreator()
    }

    class MotuInfoCreator : Parcelable.Creator<MotuMakeInfo> {

        override fun createFromParcel(parcel: Parcel): MotuMakeInfo {
            return MotuMakeInfo(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<MotuMakeInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(motuId)
        parcel.writeString(motuName)
        if (avatarCount != null) {
            parcel.writeInt(1)
            parcel.writeInt(avatarCount)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "MotuMakeInfo(motuId=$motuId, motuName=$motuName, avatarCount=$avatarCount)"
    }

    override fun hashCode(): Int {
        var result = motuId?.hashCode() ?: 0
        result = 31 * result + (motuName?.hashCode() ?: 0)
        result = 31 * result + (avatarCount?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MotuMakeInfo) return false
        return motuId == other.motuId && motuName == other.motuName && avatarCount == other.avatarCount
    }
}
