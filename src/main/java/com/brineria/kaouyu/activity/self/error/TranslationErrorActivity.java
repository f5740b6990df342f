/*
 * Shows a pager of translation questions with the user's stored answers, the correct key, a
 * right/wrong verdict and feedback, starting from a JSON list passed in the launch intent.
 * onCreate reads the extras, parses the list and calls initData, which binds a fresh
 * TranslationVPAdapter and jumps to the requested page. Each page builds option rows from the
 * question's option string and colours them through MyAnswerAdaper, whose row clicks advance the
 * pager after half a second. Dragging on the last page calls loadMoreData, which advances pagenum
 * and requests the next server page. On success getErrHistoryFavoriteItems appends the results to
 * translationMainList and calls initData again.
 */
package com.brineria.kaouyu.activity.self.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.TranslationMain;
import com.brineria.kaouyu.entity.TranslationSelectedAnswer;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @function 翻译错题练习
 */
public class TranslationErrorActivity extends BaseActivity {
    /**
     * One page per entry of translationMainList; the adapter is replaced on every initData call.
     */
    @ViewInject(R.id.main_vp)
    private ViewPager main_vp;
    @ViewInject(R.id.fav_iv) private ImageView fav_iv;
    @ViewInject(R.id.question_ll) private LinearLayout question_ll;
    @ViewInject(R.id.answercard_ll) private LinearLayout answercard_ll;
    @ViewInject(R.id.page_tv) private TextView page_tv;
    private List<TranslationMain> translationMainList;//传过来的模块题目集合
    /**
     * Zero-based index of the visible page, written by onPageSelected and read by the last-page
     * checks and the delayed row-click jump.
     */
    private Integer vp_num = 0;//当前做第几道题
    /**
     * Equals translationMainList.size() after each initData, so vp_sum_num - 1 is the last page
     * index.
     */
    private Integer vp_sum_num = 0;//模块题目总数
    /**
     * Becomes true only when a drag starts on the last page; onPageScrolled consumes it, so one
     * drag triggers at most one load.
     */
    private Boolean canJump = false;

    private Integer mynum = 0;

    @ViewInject(R.id.listview) private ListView listView;
    @ViewInject(R.id.fav_ll) private LinearLayout fav_ll;
    private String unionid;

    private String iserr;
    private String item_type;
    private String topskill;
    private Integer pagesize;
    private int sum_num = 0;
    /**
     * Zero-based page to open first, taken from the extras with a default of 0.
     */
    private int pitem = 0;// 0-总数
    /**
     * Zero-based index of the last server page loaded. It is incremented before a request and
     * decremented when the request fails or the server reports flag < 1, so it falls back to the
     * last page that loaded.
     */
    private int pagenum = 0;
    private Integer flag;

