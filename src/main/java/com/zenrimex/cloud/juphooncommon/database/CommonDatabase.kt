package com.zenrimex.cloud.juphooncommon.database

import android.content.Context

/**
 * The contacts of the logged-in user, one database per user.
 */
object CommonDatabase {

    fun open(context: Context, userId: String) {
        throw UnsupportedOperationException("[main]")
    }

    fun queryContactByUserId(userId: String): CommonContactData? {
        throw UnsupportedOperationException("[main]")
    }

    fun queryContactByServerUid(serverUid: String): CommonContactData? {
        throw UnsupportedOperationException("[main]")
    }

    fun getServerUidByUserId(userId: String): String {
        throw UnsupportedOperationException("[main]")
    }

    fun queryAllContact(): List<CommonContactData>? {
        throw UnsupportedOperationException("[main]")
    }

    fun queryContactByDisplayName(displayName: String): List<CommonContactData>? {
        throw UnsupportedOperationException("[main]")
    }

    fun queryContactByDisplayNameOrUserId(keyword: String): List<CommonContactData>? {
        throw UnsupportedOperationException("[main]")
    }
}
