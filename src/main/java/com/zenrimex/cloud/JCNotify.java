package com.zenrimex.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An engine notification, parsed. type 0 is a client notification (cliNotify), 1 a message
 * (messageNotify), 2 a call (callNotify); -1 is any other.
 */
class JCNotify {
    static final int TYPE_OTHER = -1;
    static final int TYPE_CLIENT = 0;

    int type = TYPE_OTHER;
    CliNotify cliNotify;
    MessageNotify messageNotify;
    CallNotify callNotify;

    static class CliNotify {
        /** 1 login ok, 2 login failed, 3 logged out, 4 logged out by the server, 5 back to logging
         *  in, 6 logged in again, 7 property got. */
        int type;
        LoginOk loginOk;
        StatusCode loginFail;
        StatusCode logouted;
        PropertyGetOk propertyGetOk;
    }

    static class LoginOk {
        String uid;
    }

    static class StatusCode {
        int statusCode;
    }

    static class PropertyGetOk {
        String name;
    }

    static class MessageNotify {
        RecvMessage recvMessage;
    }

    static class RecvMessage {
        String messageLabel;
        long messageId;
        String uid;
    }

    static class CallNotify {
        Incoming incoming;
    }

    static class Incoming {
        long callId;
    }

    static JCNotify create(String name, int cookie, String info) {
        JCNotify notify = new JCNotify();
        JSONObject json;
        try {
            json = new JSONObject(info == null || info.isEmpty() ? "{}" : info);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        switch (name) {
            case "MtcCliServerLoginOkNotification":
                notify.client(1).loginOk = new LoginOk();
                notify.cliNotify.loginOk.uid = json.optString("MtcCliUidKey");
                break;
            case "MtcCliServerLoginDidFailNotification":
                notify.client(2).loginFail = statusCode(json);
                break;
            case "MtcCliServerDidLogoutNotification":
                notify.client(3);
                break;
            case "MtcCliServerLogoutedNotification":
                notify.client(4).logouted = statusCode(json);
                break;
            case "MtcCliReconnectingNotification":
                notify.client(5);
                break;
            case "MtcCliReconnectOkNotification":
                notify.client(6);
                break;
            case "MtcUeGetPropertyOkNotification":
                notify.client(7).propertyGetOk = new PropertyGetOk();
                notify.cliNotify.propertyGetOk.name = json.optString("MtcUePropertyValueKey");
                break;
            default:
                break;
        }
        return notify;
    }

    private CliNotify client(int cliType) {
        type = TYPE_CLIENT;
        cliNotify = new CliNotify();
        cliNotify.type = cliType;
        return cliNotify;
    }

    private static StatusCode statusCode(JSONObject json) {
        StatusCode statusCode = new StatusCode();
        statusCode.statusCode = json.optInt("MtcCliStatusCodeKey");
        return statusCode;
    }
}
