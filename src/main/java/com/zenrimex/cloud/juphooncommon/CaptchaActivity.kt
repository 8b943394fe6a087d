/*
 * Takes the mode, phone and token, plus the password and nickname for registration, from its
 * intent. It talks to the server only through DataOperation, whose answers come back as
 * JCCommonEvent posts on the EventBus, subscribed in onCreate and unsubscribed in onDestroy. A
 * send-code answer records which phone got a code and when. A register answer saves the account
 * and restarts the app at a screen chosen by app name. In reset mode the code goes to
 * NewPasswordActivity, and this screen closes when that one reports success.
 */
package com.zenrimex.cloud.juphooncommon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zenrimex.cloud.juphooncommon.data.DataOperation
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Asks for the SMS code sent to the phone, then registers the account and opens the app
 * (mode_user_register), or goes on to set a new password and returns to login
 * (mode_forget_password). The code is texted on opening when sendSms is true; otherwise the one
 * sent less than a minute ago is still good.
 */
class CaptchaActivity : QMUIActivity() {
    /**
     * Copied from the intent once in onCreate; several are later forced non-null, so the launching
     * overload must supply what the mode needs.
     */
    private var mMode: String? = null
    private var mPhone: String? = null
    private var mPassword: String? = null
    private var mNickName: String? = null
    private var mToken: String? = null

    companion object {
        private const val MODE = "mode"
        private const val PHONE = "phone"
        private const val PASSWORD = "password"
        private const val NICKNAME = "nickname"
        private const val TOKEN = "token"
        private const val SEND_SMS = "send_sms"
        private const val MODE_USER_REGISTER = "mode_user_register"
        private const val REQUEST_NEW_PASSWORD = 1

        /**
         * Carries no password or nickname, so it suits the reset mode only; in register mode onOk
         * would fail on mPassword!!.
         */
        fun startActivity(context: Context, mode: String, phone: String, token: String, sendSms: Boolean) {
            context.startActivity(Intent(context, CaptchaActivity::class.java).putExtra(MODE, mode)
                    .putExtra(PHONE, phone).putExtra(TOKEN, token).putExtra(SEND_SMS, sendSms))
        }

        fun startActivity(context: Context, mode: String, phone: String, password: String, nickName: String,
                          token: String, sendSms: Boolean) {
            context.startActivity(Intent(context, CaptchaActivity::class.java).putExtra(MODE, mode)
                    .putExtra(PHONE, phone).putExtra(PASSWORD, password).putExtra(NICKNAME, nickName)
                    .putExtra(TOKEN, token).putExtra(SEND_SMS, sendSms))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_captcha)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        EventBus.getDefault().register(this)
        mMode = intent.getStringExtra(MODE)
        mPhone = intent.getStringExtra(PHONE)
        mPassword = intent.getStringExtra(PASSWORD)
        mNickName = intent.getStringExtra(NICKNAME)
        mToken = intent.getStringExtra(TOKEN)
        findViewById<TextView>(R.id.tvPhone).text = mPhone
        if (intent.getBooleanExtra(SEND_SMS, false)) {
            sendSmsCode()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun sendSmsCode() {
        // The server is told the purpose: register in register mode, reset in any other mode.
        DataOperation.get().sendSmsCode(mPhone!!, mToken!!, if (mMode == MODE_USER_REGISTER) "register" else "reset")
    }

    /**
     * Delivered on the main thread because the handler shows toasts and starts activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JCCommonEvent) {
        val answer = event.event
        if (answer is JCCommonEvent.SendSmsCode) {
            // Fails when the request itself failed or the server answered with a non-zero result;
            // the server's message is shown if there is one.
            if (!answer.result || answer.response?.result != 0) {
                Toast.makeText(this, answer.response?.message ?: getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
            } else if (mMode == MODE_USER_REGISTER) {
                JCCommonUtils.saveSendRegisterSmsCode(mPhone!!)
            } else {
                JCCommonUtils.sendResetSmsCodeAccount = mPhone
                // Stored in seconds, not milliseconds.
                JCCommonUtils.sendResetSmsCodeTime = System.currentTimeMillis() / 1000
            }
        } else if (answer is JCCommonEvent.UserRegister) {
            if (!answer.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }
            // A null response is checked here because the transport flag alone does not prove a
            // body arrived.
            if (answer.response == null || answer.response.result != 0) {
                Toast.makeText(this, answer.response?.message, Toast.LENGTH_SHORT).show()
                return
            }
            JCCommonUtils.saveAccountData(answer.response.login_token, mPhone!!, mPassword!!,
                    answer.response.nickname, answer.response.serverUid)
            DataOperation.alreadyHttpLogin = true
            // Any app name other than Room or Duo lands on the chat main screen.
            val route = when (JCCommon.get().appName) {
                "Room" -> "/room/JoinActivity"
                "Duo" -> "/duo/CallLogActivity"
                else -> "/im/MainActivity"
            }
            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the new screen cannot
            // return to registration.
            ARouter.getInstance().build(route).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        }
    }

    fun onReturn(view: View) {
        finish()
    }

    fun onResend(view: View) {
        sendSmsCode()
    }

    fun onOk(view: View) {
        val code = findViewById<EditText>(R.id.etCode).text.toString().trim()
        // An empty or all-space code is ignored without a message.
        if (code.isEmpty()) {
            return
        }
        if (mMode == MODE_USER_REGISTER) {
            DataOperation.get().userRegister(mPhone!!, mPassword!!, mNickName!!, mToken!!, code)
        } else {
            // In reset mode the code is not checked here; it travels with the phone and token to
            // NewPasswordActivity.
            NewPasswordActivity.startActivityForResult(this, NewPasswordActivity.MODE_FORGET_PASSWORD,
                    mPhone!!, mToken!!, code, REQUEST_NEW_PASSWORD)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a reset the user logs in again with the new password.
        if (requestCode == REQUEST_NEW_PASSWORD && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
