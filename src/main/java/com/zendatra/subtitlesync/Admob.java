/*
 * Builds a banner AdView inside adViewContainer and keeps it hidden until the ad listener reports
 * a successful load. resume, pause and destroy forward lifecycle calls to the view, and every
 * method tolerates a null view. showAds requests a new ad only when none is loading and none is
 * loaded.
 */
package com.zendatra.subtitlesync;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Admob {
    private static final String TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    
	private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String BANNER_ID = "ca-app-pub-0000000000000000/0000000000";

    private AdView adView_;
    private MainActivity context_;
	/**
	 * Set true only by onAdLoaded and cleared before each new request.
	 */
	private boolean adLoaded_;
	
    public Admob(MainActivity main) {
    	context_ = main;
    	init();
	}

	private void init() {
		try {
            MobileAds.initialize(context_, APP_ID);

            RelativeLayout container = context_.findViewById(R.id.adViewContainer);
            adView_ = new AdView(context_);
            adView_.setAdSize(AdSize.BANNER);
            adView_.setAdUnitId(BANNER_ID);

            adView_.setAdListener(createAdListener());
            adView_.setVisibility(View.GONE);

            container.addView(adView_);
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            hideAdView();
        }
    }

    public void resume() {
        if (adView_ != null)
            adView_.resume();
    }

    public void pause() {
        if (adView_ != null)
            adView_.pause();
    }

    public void destroy() {
        if (adView_ != null)
            adView_.destroy();
    }

    private void loadAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The view is hidden before each request and shown again only from onAdLoaded.
            hideAdView();
            adLoaded_ = false;
            adView_.loadAd(adRequest);
        } catch (Exception e) {
            hideAdView();
        }
    }

    private void hideAdView() {
        if (adView_ != null)
            adView_.setVisibility(View.GONE);
    }

    private void showAdView() {
        if (adView_ != null)
            adView_.setVisibility(View.VISIBLE);
    }

	public void showAds() {
        if (adView_ == null) return;
        if(adView_.isLoading()) return;
        if(adLoaded_) return;
        loadAd();
    }

	private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded_ = true;
                showAdView();
                adView_.setVisibility(View.VISIBLE);
            }
        };
    }

}
