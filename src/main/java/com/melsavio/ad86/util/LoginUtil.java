package com.melsavio.ad86.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melsavio.ad86.App;
import com.melsavio.ad86.event.UserInfoBean;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in account: its access token and user info, kept in preferences.
 */
public class LoginUtil {
    private static final String KEY_TOKEN = "sp_access_token";
    private static final String KEY_USER = "sp_user_info";

    public static String getToken() {
        return PreferencesUtils.getString(App.mApp, KEY_TOKEN, null);
    }

    static void saveToken(String token) {
        PreferencesUtils.putString(App.mApp, KEY_TOKEN, token);
    }

    static void saveUserInfo(UserInfoBean bean) {
        PreferencesUtils.putString(App.mApp, KEY_USER, new Gson().toJson(bean));
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static UserInfoBean getUserInfo() {
        return new Gson().fromJson(PreferencesUtils.getString(App.mApp, KEY_USER, null), UserInfoBean.class);
    }

    public static void exitLogin() {
        saveToken(null);
        PreferencesUtils.putString(App.mApp, KEY_USER, null);
    }

    /** The account's Plus has not expired yet. */
    public static boolean isCZPlus() {
        UserInfoBean user = getUserInfo();
        return user != null && !TextUtils.isEmpty(user.plus_expire_at)
                && strToDateLong(user.plus_expire_at) > System.currentTimeMillis();
    }

    /** CZ Plus, or a Google subscription found by the purchase query. */
    public static boolean isVip() {
        return isCZPlus() || GoogleBillingUtils.get().isPurchased();
    }

    /** The server's "yyyy-MM-dd HH:mm:ss" text as epoch millis; 0 when it cannot be read. */
    public static long strToDateLong(String strDate) {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate, new ParsePosition(0));
        return date == null ? 0 : date.getTime();
    }
}
