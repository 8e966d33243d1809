package net.youmi.android;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner, which cannot be had here: a plain strip in the given colours
 * where the banner would show, inside the padding the screen gives it.
 */
public class AdView extends LinearLayout {

	public AdView(Context context, int backgroundColor, int textColor, int alpha) {
		super(context);
		TextView banner = new TextView(context);
		banner.setBackgroundColor(backgroundColor);
		banner.setTextColor(textColor);
		banner.setText("AD");
		addView(banner, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
