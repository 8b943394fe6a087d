package com.zenrimex.cloud.juphooncommon.helper

import com.zenrimex.cloud.JCNet

/**
 * What the account module shares with its host app: the app's name (" Chat", "Room" or "Duo")
 * and the network state.
 */
class JCCommon private constructor() {
    var appName: String? = null
    val net: JCNet? = JCNet.getInstance()

    companion object {
        private val instance = JCCommon()

        fun get(): JCCommon = instance
    }
}
