/*
 * Lets the user drill down from province to city to county, then returns the chosen codes and
 * names to the caller as an activity result. One ListView serves all three levels: each init*Data
 * method swaps in an adapter and click listener for its level and records that level in now_type.
 * Provinces come from the local database when present, otherwise from the server. getArea also
 * fetches the cities or counties of the tapped parent. The cached lists and the *_pos fields hold
 * the current path, so cancel and back can step up a level without a new request, and the final
 * county tap can read all three selections.
 */
package com.brineria.kaouyu.activity.self;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.entity.City;
import com.brineria.kaouyu.entity.County;
import com.brineria.kaouyu.entity.Province;
import com.brineria.kaouyu.util.HttpUtils;
import com.brineria.kaouyu.util.SharedUtils;
import com.brineria.kaouyu.view.ToastMaker;

import java.util.List;

public class AreaSelectActivity extends BaseActivity {

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;
    @ViewInject(R.id.listview)
    private ListView listView;


    /**
     * Lists for each level as last loaded. The result intent indexes them with the matching *_pos
     * field, so each must be the list that position was taken from.
     */
    List<Province> provinceList;
    List<City> cityList;
    List<County> countyList;

    /**
     * Positions tapped at each level. They stay null until the first tap and are used to restore
     * the scroll position when returning to a higher level.
     */
    Integer province_pos;
    Integer city_pos;
    Integer county_pos;

