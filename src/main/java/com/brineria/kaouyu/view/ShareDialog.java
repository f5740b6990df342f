/*
 * Dialog subclass that adds nothing to the base dialog beyond its constructor.
 */
package com.brineria.kaouyu.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 分享对话框（模考报告页只声明了字段，分享走弹出菜单）
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
    }
}
