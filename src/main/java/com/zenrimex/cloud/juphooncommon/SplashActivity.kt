/*
 * Entry screen started through startActivity with an app name. onCreate stores that name in
 * JCCommon, where the other screens read it, and then picks the background and caption. With a
 * saved login token it navigates through ARouter straight to that app's own first screen.
 * Otherwise it waits and opens MainActivity. The splash finishes on both paths, so it does not
 * stay on the back stack.
 */
package com.zenrimex.cloud.juphooncommon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils

import kotlinx.android.synthetic.main.common_activity_splash.*

class SplashActivity : AppCompatActivity() {

    companion object {
        private const val APP_NAME = "APP_NAME"
        fun startActivity(context: Context, appName: String) {
            val intent = Intent(context, SplashActivity::class.java)
            intent.putExtra(APP_NAME, appName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // requestWindowFeature has to be called before setContentView, which would otherwise
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.common_activity_splash)
        // The name is set before initView and endSplash because both switch on it. A missing extra
        // gives null, which matches no branch.
        JCCommon.get().appName = intent.getStringExtra(APP_NAME)
        initView()
        endSplash()
    }

    private fun initView() {
        when (JCCommon.get().appName) {
            "Room" -> {
                ivLoadingBackground.setImageResource(R.drawable.ic_room_loading_bg)
                tvTitle.text = getString(R.string.common_room_splash_description)
            }
            " Chat" -> {
                ivLoadingBackground.setImageResource(R.drawable.ic_im_loading_bg)
                tvTitle.text = getString(R.string.common_chat_splash_description)
            }
            "Duo" -> {
                ivLoadingBackground.setImageResource(R.drawable.ic_duo_loading_bg)
                tvTitle.text = getString(R.string.common_duo_splash_description)
            }
        }
    }

    private fun endSplash() {
        // A null or empty login token counts as logged out. With a token but an app name that
        // matches no branch, no route is opened, yet the splash still finishes.
        if (!JCCommonUtils.getLoginToken().isNullOrEmpty()) {
            when (JCCommon.get().appName) {
                "Room" -> {
                    ARouter.getInstance().build("/room/JoinActivity").navigation()
                }
                " Chat" -> {
                    ARouter.getInstance().build("/im/MainActivity").navigation()
                }
                "Duo" -> {
                    ARouter.getInstance().build("/duo/CallLogActivity").navigation()
                }
            }
            finish()
        } else {
            // The delay is in milliseconds, so the logged-out path keeps the splash up for 2
            // seconds before MainActivity opens.
            Handler().postDelayed({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, 2000)
        }
    }
}
