/*
 * Sends POST requests through the application's shared xUtils HttpUtils for login, favourites, a
 * vocabulary book and user info, and reports outcomes through toasts and through Messages sent to
 * a caller-supplied Handler. A single lazily created instance is shared, and getInstance replaces
 * its handler on every call, so a caller should fetch the instance with its own handler just
 * before sending. Each request method copies the handler into a final local at send time, so a
 * reply goes to that handler even if another caller has swapped it in the meantime. Messages use
 * these "what" codes: login 1 with the parsed result or -1; add to favourites 1 or -1; remove from
 * favourites 2 or -2; word list 1 with the data JSON or -1; user info 0 with the data JSON or -1.
 * On a network failure, every method except loginCheck only shows a toast, and its handler
 * receives nothing.
 */
package com.brineria.kaouyu.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

public class AsyncHttpPost {
    private String url = "";
    /**
     * Holds the login credentials set by setParams and is read only by loginCheck. Every other
     * request builds its own local RequestParams.
     */
    private RequestParams params = new RequestParams();
    private Handler handler;
    private static AsyncHttpPost instance;

    public void setAsyncHttpPost(Handler handler) {
        this.handler = handler;
    }

    /**
     * Replaces the previous parameter set entirely, so credentials from an earlier call never mix
     * with new ones.
     */
    public void setParams(String account, String password) {
        params = new RequestParams();
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
    }

    /**
     * Creates the shared instance on first use. Every call, including the first, installs the
     * given handler for requests sent afterwards.
     */
    public static AsyncHttpPost getInstance(Handler handler) {
        if (instance == null) {
            instance = new AsyncHttpPost();
        }
        instance.setAsyncHttpPost(handler);
        return instance;
    }

