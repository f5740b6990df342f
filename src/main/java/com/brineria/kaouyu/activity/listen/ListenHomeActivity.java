/*
 * Shows the listening-practice home screen. On creation it fetches the user's latest listening
 * report from the server, fills the score, accuracy, time and skill views, and marks the weakest
 * skill in red while saving its codes through SharedUtils. Only when that report holds data does
 * it fetch the score history and draw it as a line chart. In parallel it checks whether the two
 * offline audio archives, source and item, are already unpacked under AUDIO_TARGET_FOLDER. If not,
 * it registers two zip download tasks with the shared DownloadManager and lists them through
 * MyAdapter, whose ViewHolder rows redraw on progress callbacks and unzip an archive on a
 * background thread once its task is finished, guarded by the if_*_finished and if_*_unzipping
 * flags.
 */
package com.brineria.kaouyu.activity.listen;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.task.ExecutorWithListener;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.self.ErrHisFavActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.GroupAdapter;
import com.brineria.kaouyu.entity.ApkInfo;
import com.brineria.kaouyu.entity.AppCacheUtils;
import com.brineria.kaouyu.entity.ListenReport;
import com.brineria.kaouyu.entity.ScoreHistory;
import com.brineria.kaouyu.util.ApkUtils;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.util.SDCardUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.util.ZipUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.MyMarkerView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAllTaskEndListener so the download executor can call onAllTaskEnd; the listener is
 * registered in downloadAudio and removed in onDestroy.
 */
public class ListenHomeActivity extends BaseActivity implements ExecutorWithListener.OnAllTaskEndListener {
    /**
     * Stays null unless downloadAudio ran, which is what onDestroy checks before unregistering.
     */
    private DownloadManager downloadManager;
    /**
     * Task list read from the manager in downloadAudio; it backs MyAdapter's rows and the
     * completion check in onAllTaskEnd.
     */
    private List<DownloadInfo> allTask;
    private MyAdapter adapter;
    /**
     * Re-read from SharedUtils before each request and sent as the "unionid" body parameter.
     */
    private String unionid;
    /**
     * Read once in onCreate before any request; getScoreHistory sends it, and getReport's
     * empty-data branch compares it with "1" and "2" to pick the tip text.
     */
    private String level;
    /**
     * Becomes true when the source audio folder already holds at least 1410 files, or when a row's
     * unzip of the source archive succeeds; while true, no row starts another source unzip.
     */
    private Boolean if_yw_finished = false;
    /**
     * Item-audio counterpart of if_yw_finished, using a threshold of 6261 files in the item audio
     * folder.
     */
    private Boolean if_wt_finished = false;
    // Set while an unzip thread runs, so that a refresh in the meantime starts no second one.
    private Boolean if_yw_unzipping = false;
    private Boolean if_wt_unzipping = false;
    ///////////////////////////////////////////////////////////////////////////
    // 赋值
    ///////////////////////////////////////////////////////////////////////////
    //    题目个数
    @ViewInject(R.id.item_num)
    private TextView item_num;
    //    准确率
    @ViewInject(R.id.accuracy)
    private TextView accuracy;
    //    用时(分钟)
    @ViewInject(R.id.tra_time)
    private TextView tra_time;
    //    区间
    @ViewInject(R.id.vocname)
    private TextView vocname;
    //    得分
    @ViewInject(R.id.score)
    private TextView score;
    //    t1
    @ViewInject(R.id.t1)
    private TextView t1;
    //    t2
    @ViewInject(R.id.t2)
    private TextView t2;
    //    t3
    @ViewInject(R.id.t3)
    private TextView t3;
    //    t4
    @ViewInject(R.id.t4)
    private TextView t4;
    //    sectionFull
    @ViewInject(R.id.sectionFull_tv)
    private TextView sectionFull_tv;
    ///////////////////////////////////////////////////////////////////////////
    // 对话短文
    ///////////////////////////////////////////////////////////////////////////
    //    正确个数
    @ViewInject(R.id.skill1_correct)
    private TextView skill1_correct;
    //    总数个数
    @ViewInject(R.id.skill1_num)
    private TextView skill1_num;
    ///////////////////////////////////////////////////////////////////////////
    // 长对话
    ///////////////////////////////////////////////////////////////////////////
    //    正确个数
    @ViewInject(R.id.skill2_correct)
    private TextView skill2_correct;
    //    总数个数
    @ViewInject(R.id.skill2_num)
    private TextView skill2_num;
    ///////////////////////////////////////////////////////////////////////////
    // 听力文章
    ///////////////////////////////////////////////////////////////////////////
    //    正确个数
    @ViewInject(R.id.skill3_correct)
    private TextView skill3_correct;
    //    总数个数
    @ViewInject(R.id.skill3_num)
    private TextView skill3_num;
    //    线性图
    @ViewInject(R.id.linechart)
    private LineChart linechart;
    //    左上角标题
    @ViewInject(R.id.left_title_tv)
    private TextView left_title_tv;
    //继续练习按钮
    @ViewInject(R.id.start_bt)
    private Button start_bt;
    //自我诊断按钮
    @ViewInject(R.id.start_diagonse_bt)
    private Button start_diagonse_bt;
    //筛选按钮
    @ViewInject(R.id.more_ll)
    private LinearLayout more_ll;
    //    主要信息布局
    @ViewInject(R.id.main_ll)
    private LinearLayout main_ll;
    //    提醒信息布局
    @ViewInject(R.id.tips_ll)
    private LinearLayout tips_ll;
    //    文件下载布局
    @ViewInject(R.id.download_ll)
    private LinearLayout download_ll;
    //    下载列表
    @ViewInject(R.id.download_listView)
    private ListView download_listView;
    //    提醒文本
    @ViewInject(R.id.tips_tv)
    private TextView tips_tv;
    //    解压按钮
    @ViewInject(R.id.unzip_bt)
    private Button unzip_bt;
    /**
     * Root under external storage where both archives are unpacked, into "source" and "item"
     * subfolders; onCreate inspects the "audio" folder inside each.
     */
    public static final String AUDIO_TARGET_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "kaouyu_audio";//目标文件夹
    /**
     * Download folder for the source archive; it ends with a separator, so "audio.zip" is appended
     * directly to form the archive path.
     */
    public static final String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator + "kuy" + File.separator + "source" + File.separator;//原文下载目录
    /**
     * Download folder for the item archive, used the same way as folder.
     */
    public static final String folder2 = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator + "kuy" + File.separator + "item" + File.separator;//问题下载目录
    /**
     * Kept as a field so the list's item-click listener can dismiss the popup after handling a
     * choice.
     */
    private PopupWindow popupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the extra "come" equal to "1" relabels the top-left title as a return-to-analysis
        // link; a missing or different value keeps the layout's text.
        String come = getIntent().getStringExtra("come");
        if (come != null && come.equals("1")) {
            left_title_tv.setText("返回解析");
        }
        // Must be read before getReport, whose asynchronous callbacks use level.
        level = SharedUtils.getLevel(getApplicationContext());
        getReport();

