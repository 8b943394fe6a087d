package com.zenrimex.cloud.chat;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The call screen: the peer's name and state, answer and hang up.
 */
public class CallActivity extends AppCompatActivity {

    public static void launch(Context context, String displayName) {
        throw new UnsupportedOperationException("[calls]");
    }
}
