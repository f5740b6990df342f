/*
 * Shows the signed-in user's vocabulary book as a paged list. Words are fetched from the server
 * through AsyncHttpPost and shown by an inner adapter over newWordList. Every request (first load,
 * re-sort or load-more) posts its reply to the single initDataHandler, which parses it into
 * newwords and appends its words to the list. The nextid of the last reply is the cursor for the
 * next page, and -1 means there are no more pages. bywhat and orderby carry the current sort into
 * each request.
 */
package com.brineria.kaouyu.activity.self;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.NewWord;
import com.brineria.kaouyu.entity.NewWords;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;
import com.brineria.kaouyu.view.XListView;

import java.util.ArrayList;
import java.util.List;

/***
 * 生词本界面
 */
public class NewWordsActivity extends BaseActivity {

    @ViewInject(R.id.xlistview)
    private XListView xlistview;
    @ViewInject(R.id.sorttype_tv)
    private TextView sorttype_tv;
    /**
     * Last parsed reply, whose nextid drives onLoadMore. It is null before the first reply and
     * right after a sort change, and while it is null onLoadMore refuses to page.
     */
    private NewWords newwords;
    /**
     * Backing list shared with the adapter. Pages are appended to it, so it must be cleared before
     * any fresh first-page load.
     */
    private List<NewWord> newWordList = new ArrayList<>();
    private MyItemAdaper adapter;

    private String uid;
    /**
     * Sort field and direction sent with each request. They start as date descending and are
     * always flipped together by the sort button.
     */
    private String bywhat = "date";
    private String orderby = "desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is set up and loaded only when the stored uid differs from the placeholder
        // text. Otherwise only a toast is shown and the adapter is never created.
        if (!SharedUtils.getTYUid(getApplicationContext()).equals("暂无信息")) {
            uid = SharedUtils.getTYUid(getApplicationContext());
            initView();
        } else {
            ToastMaker.showShortToast("统一用户出错，无法加载生词本！");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newwords;
    }

    @Override
    protected void initParams() {

    }

    public void initView() {
        adapter = new MyItemAdaper(this, newWordList);
        xlistview.setPullLoadEnable(true);
        xlistview.setPullRefreshEnable(false);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(new MyXListViewListener());
        xlistview.setIsShowFoot(true);
        dialog = showWaitDialog("", true, null);
        // Offset 0 requests the first page.
        AsyncHttpPost.getInstance(initDataHandler).getMyWordsList(getApplicationContext(), uid, 0, bywhat, orderby);
    }

    Handler initDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Every reply closes the wait dialog opened by whichever request produced it.
                dialog.dismiss();
                if (msg.what == 1) {
                    newwords = JSON.parseObject((String) msg.obj, NewWords.class);
                    if (newwords.getWordlist() != null && newwords.getWordlist().size() > 0) {
                        // Words are appended rather than replaced, so a load-more reply extends
                        // the pages already shown.
                        newWordList.addAll(newwords.getWordlist());
                    }
                    // A nextid of -1 marks the last page, so the footer that invites loading more
                    // is hidden.
                    if (newwords.getNextid() == -1) {
                        xlistview.setIsShowFoot(false);//没有了
                    } else {
                        xlistview.setIsShowFoot(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Any non-success reply hides the footer and leaves the words already loaded
                    // in place.
                    xlistview.setIsShowFoot(false);
                }
            }
        }
    };

    @OnClick({R.id.cancel_ll, R.id.sorttype_tv})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            case R.id.sorttype_tv:
                // Toggles between letter ascending and date descending. The label set after each
                // switch names the mode a further tap would select.
                if (bywhat.equals("letter")) {
                    sorttype_tv.setText("按字母排序");
                    bywhat = "date";
                    orderby = "desc";
                } else if (bywhat.equals("date")) {
                    sorttype_tv.setText("按时间排序");
                    bywhat = "letter";
                    orderby = "asc";
                }
                dialog = showWaitDialog("", true, null);
                // Clearing newwords and the list before refetching from offset 0 keeps results in
                // the new sort from being appended to pages in the old one. It also blocks
                // load-more until the first new reply arrives.
                newwords = null;
                newWordList.clear();
                adapter.notifyDataSetChanged();
                AsyncHttpPost.getInstance(initDataHandler).getMyWordsList(getApplicationContext(), uid, 0, bywhat, orderby);
                break;
        }
    }

    class MyItemAdaper extends SimpleBaseAdapter {
        public MyItemAdaper(Context context, List datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The holder's views are looked up once per inflated row and reused through the view's
            // tag.
            class Viewholder extends RecyclerView.ViewHolder {
                TextView word_tv;
                TextView definition_tv;

                public Viewholder(View view) {
                    super(view);
                    word_tv = (TextView) view.findViewById(R.id.word_tv);
                    definition_tv = (TextView) view.findViewById(R.id.definition_tv);
                }
            }
            Viewholder viewholder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.newwords_item, parent, false);
                viewholder = new Viewholder(view);
                view.setTag(viewholder);
            } else {
                viewholder = (Viewholder) view.getTag();
            }
            viewholder.word_tv.setText(((NewWord) datas.get(position)).getWord());
            viewholder.definition_tv.setText(((NewWord) datas.get(position)).getDefinition());
            return view;
        }
    }

    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
    }

    class MyXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Requests the next page from the stored nextid cursor. If no reply has arrived yet,
            // or the last one returned -1, only a toast is shown.
            if (newwords != null && newwords.getNextid() != -1) {
                dialog = showWaitDialog("", true, null);
                AsyncHttpPost.getInstance(initDataHandler).getMyWordsList(getApplicationContext(), uid,
                        newwords.getNextid(), bywhat, orderby);
            } else {
                ToastMaker.showShortToast("没有更多了");
            }
            // Stops the list's loading indicator immediately, before any request returns. The
            // footer state is then set later by the handler.
            onLoad();
        }
    }
}
