/*
 * Adapter for the top-right popup menu: each row shows one menu name from the list.
 */
package com.brineria.kaouyu.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brineria.kaouyu.R;

import java.util.List;

/**
 * 右上角弹出菜单的适配器：每行一个菜单名
 */
public class GroupAdapter extends SimpleBaseAdapter<String> {

    public GroupAdapter(Context context, List<String> groups) {
        super(context, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row and inflates only when none is given. The text is reset every
        // time because a reused row still holds its old name.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_group_adapter, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_item_tv)).setText(datas.get(position));
        return convertView;
    }
}
