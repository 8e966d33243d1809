/*
 * Activity that lists the account's orders held in the singleton TaoBaoEntry, and finishes at once
 * if that entry has no cookie. The Recent and Past buttons set currentURL and reload the list
 * through GetExpress with ResultHandler. Tapping an unfolded row expands or collapses its detail
 * and, when the detail is not loaded yet, fetches it through GetDatail with detailResultHandler.
 * The adapter reads straight from the entry's shared list, so notifyDataSetChanged is how results
 * reach the screen. current holds the one expanded row and is reset whenever the list is reloaded.
 */
package com.selraren.kuaidi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.model.TaoBaoEntry;
import com.selraren.kuaidi.model.TaobaoExpress;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.MyListView;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.ImageLoader;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.SqlManagerHelper;
import com.selraren.kuaidi.util.Utils;

/**
 * The buttons are registered with setOnClickListener(this), so their taps arrive in onClick below.
 */
public class TaoBao extends Base implements AdapterView.OnItemClickListener {
	private TaoBaoEntry taobaoEntry;
	private TaoBaoAdapter mAdapter;
	private MyListView mListView;
	private PreferencesHelper mPre;
	private Button mRecent,mPast;
	
	private InfoDialog mInfo;
	private ProgressDialog mProgress;
	private String currentURL;
	/**
	 * The value is an index into getmTaobaoExpress(), and -1 means no row is expanded. It is reset
	 * to -1 on reload because old indexes no longer match the new list.
	 */
	private int current = -1; /// 当前展开查看的项
	@Override
	public int getContentView() {
		return R.layout.taobao;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		taobaoEntry  = TaoBaoEntry.getInstance();
		// Without a cookie the activity finishes before any view or field is set up, and the
		// return stops the rest of onCreate from running.
		if (taobaoEntry.getCookie()==null){
			finish();
			return;
		}
		mPre = new PreferencesHelper(this);
		mListView = (MyListView) findViewById(R.id.express_List);
		mListView.setOnItemClickListener(this);
		
		mRecent = (Button) findViewById(R.id.recent);
		mPast = (Button) findViewById(R.id.past);
		mRecent.setOnClickListener(this);
		mPast.setOnClickListener(this);		
		
		mAdapter = new TaoBaoAdapter();
		mListView.setAdapter(mAdapter);
		
		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);
		

		currentURL = TaoBaoEntry.tbexpressUrl;
		taobaoEntry.GetExpress(ResultHandler,currentURL,mPre.getTaobaoShow());
		
