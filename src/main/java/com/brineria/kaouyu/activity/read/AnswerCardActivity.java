/*
 * Shows an answer card for the reading passages passed in the "datas" extra. onCreate parses that
 * JSON into ReadMain passages and looks up each question's saved ReadSubmitAnswer by item_id
 * through dbHelper. It groups the answers into one ReadSubmitAnswerCard per passage, and a
 * ListView shows one row per card, each row holding a GridView of that passage's answers. The
 * default adapters mark questions as answered or unanswered, while the pair installed by the
 * submit click marks each answer right or wrong. Tapping any cell hands the passage and question
 * indexes back to the caller and closes the screen.
 */
package com.brineria.kaouyu.activity.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.ReadMain;
import com.brineria.kaouyu.entity.ReadMainAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswer;
import com.brineria.kaouyu.entity.ReadSubmitAnswerCard;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardActivity extends BaseActivity {
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.submit_tv)
    private Button submit_bt;
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.szm_ll)
    private LinearLayout szm_ll;
    /**
     * Built once in onCreate and shared by both row adapters, so switching modes shows the same
     * cards without re-reading the database.
     */
    private List<ReadSubmitAnswerCard> readSubmitAnswerCardList;
    private List schoolList;
    /**
     * Checked by onBackPressed; the back key closes the screen only while this is true.
     */
    private Boolean if_szm = true;
    private Boolean if_over = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String datas;
        // The extra is expected to be a JSON array of ReadMain objects, one per passage, each with
        // a son list of questions.
        datas = intent.getExtras().getString("datas");
        // On a missing or empty extra only a toast is shown, and the list is never given an
        // adapter.
        if (datas == null || datas.equals("")) {
            ToastMaker.showLongToast("数据错误！");
        } else {
            //初始化数据
            List<ReadMain> readMainList = JSON.parseArray(datas, ReadMain.class);
            readSubmitAnswerCardList = new ArrayList<>();
            List<ReadSubmitAnswer> readSubmitAnswers;
            for (int i = 0; i < readMainList.size(); i++) {
                ReadSubmitAnswerCard readSubmitAnswerCard = new ReadSubmitAnswerCard();
                // Cards are numbered from 1 for display, so the passage at index 0 is titled
                // "Passage 1".
                readSubmitAnswerCard.setName("Passage " + (i + 1));
                readSubmitAnswers = new ArrayList<>();
                // Keeps the son list's order, so a grid cell's position equals the question's
                // index in its passage. For example, passages with 3 and 5 questions give cards of
                // 3 and 5 entries.
                for (int j = 0; j < readMainList.get(i).getSon().size(); j++) {
                    ReadSubmitAnswer readSubmitAnswer = LocalApplication.getInstance().dbHelper.searchOne(ReadSubmitAnswer.class,
                            "item_id", readMainList.get(i).getSon().get(j).getItem_id());
                    readSubmitAnswers.add(readSubmitAnswer);
                }
                readSubmitAnswerCard.setReadSubmitAnswerList(readSubmitAnswers);
                readSubmitAnswerCardList.add(readSubmitAnswerCard);
            }
            // initData runs only when at least one passage was parsed.
            if (readSubmitAnswerCardList.size() > 0) {
                initData(readSubmitAnswerCardList);
            }
        }
    }

    /**
     * Grid cells for the submitted view. An answer of "1" gets the right-answer background, and
     * any other value gets the error background. In both cases the cell's text is the answer value
     * itself.
     */
    class MyGridViewSelectedAdaper extends SimpleBaseAdapter<ReadSubmitAnswer> {
        public MyGridViewSelectedAdaper(List<ReadSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a recycled convertView already carries its holder in the tag,
            // so findViewById runs once per inflated cell.
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // datas comes from SimpleBaseAdapter, and its entries are the dbHelper lookups from
            // onCreate, one per question.
            if (datas.get(position) != null) {
                if (datas.get(position).getAnswer().equals("1")) {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                } else {
                    viewholder.item_text.setText(datas.get(position).getAnswer());
                    viewholder.item_text.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.item_text.setTextColor(Color.WHITE);
                    if_over = false;
                }
            }
            return convertView;
        }

        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * Grid cells for the answering view, which separate questions that have a saved answer from
     * those that have none.
     */
    class MyGridViewAdaper extends SimpleBaseAdapter<ReadSubmitAnswer> {
        public MyGridViewAdaper(List<ReadSubmitAnswer> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.answer_card_grid_item, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            // A non-null entry means a saved answer exists, so its answer text is shown on the
            // selected background.
            if (datas.get(position) != null) {
                viewholder.item_text.setText(datas.get(position).getAnswer());
                viewholder.item_text.setBackgroundResource(R.drawable.testing_selected_img_);
                viewholder.item_text.setTextColor(Color.WHITE);
            } else {
                // With no saved answer the cell shows the 1-based question number, so position 4
                // reads "5".
                viewholder.item_text.setText("" + (position + 1));
                viewholder.item_text.setBackgroundResource(R.drawable.testing_unselected_img_);
                viewholder.item_text.setTextColor(Color.parseColor("#19B1F6"));
                if_over = false;
            }
            return convertView;
        }

        class Viewholder {
            public TextView item_text;

            public Viewholder(View view) {
                item_text = (TextView) view.findViewById(R.id.item_text);
            }
        }
    }

    /**
     * Row adapter used after the submit click. It pairs each passage title with a
     * MyGridViewSelectedAdaper grid, and a tap returns to the caller for ReadMainResultActivity.
     */
    class MyItemSelectedAdaper extends SimpleBaseAdapter<ReadSubmitAnswerCard> {
        public MyItemSelectedAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row index is copied into a final local because the click listener's own position
            // parameter shadows the outer one. pos keeps the passage index while position becomes
            // the cell index.
            final int pos = position;
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(datas.get(position).getName());
            // A fresh grid adapter is created on every bind, so a recycled row always shows the
            // answers of the card at this position.
            viewholder.gridview.setAdapter(new MyGridViewSelectedAdaper(datas.get(position).getReadSubmitAnswerList(), AnswerCardActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent fintent = new Intent(AnswerCardActivity.this, ReadMainResultActivity.class);
                    Bundle b = new Bundle();
                    // pitem is the passage index and sitem the question index within it. For
                    // example, the third cell of "Passage 2" sends pitem 1 and sitem 2.
                    b.putInt("pitem", pos);
                    b.putInt("sitem", position);
                    fintent.putExtras(b);
                    // -1 is Activity.RESULT_OK. The caller reads the two indexes from the returned
                    // extras and finish() hands control back to it.
                    setResult(-1, fintent);
                    finish();
                }
            });
            return convertView;
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * Default row adapter, installed by initData. Its cells use MyGridViewAdaper, and a tap
     * returns to the caller for ReadMainActivity.
     */
    class MyItemAdaper extends SimpleBaseAdapter<ReadSubmitAnswerCard> {
        public MyItemAdaper(List<ReadSubmitAnswerCard> items, Context context) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_answer_card, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.sub_name.setText(datas.get(position).getName());
            viewholder.gridview.setAdapter(new MyGridViewAdaper(datas.get(position).getReadSubmitAnswerList(), AnswerCardActivity.this));
            viewholder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Built the same way as the submitted-mode listener, so the caller gets
                    // identical pitem and sitem extras in both modes.
                    Intent fintent = new Intent(AnswerCardActivity.this, ReadMainActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("pitem", pos);
                    b.putInt("sitem", position);
                    fintent.putExtras(b);
                    setResult(-1, fintent);
                    finish();
                }
            });
            return convertView;
        }

        class Viewholder {
            public TextView sub_name;
            public GridView gridview;

            public Viewholder(View view) {
                sub_name = (TextView) view.findViewById(R.id.sub_name);
                gridview = (GridView) view.findViewById(R.id.gridview);
            }
        }
    }

    /**
     * Receives the card list built in onCreate and starts the screen in answering mode.
     */
    void initData(List<ReadSubmitAnswerCard> readSubmitAnswerCardList) {
        listView.setAdapter(new MyItemAdaper(readSubmitAnswerCardList, AnswerCardActivity.this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_card;
    }

    @Override
    protected void initParams() {
    }

    /**
     * The id comes from the annotation, while the switch below decides what to do by the clicked
     * view's id.
     */
    @OnClick(2131558541)
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            // Re-binding with the selected adapter re-renders every grid with right or wrong
            // backgrounds from the same answers.
            case R.id.submit_bt:
                // Swapping the adapter replaces the rows; AdapterView does not support removeAllViews()
                listView.setAdapter(new MyItemSelectedAdaper(readSubmitAnswerCardList, AnswerCardActivity.this));
                break;
        }
    }

    /**
     * The super call is skipped, so back only closes the screen through finish() when if_szm
     * holds.
     */
    @Override
    public void onBackPressed() {
        if (if_szm) {
            finish();
        }
    }

}
