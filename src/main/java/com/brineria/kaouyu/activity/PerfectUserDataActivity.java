/*
 * Shows a profile form that either registers a new account or edits an existing one, depending on
 * the "come" extra. "0" runs registration, and "1" or "2" pre-fill the form from the user info
 * JSON stored through SharedUtils and then submit a modification. The tap handlers, the picker
 * dialogs and onActivityResult write the form choices (gender, level, school, major, class,
 * avatar) into fields, and doRegister or modifUserinfo validate those fields and post them to the
 * user-info endpoint. A successful post is followed by getUserInfo, which stores the fresh profile
 * and decides which screen comes next. The avatar comes either from a background download in
 * getLogo or from a camera or gallery image passed through a crop activity.
 */
package com.brineria.kaouyu.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.self.SchoolAllActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.dapter.SimpleListDialogAdapter;
import com.brineria.kaouyu.entity.ImproveListen;
import com.brineria.kaouyu.entity.ImproveWords;
import com.brineria.kaouyu.entity.ImproveWordsExpl;
import com.brineria.kaouyu.entity.ImproveWordsOldExam;
import com.brineria.kaouyu.entity.ListenAnswerListen;
import com.brineria.kaouyu.entity.School;
import com.brineria.kaouyu.entity.UserInfo;
import com.brineria.kaouyu.util.BitmapUtil;
import com.brineria.kaouyu.util.CacheFileUtil;
import com.brineria.kaouyu.util.FileService;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.JFileKit;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.BaseDialog;
import com.brineria.kaouyu.view.SimpleListDialog;
import com.brineria.kaouyu.view.ToastMaker;
import com.brineria.kaouyu.widget.RoundedImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PerfectUserDataActivity extends BaseActivity {
    @ViewInject(R.id.photo_riv)
    private RoundedImageView photo_riv;
    @ViewInject(R.id.nick_name_et)
    private EditText nick_name_et;
    @ViewInject(R.id.mobile)
    private EditText mobile_tv;
    @ViewInject(R.id.univer_tv)
    private TextView univer_tv;
    @ViewInject(R.id.girl_ll)
    private LinearLayout girl_rl;
    @ViewInject(R.id.boy_ll)
    private LinearLayout boy_ll;
    @ViewInject(R.id.girl_iv)
    private ImageView girl_iv;
    @ViewInject(R.id.boy_iv)
    private ImageView boy_iv;
    @ViewInject(R.id.number)
    private EditText number_tv;

    @ViewInject(R.id.cet4_ll)
    private LinearLayout cet4_ll;
    @ViewInject(R.id.cet6_ll)
    private LinearLayout cet6_ll;
    @ViewInject(R.id.cet4_iv)
    private ImageView cet4_iv;
    @ViewInject(R.id.cet6_iv)
    private ImageView cet6_iv;
    @ViewInject(R.id.submit_tv)
    private TextView submit_tv;
    @ViewInject(R.id.cancel_tv)
    private TextView cancel_tv;
    @ViewInject(R.id.append_ll)
    private LinearLayout append_ll;
    @ViewInject(R.id.major)
    private TextView major_tv;
    @ViewInject(R.id.classes)
    private TextView classes_tv;

    @ViewInject(R.id.main_ll)
    private LinearLayout main_ll;

    private Dialog dialog;
    private BaseDialog baseDialog;
    private FileService fileService;
    /**
     * Raw user info JSON read from SharedUtils in edit mode; it is parsed into userInfo only when
     * it differs from the "暂无信息" placeholder.
     */
    private String userinfo_str;
    private String wx_name;
    private String Head_url;
    private String unionid;
    /**
     * Sex code read from SharedUtils in register mode: 1 selects Male, 2 selects Female, and any
     * other value keeps the default female selection.
     */
    private int sex;
    private String mobile;
    private String gender;
    private String number;
    /**
     * Level string sent to the server: "1" pairs with the cet4 option and "2" with the cet6
     * option; getUserInfo also saves it separately and compares it with the stored level.
     */
    private String level;
    /**
     * Selected school id, from the stored profile or from SchoolAllActivity; the value "103" alone
     * enables the major, class and required-number rules.
     */
    private String schoolId;
    private String schoolName;
    private String major;
    private String classes;
    List<School> schoolList;

    /**
     * Profile parsed in initParams; getUserInfo later compares its level with the newly submitted
     * one to decide whether local data must be wiped.
     */
    private UserInfo userInfo;
    /**
     * Mode read in onCreate: "0" means register, "1" or "2" mean edit. initParams, the submit and
     * cancel buttons, onBackPressed and getUserInfo all compare against these strings, so with any
     * other value the submit button does nothing.
     */
    private String come;
    private String province_name;
    private String city_name;
    /**
     * Avatar decoded by getLogo; doRegister encodes it into logoData only when no new picture was
     * cropped, so an existing remote avatar is still uploaded at registration.
     */
    private Bitmap logo_bitmap;
    /**
     * Bytes written to a cache file and sent as the "file" part of the request; while null,
     * neither submit method adds a file part.
     */
    private byte[] logoData;
    /**
     * Set true only by saveCutPic after a crop, which stops doRegister from replacing the cropped
     * bytes with the downloaded avatar.
     */
    private Boolean if_change_logo = false;
    /**
     * Replaced on every getLogo call; it receives the decoded bitmap from the download thread.
     */
    private Handler logoHandler;
    /**
     * Shared by selectMajor and selectClasses. While it is non-null a picker is open and further
     * taps on either field are ignored, until the dismiss listener sets it back to null.
     */
    private SimpleListDialog mSimpleListDialog;
    /**
     * Parallel to classes_data: index k of major_data owns row k of classes_data. For example,
     * "金融学" at index 2 owns the 19-entry row classes_data[2].
     */
    private String[] major_data = {"工商管理", "国际经济与贸易", "金融学", "人力资源管理"};
    /**
     * Class names per major, in the same order as major_data; the rows hold 15, 8, 19 and 2
     * entries.
     */
    private String[][] classes_data = {{"14工商本1", "14工商本2", "14工商本3", "14工商本4", "14工商本5", "13工商（城市物流）本", "13工商（国际连锁经营）本", "13工商（行销与策划）本", "14工商（楼宇资产管理）本", "13工商（商务助理）本", "13工商（涉外物业管理）本", "15工商专升本", "13工商（网络商务运营）本1", "13工商（网络商务运营）本2", "13工商（珠宝鉴定与经营）本"}, {"14国贸（商务师）本", "13国贸（国际商务师）本1", "13国贸（国际商务师）本2", "14国贸（国际物流）本2", "14国贸（国际物流）本1", "13国贸（国际物流）本1", "13国贸（国际物流）本2", "14国贸（跨境电子商务）本"}, {"14金融（财富管理）本1", "14金融（财富管理）本2", "14金融（国际金融）本1", "14金融（国际金融）本2", "13金融（国际金融）本1", "13金融（国际金融）本2", "14金融（互联网金融）本", "13金融（理财规划师）本1", "13金融（理财规划师）本2", "15金融专升本", "14金融（银行）本1（二本）", "14金融（银行）专", "14金融（银行）本2（二本）", "13金融（银行业务）本1(二本)", "13金融（银行业务）本2(二本)", "14金融（证券与投资）本1", "14金融（证券与投资）本2", "13金融（证券与投资）本1", " 13金融（证券与投资）本2"}, {"14人资本（二本）", "13人资本（二本）"}};
    /**
     * Permission request codes. They are separate from the activity result codes declared further
     * down: CODE_FOR_CAMERA and PICK_FROM_CAMERA both equal 1 without clashing, because permission
     * results and activity results arrive in different callbacks.
     */
    private int CODE_FOR_WRITE_PERMISSION=0;
    private int CODE_FOR_CAMERA=1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        come = intent.getExtras().getString("come");
        // Registration starts with the girl option and cet4 level "1" preselected, so both
        // required fields already have values if the user never taps them.
        if (come.equals("0")) {
            girl_iv.setSelected(true);
            boy_iv.setSelected(false);
            gender = "Female";
            cet4_iv.setSelected(true);
            cet6_iv.setSelected(false);
            level = "1";
        }
        // Caps the mobile field at 11 characters. Both submit methods reject a non-empty number
        // whose length is not exactly 11, so with this filter only shorter entries can fail that
        // check.
        mobile_tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_perfect_user_data;
    }

    @Override
    protected void initParams() {
        // The unionid is loaded in every mode; both submit methods refuse to send anything when it
        // is null or equals the "暂无信息" placeholder.
        unionid = SharedUtils.getWXUnionid(getApplicationContext());
        if (come.equals("1") || come.equals("2")) {
            userinfo_str = SharedUtils.getUserInfo(this);
            // When the stored user info is the "暂无信息" placeholder, nothing is parsed and the form
            // stays empty.
            if (!userinfo_str.equals("暂无信息")) {
                userInfo = JSON.parseObject(userinfo_str, UserInfo.class);
                wx_name = userInfo.getNickName();
                // The nickname falls back to the stored mobile number when nickName is null or
                // empty.
                if (wx_name != null && !wx_name.equals("")) {
                    nick_name_et.setText(wx_name);
                } else if (userInfo.getMobile() != null && !userInfo.getMobile().equals("")) {
                    nick_name_et.setText(userInfo.getMobile());
                }
                if (userInfo.getPhoto() != null) {
                    // The profile keeps only the photo file name. The full address is built by
                    // prefixing a fixed header-image path, and getLogo then downloads the image in
                    // the background.
                    Head_url = "http://img.app.example/header/" + userInfo.getPhoto();//头像url
                    if (!Head_url.equals("")) {
                        getLogo(Head_url, photo_riv);
                    }
                }
                if (userInfo.getMobile() != null && !userInfo.getMobile().equals("")) {
                    mobile_tv.setText(userInfo.getMobile());//手机号
                }

                schoolId = userInfo.getSchoolId();
                if (schoolId != null) {
                    // "103" is the only school id that shows the extra major/class section; the
                    // same test reappears in onActivityResult and in both submit methods.
                    if (schoolId.equals("103")) {
                        append_ll.setVisibility(View.VISIBLE);
                        major = userInfo.getMajor();
                        if (major != null && !major.equals("")) {
                            major_tv.setText(major);
                            // Maps the stored major back to its class list so the class picker
                            // works without choosing the major again. A major outside major_data
                            // leaves classes_data_now null, and selectClasses then asks for a
                            // major first.
                            switch (major) {
                                case "工商管理":
                                    classes_data_now = classes_data[0];
                                    break;
                                case "国际经济与贸易":
                                    classes_data_now = classes_data[1];
                                    break;
                                case "金融学":
                                    classes_data_now = classes_data[2];
                                    break;
                                case "人力资源管理":
                                    classes_data_now = classes_data[3];
                                    break;
                            }
                        }
                        classes = userInfo.getClasses();
                        if (classes != null && !classes.equals("")) {
                            classes_tv.setText(classes);
                        }
                    } else {
                        append_ll.setVisibility(View.GONE);
                    }
                }
                schoolName = userInfo.getSchoolName();
                if (schoolName != null && !schoolName.equals("")) {
                    univer_tv.setText(schoolName);//学校名称
                }

                // Gender and level are copied into the fields as stored, so an unchanged submit
                // sends them back. A value other than "Male"/"Female" or "1"/"2" leaves both
                // options unselected but is still sent.
                gender = userInfo.getGender();
                if (gender != null) {//性别
                    if (gender.equals("Male")) {
                        boy_iv.setSelected(true);
                        girl_iv.setSelected(false);

                    } else if (gender.equals("Female")) {
                        girl_iv.setSelected(true);
                        boy_iv.setSelected(false);
                    }
                }

                number = userInfo.getNumber();
                if (number != null && !number.equals("")) {
                    number_tv.setText(number);//学号
                }

                level = userInfo.getLevel();//等级
                if (level != null) {
                    if (level.equals("1")) {
                        cet4_iv.setSelected(true);
                        cet6_iv.setSelected(false);

                    } else if (level.equals("2")) {
                        cet6_iv.setSelected(true);
                        cet4_iv.setSelected(false);
                    }
                }
            }
        } else if (come.equals("0")) {
            // Register mode: girl is preselected here and then overridden by the stored sex code
            // below.
            girl_iv.setSelected(true);
            boy_iv.setSelected(false);
            wx_name = SharedUtils.getWXName(getApplicationContext());
            if (!wx_name.equals("")) {
                nick_name_et.setText(wx_name);
            }

            // An empty stored head URL skips the download, and the avatar view keeps its layout
            // image.
            Head_url = SharedUtils.getHeadurl(getApplicationContext());
            if (!Head_url.equals("")) {
                getLogo(Head_url, photo_riv);
            }
            sex = SharedUtils.getWXSex(getApplicationContext());

            if (sex != 0) {
                //  1为男性，2为女性
                if (sex == 1) {
                    boy_iv.setSelected(true);
                    girl_iv.setSelected(false);
                    gender = "Male";
                } else if (sex == 2) {
                    girl_iv.setSelected(true);
                    boy_iv.setSelected(false);
                    gender = "Female";
                }
            }
            // Level is forced back to "1" with cet4 selected, matching the default set in
            // onCreate.
            level = "1";
            cet4_iv.setSelected(true);
            cet6_iv.setSelected(false);
        }
    }

    @Override
    public void onButtonClicked(Dialog dialog, int position, Object tag) {
        super.onButtonClicked(dialog, position, tag);
    }

    @OnClick({R.id.girl_ll, R.id.boy_ll, R.id.cet4_ll, R.id.cet6_ll, R.id.photo_riv,R.id.univer_tv, R.id.cancel_tv, R.id.submit_tv,R.id.classes,R.id.major})
    public void viewoOnClick(View v) {
        int i = v.getId();
        if (i == R.id.girl_ll) {//女
            girl_iv.setSelected(true);
            boy_iv.setSelected(false);
            gender = "Female";
        } else if (i == R.id.boy_ll) {//男
            boy_iv.setSelected(true);
            girl_iv.setSelected(false);
            gender = "Male";
        } else if (i == R.id.cet4_ll) {//四级
            cet4_iv.setSelected(true);
            cet6_iv.setSelected(false);
            level = "1";
        } else if (i == R.id.cet6_ll) {//六级
            cet6_iv.setSelected(true);
            cet4_iv.setSelected(false);
            level = "2";
        } else if (i == R.id.cancel_tv) {//取消
            // Cancel in register mode clears the whole SharedUtils preference file before leaving,
            // discarding the stored unionid and head URL; edit mode keeps them.
            if (come.equals("0")) {
                SharedUtils.getSharedPreferences(getApplicationContext()).edit().clear().commit();
            }
            finish();
        } else if (i == R.id.submit_tv) {//提交
            // Submit picks the request by mode: registration for "0", modification for "1" or "2".
            if (come.equals("0")) {
                doRegister();
            } else if (come.equals("1") || come.equals("2")) {
                modifUserinfo();
            }
        } else if (i == R.id.photo_riv) {
            takePhoto();
        }  else if (i == R.id.classes) {
            selectClasses();
        }  else if (i == R.id.major) {
            selectMajor();
        }
        //学校选择
        if (i == R.id.univer_tv) {
            Intent intent = new Intent(this, SchoolAllActivity.class);
            startActivityForResult(intent, SELECT_FROM_SCHOOL);
        }

    }


    /**
     * Class list for the currently chosen major. It stays null until a major is picked here or
     * restored in initParams.
     */
    private String[] classes_data_now;
    /**
     * Builds a list dialog over major_data. Choosing an item shows the major and switches the
     * class list through OnCommonItemClickListener.
     */
    void selectMajor() {
        if (null == mSimpleListDialog) {
            mSimpleListDialog = new SimpleListDialog(this);
            mSimpleListDialog.setTitle("请选择您所属的专业");
            mSimpleListDialog.setContentVisible();
            mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(this, major_data));
            mSimpleListDialog.setOnSimpleListItemClickListener(
                    new OnCommonItemClickListener(R.id.major, major_tv, major_data));
            mSimpleListDialog.show();

            // Nulls the shared field on dismiss, so the next tap on either picker builds a fresh
            // dialog over the current data.
            mSimpleListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mSimpleListDialog.dismiss();
                    mSimpleListDialog = null;
                }
            });
        }

    }

    void selectClasses() {
        // The class picker needs a class list, which exists only after a major is chosen or
        // restored.
        if (classes_data_now == null) {
            ToastMaker.showShortToast("请选择您所属的专业");
            return;
        }
        if (null == mSimpleListDialog) {
            mSimpleListDialog = new SimpleListDialog(this);
            mSimpleListDialog.setTitle("请选择您所在的班级");
            mSimpleListDialog.setContentVisible();
            mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(this, classes_data_now));
            mSimpleListDialog.setOnSimpleListItemClickListener(
                    new OnCommonItemClickListener2(R.id.classes, classes_tv, classes_data_now));
            mSimpleListDialog.show();

            mSimpleListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mSimpleListDialog.dismiss();
                    mSimpleListDialog = null;
                }
            });
        }

    }
    /**
     * Major-picker listener. Besides showing the chosen text, it swaps in the matching
     * classes_data row and pre-fills the class field with that row's first entry. For example,
     * position 3 "人力资源管理" sets the class to "14人资本（二本）". Changing the major therefore always
     * replaces any earlier class choice.
     */
    private class OnCommonItemClickListener implements SimpleListDialog.OnSimpleListItemClickListener {

        private Integer viewId;
        private TextView textView;
        private String[] commonList;

        public OnCommonItemClickListener(Integer viewId, TextView textView, String[] commonList) {
            this.viewId = viewId;
            this.textView = textView;
            this.commonList = commonList;
        }

        @Override
        public void onItemClick(int position) {
            textView.setText(commonList[position]);
            classes_data_now = classes_data[position];
            classes_tv.setText(classes_data_now[0]);
        }
    }

    /**
     * Class-picker listener; it only writes the chosen entry into the given text view.
     */
    private class OnCommonItemClickListener2 implements SimpleListDialog.OnSimpleListItemClickListener {

        private Integer viewId;
        private TextView textView;
        private String[] commonList;

        public OnCommonItemClickListener2(Integer viewId, TextView textView, String[] commonList) {
            this.viewId = viewId;
            this.textView = textView;
            this.commonList = commonList;
        }

        @Override
        public void onItemClick(int position) {
            textView.setText(commonList[position]);
        }
    }


    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    //注册

    void doRegister() {
        // "未获取到ip" is sent as regIp when there is no connection or no address is found. Wi-Fi
        // addresses come from WifiManager; otherwise NetUtils supplies one when getLocalIpAddress
        // is non-null.
        String ip = "未获取到ip";
        if (NetUtils.isConnected(getApplicationContext())) {
            if (NetUtils.isWifi(getApplicationContext())) {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = intToIp(ipAddress);
            } else if (NetUtils.getLocalIpAddress() != null) {
                ip = NetUtils.getPhoneIp();
            }
        }

        // Without a fresh crop, the downloaded avatar is encoded here so registration still
        // carries a picture.
        if (!if_change_logo && logo_bitmap != null) {
            logoData = BitmapUtil.Bitmap2Bytes(logo_bitmap);
        }

        RequestParams params = new RequestParams();
        // "func" selects the server operation; the same endpoint also serves "modifUserinfo" and
        // "getUserInfo".
        params.addBodyParameter("func", "register");
        params.addBodyParameter("clientId", SharedUtils.getIMEI(getApplicationContext()));
        params.addBodyParameter("model", SharedUtils.getDeviceModel(getApplicationContext()));
        params.addBodyParameter("regIp", ip);


        // Without a usable unionid no request is sent: the user is sent to LoginActivity and this
        // screen closes.
        if (unionid != null && !unionid.equals("暂无信息")) {
            params.addBodyParameter("unionid", unionid);
        } else {
            ToastMaker.showShortToast("用户授权失败");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The guest unionid is optional and is added only when something other than the
        // placeholder is stored.
        String oldunionid = SharedUtils.getGuestUnionid(this);
        if (!oldunionid.equals("暂无信息"))
            params.addBodyParameter("oldunionid", oldunionid);

        // Each failing check shows a toast and returns before any request, so the first invalid
        // field in this order is the one reported: nickname, mobile, gender, school details,
        // level.
        if (!nick_name_et.getText().toString().equals("")) {
            params.addBodyParameter("nickName", nick_name_et.getText().toString());
        } else {
            ToastMaker.showShortToast("昵称不能为空");
            return;
        }
        String mobile = mobile_tv.getText().toString();
        // Mobile is optional, but a given value must be exactly 11 characters; a 10-character
        // entry stops here.
        if (!mobile.equals("")) {
            if (mobile.length() != 11) {
                ToastMaker.showShortToast("手机号码错误");
                return;
            }
            params.addBodyParameter("mobile", mobile);
        }
        if (gender != null && !gender.equals(""))
            params.addBodyParameter("gender", gender);
        else {
            ToastMaker.showShortToast("性别错误");
            return;
        }
        // With school "103", major, class and student number are all required. Other schools make
        // the number optional and send it as "" when empty.
        if (schoolId != null && !schoolId.equals("")) {
            params.addBodyParameter("schoolId", schoolId);
            if (schoolId.equals("103")) {
                major = major_tv.getText().toString();
                if (!major.equals("")) {
                    params.addBodyParameter("major", major);
                } else {
                    ToastMaker.showShortToast("所属专业不能为空");
                    return;
                }

                classes = classes_tv.getText().toString();
                if (!classes.equals("")) {
                    params.addBodyParameter("classes", classes);
                } else {
                    ToastMaker.showShortToast("所在班级不能为空");
                    return;
                }

                number = number_tv.getText().toString();
                if (!number.equals("")) {
                    params.addBodyParameter("number", number);
                } else {
                    ToastMaker.showShortToast("学号不能为空");
                    return;
                }

            } else {
                number = number_tv.getText().toString();
                if (!number.equals("")) {
                    params.addBodyParameter("number", number);
                } else {
                    params.addBodyParameter("number", "");
                }
            }


        } else {
            // No school chosen: an empty schoolId is sent, without major, classes or number
            // parameters.
            params.addBodyParameter("schoolId", "");
        }

        if (level != null && !level.equals(""))
            params.addBodyParameter("level", level);
        else {
            ToastMaker.showShortToast("请选择四六级");
            return;
        }

        // The avatar bytes are written to "my_logo.png" in the disk cache and attached as a file
        // part.
        if (logoData != null) {
            File logoFile = JFileKit.getFile(logoData, CacheFileUtil.getDiskCachePath(this), "my_logo.png");
            params.addBodyParameter("file", logoFile);
        }

        params.addBodyParameter("mobiletype", "1");

        // r is a random value from 0 to 999 and date is the current time in milliseconds. Both are
        // sent as plain values and also fed to HttpUtils.MakeCode for passwordCode, so all three
        // must come from the same x and time.
        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        // The request runs asynchronously. The wait dialog is created only in onLoading, so it can
        // still be null when onFailure runs, which is why that path checks it.
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/userinfo.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("aaaaaaa", response.result);
                        // Registration treats any non-null, non-zero flag as an error and shows
                        // the server's "err" text. A missing or zero flag counts as success and
                        // continues with getUserInfo for the same unionid.
                        if (JSON.parseObject(response.result).get("flag") != null && ((Integer) JSON.parseObject(response
                                .result).get("flag")).intValue() != 0) {
                            ToastMaker.showShortToast((JSON.parseObject(response
                                    .result).get("err")).toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();

                            getUserInfo(unionid);

                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        dialog = showWaitDialog("努力加载中", true, 1);
                    }
                });


    }

    @Override
    public void onCancelDialog(Dialog dialog, Object tag) {
        super.onCancelDialog(dialog, tag);
        int i = (Integer) tag;
        switch (i) {
            case 1:
                break;

            default:
                break;
        }
    }
    /**
     * 检测是否有拍照权限，有则拍照，没有则申请该权限
     */

    public void checkCAMERAPermissions(){

        // The capture result is written to a cache file so that doCrop can read it through
        // mImageCaptureUri once PICK_FROM_CAMERA returns.
        String permission = Manifest.permission.CAMERA;

        int checkPermission = ContextCompat.checkSelfPermission(getApplication(),permission);

        if(checkPermission == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mImageCaptureUri = Uri.fromFile(CacheFileUtil.getDiskCacheDir(this, "my_logo.png"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PICK_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            // When the permission is not granted yet, it is requested; the grant repeats the
            // capture launch in onRequestPermissionsResult under CODE_FOR_CAMERA.
            ActivityCompat.requestPermissions(this,new String[]{permission},CODE_FOR_CAMERA);
        }

    }

    public void checkSDPermissions(){

        // Storage permission gates the gallery picker; the picked image then comes back under
        // PICK_FROM_FILE.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        int checkPermission = ContextCompat.checkSelfPermission(getApplication(),permission);

        if(checkPermission == PackageManager.PERMISSION_GRANTED){
            Intent albumIntent = new Intent(Intent.ACTION_PICK);
            albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(albumIntent, PICK_FROM_FILE);

        }else{
            ActivityCompat.requestPermissions(this,new String[]{permission},CODE_FOR_WRITE_PERMISSION);
        }

    }

    /**
     * 申请权限结果的回调方法
     */

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Index 0 is read because each request above asks for exactly one permission. Any denial
        // ends the activity: when the system will not ask again, a dialog explains and both of its
        // buttons finish; otherwise it finishes at once.
        if(requestCode == CODE_FOR_WRITE_PERMISSION){
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent albumIntent = new Intent(Intent.ACTION_PICK);
                albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(albumIntent, PICK_FROM_FILE);
            }else {
                //用户选择了禁止不再询问，我们需要提醒用户到设置页面去开启权限
                //第一次用户拒绝的时候，会弹系统弹框，若用户选择了“禁止”权限且勾选了下次不再询问，那么我们可以提醒用户去到设置界面去开启该权限。
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage("该相册需要赋予访问存储的权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                    dialog.show();
                }else {
                    finish();

                }

            }
        }else if(requestCode == CODE_FOR_CAMERA){
            // Camera grant: the same capture launch as in checkCAMERAPermissions, with the same
            // cache output file.
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mImageCaptureUri = Uri.fromFile(CacheFileUtil.getDiskCacheDir(this, "my_logo.png"));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, PICK_FROM_CAMERA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }  else {
                //用户选择了禁止不再询问，我们需要提醒用户到设置页面去开启权限
                //第一次用户拒绝的时候，会弹系统弹框，若用户选择了“禁止”权限且勾选了下次不再询问，那么我们可以提醒用户去到设置界面去开启该权限。
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)) {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setMessage("需要开启拍照权限，不开启将无法正常工作！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                    dialog.show();
                }else {
                    finish();

                }
            }

        }

    }

    void takePhoto() {
        // Any earlier chooser that is still showing is dismissed first. "拍照" leads to the camera
        // permission check and "相册" to the gallery permission check.
        if (baseDialog != null && baseDialog.isShowing())
            baseDialog.dismiss();
        baseDialog = BaseDialog.getDialog(PerfectUserDataActivity.this, "设置头像", null, null, "拍照",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkCAMERAPermissions();
                    }
                }, "相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkSDPermissions();
                    }
                });
        baseDialog.show();

    }

    /**
     * Activity result codes. CROP_FROM_CAMERA is used for crops of both camera and gallery images.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    private static final int SELECT_FROM_SCHOOL = 4;
    private Uri mImageCaptureUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, including a cancelled camera, crop or school list, leaves the form
        // unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The camera wrote into the mImageCaptureUri chosen before launch, so the crop
                // reads from there.
                doCrop();

                break;

            case CROP_FROM_CAMERA:
                if (null != data) {
                    saveCutPic(data);
                }

                break;

            case PICK_FROM_FILE:
                // The gallery result replaces mImageCaptureUri with the picked image before
                // cropping.
                mImageCaptureUri = data.getData();
                doCrop();
                break;
            case SELECT_FROM_SCHOOL:
                if (null != data) {
                    // Only the school id and name change here; the major and class fields keep
                    // their text even when the section is hidden.
                    schoolId = data.getStringExtra("school_id");
                    univer_tv.setText(data.getStringExtra("school_name"));
                    if (schoolId.equals("103"))
                        append_ll.setVisibility(View.VISIBLE);
                    else append_ll.setVisibility(View.GONE);
                }
                break;

        }
    }

    private void saveCutPic(Intent picdata) {
        // The cropped bitmap comes back in the "data" extra because doCrop asked for return-data.
        // It is shown and encoded into logoData, and the flag stops doRegister from replacing it.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap mBitmap = bundle.getParcelable("data");
            photo_riv.setImageBitmap(mBitmap);
            logoData = BitmapUtil.Bitmap2Bytes(mBitmap);
            if_change_logo = true;
        }
    }

    private void doCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // Queried by type only, to count which activities answer the crop action before a data URI
        // is set.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "加载图片错误", Toast.LENGTH_SHORT).show();
        } else {
            intent.setData(mImageCaptureUri);

            // The crop requests a 250 by 250 square output with a 1:1 aspect ratio.
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            // Exactly one handler is launched directly by its component, skipping the chooser;
            // several handlers are shown in a chooser. Every crop returns under CROP_FROM_CAMERA.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                startActivityForResult(Intent.createChooser(intent, "设置头像"), CROP_FROM_CAMERA);
            }
        }
    }

    /**
     * Fetches the fresh profile after a successful submit, signing the request with the same r,
     * date and passwordCode scheme.
     */
    private void getUserInfo(String unionid) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("func", "getUserInfo");
        requestParams.addBodyParameter("unionid", unionid);
        int x = (int) (Math.random() * 1000);
        requestParams.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        requestParams.addBodyParameter("date", "" + time);
        requestParams.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));
        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/userinfo.php", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                ToastMaker.showShortToast("请求超时，稍后再试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Here only a flag of -1 counts as an error. A missing, empty or "[]" data value
                // is also rejected, and neither case stores anything.
                if (JSON.parseObject(response.result).get("flag") != null && ((Integer) JSON.parseObject(response
                        .result).get("flag")).intValue() == -1) {
                    ToastMaker.showShortToast((JSON.parseObject(response
                            .result)).get("err").toString());
                } else if (JSON.parseObject(response.result).get("data") == null || JSON.parseObject(response
                        .result).get("data").toString().equals("") || JSON.parseObject(response
                        .result).get("data").toString().equals("[]")) {
                    ToastMaker.showShortToast("用户信息错误");
                } else {
                    // Stores the raw data JSON as the user info string that initParams parses on
                    // the next edit, and saves the level separately.
                    String userinfo_str = JSON.parseObject(response.result).get("data").toString();
                    if (userinfo_str != null) {
                        SharedUtils.putUserInfo(PerfectUserDataActivity.this, userinfo_str);
                    }// 保存用户信息
                    SharedUtils.putLevel(PerfectUserDataActivity.this, level);//保存等级
                    // Modes "0" and "2" continue to MainActivity, while "1" returns to the
                    // previous screen.
                    switch (come) {
                        case "0":
                        case "2":
                            Intent intent = new Intent(PerfectUserDataActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        case "1":
                            UserInfo userInfo2 = JSON.parseObject(userinfo_str, UserInfo.class);
                            if (userInfo2 != null) {
                                // Compares the submitted level with the level in userInfo parsed
                                // in initParams. For example, old "1" and new "2" drop five
                                // locally cached tables, clear all preferences and start
                                // LoginActivity with NEW_TASK|CLEAR_TASK, which empties the back
                                // stack and forces a new login.
                                if (!level.equals(userInfo.getLevel())) {
                                    LocalApplication.getInstance().dbHelper.drop(ImproveWords.class);
                                    LocalApplication.getInstance().dbHelper.drop(ImproveWordsExpl.class);
                                    LocalApplication.getInstance().dbHelper.drop(ImproveWordsOldExam.class);
                                    LocalApplication.getInstance().dbHelper.drop(ImproveListen.class);
                                    LocalApplication.getInstance().dbHelper.drop(ListenAnswerListen.class);
                                    SharedUtils.getSharedPreferences(getApplicationContext()).edit().clear().commit();
                                    Intent logoutIntent =new Intent(PerfectUserDataActivity.this,LoginActivity.class);
                                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(logoutIntent);
                                }
                                finish();
                            }
                            break;
                        default:
                            ToastMaker.showShortToast("用户信息更新错误");
                            break;
                    }

                }

            }
        });
    }

    /**
     * Mirrors doRegister with these differences: func is "modifUserinfo", no guest unionid is
     * sent, gender is checked before mobile, and the downloaded avatar is not converted, so only a
     * newly cropped picture is uploaded.
     */
    void modifUserinfo() {
        String ip = "未获取到ip";
        if (NetUtils.isConnected(getApplicationContext())) {
            if (NetUtils.isWifi(getApplicationContext())) {
                WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                ip = intToIp(ipAddress);
            } else if (NetUtils.getLocalIpAddress() != null) {
                ip = NetUtils.getPhoneIp();
            }
        }


        RequestParams params = new RequestParams();
        params.addBodyParameter("func", "modifUserinfo");
        params.addBodyParameter("clientId", SharedUtils.getIMEI(getApplicationContext()));
        params.addBodyParameter("model", SharedUtils.getDeviceModel(getApplicationContext()));
        params.addBodyParameter("regIp", ip);

        if (unionid != null && !unionid.equals("暂无信息")) {
            params.addBodyParameter("unionid", unionid);
        } else {
            ToastMaker.showShortToast("用户授权失败");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (!nick_name_et.getText().toString().equals("")) {
            params.addBodyParameter("nickName", nick_name_et.getText().toString());
        } else {
            ToastMaker.showShortToast("昵称不能为空");
            return;
        }


        if (gender != null && !gender.equals(""))
            params.addBodyParameter("gender", gender);
        else {
            ToastMaker.showShortToast("性别错误");
            return;
        }

        // Unlike doRegister, the mobile value is kept in the field rather than a local variable.
        mobile = mobile_tv.getText().toString();
        if (!mobile.equals("")) {
            if (mobile.length() != 11) {
                ToastMaker.showShortToast("手机号码错误");
                return;
            }
            params.addBodyParameter("mobile", mobile);
        }
        if (schoolId != null && !schoolId.equals("")) {
            params.addBodyParameter("schoolId", schoolId);
            if (schoolId.equals("103")) {
                major = major_tv.getText().toString();
                if (!major.equals("")) {
                    params.addBodyParameter("major", major);
                } else {
                    ToastMaker.showShortToast("所属专业不能为空");
                    return;
                }

                classes = classes_tv.getText().toString();
                if (!classes.equals("")) {
                    params.addBodyParameter("classes", classes);
                } else {
                    ToastMaker.showShortToast("所在班级不能为空");
                    return;
                }

                number = number_tv.getText().toString();
                if (!number.equals("")) {
                    params.addBodyParameter("number", number);
                } else {
                    ToastMaker.showShortToast("学号不能为空");
                    return;
                }

            } else {
                number = number_tv.getText().toString();
                if (!number.equals("")) {
                    params.addBodyParameter("number", number);
                } else {
                    params.addBodyParameter("number", "");
                }
            }


        } else {
            params.addBodyParameter("schoolId", "");
        }

        if (level != null && !level.equals(""))
            params.addBodyParameter("level", level);
        else {
            ToastMaker.showShortToast("请选择四六级");
            return;
        }

        if (logoData != null) {
            File logoFile = JFileKit.getFile(logoData, CacheFileUtil.getDiskCachePath(this), "my_logo.png");
            params.addBodyParameter("file", logoFile);
        }

        params.addBodyParameter("mobiletype", "1");

        int x = (int) (Math.random() * 1000);
        params.addBodyParameter("r", "" + x);
        Long time = System.currentTimeMillis();
        params.addBodyParameter("date", "" + time);
        params.addBodyParameter("passwordCode", HttpUtils.MakeCode(x, time));

        LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.app.example/userinfo.php",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastMaker.showShortToast("请求超时，稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("modifUserinfo", response.result);

                        // Here only a flag of 1 counts as an error; any other value, including a
                        // missing flag, continues with getUserInfo.
                        if (JSON.parseObject(response.result).get("flag") != null && ((Integer) JSON.parseObject(response
                                .result).get("flag")).intValue() == 1) {
                            ToastMaker.showShortToast((JSON.parseObject(response
                                    .result).get("err")).toString());
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            getUserInfo(unionid);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        dialog = showWaitDialog("努力加载中", true, 1);
                    }
                });


    }

    void getLogo(final String logoUrl, final ImageView imgView) {
        // Handler() binds to the looper of the thread that calls getLogo, so handleMessage touches
        // the view there rather than on the download thread. Only what 0 carrying a non-null
        // bitmap updates logo_bitmap and the view.
        logoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Log.e("----------->", "1111111");
                    try {
                        if (msg.obj != null) {
                            logo_bitmap = (Bitmap) msg.obj;
                            imgView.setImageBitmap((Bitmap) msg.obj);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        // A new thread runs for each call. IOExceptions are only printed, and the finally block
        // disconnects and closes the buffered stream in every case.
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                BufferedInputStream in = null;
                try {
                    URL url = new URL(logoUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);

                    // Only a 200 response is decoded. decodeStream yields null for undecodable
                    // data, which the handler's null check skips; other codes post what -1, which
                    // the handler ignores.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConnection.getInputStream();
                        Bitmap logobitmap = BitmapFactory.decodeStream(inputStream);
                        Message msg = new Message();
                        msg.what = 0;
                        Log.e("000000", logoUrl);
                        msg.obj = logobitmap;
                        logoHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        Log.e("-1111111", logoUrl);
                        logoHandler.sendMessage(msg);
                    }

                } catch (final IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != urlConnection) {
                        urlConnection.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


            }
        }.start();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back works like cancel: register mode wipes the stored preferences before closing.
        if (come.equals("0")) {
            SharedUtils.getSharedPreferences(getApplicationContext()).edit().clear().commit();
        }
        finish();

    }

}
