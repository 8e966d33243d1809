/*
 * JUnit base for the app's Robolectric tests. Before each test, install wipes the database file,
 * nulls each singleton's static instance field and the cached key, then starts a StubServer. The
 * static helpers drive screens the way a user would. open builds an activity, next takes the
 * intent a screen just fired and builds its target, and click, dialog and confirm press views and
 * wait on dialogs. waitFor lets background work finish by idling the main looper between polls.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.PointEntry;
import com.selraren.kuaidi.model.PriceEntry;
import com.selraren.kuaidi.model.TaoBaoEntry;
import com.selraren.kuaidi.util.AdressManager;
import com.selraren.kuaidi.util.SqlManagerHelper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Runs each test on a freshly installed app, with the stand-in server as the web.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void install() throws Exception {
		// The app's data folder, as installing the app creates it on a device.
		File data = new File(AdressManager.DB_PATH);
		// mkdirs must run first, so the database can be created on the first open.
		data.mkdirs();
		new File(data, AdressManager.DB_NAME).delete();
		for (Class<?> c : new Class<?>[] { SqlManagerHelper.class, AdressManager.class, PriceEntry.class, PointEntry.class,
				TaoBaoEntry.class, KDapp.class }) {
			java.lang.reflect.Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			// Nulling each static instance makes the next getInstance build a fresh object, so no
			// state leaks from an earlier test.
			instance.set(null, null);
		}
		// Without a key, Start asks the server for one again, as on a first launch.
		KDapp.apikey = null;
		server = new StubServer().start();
	}

	@After
	public void shutDown() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		// Polls every 10ms and fails after 10 seconds. The looper is idled before each check, so
		// posted callbacks from background threads get to run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a parcel as the parcel screens do. */
	public static void store(int company, String number, String note) {
		SqlManagerHelper db = SqlManagerHelper.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		// Id -1 and a fixed date and status are passed. ExpressTest later checks that status text
		// in the row view.
		db.add(new ExpressEntry(-1, note, "2026-12-01", company, number, "没有最新状态"));
		db.close();
	}

	/** Starts the app as a user does: Start gets its key, then Home opens. */
	public static Home home() {
		Start start = open(Start.class);
		// Start finishes only after it has its key and has started Home.
		waitFor(start::isFinishing);
		return next(start, Home.class);
	}

	/** Opens Home's entry at this index and returns the screen it opens. */
	public static <T extends Activity> T fromHome(Home home, int entry, Class<T> screen) {
		android.widget.ListView menu = home.findViewById(R.id.menu);
		// A null view is enough, since only the position is used to pick the entry.
		menu.performItemClick(null, entry, 0);
		return next(home, screen);
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The screen that this one started last, once it has started one, built and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Waits first because the intent may be fired from a background callback.
		// getNextStartedActivity then consumes it, so a second call to next needs a new start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start, resume and visible, so findViewById works on the returned
		// screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void logIn(Login login, String id, String password) {
		((android.widget.EditText) login.findViewById(R.id.id)).setText(id);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.submit);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an info dialog with this text, the latest shown. */
	public static Dialog dialog(String text) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Matches on info_text, so dialogs without that view never satisfy the wait.
			return d != null && d.isShowing() && d.findViewById(R.id.info_text) != null
					&& text.equals(((TextView) d.findViewById(R.id.info_text)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Confirms the dialog with this text. */
	public static void confirm(String text) {
		Dialog d = dialog(text);
		d.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Looks up the id under the window's decor view, so any view in the screen's layout is
		// reachable.
		return text(screen.getWindow().getDecorView(), id);
	}
}
