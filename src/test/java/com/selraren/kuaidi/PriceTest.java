/*
 * Tests the price and service-point screens. Places and types are chosen with WheelView pickers,
 * and the results come from the StubServer. Each picker opens and closes with its select button,
 * and moving a wheel rewrites its title at once. Submitting checks the input, queries the server
 * and opens a result list, or shows a dialog for bad input, no matches or a failed request. The
 * last test drives a wheel by touch to check how drag distance becomes steps.
 */
package com.selraren.kuaidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ozmobile.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The price and service-point queries, with their wheels, against the exdak stand-in.
 */
public class PriceTest extends AppTestBase {

	private static void weight(Price price, String weight) {
		((EditText) price.findViewById(R.id.weightinput)).setText(weight);
		// Submit reads the weight field, so it is set first.
		click(price, R.id.submit);
	}

	private static WheelView wheel(android.app.Activity screen, int id) {
		return screen.findViewById(id);
	}

	@Test
	public void aPriceQueryListsEachCarrier() {
		Price price = fromHome(home(), Home.PRICE_INDEX, Price.class);
		// The select button opens the start picker and changes its label. While open, the picker
		// hides the target input and submit.
		click(price, R.id.start_selete);
		assertEquals("完成", text(price, R.id.start_selete));
		assertTrue(price.findViewById(R.id.startview).isShown());
		assertFalse(price.findViewById(R.id.targetInput).isShown() || price.findViewById(R.id.submit).isShown());
		// A new province shows its first city. The city wheel then changes only the city part of
		// the title.
		wheel(price, R.id.startprovince).setCurrentItem(11);
		assertEquals("浙江-杭州", text(price, R.id.start_title));
		wheel(price, R.id.startcity).setCurrentItem(1);
		assertEquals("浙江-宁波", text(price, R.id.start_title));
		click(price, R.id.start_selete);
		assertEquals("选择", text(price, R.id.start_selete));
		assertTrue(price.findViewById(R.id.submit).isShown());

		weight(price, "3");
		PriceResult result = next(price, PriceResult.class);
		ListView list = result.findViewById(R.id.price_List);
		// A weight of 3 from this place gives five carriers. The first row shows price, cut-off
		// and delivery time.
		assertEquals(5, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("顺丰快递", text(row, R.id.panme));
		assertEquals("42", text(row, R.id.pprice));
		assertEquals("截至收件: 当天18:00", text(row, R.id.ptimestamp));
		assertEquals("寄达时限：第2日18时前", text(row, R.id.ptimeReach));
	}

	@Test
	public void aPriceQueryChecksItsWeightAndItsAnswer() {
		Price price = fromHome(home(), Home.PRICE_INDEX, Price.class);
		weight(price, "");
		dialog("请输入要查询的快递物件重量.");
		weight(price, "1.5");
		// A decimal weight is refused, so only whole numbers pass.
		dialog("输入快递物件的重量应为数字.");

		// Province 35 leads to a destination the server has no quote for.
		wheel(price, R.id.targetprovince).setCurrentItem(35);
		assertEquals("国外-国外", text(price, R.id.target_title));
		weight(price, "1");
		dialog("对不起,没有符合的查询结果.");

		wheel(price, R.id.targetprovince).setCurrentItem(0);
		server.setFailing(true);
		weight(price, "1");
		// On a failed request the screen offers a retry. The server is fixed before confirming, so
		// the retry opens the results.
		dialog("返回结果为空,是否重试?");
		server.setFailing(false);
		confirm("返回结果为空,是否重试?");
		PriceResult result = next(price, PriceResult.class);
		ListView list = result.findViewById(R.id.price_List);
		assertEquals("12", text(list.getAdapter().getView(0, null, list), R.id.pprice));
	}

	@Test
	public void aServicePointQueryListsThePointsOfThatPlaceTypeAndKeyword() {
		NetPoint point = fromHome(home(), Home.POINT_INDEX, NetPoint.class);
		click(point, R.id.address_selete);
		wheel(point, R.id.province).setCurrentItem(11);
		assertEquals("浙江-杭州", text(point, R.id.address_title));
		click(point, R.id.address_selete);
		// Opening the type picker leaves the address picker hidden.
		click(point, R.id.type_selete);
		assertFalse(point.findViewById(R.id.adressView).isShown());
		wheel(point, R.id.type).setCurrentItem(1);
		assertEquals("快递", text(point, R.id.type_title));
		click(point, R.id.type_selete);
		((EditText) point.findViewById(R.id.keywordinput)).setText("西湖");
		click(point, R.id.submit);
		PointResult result = next(point, PointResult.class);
		ListView list = result.findViewById(R.id.price_List);
		// The keyword narrows the place and type down to a single point.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("中通快递 西湖网点", text(row, R.id.panme));
		assertEquals("0571-55512001", text(row, R.id.pphone));
		assertEquals("收发国内快递,淘宝件", text(row, R.id.pyewu));

		((EditText) point.findViewById(R.id.keywordinput)).setText("顺丰");
		click(point, R.id.submit);
		// Changing only the keyword to one with no match gives the no-result dialog.
		dialog("对不起,没有符合的查询结果.");
		server.setFailing(true);
		click(point, R.id.submit);
		dialog("返回结果为空,是否重试?");
	}

	@Test
	public void draggingAWheelChangesItsItem() {
		NetPoint point = fromHome(home(), Home.POINT_INDEX, NetPoint.class);
		click(point, R.id.address_selete);
		WheelView province = wheel(point, R.id.province);
		List<int[]> changes = new ArrayList<int[]>();
		province.addChangingListener((wheel, from, to) -> changes.add(new int[] { from, to }));
		// One row is a fifth of the measured height, because five rows are visible by default.
		float row = province.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// A drag from 4 rows down to 2.5 moves 1.5 rows, which counts as one step, so the item
		// goes from 0 to 1 and lastY is left at 3 rows. Lifting at 1.5 then gives another whole
		// row, so the item goes from 1 to 2.
		province.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
		province.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2.5f * row, 0));
		province.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1.5f * row, 0));
		assertEquals(2, province.getCurrentItem());
		assertEquals("[0, 1][1, 2]", java.util.Arrays.toString(changes.get(0)) + java.util.Arrays.toString(changes.get(1)));
		// The listener that updates the title follows the wheel, showing province 2 with its first
		// city.
		assertEquals("天津-天津", text(point, R.id.address_title));
	}
}
