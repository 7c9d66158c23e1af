/*
 * Lists trouble codes fetched from the server, filtered by the "SD_ACTION" extra sent as
 * filter_status. initView builds the handler and list view, then calls loadData, which shows the
 * loading dialog and starts InitDataThread. The thread turns the response's trouble_code array
 * into one-key maps in troubleCodeList and sends 200. Otherwise it sends RETURN_STATUS_FAILD with
 * a message. The handler binds the list or shows a toast, then hides the dialog.
 */
package com.galrazo.mycar.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.finals.Urls;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TroubleCodeDetailActivity extends BaseActivity {
	private TextView mTopTitle;
	private ImageView mTopBackBtn;
	private ListView trouble_code_lv;
	private HandlerHelper mHandler;
	/**
	 * Written by InitDataThread before it sends 200 and read by the handler; holds one map per
	 * code under the "trouble_code" key.
	 */
	private List<Map<String, String>> troubleCodeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail_guzhangma);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_title2);
		initView();
	}

	private void initView() {
		mTopTitle = (TextView) findViewById(R.id.top_title_tv2);
		mTopTitle.setText("故障码");
		mTopBackBtn = (ImageView) findViewById(R.id.top_left_back_btn2);
		mTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Created before loadData runs at the end of initView, because the worker sends its result
		// to mHandler.
		mHandler = new HandlerHelper(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					// An empty trouble_code array shows a toast instead of binding an adapter, so
					// the list stays empty.
					if (troubleCodeList.size() > 0) {
						// SimpleAdapter copies each map's "trouble_code" value into
						// lv_trouble_code_tv of one listitem_guzhangma row.
						SimpleAdapter adapter = new SimpleAdapter(
								TroubleCodeDetailActivity.this, troubleCodeList,
								R.layout.listitem_guzhangma, new String[] {
										"trouble_code",
										 },
								new int[] { R.id.lv_trouble_code_tv
								 });
						trouble_code_lv.setAdapter(adapter);
					} else {
						Toast.makeText(TroubleCodeDetailActivity.this, "没有故障码",
								Toast.LENGTH_SHORT).show();
					}

					break;

				case Constants.RETURN_STATUS_FAILD:
					Toast.makeText(TroubleCodeDetailActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// On failure the screen closes after showing the toast.
					finish();
					break;

				default:
					break;
				}
				mDialogLoading.hide();
			}
		};
		// Looked up before loadData so the list view exists when the handler binds to it.
		trouble_code_lv = (ListView) findViewById(R.id.trouble_code_listview);

		loadData();
	}

	private void loadData() {
		mDialogLoading.show();
		String SD_ACTION = getIntent().getStringExtra("SD_ACTION");
		List<BasicNameValuePair> param = SessionApp.getBaseParame();
		// The extra is added unchecked as filter_status, next to the parameters from
		// getBaseParame.
		param.add(new BasicNameValuePair("filter_status", SD_ACTION));
		new InitDataThread(param).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes only on the first key-down of back, ignoring repeats; the event still reaches
		// super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	class InitDataThread extends Thread {
		private List<BasicNameValuePair> parame;

		public InitDataThread(List<BasicNameValuePair> parame) {
			this.parame = parame;
		}

		@Override
		public void run() {
			String response = HttpUtil.postDataByUrl(Urls.APP_URL_APIS
					+ Urls.TroubleCode, parame, mContext);

			// 根据返回的内容分析刷新界面
			try {
				JSONObject res = new JSONObject(response);
				if (res.getInt("code") == 200) {
					JSONObject data = res.getJSONObject("data");
					troubleCodeList = new ArrayList<Map<String, String>>();
					JSONArray codes = data.getJSONArray("trouble_code");
					for (int i = 0; i < codes.length(); i++) {
						Map<String, String> map = new HashMap<String, String>();
						// Each element is stored by its toString, so numbers and strings alike
						// become text; e.g. ["P0300"] yields one map {trouble_code=P0300}.
						map.put("trouble_code",codes.get(i).toString());
						troubleCodeList.add(map);
					}
					mHandler.sendEmptyMessage(200);
				} else {
					// 请求失败或其他
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);

				}
			} catch (JSONException e) {
				// Only JSONException is caught. It covers an unparseable response and missing
				// keys, and this fixed text is reported instead of the server's message.
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "查询失败";
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

}
