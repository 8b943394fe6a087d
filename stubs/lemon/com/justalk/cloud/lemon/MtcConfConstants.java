// Stand-in for the lemon engine's MtcConfConstants (see Lemon); the SDK layer uses none of its members.
package com.justalk.cloud.lemon;

public interface MtcConfConstants {
}
