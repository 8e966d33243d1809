package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selraren.kuaidi.app.KDapp;

import org.junit.Test;

/**
 * The start: the key from eyoudi, then Home. Also the README's command to start the app.
 */
public class StartTest extends AppTestBase {

	@Test
	public void startGetsTheKeyAndOpensHome() {
		Start start = open(Start.class);
		waitFor(start::isFinishing);
		assertTrue(server.tracking().issued(KDapp.apikey));
		assertEquals(KDapp.apikey, start.getSharedPreferences("kuaidi", 0).getString("api", null));
		Home home = next(start, Home.class);
		assertEquals(6, home.<android.widget.ListView>findViewById(R.id.menu).getAdapter().getCount());
	}

	@Test
	public void startWithoutTheServiceSaysSoAndCloses() {
		server.setFailing(true);
		Start start = open(Start.class);
		confirm("初始化失败,退出重试.");
		assertTrue(start.isFinishing());
		assertEquals(null, shadowOf(start).getNextStartedActivity());
	}
}
