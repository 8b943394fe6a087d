package com.zenrimex.cloud.juphooncommon.database

import android.os.Parcel
import android.os.Parcelable

/**
 * A contact as the account server knows it: SDK server uid, user id (the phone, without "chat_")
 * and nickname.
 */
class CommonContactData(val serverUid: String, val userId: String, val displayName: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(serverUid)
        dest.writeString(userId)
        dest.writeString(displayName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommonContactData> {
            override fun createFromParcel(source: Parcel) =
                    CommonContactData(source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<CommonContactData?> = arrayOfNulls(size)
        }
    }
}
