/*
 * Shows one artifact product that arrives as a serializable "shenqi" extra. onCreate fills in the
 * name, price, image, purchase count and buy button, then configures a WebView and loads the
 * product's desc field into it as a URL for the detail tab. Two tabs swap between the WebView and
 * an about section, and the buy button forwards the same product object to FirmOrderActivity. With
 * no extra, the views keep their layout defaults and a buy tap does nothing. onDestroy tears the
 * WebView down.
 */
package com.brineria.kaouyu.activity.self;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.entity.Shenqi;

/**
 * Description	: 神器商品详情
 */
public class ArtifactDetailActivity extends BaseActivity {

	@ViewInject(R.id.detail_tv)
	TextView detail_tv;
	@ViewInject(R.id.about_tv)
	TextView about_tv;
	@ViewInject(R.id.title_tab_ll)
	LinearLayout title_tab_ll;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	@ViewInject(R.id.about_ll)
	LinearLayout about_ll;
	@ViewInject(value=R.id.buy_bt)
	public Button buy_bt;

	@ViewInject(value=R.id.image)
	public ImageView image;
	@ViewInject(value=R.id.product_name)
	public TextView product_name;
	@ViewInject(value=R.id.desc)
	public TextView desc;
	@ViewInject(value=R.id.price)
	public TextView price;
	@ViewInject(value=R.id.buyNum)
	public TextView buyNum;

	@ViewInject(R.id.webview)
	private WebView webview ;

	private Shenqi shenqi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//取出传送过来的神器商品
		Intent intent=getIntent();
		// getSerializableExtra returns null when the key is absent, which the check below covers;
		// a value of another type under this key would throw ClassCastException at the cast.
		shenqi=(Shenqi)intent.getSerializableExtra("shenqi");

		if(shenqi!=null){
			product_name.setText((shenqi.getProduct_name()));
			if(shenqi.getPrice()!=null){
				price.setText(shenqi.getPrice());
			}
			// An isBuy of "1" marks the product as already bought. The button stays visible but
			// gets a pressed-looking background, shows "已购买", and has clicking and focus turned
			// off; any other value, or null, leaves it in its normal state.
			if(shenqi.getIsBuy()!=null && shenqi.getIsBuy().equals("1")){
				buy_bt.setVisibility(View.VISIBLE);
				buy_bt.setBackgroundResource(R.drawable.bt_com_white_press);
				buy_bt.setText("已购买");
				buy_bt.setClickable(false);
				buy_bt.setFocusable(false);
			}else{
				buy_bt.setVisibility(View.VISIBLE);
			}

			// A null or empty image address skips the load, so the layout's default image stays in
			// place.
			if(shenqi.getImage()!=null && !shenqi.getImage().equals("")){
				AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(null,image, shenqi.getImage() );
			}
			if(shenqi.getBuyNum()!=null){
				// For example, a buyNum of "12" shows "已有12人购买"; a null count leaves the layout
				// text.
				buyNum.setText("已有"+shenqi.getBuyNum()+"人购买");
			}


			//声明WebSettings子类
			WebSettings webSettings = webview.getSettings();

			//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
			webSettings.setJavaScriptEnabled(true);

			//设置自适应屏幕，两者合用
			webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
			webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

			//其他细节操作
			webSettings.setDefaultFontSize(20);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

			webview.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});
			//不使用WebView自带的浏览器
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) {
					// Returning false lets this WebView open every followed link itself instead of
					// passing it to another app.
					return false;
				}
			});
			webview.setVisibility(View.VISIBLE);
			// This is the detail tab's starting state, with the WebView shown and the about
			// section hidden. The tab label colors here come from the layout alone.
			about_ll.setVisibility(View.GONE);
			// desc is used as a page address, not as display text, and is loaded as given.
			webview.loadUrl(shenqi.getDesc());

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shenqi_detail_main;
	}

	@Override
	protected void initParams() {

	}

	@OnClick({R.id.cancel_ll,R.id.detail_tv,R.id.about_tv,R.id.buy_bt})
	public void viewoOnClick(View v) {
		int vid = v.getId();
		if(vid==R.id.detail_tv){
			detail_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
			detail_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			about_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
			about_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			webview.setVisibility(View.VISIBLE);
			about_ll.setVisibility(View.GONE);
			// When a product was passed in, the page is reloaded from desc each time the detail tab is tapped.
			if(shenqi!=null){
				webview.loadUrl(shenqi.getDesc());
			}
		}else if(vid==R.id.about_tv){
			about_tv.setTextColor(getResources().getColor(R.color.normal_tab_color));
			about_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			detail_tv.setTextColor(getResources().getColor(R.color.common_tv_color));
			detail_tv.setBackgroundResource(R.drawable.common_subtab_bg);

			// Switching to the about tab only hides the WebView, so the loaded page stays in
			// memory until the detail tab reloads it.
			webview.setVisibility(View.GONE);
			about_ll.setVisibility(View.VISIBLE);
		}else if(vid==R.id.buy_bt){
			//购买
			if(shenqi!=null){
				Intent intent= new Intent();
				intent.setClass(ArtifactDetailActivity.this, FirmOrderActivity.class);
				Bundle bundle=new Bundle();
				//传序列化的神器item给订单确认页面
				bundle.putSerializable("shenqi", shenqi);
				// The product goes on under the same "shenqi" key it arrived with.
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		else if(vid==R.id.cancel_ll){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy; the WebView must not be touched after this call.
		webview.removeAllViews();
		webview.destroy();
	}


}
