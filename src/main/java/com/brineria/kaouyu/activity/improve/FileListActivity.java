/*
 * Lets the user pick a .doc or .docx file and returns its name and path to the caller. initParams
 * starts a scan only when external storage is mounted. getFiles shows a wait dialog and walks
 * three roots on a background thread with the recursive getFileName, which appends one map per
 * matching file to filelist. A Handler then binds filelist to the ListView or shows a not-found
 * toast. Tapping a row returns that entry's name and path with RESULT_OK and closes the screen;
 * CompositionSubmitActivity reads them in onActivityResult.
 */
package com.brineria.kaouyu.activity.improve;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择文件类
 */
public class FileListActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//返回键
    @ViewInject(R.id.listview)
    private ListView listview;// 列表
    /**
     * Holds one HashMap per document found, with the keys name, path, file_type_img and sub_name;
     * the adapter shows only the last two.
     */
    private ArrayList filelist;//文件列表
    private TextView title;
    private Handler fileHandler;
    /**
     * 获取所有 doc文件
     * @param fileList 要遍历的文件
     */
    private void getFileName(File[] fileList) {
        // listFiles returns null for a path that is not a readable directory, so such roots are
        // skipped and the recursion ends there.
        if (fileList != null) {
            for (File file : fileList) {
                // Directories are searched depth first with no depth limit.
                if (file.isDirectory()) {
                    Log.e("file.getName()", file.getName());
                    getFileName(file.listFiles());
                } else {
                    String name = file.getName();
                    // Only the lowercase suffixes match, so a name ending in ".DOC" is left out.
                    if(name.endsWith(".doc")||name.endsWith(".docx")){
                        HashMap map=new HashMap<>();
                        map.put("name", name);
                        map.put("path", file.getPath().toString());
                        if (name.endsWith(".doc") || name.endsWith(".docx")) {
                            map.put("file_type_img", R.drawable.icon_list_doc);
                        }
                        // Same shortening as the submit screen: names over 16 characters keep
                        // their first 8 and last 8 characters around "...", so a 24-character name
                        // becomes 19 characters.
                        if (name.length() > 16) {
                            map.put("sub_name",
                                    name.subSequence(0, 8) + "..."
                                            + name.subSequence(
                                            name.length() - 8,
                                            name.length()));
                        } else {
                            map.put("sub_name", name);
                        }
                        Log.e("path", file.getPath().toString());
                        filelist.add(map);
                    }
                }
            }
        }
    }
    /**
     * 获取SD卡文件
     */
    void getFiles() {
        dialog=showWaitDialog("查找中", false, null);
        // Created before the scan thread starts, so the thread's message always finds a Handler;
        // it dismisses the wait dialog in both outcomes.
        fileHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                dialog.dismiss();
                if (msg.what == 0) {
                    SimpleAdapter fileAda = new SimpleAdapter(
                            FileListActivity.this, filelist,
                            R.layout.file_list_item,
                            new String[] {
                                    "file_type_img",
                                    "sub_name" }, new int[] {
                            R.id.file_type_img, R.id.file_name });
                    listview.setAdapter(fileAda);
                } else {
                    ToastMaker.showShortToast("未找到文档");
                }
            };
        };
        // Scans the data directory, "/storage/sdcard1" and the external storage directory in that
        // order, all appending to the same list.
        new Thread() {
            public void run() {
                File file = Environment.getDataDirectory();
                Log.e("filelist.size()", "" + filelist.size());
                Log.e("sdcard", Environment
                        .getExternalStorageDirectory().toString());
                File[] fileList = file.listFiles();
                getFileName(fileList);
                File file0 = new File("/storage/sdcard1");
                File[] fileList0 = file0.listFiles();
                getFileName(fileList0);
                File file1 = Environment.getExternalStorageDirectory();
                File[] fileList1 = file1.listFiles();
                getFileName(fileList1);
                // Sends what 0 when at least one document was found, and 1 otherwise.
                if (filelist.size() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    fileHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    fileHandler.sendMessage(msg);
                }

            };
        }.start();

    }

    protected void initEvents() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter reports each row's position as its id, so the id indexes filelist
                // directly.
                HashMap fileMap = (HashMap) filelist.get((int)id);
                Log.e("fileMap", ""+fileMap.get("path"));
                Intent fintent = new Intent(FileListActivity.this, CompositionSubmitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", ""+fileMap.get("name"));
                bundle.putString("path", ""+fileMap.get("path"));
                fintent.putExtras(bundle);
                setResult(RESULT_OK, fintent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_list;
    }

    @Override
    protected void initParams() {
        filelist = new ArrayList();
        // Without mounted external storage no scan runs, and the list stays empty with no message
        // shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            getFiles();
        }
        initEvents();
    }
    /**
     * 点击事件处理
     */
    @OnClick({R.id.cancel_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
