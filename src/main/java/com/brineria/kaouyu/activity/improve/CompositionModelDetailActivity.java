/*
 * Loads one model essay by the id passed in the launching intent and fills the screen with two
 * chained requests. The first POST fetches the question: directions, an optional picture, kind,
 * type, structure and source line. Only after it succeeds does a second POST fetch the model text,
 * key words and key sentences for the same id. Both requests send the same signed parameter layout
 * and reuse the inherited wait dialog field. A picture path, when present, is downloaded on a
 * background thread, and the bitmap comes back through a Handler held in a field.
 */
package com.brineria.kaouyu.activity.improve;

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
import com.brineria.kaouyu.entity.CompositionModel;
import com.brineria.kaouyu.entity.CompositionQuestion;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CompositionModelDetailActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.source)
    private TextView source;
    @ViewInject(R.id.directions_iv)
    private ImageView directions_iv;
    @ViewInject(R.id.topic)
    private TextView topic;
    @ViewInject(R.id.essayKindName)
    private TextView essayKindName;
    @ViewInject(R.id.essayTypeName)
    private TextView essayTypeName;
    @ViewInject(R.id.essayStructureName)
    private TextView essayStructureName;
    @ViewInject(R.id.directions_tv)
    private TextView directions_tv;
    @ViewInject(R.id.example)
    private TextView example;
    @ViewInject(R.id.core_words)
    private TextView core_words;
    @ViewInject(R.id.core_sentences)
    private TextView core_sentences;
    /**
     * Replaced on every getLogo call. That call's download thread reads it to post its result.
     */
    private Handler logoHandler;
    private String fid;
    /**
     * Shown as the topic text only; it is never sent to the server.
     */
    private String topic_name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_composition_model;
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        fid = bundle.getString("fid");
        topic_name = bundle.getString("topic_name");
        // Both extras must be present. If either is missing, neither request is made and only an
        // error toast appears, so the layout keeps its default texts.
        if (fid != null && topic_name != null) {
            getComposition(fid);
        } else {
            ToastMaker.showShortToast("范文错误");
        }
    }

    /**
     * Registered for four views, but only the cancel row has a case. Clicks on the words,
     * sentences and example views fall to default and do nothing.
     */
    @OnClick({R.id.cancel_ll, R.id.core_words, R.id.core_sentences, R.id.example})
    public void viewoOnClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_ll:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取范文本身
     *
     * @param fid
     */

    private void getComposition(final String fid) {

        // The dialog field is reassigned for each request. This one is dismissed in either
        // callback before getExample opens its own.
        dialog = showWaitDialog("加载中...", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getComposition");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("fid", fid);
        // r is a random integer from 0 to 999 and date is the current epoch milliseconds. Both are
        // sent as plain parameters, and passwordCode is computed from these same two values.
        int r = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", r + "");
        Long now = System.currentTimeMillis();
        requestParams.addBodyParameter("date", now + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, now));
        // Sent through the application's shared xUtils HttpUtils instance. Each callback dismisses
        // the dialog before doing anything else.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.app.example/guess.php",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastMaker.showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        Log.e("---getComposition----", JSON.parseObject(responseInfo.result).toString());
                        // Continues only when flag is 0; any other flag shows the server's err
                        // text. A flag of 0 whose data is missing, empty or an empty JSON array
                        // falls through silently: nothing is shown and no second request is made.
                        if (JSON.parseObject(responseInfo.result).get("flag") == (Integer) 0) {
                            if (JSON.parseObject(responseInfo.result).get("data") != null &&
                                    !JSON.parseObject(responseInfo.result).get("data").toString().equals("") &&
                                    !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {

                                // The data member is serialized back to text and parsed again into
                                // CompositionQuestion. A result without fid counts as an error.
                                CompositionQuestion compositionQuestion = JSON.parseObject(
                                        JSON.parseObject(responseInfo.result).get("data").toString(),
                                        CompositionQuestion.class);

                                if (compositionQuestion != null && compositionQuestion.getFid() != null) {
                                    if (compositionQuestion.getDirection() != null) {
                                        directions_tv.setText(compositionQuestion.getDirection());
                                    }
                                    // The image value is a path appended to the image host.
                                    // Without one, the picture view is hidden so it takes no
                                    // space.
                                    if (compositionQuestion.getImage() != null && !compositionQuestion.getImage().equals("")) {
                                        getLogo("http://img.app.example" + compositionQuestion.getImage(), directions_iv);
                                    } else {
                                        directions_iv.setVisibility(View.GONE);
                                    }
                                    topic.setText(topic_name);
                                    if (compositionQuestion.getEssayKindName() != null) {
                                        essayKindName.setText(compositionQuestion.getEssayKindName());
                                    }
                                    if (compositionQuestion.getEssayTypeName() != null) {
                                        essayTypeName.setText(compositionQuestion.getEssayTypeName());
                                    }
                                    if (compositionQuestion.getEssayStructureName() != null) {
                                        essayStructureName.setText(compositionQuestion.getEssayStructureName());
                                    }
                                    // The source line is set only when both name and time are
                                    // present. A name containing the forecast marker gets the
                                    // reference title and the bare name. Any other name gets the
                                    // classic title plus year, month and set number cut from the
                                    // source time: time "201806" with set number 2 yields the
                                    // name, then 2018年06月, then 第2套. That branch needs a source
                                    // time of at least six characters, or substring throws.
                                    if (compositionQuestion.getSource_name() != null && compositionQuestion.getSource_time() != null) {
                                        if (compositionQuestion.getSource_name().contains("预测")) {
                                            title.setText("参考范文");
                                            source.setText(compositionQuestion.getSource_name());
                                        } else {
                                            title.setText("经典范文");
                                            source.setText(compositionQuestion.getSource_name() +
                                                    "  " + compositionQuestion.getSource_time().substring(0, 4) +
                                                    "年" + compositionQuestion.getSource_time().substring(4, 6) + "月" +
                                                    "   第" + compositionQuestion.getSource_no() + "套");
                                        }
                                    }

                                    // Chained here so that details are requested only after the
                                    // question has loaded and passed the fid check.
                                    getExample(fid);

                                } else {
                                    ToastMaker.showLongToast("获取范文错误");
                                }
                            }
                        } else {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                        }
                    }
                });
    }

    /**
     * 获取范文详解
     *
     * @param fid
     */

    private void getExample(String fid) {

        // Same parameter layout as getComposition, with func set to getExample and a freshly drawn
        // r and timestamp.
        dialog = showWaitDialog("加载中...", true, null);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getExample");
        String unionid = SharedUtils.getWXUnionid(getApplicationContext());
        requestParams.addBodyParameter("unionid", unionid);
        requestParams.addBodyParameter("fid", fid);
        int r = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", r + "");
        Long now = System.currentTimeMillis();
        requestParams.addBodyParameter("date", now + "");
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(r, now));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.app.example/guess.php",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dialog.dismiss();
                        ToastMaker.showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        Log.e("---getExample----", JSON.parseObject(responseInfo.result).toString());
                        if (JSON.parseObject(responseInfo.result).get("flag") == (Integer) 0) {
                            if (JSON.parseObject(responseInfo.result).get("data") != null &&
                                    !JSON.parseObject(responseInfo.result).get("data").toString().equals("") &&
                                    !JSON.parseObject(responseInfo.result).get("data").toString().equals("[]")) {

                                // Parsed the same way into CompositionModel. A result without fid
                                // leaves the views untouched and shows no message.
                                CompositionModel compositionModel = JSON.parseObject(
                                        JSON.parseObject(responseInfo.result).get("data").toString(),
                                        CompositionModel.class);

                                if (compositionModel != null && compositionModel.getFid() != null) {
                                    // Each field is set only when non-null, so any missing part
                                    // keeps the layout's text.
                                    if (compositionModel.getExample() != null) {
                                        example.setText(compositionModel.getExample());
                                    }
                                    if (compositionModel.getCore_sentences() != null) {
                                        core_sentences.setText(compositionModel.getCore_sentences());
                                    }
                                    if (compositionModel.getCore_words() != null) {
                                        core_words.setText(compositionModel.getCore_words());
                                    }

                                }
                            }
                        } else {
                            ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                        }
                    }
                });
    }


    /**
     * 把URL转化为图片
     *
     * @param url
     * @param imgView
     */
    void getLogo(final String url, final ImageView imgView) {

        // A Handler created with no arguments binds to the Looper of the thread calling getLogo,
        // so the bitmap is applied on that thread. what 0 carries the decoded bitmap and -1 marks
        // a non-OK response; only 0 changes the view.
        logoHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Log.e("----------->", "1111111");
                        try {
                            // decodeStream returns null for data it cannot decode, so in that case
                            // the view keeps its previous content.
                            if ((Bitmap) msg.obj != null) {
                                imgView.setImageBitmap((Bitmap) msg.obj);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        break;
                    case -1:
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                URL mImageUrl = null;
                Bitmap bitmap = null;
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                HttpURLConnection urlConnection = null;
                // One Message per download. If an IOException is thrown, no message is sent and
                // the view stays as it was.
                Message message = new Message();
                try {
                    mImageUrl = new URL(url);
                    urlConnection = (HttpURLConnection) mImageUrl.openConnection();
                    in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream stream = urlConnection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(stream);
                        message.what = 0;
                        Log.e("000000", url);
                        message.obj = bitmap;
                        logoHandler.sendMessage(message);
                    } else {
                        message.what = -1;
                        Log.e("-1111111", url);
                        logoHandler.sendMessage(message);
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                    try {
                        if (null != out) {
                            out.close();
                        }
                        if (null != in) {
                            in.close();
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

}
