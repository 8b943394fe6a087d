package com.zenrimex.cloud;

/**
 * An engine request whose answer comes in several notifications carrying its cookie (type 0: a
 * group fetch). It takes them until the answer is whole, then finishes with one notify.
 */
class MtcWrapOperation {
    JCParam.GroupFetch groupFetchParms;
    int cookie;
    int type;
    boolean finish;
    JCNotify notify;

    /** Returns true when it takes the notification. */
    boolean deal(int cookie, String name, String info) {
        throw new UnsupportedOperationException("[client]");
    }
}
