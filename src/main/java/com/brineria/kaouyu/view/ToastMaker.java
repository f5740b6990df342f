/*
 * Shows short or long toasts through the application instance, so callers need no Context of their
 * own.
 */
package com.brineria.kaouyu.view;

import android.widget.Toast;

import com.brineria.kaouyu.application.LocalApplication;

/**
 * 全局提示
 */
public class ToastMaker {

    public static void showShortToast(String msg) {
        // Each call creates a new Toast with the application context.
        Toast.makeText(LocalApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(LocalApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
