package com.zenrimex.cloud.juphooncommon.utils

import java.security.MessageDigest

object CommonUtils {
    /** MD5 of the text, as lower-case hex: the account server's sign and password form. */
    fun encode(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
