/*
 * Shows the profile summary: the nickname, avatar and email read from XTPreferenceManager, and
 * whether a box is bound according to SessionApp.isNullSerialId. onCreate must run init and
 * initView before onResume, because onResume uses the manager, imageLoader and views they set up.
 * Values are read again on every resume, so changes made in XTPersonInfoActivity or its child
 * screens appear on return. onBox opens OBD setup when no serial id is stored and the box list
 * otherwise.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.utils.XTPreferenceManager;
import com.galrazo.zxing.view.HTTopHeaderView;
import com.galrazo.zxing.view.SelectableRoundedImageView;

/**
 * 个人中心
 */
public class XTPersonCenterActivity extends BaseActivity {

	private TextView nickname;
	private SelectableRoundedImageView avatar;
	private XTPreferenceManager manager;
	private AbImageLoader imageLoader;
	private TextView email;
	private TextView tv_box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		init();
		initView();
	}

	private void initView() {
		avatar = (SelectableRoundedImageView) findViewById(R.id.avatar);
		nickname = (TextView) findViewById(R.id.nickname);
		tv_box = (TextView) findViewById(R.id.tv_box);
		email = (TextView) findViewById(R.id.email);
		manager = new XTPreferenceManager(XTPersonCenterActivity.this);
		imageLoader = AbImageLoader.newInstance(XTPersonCenterActivity.this);
		// The email is read only once, at creation, so unlike the nickname and avatar it does not
		// refresh on resume.
		email.setText("ID:" + manager.getString("email"));
	}

	@Override
	protected void onResume() {
		String nickName = manager.getString("nickname");
		// An empty stored nickname is shown as a fixed placeholder label.
		nickname.setText(nickName.equals("") ? "匿名用户" : nickName);
		imageLoader.display(avatar, manager.getString("avatar"));
		// This is checked on each resume, so the bound label updates after returning from
		// OBDSettingActivity.
		if(SessionApp.isNullSerialId()){
			tv_box.setText("未绑定");
		}else{
			tv_box.setText("已绑定");
		}
		super.onResume();
	}

	public void onBox(View v) {
		if(SessionApp.isNullSerialId()){
			startActivity(new Intent(this,OBDSettingActivity.class));
		}else{
			startActivity(new Intent(this, XTBoxListActivity.class));
		}
	}

	private void init() {
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				XTPersonCenterActivity.this.finish();
			}
		});
		headerView.setOnRightClickListener(new HTTopHeaderView.OnRightClickListener() {
			@Override
			public void onRightClick() {
			}
		});
	}

	public void onPersonModify(View v) {
		startActivity(new Intent(XTPersonCenterActivity.this, XTPersonInfoActivity.class));
	}

	public void onOrder(View v) {
	}
}
