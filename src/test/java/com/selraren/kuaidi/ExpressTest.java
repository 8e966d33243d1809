/*
 * Parcel tests driven from Home's parcel entry. Each test stores parcels through store, then opens
 * Express and acts on its list, the add form or the result screen. Results are read back from
 * SqlManagerHelper, and the assertions rely on getAll returning rows in the order they were
 * stored. The expected status texts and error dialogs are what the StubServer answers for each
 * number and company index.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.util.SqlManagerHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The parcel jobs: add, scan, list, edit, delete, track one, refresh all, show and share.
 */
public class ExpressTest extends AppTestBase {

	/**
	 * Set by express, so a test can open other screens from the same Home.
	 */
	private Home home;

	private Express express() {
		home = home();
		return fromHome(home, Home.EXPRESS_INDEX, Express.class);
	}

	private AddExpress addForm(Express express) {
		click(express, R.id.add);
		return next(express, AddExpress.class);
	}

	private void fill(AddExpress add, int company, String number, String note) {
		((Spinner) add.findViewById(R.id.company)).setSelection(company);
		((EditText) add.findViewById(R.id.number)).setText(number);
		((EditText) add.findViewById(R.id.note)).setText(note);
	}

	private List<ExpressEntry> stored(Activity screen) {
		// Each read opens and closes its own connection, so it sees what the screens have written
		// up to this point.
		SqlManagerHelper db = SqlManagerHelper.getInstance(screen);
		db.open();
		List<ExpressEntry> all = db.getAll();
		db.close();
		return all;
	}

	/** Express with these parcels stored before it opens: {company, number, note}. */
	private Express expressWith(Object[]... parcels) {
		// Stored before Express opens, so its list shows them from its first draw.
		for (Object[] p : parcels)
			store((Integer) p[0], (String) p[1], (String) p[2]);
		return express();
	}

	private ListView list(Activity screen) {
		return screen.findViewById(R.id.express_List);
	}

	@Test
	public void addingAParcelFetchesItsStatusAndShowsIt() {
		// Relies on the add-then-view setting being on by default, which SettingsTest also checks,
		// so submitting fetches the status and opens ShowResult.
		AddExpress add = addForm(express());
		fill(add, 1, "268800000001", "");
		click(add, R.id.submit);
		ShowResult result = next(add, ShowResult.class);
		assertEquals("申通快递", text(result, R.id.item_title));
		List<ExpressEntry> all = stored(add);
		assertEquals(1, all.size());
		// The newest event becomes the stored last status.
		assertEquals("北京市 已签收,签收人:本人", all.get(0).getLastStatus());
		// Newest first while descdetail is on.
		ListView events = list(result);
		assertEquals(3, events.getAdapter().getCount());
		assertEquals("北京市 已签收,签收人:本人", text(events.getAdapter().getView(0, null, events), R.id.item_content));
	}

	@Test
	public void theAddFormRefusesAnEmptyNumberClearsAndAddsWithoutFetching() {
		AddExpress add = addForm(express());
		fill(add, 3, "", "");
		click(add, R.id.submit);
		// An empty number only brings up the dialog and stores nothing.
		dialog("快递单号不能为空,请输入相应快递公司的单号");

		fill(add, 3, "700300000003", "台灯");
		click(add, R.id.clear);
		// Concatenating the two fields checks that both are now empty with one assert.
		assertEquals("", text(add, R.id.number) + text(add, R.id.note));

		// With add-then-view off, submit stores the parcel without querying, and the form starts
		// no screen.
		add.getSharedPreferences("kuaidi", 0).edit().putBoolean("addthenview", false).commit();
		fill(add, 3, "700300000003", "台灯");
		click(add, R.id.submit);
		assertEquals("添加快递成功", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("台灯", stored(add).get(0).getName());
		// No fetch ran, so the status stays the default text the form stores.
		assertEquals("没有最新状态", stored(add).get(0).getLastStatus());
	}

	@Test
	public void scanningUsesTheScannerOrOffersTheMarket() {
		AddExpress add = addForm(express());
		click(add, R.id.camera);
		// Nothing scanner-like is installed yet, so confirming the offer starts a market search
		// for that package.
		confirm("你的手机上没有安装扫描条目软件,现在是否跳转到电子市场安装,确定跳转?");
		Intent market = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.google.zxing.client.android", market.getDataString());

		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		// Once the package manager reports the package as installed, the camera button starts its
		// SCAN action instead.
		shadowOf(add.getPackageManager()).installPackage(scanner);
		click(add, R.id.camera);
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scanner's SCAN_RESULT extra is copied into the number field.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EA000000004CN"));
		assertEquals("EA000000004CN", text(add, R.id.number));
	}

	@Test
	public void theListShowsEditsAndDeletesParcels() {
		Express express = expressWith(new Object[] { 1, "268800000001", "睡衣" }, new Object[] { 15, "EA000000004CN", "键盘" });
		ListView list = list(express);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("睡衣", text(row, R.id.item_title));
		assertEquals("申通快递:268800000001", text(row, R.id.item_text));
		// The row joins the stored date and status with a line break.
		assertEquals("2026-12-01 的状态为:\n没有最新状态", text(row, R.id.item_date));

		// A long press opens that row's menu bar and closes any other. Pressing row 1 closes row
		// 0's bar.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.menubar).getVisibility());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.menubar).getVisibility());
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.menubar).getVisibility());

