// Stand-in for the ad network's SDK: its init call, and the answer every load gets on the main
// looper (an error when the SDK was not initialised or the ad unit is empty, else ready).
package com.nornera.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class Ads {
    private static String appId;

    public static void init(Context context, String appId) {
        Ads.appId = appId;
    }

    /** Answers the load of an ad unit on the main looper: null when ready, else the error. */
    public static void answer(final String adUnitId, final Consumer<AdError> answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null) {
                    answer.accept(AdError.SDK_NOT_INITIALIZED);
                } else if (adUnitId == null || adUnitId.isEmpty()) {
                    answer.accept(AdError.INVALID_AD_UNIT);
                } else {
                    answer.accept(null);
                }
            }
        });
    }
}
