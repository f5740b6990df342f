/*
 * Shows the activity_my_text layout through BaseActivity and sets up no parameters.
 */
package com.brineria.kaouyu.activity;

import com.brineria.kaouyu.R;

public class MyTestActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_text;
    }

    @Override
    protected void initParams() {

    }
}
