package com.melsavio.utils.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Replacement for the maker's UI utilities: shows a short toast.
 */
public class ToastUtils {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
