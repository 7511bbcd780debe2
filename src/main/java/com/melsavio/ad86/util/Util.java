/*
 * Small helpers for the locale, the app's version code and launching a browser or another
 * installed app. Each one catches or reports its failure instead of throwing.
 */
package com.melsavio.ad86.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melsavio.ad86.App;
import com.orhanobut.logger.Logger;

import java.util.Locale;

public class Util {

    /** True when the default locale's language is Chinese. */
    public static boolean isZH() {
        // Only the language is compared, so both zh_CN and zh_TW count.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** The app's own version code. */
    public static int getVersionCode() {
        try {
            return App.mApp.getPackageManager().getPackageInfo(App.mApp.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for a version that could not be read.
            return 0;
        }
    }

    /**
     * Without an app for the URL the failure is only logged and nothing opens.
     */
    public static void startBroswer(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.e("no browser for " + url);
        }
    }

    /** Launches the package's launch activity; false when it is not installed. */
    public static boolean openApp(Context context, String pkg) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
