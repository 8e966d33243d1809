/*
 * Drives the Taobao screens from Home against the test server's Taobao service, whose accounts and
 * orders come from its data file. The tests cover the login checks and saved accounts, the check
 * code after a wrong password, the recent and past order lists, an order's logistics, adding its
 * parcel to Express, and retries after errors. login() stores the Home it opens in the home field.
 * logInAndComeBack and the parcel test reopen screens from that same Home, so they depend on
 * login() having run first. loggedIn() waits until the list has rows, so every test starts on a
 * loaded TaoBao.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selraren.kuaidi.model.TaoBaoEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The Taobao jobs against the shop's stand-in: log in, with a check code after a wrong password,
 * the order lists, an order's logistics and adding its parcel.
 */
public class TaoBaoTest extends AppTestBase {

	private Home home;

	private Login login() {
		home = home();
		return fromHome(home, Home.TAOBAO_INDEX, Login.class);
	}

	private TaoBao loggedIn() {
		Login login = login();
		logIn(login, "buyer01", "secret01");
		waitFor(login::isFinishing);
		TaoBao taobao = next(login, TaoBao.class);
		// The orders load in the background, so the count is polled; returning at once would hand
		// tests an empty adapter.
		waitFor(() -> list(taobao).getAdapter().getCount() > 0);
		return taobao;
	}

	/** Logs buyer01 in, remembering the password or not, then opens the login from Home again. */
	private Login logInAndComeBack(Login login, boolean remember) {
		((CheckBox) login.findViewById(R.id.remeberme)).setChecked(remember);
		logIn(login, "buyer01", "secret01");
		waitFor(login::isFinishing);
		next(login, TaoBao.class);
		// Opens a new Login from the same Home, so its fields show only what the previous login
		// saved.
		return fromHome(home, Home.TAOBAO_INDEX, Login.class);
	}

	private static ListView list(TaoBao taobao) {
		return taobao.findViewById(R.id.express_List);
	}

	private static View row(TaoBao taobao, int position) {
		// Builds the row anew with no convertView, so each call shows the adapter's current state;
		// the tests fetch rows again after every click instead of keeping an old view.
		return list(taobao).getAdapter().getView(position, null, list(taobao));
	}

	@Test
	public void loggingInChecksTheFieldsAndSavesTheAccount() {
		Login login = login();
		logIn(login, "", "secret01");
		dialog("淘宝账号不能为空.");
		logIn(login, "buyer01", "");
		dialog("淘宝密码不能为空.");
		click(login, R.id.cancel);
		// Joining both fields checks in one assertion that Cancel emptied each of them.
		assertEquals("", text(login, R.id.id) + text(login, R.id.password));

		Login again = logInAndComeBack(login, true);
		assertEquals("buyer01", text(again, R.id.id));
		assertEquals("secret01", text(again, R.id.password));

		// Unticking remember still keeps the account name but drops the password.
		Login third = logInAndComeBack(again, false);
		assertEquals("buyer01", text(third, R.id.id));
		assertEquals("", text(third, R.id.password));
	}

	@Test
	public void anAccountOfAnySignsLogsIn() {
		Login login = login();
		// A Chinese account and a password with + and & must survive form encoding: StubServer's
		// Request splits the body on & and decodes each field, so an unencoded & would cut the
		// password short and the login would fail.
		logIn(login, "小明", "1+1&口令");
		waitFor(login::isFinishing);
		next(login, TaoBao.class);
	}

	@Test
	public void aWrongPasswordLeadsToTheCheckCode() {
		Login login = login();
		// Taobao.login adds buyer02 to needCode on this wrong password, so the next login of
		// buyer02, though correct, gets the check-code page instead of success.
		logIn(login, "buyer02", "wrong");
		dialog("账号和密码不匹配,请输入正确的账号和密码.");

		logIn(login, "buyer02", "secret02");
		waitFor(() -> login.findViewById(R.id.check).isShown());
		ImageView picture = login.findViewById(R.id.checkimg);
		waitFor(() -> picture.getDrawable() != null);
		// The address of the check-code picture holds its sessionID and a t value, and both are
		// new on each check-code page, so a changed address proves a new code was issued.
		String first = TaoBaoEntry.getInstance().getCodeimg();
		click(login, R.id.submit);
		dialog("验证码不能为空.");

		((EditText) login.findViewById(R.id.checkcode)).setText("0");
		// The code "0" can never match, since Taobao.login draws codes from 1000 to 9999. The
		// server removes the used session and answers with a new picture, so Login must stay open.
		click(login, R.id.submit);
		waitFor(() -> !first.equals(TaoBaoEntry.getInstance().getCodeimg()));
		assertTrue(login.findViewById(R.id.check).isShown());
		assertFalse(login.isFinishing());

		// Takes the sessionID out of the picture's query: for example,
		// checkcode.htm?sessionID=1a2b&t=99 gives 1a2b. The pattern needs the & that follows,
		// which the t parameter always supplies. The server is then asked for that session's code.
		String session = TaoBaoEntry.getInstance().getCodeimg().replaceAll(".*sessionID=([^&]+)&.*", "$1");
		((EditText) login.findViewById(R.id.checkcode)).setText(server.taobao().codeFor(session));
		click(login, R.id.submit);
		waitFor(login::isFinishing);
		next(login, TaoBao.class);
	}

