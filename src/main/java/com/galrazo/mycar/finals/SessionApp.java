/*
 * Holds client-wide mutable static state, chiefly the serial id, which getBaseParame wraps as the
 * serial_id form parameter sent with requests. updateSerialID commits the id to private
 * preferences and then updates memory, while setSerialId changes memory only. isNullSerialId
 * treats both null and empty as an unbound id.
 */
package com.galrazo.mycar.finals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 客户端的一些参数，如serial_id等
 */
public class SessionApp {

	public static String shareSDKAppKey="YOUR_SHARESDK_APP_KEY";
	
	public static String serial_id="";
	
	/**
	 * 公共参数
	 */
	public static List<BasicNameValuePair> getBaseParame(){
		// A new list on every call, so a caller can append its own pairs without changing what
		// other callers get.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("serial_id", serial_id));
		return params;
	}
	
	public static void setSerialId(String serialId){
		serial_id=serialId;
	}
	
	/**
	 * 判断系列号是否为空
	 * @return 如果系列号为空，返回true;告诉前端需要重新绑定系列号；如果系列正常，返回false
	 */
	public static boolean isNullSerialId(){
		return serial_id==null||"".equals(serial_id)?true:false;
	}
	
	/**
	 * 保存系列号到SharedPreferences并更新内存中的值
	 */
	public static void updateSerialID(String serial_id,Context context){
		SharedPreferences myCar_sp=context.getSharedPreferences(Constants.MYCAR_SP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myCar_sp.edit();
		editor.putString(Constants.OBD_SERIAL_ID, serial_id);
		editor.commit();
		SessionApp.setSerialId(serial_id);
	}

	public static int engine_life=100;

	public static List<String> obdsList=new ArrayList<String>();
	
}