		// The recent list is loaded first, so its button starts highlighted and unclickable;
		// tapping it would only reload the list already shown.
		mRecent.setBackgroundResource(R.drawable.btn_header_a);
		mRecent.setClickable(false);
		
	}
	@Override
	protected void onDestroy() {
		
		// Detaches this activity's listener from the shared singleton, which lives longer than the
		// activity.
		taobaoEntry.setHandler(null); /// 解除回调
		super.onDestroy();	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Handles whole-list loads. OnStart shows the progress dialog and OnReturnExpress always
	 * dismisses it. NORMAL redraws the list, FAIL and ERROR_NULL offer a retry, and any other code
	 * only closes the progress dialog.
	 */
	GetExpressEventListener ResultHandler = new GetExpressEventListener() {
		
		@Override
		public void OnStart() {
			mProgress.Create();
		}
		
		@Override
		public void OnReturnExpress(int code) {
			mProgress.dismiss();
			switch (code) {
			/// 成功
			case TaoBaoEntry.NORMAL:
				
				mAdapter.notifyDataSetChanged();
				
				break;
			/// 失败
			case TaoBaoEntry.FAIL:
				
				mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?", new OnInfoDialogSubmitListener() {
					
					@Override
					public void OnSubmitClick(boolean checkbox) {
						// The retry reuses currentURL, so it reloads whichever tab was selected
						// when the load failed.
						taobaoEntry.GetExpress(ResultHandler,currentURL,mPre.getTaobaoShow());
					}
					
					@Override
					public void OnCancelClick(boolean checkbox) {
						
					}
				},true);
				break;
			/// 结果为空
			case TaoBaoEntry.ERROR_NULL:
				
				mInfo.Create("返回结果为空,是否重试?", new OnInfoDialogSubmitListener() {
					
					@Override
					public void OnSubmitClick(boolean checkbox) {
						taobaoEntry.GetExpress(ResultHandler,currentURL,mPre.getTaobaoShow());
					}
					
					@Override
					public void OnCancelClick(boolean checkbox) {
						
					}
				},true);

			default:
				break;
			}			
		}
	};
	/**
	 * Handles detail loads. It redraws the list both when a request starts and when it ends, so
	 * each row reflects its item's current state. Failure is checked as ERROR_NET here, not FAIL.
	 */
	GetExpressEventListener detailResultHandler = new GetExpressEventListener() {
		
		@Override
		public void OnStart() {
			
			mAdapter.notifyDataSetChanged();
			mProgress.Create();
		}
		
		@Override
		public void OnReturnExpress(int code) {
			
			mProgress.dismiss();						
			mAdapter.notifyDataSetChanged();
			switch (code) {
			/// 成功
			case TaoBaoEntry.NORMAL:
				
				mAdapter.notifyDataSetChanged();
								
				break;
			/// 失败
			case TaoBaoEntry.ERROR_NET:
				
				mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?", new OnInfoDialogSubmitListener() {
					
					@Override
					public void OnSubmitClick(boolean checkbox) {
						// current equals the position that onItemClick passed to GetDatail,
						// because both of its branches leave current at the tapped row.
						taobaoEntry.GetDatail(detailResultHandler, current);
					}
					
					@Override
					public void OnCancelClick(boolean checkbox) {
						
					}
				},true);
				break;
			/// 结果为空
			case TaoBaoEntry.ERROR_NULL:
				
				mInfo.Create("返回结果为空,是否重试?", new OnInfoDialogSubmitListener() {
					
					@Override
					public void OnSubmitClick(boolean checkbox) {
						taobaoEntry.GetDatail(detailResultHandler, current);
					}
					
					@Override
					public void OnCancelClick(boolean checkbox) {
						
					}
				},true);
				
			default:
				break;
			}			
		}
	};
	@Override
	public void onClick(View v) {
		// For example, tapping Past sets currentURL to tboldexpressUrl, moves the highlight, and
		// makes only Recent clickable. It then reloads the list and clears current; other views
		// fall through to super.onClick.
		if (v==mRecent){
			currentURL = TaoBaoEntry.tbexpressUrl;
			mRecent.setBackgroundResource(R.drawable.btn_header_a);
			mPast.setBackgroundResource(R.drawable.alpha);
			mRecent.setClickable(false);
			mPast.setClickable(true);
			taobaoEntry.GetExpress(ResultHandler, currentURL,mPre.getTaobaoShow());
			current = -1;
			
		} else if (v==mPast){
			currentURL = TaoBaoEntry.tboldexpressUrl;
			mRecent.setBackgroundResource(R.drawable.alpha);
			mPast.setBackgroundResource(R.drawable.btn_header_a);
			mPast.setClickable(false);
			mRecent.setClickable(true);
			taobaoEntry.GetExpress(ResultHandler, currentURL,mPre.getTaobaoShow());
			current = -1;
			
			
		}
		super.onClick(v);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows marked unfolded respond to taps. With current=2, tapping row 5 collapses row
		// 2, expands row 5 and sets current=5. Tapping row 5 again only toggles it, and current
		// stays 5.
		if (taobaoEntry.getmTaobaoExpress().get(position).isUnfold()) {
			if (current == position){
				taobaoEntry.getmTaobaoExpress().get(position).setShowExpand(!taobaoEntry.getmTaobaoExpress().get(position).isShowExpand());
			} else{
				if (current!=-1){
					taobaoEntry.getmTaobaoExpress().get(current).setShowExpand(false);
				}
				taobaoEntry.getmTaobaoExpress().get(position).setShowExpand(true);
				current = position;
			}
			// The detail is requested whenever it is still null, even when the tap is collapsing
			// the row.
			if (taobaoEntry.getmTaobaoExpress().get(position).getDetailContent() == null){
				taobaoEntry.GetDatail(detailResultHandler, position);
			}
			mAdapter.notifyDataSetChanged();
		}
		
	}
		
	/**
	 * The adapter holds no copy of the data; it sizes and indexes the entry's shared list, which
	 * onItemClick also indexes by the same positions.
	 */
	class TaoBaoAdapter extends BaseAdapter{

		private ImageLoader imgLoader;
		public TaoBaoAdapter() {
			imgLoader = new ImageLoader(TaoBao.this,TaoBao.this);
		}

		@Override
		public int getCount() {
			return taobaoEntry.getmTaobaoExpress().size();
		}

		@Override
		public Object getItem(int position) {
			return taobaoEntry.getmTaobaoExpress().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class ViewHolder{
			ImageView img,arrow;
			Button add;			
			TextView title,price,status,seller, detail, mDetail;
			ProgressBar mProgress;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder hodler;
			// Inflation and the findViewById lookups happen only for new views. Recycled views get
			// their holder back from the tag.
			if (convertView==null){
				convertView = LayoutInflater.from(TaoBao.this).inflate(R.layout.taobao_item, null);
				hodler = new ViewHolder();
				hodler.img     = (ImageView) convertView.findViewById(R.id.img);				
				hodler.arrow   = (ImageView) convertView.findViewById(R.id.arrow);
				hodler.add     = (Button) convertView.findViewById(R.id.add);
				hodler.title   = (TextView) convertView.findViewById(R.id.title);
				hodler.price   = (TextView) convertView.findViewById(R.id.price);
				hodler.status  = (TextView) convertView.findViewById(R.id.status);
				hodler.seller  = (TextView) convertView.findViewById(R.id.seller);
				hodler.detail  = (TextView) convertView.findViewById(R.id.detail);
				hodler.mDetail = (TextView) convertView.findViewById(R.id.detail);
				hodler.mProgress = (ProgressBar) convertView.findViewById(R.id.mProgressBar);
				convertView.setTag(hodler);
			} else{
				hodler = (ViewHolder)convertView.getTag();
			}
			TaobaoExpress item = (TaobaoExpress) getItem(position);
			// A null item returns the view without binding any fields.
			if (item==null){
				return convertView;
			}
			hodler.title.setText(item.getTitle());
			hodler.price.setText("金额："+item.getPrice());
			hodler.status.setText(item.getStatus());
			hodler.seller.setText("状态："+item.getSeller());
			hodler.img.setTag(item.getImg());
			this.imgLoader.DisplayImage(item.getImg(), hodler.img);
			
			if (item.isCanAdd()){
				hodler.add.setVisibility(View.VISIBLE);
			} else {
				hodler.add.setVisibility(View.GONE);
			}
			// The button is reused across rows, so the row index is kept in its tag. The click
			// handler reads the tag at click time and uses that position, not the one from when
			// the view was bound.
			hodler.add.setTag(position);
			hodler.add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag(); 
					// Builds a tracking entry with id -1, the item's title, today's date, its
					// company and number, and a placeholder status. It then adds the entry through
					// an open, add, close sequence on the shared database helper.
					ExpressEntry entry = new ExpressEntry(-1, taobaoEntry.getmTaobaoExpress().get(position).getTitle(), Utils.getDate(), taobaoEntry.getmTaobaoExpress().get(position).getCompany(), taobaoEntry.getmTaobaoExpress().get(position).getNumber(), "没有最新状态");
					SqlManagerHelper.getInstance(TaoBao.this).open();
					SqlManagerHelper.getInstance(TaoBao.this).add(entry);
					SqlManagerHelper.getInstance(TaoBao.this).close();
					
					Toast.makeText(getApplicationContext(), "添加到<快递查询>成功!", Toast.LENGTH_SHORT).show();
				}
			});
			
			// Each visibility is set in both branches because recycled views keep whatever state
			// the previous row gave them.
			if (item.isShowExpand()){
				hodler.detail.setText(item.getDetailContent());
				hodler.detail.setVisibility(View.VISIBLE);
				hodler.arrow.setVisibility(View.VISIBLE);
			} else{
				hodler.detail.setVisibility(View.GONE);
				hodler.arrow.setVisibility(View.GONE);
			}
			if (item.isShowProgress()){
				hodler.mProgress.setVisibility(View.VISIBLE);
			} else{
				hodler.mProgress.setVisibility(View.GONE);
			}			

			return convertView;
		}			
	}
}
