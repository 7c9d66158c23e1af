/*
 * Holds one maintenance record as plain fields: a numeric id, the date as text and the mileage at
 * that time, each with a getter and setter, and can be serialized.
 */
package com.galrazo.mycar.entity;

import java.io.Serializable;

public class BaoYangLogEntity implements Serializable {

	private static final long	serialVersionUID	= -4164070326337930476L;

	private int					byId;									// 编号
	private String				byDate;								// 保养日期
	private double				mileage;								// 保养时的里程数

	public int getById () {
		return byId;
	}

	public void setById (int byId) {
		this.byId = byId;
	}

	public String getByDate () {
		return byDate;
	}

	public void setByDate (String byDate) {
		this.byDate = byDate;
	}

	public double getMileage () {
		return mileage;
	}

	public void setMileage (double mileage) {
		this.mileage = mileage;
	}

}
