/*
 * Shows and edits the saved video resolution and frame rate. onResume and each dialog choice call
 * updateValue, which reads the stored values back through JCCommonUtils into the two text views.
 * The two settings are stored differently: resolution as an index into mResolutions, and frame
 * rate as the integer parsed from the chosen label.
 */
package com.zenrimex.cloud.juphooncommon

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

/**
 * 分辨率，帧率设置页面
 */
class MediaSettingActivity : QMUIActivity() {
    /**
     * Order matters because the stored resolution is an index into this array, so 0 is "360P" and
     * 2 is "1080P". Reordering changes what saved indexes mean, and updateValue would throw on a
     * stored index outside 0..2.
     */
    private val mResolutions = arrayOf<CharSequence>("360P", "720P", "1080P")
    /**
     * Each label must parse as an Int, since onFramerate saves the parsed number rather than the
     * index.
     */
    private val mFramerates = arrayOf<CharSequence>("15", "24", "30")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_media_setting)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    fun onReturn(view: View) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume keeps the labels in step with stored values after returning
        // to this screen.
        updateValue()
    }

    fun onResolution(view: View) {
        QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(JCCommonUtils.getResolution())
                .addItems(mResolutions) { di, i ->
                    JCCommonUtils.saveResolution(i)
                    updateValue()
                    di.dismiss()
                }
                .create(com.qmuiteam.qmui.R.style.QMUI_Dialog).show()
    }

    fun onFramerate(view: View) {
        QMUIDialog.CheckableDialogBuilder(this)
                .setCheckedIndex(mFramerates.indexOf(JCCommonUtils.getFramerate().toString()))
                .addItems(mFramerates) { di, i ->
                    JCCommonUtils.saveFramerate(mFramerates[i].toString().toInt())
                    updateValue()
                    di.dismiss()
                }
                .create(com.qmuiteam.qmui.R.style.QMUI_Dialog).show()
    }

    private fun updateValue() {
        val resolution = findViewById<TextView>(R.id.tvResolution)
        resolution.text = mResolutions[JCCommonUtils.getResolution()]
        val framerate = findViewById<TextView>(R.id.tvFramerate)
        framerate.text = JCCommonUtils.getFramerate().toString()
    }
}
