/*
 * Builds the main menu from six fixed entries shown through an inner list adapter; each row draws
 * its icon, title and subtitle, and the express row can also show a badge with a stored record
 * count. getTotalCount reads that count from the SqlManagerHelper singleton and asks the adapter
 * to redraw. It runs on create, on every resume and whenever a launched screen returns. A tap
 * starts the matching screen for a result with request code 0, and both the back key and the close
 * view ask for confirmation before finishing.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.selraren.kuaidi.model.HomeItemEntry;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.SqlManagerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件主页
 * 
 */
public class Home extends Base implements AdapterView.OnItemClickListener {

	private List<HomeItemEntry> menuIcons;
	private ListView mGird;
	private MenuAdapter mMenuAdapter;
	private InfoDialog mInfo;
	private int expressCount;
	private PreferencesHelper mPre;

	/**
	 * Menu positions matched by onItemClick; they must follow the order entries are added to
	 * menuIcons in onCreate, because the switch uses the tapped row's position, not its content.
	 */
	public static final int EXPRESS_INDEX = 0;
	public static final int TAOBAO_INDEX = 1;
	public static final int PRICE_INDEX = 2;
	public static final int POINT_INDEX = 3;
	public static final int SOFT_INDEX = 4;
	public static final int OTHER_INDEX = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPre = new PreferencesHelper(this);
		mGird = (ListView) findViewById(R.id.menu);
		mInfo = new InfoDialog(this);
		mGird.setOnItemClickListener(this);

		menuIcons = new ArrayList<HomeItemEntry>();
		menuIcons.add(new HomeItemEntry(R.drawable.icon_express, "快递查询", "快递的单号查询"));// 快递查询
		menuIcons.add(new HomeItemEntry(R.drawable.icon_taobao, "淘宝单号", "在线查询淘宝单号"));// 淘宝单号
		menuIcons.add(new HomeItemEntry(R.drawable.icon_price, "价格查询", "根据重量距离查询价格"));// 价格查询
		menuIcons.add(new HomeItemEntry(R.drawable.icon_shop, "网点查询", "在线查询网点"));// 网点查询
		menuIcons.add(new HomeItemEntry(R.drawable.icon_other, "软件相关", "软件相关内容"));// 软件相关
		menuIcons.add(new HomeItemEntry(R.drawable.icon_soft, "软件设置", "软件的各项设置"));// 软件设置

		mMenuAdapter = new MenuAdapter(menuIcons);
		mGird.setAdapter(mMenuAdapter);
		// Must run after the adapter is set, since getTotalCount calls notifyDataSetChanged on
		// mMenuAdapter.
		getTotalCount();

		if (mPre.isAutoUpdate())
			MobclickAgent.update(this);
	}

	/**
	 * Opens the singleton database helper, reads the count and closes it again, then redraws the
	 * visible rows so the badge shows the new number.
	 */
	private void getTotalCount() {
		SqlManagerHelper.getInstance(this).open();
		expressCount = SqlManagerHelper.getInstance(this).getCount();
		SqlManagerHelper.getInstance(this).close();
		mMenuAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The adapter keeps its own reference to the list, so only this field is cleared.
		menuIcons = null;
		super.onDestroy();
	}

	@Override
	public int getContentView() {
		return R.layout.home;
	}

	@Override
	protected void onResume() {
		getTotalCount();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every menu screen is started for a result, so this runs on each return from one;
		// onResume runs then too, so the count may be read twice.
		getTotalCount();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so it never closes the screen directly; only confirming the
		// dialog finishes it, and cancelling does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mInfo.Create("是否确认退出?", new OnInfoDialogSubmitListener() {

				@Override
				public void OnSubmitClick(boolean IsChecked) {

					Home.this.finish();
				}

				@Override
				public void OnCancelClick(boolean IsChecked) {

				}
			}, true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// This override does not call super.onClick, so Base's handler does not run for clicks
		// routed here.
		if (v == mClose) {
			mInfo.Create("是否确认退出?", new OnInfoDialogSubmitListener() {

				@Override
				public void OnSubmitClick(boolean IsChecked) {

					Home.this.finish();
				}

				@Override
				public void OnCancelClick(boolean IsChecked) {

				}
			}, true);
		}
	}

	class MenuAdapter extends BaseAdapter {
		List<HomeItemEntry> icons;

		public MenuAdapter(List<HomeItemEntry> icons) {
			this.icons = icons;
		}

		@Override
		public int getCount() {
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return icons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick relies on position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(Home.this).inflate(
						R.layout.grid_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HomeItemEntry entry = (HomeItemEntry) getItem(position);
			if (entry != null) {
				holder.icon.setBackgroundResource(entry.getIcon());
				// The badge needs all three conditions: e.g. expressCount 3 with the show-icon
				// preference on puts "3" on the express row, while a count of 0, the preference
				// off or any other row hides it. The else branch matters because a recycled view
				// may still show a badge from an earlier row.
				if (entry.getIcon() == R.drawable.icon_express
						&& expressCount != 0 && mPre.isShowIcon()) {
					holder.count.setVisibility(View.VISIBLE);
					holder.count.setText(String.valueOf(expressCount));
				} else {
					holder.count.setVisibility(View.GONE);
				}
				holder.title.setText(entry.getTitle());
				holder.subTitle.setText(entry.getSubTitle());

			}
			return convertView;
		}

		class ViewHolder {
			TextView count;
			ImageView icon;
			TextView title;
			TextView subTitle;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		switch (position) {
		case EXPRESS_INDEX:
			intent = new Intent(this, Express.class);
			break;
		case TAOBAO_INDEX:
			intent = new Intent(this, Login.class);
			break;
		case PRICE_INDEX:
			intent = new Intent(this, Price.class);
			break;
		case POINT_INDEX:
			intent = new Intent(this, NetPoint.class);
			break;
		case SOFT_INDEX:
			intent = new Intent(this, SoftAct.class);
			break;
		case OTHER_INDEX:
			intent = new Intent(this, OtherAct.class);
			break;
		}
		// A position outside 0–5 leaves intent null and starts nothing.
		if (intent != null)
			startActivityForResult(intent, 0);
	}
}
