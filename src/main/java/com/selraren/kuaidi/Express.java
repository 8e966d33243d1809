/*
 * Main list screen showing the stored tracking entries, loaded from the database into expressItems
 * and shown through ExpressApadter. Tapping an entry fetches its status and opens ShowResult, and
 * a long press toggles an edit and delete bar under that entry. The menu panel offers adding an
 * entry and refreshing every entry at once. Screens opened with startActivityForResult come back
 * through onActivityResult, which reloads the list from the database. Both kinds of fetch first
 * fill KDapp.apikey from the preferences when it is null or empty.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.MyListView;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.SqlManagerHelper;

import java.util.ArrayList;
import java.util.List;

public class Express extends Base implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Button mAdd;
	
	private Button mMenu;
	
	private Button mRefresh;
	
	/**
	 * Panel holding the add and refresh buttons; showmenu records whether it is visible.
	 */
	private View menu;
	
	private boolean showmenu;
	
	private MyListView mListView;

	private ExpressApadter mAdapter;

	/**
	 * Entries in list order. The adapter, the click positions and the refresh loop all index into
	 * this list, and loadSQLData replaces it.
	 */
	private List<ExpressEntry> expressItems;
	
	private InfoDialog mInfo;
	
	private ProgressDialog mProgress;

	private PreferencesHelper mPre;

	/**
	 * Position whose edit and delete bar was last opened, or -1 before any long press.
	 */
	private int current = -1;

	/**
	 * Entry whose single status fetch is running; ResultHandler and its retry dialog both read it.
	 */
	private ExpressEntry entry;

	/**
	 * Left by the refresh loop at the last index, then counted down by each response, so that it
	 * is 0 at the last one.
	 */
	private int theindex;
	
	@Override
	public int getContentView() {
		return R.layout.express;
	}

	/**
	 * All entries share this handler during a refresh. The progress dialog is dismissed and every
	 * entry is written back only at the last response, when theindex has counted down to 0. The
	 * refresh loop leaves theindex at size - 1 once all requests have started.
	 */
	GetExpressEventListener UpdateHandler = new GetExpressEventListener() {

		@Override
		public void OnReturnExpress(int code) {
			
			/*
			 * 索引倒数到0
			 * 证明是最后一次成功或者失败的回调
			 * 此时可以释放对话框并写入数据库
			 */
			if (theindex-- == 0) {
				mProgress.dismiss();
				SqlManagerHelper.getInstance(Express.this).open();
				for( int i = 0; i < expressItems.size(); i++)
					SqlManagerHelper.getInstance(Express.this).update(expressItems.get(i));
				SqlManagerHelper.getInstance(Express.this).close();
				
			}
			
			// Any successful response redraws the list, whether or not it was the last.
			switch (code) {
			case ExpressEntry.NORMAL:
				// 成功
				
				mAdapter.notifyDataSetChanged();
				break;

			}
		}

		@Override
		public void OnStart() {
		}

	};

	/**
	 * Handles the single-entry fetch started by onItemClick. On success it calls update, because
	 * the entry already has its row, and starts ShowResult for a result so that coming back
	 * reloads the list.
	 */
	GetExpressEventListener ResultHandler = new GetExpressEventListener() {

		@Override
		public void OnReturnExpress(int code) {
			mProgress.dismiss();
			switch (code) {
			case ExpressEntry.NORMAL:
				// 成功

				SqlManagerHelper.getInstance(Express.this).open();
				SqlManagerHelper.getInstance(Express.this).update(entry);
				SqlManagerHelper.getInstance(Express.this).close();

				KDapp.getInstance().setExpress(entry);

				Intent intent = new Intent(Express.this, ShowResult.class);
				Express.this.startActivityForResult(intent, 0);

				break;

			case ExpressEntry.ERROR_INTERNET:
				// 获取错误
				mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?", new OnInfoDialogSubmitListener() {

					@Override
					public void OnSubmitClick(boolean checkbox) {
						entry.UpdateExpressResult(ResultHandler);
					}

					@Override
					public void OnCancelClick(boolean checkbox) {
						// do nothing
					}
				}, true);
				break;

			case ExpressEntry.ERROR_NORESULT:
				// output error message
				mInfo.Create(entry.getMessage(), null, false);

				break;

			}
		}

		@Override
		public void OnStart() {
			mProgress.Create();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdd = (Button) findViewById(R.id.add);
		mAdd.setOnClickListener(this);
		
		mMenu = (Button) findViewById(R.id.btnmenu);
		mMenu.setOnClickListener(this);
		
		menu = findViewById(R.id.menu);
		
		mRefresh = (Button) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);
		
		mListView = (MyListView) findViewById(R.id.express_List);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		loadSQLData();

		mAdapter = new ExpressApadter();
		mListView.setAdapter(mAdapter);
		
		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);

		mPre = new PreferencesHelper(this);
	}
	
	/**
	 * Replaces expressItems with a fresh list from the database. A null result becomes an empty
	 * list, so getCount and the refresh check never meet null.
	 */
	private void loadSQLData() {
		SqlManagerHelper.getInstance(this).open();
		expressItems = SqlManagerHelper.getInstance(this).getAll();
		SqlManagerHelper.getInstance(this).close();
		if (expressItems == null)
			expressItems = new ArrayList<ExpressEntry>();
		
	}
	

	@Override
	public void onClick(View v) {
		// Opens AddExpress for a result and hides the menu panel.
		if (v == mAdd) {
			Intent intent = new Intent(this, AddExpress.class);
			this.startActivityForResult(intent, 0);
			showmenu = false;
			menu.setVisibility(View.GONE);	
			
		} else if ( v == mMenu) {
			if (!showmenu) {
				showmenu = true;
				menu.setVisibility(View.VISIBLE);	
			}else {
				showmenu = false;
				menu.setVisibility(View.GONE);	
			}
		} else {
			// Refresh hides the panel and loads the key if needed. It returns early on an empty
			// list, because the progress dialog is dismissed only inside a response and no entry
			// would send one.
			if ( v== mRefresh) {
				showmenu = false;
				menu.setVisibility(View.GONE);	
				
				if (KDapp.apikey == null) {
					KDapp.apikey = mPre.getApiKey();
				} else if (KDapp.apikey.equals("")) {
					KDapp.apikey = mPre.getApiKey();
				}
				
				if ( expressItems.isEmpty() ) {
					return ;
				}
				
				mProgress.Create();
				
				for( int i = 0; i < expressItems.size(); i++) {
					theindex = i;
					expressItems.get(i).UpdateExpressResult(UpdateHandler);
				}

			}
			// Reached for the refresh button and for any other view, so Base still handles the
			// close button.
			super.onClick(v);
		}
	}

	/**
	 * A long press on the open row toggles its bar. On another row it closes the previous one,
	 * opens the new one and remembers its position. The size check skips closing when current
	 * points past the end of a list that has since shrunk, for example after a delete.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (current == position) {
			expressItems.get(position).setOpen(
					!expressItems.get(position).isOpen());
		} else {
			if (current != -1 && current < expressItems.size())
				expressItems.get(current).setOpen(false);
			expressItems.get(position).setOpen(true);
			current = position;
		}

		mAdapter.notifyDataSetChanged();
		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}

	/**
	 * Runs on return from AddExpress or ShowResult whatever the codes are, and reloads so that
	 * new, edited or refreshed rows appear.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		loadSQLData();
		mAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The key is read from the preferences only when unset, so a key already held in KDapp is
		// kept.
		if (KDapp.apikey == null) {
			KDapp.apikey = mPre.getApiKey();
		} else if (KDapp.apikey.equals("")) {
			KDapp.apikey = mPre.getApiKey();
		}
		
		entry = expressItems.get(position);
		
		entry.UpdateExpressResult(ResultHandler);

	}

	class ExpressApadter extends BaseAdapter {

		@Override
		public int getCount() {
			return expressItems.size();
		}

		@Override
		public Object getItem(int position) {
			return expressItems.get(position);
		}

		/**
		 * Every row reports id 0; the click handlers work from positions instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in a ViewHolder kept as the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(Express.this).inflate(
						R.layout.express_item, null);
				holder.mTitle = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.mText = (TextView) convertView
						.findViewById(R.id.item_text);
				holder.mDate = (TextView) convertView
						.findViewById(R.id.item_date);
				holder.menubar = convertView.findViewById(R.id.menubar);
				holder.edit = (Button) convertView.findViewById(R.id.edit);
				holder.delete = (Button) convertView.findViewById(R.id.delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ExpressEntry item = (ExpressEntry) getItem(position);

			if (item != null) {
				holder.mTitle.setText("" + item.getName());
				// The stored company number indexes the name array, so it must lie within that
				// array's range.
				String comName = KDapp.geteyoudiName()[item.getCompany()];
				holder.mText.setText("" + comName + ":" + item.getNum());
				holder.mDate.setText("" + item.getDate() + " 的状态为:\n"
						+ item.getLastStatus());

				if (item.isOpen()) {
					holder.menubar.setVisibility(View.VISIBLE);
					// The position is stored on both buttons at every bind, because a recycled row
					// may now show a different entry; the listeners read it back from the tag.
					holder.edit.setTag(position);
					holder.edit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							int oldid = expressItems.get(position).getId();
							int oldcomid = expressItems.get(position).getCompany();
							String oldnum = expressItems.get(position).getNum();
							String oldnote = expressItems.get(position).getName();
							Intent intent = new Intent(Express.this,
									AddExpress.class);
							// Passes the row's id, company, number and note; the "num" extra is
							// what puts AddExpress into edit mode.
							intent.putExtra("id", oldid);
							intent.putExtra("comid", oldcomid);
							intent.putExtra("num", oldnum);
							intent.putExtra("note", oldnote);
							Express.this.startActivityForResult(intent, 0);

						}
					});
					holder.delete.setTag(position);
					holder.delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							int position = (Integer) v.getTag();

							// Deletes by row id, then reloads the whole list from the database and
							// redraws it.
							SqlManagerHelper.getInstance(Express.this).open();
							SqlManagerHelper
									.getInstance(Express.this)
									.remove(
											expressItems.get(position).getId());
							SqlManagerHelper.getInstance(Express.this).close();

							loadSQLData();
							mAdapter.notifyDataSetChanged();

							Toast.makeText(getApplicationContext(), "删除成功!",
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// The bar of a closed row is hidden explicitly, since a recycled view may
					// still show it from an earlier row.
					holder.menubar.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		/**
		 * Caches a row's child views so that recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			TextView mTitle;

			TextView mText;

			TextView mDate;

			Button edit;

			Button delete;

			View menubar;
		}
	}
}
