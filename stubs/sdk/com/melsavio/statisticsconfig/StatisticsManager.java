package com.melsavio.statisticsconfig;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the maker's statistics library: keeps recorded events and, on forceUpload,
 * posts them as a JSON array to "stat" on the app's server (its string resource server_url).
 */
public class StatisticsManager {
    private static StatisticsManager sInstance;
    private final Context mContext;
    private final List<String> mEvents = new ArrayList<>();

    private StatisticsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    public synchronized void onEvent(String event, String value) {
        mEvents.add("{\"event\":\"" + escape(event) + "\",\"value\":\"" + escape(value) + "\"}");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void forceUpload() {
        final List<String> events;
        synchronized (this) {
            events = new ArrayList<>(mEvents);
            mEvents.clear();
        }
        final int id = mContext.getResources().getIdentifier("server_url", "string", mContext.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mContext.getString(id) + "stat").openConnection();
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(("[" + String.join(",", events) + "]").getBytes("UTF-8"));
                    out.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return;
                    }
                } catch (Exception e) {
                    Log.e("StatisticsManager", "upload failed", e);
                }
                synchronized (StatisticsManager.this) {
                    mEvents.addAll(0, events);
                }
            }
        }).start();
    }
}
