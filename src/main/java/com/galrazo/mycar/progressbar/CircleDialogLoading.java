/*
 * Modal loading dialog showing a rotating icon and an optional message. onCreate inflates the
 * layout and loads the repeating rotation with a linear interpolator, so the spin runs at a steady
 * speed, and each show restarts it. show(String) shows first and sets the text afterwards, so the
 * views exist by then. Back hides the dialog instead of dismissing it, and touches outside are
 * ignored.
 */
package com.galrazo.mycar.progressbar;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrazo.mycar.activity.R;

/**
 * 圆形加载进度对话框
 */
public class CircleDialogLoading extends Dialog {
	Context context;
	private ImageView mLoadingIcon;
	private TextView mLoadingMsg;
	Animation anim;

	public CircleDialogLoading(Context context) {
		super(context, R.style.CircleDialogLoading);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(-1);

		super.onCreate(savedInstanceState);
		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
		anim.setInterpolator(new LinearInterpolator());
		setContentView(R.layout.circle_dialog_loading);
		mLoadingIcon = (ImageView) findViewById(R.id.loading_icon_iv);
		mLoadingMsg = (TextView) findViewById(R.id.loadingmsg_tv);
		
		setCanceledOnTouchOutside(false);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// hide keeps the dialog instance and its views, so the same object can be shown again
			// later.
			hide();
			return true;
		}
		return false;
	}

	public void show() {
		super.show();
		// mLoadingIcon and anim are assigned only in onCreate, which Dialog runs on the first
		// show, so this must come after super.show().
		mLoadingIcon.startAnimation(anim);
	}

	public void show(String msg) {
		show();
		mLoadingMsg.setText(msg);
	}
}
