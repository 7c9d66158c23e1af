/*
 * Runs one activity screen that holds several panels in a single layout: a start panel, the result
 * panel of the run started from the main button, a maintenance-record list and a driving-analysis
 * panel. showLayoutPanel shows one panel at a time and showTopALlBtn sets the header buttons.
 * Click listeners start worker threads. Each thread makes a chain of HTTP POSTs through HttpUtil,
 * parses the JSON replies and posts Message objects to mHandler, which changes views only on the
 * UI thread. The two status fields are set by the listeners and the handler, and they block
 * navigation while a thread runs. Results also live in public static counters and in a
 * SharedPreferences file that initView reads back.
 */
package com.galrazo.mycar.activity;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.activity.R;
import com.galrazo.mycar.adapter.XingCheLogAdapter;
import com.galrazo.mycar.entity.XingCheLogEntity;
import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.progressbar.RoundProgressBar;
import com.galrazo.mycar.utils.AppCheckUtil;
import com.galrazo.mycar.utils.DateUtil;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.HttpUtil;
import com.galrazo.mycar.utils.XTPreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All panels come from main_tab_mycar and switch by visibility rather than by separate activities,
 * so views found in initView stay valid while the activity lives. The header views are taken from
 * MainActivity's window instead of this one.
 */
public class MyCarActivity extends BaseActivity {

	private ListView mBYHistoryListview;
	private LinearLayout mBaoyangPeriodLl, mIcarUpkeepLl;
	private LinearLayout mDrivingAnalyzeLl;
	private ScrollView mDrivingAnalyzeSv1;
	private RelativeLayout mDrivingAnalyzeRl2;
	private TextView mNeverXingCheLogInfoTv;
	private ListView xingCheLog_lv;

	ImageView tijian_bottom_btn_bg_jysysm_iv;

	ImageView mycar_icar_upkeep_btn_layout;

	ImageView mycar_driving_analyze_btn_layout;

	ImageView mycar_service_btn_layout;

	ImageView mycar_safe_driving_btn_layout;

	/** 加油剩余寿命 **/
	private RelativeLayout mycar_engine_life_btn_layout;

	/** 加油剩余寿命 进度条 **/
	private ProgressBar progressBar_engine;
	private TextView tijian_after_engine_info_tv;
	private ProgressBar progressBar_engine_by;
	private TextView tijian_after_engine_info_tv_by;
	private TextView mycar_engine_life_tv;
	private ImageView mTopBackBtn, mTopUserBtn, mTopShareBtn, mTopSettingBtn;
	private TextView mTopTitleTv;

	private RelativeLayout tijian_yuan_rl;
	/** 体检前 **/
	private RelativeLayout mMycarTijianBeforeRL;
	/** 体检后 **/
	private ScrollView mMycarTijianAfterSV;
	/** 修复进度 **/
	private ProgressBar mProgressBarXiufu;
	/** 修复进度文本提示 **/
	private TextView mYijianXiufuInfoTv;
	/** 修复描述文本提示 **/
	private TextView mTijianResultInfoTv;
	/** 体检按钮 **/
	private Button mMycarNowTijianBtn;
	/** 大圆体检结果 **/
	private TextView mycar_tijian_score_tv;
	/** 大圆百分号 **/
	private TextView mycar_tijian_score_danwei_tv;

	/**
	 * Holds LAST_TJ_DAY, the start time in milliseconds of the last run begun with STR_LJTJ, and
	 * LAST_TJ_SCORE, the last total score. initView reads both to fill the start panel, and the
	 * handler writes the score after each finished run.
	 */
	private SharedPreferences myCar_SP;
	// 小结
	private TextView tijian_after_fault_diagnosis_info_tv;
	private TextView tijian_after_power_system_info_tv;
	private TextView tijian_after_air_inflow_info_tv;
	private TextView tijian_after_idle_control_info_tv;
	private TextView tijian_after_discharge_info_tv;
	private TextView tijian_after_cooling_info_tv;

	/**
	 * FenxiThread and TijianThread step this ring directly from their own threads, not through
	 * mHandler, sleeping 30 ms between values.
	 */
	private RoundProgressBar mRoundProgressBar;

	/** 当前进度 */
	private int mProgress = 0;
	/** 0：初始化，2：正在体检中，4：体检完成，6：正在修复中，8：修复完成，-1：出错 */
	private int mTijianStatus = 0;
	/*** 0：初始化，102：正在分析中，108：分析完成，-101：分析出错 */
	private int mFenXiStatus = 0;

	/**
	 * Kept as a field so the anonymous listeners and the worker threads can pass the activity
	 * where a Context is needed.
	 */
	private Context mContext = this;

	/**
	 * 总分数
	 */
	public static int tijian_TotalScore;

	/**
	 * 故障码
	 */
	public static int tijian_GZMSUM = 0;

	/**
	 * 检测问题
	 */
	public static int tijian_WTSUM = 0;

	/**
	 * 修复问题数量
	 */
	public static int all_repair = 0;

	/**
	 * 需人工修复问题数量
	 */
	public static int manual_repair = 0;

	/**
	 * Rows of the result panel; each one opens a detail page through safeDrivingCL.
	 */
	private RelativeLayout sd_trouble_code_rl, sd_power_system_rl, sd_air_inflow_rl, sd_idle_control_rl,
			sd_discharge_rl, sd_cooling_rl;

	/**
	 * Backing list of baoyang_history_adapter. The handler refills this same instance with clear
	 * and addAll, because the SimpleAdapter keeps the reference it was given at construction;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Map<String, String>> mBYHistoryList = new ArrayList<Map<String, String>>();

	private SimpleAdapter baoyang_history_adapter;

	/**
	 * Rebuilt by initPopAddHistory on every initView call and shown from icarUpkeepCL.
	 */
	private PopupWindow mAddHistory;

	/**
	 * Replaced by a new PopupWindow on every tap of a maintenance row.
	 */
	private PopupWindow mModifyHistory;

	/**
	 * Seconds since the epoch, sent as save_time. The add and modify popups share this one field,
	 * so whichever popup last set it supplies the value.
	 */
	private long saveTime;

	/**
	 * FenxiThread fills this list on its own thread. The handler then wraps it in a new
	 * XingCheLogAdapter when FX_STATUS_FXZ_LOAD_LOG arrives. initDrivingAnalyzeView swaps in an
	 * empty list before each analysis.
	 */
	private ArrayList<XingCheLogEntity> mXCLogList;

	/**
	 * Created in initView. Worker threads send to whichever instance this field holds at the
	 * moment they send.
	 */
	private HandlerHelper mHandler;

