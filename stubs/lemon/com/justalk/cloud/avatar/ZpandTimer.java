// Stand-in for the lemon engine's native timer bootstrap (see com.justalk.cloud.lemon.Lemon): the
// stand-in engine needs no native timer.
package com.justalk.cloud.avatar;

import android.content.Context;

public class ZpandTimer {
    public static void init(Context context, String packageName) {
    }
}
