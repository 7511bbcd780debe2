/*
 * Shows the subscription status screen and decides whether the user stays on it or is sent to the
 * promotion screen. onCreate binds the views, registers this activity for GoogleBillingUtils
 * callbacks, asks for the subscription purchase history, and draws the current status. The billing
 * callbacks then either redraw the status and post EventFinish for a VIP, or run startPromote.
 * startPromote checks the login, shows the account line, refreshes user info from the server, and
 * falls back to PromoteActivity when there is no usable account.
 */
package com.melsavio.ad86;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.ad86.event.EventFinish;
import com.melsavio.ad86.event.UserInfoBean;
import com.melsavio.ad86.stat.StatisticalUtil;
import com.melsavio.ad86.util.GoogleBillingUtils;
import com.melsavio.ad86.util.HttpService;
import com.melsavio.ad86.util.LoginUtil;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements GoogleBillingUtils.OnGooglePayListener {
    /**
     * Key under which start() stores the int state; the PLUS_STATE_* constants give the values 0,
     * 1 and -1.
     */
    public static final String EXTRA_PLUS_STATE = "extra_plus_state";
    public static final int PLUS_STATE_CZ = 0;
    public static final int PLUS_STATE_GOOGLE = 1;
    public static final int PLUS_STATE_FAIL = -1;

    /**
     * Posted to mTvLogin 200 ms after a failed billing setup. It does not retry the setup, it only
     * runs startPromote.
     */
    Runnable InitTask = new Runnable() {
        @Override
        public void run() {
            startPromote.run();
        }
    };

    /**
     * Runs on failed setup, on a failed history query and on every onNewIntent, so the login check
     * is repeated each time one of these happens.
     */
    private Runnable startPromote = new Runnable() {
        @Override
        public void run() {
            if (LoginUtil.isLogin() && LoginUtil.getUserInfo() != null) {
                group.setVisibility(View.VISIBLE);
                String email = LoginUtil.getUserInfo().email;
                String phone = LoginUtil.getUserInfo().mobile;

                // An account with neither email nor phone is logged out and sent to promotion.
                // Otherwise the email is preferred: an empty email with phone "123" shows "123".
                if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                    LoginUtil.exitLogin();
                    PromoteActivity.start(MainActivity.this, "");
                } else {
                    mTvPhone.setText(TextUtils.isEmpty(email) ? phone : email);
                }

                // The exit listener is set again on each run; setOnClickListener replaces the old
                // one, so clicks never stack.
                mTvExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUtil.exitLogin();
                        MainActivity.this.finish();
                    }
                });

                // The server refresh redraws the status on success. Failures are ignored, so the
                // cached state drawn just below stays on screen.
                HttpService.getInstance().getUserInfo(new HttpService.CZCallBack<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean bean) {
                        showLogin();
                        finishAllAd();
                    }

                    @Override
                    public void onFail(String result) {

                    }
                });

                // Draws from the cached user state at once, without waiting for the network reply.
                showLogin();
                finishAllAd();
            } else {
                PromoteActivity.start(MainActivity.this, "");
            }
        }
    };

    private ImageView mIvPlus;
    private TextView mTvLogin;
    private TextView mTvPhone;
    private TextView mTvExit;
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        group = findViewById(R.id.plus_login_group);
        mTvLogin = findViewById(R.id.main_login_state);
        mTvPhone = findViewById(R.id.plus_phone);
        mIvPlus = findViewById(R.id.plus_icon);
        mTvExit = findViewById(R.id.plus_exit);
        StatisticalUtil.onEvent("app_launch", "MainActivity");
        // The listener is added before the history query is sent, so its result reaches
        // onPurchRecordListener.
        GoogleBillingUtils.get().init(this).addGoogleListener(this);
        GoogleBillingUtils.get().queryPurchasesSubs();
        handLoginState();
        // Finishes first, then writes 0 to the "oldVip" system setting. Settings.System.putInt
        // throws SecurityException when the app may not write settings, so the write is caught and
        // logged.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    Logger.w("save");
                    Settings.System.putInt(App.mApp.getContentResolver(), "oldVip", 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.e("ex = " + ex);
                }
            }
        });
        // The first draw uses whatever login and VIP state LoginUtil already holds.
        showLogin();
        finishAllAd();
    }


    public static void start(Context activity, int state) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_PLUS_STATE, state);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to an existing instance re-checks the login instead of recreating the
        // screen.
        startPromote.run();
    }

    /**
     * A CZ plus member sees the label with its expiry date, any other VIP sees the purchased
     * label, and a non-VIP gets the purchased-nothing label and the plus_no icon.
     */
    private void showLogin() {
        if (LoginUtil.isVip()) {
            if (LoginUtil.isCZPlus()) {
                mTvLogin.setText(getVipTime());
                mIvPlus.setImageResource(R.drawable.plus_icon);
            } else {
                mTvLogin.setText(R.string.plus_already_pruch);
                mIvPlus.setImageResource(R.drawable.plus_icon);
            }
        } else {
            mTvLogin.setText(R.string.plus_not_pruch);
            mIvPlus.setImageResource(R.drawable.plus_no);
        }
    }

    @Override
    public void onInitListener(boolean initSuc) {
        Logger.e("google init state = " + initSuc);
        if (initSuc) {
            // Success cancels a pending InitTask; each failure posts another one 200 ms later.
            mTvLogin.removeCallbacks(InitTask);
        } else {
            mTvLogin.postDelayed(InitTask, 200);
        }
    }

    @Override
    public void onProductListener(boolean initSuc) {

    }

    private void handLoginState() {
        if (GoogleBillingUtils.get().isServiceConnected()) {

        } else {

        }
    }

    @Override
    public void onPurchResultListener(boolean isSuc) {

    }

    @Override
    public void onPurchRecordListener(boolean isSuc) {
        // A successful history query counts as an active purchase here: the status is redrawn and
        // ads are closed. A failure goes to the login or promotion path.
        Logger.v("pruch List History" + isSuc);
        if (isSuc) {
            showLogin();
            finishAllAd();
        } else {
            startPromote.run();
        }
    }

    /**
     * Posts EventFinish only for a VIP; PromoteActivity subscribes to it and finishes itself.
     */
    private void finishAllAd() {
        if (LoginUtil.isVip()) {
            EventBus.getDefault().post(new EventFinish());
        }
    }

    /**
     * Builds "label\nexpiry". For a CZ plus user with a parseable plus_expire_at, the date is
     * formatted with FORMAT_SHOW_DATE into plus_service_expire. Otherwise time is "", so the
     * result ends with a bare newline.
     */
    private String getVipTime() {
        int resID = LoginUtil.isCZPlus() ? R.string.plus_already_pruch : R.string.plus_not_pruch;
        String time = LoginUtil.isCZPlus() ? LoginUtil.getUserInfo().plus_expire_at : "";
        if (!TextUtils.isEmpty(time)) {
            long currentTime = LoginUtil.strToDateLong(time);
            String date = DateUtils.formatDateTime(this, currentTime, DateUtils.FORMAT_SHOW_DATE);
            time = getString(R.string.plus_service_expire, date);
        }
        return getResources().getString(resID) + "\n" + time;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity off the GoogleBillingUtils listeners so callbacks stop after the
        // screen is gone.
        GoogleBillingUtils.get().removeOnQueryFinishedListener(this);
    }
}