	/**
	 * Holds the latest run started by the main button; each new run overwrites it.
	 */
	private TijianThread mTijianThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_mycar);
		// initView must come first. It creates mHandler, which the thread started by loadMycarData
		// posts to, and it finds every view the handler later touches.
		initView();
		loadUserInfo();
		loadMycarData();
	}

	/**
	 * 初始化我的爱车页面
	 */
	private void initView() {
		myCar_SP = getSharedPreferences(Constants.MYCAR_SP_NAME, MODE_PRIVATE);
		mProgress = 0;
		// The header bar belongs to MainActivity's window, so MainActivity.mMainActivityInstance
		// must already be set when this runs. Every listener attached here works on header views
		// that live outside this activity's layout.
		Window mainView = MainActivity.mMainActivityInstance.getWindow();
		mTopTitleTv = (TextView) mainView.findViewById(R.id.top_title_tv);
		mTopBackBtn = (ImageView) mainView.findViewById(R.id.top_left_back_btn);
		mTopUserBtn = (ImageView) mainView.findViewById(R.id.top_left_user_btn);
		mTopShareBtn = (ImageView) mainView.findViewById(R.id.top_right_share_btn);
		mTopSettingBtn = (ImageView) mainView.findViewById(R.id.top_right_setting_btn);
		mTopTitleTv.setText(R.string.app_name);
		mTopBackBtn.setOnClickListener(topPageBtnCL);
		mTopUserBtn.setOnClickListener(topPageBtnCL);
		mTopShareBtn.setOnClickListener(topPageBtnCL);
		mTopSettingBtn.setOnClickListener(topPageBtnCL);
		// Only the user button ends up visible, because showTopALlBtn hides the setting button
		// again after showing its arguments.
		showTopALlBtn(mTopUserBtn, mTopSettingBtn);
		// 加油剩余寿命
		mycar_engine_life_tv = (TextView) findViewById(R.id.mycar_engine_life_tv);

		mycar_engine_life_tv.setText(SessionApp.engine_life + "%");

		tijian_bottom_btn_bg_jysysm_iv = (ImageView) findViewById(R.id.tijian_bottom_btn_bg_jysysm_iv);

		// Picks the background image from SessionApp.engine_life. It runs again when
		// InitMyCarDataThread reports a new value.
		updateJYSYSM_BG();

		mycar_engine_life_btn_layout = (RelativeLayout) findViewById(R.id.mycar_engine_life_btn_layout);
		mycar_engine_life_btn_layout.setOnClickListener(initPageBtnCL);

		// 车联服务
		mycar_service_btn_layout = (ImageView) findViewById(R.id.mycar_service_btn_layout);
		mycar_service_btn_layout.setOnClickListener(initPageBtnCL);

		// 安全驾驶管理
		mycar_safe_driving_btn_layout = (ImageView) findViewById(R.id.mycar_safe_driving_btn_layout);
		mycar_safe_driving_btn_layout.setOnClickListener(initPageBtnCL);

		// 爱车保养管理
		mycar_icar_upkeep_btn_layout = (ImageView) findViewById(R.id.mycar_icar_upkeep_btn_layout);
		mycar_icar_upkeep_btn_layout.setOnClickListener(initPageBtnCL);

		// 驾驶行为分析
		mycar_driving_analyze_btn_layout = (ImageView) findViewById(R.id.mycar_driving_analyze_btn_layout);
		mycar_driving_analyze_btn_layout.setOnClickListener(initPageBtnCL);

		tijian_yuan_rl = (RelativeLayout) findViewById(R.id.tijian_yuan_rl);
		mMycarTijianBeforeRL = (RelativeLayout) findViewById(R.id.mycar_tijian_before_rl);
		mMycarTijianAfterSV = (ScrollView) findViewById(R.id.mycar_tijian_after_SV);
		mIcarUpkeepLl = (LinearLayout) findViewById(R.id.icar_upkeep_ll);
		mDrivingAnalyzeLl = (LinearLayout) findViewById(R.id.driving_analyze_ll);
		mDrivingAnalyzeSv1 = (ScrollView) findViewById(R.id.driving_analyze_sv1);
		mDrivingAnalyzeRl2 = (RelativeLayout) findViewById(R.id.driving_analyze_rl2);

		// Start state: the circle area and the panel shown before any run.
		showLayoutPanel(tijian_yuan_rl, mMycarTijianBeforeRL);

		sd_trouble_code_rl = (RelativeLayout) findViewById(R.id.sd_trouble_code_rl);
		sd_power_system_rl = (RelativeLayout) findViewById(R.id.sd_power_system_rl);
		sd_air_inflow_rl = (RelativeLayout) findViewById(R.id.sd_air_inflow_rl);
		sd_idle_control_rl = (RelativeLayout) findViewById(R.id.sd_idle_control_rl);
		sd_discharge_rl = (RelativeLayout) findViewById(R.id.sd_discharge_rl);
		sd_cooling_rl = (RelativeLayout) findViewById(R.id.sd_cooling_rl);

		// Every summary row shares one listener, which tells them apart by view id and refuses
		// clicks while a run is in progress.
		sd_trouble_code_rl.setOnClickListener(safeDrivingCL);
		sd_power_system_rl.setOnClickListener(safeDrivingCL);
		sd_air_inflow_rl.setOnClickListener(safeDrivingCL);
		sd_idle_control_rl.setOnClickListener(safeDrivingCL);
		sd_discharge_rl.setOnClickListener(safeDrivingCL);
		sd_cooling_rl.setOnClickListener(safeDrivingCL);

		// 发动机使用寿命
		progressBar_engine = (ProgressBar) findViewById(R.id.progressBar_engine);
		tijian_after_engine_info_tv = (TextView) findViewById(R.id.tijian_after_engine_info_tv);
		// Both engine bars read SessionApp.engine_life only here. The
		// RETURN_STATUS_LOAD_JYSYSM_SUC message later refreshes the text and image through
		// updateJYSYSM_BG, but not these bars.
		progressBar_engine.setProgress(SessionApp.engine_life);
		tijian_after_engine_info_tv.setText(SessionApp.engine_life + "%");

		// 进度条
		mProgressBarXiufu = (ProgressBar) findViewById(R.id.progressBar_xiufu);
		mTijianResultInfoTv = (TextView) findViewById(R.id.tijian_result_info_tv);
		mycar_tijian_score_tv = (TextView) findViewById(R.id.mycar_tijian_score_tv);
		mycar_tijian_score_danwei_tv = (TextView) findViewById(R.id.mycar_tijian_score_danwei_tv);

		// When LAST_TJ_DAY was never stored, the default is the current time, so both dates start
		// out nearly equal.
		Date lastTJDay = new Date(myCar_SP.getLong(Constants.LAST_TJ_DAY, new Date().getTime()));
		Long day = DateUtil.timeDifference(new Date(), lastTJDay).get("day");
		// Only a positive day count produces the reminder text; zero or a negative count clears
		// it.
		if (day > 0) {
			mTijianResultInfoTv.setText("您的爱车已经有" + day + "天没有体检，建议立即体检");
		} else {
			mTijianResultInfoTv.setText("");
		}
		// Shows the last stored total score, or 100 when no run has stored one yet.
		mycar_tijian_score_tv.setText(myCar_SP.getInt(Constants.LAST_TJ_SCORE, 100) + "");
		mycar_tijian_score_danwei_tv.setVisibility(View.VISIBLE);

		mYijianXiufuInfoTv = (TextView) findViewById(R.id.yijian_xiufu_info_tv);
		tijian_after_fault_diagnosis_info_tv = (TextView) findViewById(R.id.tijian_after_fault_diagnosis_info_tv);
		tijian_after_power_system_info_tv = (TextView) findViewById(R.id.tijian_after_power_system_info_tv);
		tijian_after_air_inflow_info_tv = (TextView) findViewById(R.id.tijian_after_air_inflow_info_tv);
		tijian_after_idle_control_info_tv = (TextView) findViewById(R.id.tijian_after_idle_control_info_tv);
		tijian_after_discharge_info_tv = (TextView) findViewById(R.id.tijian_after_discharge_info_tv);
		tijian_after_cooling_info_tv = (TextView) findViewById(R.id.tijian_after_cooling_info_tv);

		// 爱车保养管理
		mBaoyangPeriodLl = (LinearLayout) findViewById(R.id.baoyang_period_ll);
		// The period row opens BaoYangPeriodSettingActivity, and the add row opens mAddHistory.
		mBaoyangPeriodLl.setOnClickListener(icarUpkeepCL);

		LinearLayout baoyang_add_history = (LinearLayout) findViewById(R.id.baoyang_add_history);
		baoyang_add_history.setOnClickListener(icarUpkeepCL);

		mBYHistoryListview = (ListView) findViewById(R.id.baoyang_history_listview);

		// Builds the add popup now, so each initView call, including the one from the back button,
		// replaces mAddHistory with a fresh popup.
		initPopAddHistory();

		// Each row binds the map keys maintenance_time and mile to its two text views. record_id
		// and strtotime_time stay in the same map for the modify popup.
		baoyang_history_adapter = new SimpleAdapter(MyCarActivity.this, mBYHistoryList, R.layout.listitem_baoyang_log,
				new String[] { "maintenance_time", "mile" }, new int[] { R.id.lv_baoyang_date, R.id.lv_baoyang_mile });

		mBYHistoryListview.setAdapter(baoyang_history_adapter);

		mBYHistoryListview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mBYHistoryList directly, which matches because the adapter
				// shows that list in the same order.
				Map<String, String> bean = mBYHistoryList.get(position);
				LogText(bean.get("record_id") + "-" + bean.get("mile") + "-" + bean.get("maintenance_time") + "-"
						+ bean.get("strtotime_time"));
				showPopModifyHistory(bean);
			}
		});

		// OBD设备里程百分比
		progressBar_engine_by = (ProgressBar) findViewById(R.id.progressBar_engine_by);
		tijian_after_engine_info_tv_by = (TextView) findViewById(R.id.tijian_after_engine_info_tv_by);
		// Same one-time read of engine_life as the bar above, for the maintenance panel.
		progressBar_engine_by.setProgress(SessionApp.engine_life);
		tijian_after_engine_info_tv_by.setText(SessionApp.engine_life + "%");

		// 驾驶行为分析页面------------------------------

		initDrivingAnalyzeView();

		// 立即体检按钮
		mMycarNowTijianBtn = (Button) findViewById(R.id.mycar_now_tijian_btn);
		// The button's text is the state selector in initPageBtnCL, so it must start at STR_LJTJ
		// for the first click to begin a run.
		mMycarNowTijianBtn.setOnClickListener(initPageBtnCL);
		mMycarNowTijianBtn.setText(Constants.STR_LJTJ);
		mMycarNowTijianBtn.setEnabled(true);

		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);

		// Runs on the UI thread for every worker message. msg.what picks the branch, and msg.obj
		// carries a JSON object, JSON text, a list or plain text depending on the branch. The
		// finally block hides mDialogLoading after every message, including messages sent while no
		// dialog was showing.
		mHandler = new HandlerHelper(MyCarActivity.this) {
			@Override
			public void handleMessage(Message msg) {
				try {
					JSONObject rs = null;
					switch (msg.what) {
					case Constants.RETURN_STATUS_LOAD_JYSYSM_SUC:
						updateJYSYSM_BG();
						break;
					// Every worker failure arrives here. Both statuses become failed so the
					// listeners stop blocking, the main button is re-armed with STR_LJTJ, and the
					// no-log hint becomes visible.
					case Constants.RETURN_STATUS_FAILD:
						mFenXiStatus = Constants.FX_STATUS_FAILD;
						mTijianStatus = Constants.TJ_STATUS_FAILD;
						showToast(msg.obj);
						mNeverXingCheLogInfoTv.setVisibility(View.VISIBLE);
						mMycarNowTijianBtn.setText(Constants.STR_LJTJ);
						mMycarNowTijianBtn.setEnabled(true);
						// The statuses must be set before this call. topPageBtnCL takes the back
						// action only when neither status is in progress, so this simulated click
						// then rebuilds the start panel through initView and loadMycarData.
						if (mTopBackBtn.getVisibility() == View.VISIBLE)
							mTopBackBtn.performClick();
						break;
					// msg.obj is JSON text here, because FenxiThread sends res.getString("data").
					// Grades B and C get their own texts and any other grade takes the third
					// branch. Example: a grade of "c" matches the C branch because the comparison
					// ignores case.
					case Constants.FX_STATUS_FXZ_LOAD_GRADE:
						rs = new JSONObject(msg.obj.toString());
						mycar_tijian_score_danwei_tv.setVisibility(View.GONE);
						if ("B".equalsIgnoreCase(rs.getString("grade"))) {
							mycar_tijian_score_tv.setText("一般");
							mTijianResultInfoTv.setText("您的驾驶行为在全国车主中处于一般状态");
						} else if ("C".equalsIgnoreCase(rs.getString("grade"))) {
							mycar_tijian_score_tv.setText("糟糕");
							mTijianResultInfoTv.setText("很抱歉您的驾驶行为在全国车主中处于糟糕状态");
						} else {
							mycar_tijian_score_tv.setText("极佳");
							mTijianResultInfoTv.setText("恭喜您的驾驶行为在全国车主中处于极佳状态");
						}
						// With the label at STR_LJXY, the next main-button click shares a message
						// chosen by the score text set just above.
						mMycarNowTijianBtn.setText(Constants.STR_LJXY);
						mFenXiStatus = Constants.FX_STATUS_FXWC;
						break;
					case Constants.FX_STATUS_FXZ_LOAD_LOG:
						// A new adapter is built over mXCLogList on every load instead of
						// notifying an earlier one.
						XingCheLogAdapter mAdapter = new XingCheLogAdapter(mXCLogList, MyCarActivity.this);
						xingCheLog_lv.setAdapter(mAdapter);
						mNeverXingCheLogInfoTv.setVisibility(View.GONE);
						break;
					// The cast is unchecked. InitBYHistoryThread sends a List of String maps with
					// this code. An empty list still clears the old rows before the toast.
					case Constants.AC_STATUS_BYJL:
						mBYHistoryList.clear();
						mBYHistoryList.addAll((List<Map<String, String>>) msg.obj);
						baoyang_history_adapter.notifyDataSetChanged();
						if (mBYHistoryList.size() == 0) {
							Toast.makeText(MyCarActivity.this, "您暂时没有保养记录", Toast.LENGTH_SHORT).show();
						}
						break;
					case Constants.RETURN_STATUS_SHOWMSG:
						showToast(msg.obj);
						// This compares against the exact text FenxiThread sends for an empty log
						// array, so the two strings must change together.
						if ("您还没有行车日志".equals(msg.obj.toString())) {
							mNeverXingCheLogInfoTv.setVisibility(View.VISIBLE);
						} else {
							mNeverXingCheLogInfoTv.setVisibility(View.GONE);
						}

						break;
					// TijianThread sends this about every 30 ms to count the shown score up to the
					// final total.
					case Constants.REFRESH_SCORE:
						mycar_tijian_score_tv.setText(msg.obj.toString());
						break;
					// Reached after an ACTION_LJTJ run. TijianThread filled tijian_GZMSUM,
					// tijian_WTSUM and tijian_TotalScore before it sent this message.
					case Constants.LJTJ_SUCCESS:
						// 体检完成
						if (tijian_GZMSUM == 0) {
							tijian_after_fault_diagnosis_info_tv.setText("正常");
							tijian_after_fault_diagnosis_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_fault_diagnosis_info_tv.setText("有 " + tijian_GZMSUM + " 个");
							tijian_after_fault_diagnosis_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}
						// 记录本次体检值
						Editor editor = myCar_SP.edit();
						editor.putInt(Constants.LAST_TJ_SCORE, tijian_TotalScore);
						editor.commit();
						// With status TJ_STATUS_YJXF and label STR_YJXF, the next main-button
						// click starts an ACTION_YJXF run.
						mTijianStatus = Constants.TJ_STATUS_YJXF;
						mYijianXiufuInfoTv.setText(Constants.STR_TJWC);
						mMycarNowTijianBtn.setEnabled(true);
						mMycarNowTijianBtn.setText(Constants.STR_YJXF);

						// 检测提示文本
						mTijianResultInfoTv.setText("本次检测共发现" + tijian_WTSUM + "个问题");
						break;
					// Reached after an ACTION_YJXF run. The counts shown below come from the
					// static fields that TijianThread filled.
					case Constants.YJXF_SUCCESS_GET_GUZHANG_CODE:
						// 修复完成
						if (tijian_GZMSUM == 0) {
							tijian_after_fault_diagnosis_info_tv.setText("正常");
							tijian_after_fault_diagnosis_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_fault_diagnosis_info_tv.setText("有 " + tijian_GZMSUM + " 个");
							tijian_after_fault_diagnosis_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}

						// 记录本次体检值
						editor = myCar_SP.edit();
						editor.putInt(Constants.LAST_TJ_SCORE, tijian_TotalScore);
						editor.commit();

						// The button stays disabled from its click, and STR_XFWC matches none of
						// the label branches in initPageBtnCL, so no further run starts from here.
						mMycarNowTijianBtn.setText(Constants.STR_XFWC);
						// 检测提示文本
						mTijianResultInfoTv.setText(
								"本次共修复" + all_repair + "个问题,其中" + manual_repair + "个需人工修复");
						mTijianStatus = Constants.TJ_STATUS_XFWC;
						mYijianXiufuInfoTv.setText(Constants.STR_XFWC);
						break;
					// Both kinds of TijianThread run send the list object here. For each key, a
					// true result from AppCheckUtil.checkFlag gives the normal text in
					// textColor16, and anything else gives the red textColor14Red text.
					case Constants.YJXF_SUCCESS_GET_TIJIAN_DATA:
						rs = (JSONObject) msg.obj;
						if (AppCheckUtil.checkFlag(rs.get("VOL"))) {
							tijian_after_power_system_info_tv.setText("正常");
							tijian_after_power_system_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_power_system_info_tv.setText("1个问题需到店检修");
							tijian_after_power_system_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}
						if (AppCheckUtil.checkFlag(rs.get("TP"))) {
							tijian_after_air_inflow_info_tv.setText("正常");
							tijian_after_air_inflow_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_air_inflow_info_tv.setText("1个问题需到店检修");
							tijian_after_air_inflow_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}
						if (AppCheckUtil.checkFlag(rs.get("RPM"))) {
							tijian_after_idle_control_info_tv.setText("正常");
							tijian_after_idle_control_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_idle_control_info_tv.setText("1个问题需到店检修");
							tijian_after_idle_control_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}
						if (AppCheckUtil.checkFlag(rs.get("CAP"))) {
							tijian_after_discharge_info_tv.setText("正常");
							tijian_after_discharge_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_discharge_info_tv.setText("1个问题需到店检修");
							tijian_after_discharge_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}
						if (AppCheckUtil.checkFlag(rs.get("ECT"))) {
							tijian_after_cooling_info_tv.setText("正常");
							tijian_after_cooling_info_tv.setTextAppearance(mContext, R.style.textColor16);
						} else {
							tijian_after_cooling_info_tv.setText("1个问题需到店检修");
							tijian_after_cooling_info_tv.setTextAppearance(mContext, R.style.textColor14Red);
						}

						break;
					// The four FX_STATUS_FXZ_LOAD_7DATA branches share one pattern. Grade B gives
					// a 275-pixel bar, grade C a 185-pixel bar, and any other grade a full-width
					// bg_green2 bar with white value text. Example: average 12 with grade C shows
					// "12%" in zhaogaoColor at width 185.
					case Constants.FX_STATUS_FXZ_LOAD_7DATA_YDDS:
						JSONObject data_1101 = (JSONObject) msg.obj;
						result_value_1101_tv.setText(data_1101.getInt("average") + "%");
						ViewGroup.LayoutParams params = result_bg_1101_iv.getLayoutParams();
						if ("B".equalsIgnoreCase(data_1101.getString("grade"))) {
							result_bg_1101_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_shenhuise));
							params.width = 275;
							result_status_1101_tv.setText("一般");
							result_status_1101_tv.setTextColor(mResources.getColor(R.color.yibanColor));
							result_value_1101_tv.setTextColor(mResources.getColor(R.color.yibanColor));
						} else if ("C".equalsIgnoreCase(data_1101.getString("grade"))) {
							result_bg_1101_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_hongse));
							params.width = 185;
							result_status_1101_tv.setText("糟糕");
							result_status_1101_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
							result_value_1101_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
						} else {
							result_bg_1101_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
							params.width = LayoutParams.MATCH_PARENT;
							result_status_1101_tv.setText("极佳");
							result_status_1101_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
							result_value_1101_tv.setTextColor(Color.WHITE);
						}
						break;
					// Same pattern as the branch above, reading average_num instead of average and
					// appending the per-10-km unit.
					case Constants.FX_STATUS_FXZ_LOAD_7DATA_JAS:
						JSONObject data_1102 = (JSONObject) msg.obj;
						result_value_1102_tv.setText(data_1102.getInt("average_num") + "次/10公里");
						ViewGroup.LayoutParams params1102 = result_bg_1102_iv.getLayoutParams();
						if ("B".equalsIgnoreCase(data_1102.getString("grade"))) {
							result_bg_1102_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_shenhuise));
							params1102.width = 275;
							result_status_1102_tv.setText("一般");
							result_status_1102_tv.setTextColor(mResources.getColor(R.color.yibanColor));
							result_value_1102_tv.setTextColor(mResources.getColor(R.color.yibanColor));
						} else if ("C".equalsIgnoreCase(data_1102.getString("grade"))) {
							result_bg_1102_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_hongse));
							params1102.width = 185;
							result_status_1102_tv.setText("糟糕");
							result_status_1102_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
							result_value_1102_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
						} else {
							result_bg_1102_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
							params1102.width = LayoutParams.MATCH_PARENT;
							result_status_1102_tv.setText("极佳");
							result_status_1102_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
							result_value_1102_tv.setTextColor(Color.WHITE);
						}
						break;
					case Constants.FX_STATUS_FXZ_LOAD_7DATA_JJS:
						JSONObject data_1103 = (JSONObject) msg.obj;
						result_value_1103_tv.setText(data_1103.getInt("average_num") + "次/10公里");
						ViewGroup.LayoutParams params1103 = result_bg_1103_iv.getLayoutParams();
						if ("B".equalsIgnoreCase(data_1103.getString("grade"))) {
							result_bg_1103_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_shenhuise));
							params1103.width = 275;
							result_status_1103_tv.setText("一般");
							result_status_1103_tv.setTextColor(mResources.getColor(R.color.yibanColor));
							result_value_1103_tv.setTextColor(mResources.getColor(R.color.yibanColor));
						} else if ("C".equalsIgnoreCase(data_1103.getString("grade"))) {
							result_bg_1103_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_hongse));
							params1103.width = 185;
							result_status_1103_tv.setText("糟糕");
							result_status_1103_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
							result_value_1103_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
						} else {
							result_bg_1103_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
							params1103.width = LayoutParams.MATCH_PARENT;
							result_status_1103_tv.setText("极佳");
							result_status_1103_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
							result_value_1103_tv.setTextColor(Color.WHITE);
						}
						break;
					case Constants.FX_STATUS_FXZ_LOAD_7DATA_JZW:
						JSONObject data_1104 = (JSONObject) msg.obj;
						result_value_1104_tv.setText(data_1104.getInt("average_num") + "次/10公里");
						ViewGroup.LayoutParams params1104 = result_bg_1104_iv.getLayoutParams();
						if ("B".equalsIgnoreCase(data_1104.getString("grade"))) {
							result_bg_1104_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_shenhuise));
							params1104.width = 275;
							result_status_1104_tv.setText("一般");
							result_status_1104_tv.setTextColor(mResources.getColor(R.color.yibanColor));
							result_value_1104_tv.setTextColor(mResources.getColor(R.color.yibanColor));
						} else if ("C".equalsIgnoreCase(data_1104.getString("grade"))) {
							result_bg_1104_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_hongse));
							params1104.width = 185;
							result_status_1104_tv.setText("糟糕");
							result_status_1104_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
							result_value_1104_tv.setTextColor(mResources.getColor(R.color.zhaogaoColor));
						} else {
							result_bg_1104_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
							params1104.width = LayoutParams.MATCH_PARENT;
							result_status_1104_tv.setText("极佳");
							result_status_1104_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
							result_value_1104_tv.setTextColor(Color.WHITE);
						}
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					// Only JSONException is caught here; the finally still hides the dialog after
					// it.
					e.printStackTrace();
				} finally {
					mDialogLoading.hide();
				}
			}
		};
	}

	/**
	 * Chooses one of twelve images from SessionApp.engine_life. Exactly 100 and exactly 0 have
	 * their own images, and every other value uses integer division by 10. Example: 37 / 10 = 3
	 * selects the 30_40 image and 9 / 10 = 0 selects 0_10. A value such as 105 gives 10, matches
	 * no case and leaves the previous image.
	 */
	protected void updateJYSYSM_BG() {
		mycar_engine_life_tv.setText(SessionApp.engine_life + "%");
		if (SessionApp.engine_life == 100) {
			tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_100);
		} else if (SessionApp.engine_life == 0) {
			tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_0);
		} else {
			switch (SessionApp.engine_life / 10) {
			case 0:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_0_10);
				break;
			case 1:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_10_20);
				break;
			case 2:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_20_30);
				break;
			case 3:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_30_40);
				break;
			case 4:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_40_50);
				break;
			case 5:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_50_60);
				break;
			case 6:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_60_70);
				break;
			case 7:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_70_80);
				break;
			case 8:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_80_90);
				break;
			case 9:
				tijian_bottom_btn_bg_jysysm_iv.setImageResource(R.drawable.tijian_bottom_btn_bg_jysysm_90_100);
				break;
			}
		}
	}

	/**
	 * Tab headers of the analysis panel; drivingAnalyzeCL marks the selected tab with the bg_huise
	 * background.
	 */
	private TextView last7DayScore_tv;
	private TextView xingCheLog_tv;

	/**
	 * Rows 1101 to 1104 of the 7-day list. Their clicks go through drivingAnalyzeCL, which has no
	 * case for them, so they only show the wait toast during an analysis.
	 */
	private RelativeLayout driving_analyze_1101_rl;
	private RelativeLayout driving_analyze_1102_rl;
	private RelativeLayout driving_analyze_1103_rl;
	private RelativeLayout driving_analyze_1104_rl;

	/**
	 * Bar, value and label views per item. The handler sets their background, width, texts and
	 * colours from each FX_STATUS_FXZ_LOAD_7DATA message.
	 */
	private ImageView result_bg_1101_iv;
	private ImageView result_bg_1102_iv;
	private ImageView result_bg_1103_iv;
	private ImageView result_bg_1104_iv;
	private TextView result_value_1101_tv;
	private TextView result_value_1102_tv;
	private TextView result_value_1103_tv;
	private TextView result_value_1104_tv;
	private TextView result_status_1101_tv;
	private TextView result_status_1102_tv;
	private TextView result_status_1103_tv;
	private TextView result_status_1104_tv;

	/**
	 * Resets the analysis panel before each analysis: the first tab is selected, the no-log hint
	 * is hidden, and every bar shows full width, bg_green2 and zero values. It also replaces
	 * mXCLogList with an empty list, so it must run before FenxiThread starts filling the list.
	 */
	private void initDrivingAnalyzeView() {
		last7DayScore_tv = (TextView) findViewById(R.id.last7DayScore_tv);
		last7DayScore_tv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_huise));
		last7DayScore_tv.setOnClickListener(drivingAnalyzeCL);
		xingCheLog_tv = (TextView) findViewById(R.id.xingCheLog_tv);
		xingCheLog_tv.setOnClickListener(drivingAnalyzeCL);
		xingCheLog_tv.setBackgroundDrawable(null);

		mNeverXingCheLogInfoTv = (TextView) findViewById(R.id.neverXingCheLogInfo_tv);
		mNeverXingCheLogInfoTv.setVisibility(View.GONE);

		// 1101
		driving_analyze_1101_rl = (RelativeLayout) findViewById(R.id.driving_analyze_1101_rl);
		result_bg_1101_iv = (ImageView) findViewById(R.id.result_bg_1101_iv);
		result_value_1101_tv = (TextView) findViewById(R.id.result_value_1101_tv);
		result_status_1101_tv = (TextView) findViewById(R.id.result_status_1101_tv);
		driving_analyze_1101_rl.setOnClickListener(drivingAnalyzeCL);

		// params is the bar's own LayoutParams object, so changing its width changes that bar.
		ViewGroup.LayoutParams params = result_bg_1101_iv.getLayoutParams();
		result_bg_1101_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
		params.width = LayoutParams.MATCH_PARENT;
		result_value_1101_tv.setText("0%");
		result_status_1101_tv.setText("极佳");
		result_status_1101_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
		result_value_1101_tv.setTextColor(Color.WHITE);

		// 1102
		driving_analyze_1102_rl = (RelativeLayout) findViewById(R.id.driving_analyze_1102_rl);
		result_bg_1102_iv = (ImageView) findViewById(R.id.result_bg_1102_iv);
		result_value_1102_tv = (TextView) findViewById(R.id.result_value_1102_tv);
		result_status_1102_tv = (TextView) findViewById(R.id.result_status_1102_tv);
		driving_analyze_1102_rl.setOnClickListener(drivingAnalyzeCL);

		params = result_bg_1102_iv.getLayoutParams();
		result_bg_1102_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
		params.width = LayoutParams.MATCH_PARENT;
		result_value_1102_tv.setText("0次/10公里");
		result_status_1102_tv.setText("极佳");
		result_status_1102_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
		result_value_1102_tv.setTextColor(Color.WHITE);

		// 1103
		driving_analyze_1103_rl = (RelativeLayout) findViewById(R.id.driving_analyze_1103_rl);
		result_bg_1103_iv = (ImageView) findViewById(R.id.result_bg_1103_iv);
		result_value_1103_tv = (TextView) findViewById(R.id.result_value_1103_tv);
		result_status_1103_tv = (TextView) findViewById(R.id.result_status_1103_tv);
		driving_analyze_1103_rl.setOnClickListener(drivingAnalyzeCL);

		params = result_bg_1103_iv.getLayoutParams();
		result_bg_1103_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
		params.width = LayoutParams.MATCH_PARENT;
		result_value_1103_tv.setText("0次/10公里");
		result_status_1103_tv.setText("极佳");
		result_status_1103_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
		result_value_1103_tv.setTextColor(Color.WHITE);

		// 1104
		driving_analyze_1104_rl = (RelativeLayout) findViewById(R.id.driving_analyze_1104_rl);
		result_bg_1104_iv = (ImageView) findViewById(R.id.result_bg_1104_iv);
		result_value_1104_tv = (TextView) findViewById(R.id.result_value_1104_tv);
		result_status_1104_tv = (TextView) findViewById(R.id.result_status_1104_tv);
		driving_analyze_1104_rl.setOnClickListener(drivingAnalyzeCL);

		params = result_bg_1104_iv.getLayoutParams();
		result_bg_1104_iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_green2));
		params.width = LayoutParams.MATCH_PARENT;
		result_value_1104_tv.setText("0次/10公里");
		result_status_1104_tv.setText("极佳");
		result_status_1104_tv.setTextColor(mResources.getColor(R.color.jijiaColor));
		result_value_1104_tv.setTextColor(Color.WHITE);

		// A new empty list. Any earlier XingCheLogAdapter keeps the old list, while FenxiThread
		// and the row click use this field.
		mXCLogList = new ArrayList<XingCheLogEntity>();

		xingCheLog_lv = (ListView) findViewById(R.id.xingCheLog_lv);
		xingCheLog_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCarActivity.this, XingCheLogDetailActivity.class);
				// Reads the field at click time, so the index refers to the list loaded by the
				// latest analysis.
				intent.putExtra("travel_id", mXCLogList.get(position).getTravel_id());
				startActivity(intent);
			}
		});
	}

	// ///// 通用页面跳转事件///////////////////////////////////////////////
	View.OnClickListener topPageBtnCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Header clicks are refused while any run is in progress, so the panels and statuses
			// are not rebuilt while a worker thread still posts to them.
			if (mTijianStatus == Constants.TJ_STATUS_TJZ) {
				Toast.makeText(mContext, "正在体检中，请等待", Toast.LENGTH_SHORT).show();
			} else if (mTijianStatus == Constants.TJ_STATUS_XFZ) {
				Toast.makeText(mContext, "正在修复中，请等待", Toast.LENGTH_SHORT).show();
			} else if (mFenXiStatus == Constants.FX_STATUS_FXZ) {
				Toast.makeText(mContext, "正在分析中，请等待", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.top_left_back_btn:
					// Back rebuilds the whole screen. initView resets the panels, the header, the
					// add popup and mHandler, and loadMycarData fetches engine_life again.
					initView();
					loadMycarData();
					break;
				case R.id.top_left_user_btn:
					intent = new Intent(MyCarActivity.this, XTPersonCenterActivity.class);
					break;
				case R.id.top_right_setting_btn:
					// The setting button only shows a toast. showTopALlBtn also keeps it hidden.
					Toast.makeText(mContext, "Sorry!此功能待开发", Toast.LENGTH_SHORT).show();
					break;
				case R.id.top_right_share_btn:
					showShare(mResources.getString(R.string.msg_welcome), getWindow().getDecorView());
					break;
				default:
					break;
				}
				// Only the user button sets an intent; the other branches act in place.
				if (intent != null)
					startActivity(intent);
			}

		}
	};

	// ///// 各个页面跳转事件///////////////////////////////////////////////
	View.OnClickListener initPageBtnCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The serial id check comes first, so without an id no branch runs, not even the panel
			// switches.
			if (SessionApp.isNullSerialId()) {
				showSerialIdDialog();
			} else if (mTijianStatus == Constants.TJ_STATUS_TJZ) {
				Toast.makeText(mContext, "正在体检中，请等待", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = null;
				switch (v.getId()) {
				// 立即体检按钮
				case R.id.mycar_now_tijian_btn:
					// The button is disabled first so a second tap cannot start another thread.
					// The LJTJ success message and the failure message enable it again.
					mMycarNowTijianBtn.setEnabled(false);
					// The current label selects the action. STR_LJTJ starts a run with
					// filter_status before, STR_YJXF starts one with after, and STR_LJXY shares
					// the analysis result.
					if (mMycarNowTijianBtn.getText().equals(Constants.STR_LJTJ)) {
						mTijianResultInfoTv.setText("");
						// initIng sets the label to STR_XFZ, so the next line replaces it with
						// STR_TJZ for this kind of run.
						initIng(Constants.STR_TJZ);
						mMycarNowTijianBtn.setText(Constants.STR_TJZ);
						Editor editor = myCar_SP.edit();
						// The start time is stored now, before the run finishes. The day count on
						// the start panel therefore counts from the start of the last run, even a
						// failed one.
						editor.putLong(Constants.LAST_TJ_DAY, new Date().getTime());
						editor.commit();

						// The status is set before the thread starts, so every listener already
						// blocks when the first worker message arrives.
						mTijianStatus = Constants.TJ_STATUS_TJZ;
						List<BasicNameValuePair> parame = SessionApp.getBaseParame();
						parame.add(new BasicNameValuePair("filter_status", "before"));
						mTijianThread = new TijianThread(parame, Constants.ACTION_LJTJ);
						mTijianThread.start();
					} else if (mMycarNowTijianBtn.getText().equals(Constants.STR_YJXF)) {
						mTijianResultInfoTv.setText("");
						initIng(Constants.STR_XFZ);
						mTijianStatus = Constants.TJ_STATUS_XFZ;
						List<BasicNameValuePair> parame = SessionApp.getBaseParame();
						parame.add(new BasicNameValuePair("filter_status", "after"));
						mTijianThread = new TijianThread(parame, Constants.ACTION_YJXF);
						mTijianThread.start();
					} else if (mMycarNowTijianBtn.getText().equals(Constants.STR_LJXY)) {
						// No thread runs for sharing, so the button is enabled again at once.
						mMycarNowTijianBtn.setEnabled(true);
						// The share text follows the label set by the FX_STATUS_FXZ_LOAD_GRADE
						// branch.
						if (mycar_tijian_score_tv.getText().toString().equals("一般")) {
							showShare(mResources.getString(R.string.msg_b), getWindow().getDecorView());
						} else if (mycar_tijian_score_tv.getText().toString().equals("糟糕")) {
							showShare(mResources.getString(R.string.msg_c), getWindow().getDecorView());
						} else {
							showShare(mResources.getString(R.string.msg_a), getWindow().getDecorView());
						}
					}

					break;
				// 加油剩余寿命
				case R.id.mycar_engine_life_btn_layout:
				// The engine life tile falls through to this case and opens the same maintenance
				// panel.
				case R.id.mycar_icar_upkeep_btn_layout:
					mTopTitleTv.setText("爱车保养管理");
					showTopALlBtn(mTopBackBtn);
					showLayoutPanel(mIcarUpkeepLl);
					// Shows the loading dialog and starts InitBYHistoryThread. The handler hides
					// the dialog when the thread's message arrives.
					loadBYLogData();
					break;
				// 车联服务
				case R.id.mycar_service_btn_layout:
					// Opens the service page in a browser through an ACTION_VIEW intent.
					Uri uri = Uri.parse("http://www.obd-service.example");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
					break;
				// 安全驾驶管理
				case R.id.mycar_safe_driving_btn_layout:
					// Only TJ_STATUS_YJXF and TJ_STATUS_XFWC reopen the result panel. A status
					// below TJ_STATUS_YJXF gets a prompt and returns, and any other status leaves
					// the screen as it is.
					if (mTijianStatus < Constants.TJ_STATUS_YJXF) {
						Toast.makeText(mContext, "请先体检", Toast.LENGTH_SHORT).show();
						return;
					} else if (mTijianStatus == Constants.TJ_STATUS_YJXF) {
						mTopTitleTv.setText("安全驾驶管理");
						mTopShareBtn.setVisibility(View.VISIBLE);
						showTopALlBtn(mTopBackBtn, mTopShareBtn);
						showLayoutPanel(tijian_yuan_rl, mMycarTijianAfterSV);
						mMycarNowTijianBtn.setText(Constants.STR_YJXF);
						mMycarNowTijianBtn.setEnabled(false);

						mTijianResultInfoTv.setText("本次检测共发现" + tijian_WTSUM + "个问题");
						mycar_tijian_score_tv.setText(tijian_TotalScore + "");
						mYijianXiufuInfoTv.setText(Constants.STR_TJWC);
					} else if (mTijianStatus == Constants.TJ_STATUS_XFWC) {
						mTopTitleTv.setText("安全驾驶管理");
						mTopShareBtn.setVisibility(View.VISIBLE);
						showTopALlBtn(mTopBackBtn, mTopShareBtn);
						showLayoutPanel(tijian_yuan_rl, mMycarTijianAfterSV);
						mMycarNowTijianBtn.setText(Constants.STR_XFWC);
						mMycarNowTijianBtn.setEnabled(false);
						// 检测提示文本
						mTijianResultInfoTv
								.setText("本次共修复" + all_repair + "个问题,其中" + manual_repair + "个需人工修复");
						mycar_tijian_score_tv.setText(tijian_TotalScore + "");
						mYijianXiufuInfoTv.setText(Constants.STR_XFWC);
					}
					break;
				// 驾驶行为分析
				case R.id.mycar_driving_analyze_btn_layout:

					mTopTitleTv.setText("驾驶行为分析");
					// The status is set before the thread starts, so topPageBtnCL and
					// drivingAnalyzeCL refuse clicks until the handler gets the grade message or a
					// failure.
					mFenXiStatus = Constants.FX_STATUS_FXZ;
					showTopALlBtn(mTopBackBtn);
					// The reset must come before the thread, because it replaces mXCLogList.
					initDrivingAnalyzeView();
					showLayoutPanel(tijian_yuan_rl, mDrivingAnalyzeLl, mDrivingAnalyzeSv1);
					mMycarNowTijianBtn.setText(Constants.STR_FXZ);
					mTijianResultInfoTv.setText("");
					// Each analysis gets a fresh list from SessionApp.getBaseParame(), which the
					// thread then extends.
					new FenxiThread(SessionApp.getBaseParame()).start();

					break;
				default:
					break;
				}
				if (intent != null)
					startActivity(intent);
			}
		}
	};

	/**
	 * 爱车保养管理事件侦听
	 */
	OnClickListener icarUpkeepCL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.baoyang_period_ll:
				intent = new Intent(MyCarActivity.this, BaoYangPeriodSettingActivity.class);
				break;
			case R.id.baoyang_add_history:
				// mAddHistory already exists after initView. The popup is anchored on a newly
				// inflated layout rather than on a view on screen.
				if (mAddHistory != null) {
					if (!mAddHistory.isShowing()) {
						View rootView = LayoutInflater.from(MyCarActivity.this)
								.inflate(R.layout.xt_layout_add_baoyang_history, null);
						mAddHistory.showAsDropDown(rootView);
					}
				}
				break;
			default:
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	/**
	 * 安全驾驶管理事件侦听
	 */
	OnClickListener safeDrivingCL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Detail pages are blocked only while a run is in progress; before any run or after a
			// failure they still open.
			if (mTijianStatus == Constants.TJ_STATUS_XFZ) {
				showToast("请等待修复完成");
			} else if (mTijianStatus == Constants.TJ_STATUS_TJZ) {
				showToast("请等待体检完成");
			} else {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.sd_trouble_code_rl:
					intent = new Intent(MyCarActivity.this, TroubleCodeDetailActivity.class);
					// SD_ACTION tells the trouble-code page which filter applies. TJ_STATUS_YJXF
					// means only the first run has finished, so it passes before; every other
					// status passes after.
					if (mTijianStatus == Constants.TJ_STATUS_YJXF)
						intent.putExtra("SD_ACTION", "before");
					else
						intent.putExtra("SD_ACTION", "after");
					break;
				case R.id.sd_power_system_rl:
					intent = new Intent(MyCarActivity.this, SafeDrivingDetailActivity.class);
					intent.putExtra("SD_ACTION", Constants.SD_ACTION_POWER);
					break;
				case R.id.sd_air_inflow_rl:
					intent = new Intent(MyCarActivity.this, SafeDrivingDetailActivity.class);
					intent.putExtra("SD_ACTION", Constants.SD_ACTION_AIR);
					break;
				case R.id.sd_idle_control_rl:
					intent = new Intent(MyCarActivity.this, SafeDrivingDetailActivity.class);
					intent.putExtra("SD_ACTION", Constants.SD_ACTION_IDLE);
					break;
				case R.id.sd_discharge_rl:
					intent = new Intent(MyCarActivity.this, SafeDrivingDetailActivity.class);
					intent.putExtra("SD_ACTION", Constants.SD_ACTION_EMISSION);
					break;
				case R.id.sd_cooling_rl:
					intent = new Intent(MyCarActivity.this, SafeDrivingDetailActivity.class);
					intent.putExtra("SD_ACTION", Constants.SD_ACTION_COOLING);
					break;
				default:
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 驾驶行为分析事件侦听
	 */
	OnClickListener drivingAnalyzeCL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The two tabs swap the 7-day list and the log list. intent always stays null, so
			// nothing starts from this listener.
			if (mFenXiStatus == Constants.FX_STATUS_FXZ) {
				Toast.makeText(mContext, "正在分析中，请等待", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.last7DayScore_tv:
					last7DayScore_tv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_huise));
					xingCheLog_tv.setBackgroundDrawable(null);

					mDrivingAnalyzeSv1.setVisibility(View.VISIBLE);
					mDrivingAnalyzeRl2.setVisibility(View.GONE);
					break;
				case R.id.xingCheLog_tv:

					xingCheLog_tv.setBackgroundDrawable(mResources.getDrawable(R.drawable.bg_huise));
					last7DayScore_tv.setBackgroundDrawable(null);

					mDrivingAnalyzeSv1.setVisibility(View.GONE);
					mDrivingAnalyzeRl2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				if (intent != null)
					startActivity(intent);
			}
		}
	};

	/**
	 * 正在处理状态
	 */
	public void initIng(String ing) {
		// Puts the result panel into its waiting look: the header shows back and share, the start
		// panel gives way to the result panel, and every summary row shows the given word in
		// textColor16.
		mTopTitleTv.setText("安全驾驶管理");

		mTopBackBtn.setVisibility(View.VISIBLE);
		mTopShareBtn.setVisibility(View.VISIBLE);
		mTopUserBtn.setVisibility(View.GONE);
		mTopSettingBtn.setVisibility(View.GONE);

		mMycarTijianBeforeRL.setVisibility(View.GONE);
		mMycarTijianAfterSV.setVisibility(View.VISIBLE);

		mYijianXiufuInfoTv.setText("正在" + ing + "，请稍后...");
		// The label is always STR_XFZ here; the caller overrides it when an ACTION_LJTJ run needs
		// STR_TJZ.
		mMycarNowTijianBtn.setText(Constants.STR_XFZ);

		tijian_after_fault_diagnosis_info_tv.setText(ing);
		tijian_after_fault_diagnosis_info_tv.setTextAppearance(mContext, R.style.textColor16);

		tijian_after_power_system_info_tv.setText(ing);
		tijian_after_power_system_info_tv.setTextAppearance(mContext, R.style.textColor16);

		tijian_after_air_inflow_info_tv.setText(ing);
		tijian_after_air_inflow_info_tv.setTextAppearance(mContext, R.style.textColor16);

		tijian_after_idle_control_info_tv.setText(ing);
		tijian_after_idle_control_info_tv.setTextAppearance(mContext, R.style.textColor16);

		tijian_after_discharge_info_tv.setText(ing);
		tijian_after_discharge_info_tv.setTextAppearance(mContext, R.style.textColor16);

		tijian_after_cooling_info_tv.setText(ing);
		tijian_after_cooling_info_tv.setTextAppearance(mContext, R.style.textColor16);
	}

	/**
	 * 切换显示面板
	 *
	 * @param viewArr
	 */
	private void showLayoutPanel(View... viewArr) {
		// Hides the seven known panels and then shows exactly the views passed in, so callers must
		// list every view of the target, parents included. Example:
		// showLayoutPanel(tijian_yuan_rl, mMycarTijianAfterSV) leaves only the circle area and the
		// result panel visible.
		tijian_yuan_rl.setVisibility(View.GONE);
		mMycarTijianBeforeRL.setVisibility(View.GONE);
		mMycarTijianAfterSV.setVisibility(View.GONE);
		mIcarUpkeepLl.setVisibility(View.GONE);
		mDrivingAnalyzeLl.setVisibility(View.GONE);
		mDrivingAnalyzeSv1.setVisibility(View.GONE);
		mDrivingAnalyzeRl2.setVisibility(View.GONE);
		for (int i = 0; i < viewArr.length; i++) {
			viewArr[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 控制顶部按钮显示/隐藏
	 *
	 * @param viewArr
	 */
	private void showTopALlBtn(View... viewArr) {
		// Hides all four header buttons and shows the ones passed.
		mTopBackBtn.setVisibility(View.GONE);
		mTopShareBtn.setVisibility(View.GONE);
		mTopUserBtn.setVisibility(View.GONE);
		mTopSettingBtn.setVisibility(View.GONE);
		for (int i = 0; i < viewArr.length; i++) {
			viewArr[i].setVisibility(View.VISIBLE);
		}
		// The setting button is hidden again after the loop, so it never stays visible through
		// this method.
		mTopSettingBtn.setVisibility(View.GONE);
	}

	private void showToast(Object o) {
		// A null message is dropped silently; any other object shows its toString text.
		if (o != null) {
			Toast.makeText(MyCarActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分析主体线程
	 */
	class FenxiThread extends Thread {

		/**
		 * The list from SessionApp.getBaseParame(). The run appends warning_type pairs to it and
		 * reuses it for every request.
		 */
		List<BasicNameValuePair> parame;

		public FenxiThread(List<BasicNameValuePair> parame) {
			this.parame = parame;
		}

		/**
		 * 开始分析
		 */
		@Override
		public void run() {
			// 进度0 - 10
			mProgress = 0;
			// This first stretch of the ring, 0 to 9, takes about 0.3 s before any request is
			// made.
			while (mProgress < 10) {
				mRoundProgressBar.setProgress(mProgress);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
				mProgress++;
			}
			// Five POSTs run in a fixed order, and each starts only after the previous reply has
			// code 200. Each success sends its data to mHandler at once. A non-200 reply sends
			// RETURN_STATUS_FAILD with the server's message and ends the chain.
			try {
				// 进度10 - 25
				while (mProgress < 25) {
					mRoundProgressBar.setProgress(mProgress);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
					}
					mProgress++;
				}
				// 怠速分析 start-------------------------------------
				String resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/Idling", parame, mContext);
				JSONObject res = new JSONObject(resStr);
				if (res.getInt("code") == 200) {
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.FX_STATUS_FXZ_LOAD_7DATA_YDDS;
					msg.obj = res.getJSONObject("data");
					mHandler.sendMessage(msg);
					// 怠速分析 end-------------------------------------
					// 急加速 start----------------------------------
					BasicNameValuePair warningType = new BasicNameValuePair("warning_type", "A9");
					// The pair is added to the shared list, so this request and every later one in
					// the run carry warning_type A9. The next steps add AA and AB to the same
					// list.
					parame.add(warningType);

					// 进度25 - 50
					while (mProgress < 50) {
						mRoundProgressBar.setProgress(mProgress);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
						}
						mProgress++;
					}
					// The 1102 bar's data comes from this reply.
					resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/Warning", parame, mContext);
					res = new JSONObject(resStr);
					if (res.getInt("code") == 200) {
						msg = mHandler.obtainMessage();
						msg.what = Constants.FX_STATUS_FXZ_LOAD_7DATA_JAS;
						msg.obj = res.getJSONObject("data");
						mHandler.sendMessage(msg);
						// 急加速 end----------------------------------
						// 急减速 start----------------------------------
						// 进度50 - 75
						while (mProgress < 75) {
							mRoundProgressBar.setProgress(mProgress);
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
							}
							mProgress++;
						}
						warningType = new BasicNameValuePair("warning_type", "AA");
						parame.add(warningType);

						// At this point parame holds both the A9 and the AA pair.
						resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/Warning", parame, mContext);
						res = new JSONObject(resStr);
						if (res.getInt("code") == 200) {
							msg = mHandler.obtainMessage();
							msg.what = Constants.FX_STATUS_FXZ_LOAD_7DATA_JJS;
							msg.obj = res.getJSONObject("data");
							mHandler.sendMessage(msg);
							// 急减速 end----------------------------------
							// 急转弯 start----------------------------------
							warningType = new BasicNameValuePair("warning_type", "AB");
							parame.add(warningType);

							resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/Warning", parame, mContext);
							res = new JSONObject(resStr);
							if (res.getInt("code") == 200) {
								msg = mHandler.obtainMessage();
								msg.what = Constants.FX_STATUS_FXZ_LOAD_7DATA_JZW;
								msg.obj = res.getJSONObject("data");
								mHandler.sendMessage(msg);
								// 急转弯 end----------------------------------
								// 行车日志列表
								resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/TravelLog", parame,
										mContext);
								res = new JSONObject(resStr);
								// The travel-log reply goes through the same code check before its
								// list is read.
								if (res.getInt("code") == 200) {
									JSONArray xclog = res.getJSONObject("data").getJSONArray("list");
									// 有行车日志
									if (xclog != null && xclog.length() != 0) {
										// The list is cleared and filled on this thread. The
										// handler reads it only after FX_STATUS_FXZ_LOAD_LOG
										// arrives.
										mXCLogList.clear();
										for (int i = 0; i < xclog.length(); i++) {
											JSONObject xclog_itemJsonOBJ = xclog.getJSONObject(i);
											XingCheLogEntity entity = new XingCheLogEntity();

											entity.setTravel_id(xclog_itemJsonOBJ.getInt("travel_id"));
											entity.setGrade(xclog_itemJsonOBJ.getString("grade"));
											entity.setDrive_day(xclog_itemJsonOBJ.getString("drive_day"));
											entity.setDrive_week(xclog_itemJsonOBJ.getString("drive_week"));
											entity.setDrive_time(xclog_itemJsonOBJ.getString("drive_time"));
											entity.setMileage(xclog_itemJsonOBJ.getDouble("mileage"));
											entity.setAverage_speed(xclog_itemJsonOBJ.getDouble("average_speed"));
											mXCLogList.add(entity);
										}
										msg = mHandler.obtainMessage();
										msg.what = Constants.FX_STATUS_FXZ_LOAD_LOG;
										mHandler.sendMessage(msg);
									}
									// 没有行车日志 start------------
									else {
										// An empty array sends the text that the
										// RETURN_STATUS_SHOWMSG branch matches to show the no-log
										// hint.
										msg = mHandler.obtainMessage();
										msg.what = Constants.RETURN_STATUS_SHOWMSG;
										msg.obj = "您还没有行车日志";
										mHandler.sendMessage(msg);
									}
									// 没有行车日志 end------------
									// 扣分项 start----------
									resStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/DrivingGrade",
											parame, mContext);
									// A success here is the only outcome that leads to
									// FX_STATUS_FXWC; every other outcome of the run sends
									// RETURN_STATUS_FAILD.
									res = new JSONObject(resStr);
									if (res.getInt("code") == 200) {
										// 进度75 - 100
										while (mProgress <= 100) {
											// The <= 100 bound makes the last drawn value 100 and
											// leaves mProgress at 101 until the finally resets it.
											mRoundProgressBar.setProgress(mProgress);
											try {
												Thread.sleep(30);
											} catch (InterruptedException e) {
											}
											mProgress++;
										}

										msg = mHandler.obtainMessage();
										msg.what = Constants.FX_STATUS_FXZ_LOAD_GRADE;
										// getString returns the data object's JSON text, which the
										// handler parses again with new JSONObject.
										msg.obj = res.getString("data");
										mHandler.sendMessage(msg);
									}
									// 扣分项 end----------
									else {
										// service error
										msg = mHandler.obtainMessage();
										msg.what = Constants.RETURN_STATUS_FAILD;
										msg.obj = res.getString("message");
										mHandler.sendMessage(msg);
									}
								} else {
									msg = mHandler.obtainMessage();
									msg.what = Constants.RETURN_STATUS_FAILD;
									msg.obj = res.getString("message");
									mHandler.sendMessage(msg);
								}
							} else {
								msg = mHandler.obtainMessage();
								msg.what = Constants.RETURN_STATUS_FAILD;
								msg.obj = res.getString("message");
								mHandler.sendMessage(msg);
							}
						} else {
							msg = mHandler.obtainMessage();
							msg.what = Constants.RETURN_STATUS_FAILD;
							msg.obj = res.getString("message");
							mHandler.sendMessage(msg);
						}
					} else {
						msg = mHandler.obtainMessage();
						msg.what = Constants.RETURN_STATUS_FAILD;
						msg.obj = res.getString("message");
						mHandler.sendMessage(msg);
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception in the chain ends here with a fixed message, including org.json
				// errors for missing keys.
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "分析出错";
				mHandler.sendMessage(msg);
			} finally {
				// Runs after the final message is queued, so the ring returns to 0 whether the run
				// succeeded or failed.
				mProgress = 0;
				mRoundProgressBar.setProgress(0);
			}
		}

	}

	/**
	 * 体检线程类
	 */
	class TijianThread extends Thread {
		/**
		 * Built with filter_status before for ACTION_LJTJ or after for ACTION_YJXF.
		 */
		List<BasicNameValuePair> parame;
		private String actionType;

		public TijianThread(List<BasicNameValuePair> parame, String actionType) {
			this.parame = parame;
			this.actionType = actionType;
		}

		@Override
		public void run() {
			try {
				// 一键修复 start-----------------------------------
				if (Constants.ACTION_YJXF.equals(actionType)) {
					// Only ACTION_YJXF runs this extra first POST. Its all_repair and
					// manual_repair counts go to the static fields that the repair message shows.
					// A non-200 reply sends a fixed failure text and returns before any other
					// request.
					String str = HttpUtil.postDataByUrl("http://obd-service.example/Api/Repair", parame, mContext);
					JSONObject res = new JSONObject(str);
					if (res.getInt("code") != 200) {
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.RETURN_STATUS_FAILD;
						msg.obj = "修复失败";
						mHandler.sendMessage(msg);
						return;
					} else {
						all_repair = res.getInt("all_repair");
						manual_repair = res.getInt("manual_repair");
					}
				}
				// 一键修复 end-----------------------------------

				// 设备故障码数量
				String str = HttpUtil.postDataByUrl("http://obd-service.example/Api/TroubleNum", parame, mContext);
				// Both kinds of run continue with three POSTs in order. The static counters fill
				// step by step, and the handler reads them only after the final message.
				JSONObject res = new JSONObject(str);
				if (res.getInt("code") != 200) {
					// service error
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);
				} else {
					// tijian_GZMSUM decides whether the fault row shows normal or a count in the
					// two success branches.
					tijian_GZMSUM = res.getJSONObject("data").getInt("trouble_code_num");

					// 动力示意核心数据
					String physicalStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/Physical", parame,
							mContext);
					JSONObject physicalRes = new JSONObject(physicalStr);
					if (physicalRes.getInt("code") != 200) {
						// service error
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.RETURN_STATUS_FAILD;
						msg.obj = physicalRes.getString("message");
						mHandler.sendMessage(msg);
					} else {
						// The list object goes to the handler right away, so the summary rows
						// update before the score animation starts.
						res = physicalRes.getJSONObject("data");
						Message msg = mHandler.obtainMessage();
						msg.what = Constants.YJXF_SUCCESS_GET_TIJIAN_DATA;
						msg.obj = res.getJSONObject("list");
						mHandler.sendMessage(msg);

						String physicalGradeStr = HttpUtil.postDataByUrl("http://obd-service.example/Api/PhysicalGrade",
								parame, mContext);
						JSONObject physicalGradeRes = new JSONObject(physicalGradeStr);
						msg = mHandler.obtainMessage();
						if (physicalGradeRes.getInt("code") == 200) {
							res = physicalGradeRes.getJSONObject("data");
							// The problem count and total score are stored before the animation so
							// every REFRESH_SCORE step can use the total.
							tijian_WTSUM = res.getInt("trouble_num");
							tijian_TotalScore = res.getInt("grade");
							Log.i("tijian_GZScore", tijian_TotalScore + "");
							// 进度条
							mProgress = 0;
							// Each step sends mProgress * tijian_TotalScore / 100 with integer
							// division. Example: a total of 85 shows 0 at step 0, 42 at step 50
							// and 85 at step 100. That makes 101 messages over about 3 s.
							while (mProgress <= 100) {
								mRoundProgressBar.setProgress(mProgress);
								if (Constants.ACTION_YJXF.equals(actionType)) {
									// The second bar moves only for ACTION_YJXF runs.
									mProgressBarXiufu.setProgress(mProgress);
								}
								msg = mHandler.obtainMessage();
								msg.obj = mProgress * tijian_TotalScore / 100;
								msg.what = Constants.REFRESH_SCORE;
								mHandler.sendMessage(msg);
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
								}
								mProgress++;
							}

							msg = mHandler.obtainMessage();

							// The final message picks the handler branch by action. It is queued
							// after the last REFRESH_SCORE, so the handler processes it last.
							if (Constants.ACTION_LJTJ.equals(actionType)) {
								msg.what = Constants.LJTJ_SUCCESS;
							} else if (Constants.ACTION_YJXF.equals(actionType)) {
								msg.what = Constants.YJXF_SUCCESS_GET_GUZHANG_CODE;
							}
							mHandler.sendMessage(msg);
							// The ring is reset here on success. On the failure paths it keeps its
							// last value until initView or another run changes it.
							mRoundProgressBar.setProgress(0);
						} else {
							msg = mHandler.obtainMessage();
							msg.what = Constants.RETURN_STATUS_FAILD;
							msg.obj = physicalGradeRes.getString("message");
							mHandler.sendMessage(msg);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// initIng made the back button visible, so the handler's simulated back click on
				// this failure rebuilds the start panel.
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "体检出错";
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * 初始化保养记录
	 *
	 */
	class InitBYHistoryThread extends Thread {
		/**
		 * Comes from SessionApp.getBaseParame() through loadBYLogData.
		 */
		private List<BasicNameValuePair> parame;

		public InitBYHistoryThread(List<BasicNameValuePair> parame) {
			this.parame = parame;
		}

		public void run() {
			// The request runs before the try, and only the JSON handling is guarded.
			String str = HttpUtil.postDataByUrl("http://obd-service.example/Api/Maintenance", parame, mContext);
			try {
				JSONObject res = new JSONObject(str);
				if (res.getInt("code") == 200) {
					JSONArray json = res.getJSONArray("data");
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject bean = json.getJSONObject(i);
						Map<String, String> mapData = new HashMap<String, String>();
						// Each record becomes a map of strings. mile gets a km suffix for display,
						// which showPopModifyHistory strips again before editing. strtotime_time
						// stays in seconds.
						mapData.put("record_id", bean.getString("record_id"));
						mapData.put("mile", bean.getInt("mile") + "km");
						mapData.put("maintenance_time", bean.getString("maintenance_time"));
						mapData.put("strtotime_time", bean.getString("strtotime_time"));
						list.add(mapData);
					}
					// The list is built here and handed over whole, so mBYHistoryList itself is
					// touched only on the UI thread.
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.AC_STATUS_BYJL;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} else {
					// service error
					Message msg = mHandler.obtainMessage();
					msg.what = Constants.RETURN_STATUS_FAILD;
					msg.obj = res.getString("message");
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "获取机油保养记录出错";
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 初始化爱车数据
	 *
	 */
	class InitMyCarDataThread extends Thread {
		private List<BasicNameValuePair> parame;

		public InitMyCarDataThread(List<BasicNameValuePair> parame) {
			this.parame = parame;
		}

		@Override
		public void run() {
			// Asks for the engine life percentage; no loading dialog is shown for this request.
			String str = HttpUtil.postDataByUrl("http://obd-service.example/Api/MilePercentage", parame, mContext);
			try {
				JSONObject res = new JSONObject(str);
				Log.i("MilePercentage", str);
				if (res.getInt("code") == 200) {
					// The new percentage is written to SessionApp.engine_life before the empty
					// message, so updateJYSYSM_BG reads the new value. A non-200 reply sends
					// nothing and keeps the old value.
					SessionApp.engine_life = res.getJSONObject("data").getInt("percentage");
					mHandler.sendEmptyMessage(Constants.RETURN_STATUS_LOAD_JYSYSM_SUC);

				}
			} catch (JSONException e) {
				Message msg = mHandler.obtainMessage();
				msg.what = Constants.RETURN_STATUS_FAILD;
				msg.obj = "初始化Mycar数据出错";
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 加载保养记录
	 */
	private void loadBYLogData() {
		// The handler's finally block hides this dialog when the thread's message arrives, on
		// success or failure.
		mDialogLoading.show();
		new InitBYHistoryThread(SessionApp.getBaseParame()).start();
	}

	/**
	 * 添加保养记录对话框
	 */
	private void initPopAddHistory() {
		// Builds the add popup once per call. It captures the current time, presets saveTime to
		// now in seconds, and wires the date button, the OK button and the back button.
		View view = LayoutInflater.from(MyCarActivity.this).inflate(R.layout.xt_layout_add_baoyang_history, null);
		mAddHistory = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// 获取当前时间
		final Time time = new Time();
		// The hour, minute and second of this moment are reused for any day the user picks, since
		// the picker supplies only year, month and day.
		time.setToNow();
		// 获取时间戳
		saveTime = System.currentTimeMillis() / 1000;

		final Button tv_date = (Button) view.findViewById(R.id.tv_date);

		final DatePickerDialog dpd = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// 当点击DatePickerDialog控件的设置按钮时，调用该方法
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ", Locale.getDefault());

				// The string is padded with spaces to match the pattern, which also starts and
				// ends with a space. The picker's month is zero-based, hence + 1. Unpadded numbers
				// such as a month of 3 or a minute of 5 still parse, because SimpleDateFormat
				// accepts fewer digits when parsing.
				String date = " " + year + "-" + (month + 1) + "-" + dayOfMonth + " " + time.hour + ":" + time.minute
						+ ":" + time.second + " ";
				Date d = null;

				try {
					d = simpleDateFormat.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 获取时间戳，单位秒
				saveTime = d.getTime() / 1000;

				// 显示所选日期
				tv_date.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
			}

		}, time.year, time.month, time.monthDay); // 分别对应年，月，日

		dpd.setTitle("保养日期选择"); // 设置DataPicker控件的标题
		dpd.setIcon(android.R.drawable.ic_dialog_info);// 设置DataPickerDialog图标

		// An outside-touchable, focusable popup takes key input for the mileage field and can be
		// closed by touching outside it.
		mAddHistory.setOutsideTouchable(true);
		mAddHistory.setFocusable(true);

		final EditText et_mile = (EditText) view.findViewById(R.id.et_mile);

		// 默认值为当前日期
		tv_date.setText(time.year + "年" + (time.month + 1) + "月" + time.monthDay + "日");

		tv_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show();
			}
		});

		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the mileage text is sent as typed.
				String mile = et_mile.getText().toString();
				// 验证一下是否为空
				if (mile.equals("")) {
					ShowToast("请输入行驶里程数!");
					return;
				} else if (tv_date.getText().toString().equals("")) {
					ShowToast("请输入保养日期!");
					return;
				}

				// The body carries serial_id, last_mile and save_time. save_time is whatever the
				// last date choice or popup setup left in the shared saveTime.
				Map<String, String> bean = new HashMap<String, String>();
				bean.put("serial_id", SessionApp.serial_id);

				bean.put("last_mile", mile);
				bean.put("save_time", saveTime + "");
				// QueryCarData reports the outcome through onResult with a status code and a
				// message.
				QueryCarData("http://obd-service.example//Api/Record", bean, new OnCarRequestResultListener() {
					@Override
					public void onResult(int statusCode, String message) {
						// Success closes the popup and reloads the list through loadBYLogData,
						// which shows the loading dialog again.
						if (statusCode == 200) {
							mAddHistory.dismiss();
							ShowToast("添加记录成功!");
							loadBYLogData();
						} else {
							ShowToast(message);
						}
					}
				});

			}
		});

		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button closes the popup only if it exists and is showing.
				if ((mAddHistory != null) && (mAddHistory.isShowing())) {
					mAddHistory.dismiss();
				}
			}
		});
	}

	/**
	 * Builds a new popup each time a row is tapped and fills mileage and date from the row's map.
	 * Save and delete each ask for confirmation through alertDialog before sending serial_id and
	 * record_id. Any success reloads the list.
	 */
	private void showPopModifyHistory(final Map<String, String> bean) {
		View view = LayoutInflater.from(MyCarActivity.this).inflate(R.layout.dialog_modify_bylog, null);
		mModifyHistory = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		final Time time = new Time();
		// strtotime_time is in seconds, so it is multiplied by 1000 for Time.set. The same value
		// seeds saveTime unchanged.
		time.set(Long.parseLong(bean.get("strtotime_time")) * 1000);

		// Until a new date is picked, saving sends the record's original time.
		saveTime = Long.parseLong(bean.get("strtotime_time"));

		Button btn_modify_save = (Button) view.findViewById(R.id.btn_modify_save);
		Button btn_modify_delete = (Button) view.findViewById(R.id.btn_modify_delete);
		ImageView btn_modify_back = (ImageView) view.findViewById(R.id.btn_modify_back);
		final EditText et_modify_mile = (EditText) view.findViewById(R.id.et_modify_mile);
		// Removes the km suffix added by InitBYHistoryThread, so a row showing 12000km edits as
		// 12000.
		et_modify_mile.setText(bean.get("mile").replace("km", ""));
		final Button tv_modify_date = (Button) view.findViewById(R.id.tv_modify_date);

		final DatePickerDialog dpd = new DatePickerDialog(this, new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// 当点击DatePickerDialog控件的设置按钮时，调用该方法
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss ", Locale.getDefault());

				// Same date rebuild as in the add popup, keeping the record's own time of day.
				String date = " " + year + "-" + (month + 1) + "-" + dayOfMonth + " " + time.hour + ":" + time.minute
						+ ":" + time.second + " ";
				Date d = null;

				try {
					d = simpleDateFormat.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// 获取时间戳，单位秒
				saveTime = d.getTime() / 1000;

				// 显示所选日期
				tv_modify_date.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
			}

		}, time.year, time.month, time.monthDay); // 分别对应年，月，日

		dpd.setTitle("保养日期选择"); // 设置DataPicker控件的标题
		dpd.setIcon(android.R.drawable.ic_dialog_info);// 设置DataPickerDialog图标

		mModifyHistory.setOutsideTouchable(true);
		mModifyHistory.setFocusable(true);

		// 默认值为记录的保养日期
		tv_modify_date.setText(time.year + "年" + (time.month + 1) + "月" + time.monthDay + "日");

		tv_modify_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dpd.show();
			}
		});

		btn_modify_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// final so the confirmation callback uses the mileage read when save was tapped.
				final String mile = et_modify_mile.getText().toString();
				// 验证一下是否为空
				if (mile.equals("")) {
					ShowToast("请输入行驶里程数!");
					return;
				} else if (tv_modify_date.getText().toString().equals("")) {
					ShowToast("请输入保养日期!");
					return;
				}
				// Nothing is sent until the confirmation's OK; cancel does nothing.
				alertDialog("确定修改本条记录？", new OnAlertClickListener() {
					@Override
					public void onOkClick() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("serial_id", SessionApp.serial_id);
						params.put("record_id", bean.get("record_id"));
						params.put("last_mile", mile);
						// saveTime is read when the confirmation is accepted.
						params.put("save_time", saveTime + "");
						LogText("===save=====" + params.toString());
						QueryCarData("http://obd-service.example//Api/RecordEdit", params,
								new OnCarRequestResultListener() {
							@Override
							public void onResult(int statusCode, String message) {
								if (statusCode == 200) {
									mModifyHistory.dismiss();
									ShowToast("保存记录成功!");
									loadBYLogData();
								} else {
									ShowToast(message);
								}
							}
						});
					}

					@Override
					public void onCancelClick() {
					}
				});
			}
		});

		btn_modify_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog("确定删除本条记录？", new OnAlertClickListener() {
					@Override
					public void onOkClick() {
						// Delete sends only serial_id and record_id.
						Map<String, String> params = new HashMap<String, String>();
						params.put("serial_id", SessionApp.serial_id);
						params.put("record_id", bean.get("record_id"));
						LogText("===delete=====" + params.toString());
						QueryCarData("http://obd-service.example//Api/RecordDelect", params,
								new OnCarRequestResultListener() {
							@Override
							public void onResult(int statusCode, String message) {
								if (statusCode == 200) {
									mModifyHistory.dismiss();
									ShowToast("删除记录成功!");
									loadBYLogData();
								} else {
									ShowToast(message);
								}
							}
						});
					}

					@Override
					public void onCancelClick() {
					}
				});
			}
		});

		btn_modify_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((mModifyHistory != null) && (mModifyHistory.isShowing())) {
					mModifyHistory.dismiss();
				}
			}
		});
		// Shown last, after every listener is in place.
		mModifyHistory.showAsDropDown(view);
	}

	/**
	 * Starts InitMyCarDataThread. Its message still passes through the handler's finally, which
	 * calls hide on the loading dialog.
	 */
	private void loadMycarData() {
		new InitMyCarDataThread(SessionApp.getBaseParame()).start();
	}

	/**
	 * Fetches the user profile through QuestData. It stores nickname, avatar and email through
	 * XTPreferenceManager, then updates the serial id and SessionApp.obdsList from the obd object.
	 * Any exception is swallowed, so keys read before a failing one stay stored.
	 */
	private void loadUserInfo() {
		final XTPreferenceManager mPreferenceManager = new XTPreferenceManager(this);
		QuestData("http://obd-service.example/Appapi-User", null, new OnDataResultListener() {
			@Override
			public void onDataResult(String data) {
				try {
					JSONObject json = new JSONObject(data);
					mPreferenceManager.putString("nickname", json.getString("nickname"));
					mPreferenceManager.putString("avatar", json.getString("avatar"));
					mPreferenceManager.putString("email", json.getString("email"));
					JSONObject obd = json.getJSONObject("obd");
					String defaultSeriaId = obd.getString("default");
					// A null or empty default keeps the current serial id.
					if (defaultSeriaId != null && !"".equals(defaultSeriaId)) {
						SessionApp.updateSerialID(defaultSeriaId, MyCarActivity.this);
					}
					JSONArray list = obd.getJSONArray("list");
					// The list is cleared only after the earlier keys parsed, so a failure before
					// this point leaves the previous list in place. Empty entries are skipped.
					SessionApp.obdsList.clear();
					if (list != null) {
						int count = list.length();
						for (int i = 0; i < count; i++) {
							String value = list.getString(i);
							if (!value.equals("")) {
								SessionApp.obdsList.add(value);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
}
