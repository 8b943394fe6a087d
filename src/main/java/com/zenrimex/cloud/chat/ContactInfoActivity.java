/*
 * Shows one contact's name and formatted user id, taken from launch extras, and offers three
 * actions: open a chat, start a voice call or start a video call. launch packs three strings into
 * the Intent, and onCreate reads them back before filling the views, so the fields are set before
 * any button handler runs. The call buttons go through the permissions dispatcher, which calls
 * startCall directly when the permissions are already held or after the user grants them;
 * onRequestPermissionsResult forwards results to it. The message path and the call path both make
 * sure a conversation record exists for the server uid.
 */
package com.zenrimex.cloud.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.CharCircleView;
import com.zenrimex.cloud.wrapper.JCCloudDatabase;
import com.zenrimex.cloud.wrapper.JCCloudManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoActivity extends AppCompatActivity {
    private static final String EXTRA_SERVER_UID = "serverUid";
    private static final String EXTRA_NICK_NAME = "nickName";
    private static final String EXTRA_USER_ID = "userId";
    private String mServerUid;
    private String mUserId;
    private String mDisplayName;

    /**
     * Any of the three values may be null; onMessage and startCall then refuse to act on an empty
     * server uid.
     */
    public static void launch(Activity context, String serverUid, String nickName, String userId) {
        Intent intent = new Intent(context, ContactInfoActivity.class);
        intent.putExtra(EXTRA_SERVER_UID, serverUid);
        intent.putExtra(EXTRA_NICK_NAME, nickName);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activtity_contact_info);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // handleIntent must run before initView, which reads the fields it sets.
        handleIntent();
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        ContactInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void handleIntent() {
        mServerUid = getIntent().getStringExtra(EXTRA_SERVER_UID);
        mDisplayName = getIntent().getStringExtra(EXTRA_NICK_NAME);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
    }

    private void initView() {
        CharCircleView iconView = findViewById(R.id.contact_adapter_icon);
        TextView nameView = findViewById(R.id.contact_item_name);
        TextView uidView = findViewById(R.id.contact_item_uid);

        // The same display name feeds both the circle icon and the name label.
        iconView.setText(mDisplayName);
        nameView.setText(mDisplayName);
        uidView.setText(UiUtils.formatUserId(mUserId));
    }

    /**
     * 主动联系
     */
    public void onMessage(View view) {
        // Without a server uid there is no conversation to open, so the tap is ignored silently,
        // unlike startCall, which shows a toast.
        if (TextUtils.isEmpty(mServerUid)) {
            return;
        }

        // Creates the conversation entry if it is missing, stamped with the current time, so the
        // conversation screen has a record to open.
        JCCloudDatabase.getInstance().getOrCreateConversation(0,
                mServerUid, mDisplayName, System.currentTimeMillis());
        ConversationActivity.launchConversationActivity(this, mServerUid);
    }

    public void onVoiceCall(View view) {
        // false selects a voice call and onVideoCall passes true; both check the same camera and
        // microphone permissions.
        ContactInfoActivityPermissionsDispatcher.startCallWithPermissionCheck(this, false);
    }

    public void onVideoCall(View view) {
        ContactInfoActivityPermissionsDispatcher.startCallWithPermissionCheck(this, true);
    }


    /**
     * Package-private so the dispatcher can call it once permissions are granted. Checks run in
     * this order: server uid, user id, then network, then no active call. Each failure shows a
     * toast and stops.
     */
    void startCall(boolean isVideo) {
        if (TextUtils.isEmpty(mServerUid)) {
            Toast.makeText(this, "serverUid is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // the callee is addressed by its user id
        if (TextUtils.isEmpty(mUserId)) {
            Toast.makeText(this, "userId is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // The conversation is created before the network and busy checks, so it exists even when
        // the call is refused.
        JCCloudDatabase.getInstance().getOrCreateConversation(0, mServerUid, mDisplayName, System.currentTimeMillis());
        if (!JCCloudManager.getInstance().mNet.hasNet()) {
            Toast.makeText(this, getString(R.string.im_net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        if (JCCloudManager.getInstance().mCall.getActiveCallItem() != null) {
            Toast.makeText(this, getString(R.string.im_call_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The payload carries the caller's own server uid from the client, not the contact's; a
        // JSONException is only logged, and the call still proceeds with whatever the object
        // holds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serverUid", JCCloudManager.getInstance().mClient.getServerUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JCCloudDatabase.getInstance().getOrCreateConversation(0, mServerUid, mDisplayName, System.currentTimeMillis());
        // The callee id is the contact's user id with "chat_" in front, so user id 1001 becomes
        // chat_1001.
        JCCloudManager.getInstance().mCall.call("chat_" + mUserId, isVideo, jsonObject.toString());
    }
}
