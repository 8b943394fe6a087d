/*
 * Stores a version name and code through JCCommonUtils, hands off to the shared SplashActivity
 * with its label, then finishes so this launcher screen leaves the back stack.
 */
package com.zenrimex.cloud.chat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrimex.cloud.juphooncommon.SplashActivity;
import com.zenrimex.cloud.juphooncommon.helper.JCCommonUtils;

public class StartSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JCCommonUtils.INSTANCE.saveVersionName("1.0");
        JCCommonUtils.INSTANCE.saveVersionCode(202004291);
        SplashActivity.Companion.startActivity(this, " Chat");

        finish();
    }
}
