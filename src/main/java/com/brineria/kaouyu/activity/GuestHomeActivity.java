/*
 * Lets a guest choose one of two levels and then start a diagnosis. Pressing cet4_bt or cet6_bt
 * hides the row holding those buttons, shows the confirm panel and records level "1" or "2". The
 * start button saves that level through SharedUtils, opens DiagnoseWordsGuestActivity and closes
 * this screen, while cancel only closes it. Views and the click handler are wired by xUtils
 * annotations.
 */
package com.brineria.kaouyu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.diagnose.DiagnoseWordsGuestActivity;
import com.brineria.kaouyu.util.SharedUtils;

public class GuestHomeActivity extends BaseActivity{


    @ViewInject(R.id.cet4_bt)
    private Button cet4_bt;

    @ViewInject(R.id.cet6_bt)
    private Button cet6_bt;

    @ViewInject(R.id.start_bt)
    private Button start_bt;

    @ViewInject(R.id.cett46_ll)
    private LinearLayout cett46_ll;
    @ViewInject(R.id.dialog_generic_layout_root)
    private LinearLayout dialog_generic_layout_root;

    @ViewInject(R.id.cancel_ll)
    private LinearLayout cancel_ll;

    /**
     * Set only by the two level buttons and null until one of them is pressed; it is the value the
     * start button saves.
     */
    private String level;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guest_home;
    }

    @Override
    protected void initParams() {


    }
    @Override
    public void onButtonClicked(Dialog dialog, int button, Object obj) {
        super.onButtonClicked(dialog,button,obj);

    }

    @OnClick({R.id.cet4_bt,R.id.cet6_bt,R.id.start_bt,R.id.cancel_ll})
    public void viewoOnClick(View view) {

        switch (view.getId()) {
            case R.id.cet4_bt:
                // Hides the level choice and reveals the confirm panel; the next branch does the
                // same but records level "2".
                cett46_ll.setVisibility(View.GONE);
                dialog_generic_layout_root.setVisibility(View.VISIBLE);
                level = "1";
                break;
            case R.id.cet6_bt:
                cett46_ll.setVisibility(View.GONE);
                dialog_generic_layout_root.setVisibility(View.VISIBLE);
                level = "2";
                break;

            case R.id.start_bt:
                // The level is stored before the next activity starts, and finish() keeps Back
                // from returning to this chooser.
                SharedUtils.putLevel(GuestHomeActivity.this, level);
                Intent intent = new Intent(GuestHomeActivity.this,
                        DiagnoseWordsGuestActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.cancel_ll:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
