/*
 * Interprets response fields: checkFlag is true only when the flag's text equals 10001; checkGrade
 * maps A, B or C case-insensitively to labels, otherwise empty.
 */
package com.galrazo.mycar.utils;

public class AppCheckUtil {
	/**
	 * 判断返回中的flag
	 */
	public static boolean checkFlag(Object flag){
		if (flag == null) {
			return false;
		}
		String nF=flag.toString();
		return "10001".equals(nF)?true:false;
	}
	
	public static String	checkGrade(String grade){
		return "A".equalsIgnoreCase(grade)?"极佳":"B".equalsIgnoreCase(grade)?"一般":"C".equalsIgnoreCase(grade)?"糟糕":"";
	}
}
