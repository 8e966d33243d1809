/*
 * Plain value holder for a named place, given as a province id and a city id that the constructor
 * sets and the setters can change.
 */
package com.selraren.kuaidi.model;

public class Adress {
	private String name;
	private int provinId;
	private int cityId;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public int getProvinId() {
		return provinId;
	}
	public void setProvinId(int provinId) {
		this.provinId = provinId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	/**
	 * Sets all three fields. The ids are stored as given, without any range check.
	 */
	public Adress(String name, int provinId,int cityId) {
		super();
		this.name = name;
		this.provinId = provinId;
		this.cityId = cityId;
	}
	
	
	
	
	
	

}