		row.findViewById(R.id.edit).performClick();
		// Edit opens AddExpress filled from the row: number, note and company position.
		AddExpress edit = next(express, AddExpress.class);
		assertEquals("EA000000004CN", text(edit, R.id.number));
		assertEquals("键盘", text(edit, R.id.note));
		assertEquals(15, ((Spinner) edit.findViewById(R.id.company)).getSelectedItemPosition());
		edit.getSharedPreferences("kuaidi", 0).edit().putBoolean("addthenview", false).commit();
		fill(edit, 15, "EA000000005CN", "机械键盘");
		click(edit, R.id.submit);
		// The edit changes the second stored row in place rather than adding a new one.
		assertEquals("机械键盘", stored(edit).get(1).getName());
		assertEquals("EA000000005CN", stored(edit).get(1).getNum());

		// Hands Express an OK result for the screen it started for a result, as the edit form's
		// return does, before the first row is deleted.
		shadowOf(express).receiveResult(shadowOf(express).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// After the delete, one row is left, and it is the edited parcel.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("EA000000005CN", stored(express).get(0).getNum());
	}

	@Test
	public void tappingAParcelTracksItThroughItsService() {
		Express express = expressWith(new Object[] { 1, "268800000001", "睡衣" }, new Object[] { 15, "EA000000004CN", "键盘" },
				new Object[] { 10, "AAE999", "包裹" }, new Object[] { 0, "999999", "未知" });
		ListView list = list(express);
		// Row 1 holds company 15. A successful query stores both the newest status and that
		// event's time.
		list.performItemClick(null, 1, 0);
		ShowResult result = next(express, ShowResult.class);
		assertEquals("成都市 投递并签收", stored(express).get(1).getLastStatus());
		assertEquals("2026-12-11 09:30:00", stored(express).get(1).getDate());
		assertEquals("键盘", text(result, R.id.item_title));

		list.performItemClick(null, 2, 0);
		// Company 10 with this number gets the not-found message that quotes the number.
		dialog("没有查到单号AAE999的信息");
		list.performItemClick(null, 3, 0);
		// Company 0 gets the other not-found message, which also quotes the number.
		dialog("快递公司 单号999999,没有查到相关信息,单号暂未收录或已过期");

		server.setFailing(true);
		list.performItemClick(null, 0, 0);
		// While the server fails, the query offers a retry. The server is fixed before confirming,
		// so the retry succeeds and ShowResult opens.
		dialog("网络出错,若网络正常,可能是服务器出错.是否重试 ?");
		server.setFailing(false);
		confirm("网络出错,若网络正常,可能是服务器出错.是否重试 ?");
		next(express, ShowResult.class);
		assertEquals("北京市 已签收,签收人:本人", stored(express).get(0).getLastStatus());
	}

	@Test
	public void anUnissuedKeyGetsNoResult() {
		// The key is replaced after Start has fetched one, so the query goes out with a key the
		// server rejects.
		Express express = expressWith(new Object[] { 1, "268800000001", "睡衣" });
		KDapp.apikey = "0123456789abcdef";
		list(express).performItemClick(null, 0, 0);
		// A rejected key looks the same as a failed request.
		dialog("网络出错,若网络正常,可能是服务器出错.是否重试 ?");
	}

