package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's MobclickAgent, which cannot be had here. It records nothing
 * and sends nothing; it only lets the screens call it.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void update(Context context) {
	}
}
