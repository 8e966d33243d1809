/*
 * Immutable record of one service point, holding name, business text, phone and rate. The rate is
 * stored but has no getter.
 */
package com.selraren.kuaidi.model;

/**
 * One service point found by PointEntry: its name, business description, phone and rate.
 */
public class APoint {

	private String name;
	private String yewu;
	private String phone;
	private String rate;

	public APoint(String name, String yewu, String phone, String rate) {
		this.name = name;
		this.yewu = yewu;
		this.phone = phone;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public String getYewu() {
		return yewu;
	}

	public String getPhone() {
		return phone;
	}
}
