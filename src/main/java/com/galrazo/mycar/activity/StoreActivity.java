/*
 * Inflates main_tab_store and does nothing more, since initView has no body.
 */
package com.galrazo.mycar.activity;

import android.app.Activity;
import android.os.Bundle;

public class StoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_store);
		initView();
	}

	private void initView() {

	}
}
