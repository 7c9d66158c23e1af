/*
 * Shows one safe-driving reading, chosen by the "SD_ACTION" intent extra, with its normal range,
 * two measured values, their status labels and background text. loadData picks the matching init
 * method. Its first call starts an SDThread because isOver is false. The thread posts to that
 * reading's endpoint, stores the parsed values in the activity's fields, sets isOver and sends
 * message 200. The handler then calls the same init method again; seeing isOver true, it writes
 * the stored fields into the views.
 */
package com.galrazo.mycar.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.finals.Urls;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.HttpUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SafeDrivingDetailActivity extends BaseActivity {
	private TextView sd_title_tv;
	private TextView sd_normal_range_tv;
	private TextView sd_cap_long_trim_tv;
	private TextView sd_long_trim_tv;
	private TextView sd_cap_this_trim_tv;
	private TextView sd_this_trim_tv;
	private TextView sd_bg_knowledge_tv;

	private TextView mTopTitle;
	private ImageView mTopBackBtn;

	private HandlerHelper mHandler;
	private String SD_ACTION;

	/**
	 * Switches every init method between starting the request and rendering. It is written by
	 * SDThread and read by the init methods, hence volatile. The finally block also sets it, so it
	 * means a request has finished, not that it succeeded.
	 */
	private volatile boolean isOver = false;

	/**
	 * Filled by SDThread before isOver is set, and read only by the rendering branch of the init
	 * methods.
	 */
	private String normal_value;
	private String capLongTrim;
	private String capThisTrim;
	private String knowledge;
	private int longTrim;
	private int thisTrim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail_safe_driving);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_title2);
		initView();
		loadData();
	}

	private void initView() {
		sd_title_tv = (TextView) findViewById(R.id.sd_title_tv);
		sd_normal_range_tv = (TextView) findViewById(R.id.sd_normal_range_tv);
		sd_cap_long_trim_tv = (TextView) findViewById(R.id.sd_cap_long_trim_tv);
		sd_long_trim_tv = (TextView) findViewById(R.id.sd_long_trim_tv);
		sd_cap_this_trim_tv = (TextView) findViewById(R.id.sd_cap_this_trim_tv);
		sd_this_trim_tv = (TextView) findViewById(R.id.sd_this_trim_tv);
		sd_bg_knowledge_tv = (TextView) findViewById(R.id.sd_bg_knowledge_tv);

		mTopTitle = (TextView) findViewById(R.id.top_title_tv2);
		mTopBackBtn = (ImageView) findViewById(R.id.top_left_back_btn2);
		mTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Assigned in initView, which onCreate runs before loadData, so mHandler exists when
		// SDThread sends its result.
		mHandler = new HandlerHelper(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent only after a full parse, so re-entering the same init method, now with
				// isOver true, renders instead of starting another request.
				case 200:
					//处理页面事件
					if(SD_ACTION.equals(Constants.SD_ACTION_POWER)){
						initPower(Urls.Power);
					}else if(SD_ACTION.equals(Constants.SD_ACTION_AIR)){
						initAir(Urls.AirIntake);
					}else if(SD_ACTION.equals(Constants.SD_ACTION_IDLE)){
						initIdle(Urls.LdleSpeed);
					}else if(SD_ACTION.equals(Constants.SD_ACTION_COOLING)){
						initCooling(Urls.Cooling);
					}else if(SD_ACTION.equals(Constants.SD_ACTION_EMISSION)){
						initDischarge(Urls.Emission);
					}
					break;

				// msg.obj is either the server's "message" text or the fixed failure string set in
				// SDThread's catch block.
				case Constants.RETURN_STATUS_FAILD:
					Toast.makeText(SafeDrivingDetailActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				// Runs for every message, so the dialog shown in loadData is hidden on success and
				// failure alike.
				mDialogLoading.hide();
			}
		};
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		SD_ACTION = getIntent().getStringExtra("SD_ACTION");
		mTopTitle.setText(SD_ACTION);

		Log.i(getLocalClassName(), "SD_ATION=" + SD_ACTION);
		// Without the extra there is nothing to request, so the screen closes before the dialog is
		// shown.
		if (SD_ACTION == null){
			this.finish();
			return;
		}
		
		mDialogLoading.show();
		if(SD_ACTION.equals(Constants.SD_ACTION_POWER)){
			initPower(Urls.Power);
		}else if(SD_ACTION.equals(Constants.SD_ACTION_AIR)){
			initAir(Urls.AirIntake);
		}else if(SD_ACTION.equals(Constants.SD_ACTION_IDLE)){
			initIdle(Urls.LdleSpeed);
		}else if(SD_ACTION.equals(Constants.SD_ACTION_COOLING)){
			initCooling(Urls.Cooling);
		}else if(SD_ACTION.equals(Constants.SD_ACTION_EMISSION)){
			initDischarge(Urls.Emission);
		}else{
			// An SD_ACTION matching none of the five constants closes the screen without starting
			// a request.
			finish();
		}
	}

	private void initDischarge(String emission) {
		if(!isOver){
			// "cap" is the prefix SDThread joins to "_long_trem" and "_this_time" to find this
			// reading's two measured values in the response.
			SDThread sdThread = new SDThread(SessionApp.getBaseParame(), emission, "cap");
			sdThread.start();
		}else{
			sd_title_tv.setText("三元催化器温度");
			sd_normal_range_tv.setText(normal_value+"℃");
			sd_cap_long_trim_tv.setText(capLongTrim+"℃");
			// The long-term and this-time status codes are turned into labels by checkStatuValue
			// and appended to the reading name.
			sd_long_trim_tv.setText("三元催化器温度"+checkStatuValue(longTrim));
			sd_cap_this_trim_tv.setText(capThisTrim+"℃");
			sd_this_trim_tv.setText("三元催化器温度"+checkStatuValue(thisTrim));
			// knowledge arrives as HTML, and Html.fromHtml turns its markup into styled text.
			sd_bg_knowledge_tv.setText(Html.fromHtml(knowledge));
		}
	}

	private void initCooling(String cooling) {
		if(!isOver){
			// Same two-call pattern as initDischarge; "ect" selects keys such as "ect_long_trem".
			SDThread sdThread = new SDThread(SessionApp.getBaseParame(), cooling, "ect");
			sdThread.start();
		}else{
			sd_title_tv.setText("水温");
			sd_normal_range_tv.setText(normal_value+"℃");
			sd_cap_long_trim_tv.setText(capLongTrim+"℃");
			sd_long_trim_tv.setText("冷却状态"+checkStatuValue(longTrim));
			sd_cap_this_trim_tv.setText(capThisTrim+"℃");
			sd_this_trim_tv.setText("水温"+checkStatuValue(thisTrim));
			sd_bg_knowledge_tv.setText(Html.fromHtml(knowledge));
		}
	}

	private void initIdle(String ldlespeed) {
		if(!isOver){
			// "rpm" selects keys such as "rpm_this_time".
			SDThread sdThread = new SDThread(SessionApp.getBaseParame(), ldlespeed, "rpm");
			sdThread.start();
		}else{
			sd_title_tv.setText("发动机转速");
			sd_normal_range_tv.setText(normal_value+"r/min");
			sd_cap_long_trim_tv.setText(capLongTrim+"r/min");
			sd_long_trim_tv.setText("怠速"+checkStatuValue(longTrim));
			sd_cap_this_trim_tv.setText(capThisTrim+"r/min");
			sd_this_trim_tv.setText("发动机转速"+checkStatuValue(thisTrim));
			sd_bg_knowledge_tv.setText(Html.fromHtml(knowledge));
		}
	}

	private void initAir(String airintake) {
		if(!isOver){
			// "tp" selects keys such as "tp_long_trem".
			SDThread sdThread = new SDThread(SessionApp.getBaseParame(), airintake, "tp");
			sdThread.start();
		}else{
			sd_title_tv.setText("节气门开度");
			sd_normal_range_tv.setText(normal_value+"%");
			sd_cap_long_trim_tv.setText(capLongTrim+"%");
			sd_long_trim_tv.setText("节气门开度"+checkStatuValue(longTrim));
			sd_cap_this_trim_tv.setText(capThisTrim+"%");
			sd_this_trim_tv.setText("节气门开度"+checkStatuValue(thisTrim));
			sd_bg_knowledge_tv.setText(Html.fromHtml(knowledge));
		}
	}

	private void initPower(String power) {
		if(!isOver){
			// "vol" selects keys such as "vol_this_time".
			SDThread sdThread = new SDThread(SessionApp.getBaseParame(), power, "vol");
			sdThread.start();
		}else{
			sd_title_tv.setText("蓄电池电压");
			sd_normal_range_tv.setText(normal_value+"V");
			sd_cap_long_trim_tv.setText(capLongTrim+"V");
			sd_long_trim_tv.setText("蓄电池电压"+checkStatuValue(longTrim));
			sd_cap_this_trim_tv.setText(capThisTrim+"V");
			sd_this_trim_tv.setText("电压"+checkStatuValue(thisTrim));
			sd_bg_knowledge_tv.setText(Html.fromHtml(knowledge));
		}
	}

	/**
	 * 判断返回值是偏高偏低还是正常
	 */
	private String checkStatuValue(int key) {
		// Returned for any code other than the three cases, e.g. 0 yields "--".
		String val = "--";
		switch (key) {
		case 10001:
			val = "正常";
			break;
		case 10002:
			val = "偏低";
			break;
		case 10003:
			val = "偏高";
			break;
		}
		return val;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes only on the first key-down of back, ignoring repeats; the event is still passed
		// to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Worker for one request; key_before picks which response keys hold the measured values for
	 * this reading.
	 */
	class SDThread extends Thread {
		private List<BasicNameValuePair> parame;
		private String url;
		private String key_before;

		public SDThread(List<BasicNameValuePair> parame, String url,
				String key_before) {
			this.parame = parame;
			this.url = url;
			this.key_before = key_before;
		}

		@Override
		public void run() {
			// The request is made here in the worker, and every outcome goes back through mHandler
			// rather than touching views directly.
			String response = HttpUtil.postDataByUrl(Urls.APP_URL_APIS + url,
					parame, mContext);
			// 根据返回的内容分析刷新界面
			try {
				JSONObject res = new JSONObject(response);
				// 解析json
				if (res.getInt("code") == 200) {
					JSONObject data = res.getJSONObject("data");
					normal_value = data.getString("normal_value");
					knowledge = data.getString("knowledge");
					capLongTrim = data.getString(key_before+"_long_trem");
					// Null or blank values become "--" and others are trimmed, e.g. " 13.5 "
					// becomes "13.5".
					capLongTrim = capLongTrim!=null&&!"".equals(capLongTrim.trim())?capLongTrim.trim():"--";
					// A missing or non-numeric status code makes getInt throw, which lands in the
					// catch block below.
					longTrim = data.getInt("long_trem");
					capThisTrim = data.getString(key_before+"_this_time");
					capThisTrim = capThisTrim!=null&&!"".equals(capThisTrim.trim())?capThisTrim.trim():"--";
					thisTrim = data.getInt("this_time");
					// Set before sending 200 so that the handler's init call takes the rendering
					// branch.
					isOver = true;
					mHandler.sendEmptyMessage(200);
					
				} else {
					// 请求失败或其他
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);

				}
			} catch (Exception e) {
				// Any exception, including an unparseable response or a missing key, reports this
				// fixed text instead of the server's message.
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "查看详情页失败";
				mHandler.sendMessage(msg);
				return;
			}finally{
				// Also runs after the return in the catch block.
				isOver = true;
			}
		}
	}
	
	
}
