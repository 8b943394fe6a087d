package com.zenrimex.cloud;

/**
 * Result of an MtcEngine call: whether it was accepted, with the cookie that its notifications will
 * carry and, depending on the call, a number (transfer, call or conference id) or a text.
 */
class JCResult {
    boolean succ;
    int cookie;
    int value;
    String text;

    JCResult(boolean succ) {
        this.succ = succ;
    }

    JCResult(boolean succ, int value) {
        this.succ = succ;
        this.value = value;
    }

    JCResult(boolean succ, int cookie, int value) {
        this.succ = succ;
        this.cookie = cookie;
        this.value = value;
    }

    JCResult(boolean succ, int cookie, String text) {
        this.succ = succ;
        this.cookie = cookie;
        this.text = text;
    }

    JCResult(boolean succ, String text) {
        this.succ = succ;
        this.text = text;
    }
}
