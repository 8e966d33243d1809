/*
 * Holds one tracking event as a time string and its description text, which the setContext and
 * getContext methods read and write.
 */
package com.selraren.kuaidi.model;

public class ExpressStatus {

	private String time;
	private String information;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContext(String information) {
		this.information = information;
	}

	public String getContext() {
		return information;
	}

	public ExpressStatus(String time, String information) {
		super();
		this.time = time;
		this.information = information;
	}

	@Override
	public String toString() {
		return "ExpressStatus [time=" + time + ", information=" + information
				+ "]";
	}

}
