// Stand-in for ARouter's Postcard: the activity a route names, with the intent flags to start it.
package com.alibaba.android.arouter.facade;

import android.content.Context;
import android.content.Intent;

public final class Postcard {
    private final Context mContext;
    private final Class<?> mDestination;
    private int mFlags;

    public Postcard(Context context, Class<?> destination) {
        mContext = context;
        mDestination = destination;
    }

    public Postcard withFlags(int flags) {
        mFlags = flags;
        return this;
    }

    public Postcard addFlags(int flags) {
        mFlags |= flags;
        return this;
    }

    /** Starts the route's activity; an unknown route opens nothing and answers null. */
    public Object navigation() {
        if (mDestination != null) {
            Intent intent = new Intent(mContext, mDestination);
            intent.setFlags(mFlags | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return null;
    }
}
