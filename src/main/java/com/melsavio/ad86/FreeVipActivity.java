package com.melsavio.ad86;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsavio.ad86.util.LoginUtil;

/**
 * The free-VIP path: a logged-in user enters an invitation code, others log in first and are sent
 * on to the invitation screen by LoginActivity.
 */
public class FreeVipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginUtil.isLogin()) {
            InvitationActivity.start(this);
        } else {
            LoginActivity.start(this, "FreeActivity");
        }
        finish();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, FreeVipActivity.class));
    }
}
