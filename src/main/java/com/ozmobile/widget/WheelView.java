/*
 * Draws a vertical picker of rows and turns vertical drags into whole-row steps. The adapter
 * supplies the row texts, and the view draws them around currentItem in a tinted middle band.
 * Every change goes through setCurrentItem, whether it comes from the code or from a drag. That
 * method checks the range, redraws and then tells each listener.
 */
package com.ozmobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows. It shows the visible rows of its adapter around the current item,
 * which sits in the middle band; dragging it up or down moves the current item a row for every
 * row height dragged.
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final int itemHeight;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One row is 32dp tall, and the text is set to half a row so it fits inside the band.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		textPaint.setTextSize(itemHeight / 2);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		bandPaint.setColor(0x553F51B5);
		setBackgroundColor(Color.WHITE);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Null adapter, out-of-range and unchanged indexes return silently, so listeners only ever
	 * hear a real change. The view is invalidated before the listeners run, so a listener that
	 * reads getCurrentItem sees the new value.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : listeners)
			listener.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height is exactly visibleItems rows, unless the parent's spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int middle = getHeight() / 2;
		canvas.drawRect(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2, bandPaint);
		if (adapter == null)
			return;
		// ascent is negative, so subtracting the mean of ascent and descent centres the glyphs on
		// the middle line.
		float baseline = middle - (textPaint.ascent() + textPaint.descent()) / 2;
		// Runs from -visibleItems/2 to +visibleItems/2, which draws five rows for a count of 5.
		// Indexes outside the adapter are skipped, so the ends of the list leave blank rows.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount())
				canvas.drawText(adapter.getItem(index), getWidth() / 2, baseline + i * itemHeight, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the drag once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up brings the later rows into the middle.
			int rows = (int) ((lastY - event.getY()) / itemHeight);
			if (rows != 0 && adapter != null) {
				// Only whole rows are used up, and the leftover stays in lastY. With a 32px row, a
				// drag from y=128 to y=80 gives (int)1.5=1 row and leaves lastY at 96.
				lastY -= rows * itemHeight;
				// Clamped to 0..count-1. On an empty adapter this gives 0, which setCurrentItem
				// then rejects.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rows)));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
