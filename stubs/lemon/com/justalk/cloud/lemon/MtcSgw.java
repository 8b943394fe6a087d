// Stand-in for the lemon engine's SIP gateway call (the app never reaches it: it fails) (see Lemon).
package com.justalk.cloud.lemon;

public class MtcSgw implements MtcConstants {
    public static int Mtc_SgwDeliSipInviteX(int cookie, String channelNumber, String password, String userId, String callerNum, String coreNetId, String param) {
        return ZFAILED;
    }
}
