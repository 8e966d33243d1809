/*
 * Lists the price results held in the PriceEntry singleton, with one row per PriceItem showing its
 * name, price, time stamp and time to reach. Price opens this screen only after a NORMAL result
 * whose item list is not empty. The adapter calls getPriceItems() on every request, so the rows
 * follow whatever list the singleton currently holds.
 */
package com.selraren.kuaidi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selraren.kuaidi.model.PriceEntry;
import com.selraren.kuaidi.model.PriceItem;

public class PriceResult extends Base{
	@Override
	public int getContentView() {
		return R.layout.priceresult;
	}
	private PriceEntry priceEntry;
	private ListView mListView;
	private ShowAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView=(ListView)findViewById(R.id.price_List);
		priceEntry=PriceEntry.getInstance();
		mAdapter=new ShowAdapter();
		mListView.setAdapter(mAdapter);
		// Closes the screen when there is no list at all. Unlike PointResult, this checks for
		// null, not for an empty list.
		if(priceEntry.getPriceItems()==null)
			finish();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	class ShowAdapter extends BaseAdapter{
		public int getCount() {
			return priceEntry.getPriceItems().size();
		}
		public Object getItem(int position) {
			return priceEntry.getPriceItems().get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Uses the holder pattern: the four text views are found once per inflated row and
			// cached on its tag for reuse when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PriceResult.this).inflate(R.layout.prices_item, null);
				holder.pname = (TextView) convertView.findViewById(R.id.panme);
				holder.price = (TextView) convertView.findViewById(R.id.pprice);
				holder.timeStamp = (TextView) convertView.findViewById(R.id.ptimestamp);
				holder.timeReach = (TextView) convertView.findViewById(R.id.ptimeReach);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PriceItem priceItem=(PriceItem)getItem(position);
			if(priceItem!=null){
				holder.pname.setText(priceItem.getName());
				holder.price.setText(priceItem.getPrice());
				holder.timeStamp.setText(priceItem.getTimeStamp());
				holder.timeReach.setText(priceItem.getTimeReach());
			}
			return convertView;
		}
		class ViewHolder{
			TextView pname,price,timeStamp,timeReach;
		}
	}
}
