package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK, which no registry serves: registration does nothing.
 */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }
}
