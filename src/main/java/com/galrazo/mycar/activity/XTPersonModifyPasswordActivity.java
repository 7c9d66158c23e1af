/*
 * Changes the logged-in user's password. onSave requires the old password, then requires both new
 * fields to be filled and equal, then sends all three to the edit_password endpoint and closes on
 * success. The order of the checks decides which single message appears; for example, an empty old
 * password with mismatched new fields shows only the old-password prompt.
 */
package com.galrazo.mycar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrazo.zxing.view.HTTopHeaderView;

import java.util.HashMap;
import java.util.Map;

public class XTPersonModifyPasswordActivity extends BaseActivity {

	private EditText et_new;
	private EditText et_newcon;
	private EditText et_old;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_modify_password);
		init();
	}

	private void init() {
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				XTPersonModifyPasswordActivity.this.finish();
			}
		});
		et_new = (EditText) findViewById(R.id.et_new);
		et_newcon = (EditText) findViewById(R.id.et_newcon);
		et_old = (EditText) findViewById(R.id.et_old);
	}

	public void onSave(View v) {
		String oldPas = et_old.getText().toString();
		if (oldPas.equals("")) {
			ShowToast("请输入旧密码!");
		} else {
			final String new1 = et_new.getText().toString();
			String new2 = et_newcon.getText().toString();
			if (new1.equals("") || (new2.equals(""))) {
				ShowToast("请输入新密码!");
			} else {
				if (!new1.equals(new2)) {
					ShowToast("两次密码输入不一致!");
				} else {
					showProgress("修改中...");
					Map<String, String> map = new HashMap<String, String>();
					// The old password goes under password, while the new pair uses the same
					// new_password and confirm_password keys as the reset screen.
					map.put("password", oldPas);
					map.put("new_password", new1);
					map.put("confirm_password", new2);
					QuestData("http://mycar.example/Appapi-User-edit_password", map, new OnDataResultListener() {
						public void onDataResult(String data) {
							ShowToast("密码修改成功!");
							finish();
						}
					});
				}
			}
		}
	}

}
