/*
 * Writes a message to android.util.Log at the level chosen by type_order, or to standard output
 * for s, and only while isShowLog is true. msg.toString() is called in every branch, so a null
 * message throws. An unknown type_order logs nothing.
 */
package com.galrazo.mycar.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogHandler {
	
	public  static final int i=0;
	public static final int v=1;
	public static final int d=2;
	public static final int w=3;
	public static final int e=4;
	public static final int s=5;
	
	//正式版将该变量设为false
	private static final boolean isShowLog = true;
	
	public static void showLog(String tag, Object msg,int type_order) {
		if(isShowLog){
			switch (type_order) {
			case i:
				Log.i(tag, msg.toString());
				break;
			case v:
				Log.v(tag, msg.toString());
				break;
			case d:
				Log.d(tag, msg.toString());
				break;
			case w:	
				Log.w(tag, msg.toString());
				break;
			case e:
				Log.e(tag, msg.toString());
				break;
			case s:
				System.out.println(tag+"=>"+msg.toString());
				break;
	
			default:
				break;
			}
		}
	}
}
