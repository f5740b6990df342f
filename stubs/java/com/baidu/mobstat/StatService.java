// Stand-in for the analytics SDK's StatService (analytics stand-in): events are dropped.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }
}
