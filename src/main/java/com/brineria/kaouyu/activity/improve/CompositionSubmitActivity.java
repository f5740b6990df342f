/*
 * Shows one writing prompt and submits an essay for it, either typed into a text field or picked
 * as a Word file through FileListActivity. initParams reads fid and topic_name from the launching
 * Intent. When both are present, getComposition posts to the API and fills in the topic, the essay
 * type, the directions text and an optional directions image. getLogo downloads that image on a
 * background thread and hands it back through a Handler. The come field records the chosen entry
 * mode and onActivityResult stores the picked file's path; writeComposition reads both, checks the
 * input and email, uploads, and on success shows a dialog that records the submission and closes
 * the screen.
 */
package com.brineria.kaouyu.activity.improve;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brineria.kaouyu.entity.CompositionQuestion;
import com.brineria.kaouyu.util.AppUtils;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提交作文类
 */
public class CompositionSubmitActivity extends BaseActivity{
    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;//返回键
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;//提交
    @ViewInject(R.id.topic)
    private TextView topic;//话题
    @ViewInject(R.id.essayTypeName)
    private TextView essayTypeName;//作文类型
    @ViewInject(R.id.directions_iv)
    private ImageView directions_iv;//写作要求图片
    @ViewInject(R.id.directions_tv)
    private TextView directions_tv;//写作要求
    @ViewInject(R.id.delete_file_iv)
	private ImageView delete_file_iv;//删除word文档
    @ViewInject(R.id.write_ll)
    private LinearLayout write_ll;//手写作文布局
    @ViewInject(R.id.file_ll)
    private LinearLayout file_ll;//选择的文件布局
    @ViewInject(R.id.write_select_ll)
    private LinearLayout write_select_ll;
    @ViewInject(R.id.file_select_ll)
    private LinearLayout file_select_ll;
    @ViewInject(R.id.file_name)
    private TextView file_name;//选择文件文件名
    @ViewInject(R.id.content_et)
    private TextView content_et;//手写内容
    @ViewInject(R.id.email_et)
    private TextView email_et;//邮箱地址

    /**
     * Replaced by each getLogo call; it receives the decoded directions image from the download
     * thread.
     */
    private Handler logoHandler;
    /**
     * Prompt id taken from the launching Intent and sent with both requests; writeComposition
     * refuses to submit while it is null or empty.
     */
    private String fid;
    private String topic_name;
    private String email;
    private String content;
    /**
     * Path of the picked Word file. It is set by onActivityResult, cleared to "" by the delete
     * button and only read when come is 1.
     */
    private String filepath;
    /**
     * Entry mode: -1 none chosen, 0 typed text, 1 file. writeComposition stops with a toast while
     * it is -1.
     */
    private Integer come = -1;

