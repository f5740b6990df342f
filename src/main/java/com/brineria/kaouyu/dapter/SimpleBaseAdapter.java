/*
 * Base for the list adapters: holds the context, an inflater and the data list, and answers count,
 * item and id from that list, leaving getView to subclasses.
 */
package com.brineria.kaouyu.dapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类只需实现getView
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected List<T> datas;

    public SimpleBaseAdapter(Context context, List<T> datas) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    /** 换成新数据并刷新列表 */
    public void refreshDatas(List<T> datas) {
        // Keeps the given list itself rather than a copy.
        this.datas = datas;
        notifyDataSetChanged();
    }
}
