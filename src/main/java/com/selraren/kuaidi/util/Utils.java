/*
 * Three static helpers. One reads a stream fully as UTF-8 text, one formats today's date as
 * year-month-day in the default time zone, and one asks the package manager whether a package is
 * installed.
 */
package com.selraren.kuaidi.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			// Stops when read returns 0 or -1. The stream is closed even if reading throws.
			while ((count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		// The bytes are decoded only once at the end, so a multi-byte character split across two
		// 4096-byte reads still comes out whole.
		return out.toString("UTF-8");
	}

	/**
	 * Today's date, e.g. 2011-04-12.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Whether the app with this package name is installed.
	 */
	public static boolean getInstalledApps(String packageName, Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// exception alone turns into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
