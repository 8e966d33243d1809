/*
 * Immutable record of one carrier's quote, holding name, price, cut-off time, delivery time and a
 * link. The link is stored but has no getter.
 */
package com.selraren.kuaidi.model;

/**
 * One carrier's price found by PriceEntry, with its cut-off and delivery times and its page link.
 */
public class PriceItem {

	private String name;
	private String price;
	private String timeStamp;
	private String timeReach;
	private String link;

	public PriceItem(String name, String price, String timeStamp, String timeReach, String link) {
		this.name = name;
		this.price = price;
		this.timeStamp = timeStamp;
		this.timeReach = timeReach;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getTimeReach() {
		return timeReach;
	}
}
