package com.zenrimex.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An engine request whose answer comes in several notifications carrying its cookie (type 0: a
 * group fetch, answered by the group's properties and by its member relations). It takes them
 * until the answer is whole, then finishes with one notify: the properties with the relations
 * under MtcGroupRelationsKey, or the failure.
 */
class MtcWrapOperation {
    static final String GROUP_FETCH_OK = "MtcGroupFetchOkNotification";
    static final String GROUP_FETCH_FAIL = "MtcGroupFetchDidFailNotification";

    JCParam.GroupFetch groupFetchParms;
    int cookie;
    int type;
    boolean finish;
    JCNotify notify;

    private JSONObject mGroup;
    private JSONObject mRelations;

    /** Returns true when it takes the notification. */
    boolean deal(int cookie, String name, String info) {
        if (cookie != this.cookie || type != 0) {
            return false;
        }
        try {
            switch (name) {
                case "MtcGroupRefreshOkNotification":
                    mGroup = new JSONObject(info);
                    break;
                case "MtcGroupGetRelationsOkNotification":
                    mRelations = new JSONObject(info);
                    break;
                case "MtcGroupRefreshDidFailNotification":
                case "MtcGroupGetRelationsDidFailNotification":
                    finish = true;
                    notify = JCNotify.create(GROUP_FETCH_FAIL, cookie, info);
                    return true;
                default:
                    return false;
            }
            if (mGroup != null && mRelations != null) {
                mGroup.put("MtcGroupRelationsKey", mRelations.optJSONArray("MtcGroupRelationsKey"));
                finish = true;
                notify = JCNotify.create(GROUP_FETCH_OK, cookie, mGroup.toString());
            }
        } catch (JSONException e) {
            finish = true;
            notify = JCNotify.create(GROUP_FETCH_FAIL, cookie, info);
        }
        return true;
    }
}
