/*
 * Shows a review of answered writing questions, one per ViewPager page, marking each option as
 * chosen, correct or neither, and lets the user favourite or unfavourite the current question.
 * onCreate parses a JSON list from the "datas" intent extra and passes it to initData, which
 * installs WriteVPAdapter and a page listener and then jumps to the requested page. vp_num holds
 * the current page and is shared by the page listener, the favourite click, addrmHandler and the
 * option-tap auto-advance. Favourite requests go through AsyncHttpPost, and their replies arrive
 * in addrmHandler, which writes the flag onto the item at fav_num. On cancel or back, the whole
 * list, including changed favourite flags, is serialised to JSON and stored through SharedUtils
 * before the activity finishes.
 */
package com.brineria.kaouyu.activity.write;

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
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.WriteMain;
import com.brineria.kaouyu.entity.WriteSelectedAnswer;
import com.brineria.kaouyu.http.AsyncHttpPost;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WriteResultActivity extends BaseActivity {

	@ViewInject(R.id.main_vp) private ViewPager main_vp;
	@ViewInject(R.id.page_tv) private TextView page_tv;
	@ViewInject(R.id.listview) private ListView listView;
	@ViewInject(R.id.fav_iv) private ImageView fav_iv;
	@ViewInject(R.id.answercard_ll) private LinearLayout answercard_ll;
	@ViewInject(R.id.fav_ll) private LinearLayout fav_ll;
	@ViewInject(R.id.question_ll) private LinearLayout question_ll;

	/**
	 * Parsed from the intent and indexed by page position; it is serialised back on exit, so
	 * favourite flags changed here reach the caller.
	 */
	private List<WriteMain> writeMainList;
	
	/**
	 * Zero-based index of the selected page, updated only in onPageSelected and read when
	 * favouriting and auto-advancing.
	 */
	private Integer vp_num = 0;
	/**
	 * Page count, compared with vp_num to tell whether the current page is the last one.
	 */
	private Integer vp_sum_num = 0;
	private Boolean canJump = false;//在最后一页继续拖动时为true
	private Integer mynum = 0;
	private int sum_num = 0;
	/**
	 * Page to open first, taken from the "pitem" extra with a default of 0.
	 */
	private int pitem = 0;
	/**
	 * Index captured when a favourite request is sent, so the reply updates that item even if the
	 * user has paged elsewhere meanwhile.
	 */
	private int fav_num = 0;
	
	/**
	 * User identifier read from SharedUtils and sent with every favourite add and remove request.
	 */
	private String unionid;
	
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
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String datas = bundle.getString("datas");
		pitem = bundle.getInt("pitem", 0);
		// On a null or empty payload only a toast is shown; no adapter is set and writeMainList
		// stays null, which the favourite click checks for.
		if (datas != null && !datas.equals("")) {
			writeMainList = JSON.parseArray(datas, WriteMain.class);
			initData(writeMainList,pitem);
		} else {
			ToastMaker.showLongToast("数据错误！");
		}
	}

	/**
	 * pitem must lie in 0..size-1, because writeMainList.get(pitem) runs after the pager is set
	 * up; an empty list throws there.
	 */
	private void initData(List<WriteMain> writeMains,int pitem) {
		vp_num = 0;
		vp_sum_num = 0;
		
		writeMainList = writeMains;
		vp_sum_num = writeMainList.size();
		
		// The label starts at "1/" whatever pitem is; onPageSelected rewrites it when
		// setCurrentItem moves to another page.
		page_tv.setText("1/" + writeMainList.size());
		main_vp.setAdapter(new WriteVPAdapter(this,writeMainList));
		main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (vp_num == vp_sum_num -1) {//如果最后一页了
					if (arg1 == (float)0 && arg2 == 0 && canJump) {//arg1为偏移百分比，arg2为偏移像素
						canJump = false;//防止多次进入方法
					}
				}
			};

			@Override
			public void onPageSelected(int arg0) {
				vp_num = arg0;
				page_tv.setText(arg0 + 1 + "/" + writeMainList.size());
				
				String ifFav = writeMainList.get(arg0).getIsFav();
				if(ifFav==null || ifFav.equals("0")){
					fav_iv.setImageResource(R.drawable.shoucang_1);
				}else{
					fav_iv.setImageResource(R.drawable.shoucang_2);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// State 1 is the dragging state, so canJump is true only while the user drags on
				// the last page, e.g. vp_num 4 of vp_sum_num 5.
				canJump = (arg0 == 1 && vp_num == vp_sum_num - 1)?true:false;
			}
			
		});
		// The listener is attached first so that moving to pitem runs onPageSelected and updates
		// vp_num, the label and the icon.
		main_vp.setCurrentItem(pitem);
		
		//是否已收藏
		String is_fav = writeMainList.get(pitem).getIsFav();
		// Only the favourited case changes the icon here; other values leave it as it is.
		if(is_fav!= null && is_fav.equals("1")){
			fav_iv.setImageResource(R.drawable.shoucang_2);
		}
	}
	
	@OnClick({R.id.cancel_ll,R.id.fav_ll})
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:{
			String datas = JSON.toJSONString(writeMainList);//返回给列表页
			// The same JSON hand-back as onBackPressed, so the list page sees favourite changes
			// whichever way the user leaves.
			SharedUtils.putXZReasultBack(getApplicationContext(), datas);
			this.finish();
			break;
		}
		case R.id.fav_ll:{
			if (writeMainList == null) {
				break;
			}
			// The index is stored before the request so addrmHandler knows which item the reply
			// belongs to.
			fav_num = vp_num;
			WriteMain writeMain = writeMainList.get(vp_num);
			String is_fav = writeMain.getIsFav();
			if( is_fav == null || is_fav.equals("0")){//未收藏
				// The add request sends the first entry of new_test_point_id, so that list needs
				// at least one element.
				AsyncHttpPost.getInstance(addrmHandler).addToFavorite(unionid, writeMain.getItem_id(),"0", writeMain.getItem_type(), writeMain.getItem_subtype(),writeMain.getNew_test_point_id().get(0),writeMain.getTest_point());
			}else{//已收藏
				AsyncHttpPost.getInstance(addrmHandler).rmFromFavorite(unionid, writeMain.getItem_id(),"0", writeMain.getItem_type(), writeMain.getItem_subtype());
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Created during activity construction, so replies are handled on the main thread and can
	 * touch views directly.
	 */
	Handler addrmHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// A what of 1 means the item was added to favourites and 2 means it was removed.
				// The flag is written to the item whose favourite button was tapped.
				if (msg.what==1) {
					// The icon changes only if the user is still on that page; otherwise
					// onPageSelected shows the new flag when they return to it.
					if (fav_num == vp_num) fav_iv.setImageResource(R.drawable.shoucang_2);
					writeMainList.get(fav_num).setIsFav("1");
				}else if(msg.what==2){
					writeMainList.get(fav_num).setIsFav("0");
					if (fav_num == vp_num) fav_iv.setImageResource(R.drawable.shoucang_1);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
				// Serialises the possibly changed list for the list page, like the cancel button.
				String datas = JSON.toJSONString(writeMainList);//返回给列表页
				SharedUtils.putXZReasultBack(getApplicationContext(), datas);
				this.finish();
	}
	
	/**
	 * Builds every page afresh in instantiateItem; the inflated page view is itself the key
	 * object, which is why isViewFromObject compares identity.
	 */
	class WriteVPAdapter extends PagerAdapter {

		private List<WriteMain> datas;
		private Context context;
		private LayoutInflater layoutInflater;

		public WriteVPAdapter(Context context, List<WriteMain> datas) {
			super();
			this.datas = datas;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps the list and notifies; because getItemPosition returns POSITION_NONE, every
		 * existing page is then rebuilt.
		 */
		public void refreshDatas(List<WriteMain> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, int position) {

			// Inflated without a parent and attached to the container just before being returned.
			View layout = layoutInflater.inflate(R.layout.item_write_main_result, null);
			TextView item_subtype_name = (TextView) layout.findViewById(R.id.item_subtype_name);
			item_subtype_name.setText(datas.get(position).getItem_subtype_name());

			TextView point = (TextView) layout.findViewById(R.id.point);
			if(datas.get(position).getTest_point_name()!=null && datas.get(position).getTest_point_name().size()>0){
				point.setText(datas.get(position).getTest_point_name().get(0));
			}
			
			ImageView stem_image = (ImageView) layout.findViewById(R.id.stem_image);
			if(datas.get(position).getStem_image()!=null && datas.get(position).getStem_image().length()>0){
				// The image loads asynchronously from a fixed base URL followed by the item's
				// stem_image name.
				AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null, stem_image, "http://images.example/item/image/" + datas.get(position).getStem_image());
				stem_image.setVisibility(View.VISIBLE);
			}else{
				stem_image.setVisibility(View.GONE);
			}
			
			TextView direction = (TextView) layout.findViewById(R.id.direction);//方向提示
			if(datas.get(position).getDirection()!=null){
				// Numbers the prompt from one, e.g. position 0 shows "1. " followed by the
				// direction text.
				direction.setText((position+1) + ". " + datas.get(position).getDirection());
			}
			
			TextView stem_text = (TextView) layout.findViewById(R.id.stem_text);
			ListView listView = (ListView) layout.findViewById(R.id.listview);
			
			stem_text.setText(datas.get(position).getStem_text());
			
			// Each option string is split on "|" and only even indexes become options; odd indexes
			// are dropped. An option's first character is its letter and the text starts at index
			// 2 (one later after a leading space). For example, "A.foo|x|B.bar" gives option A
			// "foo" and option B "bar". Any kept option shorter than two characters throws.
			String[] answer = datas.get(position).getOption_list().split("\\|");
			List<WriteSelectedAnswer> writeAnswers = new ArrayList<WriteSelectedAnswer>();
			// A string without "|" yields a single segment, so no options, answer block or
			// feedback are filled in for that page.
			if (answer.length > 1) {
				for (int j = 0; j < answer.length; j++) {
					if (j % 2 == 0 && answer[j] != null && !answer[j].equals("")) {
						
						WriteSelectedAnswer rsa = new WriteSelectedAnswer();
						rsa.setItem_id(datas.get(position).getItem_id());
						rsa.setKeys(datas.get(position).getKeys());
						
						// With a leading space the letter and text shift right by one, e.g. "
						// A.foo" gives id "A" and text "foo".
						if(answer[j].substring(0, 1).equals(" ")) {
							rsa.setOption_id(answer[j].substring(1, 2));
							rsa.setOption_info(answer[j].substring(3, answer[j].length()));//去除选项字母
						}else{
							rsa.setOption_id(answer[j].substring(0, 1));
							rsa.setOption_info(answer[j].substring(2, answer[j].length()));//去除选项字母
						}
						
						// If_right compares the user's answer with the key, so it gets the same
						// value on every option of the item, e.g. keys "B" and tra_answer "B" mark
						// all options "1".
						if(datas.get(position).getTra_answer()!=null && datas.get(position).getTra_answer().equals(rsa.getKeys())){
							rsa.setIf_right("1");
						}else{
							rsa.setIf_right("0");
						}
						
						// Only the option whose letter equals the user's answer is marked as
						// selected.
						if(rsa.getOption_id().equals(datas.get(position).getTra_answer()) ){//如果是用户选的
							rsa.setIf_selected("1");
						}else{
							rsa.setIf_selected("0");
						}
						
						rsa.setItem_format(datas.get(position).getItem_format());
						writeAnswers.add(rsa);
					}
					
				}
				
				listView.setAdapter(new MyAnswerAdaper(writeAnswers, WriteResultActivity.this, datas.get(position).getItem_subtype(), datas.get(position).getItem_subtype_name()));
				
				
				// The key, the user's answer and the verdict are shown only when both values are
				// present, and the verdict is a plain string comparison.
				if(datas.get(position).getKeys()!=null && datas.get(position).getTra_answer()!=null){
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
				if(datas.get(position).getFeedback()!=null){
					feedback.setText(datas.get(position).getFeedback());
				}else{
					feedback.setText("暂无，紧张核对中");
				}
			}
			
			container.addView(layout);
			return layout;
			
		}

		@Override
		public int getItemPosition(Object object) {
			// 防止notifyDatasetChanged()不刷新
			return POSITION_NONE;
		}

	}
	
	/**
	 * Renders the options of one question as rows whose badge colour shows the result;
	 * item_subtype and item_subtype_name are only stored.
	 */
	class MyAnswerAdaper extends SimpleBaseAdapter {

		private HashMap<Integer, Boolean> isSelected;
		private String item_subtype;
		private String item_subtype_name;

		public MyAnswerAdaper(List<WriteSelectedAnswer> writeAnswers,
				Context context ,String item_subtype,String item_subtype_name) {
			super(context, writeAnswers);
			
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled through the holder kept in the view tag, so each call must reset
			// every colour and background it may change.
			Viewholder viewholder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_read_answer, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
				// The text view's tag is rewritten with the current position on both paths, so a
				// recycled row never keeps an old index.
				viewholder.tv_name.setTag(position);
			} else {
				viewholder = (Viewholder) convertView.getTag();
				viewholder.tv_name.setTag(position);
			}

			viewholder.rb.setText(((WriteSelectedAnswer) datas.get(position)).getOption_id());
			viewholder.tv_name.setText(((WriteSelectedAnswer) datas.get(position)).getOption_info().trim());
			
			// Chosen and right gives the right badge and chosen and wrong the error badge; an
			// unchosen option gets the right badge if it is the key, else grey. With key "B" and
			// answer "C": C error, B right, A and D grey.
			if(((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("1")){
				if(((WriteSelectedAnswer) datas.get(position)).getIf_right().equals("1")){
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_right_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				}else{
					viewholder.rb.setBackgroundResource(R.drawable.testing_submited_error_img_);
					viewholder.rb.setTextColor(Color.WHITE);
				}
			}else if(((WriteSelectedAnswer) datas.get(position)).getIf_selected().equals("0")){
				if(((WriteSelectedAnswer) datas.get(position)).getOption_id().equals(((WriteSelectedAnswer) datas.get(position)).getKeys())){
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
					// A tap on any option advances 500 ms later; vp_num is read when the delay
					// ends, so a swipe in between changes which page is next.
					new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	//不是最后一页时自动翻到下一题
				    	if(vp_num != vp_sum_num -1){
							main_vp.setCurrentItem(vp_num + 1);
				    	}
				     }
				 }, 500);
					 
				}
			});
						
			return convertView;
		}

		/**
		 * Caches the badge, the option text and the clickable row of one inflated row.
		 */
		class Viewholder {
			public LinearLayout ll;
			public RadioButton rb;
			public TextView tv_name;

			public Viewholder(View view) {
				rb = (RadioButton) view.findViewById(R.id.rb);
				tv_name = (TextView) view.findViewById(R.id.t2);
				ll = (LinearLayout) view.findViewById(R.id.ll);
			}
		}
	}
}
