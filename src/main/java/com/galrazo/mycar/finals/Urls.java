/*
 * Collects the server base address and the API endpoint paths as string constants. Every path
 * starts with a slash and is joined to the base by plain concatenation, as HttpUtil.httpUrl(ip,
 * url, params) does, giving for example the base followed by /Api/Physical. Most paths share the
 * /Api/ prefix; the version and binding paths use /Appapi- instead.
 */
package com.galrazo.mycar.finals;

public class Urls {
	/**
	 * No trailing slash: each path below begins with one, so a slash here would produce a doubled
	 * slash after concatenation.
	 */
	public final static String APP_URL_APIS= "http://mycar.example";
	public static final String Appapi_Version = "/Appapi-Version";//版本号的网络地址
	public static final String User_binding_box = "/Appapi-User-binding_box";//绑定OBD验证请求的url
	
	public static final String Physical = "/Api/Physical";//体检
	public static final String TroubleNum = "/Api/TroubleNum";//体检故障数统计
	public static final String MilePercentage = "/Api/MilePercentage";//最近百里平均故障率与本次行程对比
	public static final String Repair = "/Api/Repair";//修复接口
	
	public static final String TravelLog = "/Api/TravelLog";//行程日志
	public static final String TravelLogDetail = "/Api/TravelLogDetail";//行程日志详情
	public static final String DrivingGrade = "/Api/DrivingGrade";//驾驶平时成绩
	public static final String PhysicalGrade = "/Api/PhysicalGrade";//体检成绩

	public static final String TroubleCode = "/Api/TroubleCode";//故障代码
	public static final String Warning = "/Api/Warning";
	
	public static final String LdleSpeed = "/Api/LdleSpeed";//系统匹配---怠速
	public static final String AirIntake = "/Api/AirIntake";//系统匹配---进气系统
	public static final String Cooling = "/Api/Cooling";//系统匹配---冷却系统
	public static final String Power = "/Api/Power";//系统匹配------电源系统
	public static final String Emission = "/Api/Emission";//系统匹配---排放系统
	public static final String Idling = "/Api/Idling";//怠速系统测试
	
	public static final String RecordAdd = "/Api/Record";//添加保养里程和费用接口
	public static final String Maintenance = "/Api/Maintenance";//保养列表接口
	public static final String RecordEdit = "/Api/RecordEdit";//编辑保养记录修改接口
	public static final String RecordDelect = "/Api/RecordDelect";//编辑保养记录删除接口
	
	public static final String EngineOil = "/Api/EngineOil";//润滑油接口
}
