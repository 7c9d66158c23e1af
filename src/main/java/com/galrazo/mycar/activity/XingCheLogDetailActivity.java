/*
 * Shows the details of one driving trip. onCreate sets up a custom title bar and the layout.
 * initView binds the views and builds mHandler. getData then reads travel_id from the launching
 * Intent, shows the loading dialog and starts InitDataThread. The thread posts the parameters,
 * parses the JSON reply and sends mHandler either a what-200 message carrying the data object or a
 * RETURN_STATUS_FAILD message carrying a text; the handler fills the views or shows the text and
 * closes the screen. initView must run before getData, because the thread's messages go to
 * mHandler.
 */
package com.galrazo.mycar.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.utils.AppCheckUtil;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.HttpUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XingCheLogDetailActivity extends BaseActivity {

	private HandlerHelper				mHandler;

	private ImageView					mTopBackBtn;					// 顶部栏返回按钮
	private TextView					mTopTitle;						// 顶部标题

	/**
	 * These views are bound in initView and are filled only when a what-200 message arrives; until
	 * then they keep whatever the layout gives them.
	 */
	private TextView					log_detail_info;
	private TextView					log_detail_grade;
	private TextView					log_licheng_value_tv;
	private TextView					log_youhao_value_tv;
	private TextView					log_pingjun_cheshu_value_tv;
	private TextView					log_zuikuai_cheshu_value_tv;
	private TextView					log_ji_jiasu_value_tv;
	private TextView					log_ji_jiansu_value_tv;
	private TextView					log_pilao_jiashi_value_tv;
	private TextView					log_jizhuanwan_value_tv;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("travel_id", "驾驶详情");
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.detail_xingche_log);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_title2);
		initView();
		getData();
	}

	private void initView () {
		// 设置顶部
		mTopTitle = (TextView) findViewById(R.id.top_title_tv2);
		mTopTitle.setText("驾驶详情");
		mTopBackBtn = (ImageView) findViewById(R.id.top_left_back_btn2);
		mTopBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v) {
				finish();
			}
		});
		log_detail_info = (TextView) findViewById(R.id.log_detail_info);
		log_detail_grade = (TextView) findViewById(R.id.log_detail_grade);
		log_licheng_value_tv = (TextView) findViewById(R.id.log_licheng_value_tv);
		log_youhao_value_tv = (TextView) findViewById(R.id.log_youhao_value_tv);
		log_pingjun_cheshu_value_tv = (TextView) findViewById(R.id.log_pingjun_cheshu_value_tv);
		log_zuikuai_cheshu_value_tv = (TextView) findViewById(R.id.log_zuikuai_cheshu_value_tv);
		log_ji_jiasu_value_tv = (TextView) findViewById(R.id.log_ji_jiasu_value_tv);
		log_ji_jiansu_value_tv = (TextView) findViewById(R.id.log_ji_jiansu_value_tv);
		log_pilao_jiashi_value_tv = (TextView) findViewById(R.id.log_pilao_jiashi_value_tv);
		log_jizhuanwan_value_tv = (TextView) findViewById(R.id.log_jizhuanwan_value_tv);
		mHandler = new HandlerHelper(this) {

			@Override
			public void handleMessage (Message msg) {
				switch (msg.what) {
				case 200: // 网络请求成功
					// getString throws JSONException for a missing key, so every view after the
					// first missing field keeps its previous text.
					try {
						JSONObject obj = (JSONObject) msg.obj;
						// Joins day, time and mileage into one line; for example, a mileage of
						// 12.5 ends the line with 全程行驶12.5km.
						log_detail_info.setText(obj.getString("drive_day") + " " + obj.getString("drive_time") + " "
								+ "全程行驶" + obj.getString("mileage") + "km");
						log_detail_grade.setText("总评  " + AppCheckUtil.checkGrade(obj.getString("grade")));
						log_licheng_value_tv.setText(obj.getString("mileage"));
						log_youhao_value_tv.setText(obj.getString("average_oil"));
						log_pingjun_cheshu_value_tv.setText(obj.getString("average_speed"));
						log_zuikuai_cheshu_value_tv.setText(obj.getString("max_speed"));
						log_ji_jiasu_value_tv.setText(obj.getString("urgent_gas"));
						log_ji_jiansu_value_tv.setText(obj.getString("urgent_brake"));
						log_pilao_jiashi_value_tv.setText(obj.getString("fatigue_driving"));
						log_jizhuanwan_value_tv.setText(obj.getString("urgent_turn"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// The text is either the server's message field or the fixed 查询失败 set on a parse
				// error, and the screen closes after showing it.
				case Constants.RETURN_STATUS_FAILD:
					Toast.makeText(XingCheLogDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				// This sits outside the switch, so it runs for every message, including codes that
				// match no case, and the dialog opened in getData is hidden in each path.
				mDialogLoading.hide();
			}
		};
	}

	// 获取驾驶数据
	private void getData () {
		// 0 is both the default for an absent extra and the rejected value, so a trip whose id is
		// 0 cannot be opened.
		int travel_id = getIntent().getIntExtra("travel_id", 0);
		if (travel_id == 0) {
			Toast.makeText(XingCheLogDetailActivity.this, "记录ID不存在！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mDialogLoading.show();
		List<BasicNameValuePair> param = SessionApp.getBaseParame();
		Log.i("travel_id", travel_id + "");
		// travel_id is appended to the shared base parameters as a decimal string, so 42 is sent
		// as "42".
		param.add(new BasicNameValuePair("travel_id", travel_id + ""));
		new InitDataThread(param).start();
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// Only the first ACTION_DOWN of the back key closes the screen and held-key repeats are
		// ignored; the event still goes on to super in every case.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * 获取数据线程
	 */
	class InitDataThread extends Thread {

		/**
		 * The parameter list built by getData, which run posts unchanged.
		 */
		private List<BasicNameValuePair>	parame;

		public InitDataThread(List<BasicNameValuePair> parame){
			this.parame = parame;
		}

		@Override
		public void run () {
			String result = HttpUtil.postDataByUrl("http://api.example/Api/TravelLogDetail", parame, mContext);
			try {
				JSONObject res = new JSONObject(result);
				// Any code other than 200 becomes a failure message carrying the server's message
				// text; code 200 forwards only the nested data object.
				if (res.getInt("code") != 200) {
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);
				} else {
					JSONObject data = res.getJSONObject("data");
					Message msg = mHandler.obtainMessage();
					msg.what = 200;
					msg.obj = data;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or that lacks code, message or data, lands here
				// and is reported as a failure, so the handler still hides the dialog and closes
				// the screen.
				e.printStackTrace();
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "查询失败";
				mHandler.sendMessage(msg);
			}
		}
	}
}