    public void loginCheck() {
        // Copying the handler here ties the callbacks to the handler that was current when the
        // request was sent.
        final Handler handler = this.handler;
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The message has what 1, and its obj is the Integer taken from the response's
                // "result" field.
                Message message = handler.obtainMessage(1, analysisData(responseInfo.result));
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Keeps only the text from the first "{" to the last "}", so extra text around the JSON is
     * discarded. For example, "ok{\"result\":3}\n" becomes {"result":3} and returns 3. A body with
     * no "{" makes substring throw, and a missing "result" fails when it is unboxed to int.
     */
    public int analysisData(String resultJson) {
        JSONObject kaouyuResult = JSONObject.parseObject(resultJson.substring(resultJson.indexOf("{"), resultJson.lastIndexOf("}") + 1));

        int result = kaouyuResult.getInteger("result");
        return result;
    }

    /**
     * The skill arguments are sent under the keys "topskill" and "skill", not under their
     * parameter names.
     */
    public void addToFavorite(String unionid, String item_id, String item_order, String item_type, String item_subtype, String item_topskill, String item_skill) {
        final Handler handler = this.handler;
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "addToFavorite");
        params.addBodyParameter("item_id", item_id);
        params.addBodyParameter("item_order", item_order);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("item_subtype", item_subtype);
        params.addBodyParameter("topskill", item_topskill);
        params.addBodyParameter("skill", item_skill);
        // r is a random integer from 0 to 999 and date is the current epoch time in milliseconds.
        // passwordCode is built by HttpUtils.MakeCode from these same two values, which are sent
        // alongside it.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app-one.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a flag of exactly 1 counts as success. Any other value shows the server's
                // "err" text, and the handler then gets what -1. A missing flag fails when it is
                // unboxed.
                if (((Integer) JSON.parseObject(responseInfo.result).get("flag")) != 1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    Message message = handler.obtainMessage(-1, "收藏失败");
                    handler.sendMessage(message);
                } else {
                    ToastMaker.showShortToast("收藏成功");
                    Message message = handler.obtainMessage(1, "收藏成功");
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only shows a toast, so a caller waiting on the handler
                // receives no message.
                ToastMaker.showShortToast("请求超时，稍后再试");
            }
        });
    }

    /**
     * Builds the same signed parameter set as addToFavorite, without the skill fields, and uses
     * func "rmFromFavorite".
     */
    public void rmFromFavorite(String unionid, String item_id, String item_order, String item_type, String item_subtype) {
        final Handler handler = this.handler;
        RequestParams params = new RequestParams();
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("func", "rmFromFavorite");
        params.addBodyParameter("item_id", item_id);
        params.addBodyParameter("item_order", item_order);
        params.addBodyParameter("item_type", item_type);
        params.addBodyParameter("item_subtype", item_subtype);
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app-one.example/itemErrHistoryFavorite.php?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Unlike adding, only a flag of -1 counts as failure. Any other value, such as 0,
                // is reported as success with what 2.
                if (((Integer) JSON.parseObject(responseInfo.result).get("flag")) == -1) {
                    ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                    Message message = handler.obtainMessage(-2, "取消收藏失败");
                    handler.sendMessage(message);
                } else {
                    ToastMaker.showShortToast("取消收藏");
                    Message message = handler.obtainMessage(2, "取消收藏成功");
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }
        });
    }

    /**
     * @param context 上下文
     * @param word    生词
     */
    public void addMyWords(Context context, String word) {
        // The stored uid must differ from the placeholder value and be exactly 32 characters long.
        // Otherwise no request is sent and a long toast is shown instead.
        if (!SharedUtils.getTYUid(context).equals("暂无信息") && SharedUtils.getTYUid(context).length() == 32) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", SharedUtils.getTYUid(context));
            params.addBodyParameter("word", word);
            // fromwhere is sent as a fixed JSON text, not as separate fields.
            params.addBodyParameter("fromwhere", "{\"appno\":2,\"srouce\":[]}");
            LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://ht.vocab-service.example/vocbook/mywordlistadd/", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A response with no "status" key, or with status 1, counts as success. Any
                    // other status shows the server's "msg" text.
                    if (JSON.parseObject(responseInfo.result).get("status") == null || ((Integer) JSON.parseObject(responseInfo.result).get("status")) == 1) {
                        ToastMaker.showShortToast("添加生词成功,请在个人中心查看");
                    } else {
                        ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("msg").toString());
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastMaker.showShortToast("请求超时，稍后再试");
                }
            });
        } else {
            ToastMaker.showLongToast("统一用户错误！暂不能加入生词本");
        }
    }

    /**
     * The uid sent comes from SharedUtils, not from the uid argument, and startid is sent as its
     * decimal string.
     */
    public void getMyWordsList(Context context, String uid, int startid, String bywhat, String orderby) {
        final Handler handler = this.handler;
        if (!SharedUtils.getTYUid(context).equals("暂无信息") && SharedUtils.getTYUid(context).length() == 32) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", SharedUtils.getTYUid(context));
            params.addBodyParameter("startid", startid + "");
            params.addBodyParameter("bywhat", bywhat);
            params.addBodyParameter("orderby", orderby);
            LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://ht.vocab-service.example/vocbook/mywordlistget/", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (JSON.parseObject(responseInfo.result).get("status") == null || ((Integer) JSON.parseObject(responseInfo.result).get("status")) == 1) {
                        // The message is created with what 1, and its obj is then replaced by the
                        // "data" field serialized back to a JSON string for the handler to parse.
                        Message message = handler.obtainMessage(1, "");
                        message.obj = JSON.parseObject(responseInfo.result).get("data").toString();
                        handler.sendMessage(message);
                    } else {
                        ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("msg").toString());
                        // On a failure status, the server's message is shown and the handler gets
                        // what -1 with an empty string.
                        Message message = handler.obtainMessage(-1, "");
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastMaker.showShortToast("请求超时，稍后再试");
                }
            });
        } else {
            // When the stored uid check fails, only a toast is shown, and the handler receives no
            // message.
            ToastMaker.showLongToast("统一用户错误！暂不能加入生词本");
        }
    }


    /**
     * Uses the opposite success convention from the favourite calls: a missing flag, or a flag of
     * 0, is success, and it reaches the handler as what 0 with "data" as a JSON string. Any other
     * flag sends what -1.
     */
    public void regUserinfo(String fr, String username) {
        final Handler handler = this.handler;
        RequestParams params = new RequestParams();
        params.addBodyParameter("fr", fr);
        params.addBodyParameter("username", username);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://kf.word.vocab-service.example:8090//Login/regUserinfo/", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (JSON.parseObject(responseInfo.result).get("flag") == null || ((Integer) JSON.parseObject(responseInfo.result).get("flag")) == 0) {
                    Message message = handler.obtainMessage(0, "");
                    message.obj=JSON.parseObject(responseInfo.result).get("data").toString();
                    handler.sendMessage(message);
                }else{
                    Message message = handler.obtainMessage(-1, "");
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }
        });
    }

    /**
     * Has the same request and reply shape as regUserinfo and differs only in the endpoint path,
     * so both must change together if the reply format changes.
     */
    public void getUserinfo(String fr, String username) {
        final Handler handler = this.handler;
        RequestParams params = new RequestParams();
        params.addBodyParameter("fr", fr);
        params.addBodyParameter("username", username);
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://kf.word.vocab-service.example:8090//Login/getUserinfo/", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (JSON.parseObject(responseInfo.result).get("flag") == null || ((Integer) JSON.parseObject(responseInfo.result).get("flag")) == 0) {
                    Message message = handler.obtainMessage(0, "");
                    message.obj=JSON.parseObject(responseInfo.result).get("data").toString();
                    handler.sendMessage(message);
                }else{
                    Message message = handler.obtainMessage(-1, "");
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            // Only a toast is shown. The handler receives no message, so a caller relying on what
            // -1 would wait indefinitely after a network failure.
            @Override
            public void onFailure(HttpException e, String s) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }
        });
    }
}
