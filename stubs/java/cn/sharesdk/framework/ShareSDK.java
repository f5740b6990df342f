// Stand-in for the share SDK's ShareSDK (share stand-in): nothing is started, so stopping does
// nothing.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

    private ShareSDK() {
    }

    public static void stopSDK(Context context) {
    }
}
