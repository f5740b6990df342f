/*
 * Shows a settings list with two rows and a logout button. The first row opens the version update
 * screen. The other row asks for confirmation, then deletes the offline listening audio archives
 * on a background thread while a wait dialog is shown. Logout wipes the app's shared preferences
 * and starts the login screen as the root of a new task.
 */
package com.brineria.kaouyu.activity.self;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.LoginActivity;
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.upgrade.activity.UpdateVersionActivity;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity {
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initParams() {
        // Row order matters because the click handler tells rows apart only by position, with 0
        // being version info.
        List<String> items = new ArrayList<>();
        items.add("版本信息");
        items.add("清空听力音频离线包");
        listView.setAdapter(new MyItemAdaper(items, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(SettingsActivity.this, UpdateVersionActivity.class);
                    startActivity(intent);
                } else {
                    BaseDialog.getDialog(SettingsActivity.this, "离线包的存在将为您节省流量，确定要删吗？", null, null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            final Dialog waitDialog = showWaitDialog("", true, null);
                            // File deletion runs on a new thread rather than the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // audio.zip is removed from each of the two listening folders,
                                    // but only if it exists there. The folder path is joined
                                    // directly to the file name, so it must already end with a
                                    // separator.
                                    File audioFile = new File(ListenHomeActivity.folder + "audio.zip");
                                    if (audioFile.exists()) {
                                        audioFile.delete();
                                    }
                                    File audioFile2 = new File(ListenHomeActivity.folder2 + "audio.zip");
                                    if (audioFile2.exists()) {
                                        audioFile2.delete();
                                    }
                                    waitDialog.dismiss();
                                }
                            }).start();

                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false, false).show();
                }
            }
        });
    }

    @OnClick({R.id.cancel_ll, R.id.logout_bt})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.logout_bt:
                SharedPreferences.Editor editor = SharedUtils.getSharedPreferences(getApplicationContext()).edit();
                // clear() drops every stored preference, not just login data. commit() writes them
                // synchronously before the login screen is started.
                editor.clear().commit();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every existing activity, this one
                // included. Pressing back on the login screen therefore cannot return into the
                // app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

    class MyItemAdaper extends SimpleBaseAdapter {
        public MyItemAdaper(List<String> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The holder is stored in the row's tag so that recycled rows skip the view lookups.
            class Viewholder {
                public TextView item_tv;
                public LinearLayout item_ll;

                public Viewholder(View view) {
                    item_tv = (TextView) view.findViewById(R.id.item_tv);
                    item_ll = (LinearLayout) view.findViewById(R.id.item_ll);
                }
            }
            Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_simple_ll, parent, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            viewholder.item_tv.setText((String) datas.get(position));
            return view;
        }
    }
}