        // These two folders decide, below, whether the download panel is needed at all.
        File file = new File(AUDIO_TARGET_FOLDER + File.separator + "source" + File.separator + "audio");//原文音频
        File file2 = new File(AUDIO_TARGET_FOLDER + File.separator + "item" + File.separator + "audio");//问题音频
        if (file.exists()) {
            File[] files = file.listFiles();
            // A folder with at least 1410 entries counts as fully unpacked. With fewer, for
            // example 900 files left by an interrupted unzip, if_yw_finished stays false, so the
            // finished download row unzips the archive again.
            if (files.length >= 1410) {
                if_yw_finished = true;
                // 已解压完成，删除压缩包
                File file1 = new File(folder + "audio.zip");
                if (file1.exists()) {
                    // The now-redundant archive is deleted on a background thread, keeping file IO
                    // off onCreate.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            file1.delete();
                        }
                    }).start();
                }
            }
        }
        if (file2.exists()) {
            File[] files2 = file2.listFiles();
            // Same rule for the item folder, with 6261 entries as the threshold; once met, its
            // leftover archive is deleted the same way.
            if (files2.length >= 6261) {
                if_wt_finished = true;
                File file11 = new File(folder2 + "audio.zip");
                if (file11.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            file11.delete();
                        }
                    }).start();
                }
            }
        }
        // Decision: with no usable SD card the panel is hidden and a toast is shown. If both
        // folders exist and both are complete, the panel is hidden. In every other case, for
        // example source complete but item folder missing, downloadAudio sets up the task list.
        if (SDCardUtils.isSDCardEnable()) {//存在sd卡
            if (file.exists() && file2.exists()) {//两个文件夹存在
                if (!(if_yw_finished && if_wt_finished)) {//存在文件夹，但未下载完
                    downloadAudio();
                } else {
                    download_ll.setVisibility(View.GONE);
                }
            } else {
                downloadAudio();//不存在文件夹
            }
        } else {
            download_ll.setVisibility(View.GONE);
            ToastMaker.showLongToast("存储卡不可用");
        }
    }

    /**
     * Connects to the shared download manager with a core pool of 3, creates the two archive tasks
     * on first use, binds the task list to MyAdapter and registers for the all-tasks-ended
     * callback.
     */
    private void downloadAudio() {
        downloadManager = DownloadService.getDownloadManager(this);
        downloadManager.getThreadPool().setCorePoolSize(3);
        allTask = downloadManager.getAllTask();
        // Tasks are created only when the manager holds none. If any already exist, for example
        // from an earlier visit, they are listed as they are and nothing is added.
        if (allTask.size() == 0) {
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setName("听力原文音频离线");
            apkInfo.setIconUrl("http://pic3.apk8.com/small2/14325422596306671.png");
            apkInfo.setUrl("http://source.audiofiles.example/source/audio.zip");
            // The target folder is created before addTask so the download has somewhere to write.
            File file = new File(folder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Added with a null listener; MyAdapter.getView attaches a MyDownloadListener once the
            // row is drawn.
            downloadManager.addTask(apkInfo.getUrl(), null, folder);
            // Stores the ApkInfo under its URL so getView can show the readable name instead of
            // the raw file name.
            AppCacheUtils.getInstance(getApplicationContext()).put(apkInfo.getUrl(), apkInfo);
            // Pausing right after adding keeps the download from running on its own; the user
            // resumes it with the row's download button.
            downloadManager.pauseAllTask();
            ApkInfo apkInfo2 = new ApkInfo();
            apkInfo2.setName("听力问题音频离线");
            apkInfo2.setIconUrl("http://pic3.apk8.com/small2/14325422596306672.png");
            apkInfo2.setUrl("http://source.audiofiles.example/item/audio.zip");

            File file2 = new File(folder2);
            if (!file2.exists()) {
                file2.mkdirs();
            }
            downloadManager.addTask(apkInfo2.getUrl(), null, folder2);
            AppCacheUtils.getInstance(getApplicationContext()).put(apkInfo2.getUrl(), apkInfo2);

            // A second pause covers the item task added after the first pause.
            downloadManager.pauseAllTask();
        }
        adapter = new MyAdapter();
        download_listView.setAdapter(adapter);
        //注册一个分发完所有任务的监听
        downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
    }

    @Override
    protected void initParams() {
    }

    @OnClick({R.id.cancel_ll, R.id.start_bt, R.id.more_ll, R.id.start_diagonse_bt, R.id.unzip_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
//            返回
            case R.id.cancel_ll:
                finish();
                break;
//                开始练习
            case R.id.start_bt:
                start();
                break;
//               顶部筛选
            case R.id.more_ll:
                showWindow(more_ll);
                break;
            case R.id.start_diagonse_bt:
                start();
                break;
//          解压
            case R.id.unzip_bt:
                // Two threads unpack the source and item archives in parallel, and exceptions are
                // only printed. Neither thread touches the finished or unzipping flags, which
                // change only in ViewHolder.refresh or through the folder count on the next
                // onCreate.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String zipfile = folder + "audio.zip";
                        try {
                            ZipUtils.unzip(zipfile, AUDIO_TARGET_FOLDER + File.separator + "source", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String zipfile2 = folder2 + "audio.zip";
                        try {
                            ZipUtils.unzip(zipfile2, AUDIO_TARGET_FOLDER + File.separator + "item", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Closes any open ListenMainActivity first, so only the one started here remains. Then it
     * either opens practice directly on Wi-Fi or asks first.
     */
    private void start() {
        LocalApplication.getInstance().finishActivity(ListenMainActivity.class);
        if (NetUtils.isWifi(this)) {
            Intent intent = new Intent(this, ListenMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Off Wi-Fi the dialog offers the system settings screen, which leaves this screen
            // open, or "ignore", which opens practice and finishes this screen just as the Wi-Fi
            // path does.
            BaseDialog.getDialog(this, "建议在wifi环境下使用", null, null, "打开wifi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivityForResult(new Intent(
                            Settings.ACTION_SETTINGS), 0);
                }
            }, "忽略", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(ListenHomeActivity.this, ListenMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }).show();
        }
    }

    /**
     * 通过接口信息初始化该页面数据
     *
     * @param listenReport 接口获得数据
     */
    private void initData(ListenReport listenReport) {
//        总分
        if (listenReport.getSectionFull() != null && !listenReport.getSectionFull().equals("0")) {
            // The total is shown only when sectionFull is present and not "0"; otherwise it falls
            // back to 249, the same maximum passed to setData for the chart.
            sectionFull_tv.setText("总分" + listenReport.getSectionFull());
        } else {
            sectionFull_tv.setText("总分249");
        }
//        得分
        score.setText(listenReport.getScore());
        // A score of "0" is still displayed, and a toast adds that the pass score could not be
        // estimated.
        if (listenReport.getScore().equals("0")) {
            ToastMaker.showShortToast("你太神秘了，小鱿测不出你的过级分数！");
        }
//        准确率
        accuracy.setText(AppUtils.getBFB(Integer.parseInt(listenReport.getAccuracy()), Integer.parseInt(listenReport.getItem_num())) + "%");
//        题目个数
        item_num.setText(listenReport.getItem_num());
//        用时
        if ((Integer.parseInt(listenReport.getTra_time()) / 60) < 1) {
            // tra_time is in seconds and divided by 60 with integer division, so anything under
            // 60, such as 45 (which gives 0), is shown as 1min instead of 0min.
            tra_time.setText("1min");
        } else {
            // For example, 150 seconds gives 2min; the remainder is dropped.
            tra_time.setText((Integer.parseInt(listenReport.getTra_time()) / 60) + "min");
        }
//        区间
        vocname.setText(listenReport.getVocname());
        // Only these two zone names turn the text red; no other branch sets the colour back.
        if (listenReport.getVocname().equals("危险区") || listenReport.getVocname().equals("高危区")) {//危险区间用红色表示
            vocname.setTextColor(Color.RED);
        }
//      一档技能包
        skill1_correct.setText(listenReport.getSkill2_correct());
        // The on-screen skill rows are numbered one lower than the report fields: row 1 shows
        // skill2, row 2 shows skill3, and row 3 shows skill4.
        skill1_num.setText("/" + listenReport.getSkill2_num());

//        二档技能包
        skill2_correct.setText(listenReport.getSkill3_correct());
        skill2_num.setText("/" + listenReport.getSkill3_num());

//        三档技能包
        skill3_correct.setText(listenReport.getSkill4_correct());
        skill3_num.setText("/" + listenReport.getSkill4_num());

//        继续还是开始
        if (listenReport.getTask_no().equals("1")) {
            // task_no "1" labels the button "start practice" and resets the stored highlight list
            // to the single "no info" entry. Any other value labels it "continue practice".
            start_bt.setText("开始练习");
            //开始练习时偏难颜色和标题颜色全部清空
            List<String> slist = new ArrayList<>();
            slist.add("暂无信息");
            SharedUtils.putListenHighLight(this, slist);
        } else {
            start_bt.setText("继续练习");
        }
        // Each skill's accuracy string from AppUtils.getBFB(correct, total) is parsed back into a
        // double so the three can be compared numerically.
        double skill2_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(listenReport.getSkill2_correct()), Integer.parseInt(listenReport.getSkill2_num())));
        double skill3_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(listenReport.getSkill3_correct()), Integer.parseInt(listenReport.getSkill3_num())));
        double skill4_accuracy = Double.parseDouble(AppUtils.getBFB(Integer.parseInt(listenReport.getSkill4_correct()), Integer.parseInt(listenReport.getSkill4_num())));
        double min = AppUtils.getMin(skill2_accuracy, skill3_accuracy, skill4_accuracy);
        // Each comparison is checked separately, so a tie marks every tied skill. For example, if
        // skill2 and skill4 share the lowest value, both codes are added, both rows turn red, and
        // the last write stores ["31", "47"]. A match here overwrites the "no info" list saved
        // above.
        List<String> slist = new ArrayList<>();
        if (min == skill2_accuracy) {
            slist.add("31");
            SharedUtils.putListenHighLight(this, slist);
            // The label and the correct-count of the weakest row turn red; nothing resets these
            // colours.
            t1.setTextColor(Color.RED);
            skill1_correct.setTextColor(Color.RED);
        }
        if (min == skill3_accuracy) {
            slist.add("43");
            SharedUtils.putListenHighLight(this, slist);
            t2.setTextColor(Color.RED);
            skill2_correct.setTextColor(Color.RED);
        }
        if (min == skill4_accuracy) {
            slist.add("47");
            SharedUtils.putListenHighLight(this, slist);
            t3.setTextColor(Color.RED);
            skill3_correct.setTextColor(Color.RED);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 获取图表信息
    ///////////////////////////////////////////////////////////////////////////

    private void initReportData(List<ScoreHistory> scoreHistoryList) {
        // Configures the chart: no grid, no description, left axis only starting at 0, legend
        // below centred, then fills it from setData and animates.
        linechart.setDrawGridBackground(false);//不绘制表格背景
        linechart.setDescription("");//右下角列表描述列表名称
        linechart.setHighlightEnabled(true);

        // enable touch gestures
        linechart.setTouchEnabled(true);

        // enable scaling and dragging
        linechart.setDragEnabled(false);// 是否可以拖拽
        linechart.setScaleEnabled(false);// 是否可以缩放 x和y轴
        linechart.setPinchZoom(true);

        // Marker view laid out by custom_marker_view, attached to the chart.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        linechart.setMarkerView(mv);
        linechart.setHighlightEnabled(false);


        Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        XAxis xl = linechart.getXAxis();
        // Keeps the first and last x labels from being cut at the chart edges.
        xl.setAvoidFirstLastClipping(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);//X轴位置底部
        xl.setTextSize(12f);//X轴文本大小

        YAxis leftAxis = linechart.getAxisLeft();//获取y轴左边的线
        leftAxis.setInverted(false);//默认是false，true是Y轴左右翻转时
        leftAxis.setTextSize(12f);//Y轴文本大小
        // The axis starts at 0, so low scores are plotted against a zero baseline.
        leftAxis.setAxisMinValue(0f);
        leftAxis.setXOffset(20);
        YAxis rightAxis = linechart.getAxisRight();
        rightAxis.setEnabled(false); //右边不被线

        // count is the full list size, so every history record becomes a point.
        setData(scoreHistoryList, scoreHistoryList.size(), 249);

        // Draws the line from left to right over 2500 ms with an ease-in-out curve.
        linechart.animateX(2500, Easing.EasingOption.EaseInOutQuart);//设置动画

        Legend l = linechart.getLegend();//获取折点的说明，可以设置字体等

        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(10f);//折点说明文字大小

        linechart.invalidate();


    }

    /**
     * Builds one x label and one point per record, in reverse list order. With records [a, b, c],
     * the labels read c, b, a, so the list's last record is plotted first.
     */
    private void setData(List<ScoreHistory> scoreHistoryList, int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add("第" + (scoreHistoryList.get(count - 1 - i).getTaskNoStr()) + "次");
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            // The score string is parsed as an int; a non-numeric score throws
            // NumberFormatException out of setData.
            int voc = Integer.parseInt(scoreHistoryList.get(count - 1 - i).getScore());
            float val = voc;
            // The entry's x index i matches xVals index i, which pairs each score with its label.
            yVals.add(new Entry(val, i));
        }


        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "得分");//折点的名称
        // Dashes 10 long with gaps of 5 and no phase offset.
        set1.enableDashedLine(10f, 5f, 0f);
        set1.setColor(Color.parseColor("#00c1a1"));//折线的颜色
        set1.setCircleColor(Color.parseColor("#00c1a1"));//折点的颜色
        set1.setFillColor(Color.parseColor("#00c1a1"));//填充色
        set1.setLineWidth(1f);//折线的宽度
        set1.setDrawCircleHole(false);//折点实心还是空心
        set1.setValueTextSize(12f);//折点字体大小
        set1.setValueTextColor(Color.parseColor("#00c1a1"));//折点字体颜色

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);

        // set data
        linechart.setData(data);

    }


    void getReport() {
        // The wait dialog goes into the inherited dialog field, and every callback path except
        // onLoading dismisses it.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getReport");
        requestParams.addBodyParameter("fr", "1");
        // A random r in 0–999 and the current time in milliseconds are both sent and combined by
        // HttpUtils.MakeCode into passwordCode, so the same pair must be used for all three
        // parameters.
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.listenapp.example/listening.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----获取阅读-----", JSON.parseObject(responseInfo.result).toString());
                // A present, non-zero flag counts as a server error, and its "err" text is shown
                // as a toast.
                if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") != 0) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                    // Non-empty data is parsed into a ListenReport, which switches to the main
                    // layout, fills it, and only then requests the score history.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
//                        有task
                        ListenReport listenReport = JSON.parseObject(JSON.parseObject(responseInfo.result).get("data").toString(), ListenReport.class);
                        if (listenReport != null) {
                            main_ll.setVisibility(View.VISIBLE);
                            tips_ll.setVisibility(View.GONE);
                            initData(listenReport);
                            getScoreHistory();//获取最近几次数据
                        } else {
                            ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                        }
                    } else if (JSON.parseObject(responseInfo.result).get("data") == null) {
                        // A missing data field shows only a toast and changes no layout.
                        ToastMaker.showShortToast("数据为空");
                    } else if ((JSON.parseObject(responseInfo.result).get("data").toString().equals("[]"))) {//无task
                        //所有文字均不变红
                        List<String> slist = new ArrayList<>();
                        slist.add("暂无信息");
                        SharedUtils.putListenHighLight(ListenHomeActivity.this, slist);
                        // An empty "[]" data array means no task yet: highlights are reset, the
                        // main layout is hidden, and the tip shown depends on level. A level other
                        // than "1" or "2" keeps the layout's tip text.
                        main_ll.setVisibility(View.GONE);
                        tips_ll.setVisibility(View.VISIBLE);
                        if (level.equals("1")) {
                            tips_tv.setText(R.string.improve_listen_level4_tips);
                        } else if (level.equals("2")) {
                            tips_tv.setText(R.string.improve_listen_level6_tips);
                        }
                    }
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Only defers to the base callback; progress is not shown.
                super.onLoading(total, current, isUploading);
            }
        });
    }

    void getScoreHistory() {
        // Reuses the dialog field. getReport dismisses its own dialog before calling this, so the
        // first dialog is already closed when this reference replaces it.
        dialog = showWaitDialog("加载中", true, null);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("func", "getScoreHistory");
        requestParams.addBodyParameter("fr", "1");
        // Besides the fields getReport sends, this request carries level.
        requestParams.addBodyParameter("level", level);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", x + "");
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", time + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.listenapp.example/listening.php?", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("-----获取阅读-----", JSON.parseObject(responseInfo.result).toString());
                if (JSON.parseObject(responseInfo.result).get("flag") != null && (int) JSON.parseObject(responseInfo.result).get("flag") != 0) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    dialog.dismiss();

                } else {
                    dialog.dismiss();
                    // The chart is drawn only for a non-empty history list; missing or "[]" data
                    // leaves it untouched without a message.
                    if (JSON.parseObject(responseInfo.result).get("data") != null && !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {
//                        有历史数据
                        List<ScoreHistory> scoreHistorys = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), ScoreHistory.class);
                        if (scoreHistorys != null && scoreHistorys.size() > 0) {
                            initReportData(scoreHistorys);
                        } else {
                            ToastMaker.showShortToast("出题失败,程序猿们拼命修复中");
                        }
                    }
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }
        });
    }


    /**
     * Opens a 300-pixel-wide popup below the anchor that lists the wrong-answer book, favourites
     * and task history, each opening ErrHisFavActivity.
     */
    private void showWindow(View parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.group_list, null);
        ListView lv_group = (ListView) view.findViewById(R.id.lvGroup);
        List<String> groups = new ArrayList<>();
        groups.add("错题本");
        groups.add("收藏夹");
        groups.add("历史任务");
        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
        lv_group.setAdapter(groupAdapter);
        popupWindow = new PopupWindow(view, 300, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Paired with the focusable and outside-touchable settings above, the background lets a
        // touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Half the screen width minus half the popup width. On a 1080-pixel-wide screen this is
        // 540 − 150 = 390.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:" + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        popupWindow.showAsDropDown(parent, xPos, 30);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0, 1 and 2 pass iserr "1", "2" and "0", always with item_type "1".
                // Each first closes any open ListenMainActivity.
                if (position == 0) {
                    LocalApplication.getInstance().finishActivity(ListenMainActivity.class);
                    Intent intent = new Intent(ListenHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "1");

                    intent.putExtra("iserr", "1");
                    startActivity(intent);
                } else if (position == 1) {
                    LocalApplication.getInstance().finishActivity(ListenMainActivity.class);
                    Intent intent = new Intent(ListenHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "1");
                    intent.putExtra("iserr", "2");
                    startActivity(intent);
                } else if (position == 2) {
                    LocalApplication.getInstance().finishActivity(ListenMainActivity.class);
                    Intent intent = new Intent(ListenHomeActivity.this, ErrHisFavActivity.class);
                    intent.putExtra("item_type", "1");
                    intent.putExtra("iserr", "0");
                    startActivity(intent);
                }
                // Dismissed after any click, including a position outside 0–2.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public void onAllTaskEnd() {
        for (DownloadInfo downloadInfo : allTask) {
            if (downloadInfo.getState() != 4) {
                return;
            }
        }
        Toast.makeText(this, "所有下载任务完成", 0).show();
    }

    @Override
    protected void onDestroy() {
        // downloadManager is non-null only when downloadAudio ran, which is the only place the
        // listener was added.
        super.onDestroy();
        if (downloadManager != null) {
            //解除对所有任务完成的监听
            downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when returning to the screen, so progress made in the meantime is
        // shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 继承自DownloadListener，将下载进度刷新到UI界面
     */
    private class MyDownloadListener extends DownloadListener {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            if (getUserTag() != null) {
                downloadInfo.getDownloadLength();
                ViewHolder holder = (ViewHolder) getUserTag();
                holder.refresh();
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Shows the finished file's target path.
            Toast.makeText(ListenHomeActivity.this, "下载完成:" + downloadInfo.getTargetPath(), 0).show();
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // The toast is skipped when no error message is given.
            if (errorMsg != null) Toast.makeText(ListenHomeActivity.this, errorMsg, 0).show();
        }
    }

    /**
     * Holds one row's views and the DownloadInfo it last bound. Its click handler acts on that
     * task, and its refresh redraws the row and starts the unzip when the task is finished.
     */
    private class ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView name;
        private TextView downloadSize;
        private TextView tvProgress;
        private TextView netSpeed;
        private Button download;
        private Button remove, restart;
        private DownloadInfo downloadInfo;
        /**
         * Created while getView builds the holder, so its messages are handled on that thread.
         * Unzip threads send arg1 0 with the netSpeed view, and the label then reads "unzip
         * completed", after either outcome of the unzip.
         */
        private Handler myhandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                /**处理接收到的数据*/
                if (msg.arg1 == 0) {
                    TextView netSpeed = (TextView) msg.obj;
                    if (netSpeed != null) {
                        netSpeed.setText("解压已完成");
                    }
                }
            }
        };

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            name = (TextView) convertView.findViewById(R.id.name);
            downloadSize = (TextView) convertView.findViewById(R.id.downloadSize);
            tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
            netSpeed = (TextView) convertView.findViewById(R.id.netSpeed);
            // The download button uses the layout id R.id.start.
            download = (Button) convertView.findViewById(R.id.start);
            remove = (Button) convertView.findViewById(R.id.remove);
            restart = (Button) convertView.findViewById(R.id.restart);
        }

        /**
         * Binds a new task to the holder and redraws. The private refresh() relies on downloadInfo
         * being set here first.
         */
        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        private void refresh() {
            // Downloaded and total lengths are formatted as readable sizes and shown as
            // "downloaded/total".
            String downloadLength = Formatter.formatFileSize(ListenHomeActivity.this, downloadInfo.getDownloadLength());
            String totalLength = Formatter.formatFileSize(ListenHomeActivity.this, downloadInfo.getTotalLength());
            downloadSize.setText(downloadLength + "/" + totalLength);
            // The status text and button label are chosen per state. States 0, 3 and 5 offer
            // download or continue, state 1 shows waiting, state 2 shows the speed, and state 4
            // hides the buttons.
            if (downloadInfo.getState() == 0) {
                netSpeed.setText("停止");
                download.setText("下载");
            } else if (downloadInfo.getState() == 3) {
                netSpeed.setText("暂停中");
                download.setText("下载");
            } else if (downloadInfo.getState() == 5) {
                netSpeed.setText("下载暂停");
                download.setText("继续");
            } else if (downloadInfo.getState() == 1) {
                netSpeed.setText("等待中");
                download.setText("等待");
            } else if (downloadInfo.getState() == 4) {
                netSpeed.setText("下载完成");
                download.setVisibility(View.GONE);
                restart.setVisibility(View.GONE);
                //开始解压
                if (downloadInfo.getUrl().equals("http://source.audiofiles.example/source/audio.zip")) {
                    Log.e("aaaa", "aaaaaaaaaaaaaaa");
                    // refresh runs on every progress callback and getView, so it repeats often.
                    // The unzipping flag lets only the first call start a thread; later calls
                    // while it runs just repeat the "unzipping" label.
                    if (!if_yw_finished && !if_yw_unzipping) {
                        if_yw_unzipping = true;
                        netSpeed.setText("正在为您解压...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String zipfile = folder + "audio.zip";
                                try {
                                    ZipUtils.unzip(zipfile, AUDIO_TARGET_FOLDER + File.separator + "source", false);
                                    // The finished flag is set only on success. A failure resets
                                    // it to false, so the next refresh of this row starts the
                                    // unzip again.
                                    if_yw_finished = true;
                                } catch (Exception e) {
                                    if_yw_finished = false;
                                    e.printStackTrace();
                                }
                                // The flag is cleared after either outcome, before the row is told
                                // the unzip ended.
                                if_yw_unzipping = false;
                                Message msg = myhandler.obtainMessage();
                                /**封装处理来自子线程的数据*/
                                msg.obj = netSpeed;
                                msg.arg1 = 0;
                                /**发送*/
                                myhandler.sendMessage(msg);
                            }
                        }).start();
                    } else if (if_yw_unzipping) {
                        netSpeed.setText("正在为您解压...");
                    }
                }
                // Item archive: same guard and flow, using the if_wt flags and the item target
                // folder.
                if (downloadInfo.getUrl().equals("http://source.audiofiles.example/item/audio.zip")) {//问题音频
                    if (!if_wt_finished && !if_wt_unzipping) {
                        if_wt_unzipping = true;
                        netSpeed.setText("正在为您解压...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String zipfile2 = folder2 + "audio.zip";
                                try {
                                    ZipUtils.unzip(zipfile2, AUDIO_TARGET_FOLDER + File.separator + "item", false);
                                    if_wt_finished = true;
                                } catch (Exception e) {
                                    if_wt_finished = false;
                                    e.printStackTrace();

                                }
                                if_wt_unzipping = false;
                                Message msg = myhandler.obtainMessage();
                                /**封装处理来自子线程的数据*/
                                msg.obj = netSpeed;
                                msg.arg1 = 0;
                                /**发送*/
                                myhandler.sendMessage(msg);
                            }
                        }).start();
                    } else if (if_wt_unzipping) {
                        netSpeed.setText("正在为您解压...");
                    }
                }
            } else if (downloadInfo.getState() == 2) {
                // While downloading, the speed is shown per second and the button offers pause.
                String networkSpeed = Formatter.formatFileSize(ListenHomeActivity.this, downloadInfo.getNetworkSpeed());
                netSpeed.setText(networkSpeed + "/s");
                download.setText("暂停");
            }
            // The progress fraction becomes a percentage with two decimals. For example, 0.12345 ×
            // 10000 rounds to 1235, and 1235 / 100 gives 12.35%.
            tvProgress.setText(Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100 + "%");
        }

        @Override
        public void onClick(View v) {
            // States 0, 3 and 5 resume by adding the task again with its own listener and folder,
            // but only when available space exceeds 2.2 times the total length. For example, a
            // total of 500,000,000 needs more than 1,100,000,000 available.
            if (v.getId() == download.getId()) {
                switch (downloadInfo.getState()) {
                    case 0:
                    case 3:
                    case 5:
                        if (SDCardUtils.getSDCardAvailableSize() > downloadInfo.getTotalLength() * 2.2) {
                            downloadManager.addTask(downloadInfo.getUrl(), downloadInfo.getListener(), downloadInfo.getTargetFolder());
                        } else {
                            ToastMaker.showLongToast("存储空间不足请清理后重试");
                        }
                        break;
                    case 2:
                        // A running task is paused by URL.
                        downloadManager.pauseTask(downloadInfo.getUrl());
                        break;
                    case 4:
                        if (ApkUtils.isAvailable(ListenHomeActivity.this, new File(downloadInfo.getTargetPath()))) {//检测apk安装包是否可用
                            ApkUtils.uninstall(ListenHomeActivity.this, ApkUtils.getPackageName(ListenHomeActivity.this, downloadInfo.getTargetPath()));
                        } else {
                            ApkUtils.install(ListenHomeActivity.this, new File(downloadInfo.getTargetPath()));
                        }
                        break;
                }
                // Redraws at once so the label reflects the action without waiting for the next
                // progress callback.
                refresh();
            } else if (v.getId() == remove.getId()) {
                downloadManager.removeTask(downloadInfo.getUrl());
                // The task is removed from the manager, and then the list is asked to redraw.
                adapter.notifyDataSetChanged();
            } else if (v.getId() == restart.getId()) {
                downloadManager.restartTask(downloadInfo.getUrl());
            }
        }
    }

    /**
     * Serves one row per entry of allTask, reusing rows through the ViewHolder kept in the view's
     * tag.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allTask.size();
        }

        @Override
        public DownloadInfo getItem(int position) {
            return allTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
//                获得对应位置的数据
            DownloadInfo downloadInfo = getItem(position);
            ViewHolder holder;
            // Only a new row is inflated and given a holder; a recycled row reuses the holder from
            // its tag.
            if (convertView == null) {
                convertView = View.inflate(ListenHomeActivity.this,
                        R.layout.item_download_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.refresh(downloadInfo);
//                获得对应数据的apk信息设置显示
            ApkInfo apk = (ApkInfo) AppCacheUtils.getInstance(ListenHomeActivity.this).getObject(downloadInfo.getUrl());
            if (apk != null) {
                holder.name.setText(apk.getName());
            } else {
                holder.name.setText(downloadInfo.getFileName());
            }
//                设置按钮的点击监听
            holder.download.setOnClickListener(holder);
            holder.remove.setOnClickListener(holder);
            holder.restart.setOnClickListener(holder);
            //任务下载的监听
            DownloadListener downloadListener = new MyDownloadListener();
            downloadListener.setUserTag(holder);
            downloadInfo.setListener(downloadListener);
            return convertView;
        }
    }
}
