/*
 * Adapter for list-choice dialogs, showing one string per row from a fixed array.
 */
package com.brineria.kaouyu.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.kaouyu.R;

import java.util.Arrays;

/**
 * 列表选择对话框的适配器：每行一段文字
 */
public class SimpleListDialogAdapter extends SimpleBaseAdapter<String> {

    public SimpleListDialogAdapter(Context context, String[] datas) {
        // Arrays.asList wraps the array without copying, so the list is fixed-size and changes to
        // the array show in it.
        super(context, Arrays.asList(datas));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given.
            convertView = layoutInflater.inflate(R.layout.item_simple_list_dialog_adapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.simple_list_item_tv)).setText(datas.get(position));
        return convertView;
    }
}
