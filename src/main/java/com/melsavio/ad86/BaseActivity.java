package com.melsavio.ad86;

import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Parent of the app's screens. Only screens with @Subscribe methods call register(); they are
 * unregistered again when destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    protected void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
