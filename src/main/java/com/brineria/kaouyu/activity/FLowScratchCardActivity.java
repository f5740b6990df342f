/*
 * Shows a ViewPager in which each page is a WebView holding a fill-in-the-blank passage, with Java
 * methods that the page's script can call. initParams gives DgListenVPAdapter a two-entry list.
 * The adapter uses only the list's size, so two identical pages appear. For each page, every "___"
 * in the passage becomes an HTML text input, and the result is wrapped in a full HTML document.
 * The WebView loads that document with the app's asset folder as its base, and AndroidToastForJs
 * is registered as "JavaScriptInterface" so page script can show toasts, add ints or fetch a fixed
 * JSON array. MySelfDrawBitmap passes bitmaps from a FlowLayout callback on to a MyDrawImageView.
 */
package com.brineria.kaouyu.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.view.FlowLayout;
import com.brineria.kaouyu.view.MyDrawImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLowScratchCardActivity extends BaseActivity{
    private String[] mVals = new String[]
            { "H", "Android", "WeclomeHi ", "Button",
                    "TextView", "Hello", "Android",
                    "Weclome",
                    "Button", "ImageView", "TextView", "Helloworld", "Android",
                    "Weo",
                    "Button Text", "TextView" };
    /**
     * initParams dereferences vp, so the xUtils injection must have filled this field before
     * initParams runs.
     */
    @ViewInject(R.id.vp)
    private ViewPager vp;

    /**
     * Adds nothing to the base class; the layout is supplied through getLayoutId instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The returned layout must contain the R.id.vp view that the field above is injected from.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow;
    }

    /**
     * 初始化并初始化数据
     */
    @Override
    protected void initParams() {

       // Neither string is ever displayed. They only set the page count: two entries make
       // getCount() return 2, so the pager shows two identical pages.
       String data = "dasfds";
       String data2 = "dasfds2";
       List<String> list=new ArrayList<String>();
       list.add(data);
       list.add(data2);
       vp.setAdapter(new DgListenVPAdapter(this,list));

    }

    /**
     * Connects FlowLayout's bitmap callback to a MyDrawImageView: it keeps the target view and
     * hands it each bitmap that onMakedBitmap reports.
     */
    class MySelfDrawBitmap implements FlowLayout.MyDrawBitmap{
        private MyDrawImageView my_iv;

        public MySelfDrawBitmap(MyDrawImageView my_iv) {
            this.my_iv = my_iv;
        }

        @Override
        public void onMakedBitmap(Bitmap bitmap) {
            my_iv.setMyPicBitmap(bitmap);
        }
    }



    /**
     * Each page is a freshly inflated view that is added to the container and also serves as the
     * page's key object. The entries in datas affect only how many pages exist.
     */
    class DgListenVPAdapter extends PagerAdapter {
        private List<String> datas;
        private Context context;
        private LayoutInflater layoutInflater;


        public DgListenVPAdapter(Context context, List<String> datas) {
            this.datas = datas;
            this.context=context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes the
         * pager discard and rebuild every page. Going from 2 to 3 entries rebuilds all three
         * pages, not just the new one.
         */
        public void refreshDatas(List<String> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // datas must be non-null, both here and after refreshDatas, or this size() call
            // throws.
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Comparing by identity works because instantiateItem returns the same view it added
            // to the container.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds only because the key object returned by instantiateItem is the page
            // view itself.
            container.removeView((View) object);
        }

        @SuppressLint({ "InflateParams", "AddJavascriptInterface" })
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view is inflated without a parent and is attached to the pager only at
            // container.addView below.
            View convertView = layoutInflater.inflate(R.layout.item_improve_listen3, null);
            WebView webview = (WebView)convertView.findViewById(R.id.webview);
            // The same passage is used whatever the position is. Each run of three underscores
            // marks one blank, and this text has ten of them, so the replaceAll that follows
            // produces ten input boxes. Underscores have no special meaning in a regex, so they
            // match literally.
            String noteTaker = "Perhaps because going to college is so much a part of the American dream, many people go for no ___reason. Some go because their parents expect it, others because it’s what their friends are doing. Then, there’s the belief that a college degree will ___ensure a good job and high pay. Some students ___ through for years , attending classes, or skipping(逃课) them as the case may be, reading only what can’t be avoided, looking for less ___courses, and never being touched or changed in any important way. For a few of these people, college provides no ___， yet because of parental or peer pressure, they cannot voluntarily leave. They stop trying in the hope that their teachers will make the decision for them by ___ them.\n" +
                    "To put it bluntly(直截了当地)， unless you’re willing to make your college years count, you might be ___ doing something else. Not everyone should attend college, nor should everyone who does attend begin right after high school. Many college students ___ taking a year or so off. A year out in the world helps some people to ___their priorities and goals. If you’re really going to get something out of going to college, you have to make it mean something, and to do that you must have some idea why you’re there, what you hope to get out of it, and  ___even what you hope to become.\n" +
                    "";
            // 每个空白处替换成一个文本输入框
            String newhtmlcontent = noteTaker.replaceAll("___","<input type=\"text\" size=\"8\" style=\"font-size:16px;\" >");
            WebSettings webSetting = webview.getSettings();
            // Without JavaScript, the script at the end of the page would not run, and neither
            // would any call into JavaScriptInterface.
            webSetting.setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本

            webSetting.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
            webSetting.setLoadWithOverviewMode(true); //缩放至屏幕的大小

            // Size 20 applies only to text with no explicit size. The inputs set 16px inline, so
            // the blanks render smaller than the passage text.
            webSetting.setDefaultFontSize(20);
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSetting.setDefaultTextEncodingName("utf-8");

            String newWebViewString =  "<!DOCTYPE HTML>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "    <title>Example</title>\n" +
                    "    <meta name=\"viewport\"  content=\"width=device-width,target-densitydpi=high-dpi,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                    "\n" +
                    "    <link rel=\"stylesheet\" href=\"css/jquery.mobile-1.4.5.min.css\" />\n" +
                    "   \n"+
                    "<style type=\"text/css\">input[type=\"text\"]{\n" +
                    "                border: none;\n" +
                    "                border-bottom: 1px solid red;\n" +
                    "                outline: none;\n" +
                    "            }\n" +
                    "</style>\n" +
                    "    <script src=\"js/jquery.js\"></script>\n" +
                    "    <script src=\"js/jquery.mobile-1.4.5.min.js\"></script>\n" +
                    "</head>\n" +
                    "<body><div>"+newhtmlcontent+"</div></body>" +
                    "<script type=\"text/javascript\">\n" +
                    "   var result = JavaScriptInterface.jsontoHtml();\n" +
                    "    alert(result);\n" +
                    "    function funFromjs(){\n" +
                    "      var k=document.getElementsByTagName(\"input\");\n" +
                    "       for(l=0;l<k.length;l++){\n" +
                    "          JavaScriptInterface.showToast('填空题答案'+l+' '+k[l].value);\n" +
                    "       }\n" +
                    "    var select01 = document.getElementById('select01');\n" +
                    "    var select02 = document.getElementById('select02');\n" +
                    "    var select03 = document.getElementById('select03');\n" +
                    "    JavaScriptInterface.showToast('多项选择答案'+select01.value+' '+select02.value+' '+select03.value+' ');\n" +
                    "    }\n" +
                    "   </script>\n"+

                    "";
            // baseUrl,content,mimeType,encoding,history
            webview.loadDataWithBaseURL( "file:///android_asset/", newWebViewString, "text/html", "utf-8", null);
            // The progress override only calls super. Having a WebChromeClient set at all is what
            // lets the page's alert() appear as a dialog.
            webview.setWebChromeClient(new WebChromeClient() {

                // 网页加载进度回调
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                }

            });
            // Returning true consumes the long press, which suppresses the WebView's default
            // long-press handling such as text selection.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // The name "JavaScriptInterface" must match the identifier the page script calls. The
            // activity is passed in as the Context used for toasts.
            webview.addJavascriptInterface(new AndroidToastForJs(FLowScratchCardActivity.this), "JavaScriptInterface");


            // The value returned here is the key later passed to isViewFromObject and destroyItem,
            // so it has to be this same view.
            container.addView(convertView);
            return convertView;

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place after a data
            // change.
            return POSITION_NONE;
        }

    }

    private class AndroidToastForJs {
        private Context mContext;

        public AndroidToastForJs(Context mContext) {
            this.mContext = mContext;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public int sum(int arg1,int arg2){
            // This is plain int addition, so overflow wraps: Integer.MAX_VALUE + 1 returns
            // Integer.MIN_VALUE.
            return arg1+arg2;
        }

        @JavascriptInterface
        public String jsontoHtml() {
            // Builds a fixed array of three objects with name, age and address keys, where the
            // third also has a phone key. If a put throws JSONException, it is printed and the
            // array built so far is still returned. The page receives the result as a string, not
            // as parsed JSON.
            JSONArray array = new JSONArray();
            try {
                JSONObject map = new JSONObject();
                map.put("name", "aaron");
                map.put("age", 25);
                map.put("address", "中国上海");
                array.put(map);
                map = new JSONObject();
                map.put("name","jacky");
                map.put("age",22);
                map.put("address", "中国北京");
                array.put(map);
                map = new JSONObject();
                map.put("name", "vans");
                map.put("age", 26);
                map.put("address", "中国深圳");
                map.put("phone", "13888888888");
                array.put(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();
        }

    }


}
