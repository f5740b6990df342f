// Stand-in for the QQ SDK's Tencent entry point (sign-in stand-in): QQ is not available here, so
// a sign-in never happens and the listener is told it was cancelled.
package com.tencent.tauth;

import android.app.Activity;

public class Tencent {

    /** Starts no sign-in: reports onCancel to the listener and returns -1. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return -1;
    }
}
