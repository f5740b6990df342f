/*
 * Shows answered translation questions one per ViewPager page, for review, with each page's
 * options, correct key, given answer, verdict and feedback. The question list arrives as a JSON
 * string extra "datas" with a start page "pitem", and is parsed into translationMainList. That
 * list is shared by the pager adapter, the option-row adapter, the favourite toggle and its
 * response handler. Tapping an option moves to the next page after 500 ms. On cancel or back, the
 * list, including any changed isFav flags, is serialized to JSON and stored through SharedUtils
 * before the activity finishes.
 */
package com.brineria.kaouyu.activity.translation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.TranslationSelectedAnswer;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TranslationResultActivity extends BaseActivity {
    @ViewInject(R.id.main_vp) private ViewPager main_vp;
    /**
     * vp_num tracks the selected page index and vp_sum_num the page count. The last-page checks in
     * the page listener and the auto-advance after tapping an option both compare them.
     */
    private Integer vp_num = 0, vp_sum_num = 0;  //ViewPager的当前页页码
    private List<TranslationMain> translationMainList;
    @ViewInject(R.id.page_tv) private TextView page_tv;
    /**
     * Set to true only when a drag starts while the last page is shown. onPageScrolled clears it
     * again when the pager settles at offset zero on that page.
     */
    private Boolean canJump = false;
    @ViewInject(R.id.listview) private ListView listView;
    private Integer mynum = 0;
    private int sum_num = 0,pitem = 0;
    @ViewInject(R.id.question_ll) private  LinearLayout question_ll;
    @ViewInject(R.id.answercard_ll) private LinearLayout answercard_ll;
    @ViewInject(R.id.fav_iv) private ImageView fav_iv;
    @ViewInject(R.id.fav_ll) private LinearLayout fav_ll;
    /**
     * WeChat union id read from shared preferences and sent with every favourite add or remove
     * request.
     */
    private String unionid;
    /**
     * Index of the page whose favourite was toggled. The response handler updates that item even
     * if the user has swiped to another page meanwhile.
     */
    private int fav_num = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translation_result;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // "datas" must be a JSON array of TranslationMain objects. If it is null or empty, only a
        // toast is shown and the pager gets no adapter.
        String datas = bundle.getString("datas");
        pitem = bundle.getInt("pitem",0);
        if(datas != null && !datas.equals("")){
            translationMainList = JSON.parseArray(datas,TranslationMain.class);
            initData(translationMainList,pitem);
        }else{
            ToastMaker.showLongToast("数据错误！");
        }

    }
    private void initData(List<TranslationMain> translationMains,int pitem) {
        vp_num = 0;
        vp_sum_num = 0;
        translationMainList = translationMains;
        vp_sum_num = translationMainList.size();
        // The label starts at "1/N" whatever pitem is. When pitem is not 0, setCurrentItem below
        // fires onPageSelected, which rewrites the label, vp_num and the favourite icon.
        page_tv.setText("1/" + translationMainList.size());
        main_vp.setAdapter(new TranslationVPAdapter(this, translationMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 页面正在滑动时候，就被执行
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // On the last page, if a drag ends with zero offset and zero pixels, the page did
                // not move, so the flag set when dragging began is cleared.
                if (vp_num == vp_sum_num - 1) {
                    if (arg1 == 0.0f && arg2 == 0 && canJump) {
                        canJump = false;
                    }
                }
            }

            // 页面滑完结束之后就被执行
            @Override
            public void onPageSelected(int arg0) {
                vp_num = arg0;
                page_tv.setText(arg0 + 1 + "/" + translationMainList.size());
                // Here any isFav value other than null or "0" shows the filled icon. The check
                // below for the start page requires exactly "1".
                String ifFav = translationMainList.get(arg0).getIsFav();
                if(ifFav != null && !ifFav.equals("0")){
                    fav_iv.setImageResource(R.drawable.shoucang_2);
                }else{
                    fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }

            // 页面滑动状态改变时候，就被执行
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // State 1 is the dragging state, so the flag is true only while a drag begins on
                // the last page.
                canJump = arg0 == 1 && vp_num == vp_sum_num - 1;
            }
        });
        // When pitem is 0, the page does not change and onPageSelected does not fire. The next
        // lines therefore set the icon for the first page directly.
        main_vp.setCurrentItem(pitem);
        String is_fav = translationMainList.get(pitem).getIsFav();
        if(is_fav != null && is_fav.equals("1") ) {
            fav_iv.setImageResource(R.drawable.shoucang_2);
        }
    }
    class TranslationVPAdapter extends PagerAdapter {
        private List<TranslationMain> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public TranslationVPAdapter(Context context, List<TranslationMain> datas) {
            this.datas = datas;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
         * rebuild every page from the new list.
         */
        public void refreshDatas(List<TranslationMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        public int getCount() {
            return datas.size();
        }

        /**
         * instantiateItem returns the inflated page view itself as its key, so identity comparison
         * is enough.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh. destroyItem removes it from the container and nothing
            // is recycled.
            View layout = layoutInflater.inflate(R.layout.item_translation_main_result, null);
            TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());
            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
            ListView listView = (ListView) layout.findViewById(R.id.listview);
            TextView direction = (TextView) layout.findViewById(R.id.direction);
            // The question number goes on the direction line when a direction exists, otherwise on
            // the stem. For page index 2 this gives "3. <direction>" or "3. <stem>".
            if(datas.get(position).getDirection() != null && !datas.get(position).getDirection().equals("")){
                direction.setVisibility(View.VISIBLE);
                direction.setText((position+1)+". "+datas.get(position).getDirection());
                stem_text.setText(datas.get(position).getStem_text());
            }else{
                stem_text.setText((position+1)+". "+datas.get(position).getStem_text());
            }
            TextView point = (TextView) layout.findViewById(R.id.point);
            // Only the first test point name is shown. If the list is null or empty, the point
            // text is left as inflated.
            if(datas.get(position).getTest_point_name()!= null&&datas.get(position).getTest_point_name().size()>0){
                point.setText(datas.get(position).getTest_point_name().get(0));
            }
            // option_list is split on "|", and only pieces at even indexes are taken as options.
            // For example "A.cat|x|B.dog" gives options A "cat" and B "dog", and "x" is skipped.
            String[] answer = datas.get(position).getOption_list().split("\\|");
            List<TranslationSelectedAnswer> translationAnswers = new ArrayList<>();

            // With no "|" in option_list there is a single piece. The page then gets no option
            // list, answer block or feedback, only the stem and headers.
            if(answer.length>1){
                for(int j = 0; j < answer.length; j++){
                    if(j%2 == 0){
                        if(answer[j] != null && !answer[j].equals("")){
                            TranslationSelectedAnswer rsa = new TranslationSelectedAnswer();
                            rsa.setItem_id(datas.get(position).getItem_id());
                            rsa.setKeys(datas.get(position).getKeys());
                            // The option id is the first character and the text starts at index 2
                            // (one later after a leading space), so "A.foo" gives id "A" and text
                            // "foo"; pieces must be at least two characters long.
                            if(answer[j].substring(0,1).equals(" ")){
                                // With a leading space the id and text shift by one. " A.foo"
                                // gives id "A" and text "foo".
                                rsa.setOption_id(answer[j].substring(1,2));
                                rsa.setOption_info(answer[j].substring(3, answer[j].length()));
                            }else {
                                rsa.setOption_id(answer[j].substring(0,1));
                                rsa.setOption_info(answer[j].substring(2, answer[j].length()));
                            }

                            // if_right describes the whole question, not this option. Every option
                            // of a question answered correctly gets "1".
                            if(datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())){
                                rsa.setIf_right("1");
                            }else {
                                rsa.setIf_right("0");
                            }
                            // tra_answer holds the chosen option's id, so only the option whose
                            // letter equals it is marked selected.
                            if(rsa.getOption_id().equals(datas.get(position).getTra_answer())){
                                rsa.setIf_selected("1");
                            }else{
                                rsa.setIf_selected("0");
                            }
                            rsa.setItem_format(datas.get(position).getItem_format());
                            translationAnswers.add(rsa);
                        }
                    }
                }
                listView.setAdapter(new MyAnswerAdaper(translationAnswers, TranslationResultActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name()));
                // The key, given answer and right/wrong verdict are filled in only when both keys
                // and tra_answer are present.
                if(datas.get(position).getKeys() != null && datas.get(position).getTra_answer() != null){
                    TextView keys = (TextView) layout.findViewById(R.id.keys);
                    keys.setText(datas.get(position).getKeys());
                    TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);
                    tra_answer.setText(datas.get(position).getTra_answer());
                    TextView desc = (TextView) layout.findViewById(R.id.desc);
                    if(datas.get(position).getKeys().equals(datas.get(position).getTra_answer())){
                        desc.setText("答对了");
                    }else{
                        desc.setText("答错了");
                    }
                }
                TextView feedback = (TextView) layout.findViewById(R.id.feedback);
                if(datas.get(position).getFeedback() != null){
                    feedback.setText(datas.get(position).getFeedback());
                }else{
                    // Fallback text shown when the question has no feedback.
                    feedback.setText("暂无，紧张核对中");
                }
            }

            container.addView(layout);
            return layout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed so refreshDatas redraws all pages, not just new
            // positions.
            return POSITION_NONE;
        }

    }


    /**
     * Renders one question's option rows in review mode. A chosen option gets the right or error
     * image depending on if_right. An unchosen option gets the right image if its id equals the
     * key, otherwise the grey disabled look. For example, with key "B" and answer "A", A shows as
     * an error, B as right and the others grey.
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        private String item_subtype,item_subtype_name;
        private HashMap<Integer, Boolean> isSelected;

        public MyAnswerAdaper(List<TranslationSelectedAnswer> translationAnswers, Context context,String item_subtype,String item_subtype_name) {
            super(context, translationAnswers);
            this.item_subtype = item_subtype;
            this.item_subtype_name = item_subtype_name;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                // The row position is stored on the text view both for new and recycled rows, so
                // the tag always matches the current row.
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }

            viewholder.rb.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_info().trim());
            // A value of if_selected other than "1" or "0" leaves whatever background a recycled
            // row had before.
            if(((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("1")){
                if(((TranslationSelectedAnswer) datas.get(position)).getIf_right().equals("1")){
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }else{
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }
            }else if(((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){
                if(((TranslationSelectedAnswer) datas.get(position)).getOption_id().equals(((TranslationSelectedAnswer) datas.get(position)).getKeys())){
                    viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                    viewholder.rb.setTextColor(Color.WHITE);
                }else{
                    viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                    viewholder.rb.setTextColor(Color.parseColor("#A0A0A0"));
                }
            }

            final Viewholder finalViewholder = viewholder;
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Handler is created on the main thread, so the delayed page change runs
                    // there. vp_num is read when the runnable fires, not when the row is tapped.
                    // On the last page nothing happens.
                    Handler myHandler = new Handler();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(vp_num != (vp_sum_num - 1)){
                                main_vp.setCurrentItem((vp_num + 1));
                            }
                        }
                    }, 500);
                }
            });
            return convertView;
        }

        class Viewholder {
            public TextView tv_name;
            public LinearLayout ll;
            public RadioButton rb;
            public Viewholder(View view){
                rb = (RadioButton) view.findViewById(R.id.rb);
                tv_name = (TextView) view.findViewById(R.id.t2);
                ll = (LinearLayout) view.findViewById(R.id.ll);
            }
        }
    }
    /**
     * Handles the close button and the favourite toggle, both bound by annotation.
     */
    @OnClick({R.id.cancel_ll,R.id.fav_ll})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ll:
                // The list is serialized with any isFav changes made here, so whoever reads the
                // stored value sees the current favourite state.
                String datas = JSON.toJSONString(translationMainList);
                SharedUtils.putFYReasultBack(getApplicationContext(),datas);
                finish();
                break;
            case R.id.fav_ll:
                if (translationMainList == null) {
                    break;
                }
                // Records which item the request is for, because the response handler may run
                // after the user has moved to another page.
                fav_num = vp_num;
                TranslationMain translationMain = translationMainList.get(fav_num);
                // This uses the same test as onPageSelected: any non-null value other than "0"
                // counts as a favourite and triggers a remove.
                if(translationMain.getIsFav() != null && !translationMain.getIsFav().equals("0")){
                    AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid,translationMain.getItem_id(),"0",translationMain.getItem_type(),translationMain.getItem_subtype());
                }else{
                    // Adding sends the first entry of new_test_point_id along with test_point, so
                    // that list must not be empty.
                    AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid,translationMain.getItem_id(),"0",translationMain.getItem_type(),translationMain.getItem_subtype(),translationMain.getNew_test_point_id().get(0),translationMain.getTest_point());
                }
                break;
        }
    }

    /**
     * Receives the favourite request result on the main thread. Message codes other than 1 and 2
     * change nothing.
     */
    Handler addrmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // what 1 means added and what 2 means removed. The item that was tapped is
                // updated, and the icon changed to match if that item is still shown.
                if (msg.what == 1) {
                    if (vp_num == fav_num) fav_iv.setImageResource(R.drawable.shoucang_2);
                    translationMainList.get(fav_num).setIsFav("1");;
                } else if(msg.what == 2){
                    translationMainList.get(fav_num).setIsFav("0");;
                    if (vp_num == fav_num) fav_iv.setImageResource(R.drawable.shoucang_1);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does the same as the close button: it stores the possibly updated list as JSON and
        // then finishes, instead of calling the default back handling.
        String datas = JSON.toJSONString(translationMainList);
        SharedUtils.putFYReasultBack(getApplicationContext(),datas);
        finish();
    }

}
