/*
 * Shows a single start button that opens DiagnoseWordsActivity. initParams has nothing to set up,
 * and the lifecycle overrides only add logging.
 */
package com.brineria.kaouyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DiagnoseWordsActivity;

public class DiagnoseReadFragment extends BaseFragment {

    @ViewInject(R.id.start_bt)
    Button start_bt;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_diagnose_read;
    }

    @Override
    protected void initParams() {
    }

    @OnClick({R.id.start_bt})
    public void viewoOnClick(View v) {
        switch (v.getId()) {
            case R.id.start_bt:
                Intent mintent = new Intent(getActivity(), DiagnoseWordsActivity.class);
                startActivity(mintent);
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three lifecycle overrides calls through to the superclass first and adds only
     * log output under the "Words" tag.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e("Words", "news onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Words", "news onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Words", "news onResume");
    }
}
