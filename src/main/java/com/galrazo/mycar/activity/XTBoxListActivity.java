/*
 * Lists the box ids in SessionApp.obdsList, one inflated row each, and lets the user make one the
 * default or unbind it. onResume calls loadData, which clears ll_info and rebuilds every row. The
 * list therefore refreshes on first show, on return from OBDSettingActivity, and after each
 * successful server call. The row whose id equals SessionApp.serial_id is marked as the default
 * and cannot be unbound.
 */
package com.galrazo.mycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrazo.mycar.finals.SessionApp;
import com.galrazo.zxing.view.HTTopHeaderView;

import java.util.HashMap;
import java.util.Map;

public class XTBoxListActivity extends BaseActivity {
	private LayoutInflater layoutInflater;
	private LinearLayout ll_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xt_box_list);
		init();
	}

	private void init() {
		// The header's left button closes the screen.
		HTTopHeaderView headerView = (HTTopHeaderView) findViewById(R.id.mtop);
		headerView
				.setOnLeftClickListener(new HTTopHeaderView.OnLeftClickListener() {
					@Override
					public void onLeftClick() {
						finish();
					}
				});

		layoutInflater = LayoutInflater.from(this);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
	}

	private void loadData() {
		// Every call rebuilds all rows, so clearing first keeps rows from being duplicated.
		ll_info.removeAllViews();

		int len = SessionApp.obdsList.size();
		for (int index = 0; index < len; index++) {
			View view = layoutInflater.inflate(R.layout.xt_box_list_item, null);

			TextView name = (TextView) view.findViewById(R.id.name);
			Button btn_unbind = (Button) view.findViewById(R.id.btn_unbind);
			Button btn_default = (Button) view.findViewById(R.id.btn_default);

			String idString = SessionApp.obdsList.get(index);
			name.setText(idString);

			// For the current default box, the default button is disabled and relabelled and the
			// unbind button is hidden.
			if (idString.equals(SessionApp.serial_id)) {
				btn_default.setBackgroundResource(R.drawable.btn_normal);
				btn_default.setEnabled(false);
				btn_default.setText("默认盒子");
				btn_unbind.setVisibility(View.GONE);
			} else {
				btn_default.setBackgroundResource(R.drawable.btn_item_selector);
				btn_default.setEnabled(true);
				btn_default.setText("设置默认");
				btn_unbind.setVisibility(View.VISIBLE);
			}

			// Captured for the click listeners; it matches obdsList because every change to the
			// list is followed by a full rebuild.
			final int pos = index;

			// 设为默认
			btn_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog("确定设置为默认盒子吗?",
							new OnAlertClickListener() {

								@Override
								public void onOkClick() {
									showProgress("设置中...");
									Map<String, String> map = new HashMap<String, String>();
									map.put("serial_id",
											SessionApp.obdsList.get(pos));
									QuestData("http://mycar.example/"
											+ "Appapi-User-default_box", map,
											new OnDataResultListener() {

												@Override
												public void onDataResult(
														String data) {
													ShowToast("设置成功!");
													// The new default is stored through SessionApp
													// before the rebuild, so the rebuild marks the new
													// row as default.
													SessionApp.updateSerialID(
															SessionApp.obdsList
																	.get(pos),
															XTBoxListActivity.this);
													loadData();
												}

											});
								}

								@Override
								public void onCancelClick() {

								}
							});
				}
			});

			// 解除绑定
			btn_unbind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog("确定解除绑定吗?", new OnAlertClickListener() {

						@Override
						public void onOkClick() {
							showProgress("解绑中...");
							Map<String, String> map = new HashMap<String, String>();
							map.put("serial_id", SessionApp.obdsList.get(pos));
							QuestData(
									"http://mycar.example/" + "Appapi-User-remove_box",
									map, new OnDataResultListener() {

										@Override
										public void onDataResult(String data) {
											ShowToast("解绑成功!");
											// Removing at pos shifts later ids down one place; the
											// loadData call that follows recreates the rows so
											// their captured positions match again.
											SessionApp.obdsList.remove(pos);
											loadData();
										}

									});
						}

						@Override
						public void onCancelClick() {

						}
					});
				}
			});

			ll_info.addView(view);
		}
	}

	@Override
	protected void onResume() {
		// Rows are built here rather than in init, so changes made on other screens appear when
		// the user returns.
		loadData();
		super.onResume();
	}

	/**
	 * Opens OBDSettingActivity; onResume rebuilds the list when the user comes back.
	 */
	public void onAdd(View v) {
		startActivity(new Intent(this, OBDSettingActivity.class));
	}
}
