/*
 * Lists PDF papers for download and viewing: an optional pending paper built from the intent
 * extras, plus every .pdf file found under the target directory by a background scan. The scan
 * runs on a worker thread and posts its result to a Handler, which builds the adapter on the
 * thread that created that Handler. Rows with status "0" start an HttpUtils download into
 * target/name.pdf, write the progress into the row's status text, and on success mark the entry
 * "1" and refresh the list. Rows with status "1" open in a PDF viewer when tapped and can be
 * deleted from the swipe-revealed holder. All of these share filelist and address entries by list
 * position.
 */
package com.brineria.kaouyu.activity.self;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.DownloadFile;
import com.brineria.kaouyu.util.JFileKit;
import com.brineria.kaouyu.view.SilderListView;
import com.brineria.kaouyu.view.SliderView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载试卷
 */
@SuppressLint("InflateParams")
public class DownloadActivity extends BaseActivity {
    private static final String TAG = "DownloadActivity";

    @ViewInject(R.id.list)
    private SilderListView mListView;

    private SliderView mLastSlideViewWithStatusOn;
    private String url;
    private String target;
    /**
     * Shared by the scan thread, the adapter, the download callbacks and the delete handler;
     * status "0" means not yet downloaded and "1" means present on disk.
     */
    private ArrayList<DownloadFile> filelist;
    private String product_type;
    private String epaper_path;
    private String product_name;
    private Handler fileHandler;
    /**
     * Null until the scan result reaches the handler; the download success callback and the delete
     * handler both depend on it being set.
     */
    private SlideAdapter slideAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the list and target directory must exist before the pending entry is
        // added and before getFiles scans, so the pending paper is placed ahead of the scanned
        // files.
        super.onCreate(savedInstanceState);
        filelist = new ArrayList<DownloadFile>();
        target = JFileKit.createFileOnSDuyutongd("kaouyu");
        Intent intent = getIntent();
        product_name = intent.getStringExtra("product_name");
        epaper_path = intent.getStringExtra("epaper_path");
        
        // The pending entry is added only when both extras are present and the URL is non-empty;
        // otherwise the list holds only scanned files.
        if (null == product_name || null == epaper_path || epaper_path.equals("")) {

        }else {
            
            // For example, product_name "X" gives the entry name "X试卷", and the expected download
            // file is target/X试卷.pdf, the same path the adapter builds.
            DownloadFile df = new DownloadFile();
            df.setName(product_name+"试卷");
            df.setPath(df.getPath());
            df.setStatus("0");
            df.setUrl(epaper_path);
            
            File flie = new File(target + "/" + df.getName() + ".pdf");
            // An already downloaded paper is skipped here and is picked up by the scan instead,
            // with status "1" and its file name including ".pdf".
            if (flie.exists()) {
               
            }else {
                filelist.add(df);
            }
            
        }
       
