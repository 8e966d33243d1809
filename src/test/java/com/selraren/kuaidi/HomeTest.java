package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;

/**
 * Tests Home's menu, its badge, the screens its entries open and the confirmation before it
 * closes.
 */
public class HomeTest extends AppTestBase {

	/**
	 * In menu order, so position i opens SCREENS[i]. The second entry opens Login.
	 */
	private static final Class<?>[] SCREENS = { Express.class, Login.class, Price.class, NetPoint.class, SoftAct.class,
			OtherAct.class };

	@Test
	public void homeShowsItsEntriesWithTheBadgeAndOpensEachScreen() {
		// The two stored parcels make the count badge read 2, and only on the first entry.
		store(1, "268800000001", "睡衣");
		store(15, "EA000000004CN", "键盘");

		Home home = open(Home.class);
		ListView menu = home.findViewById(R.id.menu);
		String[] titles = { "快递查询", "淘宝单号", "价格查询", "网点查询", "软件相关", "软件设置" };
		for (int i = 0; i < titles.length; i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(titles[i], text(row, R.id.title));
			assertFalse(text(row, R.id.subtitle).isEmpty());
			assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.count).getVisibility());
		}
		assertEquals("2", text(menu.getAdapter().getView(0, null, menu), R.id.count));

		for (int i = 0; i < SCREENS.length; i++) {
			// Each entry starts its screen, and that screen stays open and shows its exit button.
			menu.performItemClick(null, i, 0);
			Activity screen = next(home, SCREENS[i].asSubclass(Activity.class));
			assertFalse(screen.isFinishing());
			assertTrue(screen.findViewById(R.id.exit).isShown());
		}
	}

	@Test
	public void backAndExitAskBeforeClosingHome() {
		Home home = open(Home.class);
		// Back shows the exit confirmation instead of closing. Cancel leaves Home running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog("是否确认退出?").findViewById(R.id.cancel).performClick();
		assertFalse(home.isFinishing());

		click(home, R.id.exit);
		// Confirming the same question from the exit button finishes Home.
		confirm("是否确认退出?");
		assertTrue(home.isFinishing());
	}
}
