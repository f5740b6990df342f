/*
 * Hosts a WebView that shows a report page from a fixed address, with JavaScript enabled and a
 * bridge object the page can call. Links on the same scheme, host and port open inside the
 * WebView; others go to an external app via ACTION_VIEW. The back key and the close view both step
 * back through the WebView history before finishing the screen. Helpers URL-encode a buffer and
 * read an asset file into one string.
 */
package com.brineria.kaouyu.activity.diagnose;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DWReportViewActivity extends BaseActivity {
	
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll; 
	@ViewInject(R.id.webview)
	private WebView webview;

	/**
	 * This address is also the reference for isReportPage, so changing it changes which links stay
	 * in the WebView.
	 */
	private static final String REPORT_URL = "http://192.168.1.109/html_test/demo/index.html";
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	}
	@Override
	protected int getLayoutId(){ 
		return R.layout.activity_d_w_report_webview;
	}

	@Override
	protected void initParams() { 
		WebSettings settings = webview.getSettings();
        //告诉WebView启用JavaScript执行。默认的是false。
        settings.setJavaScriptEnabled(true);
        //不设置setUseWideViewPort(true),则你加载网页时,网页会在你手机里以电脑浏览器形态展现,即缩小展示,整体效果看
                                                 //起来和PC那边的页面一样
        settings.setUseWideViewPort(true);
        //不设置setLoadWithOverviewMode(true),则你加载网页时,虽然网页是以手机浏览器形态展现,但你只能看到页面的大致数据,
        //具体的就看不清了,还得自己放大
        settings.setLoadWithOverviewMode(true);
        // Text uses font size 20 in a single column, and pages without a declared encoding are
        // decoded as UTF-8.
        settings.setDefaultFontSize(20);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8"); 
       
        //加载需要显示的网页
        webview.loadUrl(
		 REPORT_URL);
        //设置Web视图
        webview.setWebChromeClient(new  WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                // Returning false lets the WebView load same-site links itself.
                if (isReportPage(url)) {
                    return false;
                }
                // Other links go to whichever app handles ACTION_VIEW. If none does, the exception
                // is only printed, and true is still returned, so the WebView does not load the
                // link either.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        
       
        // Exposes the bridge to page scripts as window.JavaScriptInterface; only its
        // @JavascriptInterface methods are callable from the page.
        webview.addJavascriptInterface(new AndroidToastForJs(this), "JavaScriptInterface");
	}

	/**
	 * Compares scheme and host case-insensitively, plus the port, but not the path. Uri.getPort()
	 * is -1 when no port is written, and REPORT_URL has none. So a link on the same host with an
	 * explicit ":80" gives 80 against -1 and is treated as external.
	 */
	private boolean isReportPage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(REPORT_URL);
		Uri target = Uri.parse(url);
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}

	/**
	 * Encodes the buffer's text as UTF-8 form data; returns null if encoding fails.
	 */
	private String getPostData(StringBuffer data) {
	    String postData = null;
	    try {
	        postData = URLEncoder.encode(data.toString(), "utf-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    return postData;
	}

		@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through page history first and falls through to the default handling only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return  super.onKeyDown(keyCode, event);
	}
		
	@OnClick({R.id.cancel_ll})
	public void viewoOnClick(View v){
		switch (v.getId()) {
		case R.id.cancel_ll:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			break; 
		}
	}
	

	/**
	 * 传递数据 ,H5页面 里面 调用 传递 过来 的方法 
	 */
	private class AndroidToastForJs {
	    /**
	     * The activity context used to show toasts requested by the page.
	     */
	    private Context mContext;
	    public AndroidToastForJs(Context context) {
	        mContext = context;
	    }

	    @JavascriptInterface
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }

	    @JavascriptInterface
	    public int sum(int a, int b) {
	        return a + b;
	    }

	    @JavascriptInterface
	    public String jsontoHtml() {
	        JSONArray array = new JSONArray();
	        try {
	            JSONObject map = new JSONObject();
	            map.put("name", "aaron");
	            map.put("age", 25);
	            map.put("address", "中国上海");
	            array.put(map);

	            JSONObject map1 = new JSONObject();
	            map1.put("name", "jacky");
	            map1.put("age", 22);
	            map1.put("address", "中国北京");
	            array.put(map1);

	            JSONObject map2 = new JSONObject();
	            map2.put("name", "vans");
	            map2.put("age", 26);
	            map2.put("address", "中国深圳");
	            map2.put("phone", "10000000000");
	            array.put(map2);

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }

	        return array.toString();
	    }
	}
	
	/**
	 * Reads the asset line by line and joins the lines with no separator, so line breaks are lost.
	 * Any exception is printed and null is returned.
	 */
	public String getFromAssets(String fileName){ 
        try {
         InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName));
         BufferedReader bufReader = new BufferedReader(inputReader);
         String line="";
         String Result="";
         while((line = bufReader.readLine()) != null)
          Result += line;
         return Result;
        } catch (Exception e) {
         e.printStackTrace();
        }
         return null; 
    } 
}
