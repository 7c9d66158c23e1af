/*
 * Inflates main_tab_shequ and does nothing more, since initView has no body.
 */
package com.galrazo.mycar.activity;

import android.app.Activity;
import android.os.Bundle;

public class SheQuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_shequ);
		initView();
	}

	private void initView() {

	}
}
