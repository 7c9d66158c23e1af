/*
 * Edits the nickname. onSave rejects an empty entry, posts the new name to the edit_nickname
 * endpoint, and only on success saves it under the nickname preference and closes. The profile
 * screens read that preference in onResume, so they show the new name once this screen finishes.
 */
package com.galrazo.mycar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrazo.mycar.utils.XTPreferenceManager;
import com.galrazo.zxing.view.HTTopHeaderView;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */
public class XTPersonModifyNameActivity extends BaseActivity {

	private EditText et_name;
	private XTPreferenceManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_modify_name);
		init();
	}

	private void init() {
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				XTPersonModifyNameActivity.this.finish();
			}
		});
		
		et_name=(EditText) findViewById(R.id.et_name);
		manager = new XTPreferenceManager(this);
	}

	public void onSave(View v){
		// Declared final so the success callback stores exactly the value that was sent.
		final String name=et_name.getText().toString();
		if (name.equals("")) {
			ShowToast("请输入修改昵称");
		} else {
			showProgress("修改中...");
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickname", name);
			QuestData("http://mycar.example/Appapi-User-edit_nickname", map, new OnDataResultListener() {
				// The local preference changes only here, so a failed request leaves the old
				// nickname displayed.
				public void onDataResult(String data) {
					hideProgress();
					ShowToast("修改成功!");
					manager.putString("nickname",name);
					finish();
				}
			});
		}
	}
}
