/*
 * Background service that keeps a system-settings flag in step with the subscription purchase
 * history. On creation, and again whenever a network becomes available, it adds its listener to
 * GoogleBillingUtils and queries subscriptions. The listener writes 1 when the history query
 * succeeds and 0 when it fails or when billing setup fails. Binding is not offered, and onDestroy
 * stops the billing connection.
 */
package com.melsavio.ad86;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.IBinder;
import android.provider.Settings;

import com.melsavio.ad86.util.GoogleBillingUtils;
import com.orhanobut.logger.Logger;

public class PlusService extends Service {
    public PlusService() {
    }

    /**
     * Name of the Settings.System key holding the VIP flag: 1 means active, 0 means not.
     */
    private static String KET_VIP = "qyxc";

    GoogleBillingUtils.OnGooglePayListener listener = new GoogleBillingUtils.OnGooglePayListener() {
        @Override
        public void onInitListener(boolean initSuc) {
            if (!initSuc) {
                try {
                    // A failed billing setup clears the flag, since no purchase can be confirmed.
                    // Settings writes can throw SecurityException, hence the catch.
                    Settings.System.putInt(App.mApp.getContentResolver(), KET_VIP, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.w("onInitListener--" + initSuc);
        }

        @Override
        public void onProductListener(boolean isSuc) {

        }

        @Override
        public void onPurchResultListener(boolean isSuc) {

        }

        @Override
        public void onPurchRecordListener(boolean isSuc) {
            Logger.i("onPurchRecordListener--" + isSuc);
            try {
                // The query result maps straight onto the flag: true gives 1, false gives 0.
                Settings.System.putInt(App.mApp.getContentResolver(), KET_VIP, isSuc ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Re-initializes billing before each query, so a check also works after the connection was
     * lost.
     */
    private Runnable forceCheckVip = new Runnable() {
        @Override
        public void run() {
            GoogleBillingUtils.get().init(PlusService.this).addGoogleListener(listener);
            GoogleBillingUtils.get().queryPurchasesSubs();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        forceCheckVip.run();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty NetworkRequest matches any network, so every network that comes up triggers
        // another VIP check.
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                forceCheckVip.run();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GoogleBillingUtils.get().stopConnection();
    }
}
