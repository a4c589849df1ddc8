// Stand-in for Google's ads SDK, which no registry here serves: there is no ad service, so every
// load is reported as failed and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener_;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        listener_ = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener_ != null) {
            listener_.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    public boolean isLoading() {
        // Always false; the SDK's is true mid-load.
        return false;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
