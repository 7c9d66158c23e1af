/*
 * Handler bound to an activity that shows a short toast for TIMEOUT_ERR and SERVER_ERR messages;
 * SUCCESS, FAILED and any other code reach the default branch and do nothing unless handleMessage
 * is overridden. Built without a Looper argument, it uses the Looper of the thread that creates
 * it.
 */
package com.galrazo.mycar.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 增加处理断网、连接超时的handler
 */
public class HandlerHelper extends Handler{
	Activity mActivity;
	
	public final static int TIMEOUT_ERR=1;
	public final static int SERVER_ERR=2;
	public final static int SUCCESS=3;
	public final static int FAILED=4;
	
	public HandlerHelper(Activity activity) {
		this.mActivity=activity;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TIMEOUT_ERR:
			Toast.makeText(mActivity, "请求超时，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		case SERVER_ERR:
			Toast.makeText(mActivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	};
	
}