    /**
     * Total question count from the extras. It is the denominator of the "n/c" page label and the
     * upper bound checked in loadMoreData.
     */
    private int c;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translation_result;
    }

    @Override
    protected void initParams() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // datas must be a JSON array of TranslationMain. If it is missing or empty, only a toast
        // is shown, and neither the list nor the pager adapter is set up.
        String datas = bundle.getString("datas");

        pitem = bundle.getInt("pitem", 0);
        iserr = bundle.getString("iserr");
        item_type = bundle.getString("item_type");

        topskill = bundle.getString("topskill");

        pagesize = bundle.getInt("pagesize");

        flag = bundle.getInt("flag");

        c = bundle.getInt("c");

        if (datas == null || datas.equals("")) {
    		ToastMaker.showLongToast("数据错误！");
    	} else {
    		translationMainList = JSON.parseArray(datas, TranslationMain.class);
    		initData(pitem);
    	}
    }

    /**
     * Rebuilds the whole pager on every call, so appended items show up only through this method.
     * The label always starts at "1/" + c, and onPageSelected later replaces it with position + 1.
     */
    private void initData(int pitem) {
        fav_ll.setVisibility(View.GONE);

        vp_num = 0;
        vp_sum_num = 0;
        vp_sum_num = translationMainList.size();
        page_tv.setText("1/"+ c);

        main_vp.setAdapter(new TranslationVPAdapter(this, translationMainList));
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                vp_num = position;
                page_tv.setText((position + 1) + "/" + c);
            }

            // arg1 is the page offset fraction and arg2 the offset in pixels. Both are zero only
            // when the pager rests exactly on a page, which here means the user is pulling against
            // the end of the last page.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 当最后一页滑到最后不动时才加载下一页
                if(vp_num == vp_sum_num - 1  && arg1 == 0 && arg2 == 0){
                    if(canJump){
                        //网络加载下一页数据
                        loadMoreData();
                        canJump = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 1 is ViewPager's dragging state. Idle and settling clear the flag. Example: with
                // 10 questions and vp_num 9, starting a drag sets canJump. The pager cannot move,
                // so onPageScrolled reports zero offsets and calls loadMoreData once.
                if(arg0 == 1 && vp_num == vp_sum_num - 1){
                    canJump = true;
                }else{
                    canJump = false;
                }
            }

        });
        // pitem is zero-based, so 0 opens the first question.
        main_vp.setCurrentItem(pitem);//item 从0开始记录

    }

    @OnClick(R.id.cancel_ll)
    public void viewoOnClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_ll) {
            // The cancel row and the back key both just close the activity; no result is set.
            finish();
        }
    }

     @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 翻译题目分页适配器
     */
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
         * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged here destroys and
         * rebuilds every page instead of keeping stale views.
         */
        public void refreshDatas(List<TranslationMain> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;// 必须重写该方法
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @SuppressLint("InflateParams")
		@Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without a parent; the view is attached by hand with addView before it is
            // returned.
            View layout = layoutInflater.inflate(R.layout.item_translation_main_result, null);

            TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);//题目类型
            item_subtype_name.setText(datas.get(position).getItem_subtype_name());

            TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);//题干标题
            ListView listView = (ListView )layout.findViewById(R.id.listview);

			TextView direction = (TextView) layout.findViewById(R.id.direction);
			// Without a direction, the question number goes before the stem, e.g. position 0 gives
			// "1. " + stem. Otherwise the direction is shown and numbered, and the stem appears
			// without a number.
			if (datas.get(position).getDirection() == null || datas.get(position).getDirection().equals("")) {
				stem_text.setText((position + 1) + ". " + datas.get(position).getStem_text());
			} else {
				direction.setVisibility(View.VISIBLE);
				direction.setText((position+1) + ". " + datas.get(position).getDirection());
				stem_text.setText(datas.get(position).getStem_text());
			}

            TextView point = (TextView) layout.findViewById(R.id.point);//考点
            // Only the first test point name is displayed; a null or empty list leaves the field
            // as inflated.
            if(datas.get(position).getTest_point_name() != null && datas.get(position).getTest_point_name().size() > 0){
            	point.setText((CharSequence) datas.get(position).getTest_point_name().get(0));
            }
            MyAnswerAdaper adapter;
            // Entries alternate between option and separator, per the comment, so only even
            // indices become rows. Each row's id is the first character, or the second if the
            // first is blank. Its text starts at index 2. Example: "A.Hello" gives id "A" and text
            // "Hello".
            String[] answer = datas.get(position).getOption_list().split("\\|");	//option_id和option_info交叉返回
            List<TranslationSelectedAnswer> translationAnswers = new ArrayList<TranslationSelectedAnswer>();

            // With no "|" in option_list the page shows only the type, stem and point: no options,
            // key, verdict or feedback.
            if (answer.length > 1) {
                for (int j = 0; j < answer.length; j++) {	// answer 的实际数据距离翻倍了
                    if(j%2 == 0 && answer[j] != null && !answer[j].equals("")){
                        TranslationSelectedAnswer rsa = new TranslationSelectedAnswer();
                        rsa.setItem_id(datas.get(position).getItem_id());
                        rsa.setKeys(datas.get(position).getKeys());
                        // option_id
                        if(answer[j].substring(0,1).trim().equals("")){
                            rsa.setOption_id(answer[j].substring(1, 2));
                        } else {
                            rsa.setOption_id(answer[j].substring(0, 1));
                        }
                        rsa.setOption_info(answer[j].substring(2, answer[j].length()));

                        // if_right
                        if(datas.get(position).getTra_answer() != null && datas.get(position).getTra_answer().equals(rsa.getKeys())){
                            rsa.setIf_right("1");
                        }else{
                            rsa.setIf_right("0");
                        }

                        // if_selected
                        if(rsa.getOption_id().equals(datas.get(position).getTra_answer())){
                        	rsa.setIf_selected("1");
                        } else {
                        	rsa.setIf_selected("0");
                        }
                        
                        //item_format
                        rsa.setItem_format(datas.get(position).getItem_format());
                        translationAnswers.add(rsa);
                    }
                }
                adapter = new MyAnswerAdaper(translationAnswers, TranslationErrorActivity.this,
                        datas.get(position).getItem_subtype(),datas.get(position).getItem_subtype_name());
                listView.setAdapter(adapter);

                //设置答案解析
                if(datas.get(position).getKeys()!=null && datas.get(position).getTra_answer()!= null){
                    TextView keys = (TextView) layout.findViewById(R.id.keys);
                    keys.setText(datas.get(position).getKeys());	//答案解析
                    TextView tra_answer = (TextView) layout.findViewById(R.id.tra_answer);	//学生答案
                    tra_answer.setText(datas.get(position).getTra_answer());
                    TextView desc = (TextView) layout.findViewById(R.id.desc);	// 对错
                    if(datas.get(position).getKeys().equals(datas.get(position).getTra_answer())){
                        desc.setText("答对了");
                    } else {
                        desc.setText("答错了");
                    }
                }

                //设置本题解析
                TextView feedback = (TextView) layout.findViewById(R.id.feedback);
                // Only null gets the placeholder; an empty feedback string is shown as is.
                if(datas.get(position).getFeedback()==null){
                	feedback.setText("暂无，紧张核对中");
                } else {
                	feedback.setText(datas.get(position).getFeedback());
                }
            }

            container.addView(layout);
            return layout;
        }

    }

    /**
     * 答案选项
     */
    class MyAnswerAdaper extends SimpleBaseAdapter {
        /**
         * Never filled by this adapter; it stays null until setIsSelected is called.
         */
        private HashMap<Integer, Boolean> isSelected;
        private String item_subtype;
        private String item_subtype_name;

        public MyAnswerAdaper(List<TranslationSelectedAnswer> translationAnswers,
                              Context context, String item_subtype, String item_subtype_name) {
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

        class Viewholder {
            public RadioButton rb;
            public TextView tv_name;
            public LinearLayout ll;

            public Viewholder(View view) {
                this.rb = (RadioButton) view.findViewById(R.id.rb);// 选项ID
                this.tv_name = (TextView) view.findViewById(R.id.t2);// 选项内容
                this.ll = (LinearLayout) view.findViewById(R.id.ll);// 选项背景区域
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            // A recycled row reuses its holder from the view tag, and tv_name's tag is updated to
            // the new position in both branches.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_read_answer, parent, false);
                viewholder = new Viewholder(convertView);
                convertView.setTag(viewholder);
                viewholder.tv_name.setTag(position);
            } else {
                viewholder = (Viewholder) convertView.getTag();
                viewholder.tv_name.setTag(position);
            }
            viewholder.rb.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_id());
            viewholder.tv_name.setText(((TranslationSelectedAnswer) datas.get(position)).getOption_info().trim());

            // Example with keys "B" and stored answer "C": row C is selected with if_right "0" and
            // gets the error image, and row B is unselected but matches keys, so it gets the right
            // image. Row A is greyed. A value other than "0" or "1" leaves a recycled row's
            // previous colours in place.
            if(((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("1")){ //选了,标准答案颜色更改
                if(((TranslationSelectedAnswer) datas.get(position)).getIf_right().equals("1")){ //选了对
                	viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                	viewholder.rb.setTextColor(Color.WHITE); 
                } else { //选了错
                	viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
                	viewholder.rb.setTextColor(Color.WHITE); 
                }
            } else if(((TranslationSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){//未选，标准答案颜色更改
                if(((TranslationSelectedAnswer) datas.get(position)).getKeys()
                        .equals(((TranslationSelectedAnswer) datas.get(position)).getOption_id())){ //未选，是标准答案
                	viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
                	viewholder.rb.setTextColor(Color.WHITE); 
                } else { //未选，也不是标准答案
                	viewholder.rb.setBackgroundResource(R.drawable.testing_cannot_select);
                	viewholder.rb.setTextColor(Color.parseColor("#A0A0A0")); 
                }
            }

            final Viewholder finalViewholder = viewholder;
            // Each tap schedules a move to the next page 500 ms later. vp_num is read when the
            // runnable runs, so the jump starts from whatever page is then visible, and nothing
            // happens on the last page.
            finalViewholder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //下一页：设置过半秒再跳到下一页
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if(vp_num != vp_sum_num  - 1 ){
                                 //index 不是最后一个，则跳转到页面
                                 main_vp.setCurrentItem(vp_num+1);
                            }
                        }
                    }, 500);//设置多长时间跳转
                }
            });
            return convertView;
        }

    }

    /**
     * Example: pagesize 10 and c 25. From pagenum 0, 10 < 25 requests page 1, and 20 < 25 then
     * requests page 2. The next call finds 30 not less than 25, shows the toast and sends nothing.
     */
    public void loadMoreData(){
        if( (pagenum+1) * pagesize < c){
            pagenum++;
        }else{
        	ToastMaker.showShortToast("没有更多了");
            return;
        }
        getErrHistoryFavoriteItems();
    }

    /**
     * get history error user make
     */
	public void getErrHistoryFavoriteItems(){

		// Every callback branch below dismisses this dialog, and each branch that does not append
		// data restores pagenum.
		dialog = showWaitDialog("加载中", true, null);

		unionid = SharedUtils.getWXUnionid(getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "getErrHistoryFavoriteItems");
        params.addBodyParameter("iserr", iserr);
        params.addBodyParameter("pagenum",pagenum+"");
		params.addBodyParameter("item_type", item_type);
		params.addBodyParameter("topskill", topskill);
		// The same x and time sent as "r" and "date" are the inputs HttpUtils.MakeCode uses for
		// passwordCode, so all three must come from this one call.
		int x = (int) (Math.random()*1000); // r=0-999
		params.addBodyParameter("r", (x)+"");
		Long time=System.currentTimeMillis();
		params.addBodyParameter("date", time+"");
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-service.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>(){

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	ToastMaker.showShortToast("请求超时，稍后再试");
            	pagenum--;
            	dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("getErrOrHistoryItems", responseInfo.result);
                // These locals shadow the fields. The flag and pagesize from the extras stay
                // unchanged, and the start index below uses the response's pagesize.
                Integer flag = (Integer) JSON.parseObject(responseInfo.result).get("flag");
                Integer pagesize = (Integer) JSON.parseObject(responseInfo.result).get("pagesize"); //每页数据条数

                // flag -3 is reported as "no more"; any other value below 1 shows the server's
                // "err" text. In both cases pagenum is stepped back so the same page can be
                // requested again.
                if (flag<1) {
                    if(flag == -3){
                    	ToastMaker.showShortToast("没有更多了");
                    }else{
                    	ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    }
                    pagenum--;
                    dialog.dismiss();
                } else {
                	dialog.dismiss();
                	// A missing or "[]" data field dismisses the dialog silently and leaves
                	// pagenum advanced.
                	if(JSON.parseObject(responseInfo.result).get("data") != null
                    		&& !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")){
                    	// Only item type "4" is parsed as translation questions; any other type
                    	// drops the data.
                    	if(item_type.equals("4")){ //翻译
                    		List<TranslationMain> translationMains = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), TranslationMain.class);

							if (translationMains.size() > 0) {
								translationMainList.addAll(translationMains);
								// Jumps to the first appended question, assuming each earlier page
								// held pagesize items. Example: pagenum 1 and pagesize 10 give
								// index 10, the eleventh question.
								initData(pagenum*pagesize);
							} else {
								ToastMaker.showShortToast("no data find!");
							}
                    	}
                    }
                }

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is passed through to the default callback; no progress is shown beyond
                // the wait dialog.
                super.onLoading(total, current, isUploading);
            }
        });
    }

}
