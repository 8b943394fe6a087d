/*
 * Collects and validates a new password, then sends it either as a change for the logged-in user
 * or as a reset for a phone number, depending on the MODE extra. The companion starters put the
 * mode into the Intent, plus the phone, SMS code and token for a reset, and handleIntent copies
 * them into fields in onCreate. onOk validates the input and issues the request through
 * DataOperation. The reply returns as a ChangedPassword or ResetPassword event on the main thread
 * while the activity is registered. On success the password is saved locally and the screen
 * finishes, with RESULT_OK set only on the reset path.
 */
package com.zenrimex.cloud.juphooncommon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zenrimex.cloud.juphooncommon.data.ChangePasswordData
import com.zenrimex.cloud.juphooncommon.data.DataOperation
import com.zenrimex.cloud.juphooncommon.data.ResetPasswordData
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent.ChangedPassword
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent.ResetPassword
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.zenrimex.cloud.juphooncommon.utils.CommonUtils
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewPasswordActivity : QMUIActivity(), TextWatcher {
    /**
     * Compared against MODE_CHANGE_PASSWORD and MODE_FORGET_PASSWORD. Any other value, including
     * null when the extra is absent, means onOk sends nothing after validation.
     */
    private var mMode: String? = null
    /**
     * Assigned only once every check in onOk passes, and both success branches of onEvent read it
     * with !!.
     */
    private var mNewPassword: String? = null
    /**
     * This field and the next two are filled only by startActivityForResult and are read only on
     * the reset path; startActivity leaves them null.
     */
    private var mPhone: String? = null
    private var mSmsCode: String? = null
    private var mResetPasswordToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_new_password)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        handleIntent()
        // Registration happens in onCreate, before any button press can trigger a request, so the
        // reply event cannot arrive before the subscriber exists.
        EventBus.getDefault().register(this)
        findViewById<EditText>(R.id.etNewPassword).addTextChangedListener(this)
        // When the app name equals this exact string, leading space included, btnLogin is hidden
        // and btnOk is shown instead.
        if (JCCommon.get().appName == " Chat") {
            findViewById<Button>(R.id.btnLogin).visibility = View.GONE
            findViewById<TextView>(R.id.btnOk).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun handleIntent() {
        mMode = intent.getStringExtra(MODE)
        mPhone = intent.getStringExtra(PHONE)
        mSmsCode = intent.getStringExtra(SMS_CODE)
        mResetPasswordToken = intent.getStringExtra(RESET_PASSWORD_TOKEN)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JCCommonEvent) {
        if (event.event is ChangedPassword) {
            if (!event.event.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }

            val response = event.event.response
            // A null response or any non-zero result code shows the message from the response and
            // keeps the screen open.
            if (response?.result == 0) {
                Toast.makeText(this, getString(R.string.common_change_password_success), Toast.LENGTH_SHORT).show()
                JCCommonUtils.savePassword(mNewPassword!!)
                finish()
            } else {
                Toast.makeText(this, event.event.response?.message, Toast.LENGTH_SHORT).show()
            }
        } else if (event.event is ResetPassword) {
            if (!event.event.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }

            val response = event.event.response
            if (response?.result == 0) {
                Toast.makeText(this, getString(R.string.common_change_password_success), Toast.LENGTH_SHORT).show()
                JCCommonUtils.savePassword(mNewPassword!!)
                // 重设密码
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, event.event.response?.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun onReturn(view: View) {
        finish()
    }

    fun onOk(view: View) {
        val newPassword = findViewById<EditText>(R.id.etNewPassword).text.toString().trim()
        val confirmNewPassword = findViewById<EditText>(R.id.etConfirmNewPassword).text.toString().trim()

        // Both fields are trimmed first, so whitespace-only input counts as empty, and leading or
        // trailing spaces never become part of the password.
        if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmNewPassword)) {
            Toast.makeText(this, getString(R.string.common_password_is_null), Toast.LENGTH_SHORT).show()
            return
        }

        // The checks run in order: empty, mismatch, then length. For example, "abc" typed twice
        // passes the first two checks but fails the length check.
        if (newPassword != confirmNewPassword) {
            Toast.makeText(this, getString(R.string.common_two_password_different), Toast.LENGTH_SHORT).show()
            return
        }

        // Length is counted after trimming, so "12345 " (six characters typed) has five and is
        // rejected.
        if (newPassword.length < 6) {
            Toast.makeText(this, getString(R.string.common_password_too_short), Toast.LENGTH_SHORT).show()
            return
        }

        mNewPassword = newPassword
        // 修改密码
        if (mMode == MODE_CHANGE_PASSWORD) {
            val data = ChangePasswordData(mNewPassword!!, JCCommonUtils.getLoginToken()!!)
            DataOperation.get().changePassword(data)
        }
        // 重设密码
        if (mMode == MODE_FORGET_PASSWORD) {
            val phone = mPhone!!
            val password = mNewPassword!!
            // This is whole seconds as a decimal string; for example, 5999 ms becomes "5". The
            // same string is used in verifyCode and sent in the request.
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            // Joins phone, timestamp, SMS code and reset token in that order, with no separator,
            // and passes the result through CommonUtils.encode.
            val verifyCode = CommonUtils.encode(mPhone + timestamp + mSmsCode + mResetPasswordToken)
            val data = ResetPasswordData(phone, password, timestamp, verifyCode)
            DataOperation.get().resetPassword(data)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Enabling follows only the first password field; the confirmation field is checked in
        // onOk.
        findViewById<Button>(R.id.btnLogin).isEnabled = !findViewById<EditText>(R.id.etNewPassword).text.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        /**
         * The mode key and both mode values are public so callers can choose a path; the remaining
         * keys stay private to the starters below.
         */
        const val MODE = "mode"
        const val MODE_CHANGE_PASSWORD = "mode_change_password"
        const val MODE_FORGET_PASSWORD = "mode_forget_password"
        private const val PHONE = "phone"
        private const val SMS_CODE = "sms_code"
        private const val RESET_PASSWORD_TOKEN = "reset_password_token"

        /**
         * Carries only the mode, which suits the change path; the reset fields stay null if the
         * forget mode is passed here.
         */
        fun startActivity(activity: Activity, mode: String) {
            val intent = Intent(activity, NewPasswordActivity::class.java)
            intent.putExtra(MODE, mode)
            activity.startActivity(intent)
        }

        /**
         * token comes before smsCode, and both are Strings, so swapped arguments still compile and
         * put each value under the other key.
         */
        fun startActivityForResult(activity: Activity, mode: String, phone: String, token: String,
                                   smsCode: String, requestCode: Int) {
            val intent = Intent(activity, NewPasswordActivity::class.java)
            intent.putExtra(MODE, mode)
            intent.putExtra(PHONE, phone)
            intent.putExtra(SMS_CODE, smsCode)
            intent.putExtra(RESET_PASSWORD_TOKEN, token)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
