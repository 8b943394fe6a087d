package com.zenrimex.cloud.juphooncommon

import android.content.Context
import com.qmuiteam.qmui.arch.QMUIActivity

/**
 * Asks for the SMS code sent to the phone, then registers the account (mode_user_register) or goes
 * on to set a new password (mode_forget_password).
 */
class CaptchaActivity : QMUIActivity() {

    companion object {
        fun startActivity(context: Context, mode: String, phone: String, token: String, sendSms: Boolean) {
            throw UnsupportedOperationException("[account]")
        }

        fun startActivity(context: Context, mode: String, phone: String, password: String, nickName: String,
                          token: String, sendSms: Boolean) {
            throw UnsupportedOperationException("[account]")
        }
    }
}
