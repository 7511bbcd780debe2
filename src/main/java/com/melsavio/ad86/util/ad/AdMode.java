package com.melsavio.ad86.util.ad;

import android.app.Activity;

/**
 * One ad network shown on the ad screen. Building a mode loads nothing; adShow() loads the ad and
 * shows it once it is ready. Results reach the screen through its IADListener.
 */
public abstract class AdMode {
    protected final Activity mActivity;
    protected final IADListener mListener;

    public AdMode(Activity activity, IADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public abstract void adShow();

    public void adResume() {
    }

    public void adPause() {
    }

    public void adDestory() {
    }

    public interface IADListener {
        void onFiled(AdMode failedMode);

        void onClick();

        void onClose();
    }
}
