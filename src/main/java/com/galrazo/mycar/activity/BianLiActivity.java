/*
 * Shows the main_tab_bianlian layout and nothing more, since initView does no setup.
 */
package com.galrazo.mycar.activity;

import android.app.Activity;
import android.os.Bundle;

public class BianLiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_bianlian);
        initView();
    }

    private void initView() {

    }

}
