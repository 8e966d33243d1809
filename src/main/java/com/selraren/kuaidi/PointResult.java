/*
 * Shows the entries held in the shared PointEntry singleton as a list, with one row per APoint
 * showing its name, phone and yewu text. The activity checks the list once at creation and closes
 * itself if the list is empty. The adapter calls getPointList() on every request instead of
 * keeping its own reference, so the rows follow whatever the singleton currently holds.
 */
package com.selraren.kuaidi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selraren.kuaidi.model.APoint;
import com.selraren.kuaidi.model.PointEntry;

public class PointResult extends Base{
	@Override
	public int getContentView() {
		return R.layout.pointresult;
	}
	private PointEntry pointEntry;
	private ListView mListView;
	private ShowAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView=(ListView)findViewById(R.id.price_List);
		pointEntry=PointEntry.getInstance();
		mAdapter=new ShowAdapter();
		mListView.setAdapter(mAdapter);
		// An empty result leaves nothing to show, so the screen closes at once. The adapter is
		// already attached at this point and would simply report zero rows.
		if(pointEntry.getPointList().isEmpty())
			finish();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	class ShowAdapter extends BaseAdapter{
		public int getCount() {
			return pointEntry.getPointList().size();
		}
		public Object getItem(int position) {
			return pointEntry.getPointList().get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused. The holder caches the three text views on
			// the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PointResult.this).inflate(R.layout.point_item, null);
				holder.pname = (TextView) convertView.findViewById(R.id.panme);
				holder.phone = (TextView) convertView.findViewById(R.id.pphone);
				holder.yewu = (TextView) convertView.findViewById(R.id.pyewu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			APoint apoint=(APoint)getItem(position);
			if(apoint!=null){
				holder.pname.setText(apoint.getName());
				holder.phone.setText(apoint.getPhone());
				holder.yewu.setText(apoint.getYewu());
			}
			return convertView;
		}
		class ViewHolder{
			TextView pname,phone,yewu;
		}
	}
}