	@Test
	public void theOrderListsShowTheOrdersOfEachPeriod() {
		TaoBao taobao = loggedIn();
		// The app must ask for 100 orders a page; Taobao.list stops adding rows once that many are
		// shown.
		assertEquals(100, server.taobao().lastPageSize());
		assertEquals(3, list(taobao).getAdapter().getCount());
		View row = row(taobao, 0);
		assertEquals("纯棉加厚冬季睡衣套装", text(row, R.id.title));
		assertEquals("金额：128.00", text(row, R.id.price));
		assertEquals("卖家已发货", text(row, R.id.status));
		assertEquals("状态：暖暖家居旗舰店", text(row, R.id.seller));
		ImageView picture = row.findViewById(R.id.img);
		waitFor(() -> picture.getDrawable() != null);
		// The tab whose period is on show cannot be clicked; after switching to past, the two tabs
		// swap.
		assertFalse(taobao.findViewById(R.id.recent).isClickable());

		click(taobao, R.id.past);
		// The list is replaced in the background and its count is already above zero, so the test
		// waits for the first title to change instead.
		waitFor(() -> "不锈钢保温杯 500ml".equals(text(row(taobao, 0), R.id.title)));
		assertEquals(2, list(taobao).getAdapter().getCount());
		assertFalse(taobao.findViewById(R.id.past).isClickable());
		assertTrue(taobao.findViewById(R.id.recent).isClickable());
	}

	@Test
	public void anOrdersLogisticsShowAndItsParcelCanBeTracked() {
		TaoBao taobao = loggedIn();
		ListView list = list(taobao);
		// Clicking a row fetches its logistics page and opens the row's detail, which carries the
		// waybill number; this order also shows the add button.
		list.performItemClick(null, 0, 0);
		waitFor(() -> row(taobao, 0).findViewById(R.id.detail).getVisibility() == View.VISIBLE);
		assertTrue(text(row(taobao, 0), R.id.detail).contains("运单号码：268800000001"));
		assertEquals(View.VISIBLE, row(taobao, 0).findViewById(R.id.add).getVisibility());

		// A second click on the open row closes it at once. Opening row 1 after reopening row 0
		// must close row 0, so at most one detail is open at a time.
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, row(taobao, 0).findViewById(R.id.detail).getVisibility());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		waitFor(() -> row(taobao, 1).findViewById(R.id.detail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(taobao, 0).findViewById(R.id.detail).getVisibility());

		row(taobao, 0).findViewById(R.id.add).performClick();
		assertEquals("添加到<快递查询>成功!", ShadowToast.getTextOfLatestToast());
		taobao.finish();
		Express express = fromHome(home, Home.EXPRESS_INDEX, Express.class);
		ListView parcels = express.findViewById(R.id.express_List);
		// Express must list the added waybill under its carrier's name, and opening it shows
		// ShowResult titled with the order's item, so the title travels with the parcel.
		assertEquals("申通快递:268800000001", text(parcels.getAdapter().getView(0, null, parcels), R.id.item_text));
		parcels.performItemClick(null, 0, 0);
		ShowResult result = next(express, ShowResult.class);
		assertEquals("纯棉加厚冬季睡衣套装", text(result, R.id.item_title));
	}

	@Test
	public void anOrderOfAnUnknownCarrierCannotBeAdded() {
		TaoBao taobao = loggedIn();
		click(taobao, R.id.past);
		waitFor(() -> "不锈钢保温杯 500ml".equals(text(row(taobao, 0), R.id.title)));
		list(taobao).performItemClick(null, 0, 0);
		waitFor(() -> row(taobao, 0).findViewById(R.id.detail).getVisibility() == View.VISIBLE);
		// Though the detail of this past order shows, its add button must stay hidden.
		assertEquals(View.GONE, row(taobao, 0).findViewById(R.id.add).getVisibility());
	}

	@Test
	public void aFailedRequestOrNoSessionOffersARetry() {
		TaoBao taobao = loggedIn();
		// With failing set the logistics request gets a 503 and the app offers a retry; failing is
		// cleared before confirming, so the retried request succeeds and the detail fills.
		server.setFailing(true);
		list(taobao).performItemClick(null, 0, 0);
		dialog("网络出错,若网络正常,可能是服务器出错.是否重试 ?");
		server.setFailing(false);
		confirm("网络出错,若网络正常,可能是服务器出错.是否重试 ?");
		waitFor(() -> text(row(taobao, 0), R.id.detail).contains("运单号码：268800000001"));

		// An unknown cookie token has no entry in Taobao.accounts, so the list request gets the
		// 请先登录 page, which the app must treat as an empty result.
		TaoBaoEntry.getInstance().setCookie("cookie2=expired");
		click(taobao, R.id.past);
		// The retry sends the same cookie, gets the same page and raises the same dialog again,
		// leaving the list with no rows.
		confirm("返回结果为空,是否重试?");
		dialog("返回结果为空,是否重试?");
		assertEquals(0, list(taobao).getAdapter().getCount());
	}
}
