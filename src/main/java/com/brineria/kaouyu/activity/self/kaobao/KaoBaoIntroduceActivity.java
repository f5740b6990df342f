/*
 * Shows an introduction page in a WebView and lets the user long-press a bundled picture to save
 * it as a JPEG in the kaouyu_img folder on external storage and register it in the media store.
 * initParams configures and loads the page and attaches the long-press listener, which calls
 * insertImage with the PATH constant. onDestroy tears the WebView down. saveMyBitmap writes into
 * the folder from JFileKit that initParams stores in target, so it needs initParams to have run
 * first.
 */
package com.brineria.kaouyu.activity.self.kaobao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.util.JFileKit;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KaoBaoIntroduceActivity extends BaseActivity {
	
	/**
	 * Folder used by saveMyBitmap, filled in initParams.
	 */
	private String target;
	@ViewInject(R.id.webview)
	private WebView webview;
	
	@ViewInject(R.id.iv)
	private ImageView iv;
	
	private final String TAG = KaoBaoIntroduceActivity.class.getSimpleName();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kb_introduce;
	}

	@Override
	protected void initParams() {
		target = JFileKit.getSDuyutongdPath();
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for the loaded page. Wide viewport plus overview mode fit the page
		// to the screen width, and SINGLE_COLUMN reflows text into one column.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultFontSize(20);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    webSettings.setDefaultTextEncodingName("utf-8");
		webview.loadUrl("http://articles.example/kaobao_introduce");
		// The progress callback only defers to the default behaviour.
		webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            	super.onProgressChanged(view, newProgress);
            }
        });
		
		//长按保存图片到sd卡
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The toast appears only after the save has succeeded.
				Bitmap bitmap = BitmapFactory.decodeResource(KaoBaoIntroduceActivity.this.getResources(), R.drawable.kaouyu_wx);
				long dateTaken = System.currentTimeMillis();
				String name = "kaouyu_wxgzh.jpg";
				// Title and file name are fixed, so on a second long press the file already
				// exists: insertImage skips the write but still adds another media row.
				if (insertImage(getContentResolver(), name, dateTaken, PATH, name, bitmap) != null) {
					ToastMaker.showLongToast("已将图片保存到sd卡kaouyu_img文件夹中");
				}
				// Returning false leaves the long press unconsumed, so the event is not marked as
				// handled.
				return false;
			}
		});
	}
	
	@OnClick({R.id.cancel_ll })
	public void viewOnClick(View v) {
		if(v.getId() == R.id.cancel_ll){
			finish();
		}
	}
	
	/**
	 * 保存位图到本地
	 * @param mBitmap
	 * @param bitName 文件名
	 * @return void
	 */
	public void saveMyBitmap(Bitmap mBitmap, String bitName)  {  
	    // The bitmap is written as full-quality JPEG whatever extension bitName has, replacing any
	    // existing file of that name.
	    File f = new File(target, bitName);  
	    FileOutputStream fOut = null;  
	    try {  
	        fOut = new FileOutputStream(f);  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    }  
	    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
	    try {  
	        fOut.flush();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	    try {  
	        fOut.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }  
	}
	
	/**
	 * Media-store table that insertImage adds its row to.
	 */
	public static final Uri IMAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * The folder the long press saves the picture into. Evaluated once, when the class loads.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/kaouyu_img/";
	
	/**
	 * Creates the directory if needed, writes source only when the file is newly created, then
	 * inserts a media row and returns its URI. It returns null when creating or opening the file
	 * throws. A null source still leaves an empty file and a row.
	 */
	private Uri insertImage(ContentResolver cr, String name, long dateTaken,
			String directory, String filename, Bitmap source) {

		OutputStream outputStream = null;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				}
			}
		} catch (FileNotFoundException ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage());
			return null;
		} finally {
			// Close errors are swallowed so they cannot override the return value already chosen.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
		// Seven is only an initial capacity; four values are put.
		ContentValues values = new ContentValues(7);
		// The row gets only title, display name, date taken and MIME type; no file path is stored
		// with it.
		values.put(MediaStore.Images.Media.TITLE, name);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return cr.insert(IMAGE_URI, values);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is emptied and destroyed after the base teardown, so nothing may use it once
		// the screen is gone.
		webview.removeAllViews();
		webview.destroy();
	}
}
