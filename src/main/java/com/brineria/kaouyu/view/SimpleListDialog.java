/*
 * Shows a dialog with a title and a list, calls back with the tapped row's position and then
 * closes. Callers fill it through setTitle, setAdapter and setOnSimpleListItemClickListener, and
 * show the list area with setContentVisible.
 */
package com.brineria.kaouyu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;

/**
 * 列表选择对话框：标题 + 列表，点选一项后回调并关闭
 */
public class SimpleListDialog extends Dialog {
    private TextView title_tv;
    private LinearLayout content_ll;
    private ListView list_lv;
    private OnSimpleListItemClickListener onSimpleListItemClickListener;

    public SimpleListDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_simple_list);
        title_tv = (TextView) findViewById(R.id.simple_list_title_tv);
        content_ll = (LinearLayout) findViewById(R.id.simple_list_content_ll);
        list_lv = (ListView) findViewById(R.id.simple_list_lv);
        // One click handler for the dialog's lifetime; it reads the current listener field, so a
        // listener set later still gets the click.
        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSimpleListItemClickListener != null) {
                    onSimpleListItemClickListener.onItemClick(position);
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the layout's own title view and overrides the base Dialog title.
        title_tv.setText(title);
        title_tv.setVisibility(View.VISIBLE);
    }

    /**
     * 显示列表区域
     */
    public void setContentVisible() {
        content_ll.setVisibility(View.VISIBLE);
    }

    public void setAdapter(BaseAdapter adapter) {
        list_lv.setAdapter(adapter);
    }

    public void setOnSimpleListItemClickListener(OnSimpleListItemClickListener listener) {
        this.onSimpleListItemClickListener = listener;
    }

    /**
     * 列表项点击回调，position为点中的序号
     */
    public interface OnSimpleListItemClickListener {
        void onItemClick(int position);
    }
}
