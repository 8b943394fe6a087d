/*
 * Landing screen that brands itself by the JCCommon app name and opens the login or register
 * screen. initView runs once from onCreate and picks logos, title and button backgrounds for
 * "Duo", "Room" or " Chat", also hiding the background image for " Chat"; any other name keeps the
 * layout defaults. It also fills a version label from JCCommonUtils. onRegister and onLogin take
 * the View parameter that layout click handlers require.
 */
package com.zenrimex.cloud.juphooncommon

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.common_activity_main.*

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_main)
        initView()
    }

    private fun initView() {
        // The bar is made translucent first, then switched to light mode so its icons stay
        // readable on light content.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        when(JCCommon.get().appName) {
            "Duo" -> {
                ivSignLogo.setImageResource(R.drawable.ic_duo_sign_logo)
                ivLoginLogo.setImageResource(R.drawable.ic_duo_login_duo)
                tvTitle.text = getString(R.string.common_duo_title)
                btnLogin.background = getDrawable(R.drawable.common_duo_login_button_bg)
                btnRegister.background = getDrawable(R.drawable.common_duo_register_button_bg)
            }
            "Room" -> {
                ivSignLogo.setImageResource(R.drawable.ic_room_sign_logo)
                ivLoginLogo.setImageResource(R.drawable.ic_room_login_room)
                tvTitle.text = getString(R.string.common_room_title)
                btnLogin.background = getDrawable(R.drawable.common_room_login_button_bg)
                btnRegister.background = getDrawable(R.drawable.common_room_register_button_bg)
            }
            " Chat" -> {
                ivSignLogo.setImageResource(R.drawable.ic_im_sign_logo)
                ivLoginLogo.setImageResource(R.drawable.ic_im_login_im)
                ivLoginBackground.visibility = View.INVISIBLE
                tvTitle.text = getString(R.string.common_chat_title)
                btnLogin.background = getDrawable(R.drawable.common_chat_login_button_bg)
                btnRegister.background = getDrawable(R.drawable.common_chat_register_button_bg)
            }
        }

        // The format string receives versionName first and versionCode second, in that order.
        tvVersion.text = String.format(getString(R.string.common_version), JCCommonUtils.versionName
                , JCCommonUtils.versionCode)
    }

    fun onRegister(view: View) {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    // No flags are set, so this screen stays below LoginActivity and its onReturn, which only
    // calls finish(), comes back here.
    fun onLogin(view: View) {
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
