/*
 * Immutable row model for Home's menu, holding an icon resource id with title and subtitle
 * strings.
 */
package com.selraren.kuaidi.model;

/**
 * One entry of Home's menu: an icon resource, a title and a subtitle.
 */
public class HomeItemEntry {

	private int icon;
	private String title;
	private String subTitle;

	public HomeItemEntry(int icon, String title, String subTitle) {
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}
}
