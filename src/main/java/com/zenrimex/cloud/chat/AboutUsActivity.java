/*
 * Shows the about screen. onCreate inflates the layout, switches the status bar to light mode and
 * titles the toolbar. openUrl takes a View so it can serve as a click handler, and hands a fixed
 * web address to whichever activity handles ACTION_VIEW.
 */
package com.zenrimex.cloud.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.chat.view.ToolBar;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_about_us);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        ToolBar toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(getString(R.string.im_about_us));
    }

    public void openUrl(View view) {
        Intent action = new Intent();
        action.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse("http://cloud.vendor.example");
        action.setData(contentUrl);
        // startActivity throws ActivityNotFoundException when no installed app can handle
        // ACTION_VIEW for this address.
        startActivity(action);
    }
}
