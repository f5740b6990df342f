/*
 * Shows one product passed in as a serialized Shangpin under the "shangpin" extra: name, price,
 * cover image, buyer count and three tabbed panels (a web description, a web sample and a
 * plain-text panel). onCreate fills the fields, configures both WebViews the same way and opens
 * the description tab. The click handler switches tabs and loads each panel's content when its tab
 * is tapped. The same handler adjusts the purchase count, passes the product and count to the
 * order screen, starts the download or email screens, or opens an external store page picked from
 * the product name. onDestroy releases both WebViews.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.content.Intent;
import android.net.Uri;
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
import com.brineria.kaouyu.activity.self.DownloadActivity;
import com.brineria.kaouyu.cache.AsyncImageLoader;
import com.brineria.kaouyu.entity.Shangpin;
import com.brineria.kaouyu.view.ToastMaker;

public class ArtifactDetailActivity extends BaseActivity {

	@ViewInject(R.id.title_tab_ll)
	LinearLayout title_tab_ll;
	@ViewInject(R.id.detail_tv)
	TextView detail_tv;
	@ViewInject(R.id.about_tv)
	TextView about_tv;
	@ViewInject(R.id.product_name)
	public TextView product_name;
	@ViewInject(R.id.price)
	public TextView price;
	@ViewInject(R.id.image)
	public ImageView image;
	@ViewInject(R.id.desc)
	public TextView desc;
	@ViewInject(R.id.buyNum)
	public TextView buyNum;
	@ViewInject(R.id.buy_bt)
	public Button buy_bt;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	@ViewInject(R.id.desc_ll)
	private LinearLayout desc_ll;
	@ViewInject(R.id.about_ll)
	LinearLayout about_ll;
	@ViewInject(R.id.bjtj_tv)
	private TextView bjtj_tv;
	@ViewInject(R.id.bjtj_ll)
	private LinearLayout bjtj_ll;
	@ViewInject(R.id.bottom_ll)
	private LinearLayout bottom_ll;
	@ViewInject(R.id.xiazai_ll)
	private LinearLayout xiazai_ll;
	@ViewInject(R.id.send_ll)
	private LinearLayout send_ll;
	@ViewInject(R.id.desc_wiew)
	private WebView desc_wiew;
	@ViewInject(R.id.sample_wiew)
	private WebView sample_wiew;
	@ViewInject(R.id.desc_tv)
	private TextView desc_tv;
	@ViewInject(R.id.other_buy_ll)
	private LinearLayout other_buy_ll;
	@ViewInject(R.id.shijuan_ll)
	private LinearLayout shijuan_ll;
	@ViewInject(R.id.jian_tv)
	private TextView jian_tv;
	@ViewInject(R.id.add_tv)
	private TextView add_tv;
	@ViewInject(R.id.buynum_tv)
	private TextView buynum_tv;
	@ViewInject(R.id.dd_tv)
	private TextView dd_tv;
	@ViewInject(R.id.ymx_tv)
	private TextView ymx_tv;
	@ViewInject(R.id.jd_tv)
	private TextView jd_tv;

	/**
	 * Product shown on this screen, read from the intent in onCreate; when the extra is missing,
	 * onCreate leaves every view at its layout default.
	 */
	private Shangpin shangpin;
	/**
	 * Purchase count sent to the order screen; it starts at 1, so buying without touching the
	 * count controls orders one item, and the minus control never takes it below 1.
	 */
	private int user_buy_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shangpin = (Shangpin) getIntent().getSerializableExtra("shangpin");
		if (shangpin != null) {
			// The buy button is shown by default and hidden again below for product type "9",
			// which also swaps the tab header and bottom bar for the exam-paper panel.
			buy_bt.setVisibility(View.VISIBLE);
			// 试卷的product_type为九
			if (shangpin.getProduct_type() != null && shangpin.getProduct_type().equals("9")) {
				buy_bt.setVisibility(View.GONE);
				bottom_ll.setVisibility(View.GONE);
				title_tab_ll.setVisibility(View.GONE);
				shijuan_ll.setVisibility(View.VISIBLE);
			}
			product_name.setText(shangpin.getProduct_name());
			if (shangpin.getPrice() != null)
				price.setText("￥" + shangpin.getPrice());
			// A name containing "宝典" hides the block of external store links.
			if (shangpin.getProduct_name().contains("宝典")) {
				other_buy_ll.setVisibility(View.GONE);
			}
			// The image is requested only for a non-empty address; otherwise the image view keeps
			// what the layout set.
			if (shangpin.getImage() != null && !shangpin.getImage().equals("")) {
				AsyncImageLoader.getInstance(getApplicationContext()).loadBitmaps(
						null, image, shangpin.getImage());
			}
			if (shangpin.getBuyNum() != null) {
				buyNum.setText("已有" + shangpin.getBuyNum() + "人购买");
			}
			// Wide viewport with overview mode fits the page width to the screen, and
			// single-column layout reflows text into the view's width; sample_wiew below gets the
			// same settings, so both tabs render alike.
			WebSettings webSettings = desc_wiew.getSettings();
			// 让WebView能够执行javaScript
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultFontSize(20);
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			//设置墙的编码格式
			webSettings.setDefaultTextEncodingName("utf-8");

			desc_wiew.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});

			desc_wiew.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 表示要在此WebView里面加载新网页
					return false;
				}
			});
			
			WebSettings sample_webSettings = sample_wiew.getSettings();
			// 让WebView能够执行javaScript
			sample_webSettings.setJavaScriptEnabled(true);
			sample_webSettings.setUseWideViewPort(true);
			sample_webSettings.setLoadWithOverviewMode(true);
			sample_webSettings.setDefaultFontSize(20);
			sample_webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			//设置墙的编码格式
			sample_webSettings.setDefaultTextEncodingName("utf-8");

			sample_wiew.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
			});

			sample_wiew.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 表示要在此WebView里面加载新网页
					return false;
				}
			});
			
			// 设置图文简介的网页视图
			desc_ll.setVisibility(View.VISIBLE);
			// The description tab is the starting one: its panel is shown, the other two are
			// hidden, and its page is loaded; the sample page is not loaded until its own tab is
			// tapped.
			about_ll.setVisibility(View.GONE);
			bjtj_ll.setVisibility(View.GONE);
			desc_wiew.loadUrl(shangpin.getDesc_img());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shenqi_detail_main;
	}

	@Override
	protected void initParams() {

	}

	/**
	 * One handler serves the three tabs, the buy, download and send controls, the two count
	 * controls and the three store links, dispatched on view id.
	 */
	@OnClick({ R.id.cancel_ll, R.id.detail_tv, R.id.about_tv, R.id.bjtj_tv,
			R.id.buy_bt, R.id.xiazai_ll, R.id.send_ll, R.id.jian_tv,
			R.id.add_tv, R.id.dd_tv, R.id.ymx_tv, R.id.jd_tv })
	public void viewoOnClick(View v) {

		switch (v.getId()) {

		// Each tab case gives its own tab the selected color and background, resets the other two,
		// and shows only its own panel.
		case R.id.detail_tv:
			detail_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			detail_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			about_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			about_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			bjtj_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			bjtj_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			desc_ll.setVisibility(View.VISIBLE);
			about_ll.setVisibility(View.GONE);
			bjtj_ll.setVisibility(View.GONE);
			// When a product was passed in, the description page is reloaded on every tap of this tab.
			if (shangpin != null) desc_wiew.loadUrl(shangpin.getDesc_img());
			break;
		case R.id.about_tv:
			about_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			about_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			detail_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			detail_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			bjtj_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			bjtj_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			desc_ll.setVisibility(View.GONE);
			about_ll.setVisibility(View.VISIBLE);
			bjtj_ll.setVisibility(View.GONE);
			// The sample page is fetched again on every tap of this tab, but only when the product
			// has a sample address.
			if (shangpin != null && shangpin.getSample_img() != null)
			sample_wiew.loadUrl(shangpin.getSample_img());
			break;
		case R.id.bjtj_tv:
			bjtj_tv.setTextColor(getResources().getColor(
					R.color.normal_tab_color));
			bjtj_tv.setBackgroundResource(R.drawable.artfict_tb_selected_bg);
			about_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			about_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			detail_tv.setTextColor(getResources().getColor(
					R.color.common_tv_color));
			detail_tv.setBackgroundResource(R.drawable.common_subtab_bg);
			bjtj_ll.setVisibility(View.VISIBLE);
			desc_ll.setVisibility(View.GONE);
			about_ll.setVisibility(View.GONE);
			if (shangpin != null && shangpin.getDesc_txt() != null
					&& !shangpin.getDesc_txt().equals("")) {
				// The text panel stores line breaks as "|"; replaceAll takes a regex in which a
				// bare | means alternation, so it is escaped, and "a|b|c" becomes three lines.
				String desc_text = shangpin.getDesc_txt().replaceAll("\\|", "\n");
				desc_tv.setText(desc_text);
			}
			break;
		case R.id.buy_bt:
			// The order screen receives the product and the current count under "shangpin" and
			// "user_buy_num"; for example, after two taps on the plus control the count sent is 3.
			if (shangpin != null) {
				Intent intent = new Intent();
				intent.setClass(ArtifactDetailActivity.this,
						FirmOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shangpin", shangpin);
				// 告知购买的数量
				bundle.putInt("user_buy_num", user_buy_num);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.xiazai_ll:
			Intent intent = new Intent(ArtifactDetailActivity.this,
					DownloadActivity.class);
			// The download screen gets the name, the type and the product's source as
			// "epaper_path"; when there is no source, the screen is not started and a short toast
			// is shown instead.
			intent.putExtra("product_name", shangpin.getProduct_name());
			intent.putExtra("product_type", shangpin.getProduct_type());
			if (shangpin.getSource() != null) {
				intent.putExtra("epaper_path", shangpin.getSource());
				startActivity(intent);
			} else {
				ToastMaker.showShortToast("下载地址错误");
			}
			break;
		case R.id.send_ll:
			// A vprodid of "0" counts as no exam paper, so the email screen opens only for other
			// ids.
			if (!shangpin.getVprodid().equals("0")) {
				Intent intent2 = new Intent(ArtifactDetailActivity.this,
						SendEmailActivity.class);
				intent2.putExtra("vprodid", shangpin.getVprodid());
				startActivity(intent2);
			} else {
				ToastMaker.showShortToast("试卷ID错误！");
			}
			break;
		case R.id.jian_tv:
			// The count is read back from buynum_tv rather than from the field, so the displayed
			// number is the one used; for example, 3 becomes 2, while 1 stays 1.
			user_buy_num = Integer.parseInt(buynum_tv.getText().toString());
			if (user_buy_num > 1) {
				user_buy_num--;
				buynum_tv.setText("" + user_buy_num);
			}
			break;
		case R.id.add_tv:
			// Same read-back as the minus case, with no upper limit: 5 becomes 6.
			user_buy_num = Integer.parseInt(buynum_tv.getText().toString());
			user_buy_num++;
			buynum_tv.setText("" + user_buy_num);
			break;
		// Each store case opens a fixed page in a viewer app, chosen by whether the product name
		// contains "四级" or "六级"; a name with neither does nothing.
		case R.id.dd_tv:
			if (shangpin.getProduct_name().contains("四级")) {
				Uri dd4sUri = Uri.parse("http://product.dangdang.com/23914486.html");
				Intent dd4sIntent = new Intent(Intent.ACTION_VIEW, dd4sUri);
				startActivity(dd4sIntent);
			}else if(shangpin.getProduct_name().contains("六级")){
				Uri dd6sUri = Uri.parse("http://product.dangdang.com/23914484.html");
				Intent dd6sIntent = new Intent(Intent.ACTION_VIEW, dd6sUri);
				startActivity(dd6sIntent);
			}
			break;
		// Same name test as the previous store case, with this store's two fixed pages.
		case R.id.ymx_tv:
			if (shangpin.getProduct_name().contains("四级")) {
				Uri ymx4sUri = Uri.parse("http://www.amazon.cn/%E6%99%BA%E8%83%9C%E5%A4%A7%E5%AD%A6%E8%8B%B1%E8%AF%AD%E5%9B%9B%E7%BA%A7-%E7%9C%9F%E9%A2%98%E8%A7%A3%E6%9E%90-%E5%AE%8B%E8%BE%BE/dp/B01CHLIPM4/ref=sr_1_2?ie=UTF8&qid=1458290271&sr=8-2&keywords=%E6%99%BA%E8%83%9C%E5%A4%A7%E5%AD%A6%E8%8B%B1%E8%AF%AD");
				Intent ymx4sIntent = new Intent(Intent.ACTION_VIEW, ymx4sUri);
				startActivity(ymx4sIntent);
			}else if(shangpin.getProduct_name().contains("六级")){
				Uri ymx6sUri = Uri.parse("http://www.amazon.cn/%E6%99%BA%E8%83%9C%E5%A4%A7%E5%AD%A6%E8%8B%B1%E8%AF%AD%E5%85%AD%E7%BA%A7-%E7%9C%9F%E9%A2%98%E8%A7%A3%E6%9E%90-%E6%AE%B5%E8%8E%89/dp/B01CHLIPCY/ref=sr_1_1?ie=UTF8&qid=1458290271&sr=8-1&keywords=%E6%99%BA%E8%83%9C%E5%A4%A7%E5%AD%A6%E8%8B%B1%E8%AF%AD");
				Intent ymx6sIntent = new Intent(Intent.ACTION_VIEW, ymx6sUri);
				startActivity(ymx6sIntent);
			}
			break;
		// Same name test again, with the last store's two fixed pages.
		case R.id.jd_tv:
			if (shangpin.getProduct_name().contains("四级")) {
				Uri jd4sUri = Uri.parse("http://item.jd.com/11867310.html");
				Intent jd4sIntent = new Intent(Intent.ACTION_VIEW, jd4sUri);
				startActivity(jd4sIntent);
			}else if(shangpin.getProduct_name().contains("六级")){
				Uri jd6sUri = Uri.parse("http://item.jd.com/11867431.html");
				Intent jd6sIntent = new Intent(Intent.ACTION_VIEW, jd6sUri);
				startActivity(jd6sIntent);
			}		
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	/**
	 * Both WebViews have their child views removed and are then destroyed, releasing their
	 * resources; neither may be used after this point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		desc_wiew.removeAllViews();
		desc_wiew.destroy();
		sample_wiew.removeAllViews();
		sample_wiew.destroy();
	}

}
