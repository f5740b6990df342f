/*
 * Shows the stored Kaobao plan and whether today's listening, reading, writing and translation
 * practice has reached that plan's daily quota, and sends each practice label to the matching home
 * screen. onResume rebuilds the labels from the plan, kept as JSON in shared preferences, and from
 * today's rows in the local database. Because it runs on every return to this screen, finishing
 * practice elsewhere and coming back refreshes the labels. The click handler only navigates or
 * closes.
 */
package com.brineria.kaouyu.activity.self.kaobao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.listen.ListenHomeActivity;
import com.brineria.kaouyu.activity.read.ReadHomeActivity;
import com.brineria.kaouyu.activity.translation.TranslationHomeActivity;
import com.brineria.kaouyu.activity.write.WriteHomeActivity;
import com.brineria.kaouyu.db.DbHelper;
import com.brineria.kaouyu.entity.KaoBaoDBEntity;
import com.brineria.kaouyu.entity.Kaobao;
import com.brineria.kaouyu.util.SharedUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 考保详情
 */
public class KaoBaoDetailActivity extends BaseActivity {
	private final String TAG = KaoBaoDetailActivity.class.getSimpleName();
	/** 微信昵称 */
	@ViewInject(R.id.wx_name)
	private TextView wx_name_tv;
	/** 考保类型tv */
	@ViewInject(R.id.type_tv)
	private TextView type_tv;
	
	/** 考保级别tv */
	@ViewInject(R.id.level_tv)
	private TextView level_tv;
	
	/** 听力状态tv */
	@ViewInject(R.id.listen_state_tv)
	private TextView listen_state_tv;
	
	/** 阅读状态tv */
	@ViewInject(R.id.read_state_tv)
	private TextView read_state_tv;
	
	/** 作文状态tv */
	@ViewInject(R.id.write_state_tv)
	private TextView write_state_tv;
	
	/** 翻译状态tv */
	@ViewInject(R.id.translation_state_tv)
	private TextView translation_state_tv;
	
	/** 考保对象 */
	private Kaobao kaoobao;
	/**
	 * Today's date in the yyyy年MM月dd日 pattern, set in onResume and used as the time key of all
	 * four database lookups.
	 */
	private String date;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kb_detail;
	}

	@Override
	protected void initParams() {
		
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onResume() {
		super.onResume();
		// wx_name is optional; when the starting intent lacks it, the name label keeps its layout
		// text.
		String wx_name = getIntent().getStringExtra("wx_name");
		String kaobaos = SharedUtils.getKaobao(getApplicationContext());
		// The stored string equals 暂无信息 when no plan has been saved, and it is parsed only
		// otherwise. When this check fails, the field keeps whatever an earlier resume parsed, so
		// the status checks below can still use an older plan.
		if(!kaobaos.equals("暂无信息")){
			kaoobao = JSON.parseObject(kaobaos, Kaobao.class);
			if(kaoobao != null){
				type_tv.setText("未过级返回金："+kaoobao.getType()+"元");
				if(wx_name != null){
					wx_name_tv.setText("参保人："+wx_name);
				}
				// Only levels "1" and "2" are mapped; any other value leaves the label unchanged,
				// and a null level would throw here.
				if(kaoobao.getLevel().equals("1")){
					level_tv.setText("考保级别：四级");
				}else if(kaoobao.getLevel().equals("2")){
					level_tv.setText("考保级别：六级");
				}
			}
		}
		
		// Rows are matched by this exact string, so it must equal the format stored in the time
		// column, or no row is found and every label stays as laid out.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");   
		Date curDate = new Date(System.currentTimeMillis());
		date = formatter.format(curDate);
		
		//听力
		KaoBaoDBEntity kaoBaoDBEntity = DbHelper.getInstance(getApplicationContext()).searchOne(KaoBaoDBEntity.class,"time", date, "type", "1");
		// Type codes 1 to 4 select listening, reading, writing and translation. A plan whose
		// getType() is 60 needs one session today and 100 needs two; for example, type 100 with
		// num 1 leaves the label unchanged. Any other plan value never marks an item done.
		if(kaoBaoDBEntity != null && kaoobao != null){
			if(kaoobao.getType() == 60 ){
				if(kaoBaoDBEntity.getNum() >= 1){
					listen_state_tv.setText("已完成");
					listen_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					// Grey text with no background marks the item done; the label stays registered
					// for clicks, so it still opens its practice screen.
					listen_state_tv.setBackground(null);
				}
			}else if(kaoobao.getType() == 100 ){
				if(kaoBaoDBEntity.getNum() >= 2){
					listen_state_tv.setText("已完成");
					listen_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					listen_state_tv.setBackground(null);
				}
			}
		}
		
		//阅读
		kaoBaoDBEntity = DbHelper.getInstance(getApplicationContext()).searchOne(KaoBaoDBEntity.class,"time", date, "type", "2");
		// Same rule as listening, applied to today's reading row.
		if(kaoBaoDBEntity != null && kaoobao != null){
			if(kaoobao.getType() == 60 ){
				if(kaoBaoDBEntity.getNum() >= 1){
					read_state_tv.setText("已完成");
					read_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					read_state_tv.setBackground(null);
				}
			}else if(kaoobao.getType() == 100 ){
				if(kaoBaoDBEntity.getNum() >= 2){
					read_state_tv.setText("已完成");
					read_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					read_state_tv.setBackground(null);
				}
			}
		}
		
		//作文
		kaoBaoDBEntity = DbHelper.getInstance(getApplicationContext()).searchOne(KaoBaoDBEntity.class,"time", date, "type", "3");
		// Same rule, applied to today's writing row.
		if(kaoBaoDBEntity != null && kaoobao != null){
			if(kaoobao.getType() == 60 ){
				if(kaoBaoDBEntity.getNum() >= 1){
					write_state_tv.setText("已完成");
					write_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					write_state_tv.setBackground(null);
				}
			}else if(kaoobao.getType() == 100 ){
				if(kaoBaoDBEntity.getNum() >= 2){
					write_state_tv.setText("已完成");
					write_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					write_state_tv.setBackground(null);
				}
			}
		}
		
		//翻译
		kaoBaoDBEntity = DbHelper.getInstance(getApplicationContext()).searchOne(KaoBaoDBEntity.class,"time", date, "type", "4");
		// Same rule, applied to today's translation row.
		if(kaoBaoDBEntity != null && kaoobao != null){
			if(kaoobao.getType() == 60 ){
				if(kaoBaoDBEntity.getNum() >= 1){
					translation_state_tv.setText("已完成");
					translation_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					translation_state_tv.setBackground(null);
				}
			}else if(kaoobao.getType() == 100 ){
				if(kaoBaoDBEntity.getNum() >= 2){
					translation_state_tv.setText("已完成");
					translation_state_tv.setTextColor(Color.parseColor("#9D9D9D"));
					translation_state_tv.setBackground(null);
				}
			}
		}
	}

	/**
	 * Each practice label opens its home screen whether or not it shows done; cancel_ll closes
	 * this screen.
	 */
	@OnClick({ R.id.cancel_ll, R.id.listen_state_tv,R.id.read_state_tv,R.id.write_state_tv,R.id.translation_state_tv })
	public void viewOnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.listen_state_tv:
			intent = new Intent(this, ListenHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.read_state_tv:
			intent = new Intent(this, ReadHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.write_state_tv:
			intent = new Intent(this, WriteHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.translation_state_tv:
			intent = new Intent(this, TranslationHomeActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}
	
}