	@Test
	public void refreshingQueriesEveryParcel() {
		Express express = expressWith(new Object[] { 1, "268800000001", "睡衣" }, new Object[] { 15, "EA000000004CN", "键盘" },
				new Object[] { 0, "102600000002", "绘本" });
		// The menu button shows the menu, and choosing refresh hides it again.
		click(express, R.id.btnmenu);
		assertTrue(express.findViewById(R.id.menu).isShown());
		click(express, R.id.refresh);
		assertFalse(express.findViewById(R.id.menu).isShown());
		// Waits for the last parcel, then checks that the earlier ones were updated too.
		waitFor(() -> "广州中转场 已发出".equals(stored(express).get(2).getLastStatus()));
		assertEquals("北京市 已签收,签收人:本人", stored(express).get(0).getLastStatus());
		assertEquals("成都市 投递并签收", stored(express).get(1).getLastStatus());
		ListView list = list(express);
		assertEquals("2026-12-14 08:15:00 的状态为:\n广州中转场 已发出", text(list.getAdapter().getView(2, null, list), R.id.item_date));
	}

	@Test
	public void refreshingKeepsItsProgressUntilTheLastParcelAnswers() {
		Express express = expressWith(new Object[] { 1, "268800000001", "睡衣" }, new Object[] { 15, "EA000000004CN", "键盘" });
		List<Runnable> requests = new ArrayList<Runnable>();
		// AsyncTasks are collected instead of run, so the test controls when each parcel's query
		// finishes.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		express.findViewById(R.id.refresh).performClick();
		// The refresh shows a progress dialog at once, before any query has run.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (Runnable request : requests) {
			// The dialog must still be showing before each query runs, including the last.
			assertTrue(progress.isShowing());
			request.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// It closes only after the final query has been run and its result delivered.
		assertFalse(progress.isShowing());
		assertEquals("成都市 投递并签收", stored(express).get(1).getLastStatus());
	}

	@Test
	public void aCarrierOutOfRangeIsReportedAsANetworkError() {
		// A one-slot array, because the anonymous listener can only change an effectively final
		// variable. -1 means no answer yet.
		int[] code = { -1 };
		GetExpressEventListener listener = new GetExpressEventListener() {
			public void OnReturnExpress(int returned) {
				code[0] = returned;
			}

			public void OnStart() {
			}
		};
		// Company index 66 is out of range, and the listener gets ERROR_INTERNET rather than an
		// exception.
		new ExpressEntry(-1, "旧", "2026-12-01", 66, "123", "没有最新状态").UpdateExpressResult(listener);
		waitFor(() -> code[0] == ExpressEntry.ERROR_INTERNET);
	}

	@Test
	public void theResultRefreshesSharesAndFollowsTheOrderSetting() {
		Express express = expressWith(new Object[] { 15, "EA000000004CN", "键盘" });
		// With desc off, the events run oldest first.
		express.getSharedPreferences("kuaidi", 0).edit().putBoolean("desc", false).commit();
		list(express).performItemClick(null, 0, 0);
		ShowResult result = next(express, ShowResult.class);
		ListView events = list(result);
		assertEquals("南京市 收寄", text(events.getAdapter().getView(0, null, events), R.id.item_content));

		click(result, R.id.btnmenu);
		assertTrue(result.findViewById(R.id.menu).isShown());
		click(result, R.id.share);
		assertFalse(result.findViewById(R.id.menu).isShown());
		Intent chooser = shadowOf(result).getNextStartedActivity();
		// Share starts a chooser that wraps an ACTION_SEND intent, whose text lists every event
		// with its time and status.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("时间:2026-12-09 11:20:00:\n状态:南京市 收寄")
				&& text.contains("时间:2026-12-11 09:30:00:\n状态:成都市 投递并签收"));

		SqlManagerHelper db = SqlManagerHelper.getInstance(result);
		db.open();
		ExpressEntry changed = db.getAll().get(0);
		changed.setLastStatus("旧状态");
		// Writes an old status, so the wait below can only pass if the refresh stores the fetched
		// one again.
		db.update(changed);
		db.close();
		// The query clears the shown events in place while it runs; keep the list out of layout
		// meanwhile, as the progress dialog keeps a user from it.
		events.setVisibility(View.GONE);
		click(result, R.id.btnmenu);
		click(result, R.id.refresh);
		waitFor(() -> "成都市 投递并签收".equals(stored(result).get(0).getLastStatus()));
	}
}
