/*
 * Hosts the app's four bottom tabs, each running its own child activity, under a custom title bar.
 * onCreate registers the activity with the application, finds the title views and buttons, and
 * loads the stored OBD serial into SessionApp. It then builds the tabs and starts an update check.
 * A single tab-change listener resets all tab labels, highlights the chosen one, records its index
 * and retitles the bar. The Back key either clicks the visible back button or asks whether to exit
 * the app.
 */
package com.galrazo.mycar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.mycar.finals.Constants;
import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.mycar.utils.HandlerHelper;
import com.galrazo.mycar.utils.UpdateManager;

@SuppressLint("ResourceAsColor") public class MainActivity extends BaseActivity {
	private SharedPreferences myCar_SP;
	/**
	 * Assigned the current instance in onCreate; it is static so code outside this class can reach
	 * the live activity.
	 */
	public static MainActivity mMainActivityInstance;
	private TabHost tabHost;
	/**
	 * Index of the shown tab, 0 to 3 in the order the tabs are added; both selectTab and the
	 * tab-change listener write it.
	 */
	private int mCurrentTab = 0;
	private TextView mini_tab_title_tv_mycar, mini_tab_title_tv_store,
			mini_tab_title_tv_shequ, mini_tab_title_tv_bianli, top_title_tv;
	private ImageView mTopUserBtn, mTopShareBtn, mTopSettingBtn, mTopBackBtn; // 顶部:个人中心按钮、分享按钮、设置按钮、返回按钮
	private boolean isOver = false;
	/**
	 * Built with this activity when the fields are initialised; its checkUpdate call runs last in
	 * onCreate.
	 */
	private UpdateManager update = new UpdateManager(MainActivity.this);
	private HandlerHelper mHandler;
	private Resources res;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XTApplication.getInstance().addActivity(MainActivity.this);
		// Window features must be requested before setContentView; the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_title);
		mMainActivityInstance = this;
		initView();
		// Runs after initView, which opens myCar_SP, and before intiTabView, whose My car tab
		// reads the serial as it is created.
		initAppData();
		intiTabView();
		update.checkUpdate(); // 调用版本更新
	}

	/*
	 * 初始化APP数据
	 */
	private void initAppData() {
		// The null default means a missing key leaves SessionApp with a null serial.
		SessionApp.setSerialId(myCar_SP.getString(Constants.OBD_SERIAL_ID, null)); // 初始化OBD序列码

	}

	private void initView() {
		myCar_SP = getSharedPreferences(Constants.MYCAR_SP_NAME, MODE_PRIVATE);

		top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_title_tv.setText(R.string.app_name);

		// 功能按钮
		mTopBackBtn = (ImageView) findViewById(R.id.top_left_back_btn);
		mTopUserBtn = (ImageView) findViewById(R.id.top_left_user_btn);
		mTopShareBtn = (ImageView) findViewById(R.id.top_right_share_btn);
		mTopSettingBtn = (ImageView) findViewById(R.id.top_right_setting_btn);
		// Handles only what code 400: it shows msg.obj as a toast and then closes this activity,
		// so the sender must put a message object in obj.
		mHandler = new HandlerHelper(MainActivity.this) {
			@Override public void handleMessage(Message msg) {
				switch (msg.what) {
				case 400:
					Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					MainActivity.this.finish();
					break;
				}
			}
		};
	}

	/*
	 * 底部tab按钮初始化
	 */
	private void intiTabView() {
		tabHost = (TabHost) findViewById(R.id.main_tabhost);
		// Tabs whose content is an Intent need the LocalActivityManager passed to setup, or adding
		// them fails.
		tabHost.setup(getLocalActivityManager());
		// The listener and selectTab both read res, so it is set before either can run.
		res = getResources();
		// 添加TAB 1
		Intent mycarIntent = new Intent(this, MyCarActivity.class);// //新建Intent，用于启动第一个Tab页的Activity
		View VMyCar = LayoutInflater.from(this).inflate(R.layout.main_tab_mini_mycar, null);
		mini_tab_title_tv_mycar = (TextView) VMyCar.findViewById(R.id.mini_tab_title_tv_mycar);
		tabHost.addTab(tabHost.newTabSpec("mycarTab").setIndicator(VMyCar)
				.setContent(mycarIntent));
		// 添加TAB 2
		View VStore = LayoutInflater.from(this).inflate(R.layout.main_tab_mini_store, null);
		mini_tab_title_tv_store = (TextView) VStore.findViewById(R.id.mini_tab_title_tv_store);
		tabHost.addTab(tabHost.newTabSpec("storeTab").setIndicator(VStore)
				.setContent(new Intent(this, StoreActivity.class)));
		// 添加TAB 3
		View VShequ = LayoutInflater.from(this).inflate(R.layout.main_tab_mini_shequ, null);
		mini_tab_title_tv_shequ = (TextView) VShequ.findViewById(R.id.mini_tab_title_tv_shequ);
		tabHost.addTab(tabHost.newTabSpec("shequTab").setIndicator(VShequ)
				.setContent(new Intent(this, SheQuActivity.class)));
		// 添加TAB 4
		View VBianli = LayoutInflater.from(this).inflate(R.layout.main_tab_mini_bianli, null);
		mini_tab_title_tv_bianli = (TextView) VBianli.findViewById(R.id.mini_tab_title_tv_bianli);
		tabHost.addTab(tabHost.newTabSpec("bianliTab").setIndicator(VBianli)
				.setContent(new Intent(this, BianLiActivity.class)));
		// The listener is attached only after all four tabs exist, so the automatic selection of
		// the first tab during addTab does not reach it.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// All four labels go back to the unpressed colours first, so after each change
				// exactly one label is highlighted.
				ColorStateList csl2 = res.getColorStateList(R.color.tab_nopresed);
				mini_tab_title_tv_mycar.setTextColor(csl2);
				mini_tab_title_tv_store.setTextColor(csl2);
				mini_tab_title_tv_shequ.setTextColor(csl2);
				mini_tab_title_tv_bianli.setTextColor(csl2);

				ColorStateList csl = res.getColorStateList(R.color.tab_presed);
				if ("mycarTab".equals(tabId)) {
					mCurrentTab = 0;
					mini_tab_title_tv_mycar.setTextColor(csl);
					top_title_tv.setText(R.string.app_name);
				} else if ("storeTab".equals(tabId)) {
					mCurrentTab = 1;
					mini_tab_title_tv_store.setTextColor(csl);
					top_title_tv.setText(R.string.tab_btn_store);
				} else if ("shequTab".equals(tabId)) {
					mCurrentTab = 2;
					mini_tab_title_tv_shequ.setTextColor(csl);
					top_title_tv.setText(R.string.tab_btn_shequ);
				} else if ("bianliTab".equals(tabId)) {
					mCurrentTab = 3;
					mini_tab_title_tv_bianli.setTextColor(csl);
					top_title_tv.setText(R.string.tab_btn_bianli);
				}
			}
		});

		// The newType extra picks the opening tab; for example, newType 2 opens shequTab. With no
		// extras, or with no such key, tab 0 opens.
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			selectTab(b.getInt("newType", 0));
		} else
			selectTab(0);
	}

	/**
	 * 切换TAB
	 */
	private void selectTab(int tabIndex) {
		// Any value other than 1, 2 or 3, negatives included, falls through to tab 0.
		switch (tabIndex) {
		case 1:
			mCurrentTab = 1;
			tabHost.setCurrentTab(1);
			break;
		case 2:
			mCurrentTab = 2;
			tabHost.setCurrentTab(2);
			break;
		case 3:
			mCurrentTab = 3;
			tabHost.setCurrentTab(3);
			break;
		default:
			// Tab 0 is already current after the tabs are added, and TabHost does not fire the
			// listener when the current tab is set again. The My car label is therefore coloured
			// here by hand.
			mCurrentTab = 0;
			tabHost.setCurrentTab(0);
			ColorStateList csl = res.getColorStateList(R.color.tab_presed);
			mini_tab_title_tv_mycar.setTextColor(csl);
			break;
		}

	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// 按下KeyEvent.KEYCODE_BACK键且重复次数为0
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			// While the back button shows, Back acts as a click on it and the
			// key is not passed on.
			if (mTopBackBtn.getVisibility() == View.VISIBLE) {
				mTopBackBtn.performClick();
				return false;
			}
			// Returning true consumes the key, so the activity's default Back handling does not
			// also finish it.
			showExitDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void showExitDialog() {
		alertDialog("温馨提示", "确定退出" + res.getString(R.string.app_name) + "吗？", "确定", "取消",
				new OnAlertClickListener() {
					@Override public void onOkClick() {
						// Confirm hands off to the application's exit; cancel does nothing
						// further.
						XTApplication.getInstance().exit();
					}

					@Override public void onCancelClick() {

					}
				});
	}
}
