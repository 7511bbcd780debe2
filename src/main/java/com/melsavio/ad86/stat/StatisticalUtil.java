package com.melsavio.ad86.stat;

import com.melsavio.ad86.App;
import com.melsavio.statisticsconfig.StatisticsManager;

/**
 * Records events with the statistics library; they are sent on its forceUpload.
 */
public class StatisticalUtil {

    public static void onEvent(String event) {
        onEvent(event, "");
    }

    public static void onEvent(String event, String value) {
        StatisticsManager.getInstance(App.mApp).onEvent(event, value);
    }
}
