/*
 * Price query form: the user picks a start location and a target location from province and city
 * wheels, types a weight, and submits a query to the PriceEntry singleton. Each side keeps its own
 * city list, ids and open/closed selector flag. Moving a province wheel reloads that side's city
 * wheel from AdressManager and resets its city to the first entry. Results come back through
 * ResultHandler, which closes the progress dialog and then opens PriceResult, shows a message, or
 * offers a retry with the same inputs.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.Adress;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.model.PriceEntry;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.AdressManager;
import com.ozmobile.widget.ArrayWheelAdapter;
import com.ozmobile.widget.OnWheelChangedListener;
import com.ozmobile.widget.WheelView;

import java.util.List;

public class Price extends Base{

	@Override
	public int getContentView() {
		return R.layout.price;
	}
	private WheelView mStartProvince,mStartCity,mTargetProvince,mTargetCity;
	/**
	 * A province id is the wheel index plus one. A city id comes from the Adress object at the
	 * chosen position of the current city list. weight keeps the last parsed value so a retry can
	 * reuse it.
	 */
	private int startProvinId,startCityId,targetProvinId,targetCityId,weight;
	private TextView startTitle,targetTitle;
	private View mWeight,mStart,mTarget;
	private EditText weightInput;
	private Button mSubmit;
	private InfoDialog mInfo;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStartProvince=(WheelView)findViewById(R.id.startprovince);
		mStartProvince.setVisibleItems(7);
		mStartProvince.setAdapter(new ArrayWheelAdapter<String>(KDapp.getProvince()));
		
		mStartCity=(WheelView)findViewById(R.id.startcity);
		mStartCity.setVisibleItems(7);
		startTitle=(TextView)findViewById(R.id.start_title);
		// Loads the cities of the first province (index 0) before any listener is attached. The
		// two ids are then set to 1 directly rather than read from the list.
		UpdateStartCity(startTitle, mStartCity, 0);
		startProvinId=1;
		startCityId=1;

		mStartProvince.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// UpdateStartCity must run first because it replaces startCitylist, so get(0)
				// below reads the new province's first city. For example, moving to wheel index 3
				// loads getAll(4) and sets startProvinId to 4.
				UpdateStartCity(startTitle, mStartCity, newValue);
				startProvinId=newValue+1;
				startCityId=startCitylist.get(0).getCityId();
				// Resets the city wheel to the top so it matches the startCityId set just above.
				mStartCity.setCurrentItem(0);
			}
		});
		mStartCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The title is rebuilt from the province wheel's current item and the chosen city,
				// and the id is read from the same list position.
				startTitle.setText(KDapp.getProvince()[mStartProvince.getCurrentItem()] + "-"+ startCitylist.get(newValue).getName());
				startCityId=startCitylist.get(newValue).getCityId();
			}
		});
		startView=findViewById(R.id.startview);
		startSelete=(Button)findViewById(R.id.start_selete);
		startSelete.setOnClickListener(this);
		
		// The target side mirrors the start side, with its own list, ids and listeners.
		mTargetProvince=(WheelView)findViewById(R.id.targetprovince);
		mTargetProvince.setVisibleItems(7);
		mTargetProvince.setAdapter(new ArrayWheelAdapter<String>(KDapp.getProvince()));
		mTargetCity=(WheelView)findViewById(R.id.targetcity);
		mTargetCity.setVisibleItems(7);
		targetTitle=(TextView)findViewById(R.id.target_title);
		UpdateTargetCity(targetTitle, mTargetCity, 0);
		targetProvinId=1;
		targetCityId=1;
		mTargetProvince.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				UpdateTargetCity(targetTitle, mTargetCity, newValue);
				targetProvinId=newValue+1;
				targetCityId=targetCitylist.get(0).getCityId();
				mTargetCity.setCurrentItem(0);
			}
		});
		mTargetCity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				targetTitle.setText(KDapp.getProvince()[mTargetProvince.getCurrentItem()] + "-"+ targetCitylist.get(newValue).getName());
				targetCityId=targetCitylist.get(newValue).getCityId();
			}
		});
		targetView=findViewById(R.id.targetview);
		targetSelete=(Button)findViewById(R.id.target_selete);
		targetSelete.setOnClickListener(this);
		mWeight=findViewById(R.id.weightInput);
		mStart=findViewById(R.id.startInput);
		mTarget=findViewById(R.id.targetInput);
		mSubmit=(Button)findViewById(R.id.submit);
		weightInput=(EditText)findViewById(R.id.weightinput);
		mSubmit.setOnClickListener(this);
		mInfo=new InfoDialog(this);
		mProgress = new ProgressDialog(this);
	}
	/**
	 * Each flag is true while that side's wheel panel is open and flips on every press of its
	 * button.
	 */
	private boolean isStartProvineSeleteOpenSeletor,isTargetProvineSeleteOpenSeletor;//标志选择是否开始
	private Button startSelete,targetSelete;
	private View startView,targetView;//wheelView所在父view
	private List<Adress> startCitylist,targetCitylist;
	@Override
	public void onClick(View v) {
		// Opening one side's wheels hides the other side's input, the weight field and submit, so
		// only the open picker is visible. Pressing the button again restores them and closes the
		// panel.
		if(v==startSelete){
			if(isStartProvineSeleteOpenSeletor){
				startSelete.setText("选择");
				startView.setVisibility(View.GONE);
				mTarget.setVisibility(View.VISIBLE);
				mWeight.setVisibility(View.VISIBLE);
				mSubmit.setVisibility(View.VISIBLE);
			}else{
				startSelete.setText("完成");
				startView.setVisibility(View.VISIBLE);
				mTarget.setVisibility(View.GONE);
				mWeight.setVisibility(View.GONE);
				mSubmit.setVisibility(View.GONE);
			}
			isStartProvineSeleteOpenSeletor=!isStartProvineSeleteOpenSeletor;
		}else if(v==targetSelete){
			if(isTargetProvineSeleteOpenSeletor){
				targetSelete.setText("选择");
				targetView.setVisibility(View.GONE);
				mStart.setVisibility(View.VISIBLE);
				mWeight.setVisibility(View.VISIBLE);
				mSubmit.setVisibility(View.VISIBLE);
			}else{
				targetSelete.setText("完成");
				targetView.setVisibility(View.VISIBLE);
				mStart.setVisibility(View.GONE);
				mWeight.setVisibility(View.GONE);
				mSubmit.setVisibility(View.GONE);
			}
			isTargetProvineSeleteOpenSeletor=!isTargetProvineSeleteOpenSeletor;
		}else{
			if(v==mSubmit){
				String mweight=weightInput.getText().toString();
				// Empty input and non-numeric input each show a message and return before any
				// query is made. Integer.parseInt also rejects decimals such as "1.5".
				if(mweight.equals("")){
					mInfo.Create("请输入要查询的快递物件重量.", null, false);
					return;
				}else{
					try{
						weight=Integer.parseInt(mweight);
					}catch (Exception e) {
						mInfo.Create("输入快递物件的重量应为数字.", null, false);
						return;
					}
				}
				// ResultHandler is passed along so the outcome comes back through OnStart and
				// OnReturnExpress.
				PriceEntry.getInstance().GetPriceItem(ResultHandler,startProvinId,startCityId,targetProvinId,targetCityId,weight);
			}
			// Submit and any other click reach Base here, but the two selector buttons do not,
			// because they are handled only in the branches above.
			super.onClick(v);
		}
	}
	/**
	 * Loads the cities for province id index+1 into startCitylist and the city wheel, then titles
	 * the side with the province and its first city. getAll must return at least one city, because
	 * cityname[0] is read.
	 */
	private void UpdateStartCity(TextView text,WheelView cityView,int index){
		startCitylist=AdressManager.getInstance(this).getAll(index+1);
		String[] cityname=new String[startCitylist.size()];
		for(int i=0;i<cityname.length;i++){
			cityname[i]=startCitylist.get(i).getName();
		}
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityname));
		text.setText(KDapp.getProvince()[index] + "-"+ cityname[0]);
	}
	/**
	 * Works like UpdateStartCity but fills targetCitylist, which the target-side listeners read.
	 */
	private void UpdateTargetCity(TextView text,WheelView cityView,int index){
		targetCitylist=AdressManager.getInstance(this).getAll(index+1);
		String[] cityname=new String[targetCitylist.size()];
		for(int i=0;i<cityname.length;i++){
			cityname[i]=targetCitylist.get(i).getName();
		}
		cityView.setAdapter(new ArrayWheelAdapter<String>(cityname));
		text.setText(KDapp.getProvince()[index] + "-"+ cityname[0]);
	}

	//根据查询返回的结果跳转到对应的结果界面
	GetExpressEventListener ResultHandler=
		new GetExpressEventListener() {
			public void OnStart() {
				mProgress.Create();
			}
			// The progress dialog is dismissed first for every code. A NORMAL result with an empty
			// item list shows a no-results message instead of opening an empty result screen.
			// Codes not listed here only close the progress dialog.
			public void OnReturnExpress(int resultcode) {
				mProgress.dismiss();
				switch (resultcode) {
				case PriceEntry.NORMAL:
					if (PriceEntry.getInstance().getPriceItems().isEmpty()) {
						mInfo.Create("对不起,没有符合的查询结果.", null, false);
						return;
					}
					Intent intent = new Intent(Price.this, PriceResult.class);
					startActivity(intent);
					break;
				case PriceEntry.ERROR_NORESULT:
					// The retry reads the id fields when the button is pressed, so it repeats the
					// query with any wheel changes made since then. weight stays as last parsed.
					mInfo.Create("返回结果为空,是否重试?", new OnInfoDialogSubmitListener() {
						public void OnSubmitClick(boolean isCheck) {
							PriceEntry.getInstance()
									.GetPriceItem(ResultHandler,startProvinId,startCityId,targetProvinId,targetCityId,weight);
						}
						public void OnCancelClick(boolean isCheck) {
							
						}
					}, true);
					break;
				case PriceEntry.ERROR_INTERNET:
					// A network error offers the same retry as an empty result.
					mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?", new OnInfoDialogSubmitListener() {
						public void OnSubmitClick(boolean isCheck) {
							PriceEntry.getInstance()
									.GetPriceItem(ResultHandler,startProvinId,startCityId,targetProvinId,targetCityId,weight);
						}
						public void OnCancelClick(boolean isCheck) {
							
						}
					}, true);
					break;
				}
			}
		};
}
