/*
 * Checks the app's first screen, Start, against the test server in three cases. When the server
 * answers, Start is issued the eyoudi key, saves it with its type and moves on to Home. When every
 * request fails, Start shows a message to confirm and finishes with no next screen. When Back is
 * pressed while the key request is still waiting, Start ends without opening anything or showing a
 * dialog.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: the key from eyoudi, then Home. Also the README's command to start the app.
 */
public class StartTest extends AppTestBase {

	@Test
	public void startGetsTheKeyAndOpensHome() {
		Start start = open(Start.class);
		waitFor(start::isFinishing);
		// The key must be the one the server reports having issued, and that same value must then
		// sit in the preferences with the EYOUDI type.
		assertTrue(server.tracking().issued(KDapp.apikey));
		PreferencesHelper pre = new PreferencesHelper(start);
		assertEquals(KDapp.apikey, pre.getApiKey());
		assertEquals(PreferencesHelper.EYOUDI, pre.getApiType());
		Home home = next(start, Home.class);
		assertEquals(6, home.<android.widget.ListView>findViewById(R.id.menu).getAdapter().getCount());
	}

	@Test
	public void startWithoutTheServiceSaysSoAndCloses() {
		// While failing is set, StubServer.route answers every request 503, so the key request
		// fails.
		server.setFailing(true);
		Start start = open(Start.class);
		confirm("初始化失败,退出重试.");
		assertTrue(start.isFinishing());
		// Finishing alone is not enough: no screen, Home included, may have been started.
		assertEquals(null, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void backWhileTheKeyIsRequestedOpensNothing() {
		List<Runnable> requests = new ArrayList<Runnable>();
		// AsyncTask work is queued in requests instead of run, so Back lands while the key request
		// is still pending; requests.get(0) then throws if Start queued nothing.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		Start start = open(Start.class);
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		requests.get(0).run();
		// The queued request is run by hand and the main looper idled, so its result arrives only
		// after Back.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		// The late result must neither open Home nor raise a dialog on a screen that is already
		// finishing.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