        getFiles();
    }

    @Override
    protected void initParams() {
    }

    /**
     * Walks the tree depth-first, recursing into subdirectories and adding each file whose name
     * ends in ".pdf" (case-sensitive) as an entry with status "1" and its full path. The duplicate
     * check uses DownloadFile's equals.
     */
    private void getFileName(File[] files) {
        if (files != null) {// 先判断目录是否为空，否则会报空指针
            for (File file : files) {
                if (file.isDirectory()) {
                    getFileName(file.listFiles());
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".pdf")) {
                    DownloadFile df = new DownloadFile();
                    df.setName(fileName);
                    df.setPath(file.getPath());
                    df.setStatus("1");
                    Log.e("path", file.getPath());
                        if(filelist.contains(df)){
                            
                        }else {
                            filelist.add(df);
                        }
                    }
                }
            }
        }
    }

    // 打开制定的pdf文件
    public static Intent getPdfFileIntent(String param) {
        // Any installed app registered for application/pdf can handle this intent; the new-task
        // flag lets it be started from a non-activity context.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(param));
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    /**
     * The callbacks write progress into the row's status view tv and, on success, update the entry
     * at list index pos.
     */
    private void download(String path, String target, final TextView tv, final int pos) {
        Log.e("path", path);
        Log.e("target", target);
        HttpUtils http = new HttpUtils();
        // 添加第4个参数，为true会，会自动启用端点传输
        http.download(path, target, true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                tv.setText("正在连接...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The multiplication happens in long before the division, so a partial download
                // does not truncate to 0; for example current 512 and total 2048 gives 51200/2048
                // = 25, shown as "25%".
                tv.setText((int) ((100 * current) / total) + "%");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // This particular failure message is shown as complete; any other message is shown
                // to the user as-is.
                if (msg.equals("maybe the file has downloaded completely")) {
                    tv.setText("100%");
                } else {
                    tv.setText(msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // 强制系统加入media信息
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + target);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                // 设置下载状态为已下载,且跟新下载地址
                filelist.get(pos).setStatus("1");
                // Pointing the path at the saved file lets a tap on this row open it, because the
                // click listener reads the path only for status "1".
                filelist.get(pos).setPath(target);
                // Rebinding turns the row into its "已下载" state with the delete action enabled.
                slideAdapter.notifyDataSetChanged();
            }
        });
    }

    void getFiles() {
        // The wait dialog stays up until the handler receives either result message.
        dialog = showWaitDialog("", false, null);
        // Created on the calling thread, so handleMessage runs there and touches the views there
        // rather than on the scan thread.
        fileHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if (msg.what == 0) {
                    slideAdapter = new SlideAdapter(DownloadActivity.this, filelist);
                    mListView.setAdapter(slideAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

                            // Only entries present on disk open; status "0" rows react only to a
                            // click on their status text.
                            if (filelist.get(position).getStatus().equals("1")) {
                                startActivity(getPdfFileIntent(filelist.get(position)
                                        .getPath()));
                            }

                        }
                    });
                } else {
                    ToastMaker.showShortToast("未找到文档");
                }
            }
        };

        new Thread() {
            public void run() {
                File path = new File(target);
                File[] files = path.listFiles();
                getFileName(files);
                // The pending entry counts as well, so the list can be non-empty even when the
                // directory holds no PDFs; message 1 means nothing at all to show.
                if (filelist.size() > 0) {
                    Message message = new Message();
                    message.what = 0;
                    fileHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 1;
                    fileHandler.sendMessage(message);
                }
            };
        }.start();

    }

    @OnClick({R.id.cancel_ll, R.id.holder})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            // Here the holder click only logs the view and toasts its id; in bound rows the
            // adapter replaces this listener.
            case R.id.holder:
                Log.e(TAG, "onClick v=" + view);
                ToastMaker.showShortToast("" + view.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's child views; holder is the delete area revealed by sliding.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView status;
        public ImageView icon;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            status = (TextView) view.findViewById(R.id.status);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * datas, layoutInflater and refreshDatas come from SimpleBaseAdapter; datas is the same
     * filelist passed in.
     */
    class SlideAdapter extends SimpleBaseAdapter {
        public SlideAdapter(Context context, List filelist2) {
            super(context, filelist2);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            // Every row this adapter returns is a SliderView created below, so the cast holds for
            // recycled views.
            SliderView slideView = (SliderView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = layoutInflater.inflate(R.layout.dowmload_list_item, null);

                slideView = new SliderView(DownloadActivity.this);
                slideView.setContentView(itemView);

                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            slideView.shrink();
            final DownloadFile downloadFile = (DownloadFile) datas.get(position);
            holder.title.setText(downloadFile.getName());

            // Listeners are reset on every bind because rows are recycled and could otherwise keep
            // a previous item's download or delete action.
            if (downloadFile.getStatus().equals("0")) {
                holder.status.setText("下载");
                // This path matches the one checked in onCreate, so a finished download is found
                // by a later scan.
                String filepath = target + "/" + downloadFile.getName() + ".pdf";
                DownLoadClickListener downLoadClickListener = new DownLoadClickListener(downloadFile.getUrl(), filepath, holder.status, pos);
                holder.status.setOnClickListener(downLoadClickListener);
                holder.deleteHolder.setOnClickListener(null);
                holder.status.setTextColor(Color.parseColor("#00c1a1"));
            } else {
                holder.status.setText("已下载");
                holder.status.setOnClickListener(null);
                holder.status.setClickable(false);
                // Deletes the file on disk first, then removes the entry at this row's bound
                // position and rebinds the list.
                holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File file = new File(downloadFile.getPath());
                        file.delete();
                        filelist.remove(position);

                        refreshDatas(filelist);

                    }
                });
                holder.status.setTextColor(Color.parseColor("#9D9D9D"));
            }
            return slideView;
        }
    }

    /**
     * Captures the URL, target path, status view and list position at bind time so each row's
     * download reports to its own view and updates its own entry.
     */
    class DownLoadClickListener implements View.OnClickListener {
        private String url;
        private String target;
        private TextView textView;
        private int pos;

        public DownLoadClickListener(String url, String target, TextView textView, int pos) {
            this.url = url;
            this.target = target;
            this.textView = textView;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            download(url, target, textView, pos);
        }
    }

}
