/*
 * Logs a user in, either automatically or from the form. onResume loads the saved session into
 * XTHttpRequest.PHPSESSID. A non-empty session goes straight to MainActivity; otherwise the stored
 * login name and password, if both are present, are sent to the login endpoint with no progress
 * dialog. onLogin sends the typed credentials and saves them under LOGINNAME and PASSWORD only
 * after the call succeeds, so the next onResume can log in silently. The forgotten-password link
 * and the register button lead to the other account screens.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrazo.mycar.utils.XTHttpRequest;
import com.galrazo.mycar.utils.XTPreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class XTLoginActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_pass;
	private TextView tv_forget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XTApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a session cleared elsewhere, as logout does, takes effect
		// when the user comes back here.
		XTHttpRequest.PHPSESSID = new XTPreferenceManager(this).getString("SESSION");
		String loginname = mXtPreferenceManager.getString("LOGINNAME");
		String password = mXtPreferenceManager.getString("PASSWORD");
		// An empty stored session means logged out; any other value is taken as valid without
		// asking the server.
		if (!XTHttpRequest.PHPSESSID.equals("")) {
			pushMain();
		} else {
			if (!"".equals(loginname)&&!"".equals(password))  {

				Map<String, String> map = new HashMap<String, String>();
				map.put("uname", loginname);
				map.put("password", password);
			
				
				QuestLoginOrReData("http://mycar.example/Appapi-User-login", map, new OnDataResultListener() {
					
					@Override
					public void onDataResult(String data) {
						pushMain();
					}
				},false);	
			}
		}
	}
	
	private void init() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pass = (EditText) findViewById(R.id.et_pass);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		// setFlags replaces the paint's flags with the underline flag alone.
		tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(XTLoginActivity.this,XTForgetPasswordActivity.class));
			}
		});
		
		TextView tv_host=(TextView) findViewById(R.id.tv_link);
		tv_host.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri u=Uri.parse("http://www.mycar.example");
				Intent it=new Intent(Intent.ACTION_VIEW,u);
				startActivity(it);
			}
		});
	}

	public void onLogin(View v) {
		final String name = et_phone.getText().toString();
		final String pass = et_pass.getText().toString();
		if (name.equals("")) {
			ShowToast("请输入电话号码");
		} else if (pass.equals("")) {
			ShowToast("请输入密码");
		} else {

			Map<String, String> map = new HashMap<String, String>();
			map.put("uname", name);
			map.put("password", pass);
			showProgress("登录中...");
			QuestLoginOrReData("http://mycar.example/Appapi-User-login", map, new OnDataResultListener() {
				
				@Override
				public void onDataResult(String data) {
					// Credentials are saved only on success, so a failed login keeps any earlier
					// saved pair.
					mXtPreferenceManager.putString("LOGINNAME", name);
					mXtPreferenceManager.putString("PASSWORD", pass);
					hideProgress();
					pushMain();
				}
			},false);
		}
	}
	
	public void onRegister(View v){
		startActivity(new Intent(this,XTRegisterActivity.class));
		// This screen is finished, so leaving registration cannot go back to it;
		// XTRegisterActivity.onBack starts a new login screen instead.
		finish();
	}

	private void pushMain() {
		Intent intent = new Intent(XTLoginActivity.this, MainActivity.class);
		// The login activity is not finished here, so it stays under MainActivity in the back
		// stack.
		startActivity(intent);
	}
}
