/*
 * Settings screen whose public methods taking the tapped View open other screens, post an event,
 * show a dialog or launch a web page. The app name kept in JCCommon decides whether the media row
 * is shown and which privacy and agreement pages open. Nothing is stored in the activity itself,
 * and each handler acts on its own.
 */
package com.zenrimex.cloud.juphooncommon

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.zenrimex.cloud.JCLog
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlinx.android.synthetic.main.common_activity_setting.*

import org.greenrobot.eventbus.EventBus

class SettingActivity : QMUIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_setting)
        initView()
    }

    fun onReturn(view: View) {
        finish()
    }

    private fun initView() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // Only Room and Duo change the media row. Any other app name keeps the visibility set in
        // the layout.
        when (JCCommon.get().appName) {
            "Room" -> {
                rlMedia.visibility = View.VISIBLE
            }
            "Duo" -> {
                rlMedia.visibility = View.GONE
            }
        }
    }

    fun onLogout(view: View) {
        // Logout is not carried out here. The event carries this activity, so whichever subscriber
        // handles CommonLogout can act on it.
        EventBus.getDefault().post(JCCommonEvent(JCCommonEvent.CommonLogout(this)))
    }

    fun onMedia(view: View) {
        startActivity(Intent(this, MediaSettingActivity::class.java))
    }

    fun onLog(view: View) {
        // Builds a text-input dialog. Its OK action checks the network first and refuses an empty
        // reason. Otherwise it calls JCLog.uploadLog directly inside the handler and chooses the
        // toast from the boolean that call returns.
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle(getString(R.string.common_upload_log))
                .setPlaceholder(getString(R.string.common_enter_reason))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(getString(R.string.common_cancel)) { dialog, _ -> dialog.dismiss() }
                .addAction(getString(R.string.common_ok)) { dialog, _ ->
                    if (JCCommon.get().net!!.hasNet()) {
                        val text = builder.editText!!.text
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(this, getString(R.string.common_enter_reason), Toast.LENGTH_SHORT).show()
                        } else if (JCLog.uploadLog(text.toString())) {
                            Toast.makeText(this, getString(R.string.common_upload_ok), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, getString(R.string.common_upload_fail), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.common_no_net), Toast.LENGTH_SHORT).show()
                    }
                    // The dialog is dismissed after every OK outcome, including an empty reason,
                    // so the user must reopen it to try again.
                    dialog.dismiss()
                }.create(com.qmuiteam.qmui.R.style.QMUI_Dialog).show()
    }

    fun onPrivacyPolicy(view: View) {
        // An app name other than Room or Duo matches no branch, and the tap does nothing. The same
        // holds for onLicenseAndAgreement.
        when (JCCommon.get().appName) {
            "Room" -> {
                val uri = Uri.parse("http://cloud.vendor.example/cn/privacy-room.html")
                intentToWebPage(uri)
            }
            "Duo" -> {
                val uri = Uri.parse("http://cloud.vendor.example/cn/privacy-duo.html")
                intentToWebPage(uri)
            }
        }
    }

    fun onLicenseAndAgreement(view: View) {
        when (JCCommon.get().appName) {
            "Room" -> {
                val uri = Uri.parse("http://cloud.vendor.example/cn/privacy-room-user.html")
                intentToWebPage(uri)
            }
            "Duo" -> {
                val uri = Uri.parse("http://cloud.vendor.example/cn/privacy-duo-user.html")
                intentToWebPage(uri)
            }
        }
    }

    private fun intentToWebPage(uri: Uri) {
        // An implicit ACTION_VIEW intent with the page as its data lets the system pick an app to
        // show it.
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        startActivity(intent)
    }

    fun onDisplayName(view: View) {
        startActivity(Intent(this, NewDisplayNameActivity::class.java))
    }

    fun onPassword(view: View) {
        NewPasswordActivity.startActivity(this, NewPasswordActivity.MODE_CHANGE_PASSWORD)
    }
}
