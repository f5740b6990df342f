/*
 * Builds an AlertDialog with a title, a message, an optional custom view and up to three buttons,
 * without showing it. The three shorter overloads each forward to the twelve-argument getDialog,
 * passing null text and listeners for the buttons they omit. Callers must call show() on the
 * returned dialog.
 */
package com.brineria.kaouyu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 通用的提示对话框：标题、内容、可选的自定义View和至多三个按钮；getDialog只创建，由调用者show()
 */
public class BaseDialog extends AlertDialog {

    /**
     * Protected, so dialogs are normally built through getDialog.
     */
    protected BaseDialog(Context context) {
        super(context);
    }

    /**
     * Makes the dialog cancelable both by the back key and by a touch outside it.
     */
    public static BaseDialog getDialog(Context context, String title, String message, View view,
                                       String button1, DialogInterface.OnClickListener listener1,
                                       String button2, DialogInterface.OnClickListener listener2) {
        return getDialog(context, title, message, view, button1, listener1, button2, listener2, null, null, true, true);
    }

    /**
     * The argument order differs here: view comes after listener1, not after message. Only the
     * positive button is set.
     */
    public static BaseDialog getDialog(Context context, String title, String message,
                                       String button1, DialogInterface.OnClickListener listener1, View view,
                                       boolean cancelable, boolean canceledOnTouchOutside) {
        return getDialog(context, title, message, view, button1, listener1, null, null, null, null, cancelable, canceledOnTouchOutside);
    }

    public static BaseDialog getDialog(Context context, String title, String message, View view,
                                       String button1, DialogInterface.OnClickListener listener1,
                                       String button2, DialogInterface.OnClickListener listener2,
                                       boolean cancelable, boolean canceledOnTouchOutside) {
        return getDialog(context, title, message, view, button1, listener1, button2, listener2, null, null, cancelable, canceledOnTouchOutside);
    }

    /**
     * button1 fills the positive slot, button2 the negative slot and button3 the neutral slot; the
     * platform decides their on-screen order.
     */
    public static BaseDialog getDialog(Context context, String title, String message, View view,
                                       String button1, DialogInterface.OnClickListener listener1,
                                       String button2, DialogInterface.OnClickListener listener2,
                                       String button3, DialogInterface.OnClickListener listener3,
                                       boolean cancelable, boolean canceledOnTouchOutside) {
        BaseDialog baseDialog = new BaseDialog(context);
        baseDialog.setTitle(title);
        baseDialog.setMessage(message);
        baseDialog.setView(view);
        baseDialog.setButton(BUTTON_POSITIVE, button1, listener1);
        baseDialog.setButton(BUTTON_NEGATIVE, button2, listener2);
        baseDialog.setButton(BUTTON_NEUTRAL, button3, listener3);
        // cancelable governs dismissal by the back key; canceledOnTouchOutside governs taps
        // outside the window.
        baseDialog.setCancelable(cancelable);
        baseDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return baseDialog;
    }
}
