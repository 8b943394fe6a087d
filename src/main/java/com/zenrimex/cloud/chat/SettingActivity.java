/*
 * Settings screen whose public handlers, each taking the clicked View, log out, open the password
 * and display-name editors, upload logs with a typed reason, and open two policy pages in an
 * external viewer. Most handlers drop the tap when UiUtils.isFastClick returns false; logout and
 * the two policy pages have no such guard. Log upload runs entirely inside a QMUI edit-text
 * dialog.
 */
package com.zenrimex.cloud.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.JCLog;
import com.zenrimex.cloud.chat.JCEvent.JCWrapper.JCBridge;
import com.zenrimex.cloud.chat.utils.UiUtils;
import com.zenrimex.cloud.chat.view.ToolBar;
import com.zenrimex.cloud.juphooncommon.NewDisplayNameActivity;
import com.zenrimex.cloud.juphooncommon.NewPasswordActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_setting);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(getString(R.string.im_setting));
    }

    public void onLogout(View view) {
        // This only asks the client to log out; the activity neither finishes nor navigates here.
        JCBridge.getInstance().mJCCloudManager.mClient.logout();
    }

    public void onResetPassword(View view) {
        if(!UiUtils.isFastClick()) return;
        Intent intent = new Intent(this, NewPasswordActivity.class);
        // The MODE extra tells NewPasswordActivity to run in its change-password mode.
        intent.putExtra(NewPasswordActivity.MODE, NewPasswordActivity.MODE_CHANGE_PASSWORD);
        startActivity(intent);
    }

    public void onResetDisplayName(View view) {
        if(!UiUtils.isFastClick()) return;
        Intent intent = new Intent(this, NewDisplayNameActivity.class);
        startActivity(intent);
    }

    public void onLogUpload(View view) {
        if(!UiUtils.isFastClick()) return;
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.common_upload_log)).setPlaceholder(getString(R.string.common_enter_reason)).setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction(getString(R.string.common_cancel), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(getString(R.string.common_ok), (dialog, index) -> {
                    // The network check comes first, so with no network even an empty reason gets
                    // the no-network toast.
                    if(JCBridge.getInstance().mJCCloudManager.mNet.hasNet()) {
                        // The text is read from the builder's edit field when OK is pressed, not
                        // when the dialog is built.
                        String reason = builder.getEditText().getText().toString();
                        if(TextUtils.isEmpty(reason)) {
                            Toast.makeText(this, getString(R.string.common_enter_reason), Toast.LENGTH_SHORT).show();
                        } else {
                            // The boolean result of uploadLog picks the success or failure toast.
                            if(JCLog.uploadLog(reason)){
                                Toast.makeText(this, getString(R.string.common_upload_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, getString(R.string.common_upload_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.common_no_net), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes on every OK path, including an empty reason, so retrying
                    // means opening it again.
                    dialog.dismiss();
                }).show();
    }

    public void onPrivacyPolicy(View view) {
        Uri uri = Uri.parse("http://cloud.vendor.example/cn/privacy-chat.html");
        intentToWebPage(uri);
    }

    public void onLicenseAndAgreement(View view) {
        Uri uri = Uri.parse("http://cloud.vendor.example/cn/privacy-chat-user.html");
        intentToWebPage(uri);
    }

    private void intentToWebPage(Uri uri) {
        // ACTION_VIEW with a web Uri hands the page to whichever app handles it, such as a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
