/*
 * Shows a Google rewarded video when adShow is called: it loads the ad, shows it as soon as it is
 * loaded, and turns the SDK callbacks into the screen's IADListener calls. The resume, pause and
 * destroy calls are forwarded to the SDK ad object.
 */
package com.melsavio.ad86.util.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsavio.ad86.R;
import com.orhanobut.logger.Logger;

/**
 * A Google rewarded-video ad; the ad unit id is a setting.
 */
public class GoogleAdMode extends AdMode implements RewardedVideoAdListener {
    private final RewardedVideoAd mAd;

    public GoogleAdMode(Activity activity, IADListener listener) {
        super(activity, listener);
        // Only the instance is fetched here; nothing loads until adShow.
        mAd = MobileAds.getRewardedVideoAdInstance(activity);
    }

    @Override
    public void adShow() {
        // Set at show time, so the load and show callbacks below come to this mode.
        mAd.setRewardedVideoAdListener(this);
        mAd.loadAd(mActivity.getString(R.string.google_ad_unit_id), new AdRequest.Builder().build());
    }

    @Override
    public void adResume() {
        mAd.resume();
    }

    @Override
    public void adPause() {
        mAd.pause();
    }

    @Override
    public void adDestory() {
        mAd.destroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shown the moment it is loaded, with no further call from the screen.
        mAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the video is how the screen learns the ad is over.
        mListener.onClose();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The reward is only logged; nothing is granted.
        Logger.i("rewarded " + rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app is taken as the ad click.
        mListener.onClick();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Logger.e("google ad failed " + errorCode);
        // Passing this lets the screen tell which mode failed.
        mListener.onFiled(this);
    }
}
