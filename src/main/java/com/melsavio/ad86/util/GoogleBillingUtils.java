/*
 * Wraps one Play billing client for the app's subscriptions: init connects, queryInventorySubs
 * loads the SKU details that purchaseSubs needs, and queryPurchasesSubs and onPurchasesUpdated set
 * the purchased flag read by LoginUtil.isVip. Outcomes go to every registered OnGooglePayListener,
 * each through the callback that matches its kind. The flag, the SKU details and the listeners
 * live on the single shared instance. A failed step or a missing connection is reported at once as
 * false instead of being queued.
 */
package com.melsavio.ad86.util;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melsavio.ad86.event.GooglePlusInfo;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Play subscriptions over the billing client. Every added listener hears each result;
 * SKU query results are also posted as GooglePlusInfo, purchases as GooglePlusPurchResult.
 */
public class GoogleBillingUtils implements PurchasesUpdatedListener {
    /** The subscription SKUs the app sells. */
    private static final List<String> SKUS = Arrays.asList("phoenixosvip_7d", "phoenixosvip_1m", "phoenixosvip_12m");
    /**
     * Created eagerly; all callers share its client, listeners and purchased flag.
     */
    private static final GoogleBillingUtils sInstance = new GoogleBillingUtils();

    private BillingClient mBillingClient;
    /**
     * Set by the last purchase query, which may also clear it, and by a successful purchase; it
     * starts false in every process.
     */
    private boolean mPurchased;
    /**
     * Replaced only by a successful details query, so a failed query keeps the previous list; it
     * is empty until the first success.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    private final List<OnGooglePayListener> mListeners = new ArrayList<>();

    public interface OnGooglePayListener {
        void onInitListener(boolean initSuc);

        void onProductListener(boolean isSuc);

        void onPurchResultListener(boolean isSuc);

        void onPurchRecordListener(boolean isSuc);
    }

    public static GoogleBillingUtils get() {
        return sInstance;
    }

    /** Connects to Google Play; called again while not connected, it tries again. */
    public GoogleBillingUtils init(Context context) {
        // Built once with the application context so it does not hold an activity; this instance
        // receives every purchase update.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        // A ready client is left alone, so repeated init calls start no extra connection.
        if (!isServiceConnected()) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    boolean connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    Logger.i("billing setup " + result.getResponseCode() + " " + result.getDebugMessage());
                    // The listeners registered at the moment setup finishes are told; one added
                    // later misses this result.
                    for (OnGooglePayListener l : listeners()) {
                        l.onInitListener(connected);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection only logs; calling init again reconnects because
                    // isServiceConnected then returns false.
                    Logger.w("billing disconnected");
                }
            });
        }
        return this;
    }

    public GoogleBillingUtils addGoogleListener(OnGooglePayListener listener) {
        // Adding the same listener twice is ignored, so it is never notified twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    public void removeOnQueryFinishedListener(OnGooglePayListener listener) {
        mListeners.remove(listener);
    }

    private List<OnGooglePayListener> listeners() {
        // Callers iterate over this copy, so a listener may remove itself during a callback
        // without breaking the loop.
        return new ArrayList<>(mListeners);
    }

    public boolean isServiceConnected() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    /** Whether the last purchase query or purchase found a subscription. */
    public boolean isPurchased() {
        return mPurchased;
    }

    public List<SkuDetails> getSkuDetailsList() {
        return mSkuDetailsList;
    }

    /** Queries the account's subscriptions; not connected, it reports none. */
    public void queryPurchasesSubs() {
        // Not connected, listeners hear false at once, but mPurchased keeps its old value.
        if (!isServiceConnected()) {
            onPurchRecord(false);
            return;
        }
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                // Any returned subscription counts as purchased; a failed query clears the flag,
                // so a passing network error can turn a VIP user into a non-VIP.
                mPurchased = ok && !purchases.isEmpty();
                onPurchRecord(mPurchased);
            }
        });
    }

    private void onPurchRecord(boolean isSuc) {
        for (OnGooglePayListener l : listeners()) {
            l.onPurchRecordListener(isSuc);
        }
    }

    /** Queries the details of the subscription SKUs. */
    public void queryInventorySubs() {
        if (!isServiceConnected()) {
            onProducts(false);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // A null list counts as failure even with an OK code.
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null;
                if (ok) {
                    mSkuDetailsList = list;
                }
                onProducts(ok);
            }
        });
    }

    private void onProducts(boolean isSuc) {
        for (OnGooglePayListener l : listeners()) {
            l.onProductListener(isSuc);
        }
        EventBus.getDefault().post(new GooglePlusInfo(isSuc));
    }

    /** Starts the billing flow for the SKU's details; without them the purchase fails. */
    public void purchaseSubs(Activity activity, String sku, String payload) {
        // Not connected, or no loaded details match the SKU (for example before queryInventorySubs
        // succeeded), the loop ends and the purchase is reported as failed.
        for (SkuDetails details : mSkuDetailsList) {
            if (isServiceConnected() && details.getSku().equals(sku)) {
                BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details);
                // payload must not be null; an empty one sends no account id.
                if (!payload.isEmpty()) {
                    params.setObfuscatedAccountId(payload);
                }
                mBillingClient.launchBillingFlow(activity, params.build());
                return;
            }
        }
        onPurchResult(false);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel, an error code or an empty list all give false.
        boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty();
        if (ok) {
            mPurchased = true;
            for (Purchase purchase : purchases) {
                // Only purchases not yet acknowledged are acknowledged; the answer is only logged,
                // and the result below is reported without waiting for it.
                if (!purchase.isAcknowledged()) {
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                            Logger.i("acknowledge " + result.getResponseCode());
                        }
                    });
                }
            }
        }
        onPurchResult(ok);
    }

    private void onPurchResult(boolean isSuc) {
        for (OnGooglePayListener l : listeners()) {
            l.onPurchResultListener(isSuc);
        }
        EventBus.getDefault().post(new GooglePlusPurchResult(isSuc));
    }

    public void stopConnection() {
        if (mBillingClient != null) {
            // Nulling the client makes the next init build a new one instead of reusing a closed
            // client.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
