/*
 * Tests the software screen SoftAct and the settings screen OtherAct. Both switch pages with tab
 * buttons over a ViewFlipper, and their web pages reach Java through an object registered as demo.
 * These tests call its methods directly and check the intent each one starts. The settings test
 * then follows the saved preferences through Home, Express, AddExpress and the login flow.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;


import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The software pages (SoftAct) and the settings (OtherAct).
 */
public class SettingsTest extends AppTestBase {

	/** Calls a method of the object a page reaches as "demo", as the page's script would. */
	private static void callPage(WebView web, String method, Object... args) throws Exception {
		// Every public method with that name is invoked, so overloads all run with the same
		// arguments.
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		for (Method m : demo.getClass().getMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(demo, args);
			}
	}

	private static void assertStarted(android.app.Activity screen, String action, String uri) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	private static void assertTab(android.app.Activity screen, int id, boolean selected) {
		View tab = screen.findViewById(id);
		// A selected tab has its highlighted background and ignores clicks. An unselected tab is
		// transparent and clickable.
		assertEquals(selected ? R.drawable.btn_header_a : R.drawable.alpha,
				shadowOf(tab.getBackground()).getCreatedFromResId());
		assertEquals(!selected, tab.isClickable());
	}

	@Test
	public void theSoftwarePagesFlipBetweenTabs() {
		SoftAct soft = fromHome(home(), Home.SOFT_INDEX, SoftAct.class);
		ViewFlipper flipper = soft.findViewById(R.id.flipper);
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(soft.findViewById(R.id.about).isClickable());
		assertTrue(shadowOf((WebView) soft.findViewById(R.id.aboutweb)).getLastLoadedUrl().startsWith("http://author-site.example/"));
		// The pages that a script bridge serves come over HTTPS.
		for (int web : new int[] { R.id.authorweb, R.id.otherweb })
			assertTrue(shadowOf((WebView) soft.findViewById(web)).getLastLoadedUrl().startsWith("https://author-site.example/"));

		int[] tabs = { R.id.about, R.id.author, R.id.other };
		// The order covers every move between the three pages, including going back to the first.
		// Each move must set both flip animations and leave exactly one tab selected.
		for (int page : new int[] { 1, 2, 0, 2, 1, 0 }) {
			click(soft, tabs[page]);
			assertEquals(page, flipper.getDisplayedChild());
			assertTrue(flipper.getInAnimation() != null && flipper.getOutAnimation() != null);
			for (int tab = 0; tab < 3; tab++)
				assertTab(soft, tabs[tab], tab == page);
		}
	}

	@Test
	public void theSoftwarePagesCallsStartTheirIntents() throws Exception {
		SoftAct soft = fromHome(home(), Home.SOFT_INDEX, SoftAct.class);
		WebView author = soft.findViewById(R.id.authorweb);
		callPage(author, "sendEmail");
		assertStarted(soft, Intent.ACTION_SENDTO, "mailto:contact@mail.example");
		callPage(author, "gotoSina");
		assertStarted(soft, Intent.ACTION_VIEW, "http://t.sina.com.cn/example_user");
		callPage(author, "gotoTwitter");
		assertStarted(soft, Intent.ACTION_VIEW, "http://twitter.com/example_user");
		callPage(author, "openPhone");
		// Each bridge method starts its own intent, with the action and data shown in each check.
		assertStarted(soft, Intent.ACTION_DIAL, "tel:5550100");

		WebView other = soft.findViewById(R.id.otherweb);
		callPage(other, "download", "com.example.app");
		assertStarted(soft, Intent.ACTION_VIEW, "market://search?q=pname:com.example.app");
		// When loading reaches 100, the page is told to hide the entry named kuaidi.
		shadowOf(other).getWebChromeClient().onProgressChanged(other, 100);
		assertEquals("javascript:hide(\"kuaidi\")", shadowOf(other).getLastLoadedUrl());
	}

	@Test
	public void theSettingsAreSavedAndFollowed() {
		store(1, "268800000001", "睡衣");
		Home home = home();
		OtherAct other = fromHome(home, Home.OTHER_INDEX, OtherAct.class);
		int[] boxes = { R.id.autoupdate, R.id.showicon, R.id.descdetail, R.id.addThenView };
		Spinner count = other.findViewById(R.id.taobao_num);
		// All four boxes start checked and the page count starts at 100.
		for (int box : boxes)
			assertTrue(((CheckBox) other.findViewById(box)).isChecked());
		assertEquals("100", count.getSelectedItem());

		for (int box : boxes)
			((CheckBox) other.findViewById(box)).setChecked(false);
		count.setSelection(0);
		// Idles the looper once, so the spinner's selection is applied before submit reads it.
		waitFor(() -> true);
		click(other, R.id.submit);
		assertEquals("设置修改成功", ShadowToast.getTextOfLatestToast());
		// Position 0 of the count spinner is 50.
		assertEquals("50", count.getSelectedItem());
		click(other, R.id.submit);

		// A fresh OtherAct reads back the saved values.
		OtherAct again = fromHome(home, Home.OTHER_INDEX, OtherAct.class);
		for (int box : boxes)
			assertFalse(((CheckBox) again.findViewById(box)).isChecked());
		assertEquals("50", ((Spinner) again.findViewById(R.id.taobao_num)).getSelectedItem());

		ListView menu = home.findViewById(R.id.menu);
		// With showicon off, Home hides the parcel badge when it resumes, even though a parcel is
		// stored.
		home.onResume();
		assertEquals(View.GONE, menu.getAdapter().getView(0, null, menu).findViewById(R.id.count).getVisibility());

		Express express = fromHome(home, Home.EXPRESS_INDEX, Express.class);
		click(express, R.id.add);
		AddExpress add = next(express, AddExpress.class);
		((EditText) add.findViewById(R.id.number)).setText("102600000002");
		// With add-then-view off, adding just reports success.
		click(add, R.id.submit);
		assertEquals("添加快递成功", ShadowToast.getTextOfLatestToast());

		Login login = fromHome(home, Home.TAOBAO_INDEX, Login.class);
		logIn(login, "buyer01", "secret01");
		waitFor(login::isFinishing);
		next(login, TaoBao.class);
		// The taobao screen asks the server for pages of the saved size, 50.
		waitFor(() -> server.taobao().lastPageSize() == 50);
	}

	@Test
	public void theBuyTabFlipsAndOpensTheItemPage() throws Exception {
		OtherAct other = fromHome(home(), Home.OTHER_INDEX, OtherAct.class);
		ViewFlipper flipper = other.findViewById(R.id.flipper);
		// The buy tab shows the second page and becomes the selected tab.
		click(other, R.id.buypro);
		assertEquals(1, flipper.getDisplayedChild());
		assertTab(other, R.id.buypro, true);
		assertTab(other, R.id.setting, false);
		// The buy page's bridge method opens an item page, and the settings tab flips back to the
		// first page.
		callPage(other.findViewById(R.id.buyweb), "taobaoget");
		assertStarted(other, Intent.ACTION_VIEW, "http://item.taobao.com/auction/item_detail.htm?item_num_id=9150830837");
		click(other, R.id.setting);
		assertEquals(0, flipper.getDisplayedChild());
		assertTab(other, R.id.setting, true);
	}
}
