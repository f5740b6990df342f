/*
 * Shows a two-entry menu, vocabulary at position 0 and listening at position 1, where each entry
 * opens its own error-review screen. The listening entry first checks for Wi-Fi; without it, a
 * dialog offers to open the system settings or to carry on anyway. The cancel row closes the
 * screen.
 */
package com.brineria.kaouyu.activity.self;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.BaseActivity;
import com.brineria.kaouyu.activity.self.error.ErrorsListenActivity;
import com.brineria.kaouyu.activity.self.error.ErrorsWordsActivity;
import com.brineria.kaouyu.dapter.SimpleBaseAdapter;
import com.brineria.kaouyu.util.NetUtils;
import com.brineria.kaouyu.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description	: 错题巩固
 */
public class ErrorsActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.cancel_ll)
	private LinearLayout cancel_ll;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_simple_list_layout;
	}

	@Override
	protected void initParams() {
		// The insertion order sets the positions that the click handler tests: 0 for 词汇 and 1 for
		// 听力.
		List<String> items=new ArrayList<String>();
		items.add("词汇");
		items.add("听力");
		listView.setAdapter(new MyItemAdaper(items, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(position==0){
					Intent intent = new Intent(ErrorsActivity.this,ErrorsWordsActivity.class);
					startActivity(intent);
				}else if (position==1){
					// The listening screen opens directly only when NetUtils reports a Wi-Fi
					// connection; otherwise the user must choose in the dialog.
					boolean iswifi= NetUtils.isWifi(getApplicationContext());
					if(iswifi){
						Intent intent = new Intent(ErrorsActivity.this,ErrorsListenActivity.class);
						startActivity(intent);
					} else {
						BaseDialog.getDialog(ErrorsActivity.this,
								"建议在wifi环境下使用",null,
								null,"打开wifi",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// On SDK levels above 10 the general settings screen
										// opens, and on level 10 or below the wireless settings
										// screen opens, each with request code 0.
										if(Build.VERSION.SDK_INT>10){
											startActivityForResult(new Intent( android.provider.Settings.ACTION_SETTINGS), 0);
										}else{
											startActivityForResult(new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
										}
									}
								},"忽略",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Choosing "忽略" closes the dialog and opens the listening
										// screen without Wi-Fi.
										dialog.dismiss();
										Intent intent = new Intent(ErrorsActivity.this,ErrorsListenActivity.class);
										startActivity(intent);
									}
								}).show();
					}
				}
			}
		});
	}

	@OnClick({R.id.cancel_ll})
	public void viewoOnClick(View view) {
		int vId = view.getId();
		switch (vId) {
			case R.id.cancel_ll:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * Renders each menu string into a row, using the inflater and data list inherited from
	 * SimpleBaseAdapter.
	 */
	class MyItemAdaper extends SimpleBaseAdapter{

		public MyItemAdaper(List<String> items, Context context) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//声明ViewHolder
			Viewholder viewholder;
			//缓存item布局
			if (convertView == null) {
				// A row layout is inflated only when no recycled view is offered, and its holder
				// is kept in the view's tag so later reuse skips findViewById.
				convertView =layoutInflater.inflate(R.layout.item_simple_ll, parent, false);
				viewholder = new Viewholder(convertView);
				convertView.setTag(viewholder) ;//初始化的时候把viewholder缓存在item中
			} else {
				viewholder = (Viewholder)convertView.getTag();//取出viewholder
			}
			// The cast holds because the adapter was built from the List<String> of menu entries.
			viewholder.item_tv.setText((String) datas.get(position));
			return convertView;
		}


		class Viewholder{
			public TextView item_tv;
			public LinearLayout item_ll;

			public Viewholder(View view) {
				item_tv=(TextView)view.findViewById(R.id.item_tv);
				item_ll=(LinearLayout)view.findViewById(R.id.item_ll);
			}
		}
	}

}
