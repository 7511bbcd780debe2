/*
 * Reads the server address from resources and fetches the online config entries once, storing them
 * in preferences for later reads. initConfig sets the context and server address that
 * getServerUrl, getVipUrl and HttpService depend on, so it must run before any other request.
 */
package com.melsavio.ad86.util;

import android.content.Context;

import com.melsavio.ad86.R;
import com.melsavio.ad86.event.OnLineConfigBean;
import com.melsavio.ad86.event.RequestUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * The server address (a setting) and the online config: the Google pay and ad switches and the
 * VIP page address, kept in preferences.
 */
public class CZSDKConfig {
    private static Context sContext;
    private static String sServerUrl;

    public static void initConfig(Context context) {
        sContext = context.getApplicationContext();
        // Set before the config request on the next line, because HttpService builds every URL
        // from getServerUrl(); without it the URL would start with "null" and the request would
        // end in onFail("unknow").
        sServerUrl = context.getString(R.string.server_url);
        HttpService.getInstance().startRequest(RequestUtil.getOnLineConfig("google_pay,google_ad,vip_url"),
                new HttpService.CZCallBack<List<OnLineConfigBean>>() {
                    @Override
                    public void onSuccess(List<OnLineConfigBean> beans) {
                        // Entries are stored one by one, so a key missing from the answer keeps
                        // whatever value an earlier launch stored.
                        for (OnLineConfigBean bean : beans) {
                            if ("vip_url".equals(bean.key)) {
                                PreferencesUtils.putString(sContext, "sp_vip_url", bean.value);
                            } else {
                                // Each other key becomes a boolean such as "sp_google_pay";
                                // parseBoolean gives true only for "true" in any case, so "1",
                                // "yes" or null store false.
                                PreferencesUtils.putBoolean(sContext, "sp_" + bean.key, Boolean.parseBoolean(bean.value));
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed fetch only logs, leaving the previously stored values in place.
                        Logger.e("online config " + msg);
                    }
                });
    }

    public static String getServerUrl() {
        return sServerUrl;
    }

    public static String getVipUrl() {
        // Empty until a config answer with vip_url has been stored.
        return PreferencesUtils.getString(sContext, "sp_vip_url", "");
    }
}
