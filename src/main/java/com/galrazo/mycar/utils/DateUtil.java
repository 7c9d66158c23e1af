/*
 * Formats epoch-millisecond timestamps and dates into display strings in the default time zone,
 * and splits the gap between two dates into day, hour, minute and second parts. Every formatter
 * builds a new SimpleDateFormat per call and returns an empty string for zero. timeDifference
 * rejects null dates and a reversed order before it computes anything.
 */
package com.galrazo.mycar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期工具类
 *
 */
public class DateUtil {
	public static void main(String[] args){
		// Manual check that prints a fixed value and then the current time through getLong2Str.
		System.out.println(getLong2Str(1429968903));
		System.out.println(new Date().getTime()+"="+getLong2Str(new Date().getTime()));
	}
	
	/**
	 * 获取当前日期
	 */
	public static String getNowDate(){
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date());
	}
	
	/**
	 *精确到分 
	 */
	public static String getLong2Str(long milliseconds){
		// Only zero yields the empty string; negative values are still formatted as dates before
		// the epoch.
		if (milliseconds==0) {
			return "";
		}
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return format.format(new Date(milliseconds));
	}
	
	/**
	 *精确到日
	 */
	public static String getLong2Str2(long milliseconds){
		if (milliseconds==0) {
			return "";
		}
		SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date(milliseconds));
	}

	/**
	 * HH:mm
	 */
	public static String getLong2Str3(long milliseconds){
		if (milliseconds==0) {
			return "";
		}
		SimpleDateFormat format=new SimpleDateFormat("HH:mm");
		return format.format(new Date(milliseconds));
	}
	
	/**
	 * 获取指定日期是星期几
	 */
	public static String getWeek(Date date){
		String week=null;
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one sends
		// Sunday to case 0 and Saturday to case 6.
		int number=cal.get(Calendar.DAY_OF_WEEK)-1;
		switch (number) {
		case 0:
			week="星期日";
			break;
		case 1:
			week="星期一";
			break;
		case 2:
			week="星期二";
			break;
		case 3:
			week="星期三";
			break;
		case 4:
			week="星期四";
			break;
		case 5:
			week="星期五";
			break;
		case 6:
			week="星期六";
			break;
		}
		return week;
	}
	
	/**
	 *
	 * @param date1 较大时间
	 * @param date2 较小时间
     */
	public static Map<String, Long> timeDifference(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new NullPointerException("date1 and date2 can't null");
		}

		long date1Ms = date1.getTime();
		long date2Ms = date2.getTime();

		if (date1Ms < date2Ms) {
			throw new IllegalArgumentException(String.format("date1[%s] not be less than date2[%s].",
					date1Ms + "", date2Ms + ""));
		}

		// The added millisecond counts both ends: dates 999 ms apart give 1000 ms and one second,
		// while equal dates give 1 ms, which still truncates to zero seconds.
		long diffMillis = date1Ms - date2Ms + 1;
		long diffSecond = diffMillis / 1000;

		final long ONE_DAY = 24 * 60 * 60L;//一天的时间
		final long ONE_HOUR = 60 * 60L;
		final long ONE_MINUTE = 60L;//一分钟的秒数

		// Callers read the parts by the exact keys day, hour, minute and second.
		Map<String, Long> kv = new HashMap<String, Long>();

		// Example: 90061 seconds gives day 1 (86400 seconds) and leaves 3661, which splits into
		// hour 1, minute 1 and second 1.
		long day = diffSecond / ONE_DAY;
		kv.put("day", day);

		long tempSecond = diffSecond % ONE_DAY;

		long hour = tempSecond / ONE_HOUR;
		kv.put("hour", hour);


		long minute = tempSecond % ONE_HOUR / ONE_MINUTE;
		kv.put("minute", minute);

		long second = tempSecond % ONE_HOUR % ONE_MINUTE;
		kv.put("second", second);

		return kv;
	}
	
}
