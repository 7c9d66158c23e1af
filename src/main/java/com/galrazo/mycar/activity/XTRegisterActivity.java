/*
 * Registers a new account by phone number. onCode checks the number and requests an SMS code, then
 * starts a one-second button countdown driven by time, runnable and mHandler, like the reset
 * screen. onCommit checks the phone, the password pair and the code in that order, then posts them
 * to the register endpoint. On success pushMain opens MainActivity and finishes this screen two
 * seconds later on the same handler. onDestroy removes only the countdown runnable, so it does not
 * cancel the delayed finish.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class XTRegisterActivity extends BaseActivity {

	private EditText et_phone;
	private EditText et_pass;
	private EditText et_conpass;
	private EditText et_code;
	private Button btn_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}
	
	private void init() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_conpass = (EditText) findViewById(R.id.et_conpass);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
	}

	public void onBack(View v){
		Intent intent = new Intent(XTRegisterActivity.this,XTLoginActivity.class);
		startActivity(intent);
		// Starts a new login screen, because XTLoginActivity.onRegister finished the one that
		// opened this screen.
		finish();
	}
	public void onCommit(View v){
		String name = et_phone.getText().toString();
		String pass = et_pass.getText().toString();
		String conpass = et_conpass.getText().toString();
		if (name.equals("")) {
			ShowToast("请输入电话号码");
		} else if (pass.equals("") || (conpass.equals(""))) {
			ShowToast("请输入密码");
		} else {
			if (!pass.equals(conpass)) {
				ShowToast("两次密码输入不一致");
			} else {
				String code = et_code.getText().toString();
				if(code.equals("")){
					ShowToast("请输入验证码");
				}else{

					Map<String, String> map = new HashMap<String, String>();
					map.put("mobile_phone", name);
					map.put("password", pass);
					map.put("confirm_password", conpass);
					// The SMS code goes under the key sgin, the same key the reset screen uses.
					map.put("sgin", code);
					
					showProgress("注册中...");
					QuestLoginOrReData("http://mycar.example/Appapi-User-register", map, new OnDataResultListener() {
						
						@Override
						public void onDataResult(String data) {
							pushMain();
						}
					},false);
				}
				
			}
		}
	}

	private void pushMain() {
		Intent intent = new Intent(XTRegisterActivity.this, MainActivity.class);
		startActivity(intent);
		// The finish is delayed by 2000 ms through a separate runnable, so it is not the one
		// onDestroy removes.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				XTRegisterActivity.this.finish();
			}
		}, 2000);
	}
	
	public void onCode(View v){
		String name = et_phone.getText().toString();
		if (name.equals("")) {
			ShowToast("请输入电话号码!");
		} else {
			// Same rule as the reset screen: exactly 11 characters, the first being 1.
			if ((name.startsWith("1")) && (name.length() == 11)) {
				showProgress("获取中...");
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile_phone", name);
				QuestData("http://mycar.example/Appapi-User-send_sms", map, new OnDataResultListener() {
					
					@Override
					public void onDataResult(String data) {
						ShowToast("验证码发送成功!");
						time = 60;
						btn_code.setEnabled(false);
						// post runs the first tick at once, showing 60S; each later tick is queued
						// by the runnable itself.
						mHandler.post(runnable);
						
					}
				});
				
			}else{
				ShowToast("请输入合法的电话号码!");
			}
		}
		
		
	}
	private int time = 60;
	// Counts the resend button down once per second until it can be used again
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			btn_code.setText(time+"S");
			// Once time reaches 0 the chain stops posting and the button is enabled again, so the
			// next tap on it starts a new chain from 60.
			if(time>0){
				mHandler.postDelayed(runnable, 1000);
				time--;
			}else{
				btn_code.setEnabled(true);
				btn_code.setText("获取验证码");
			}
		}
	};
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private Handler mHandler=new Handler();
}
