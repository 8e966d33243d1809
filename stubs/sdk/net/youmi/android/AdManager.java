package net.youmi.android;

/**
 * Stand-in for the ad SDK's AdManager, which cannot be had here. It takes the app's ad settings
 * and fetches no ads.
 */
public class AdManager {

	public static void init(String appId, String appSecret, int refreshSeconds, boolean testMode, String version) {
	}
}
