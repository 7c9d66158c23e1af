/*
 * Holds one trip's summary as plain fields with getters and setters, and implements Serializable.
 * XingCheLogAdapter reads the day, week, time, mileage, average speed and grade to draw one list
 * row. XingCheLogDetailActivity reads JSON keys of the same names directly from the server reply
 * rather than from this class.
 */
package com.galrazo.mycar.entity;

import java.io.Serializable;

/**
 * 行车日志实体类
 */
public class XingCheLogEntity implements Serializable {

	private static final long	serialVersionUID	= -4164070326337930476L;

	/**
	 * Shares its name with the travel_id extra read by the detail screen, which treats 0 as
	 * missing.
	 */
	private int					travel_id;									// 标识值
	/**
	 * The list adapter gives B and C their own icons and shows one shared icon for any other
	 * value, null included.
	 */
	private String				grade;										// 驾驶评级
	private String				drive_day;									// 行车日期
	private String				drive_week;									// 星期
	/**
	 * Shown in the list after the label 行车时间, exactly as stored.
	 */
	private String				drive_time;									// 行车时间
	private long				start_time;									// 开始时间
	private long				end_time;									// 结束时间
	/**
	 * Shown in the list with a km suffix, so 12.5 appears as 行车里程  12.5km.
	 */
	private double				mileage;									// 行车里程
	/**
	 * Shown in the list with a km/h suffix after the label 平均车速.
	 */
	private double				average_speed;								// 平均车速
	private double				max_speed;									// 最大车速
	private double				average_oil;								// 平均油耗
	/**
	 * These four counters are stored as int here, while the detail screen shows the matching JSON
	 * values as strings.
	 */
	private int					fatigue_driving;							// 疲劳驾驶
	private int					urgent_gas;									// 急加速
	private int					urgent_brake;								// 急减速
	private int					urgent_turn;								// 急转弯

	public int getTravel_id () {
		return travel_id;
	}

	public void setTravel_id (int travel_id) {
		this.travel_id = travel_id;
	}

	public String getGrade () {
		return grade;
	}

	public void setGrade (String grade) {
		this.grade = grade;
	}

	public long getStart_time () {
		return start_time;
	}

	public void setStart_time (long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time () {
		return end_time;
	}

	public void setEnd_time (long end_time) {
		this.end_time = end_time;
	}

	public double getAverage_oil () {
		return average_oil;
	}

	public void setAverage_oil (double average_oil) {
		this.average_oil = average_oil;
	}

	public int getFatigue_driving () {
		return fatigue_driving;
	}

	public void setFatigue_driving (int fatigue_driving) {
		this.fatigue_driving = fatigue_driving;
	}

	public int getUrgent_gas () {
		return urgent_gas;
	}

	public void setUrgent_gas (int urgent_gas) {
		this.urgent_gas = urgent_gas;
	}

	public int getUrgent_brake () {
		return urgent_brake;
	}

	public void setUrgent_brake (int urgent_brake) {
		this.urgent_brake = urgent_brake;
	}

	public int getUrgent_turn () {
		return urgent_turn;
	}

	public void setUrgent_turn (int urgent_turn) {
		this.urgent_turn = urgent_turn;
	}

	public String getDrive_time () {
		return drive_time;
	}

	public void setDrive_time (String drive_time) {
		this.drive_time = drive_time;
	}

	public String getDrive_week () {
		return drive_week;
	}

	public void setDrive_week (String drive_week) {
		this.drive_week = drive_week;
	}

	public String getDrive_day () {
		return drive_day;
	}

	public void setDrive_day (String drive_day) {
		this.drive_day = drive_day;
	}

	public double getMileage () {
		return mileage;
	}

	public void setMileage (double mileage) {
		this.mileage = mileage;
	}

	public double getAverage_speed () {
		return average_speed;
	}

	public void setAverage_speed (double average_speed) {
		this.average_speed = average_speed;
	}

	public double getMax_speed () {
		return max_speed;
	}

	public void setMax_speed (double max_speed) {
		this.max_speed = max_speed;
	}

}
