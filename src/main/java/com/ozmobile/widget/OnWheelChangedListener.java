/*
 * Callback a WheelView runs for each change, with the old and new index.
 */
package com.ozmobile.widget;

/**
 * Told by a WheelView whenever its current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
