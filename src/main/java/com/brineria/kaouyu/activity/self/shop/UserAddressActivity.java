/*
 * Lets the user create or edit a delivery address and sends it to the server. onCreate fills the
 * form from an OrderAddress passed in the launching intent, if there is one. Tapping the area view
 * opens AreaSelectActivity, and onActivityResult stores the province, city and county codes and
 * names it returns. On submit, addUserAddress checks the form, takes region codes from the
 * picker's result or from the passed address, adds missing region names in front of the street
 * text, and posts everything as JSON with signing values. A reply marked as success closes the
 * screen.
 */
package com.brineria.kaouyu.activity.self.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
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
import com.brineria.kaouyu.activity.self.AreaSelectActivity;
import com.brineria.kaouyu.application.LocalApplication;
import com.brineria.kaouyu.entity.OrderAddress;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.SimpleListDialog;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 地址管理页面
 */
public class UserAddressActivity extends BaseActivity{
	
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;
	
	@ViewInject(R.id.user_name)
	public TextView user_name;
	
	@ViewInject(R.id.address)
	public TextView address;
	
	@ViewInject(R.id.mobile)
	public TextView mobile;
	
	@ViewInject(R.id.area)
	public TextView area_tv;
	
	@ViewInject(R.id.submit_tv)
	public TextView submit_tv;
	
