/*
 * Gathers the app's shared constants: integer codes for analysis progress, check and repair button
 * states, returned message codes and request results, plus preference keys, intent action names,
 * Chinese status and button labels, and fault-system names. Nothing here is computed, so each
 * value is exactly what any reader receives. SessionApp pairs MYCAR_SP_NAME with OBD_SERIAL_ID to
 * persist the serial id across launches.
 */
package com.galrazo.mycar.finals;

public class Constants {
	//体检相关的标志
	public static final int FX_STATUS_START=100;//分析开始
	/**
	 * Failure states are negative here and in TJ_STATUS_FAILD (-1), which sets them apart from the
	 * non-negative progress and state codes beside them.
	 */
	public static final int FX_STATUS_FAILD=-101;//分析失败
	public static final int FX_STATUS_FXZ=102;//第一步：分析中
	public static final int FX_STATUS_FXZ_LOAD_LOG=104;//第一步：分析中，加载日志检查成功
	public static final int FX_STATUS_FXZ_LOAD_GRADE=106;//第一步：分析中，加载成绩检查成功
	public static final int FX_STATUS_FXZ_LOAD_7DATA_JAS=10203;//第一步：分析中，加载7大等级成功，进入第一项检查：急加速
	public static final int FX_STATUS_FXZ_LOAD_7DATA_JJS=10205;//第一步：分析中，加载7大等级成功，进入第二项检查：急减速
	public static final int FX_STATUS_FXZ_LOAD_7DATA_JZW=10207;//第一步：分析中，加载7大等级成功，进入第三项检查：急转弯
	public static final int FX_STATUS_FXZ_LOAD_7DATA_YDDS=10201;//第一步：分析中，加载7大等级成功，进入第四项检查：怠速控制系统
	public static final int FX_STATUS_FXWC=108;//第二步：分析完成，整体体检成功，量化体检成功
	public static final int AC_STATUS_BYJL=501;
	//ActionBar状态转换值
	public static final int TJ_STATUS_FAILD=-1;//已进入本页面，但体检流程还未开始，体检按钮会显示出来
	
	public static final int TJ_STATUS_LJTJ=0;//还未进入本页面，已知现在处于立即体检状态，体尖按钮会显示出来
	public static final int TJ_STATUS_TJZ=2;//已进入本页面，已知处于体检中的状态，进度会显示出来
	public static final int TJ_STATUS_YJXF=4;//还未进入本页面，已知现在处于一键修复状态，修复按钮会显示出来
	public static final int TJ_STATUS_XFZ=6;//已进入本页面，已知处于修复中的状态，进度会显示出来
	public static final int TJ_STATUS_XFWC=8;//已进入本页面，已知处于修复完成的状态，评分会显示出来
	
	//返回状态值
	public static final int RETURN_STATUS_FAILD=404;//返回404错误
	public static final int RETURN_STATUS_LOAD_JYSYSM_SUC=201;//二辆车左右页面静态数据加载成功
	public static final int RETURN_STATUS_SHOWMSG=10000;//公共提示
	
	//其他值
	public static final String LAST_TJ_SCORE="lastTiJianScore";//最近一次检测分数
	public static final String LAST_TJ_DAY="lastTiJianDay";//最近一次检测日期
	
	//积分条的值
	public static final int REFRESH_SCORE=1000;

	public static final String STR_TJWC="体检完成";
	public static final String STR_TJZ="体检中";
	public static final String STR_LJXY="立即炫耀";
	public static final String STR_XFWC="修复完成";
	public static final String STR_YJXF="一键修复";
	public static final String STR_XFZ="修复中";
	public static final String STR_LJTJ="立即体检";
	public static final String STR_FXZ="分析中";

	
	public static final int LJTJ_SUCCESS_GET_TIJIAN_DATA=1200;
	public static final int LJTJ_SUCCESS=1201;
	
	public static final int YJXF_SUCCESS_GET_TIJIAN_DATA=2200;
	public static final int YJXF_SUCCESS_GET_GUZHANG_CODE=2201;
	/**
	 * SessionApp.updateSerialID opens the preferences file under this name in private mode, so
	 * renaming it leaves values saved under the old name unread.
	 */
	public static final String MYCAR_SP_NAME="MyCarSharedPreferences";//SharedPreferences的命名
	public static final String ACTION_LJTJ="ACTION_LJTJ";
	public static final String ACTION_YJXF="ACTION_YJXF";
	
	public static final String PERIOD_CHECK_BTN_ID="PERIOD_CHECK_BTN_ID";
	/**
	 * SessionApp.updateSerialID commits the serial id under this key inside the MYCAR_SP_NAME
	 * preferences; changing the key orphans an id that is already stored.
	 */
	public static final String OBD_SERIAL_ID="OBD_SERIAL_ID";//SharedPreferences中保存系列号的键

	//查询故障代码
	public static final String SD_ACTION_AIR="进气系统";
	public static final String SD_ACTION_COOLING="冷却系统";
	public static final String SD_ACTION_EMISSION="排放系统";
	public static final String SD_ACTION_IDLE="怠速控制系统";
	public static final String SD_ACTION_POWER="电源系统";
	public static final String SD_ACTION_TROUBLE="故障诊断系统";

}