    /**
     * Current level: "1" is provinces, "2" cities, "3" counties, and null means no list has been
     * shown yet. The cancel and back handlers branch on it.
     */
    private String now_type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_layout;
    }

    @Override
    protected void initParams() {
        // Provinces are saved to the database after the first download in getArea, so later
        // openings skip the network. A null or empty result falls back to a type "1" request.
        provinceList=LocalApplication.getInstance().dbHelper.search(Province.class);
        if(provinceList!=null&&provinceList.size()>0)
          initProvinceData(provinceList);
        else
            getArea("1",null,null);

    }

    private void initProvinceData(final List<Province> items){
        now_type="1";
        listView.setAdapter(new MyProviceAdaper(items,this));
        // Tapping a province records its position and requests that province's cities. The list is
        // replaced only when the response arrives.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                province_pos=pos;
                getArea("2",items.get(pos).getProvince_code(),null);
            }
        });
        // When stepping back from the city level, this scrolls to the province tapped before; for
        // example, position 12 is brought back into view.
        if(province_pos!=null)
          listView.setSelection(province_pos);
    }


    private void initCityData(final List<City> items){
        now_type="2";
        listView.setAdapter(new MyCityAdaper(items,this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                city_pos=pos;
                // Counties are requested with both the province code and the city code of the
                // tapped city.
                getArea("3",items.get(pos).getProvince_code(),items.get(pos).getCity_code());
            }
        });
        if(city_pos!=null)
          listView.setSelection(city_pos);
    }

    private void initCountyData(final List<County> items){
        now_type="3";
        listView.setAdapter(new MyCountyAdaper(items,this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                county_pos=pos;
                // The final tap builds the result from all three levels: codes from
                // getProvince_code, getCity_code and getRcode, names from getProvince, getCity and
                // getCount_region. It then returns them with -1, which equals Activity.RESULT_OK.
                Intent intent=new Intent();
                intent.putExtra("province",provinceList.get(province_pos).getProvince_code());
                intent.putExtra("city",cityList.get(city_pos).getCity_code());
                intent.putExtra("county",countyList.get(county_pos).getRcode());
                intent.putExtra("province_name",provinceList.get(province_pos).getProvince());
                intent.putExtra("city_name",cityList.get(city_pos).getCity());
                intent.putExtra("county_name",countyList.get(county_pos).getCount_region());
                setResult(-1,intent);
                finish();
            }
        });
    }

    @OnClick(R.id.cancel_ll)
    public void viewoOnClick(View view){
        if(view.getId()==R.id.cancel_ll) {
            // Steps up one level using the cached list instead of refetching. At the top level, or
            // before anything has loaded, the screen closes.
            if ("3".equals(now_type)){
                initCityData(cityList);
            }else if("2".equals(now_type)){
                initProvinceData(provinceList);
            }else if(now_type==null||now_type.equals("1")){
                finish();
            }
        }
    }


     private void  getArea(final String type,String province_code,String city_code){
         // The wait dialog is kept in the inherited dialog field and is dismissed in every
         // callback branch below.
         dialog=showWaitDialog("加载中",false,null);
         RequestParams params=new RequestParams();
         params.addBodyParameter("func","getAddress");
         // Only the parameters the level needs are added. Type "1" sends just the type, "2" adds
         // the province code, and "3" adds both codes. If a required code is null or empty, no
         // type parameter is sent.
         if(type!=null&&type.equals("1")){
             params.addBodyParameter("type",type);
         }else if(type!=null&&type.equals("2")&&province_code!=null&&!province_code.equals("")){
             params.addBodyParameter("type",type);
             params.addBodyParameter("province_code",province_code);
         }else if(type!=null&&type.equals("3")&&province_code!=null&&!province_code.equals("")
                 &&city_code!=null&&!city_code.equals("")){
             params.addBodyParameter("type",type);
             params.addBodyParameter("province_code",province_code);
             params.addBodyParameter("city_code",city_code);
         }
         SharedUtils.getWXUnionid(getApplicationContext());
         // Each request carries a random r from 0 to 999, the current time in milliseconds, and a
         // passwordCode that HttpUtils.MakeCode computes from those two values.
         int r = (int) (Math.random() * 1000);
         params.addBodyParameter("r",r+"");
         Long date = System.currentTimeMillis();
         params.addBodyParameter("date",date+"");
         String passwordCode = HttpUtils.MakeCode(r,date);
         params.addBodyParameter("passwordCode",passwordCode);
         LocalApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.studyapp.example/baseData.php", params, new RequestCallBack<String>() {
             @Override
             public void onFailure(HttpException error, String msg) {
                ToastMaker.showShortToast("请求超时，稍后再试");
                dialog.dismiss();
             }
             @Override
             public void onSuccess(ResponseInfo<String> responseInfo) {
                 // A flag of -1 means the server's err message is shown. Otherwise a non-empty
                 // data array is parsed into the entity type matching the requested level.
                 if(((Integer)JSON.parseObject(responseInfo.result).get("flag"))==-1)
                 {
                   ToastMaker.showShortToast(JSON.parseObject(responseInfo.result).get("err").toString());
                   dialog.dismiss();
                 }else if(JSON.parseObject(responseInfo.result).get("data")!=null&&!JSON.parseObject(responseInfo.result).get("data").toString().equals("")){
                     assert type!=null;
                     if(type.equals("1")) {
                         List<Province> provinceList_ = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), Province.class);
                         if (provinceList_ != null && provinceList_.size() > 0) {
                             // Saving provinces lets initParams read them locally next time.
                             // provinceList is then assigned so that the county tap indexes the
                             // same list that was displayed.
                             LocalApplication.getInstance().dbHelper.saveAll(provinceList_);
                             initProvinceData(provinceList_);
                             provinceList=provinceList_;

                         }
                     }else if(type.equals("2")){
                         List<City> cityList_ = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), City.class);
                         // An empty city list leaves the current level and the cached cityList
                         // unchanged, and the county branch below behaves the same way.
                         if(cityList_!=null&&cityList_.size()>0){
                             cityList=cityList_;
                             initCityData(cityList_);
                         }
                     }else if(type.equals("3")){
                         List<County> countyList_ = JSON.parseArray(JSON.parseObject(responseInfo.result).get("data").toString(), County.class);
                         if(countyList_!=null&&countyList_.size()>0){
                             countyList=countyList_;
                             initCountyData(countyList_);
                         }
                     }

                     dialog.dismiss();
                 }else{
                     dialog.dismiss();
                 }
             }
         });
    }

    /**
     * Province adapter. It inflates item_simple_ll only when no recycled row is given and caches
     * the row's views in a Viewholder stored as the view tag.
     */
    class MyProviceAdaper extends SimpleBaseAdapter{

        public MyProviceAdaper(List<Province> datas, Context context){
            super(context,datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_simple_ll,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }else viewholder= (Viewholder) convertView.getTag();

            final Province datas_=  (Province)datas.get(position);
            viewholder.item_tv.setText(datas_.getProvince());
            return convertView;
        }

         class Viewholder{
            public TextView item_tv;
            public LinearLayout item_ll;
            public Viewholder(View view){
                item_tv=(TextView)view.findViewById(R.id.item_tv);
                item_ll=(LinearLayout)view.findViewById(R.id.item_ll);
            }

        }

    }

    /**
     * Uses the same row pattern as the province adapter, but shows the city name.
     */
    class MyCityAdaper extends SimpleBaseAdapter{

        public MyCityAdaper(List<City> datas, Context context){
            super(context,datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_simple_ll,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }else viewholder= (Viewholder) convertView.getTag();

            final City datas_=  (City)datas.get(position);
            viewholder.item_tv.setText(datas_.getCity());
            return convertView;
        }

        class Viewholder{
            public TextView item_tv;
            public LinearLayout item_ll;
            public Viewholder(View view){
                item_tv=(TextView)view.findViewById(R.id.item_tv);
                item_ll=(LinearLayout)view.findViewById(R.id.item_ll);
            }

        }

    }

    /**
     * County rows use the same layout but make the right arrow INVISIBLE, which keeps its space. A
     * county tap finishes the selection instead of opening another level.
     */
    class MyCountyAdaper extends SimpleBaseAdapter{

        public MyCountyAdaper(List<County> datas, Context context){
            super(context,datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Viewholder viewholder;
            if(convertView==null){
                convertView=layoutInflater.inflate(R.layout.item_simple_ll,parent,false);
                viewholder=new Viewholder(convertView);
                convertView.setTag(viewholder);
            }else viewholder= (Viewholder) convertView.getTag();

            final County datas_=  (County)datas.get(position);
            viewholder.item_tv.setText(datas_.getCount_region());
            viewholder.right_arrow.setVisibility(View.INVISIBLE);
            return convertView;
        }

        class Viewholder{
            public TextView item_tv;
            public LinearLayout item_ll;
            public ImageView right_arrow;
            public Viewholder(View view){
                item_tv=(TextView)view.findViewById(R.id.item_tv);
                item_ll=(LinearLayout)view.findViewById(R.id.item_ll);
                right_arrow=(ImageView)view.findViewById(R.id.right_arrow);
            }

        }

    }


    /**
     * The back key follows the same one-level-up rule as the cancel button, so back from counties
     * returns to the city list rather than closing.
     */
    @Override
    public void onBackPressed() {//点击返回按钮
        if ("3".equals(now_type)){
            initCityData(cityList);
        }else if("2".equals(now_type)){
            initProvinceData(provinceList);
        }else if(now_type==null||now_type.equals("1")){
            finish();
        }
    }
}
