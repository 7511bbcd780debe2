package com.melsavio.ad86.push;

import android.content.Context;

import com.melsavio.ad86.R;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushManager {

    /** Registers the app with Xiaomi push; the app id and key are settings. */
    public static void initPush(Context context) {
        MiPushClient.registerPush(context, context.getString(R.string.mipush_app_id), context.getString(R.string.mipush_app_key));
    }
}
