/*
 * Shows a list of subscription entries fetched from a server. initParams calls getWXNumber, which
 * posts a signed request; on success it parses the JSON "data" array into Dingyue objects and
 * passes them to initData. initData binds them to the injected ListView through MyItemAdaper,
 * which reuses rows via a Viewholder and loads each image with Picasso. insertImage writes a
 * Bitmap as a JPEG file and registers it with the MediaStore.
 */
package com.brineria.kaouyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.Dingyue;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.view.ExpandableTextView;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 订阅
 * 
 */
public class DingyueFragment extends BaseFragment {
	private String							target;
	@ViewInject(R.id.listview)
	private ListView						listvew;
	public static final Uri					IMAGE_URI	= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * PATH ends with a slash, so when it is passed to insertImage as path, path + name forms a
	 * valid file path.
	 */
	public static final String				PATH		= Environment.getExternalStorageDirectory().toString() + "/kaouyu_img/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_dingyue_main;
	}

	@Override
	protected void initParams() {
		getWXNumber();
	}

	void getWXNumber() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "getWXNumber");
		params.addBodyParameter("fr", "1");
		// Math.random() lies in [0,1), so r is between 0 and 999; for example, 0.4178 × 1000 =
		// 417.8, which the cast truncates to 417.
		int r = (int) (Math.random() * 1000);
		params.addBodyParameter("r", r + "");
		Long date = System.currentTimeMillis();
		params.addBodyParameter("date", date + "");
		// passwordCode is built from the same r and date that are sent above; drawing fresh values
		// here would make the three parameters disagree.
		params.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, date));
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.exam-app.example/baseData.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the user sees a timeout toast, no retry is made, and the list is left
				// as it was.
				ToastMaker.showShortToast("请求超时，稍后重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("getStart", arg0.result);
				// A present, non-zero flag is treated as an error and its err text is shown. A
				// missing flag, or a flag of 0, falls through to the data branch.
				if (JSON.parseObject(arg0.result).get("flag") != null && (int) JSON.parseObject(arg0.result).get("flag") != 0) {
					ToastMaker.showShortToast(JSON.parseObject(arg0.result).get("err").toString());
				} else if (JSON.parseObject(arg0.result).get("data") != null) {
					String data = JSON.parseObject(arg0.result).get("data").toString();
					// A "[]" or single-space payload means there is nothing to show, so initData
					// is skipped and the ListView keeps its current adapter.
					if (!data.equals("[]") && !data.equals(" ")) {
						List<Dingyue> dingyueList = JSON.parseArray(data, Dingyue.class);
						initData(dingyueList);
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

		});
	}

	private void initData(List<Dingyue> dingyueList) {
		// The reply arrives asynchronously and may come after the fragment has left its activity;
		// returning here avoids calling methods on a null activity.
		if (getActivity() == null) {
			return;
		}
		if (dingyueList != null && dingyueList.size() > 0) {
			listvew.setAdapter(new MyItemAdaper(dingyueList, getActivity().getApplicationContext()));
		}
	}

	class MyItemAdaper extends SimpleBaseAdapter<Dingyue> {

		public MyItemAdaper(List<Dingyue> datas, Context context) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			// Inflating only when convertView is null, and caching the looked-up views in its tag,
			// lets recycled rows skip findViewById.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_dingyue_main, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			final Dingyue dyue = datas.get(position);
			viewholder.intro_tv.setText(dyue.getDesc());
			viewholder.title.setText((dyue.getTitle()));
			viewholder.number.setText("微信公众号："+dyue.getNumber());
			Picasso.with(getActivity()).load(dyue.getImg()).into(viewholder.img_iv);
			return convertView;
		}

		class Viewholder {
			public ExpandableTextView	desc;
			public TextView				intro_tv;
			public TextView	title;
			public TextView	number;
			public ImageView			img_iv;

			public Viewholder(View converView) {
				intro_tv = (TextView) converView.findViewById(R.id.intro_tv);
				title = (TextView) converView.findViewById(R.id.title);
				number = (TextView) converView.findViewById(R.id.number);
				img_iv = (ImageView) converView.findViewById(R.id.img_iv);
			}
		}

	}

	private Uri insertImage(ContentResolver cr, String title, long dateTaken, String path, String name, Bitmap source) {

		// Save the image
		OutputStream outputStream = null;
		String filePath = path + name;
		try {

			// The mkdirs result is not checked. If the directory is still missing, createNewFile
			// throws IOException and the method returns null.
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(path, name);
			// createNewFile returns false when the file already exists. In that case nothing is
			// written, but the MediaStore row is still inserted for the existing path.
			if (file.createNewFile()) {
				outputStream = new FileOutputStream(file);
				// A null source leaves a newly created file empty.
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				}
			}
		} catch (FileNotFoundException ex) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}

		// Update image content provider.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, filePath);
		// Returns the Uri of the inserted MediaStore row, which points at filePath, i.e. path +
		// name.
		return cr.insert(IMAGE_URI, values);
	}
}
