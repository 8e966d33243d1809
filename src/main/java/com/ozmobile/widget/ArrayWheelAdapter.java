/*
 * Holds a fixed array, counts its rows and turns each item into its row text with toString.
 */
package com.ozmobile.widget;

/**
 * The items a WheelView shows, one row each.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index].toString();
	}
}
