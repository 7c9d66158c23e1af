/*
 * Shows the nickname and avatar from preferences and links to the screens that edit the name and
 * password. Both values are read again in onResume, so a nickname saved by
 * XTPersonModifyNameActivity appears on return. onLogout clears the stored LOGINNAME, PASSWORD and
 * SESSION, then opens XTLoginActivity. Because that screen's onResume checks exactly these values,
 * the cleared state keeps it from logging back in automatically.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.galrazo.mycar.utils.XTPreferenceManager;
import com.galrazo.zxing.view.HTTopHeaderView;
import com.galrazo.zxing.view.SelectableRoundedImageView;

public class XTPersonInfoActivity extends BaseActivity {

	private TextView nickname;
	private SelectableRoundedImageView avatar;
	private XTPreferenceManager manager;
	private AbImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_info);
		init();
		initView();
	}

	private void init() {
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				XTPersonInfoActivity.this.finish();
			}
		});
	}

	private void initView() {
		avatar = (SelectableRoundedImageView) findViewById(R.id.avatar);
		nickname = (TextView) findViewById(R.id.nickname);
		// Must be set before onResume runs, because onResume reads the nickname and avatar through
		// it.
		manager = new XTPreferenceManager(XTPersonInfoActivity.this);
		imageLoader = AbImageLoader.newInstance(XTPersonInfoActivity.this);
		
		
	}

	@Override
	protected void onResume() {
		String nickName = manager.getString("nickname");
		nickname.setText(nickName.equals("") ? "匿名用户" : nickName);
		imageLoader.display(avatar, manager.getString("avatar"));

		super.onResume();
	}

	public void onName(View v) {
		startActivity(new Intent(XTPersonInfoActivity.this, XTPersonModifyNameActivity.class));
	}

	public void onPassword(View v) {
		startActivity(new Intent(XTPersonInfoActivity.this, XTPersonModifyPasswordActivity.class));
	}

	public void onImage(View v) {
	}
	
	public void onLogout(View v){
		mXtPreferenceManager.putString("LOGINNAME", "");
		mXtPreferenceManager.putString("PASSWORD", "");
		// SESSION is the key XTLoginActivity.onResume loads into XTHttpRequest.PHPSESSID, so
		// clearing it ends the direct jump to MainActivity.
		new XTPreferenceManager(XTPersonInfoActivity.this).putString("SESSION", "");
		Intent intent = new Intent(XTPersonInfoActivity.this,XTLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
}
