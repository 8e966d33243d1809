/*
 * Shows the tracking history of the shipment held by KDapp, lets the user share it as plain text,
 * and refreshes it. onCreate takes the entry from the application singleton and wires up the list,
 * the dialogs and the buttons, and onClick routes the share, refresh and menu toggle actions. A
 * refresh goes through entry.UpdateExpressResult, whose listener ResultHandler opens a progress
 * dialog on start. When the call returns, it either saves the updated entry and redraws the list
 * or offers a retry. The adapter reads entry's status list live, so a notify after an update is
 * all it needs.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.ExpressStatus;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.SqlManagerHelper;

public class ShowResult extends Base {
	/**
	 * mPre supplies both the API key used on refresh and the list order setting, which is read
	 * again each time a row is drawn.
	 */
	private PreferencesHelper mPre;
	private TextView mTitle;
	private ListView mListView;
	private DetailAdapter mAdapter;
	private InfoDialog mInfo;
	private ProgressDialog mProgress;
	private Button mRefresh, mShare, mMenu;
	private ExpressEntry entry;
	private View menu;
	/**
	 * Mirrors whether the menu view is visible; every path that hides the menu also clears this
	 * flag so the toggle stays in step.
	 */
	private boolean showmenu;

	@Override
	public int getContentView() {
		return R.layout.showresult;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPre = new PreferencesHelper(this);
		// Without a current express entry there is nothing to show, so the activity closes before
		// any view setup that dereferences entry.
		if (KDapp.getInstance().getExpress() == null) {
			finish();
			return;
		}
		entry = KDapp.getInstance().getExpress();
		mListView = (ListView) findViewById(R.id.express_List);
		mAdapter = new DetailAdapter();

		mListView.setAdapter(mAdapter);
		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);
		mTitle = (TextView) findViewById(R.id.item_title);
		mTitle.setText(entry.getName());
		mRefresh = (Button) findViewById(R.id.refresh);
		mShare = (Button) findViewById(R.id.share);
		mRefresh.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mMenu = (Button) findViewById(R.id.btnmenu);
		mMenu.setOnClickListener(this);
		menu = findViewById(R.id.menu);

	}

	/**
	 * Share and refresh hide the menu and are handled entirely here; every other view, including
	 * the menu button, is also passed to the base class handler.
	 */
	public void onClick(View v) {
		if (v == mShare) {
			showmenu = false;
			menu.setVisibility(View.GONE);
			// Each status becomes a time line and a status line followed by a blank line, always
			// in stored list order whatever the descending display setting says.
			StringBuilder sb = new StringBuilder();
			sb.append("快递状态:\n");
			for (ExpressStatus s : entry.getStatusList()) {
				sb.append("时间:").append(s.getTime()).append(":\n")
						.append("状态:").append(s.getContext()).append("\n\n");
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, entry.getName()
					+ "单号:" + entry.getNum() + "的状态");
			shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			// The chooser lets the user pick any app that accepts plain text, titled with this
			// activity's title.
			startActivity(Intent.createChooser(shareIntent, getTitle()));
		} else if (v == mRefresh) {
			showmenu = false;
			menu.setVisibility(View.GONE);
			// A null or empty key in the app-wide field is refilled from preferences before the
			// request; a non-empty key is reused as is.
			if (KDapp.apikey == null)
				KDapp.apikey = mPre.getApiKey();
			else if (KDapp.apikey.equals(""))
				KDapp.apikey = mPre.getApiKey();
			// The outcome arrives through ResultHandler, which owns the progress dialog and the
			// list redraw.
			entry.UpdateExpressResult(ResultHandler);

		} else {
			if (v == mMenu) {
				if (!showmenu) {
					showmenu = true;
					menu.setVisibility(View.VISIBLE);
				} else {
					showmenu = false;
					menu.setVisibility(View.GONE);
				}
			}
			super.onClick(v);
		}
	}

	class DetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items read entry's list directly on every call, so the adapter holds no
			// copy that could fall out of sync.
			return entry.getStatusList().size();
		}

		@Override
		public Object getItem(int position) {
			return entry.getStatusList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag, so the two child views are
			// looked up only once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShowResult.this).inflate(
						R.layout.detail_item, null);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExpressStatus item = null;
			// With descending order on, rows are mirrored: for 5 statuses, position 0 shows index
			// 4 and position 4 shows index 0.
			if (mPre.isDescDetail()) {
				item = (ExpressStatus) getItem(getCount() - position - 1);
			} else {
				item = (ExpressStatus) getItem(position);
			}
			if (item != null) {
				holder.time.setText(item.getTime());
				holder.content.setText(item.getContext());
			}
			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView content;
		}

	}

	/**
	 * OnStart opens the progress dialog, and OnReturnExpress always closes it first whatever the
	 * result code.
	 */
	GetExpressEventListener ResultHandler = new GetExpressEventListener() {

		@Override
		public void OnReturnExpress(int code) {
			mProgress.dismiss();
			switch (code) {
			case ExpressEntry.NORMAL:// success

				// The database helper is opened, used for the single update and closed again, so
				// the stored copy matches the refreshed entry.
				SqlManagerHelper.getInstance(ShowResult.this).open();
				SqlManagerHelper.getInstance(ShowResult.this).update(entry);
				SqlManagerHelper.getInstance(ShowResult.this).close();
				mAdapter.notifyDataSetChanged();
				break;
			case ExpressEntry.ERROR_INTERNET:
				mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?",
						new OnInfoDialogSubmitListener() {

							@Override
							public void OnSubmitClick(boolean from) {
								// Retry passes the same listener, so the progress dialog and the
								// outcome handling run again.
								entry.UpdateExpressResult(ResultHandler);

							}

							@Override
							public void OnCancelClick(boolean from) {

							}
						}, true);

				break;
			case ExpressEntry.ERROR_NORESULT:
				// For this code the dialog shows entry's own message, and submit retries the same
				// way as the network error case.
				mInfo.Create(entry.getMessage(),
						new OnInfoDialogSubmitListener() {

							@Override
							public void OnSubmitClick(boolean from) {
								entry.UpdateExpressResult(ResultHandler);

							}

							@Override
							public void OnCancelClick(boolean from) {

							}
						}, true);

			default:
				break;
			}
		}

		@Override
		public void OnStart() {
			mProgress.Create();

		}
	};

}