	private SimpleListDialog mSimpleListDialog;
	private static final int SELECT_FROM_AREA = 1;
	private String province;
	private String city;
	private String county;
	private String province_name;
	private String city_name;
	private String county_name;
	/**
	 * Non-null only when editing; its codes and names are used when no different county has been
	 * picked.
	 */
	private OrderAddress orderAddress = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接受传过来的地址对象
		orderAddress=(OrderAddress) getIntent().getSerializableExtra("orderAddress");
		//显示用户地址信息
		if(orderAddress!=null){
			if(orderAddress.getUser_name()!=null){
				user_name.setText(orderAddress.getUser_name());
			}
			if(orderAddress.getAddress()!=null){
				address.setText(orderAddress.getAddress());
			}
			if(orderAddress.getMobile()!=null){
				mobile.setText(orderAddress.getMobile());
			}
			if(orderAddress.getCounty()!=null){
				// Stored region names are shown only when the passed address has a county code.
				area_tv.setText(orderAddress.getProvince_name()+" "+orderAddress.getCity_name()+" "+orderAddress.getCount_region_name());
			}
		}
		
		
		// Limits input to 11 characters; addUserAddress also rejects any length other than 11.
		InputFilter[] filters={new InputFilter.LengthFilter(11)};
		mobile.setFilters(filters);
	}
	
	@Override
	protected void initParams() {
		
	}
	
	@OnClick({R.id.cancel_ll,R.id.area,R.id.submit_tv})
	public void viewoOnClick(View v){
		switch (v.getId()) {
		case R.id.cancel_ll:
			finish();
			break;
		case R.id.area:
			Intent intent=new Intent(this,AreaSelectActivity.class);
			// The result arrives in onActivityResult under SELECT_FROM_AREA.
			startActivityForResult(intent, SELECT_FROM_AREA);
			break;
		case R.id.submit_tv:
			//添加用户地址
			addUserAddress();
			break;
		}
	}
	
	/**
	 * 添加用户地址
	 */
	private void addUserAddress(){
		RequestParams requestParams=new RequestParams();
		Map<String, Object> dataMap=new HashMap<>();
		String user_name_=this.user_name.getText().toString();
		// Each check returns before the request is built, so a bad field shows one toast and
		// nothing is sent.
		if(user_name_.equals("")){
			ToastMaker.showShortToast("请输入收货人姓名");
			return;
		}else{
			dataMap.put("user_name", user_name_);
		}

		String mobile_=mobile.getText().toString();
		if(mobile_.equals("")){
			ToastMaker.showShortToast("请输入手机号码");
			return;
		}else{
			// Only the length is checked, not the characters; the input filter already stops
			// longer entries.
			if(mobile_.length()!=11){
				ToastMaker.showShortToast("请输入正确的手机号码");
				return;
			}
			dataMap.put("mobile", mobile_);
		}
		if(orderAddress!=null){//修改地址
			// When editing, a picked county that differs from the stored one switches to the newly
			// picked codes. Otherwise the stored codes are sent, and the stored names are copied
			// into the name fields so the address prefixing below uses them.
			if(county!=null&&!county.equals(orderAddress.getCounty())){//如果区域重新选择
				if(province==null||city==null){
					ToastMaker.showShortToast("区域错误");
					return;
				}
				dataMap.put("province", province);
				dataMap.put("city", city);
				dataMap.put("county", county);
			}else{
				province_name=orderAddress.getProvince_name();
				dataMap.put("province", orderAddress.getProvince());
				city_name=orderAddress.getCity_name();
				dataMap.put("city", orderAddress.getCity());
				county_name=orderAddress.getCount_region_name();
				dataMap.put("county", orderAddress.getCounty());
			}
		}else{//新建地址
			// A new address needs all three codes from the area picker.
			if(province==null||city==null||county==null){
				ToastMaker.showShortToast("区域错误");
				return;
			}
			dataMap.put("province", province);
			dataMap.put("city", city);
			dataMap.put("county", county);
		}
		String address_=address.getText().toString();
		if(address_.equals("")){
			ToastMaker.showShortToast("请输入收货地址");
			return;
		}else{
		//地址字段拼接
			if(!address_.contains("省")&&(province_name==null||!address_.startsWith(province_name))){
				if(!address_.contains("市")){
					if(!address_.contains("区")&&!address_.contains("县")){
						address_=county_name+address_;
					}
					address_=city_name+address_;
				}
				address_=province_name+address_;
			}
			dataMap.put("address", address_);
		}
		//拼接参数	
		String data=JSON.toJSON(dataMap).toString();
		requestParams.addBodyParameter("data", data);
		requestParams.addBodyParameter("func", "addUserAddress");
		String unionid = SharedUtils.getWXUnionid(getApplicationContext());
		//请求服务器数据
		requestParams.addBodyParameter("unionid", unionid);
		int r;
		Long date;
		// r is 0–999. It and the current time in milliseconds are sent, and both are passed to
		// HttpUtils.MakeCode, whose result goes out as passwordCode.
		r = (int) (Math.random()*1000);
		requestParams.addBodyParameter("r", r+"");
		date=System.currentTimeMillis();
		requestParams.addBodyParameter("date", date+"");
		String code=HttpUtils.MakeCode(r, date);
		requestParams.addBodyParameter("passwordCode",code);
		
		// The wait dialog is dismissed in both the failure and the success callback.
		dialog = showWaitDialog("加载中", false, null);
		LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/baseData.php", requestParams, 
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastMaker.showShortToast("请求超时，稍后再试");
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// A missing or zero flag counts as success and closes the screen. Any
						// other flag shows the whole reply as a toast and keeps the form open.
						if (JSON.parseObject(arg0.result).get("flag")==null||
										(int)(JSON.parseObject(arg0.result).get("flag"))==0) {
							dialog.dismiss();
							finish();
						} else {
							ToastMaker.showShortToast(JSON.parseObject(arg0.result).toString());
							dialog.dismiss();
						}
					}
		});
	}

	
	/**
	 * 城市选择
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		
		// A cancelled pick leaves any earlier selection as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_FROM_AREA:
				if(data!=null){
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					county = data.getStringExtra("county");
					province_name = data.getStringExtra("province_name");
					city_name = data.getStringExtra("city_name");
					county_name = data.getStringExtra("county_name");
					// These values replace the passed address's region in addUserAddress only when
					// the county code differs from the stored one.
					area_tv.setText(province_name+"  "+city_name+"  "+county_name);
				}	
				
				break;
			default:
				break;
			}
		}
		
	}
}
