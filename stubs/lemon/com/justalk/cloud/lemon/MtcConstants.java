// Stand-in for the lemon engine's common constants (see Lemon).
package com.justalk.cloud.lemon;

public interface MtcConstants {
    int ZOK = 0;
    int ZFAILED = 1;
    int ZFALSE = 0;
    int ZMAXUINT = 0xFFFFFFFF;
    int ZINVALIDID = ZMAXUINT;
}
