/*
 * Shows a Unity rewarded ad: adShow initializes the SDK and loads the placement, the load callback
 * shows it, and the show callbacks become IADListener calls. Both a load failure and a show
 * failure report onFiled.
 */
package com.melsavio.ad86.util.ad;

import android.app.Activity;

import com.melsavio.ad86.R;
import com.orhanobut.logger.Logger;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * A Unity rewarded ad; the game id and placement are settings.
 */
public class UnityAdMode extends AdMode implements IUnityAdsLoadListener, IUnityAdsShowListener {

    public UnityAdMode(Activity activity, IADListener listener) {
        super(activity, listener);
    }

    @Override
    public void adShow() {
        // Initialized on every show with test mode off; the load follows at once with this as its
        // listener.
        UnityAds.initialize(mActivity, mActivity.getString(R.string.unity_game_id), false);
        UnityAds.load(mActivity.getString(R.string.unity_placement_id), this);
    }

    @Override
    public void onUnityAdsAdLoaded(String placementId) {
        // The ad is shown on the mode's activity as soon as it loads.
        UnityAds.show(mActivity, placementId, this);
    }

    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        Logger.e("unity ad failed " + error + " " + message);
        mListener.onFiled(this);
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        // A show failure is reported like a load failure, so the screen handles both alike.
        mListener.onFiled(this);
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {
        mListener.onClick();
    }

    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        // Every completion state, skipped or finished, closes the ad the same way.
        mListener.onClose();
    }
}
