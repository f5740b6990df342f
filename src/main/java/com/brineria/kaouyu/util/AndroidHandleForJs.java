/*
 * Lets page JavaScript in a WebView call into the app. showSource passes a word and the stored
 * context to AsyncHttpPost.addMyWords. selectOp posts a what-0 message to the supplied Handler,
 * with the number in arg1 and the map holding the ViewPager and SlidingDrawer in obj.
 */
package com.brineria.kaouyu.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.webkit.JavascriptInterface;
import android.widget.SlidingDrawer;

import com.brineria.kaouyu.http.AsyncHttpPost;

import java.util.HashMap;

/**
 * js与android交互
 */
public class AndroidHandleForJs {
	 private  Context mContext;
	 private Handler newHandler;
	 private HashMap map;
	 private ViewPager vp ;
	 public AndroidHandleForJs(Context context) {
		  mContext = context;
	 }
	 public AndroidHandleForJs(Context context ,ViewPager vp,Handler newHandler,SlidingDrawer slidingDrawer) {
		  mContext = context;
		  this.newHandler = newHandler;
		  map = new HashMap();
		  map.put("vp", vp);
		  map.put("slidingDrawer", slidingDrawer);
	 }



	 @JavascriptInterface
	 public void showSource(String word){
		 AsyncHttpPost.getInstance(null).addMyWords(mContext , word);
	 }

	@JavascriptInterface
	public void selectOp(String num) {
		Message message = new Message();
		// Non-numeric text throws NumberFormatException here, before any message is sent.
		int  number = Integer.parseInt(num);
		message.arg1 = number;
		message.obj = map;
		message.what = 0;
		newHandler.sendMessage(message);
	}
}
