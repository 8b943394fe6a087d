/*
 * Collects a phone number, nickname and password for sign-up, checks them, and gets a register
 * token before opening CaptchaActivity in register mode. onNext either reuses a recently saved
 * token for the same phone or sends a signed request through DataOperation, hiding the next button
 * behind a progress view while it waits. The reply comes back as a JCCommonEvent on the main
 * thread, and onEvent turns it into the captcha step, an already-registered notice or a toast.
 */
package com.zenrimex.cloud.juphooncommon

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.zenrimex.cloud.juphooncommon.data.DataOperation
import com.zenrimex.cloud.juphooncommon.data.GetRegisterTokenData
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.zenrimex.cloud.juphooncommon.utils.CommonUtils
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.common_activity_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : QMUIActivity(), TextWatcher {

    /**
     * These are set by onNext and read by onEvent when the token reply arrives, so the non-null
     * assertions in onEvent rely on onNext having run first in this activity instance.
     */
    private var mPhone: String? = null
    private var mNickName: String? = null
    private var mPassword: String? = null
    private var mRegisterToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_register)
        initView()
        etPhone.addTextChangedListener(this)
    }

    override fun onStart() {
        super.onStart()
        // The activity is subscribed only from onStart to onStop, so a token reply posted while
        // the screen is stopped is not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        when (JCCommon.get().appName) {
            "Room" -> {
                ivIcon.setImageResource(R.drawable.ic_room_sign_logo)
            }
            " Chat" -> {
                ivIcon.setImageResource(R.drawable.ic_im_sign_logo)
            }
            "Duo" -> {
                ivIcon.setImageResource(R.drawable.ic_duo_sign_logo)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JCCommonEvent) {
        when (event.event) {
            is JCCommonEvent.GetRegisterToken -> {
                // The button and progress view are restored before the result is checked, so any
                // reply, whether success or failure, allows another attempt.
                btnNext.visibility = View.VISIBLE
                vLogining.visibility = View.INVISIBLE
                if (event.event.result) {
                    if (event.event.response != null
                            && event.event.response!!.result == 0) {
                        mRegisterToken = event.event.response!!.token
                        JCCommonUtils.saveRegisterToken(mRegisterToken!!)
                        CaptchaActivity.startActivity(this, "mode_user_register", mPhone!!, mPassword!!,
                                mNickName!!, mRegisterToken!!, true)
                        tvPhoneAlreadyRegister.visibility = View.GONE
                    } else {
                        // Result 702 marks the phone as already registered. Any other non-zero
                        // result, or a null response, only shows the server message.
                        if (event.event.response?.result == 702) {
                            tvPhoneAlreadyRegister.visibility = View.VISIBLE
                        }
                        Toast.makeText(this, event.event.response?.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun onReturn(view: View) {
        finish()
    }

    fun onNext(view: View) {
        mPhone = etPhone.text.toString().trim()
        mNickName = etNickName.text.toString().trim()
        mPassword = etPassword.text.toString().trim()
        // Length is counted after trimming, so the phone must be exactly 11 characters. An empty
        // nickname then falls back to that phone number.
        if (mPhone!!.length != 11) {
            Toast.makeText(this, getString(R.string.common_enter_correct_phone), Toast.LENGTH_SHORT).show()
            return
        }
        if (mNickName!!.isEmpty()) {
            mNickName = mPhone
        }
        if (mPassword!!.length < 6) {
            Toast.makeText(this, getString(R.string.common_password_too_short), Toast.LENGTH_SHORT).show()
            return
        }
        // Reuse the saved token if a code was sent to this number within the last 60 seconds
        if (JCCommonUtils.getSendRegisterSmsCodeAccount() == mPhone) {
            // Times are in seconds. If the code was sent at 1000 and it is now 1045, then 45 < 60
            // and the saved token is reused without a request. At 1060 the difference is 60, so a
            // fresh token is fetched. This call passes false where onEvent passes true.
            if (System.currentTimeMillis() / 1000 - JCCommonUtils.getSendRegisterSmsCodeTime() < 60) {
                CaptchaActivity.startActivity(this, "mode_user_register", mPhone!!, mPassword!!,
                        mNickName!!, JCCommonUtils.getRegisterToken()!!, false)
                return
            }
        }
        // Request is signed with phone + timestamp (seconds) + salt
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val registerTokenData = GetRegisterTokenData(mPhone!!, timestamp,
                CommonUtils.encode(mPhone + timestamp + "REGISTER_SIGN_SALT"))
        // The progress state appears only when DataOperation accepts the request. If it returns
        // false, nothing changes on screen.
        if (DataOperation.get().getRegisterToken(registerTokenData)) {
            btnNext.visibility = View.INVISIBLE
            vLogining.visibility = View.VISIBLE
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // Only etPhone has this watcher, so the button follows the phone field alone. Nickname and
        // password are checked in onNext.
        btnNext.isEnabled = !etPhone.text.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

}
