/*
 * Signs a user in by phone and password and starts the password-reset flow, with the login button
 * styled by app name. onLogin and the reset dialog's button check the input, build a request
 * signed with a seconds timestamp and hand it to DataOperation. Results arrive later as
 * JCCommonEvent posts on EventBus and are handled by onEvent on the main thread, but only while
 * the activity sits between onStart and onStop. mPhone and mPassword are set before each request
 * and read back as non-null in onEvent, so a response handled here relies on an earlier onLogin or
 * onForgetPassword call in this instance.
 */
package com.zenrimex.cloud.juphooncommon

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.alibaba.android.arouter.launcher.ARouter
import com.zenrimex.cloud.juphooncommon.data.DataOperation
import com.zenrimex.cloud.juphooncommon.data.GetResetPasswordTokenData
import com.zenrimex.cloud.juphooncommon.data.UserLoginData
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.zenrimex.cloud.juphooncommon.utils.CommonUtils
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.common_activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : QMUIActivity(), TextWatcher {

    /**
     * Set from the phone field on every login or reset attempt, trimmed, and reused when the
     * response comes back.
     */
    private var mPhone: String? = null
    private var mPassword: String? = null
    /**
     * Token from the latest reset response; it is saved through JCCommonUtils before being passed
     * to CaptchaActivity.
     */
    private var mResetPasswordToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_login)
        initView()
        // Registered after initView so each edit re-checks whether the login button is enabled.
        etPhone.addTextChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the subscription exists only while the activity
        // is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // Names are matched exactly, including the leading space in " Chat"; any other name leaves
        // the layout's own background.
        when(JCCommon.get().appName) {
            "Duo" -> btnLogin.background = getDrawable(R.drawable.common_duo_login_button_bg)
            "Room" -> btnLogin.background = getDrawable(R.drawable.common_room_login_button_bg)
            " Chat" -> btnLogin.background = getDrawable(R.drawable.common_chat_login_button_bg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: JCCommonEvent) {
        // Both branches use the same order: a false result shows the generic HTTP error, and a
        // missing response or a nonzero result code shows the server's message.
        if (event.event is JCCommonEvent.UserLogin) {
            // Undoes the loading state set in onLogin, whatever the outcome.
            btnLogin.visibility = View.VISIBLE
            ivLogining.visibility = View.INVISIBLE

            if (!event.event.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }

            if (event.event.response == null || event.event.response.result != 0) {
                Toast.makeText(this, event.event.response?.message, Toast.LENGTH_SHORT).show()
                return
            }

            // Saves the account before navigating so the next screen can read it; the phone and
            // password are the values stored by onLogin.
            JCCommonUtils.saveAccountData(event.event.response.login_token, mPhone!!, mPassword!!
                    , event.event.response.nickname, event.event.response.serverUid)

            // Both flags make the destination the root of a fresh task, removing this screen and
            // the one below it from the back stack; an unmatched app name stays here.
            when (JCCommon.get().appName) {
                "Room" -> ARouter.getInstance().build("/room/JoinActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                " Chat" -> ARouter.getInstance().build("/im/MainActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                "Duo" -> ARouter.getInstance().build("/duo/CallLogActivity")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
            }
        } else if (event.event is JCCommonEvent.GetResetPasswordToken) {
            if (!event.event.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }

            if (event.event.response == null || event.event.response.result != 0) {
                Toast.makeText(this, event.event.response?.message, Toast.LENGTH_SHORT).show()
                return
            }

            mResetPasswordToken = event.event.response.token
            JCCommonUtils.saveResetToken(mResetPasswordToken!!)
            // Passes true here, where the reuse path in onForgetPassword passes false for the same
            // target.
            CaptchaActivity.startActivity(this
                    , "mode_forget_password", mPhone!!, mResetPasswordToken!!, true)
        }
    }

    fun onReturn(view: View) {
        finish()
    }

    fun onForgetPassword(view: View) {
        mPhone = etPhone.text.toString().trim()
        // Only the length is checked: any 11 characters after trimming pass.
        if (mPhone!!.length != 11) {
            Toast.makeText(this, getString(R.string.common_enter_correct_phone), Toast.LENGTH_SHORT).show()
            return
        }

        val dlgView = LayoutInflater.from(this).inflate(R.layout.common_layout_forget_password, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dlgView)
        val dialog = builder.create()
        // The transparent window lets the layout's own background show; after show() the width is
        // fixed at 280dp and the height wraps the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        dialog.window!!.setLayout(QMUIDisplayHelper.dpToPx(280), ViewGroup.LayoutParams.WRAP_CONTENT)
        dlgView.findViewById<TextView>(R.id.tvPhone).text = mPhone
        dlgView.findViewById<Button>(R.id.btnReEnterPhone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()

                // reuse the pending reset token if a code was sent to this number within the last minute
                if (JCCommonUtils.sendResetSmsCodeAccount == mPhone
                        && System.currentTimeMillis() / 1000 - JCCommonUtils.sendResetSmsCodeTime < 60) {
                    // Example: a code sent at second 1000 is reused at second 1059 but not at
                    // 1060. resetToken is asserted non-null here.
                    CaptchaActivity.startActivity(this@LoginActivity
                            , "mode_forget_password", mPhone!!, JCCommonUtils.resetToken!!, false)
                    return
                }

                // The signature encodes phone, then the seconds timestamp, then a constant suffix;
                // the answer reaches onEvent's GetResetPasswordToken branch.
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                val sign = CommonUtils.encode("$mPhone${timestamp}SIGN_SALT_PLACEHOLDER")
                val getResetPasswordTokenData = GetResetPasswordTokenData(mPhone!!, timestamp, sign)
                DataOperation.get().getResetPasswordToken(getResetPasswordTokenData)
            }
        })
        dlgView.findViewById<Button>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
    }

    fun onLogin(view: View) {
        mPhone = etPhone.text.toString().trim()
        mPassword = etPassword.text.toString()

        // The phone must have exactly 11 characters after trimming; the password is not trimmed
        // and needs at least 6.
        if (mPhone!!.length != 11) {
            Toast.makeText(this, getString(R.string.common_enter_correct_phone), Toast.LENGTH_SHORT).show()
            return
        }

        if (mPassword!!.length < 6) {
            Toast.makeText(this, getString(R.string.common_password_too_short), Toast.LENGTH_SHORT).show()
            return
        }

        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // The password is encoded first and that encoded value is embedded in the signed string;
        // UserLoginData carries only phone, timestamp and signature.
        val sign = CommonUtils.encode("$mPhone${CommonUtils.encode(mPassword!!)}${timestamp}SIGN_SALT_PLACEHOLDER")
        val userLoginData = UserLoginData(mPhone!!, timestamp, sign)
        // The loading state is shown only if userLogin returns true; otherwise the button stays
        // visible.
        if (DataOperation.get().userLogin(userLoginData)) {
            btnLogin.visibility = View.INVISIBLE
            ivLogining.visibility = View.VISIBLE
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Reads etPhone rather than s, and enables the button for any non-empty phone; onLogin
        // does the length checks.
        btnLogin.isEnabled = !etPhone.text.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
