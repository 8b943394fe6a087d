/*
 * Lets the user submit a new nickname. onOk trims the input and hands it, with the login token, to
 * DataOperation.changeNickName. The reply arrives later as a ChangedNickName event on the main
 * thread. The activity registers with EventBus in onCreate and unregisters in onDestroy, so it
 * receives replies only between those two calls. On a zero result the name is saved locally, a
 * CommonChangeDisplayName event is posted for other subscribers, and the screen closes.
 */
package com.zenrimex.cloud.juphooncommon

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zenrimex.cloud.juphooncommon.data.ChangeNickNameData
import com.zenrimex.cloud.juphooncommon.data.DataOperation
import com.zenrimex.cloud.juphooncommon.helper.JCCommon
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent.ChangedNickName
import com.zenrimex.cloud.juphooncommon.helper.JCCommonEvent.CommonChangeDisplayName
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils
import com.qmuiteam.qmui.arch.QMUIActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewDisplayNameActivity : QMUIActivity(), TextWatcher {
    /**
     * Set in onOk before the request is sent and read again when the reply arrives, so the reply
     * handler depends on onOk having run first.
     */
    private var mNewNickName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_activity_new_display_name)
        EventBus.getDefault().register(this)

        (findViewById<EditText>(R.id.etNewDisplayName)).addTextChangedListener(this)

        // When the app name equals this exact string, leading space included, the view btnLogin is
        // hidden and btnOk is shown in its place.
        if (JCCommon.get().appName == " Chat") {
            findViewById<Button>(R.id.btnLogin).visibility = View.GONE
            findViewById<TextView>(R.id.btnOk).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: JCCommonEvent) {
        // Every JCCommonEvent posted to the default bus reaches this method; only the
        // ChangedNickName kind is acted on, and all others fall through untouched.
        if (event.event is ChangedNickName) {
            // A false result shows the generic HTTP error text and stops without reading the
            // response.
            if (!event.event.result) {
                Toast.makeText(this, getString(R.string.common_http_error), Toast.LENGTH_SHORT).show()
                return
            }

            val response = event.event.response
            // A null response or any non-zero result code goes to the else branch, which shows the
            // message carried in the response.
            if (response?.result == 0) {
                Toast.makeText(this, getString(R.string.common_change_nickname_success), Toast.LENGTH_SHORT).show()
                JCCommonUtils.saveDisplayName(mNewNickName!!)
                // 触发修改昵称事件
                EventBus.getDefault().post(JCCommonEvent(CommonChangeDisplayName(this)))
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
        mNewNickName = findViewById<EditText>(R.id.etNewDisplayName).text.toString().trim()
        // Input that is empty after trimming, such as "   ", is rejected before any request is
        // made.
        if (mNewNickName!!.isEmpty()) {
            Toast.makeText(this, getString(R.string.common_enter_new_nickname), Toast.LENGTH_SHORT).show()
            return
        }

        val data = ChangeNickNameData(mNewNickName!!, JCCommonUtils.getLoginToken()!!)
        DataOperation.get().changeNickName(data)
    }

    override fun afterTextChanged(s: Editable?) {
        // The enabled state follows the untrimmed text, so whitespace alone enables the button;
        // onOk still rejects it.
        findViewById<Button>(R.id.btnLogin).isEnabled = !findViewById<EditText>(R.id.etNewDisplayName).text.isNullOrEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
