/*
 * Paywall screen offering a subscription, a free trial, a login and a "no thanks" path to an ad
 * screen. The "sp_google_pay" preference (default true) and the billing connection state decide
 * whether each action goes through Google Play or through a web page or in-app fallback. Bus
 * events arrive through the @Subscribe methods: a successful GooglePlusPurchResult replaces the
 * task with MainActivity, and EventFinish closes the screen. Back is swallowed and the close icon
 * stays hidden until "no thanks" is pressed.
 */
package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.button.MaterialButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.GooglePlusPurchResult;
import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.ad86.util.CZSDKConfig;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.LoginUtil;
import com.melsavio.ad86.util.PreferencesUtils;
import com.melsavio.ad86.util.Util;
import com.melsavio.statisticsconfig.StatisticsManager;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PromoteActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_PKG = "extra_pkg";
    ConstraintLayout mRoot;
    TextView mTvGoLogin;
    ImageView mClose;
    MaterialButton mPurch;
    MaterialButton mPurchFree;
    MaterialButton mNoThanks;

    String mPkg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        mRoot = findViewById(R.id.root);
        mTvGoLogin = findViewById(R.id.plus_home_go_login);
        mClose = findViewById(R.id.close);
        mPurch = findViewById(R.id.plus_home_buy);
        mPurchFree = findViewById(R.id.plus_home_free);
        mNoThanks = findViewById(R.id.plus_no_thanks);
        mNoThanks.setOnClickListener(this);
        mPurchFree.setOnClickListener(this);
        mTvGoLogin.setOnClickListener(this);
        mPurch.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mPkg = getIntent().getStringExtra(EXTRA_PKG);
        handLoginTv();
        StatisticalUtil.onEvent("app_launch", "PromoteActivity");
        StatisticsManager.getInstance(this).forceUpload();
        // Stores the running version code under "version_code" each time this screen is created.
        PreferencesUtils.putInt(App.mApp, "version_code", Util.getVersionCode());
        register();
        // Hidden on entry; with Back disabled, leaving needs "no thanks" first or a bus event.
        mClose.setVisibility(View.GONE);
    }

    public static void start(Context activity, String pkg) {
        Logger.w("VIp start");
        Intent intent = new Intent(activity, PromoteActivity.class);
        intent.putExtra(EXTRA_PKG, pkg);
        activity.startActivity(intent);
    }


    /**
     * Opens the screen as a separate task that stays out of recents and may exist more than once.
     * No package extra is passed, so mPkg reads as null there.
     */
    public static void startNewTask(Context activity) {
        Logger.w("VIp start New");
        Intent intent = new Intent(activity, PromoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus_no_thanks:
                GoogleAdActivity.start(this);
                mClose.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
                finish();
                break;
            case R.id.plus_home_buy:
                StatisticalUtil.onEvent("click_sub");
                // On the Google path a disconnected billing service goes through CheckGooglePlay,
                // which sets billing up first; otherwise the web subscription page opens in the
                // browser.
                if (isGooglePay()) {
                    if (!GoogleBillingUtils.get().isServiceConnected()) {
                        CheckGooglePlay();
                        break;
                    }
                    GooglePlusActivity.start(this);
                } else {
                    Util.startBroswer(this, CZSDKConfig.getVipUrl());
                }
                break;
            case R.id.plus_home_free:
                goPurchFreeUse();
                break;
            case R.id.plus_home_go_login:
                // The login screen opens only when the Google path is not both enabled and
                // connected.
                if (isGooglePay() && GoogleBillingUtils.get().isServiceConnected()) {
                    //no need login
                } else {
                    LoginActivity.start(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When billing is connected, buys the "phoenixosvip_7d" subscription only if that SKU is among
     * the loaded details; otherwise the click does nothing. When disconnected, a Chinese locale
     * goes straight to FreeVipActivity. Other locales try to open the Play Store app, restart
     * billing setup, and use FreeVipActivity only when openApp returns false.
     */
    private void goPurchFreeUse() {
        StatisticalUtil.onEvent("click_free_vip");
        if (isGooglePay()) {
            if (GoogleBillingUtils.get().isServiceConnected()) {
                List<SkuDetails> lists = GoogleBillingUtils.get().getSkuDetailsList();
                for (SkuDetails bean : lists) {
                    if (bean.getSku().equals("phoenixosvip_7d")) {
                        GoogleBillingUtils.get().purchaseSubs(this, "phoenixosvip_7d", "");
                        return;
                    }
                }
            } else {
                if (Util.isZH()) {
                    FreeVipActivity.start(this);
                } else {
                    boolean isHaveGoogle = Util.openApp(this, "com.android.vending");
                    GoogleBillingUtils.get().init(this);
                    if (!isHaveGoogle) {
                        FreeVipActivity.start(this);
                    }
                }
            }
        } else {
            FreeVipActivity.start(this);
        }


    }

    @Subscribe
    public void googlePlusPurchResult(GooglePlusPurchResult result) {
        Logger.e("purch result = " + result);
        // On success the screen finishes and MainActivity starts with CLEAR_TASK and NEW_TASK, so
        // it becomes the only activity in a fresh task. Failed results are only logged.
        if (result.isSuccess) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Left empty so Back cannot dismiss the paywall.
     */
    @Override
    public void onBackPressed() {
    }

    @Subscribe
    public void finishActivity(EventFinish eventFinish) {
        finish();
    }

    /**
     * Builds a one-shot setup listener. When setup succeeds it opens GooglePlusActivity. When
     * setup fails it starts PlusService for a background check, then opens the web page for a
     * Chinese locale, or tries the Play Store and falls back to the web page.
     */
    void CheckGooglePlay() {
        GoogleBillingUtils googleBillingUtils = GoogleBillingUtils.get().init(this);
        GoogleBillingUtils.OnGooglePayListener listener = new GoogleBillingUtils.OnGooglePayListener() {
            /** Present google pay**/
            @Override
            public void onInitListener(boolean initSuc) {
                if (initSuc) {
                    GooglePlusActivity.start(PromoteActivity.this);
                } else {
                    delayCheckVip();
                    if (Util.isZH()) {
                        Util.startBroswer(PromoteActivity.this, CZSDKConfig.getVipUrl());
                    } else {
                        boolean isHaveGoogle = Util.openApp(PromoteActivity.this, "com.android.vending");
                        if (!isHaveGoogle) {
                            Util.startBroswer(PromoteActivity.this, CZSDKConfig.getVipUrl());
                        }
                    }
                }
            }

            @Override
            public void onProductListener(boolean isSuc) {

            }

            @Override
            public void onPurchResultListener(boolean isSuc) {

            }

            @Override
            public void onPurchRecordListener(boolean isSuc) {

            }

        };
        googleBillingUtils.addGoogleListener(listener);
        GoogleBillingUtils.get().init(this).removeOnQueryFinishedListener(listener);
    }


    /**
     * When the Google path is enabled and connected, the Google login text is always shown in
     * white. Otherwise the CZ login text at 16sp in #FFCC00 is shown only when the user is not
     * logged in.
     */
    void handLoginTv() {
        if (isGooglePay() && GoogleBillingUtils.get().isServiceConnected()) {
            mTvGoLogin.setText(R.string.plus_login_google);
            mTvGoLogin.setVisibility(View.VISIBLE);
            mTvGoLogin.setTextColor(getResources().getColor(R.color.tvWhite));
        } else {
            mTvGoLogin.setVisibility(LoginUtil.isLogin() ? View.GONE : View.VISIBLE);
            mTvGoLogin.setText(R.string.plus_login_cz);
            mTvGoLogin.setTextSize(16f);
            mTvGoLogin.setTextColor(Color.parseColor("#FFCC00"));
        }
    }

    private boolean isGooglePay() {
        // Defaults to true, so the Google path applies until the preference is explicitly set
        // false.
        return PreferencesUtils.getBoolean(this, "sp_google_pay", true);
    }

    /**
     * PlusService runs a subscription check as soon as it is created, so starting it also rechecks
     * the VIP flag.
     */
    private void delayCheckVip() {
        Intent intent = new Intent(this, PlusService.class);
        intent.putExtra("extra_intent", CHECK_VIP);
        startService(intent);
    }


    public static String CHECK_VIP = "checkVip";
}
