package com.zenrimex.cloud.juphooncommon

import android.content.Context

/**
 * Holds the application context for the account module; the host application sets it first thing.
 */
class CommonApplication {
    companion object {
        lateinit var context: Context
    }
}