    /**
     * Request code matched in onActivityResult to recognise the result coming back from
     * FileListActivity.
     */
    private static final int SELECT_FROM_File = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_composition_submit;
    }
    /**
     * 初始化参数
     */
    @Override
    protected void initParams() {
        super.onResume();
        // The launching Intent must carry extras, because the bundle is read with no null check.
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		fid = bundle.getString("fid");
		topic_name=bundle.getString("topic_name");
		// Both values must be present. Otherwise only a toast is shown and no request is made, so
		// fid stays null and a later submit stops at the fid check.
		if(fid!=null&&topic_name!=null){
            getComposition(fid);
        }else{
            ToastMaker.showShortToast("范文错误");
        }
    }

    @OnClick({R.id.cancel_ll,R.id.write_select_ll,R.id.file_select_ll,R.id.delete_file_iv,R.id.submit_tv})
	public void viewoOnClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		// Typed mode highlights this option, shows the text area and hides the file row.
		case R.id.write_select_ll:
            come = 0;
            write_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg3);
			file_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg);
			write_ll.setVisibility(View.VISIBLE);
			file_ll.setVisibility(View.GONE);
			break;
		// File mode highlights this option and hides both areas while the picker is open; the file
		// row only reappears in onActivityResult when a non-empty path comes back.
		case R.id.file_select_ll:
            come = 1;
            file_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg3);
			write_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg);
			write_ll.setVisibility(View.GONE);
			file_ll.setVisibility(View.GONE);
			Intent intent = new Intent(this, FileListActivity.class);
			startActivityForResult(intent, SELECT_FROM_File);
			break;
		// Clears the picked file and returns to no mode, so the user must choose a mode again
		// before submitting.
		case R.id.delete_file_iv:
			file_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg);
			write_select_ll.setBackgroundResource(R.drawable.alert_dialog_window_bg);
			write_ll.setVisibility(View.GONE);
			file_ll.setVisibility(View.GONE);
			filepath="";
			file_name.setText("");
            come = -1;
			break;
		case R.id.submit_tv:
			writeComposition();
			break;

		default:
			break;
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_FROM_File:
			// If the picker is cancelled, filepath keeps its previous value while come stays 1, so
			// submit checks whatever path was there before.
			if (resultCode == RESULT_OK) {
				filepath = data.getExtras().getString("path");
				if (filepath != null && !filepath.equals("")) {
					String name = data.getExtras().getString("name");
					// Long names show their first 8 and last 8 characters. For example, the
					// 24-character "my_long_essay_final.docx" becomes "my_long_...nal.docx".
					if (name.length() > 16) {
						file_name.setText(name
								.subSequence(0, 8)
								+ "..."
								+ name.subSequence(
										name.length() - 8,
										name.length()));
					} else {
						file_name.setText(name);
					}
					write_ll.setVisibility(View.GONE);
					file_ll.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}

    /**
	 * 获取作文
	 */
	private void getComposition(String fid) {
        // Kept in the inherited dialog field so that both callbacks can dismiss it.
        dialog=showWaitDialog("加载中...", true, null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("func", "getComposition");
		String unionid = SharedUtils
				.getWXUnionid(getApplicationContext());
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("fid", fid);
		// Each request carries a random r in 0..999 and the current time in milliseconds.
		// passwordCode is computed by HttpUtils.MakeCode from exactly these two values, so all
		// three are sent together.
		int r = (int)(Math.random() * 1000);
		params.addBodyParameter("r", r + "");
		Long date = System.currentTimeMillis();
		params.addBodyParameter("date", date + "");
		params.addBodyParameter("passwordCode",
				HttpUtils.MakeCode(r, date));
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.service.example/guess.php", params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastMaker.showShortToast(arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        Log.e("---getComposition----", JSON.parseObject(arg0.result).toString());
						// A flag of 0 means success; any other flag shows the server's err text as
						// a toast.
						if (JSON.parseObject(arg0.result).get("flag") == (Integer)0) {
                            // A missing, empty or "[]" data value leaves the prompt fields blank
                            // without any toast.
                            if (JSON.parseObject(arg0.result).get("data") != null
                                    &&!JSON.parseObject(arg0.result).get("data").toString().equals("")
                                    &&!JSON.parseObject(arg0.result).get("data").toString().equals("[]")) {
                                CompositionQuestion compositionQuestion = JSON.parseObject(JSON.parseObject(arg0.result).get("data").toString(),
                                        CompositionQuestion.class);
                                // The parsed question must carry its own fid; without one only an
                                // error toast is shown.
                                if (compositionQuestion != null
                                        && compositionQuestion.getFid() != null) {
                                    if (compositionQuestion.getDirection() != null) {
                                        directions_tv.setText(compositionQuestion.getDirection());
                                    }
                                    // A non-empty image path is appended to the image host and
                                    // loaded into directions_iv; with no image the view is hidden.
                                    if (compositionQuestion.getImage() != null
                                            && !compositionQuestion.getImage().equals("")) {
                                        getLogo("http://img.service.example"
                                                + compositionQuestion.getImage(), directions_iv);
                                    } else {
                                        directions_iv.setVisibility(View.GONE);
                                    }
                                    // The topic label comes from the Intent extras, not from the
                                    // response.
                                    topic.setText(topic_name);
                                    if(compositionQuestion.getEssayTypeName()!=null){
                                        essayTypeName.setText(compositionQuestion.getEssayTypeName());
                                    }
                                } else {
                                    ToastMaker.showLongToast("获取范文错误");
                                }
                            }
						} else {
                            ToastMaker.showShortToast(JSON.parseObject(
                                    arg0.result).get("err").toString());
						}
					}
				});

	}
    /**
     * 提交作文
     */
    private void writeComposition(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "writeComposition");
        String unionid = SharedUtils
                .getWXUnionid(getApplicationContext());
        params.addBodyParameter("unionid", unionid);
        // The checks run in order, and the first failure shows its toast and returns before any
        // network call: first the prompt id, then the content for the chosen mode, then the email.
        if(fid==null||fid.equals("")){
            ToastMaker.showShortToast("话题异常，请稍后再试");
            return;
        }
        params.addBodyParameter("fid", fid);
        // Typed mode only needs non-empty text, so text made only of spaces passes this check.
        if(come==0){
            if(content_et.getText().toString()==null||content_et.getText().toString().equals("")){
                ToastMaker.showShortToast("请完成您的作文");
                return;
            }
            params.addBodyParameter("content", content_et.getText().toString());
        }else if(come==1){
            // File mode needs a path and a file whose length is above zero; File.length gives 0
            // for a missing file, so a deleted file is also rejected here.
            if(filepath==null||filepath.equals("")){
                ToastMaker.showShortToast("请选择您的作文");
                return ;
            }
            File file = new File(filepath);
            if(file==null||file.length()<=0){
                ToastMaker.showShortToast("请重新选择您的作文");
                return ;
            }
            // Whole megabytes plus one must not exceed 2. A 1.5 MB file gives 1572864/1024/1024 =
            // 1, and 1+1 = 2 is accepted; a 2 MB file gives 2+1 = 3 and is rejected.
            if(file.length()/1024/1024+1>2){
                ToastMaker.showShortToast("文件过大，请处理后上传");
                return ;
            }
            params.addBodyParameter("file", file);
        }else{
            ToastMaker.showShortToast("请完成您的作文");
            return ;
        }
        if(email_et.getText().toString()==null||email_et.getText().toString().equals("")){
            ToastMaker.showShortToast("邮箱不能为空");
            return;
        }
        // AppUtils.isEmail checks the text as entered, and the trimmed text is what gets sent.
        if(!AppUtils.isEmail(email_et.getText().toString())){
            ToastMaker.showShortToast("邮箱格式错误");
            return;
        }
        params.addBodyParameter("email", email_et.getText().toString().trim());
        int r = (int)(Math.random() * 1000);
        params.addBodyParameter("r", r + "");
        Long date = System.currentTimeMillis();
        params.addBodyParameter("date", date + "");
        params.addBodyParameter("passwordCode",
                HttpUtils.MakeCode(r, date));
        // Opened only after all checks pass, so the early returns above leave no dialog open.
        dialog=showWaitDialog("上传中...", false, null);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.service.example/guess.php", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        dialog.dismiss();
                        ToastMaker.showShortToast(arg1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        dialog.dismiss();
                        Log.e("---writeComposition----", JSON.parseObject(arg0.result).toString());
                        // On a flag of 0, a confirmation dialog with a single confirm button is
                        // shown.
                        if (JSON.parseObject(arg0.result).get("flag") == (Integer)0) {

                            BaseDialog.getDialog(CompositionSubmitActivity.this, "作文已提交，请注意查收您的邮箱！", null, null,
                                    "确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // The submission flag is saved only when the user
                                            // confirms, and the screen then closes.
                                            SharedUtils.putIfSubmitComposition(getApplicationContext(), "1");
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }, null, null,null,null, false,false).show();
                        } else {
                            ToastMaker.showShortToast(JSON.parseObject(
                                    arg0.result).get("err").toString());
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
	 * 获取图片
	 *
	 * @param logoUrl 图片地址
	 * @param imgView 显示图片的控件
	 */
	void getLogo(final String logoUrl, final ImageView imgView) {
		// new Handler() binds to the Looper of the thread that calls getLogo, so the bitmap is
		// applied on that thread. Messages with what -1 are ignored.
		logoHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					Log.e("----------->", "1111111");
					try {
						Bitmap logo_bitmap = (Bitmap) msg.obj;
						if (logo_bitmap != null) {
							imgView.setImageBitmap(logo_bitmap);
						}
					} catch (Exception e) {
					}
				}
			};
		};
		// The download runs off the calling thread. Only an HTTP 200 response is decoded and
		// posted, and an IOException is only printed, leaving the image view as it was.
		new Thread() {
			private BufferedInputStream in;
			private BufferedOutputStream out;
			private HttpURLConnection urlConnection;

			public void run() {
				try {
					try {
						URL url = new URL(logoUrl);
						urlConnection = (HttpURLConnection) url
								.openConnection();
						in = new BufferedInputStream(
								urlConnection.getInputStream(),
								8 * 1024);
						int responseCode = urlConnection.getResponseCode();

						if (responseCode == 200) {
							InputStream is = urlConnection.getInputStream();
							// decodeStream returns null for data it cannot decode, and the handler
							// skips a null bitmap.
							Bitmap logo_bitmap = BitmapFactory
									.decodeStream(is);
							Message msg = new Message();
							msg.what = 0;
							Log.e("000000", logoUrl);
							msg.obj = logo_bitmap;
							logoHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = -1;
							Log.e("-1111111", logoUrl);
							logoHandler.sendMessage(msg);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					// Runs whether or not the download succeeded: it disconnects the connection
					// and closes any stream that was opened.
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

}
