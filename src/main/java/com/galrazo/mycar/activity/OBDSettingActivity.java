/*
 * Binds an OBD box to the account, using either a typed serial and validation code or a scanned QR
 * code. The bind button calls submitObd. The scan button starts the capture activity, and its
 * result text, in the form serial#code, fills both fields and submits. submitObd rejects empty
 * fields and sends the pair joined by '#'. On success it records the serial in SessionApp and
 * closes.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.zxing.activity.CaptureImageActivity;
import com.galrazo.zxing.view.HTTopHeaderView;

import java.util.HashMap;
import java.util.Map;

public class OBDSettingActivity extends BaseActivity {
	private EditText obd_id_et, obd_validation_code_et;
	private Button obd_bangding_btn, obd_saoma_btn;
	private String mOBD_serial_id;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_setting);
		init();
		initView();
	}

	private void init() {
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
			@Override public void onLeftClick() {
				finish();
			}
		});
		headerView.setOnRightClickListener(new HTTopHeaderView.OnRightClickListener() {
			@Override public void onRightClick() {
				// The header's right button swaps this screen for the box list.
				startActivity(new Intent(OBDSettingActivity.this, XTBoxListActivity.class));
				finish();
			}
		});

	}

	private void initView() {
		obd_id_et = (EditText) findViewById(R.id.obd_id_et);
		obd_validation_code_et = (EditText) findViewById(R.id.obd_validation_code_et);
		obd_bangding_btn = (Button) findViewById(R.id.obd_bangding_btn);
		obd_bangding_btn.setOnClickListener(clickListener);
		obd_saoma_btn = (Button) findViewById(R.id.obd_saoma_btn);
		obd_saoma_btn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left_back_btn2:// 返回
				finish();
				break;
			case R.id.obd_bangding_btn:
				submitObd();
				break;
			case R.id.obd_saoma_btn: {
				Intent openCameraIntent = new Intent(OBDSettingActivity.this,
						CaptureImageActivity.class);
				// The scanned text comes back in onActivityResult under the extra key result.
				startActivityForResult(openCameraIntent, 0);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// The index must be above 0, so at least one character has to come before '#'. For
			// example, ABC#123 fills serial ABC and code 123. The limit of -1 keeps a trailing
			// empty part, so ABC# gives an empty code, which submitObd then rejects.
			if (scanResult.indexOf("#") > 0) {
				String[] s = scanResult.split("#", -1);
				obd_id_et.setText(s[0]);
				obd_validation_code_et.setText(s[1]);
				submitObd();
			} else
				Toast.makeText(this, "二维码不正确,请联系示例客服400-000-0000", Toast.LENGTH_SHORT)
						.show();
		}
	}

	public void submitObd() {
		// The serial is kept in a field so the success callback can still read it after the
		// request returns.
		mOBD_serial_id = obd_id_et.getText().toString().trim();
		String code = obd_validation_code_et.getText().toString().trim();
		if ("".equals(mOBD_serial_id))
			Toast.makeText(this, "序列号不可为空", Toast.LENGTH_SHORT).show();
		else if ("".equals(code))
			Toast.makeText(this, "验证码不可为空", Toast.LENGTH_SHORT).show();
		else {
			showProgress("绑定中...");
			Map<String, String> map = new HashMap<String, String>();
			// The server takes serial and code as one value joined by '#', the same form the QR
			// code carries.
			map.put("box_sn", mOBD_serial_id + "#" + code);
			QuestData("http://api.example/Appapi-User-binding_box", map, new OnDataResultListener() {
				@Override public void onDataResult(String data) {
					ShowToast("绑定成功!");
					// The first bound box becomes the session's serial, and every bound box is
					// added to obdsList.
					if (SessionApp.isNullSerialId()) {
						SessionApp.updateSerialID(mOBD_serial_id, OBDSettingActivity.this);
					}
					SessionApp.obdsList.add(mOBD_serial_id);
					finish();
				}
			});
		}
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// 按下KeyEvent.KEYCODE_BACK键且重复次数为0
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
			finish();
		return super.dispatchKeyEvent(event);
	}
}
