// Stand-in for the lemon engine's MtcCallConstants (see Lemon); the SDK layer uses none of its members.
package com.justalk.cloud.lemon;

public interface MtcCallConstants {
}
