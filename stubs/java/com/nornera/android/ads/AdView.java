// Stand-in for the ad network's SDK: the banner view. Its load answers on the main looper; a click
// on it leaves the application.
package com.nornera.android.ads;

import android.content.Context;
import android.view.View;

import java.util.function.Consumer;

public class AdView extends View {
    private AdViewListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setType(AdType type) {
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Ads.answer(request.getAdUnitId(), new Consumer<AdError>() {
            @Override
            public void accept(AdError error) {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onAdError(AdView.this, error);
                } else {
                    listener.onAdViewReady(AdView.this);
                }
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.onAdLeftApplication(this);
        }
        return true;
    }

    public void pause(boolean stopRefresh) {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
