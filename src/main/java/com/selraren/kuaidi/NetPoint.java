/*
 * Lets the user pick a province, a city and a point type on wheel selectors, add a keyword, and
 * search service points through the PointEntry singleton. Each wheel's change listener keeps a
 * title and one of iProvinId, iCityId and iTypeId current, and a province change rebuilds the city
 * wheel from AdressManager. The two select buttons swap their wheel panel in for the rest of the
 * form. ResultHandler opens PointResult when the singleton holds results and otherwise reports the
 * outcome, offering a retry for network or empty-result codes.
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
import com.selraren.kuaidi.model.PointEntry;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.AdressManager;
import com.ozmobile.widget.ArrayWheelAdapter;
import com.ozmobile.widget.OnWheelChangedListener;
import com.ozmobile.widget.WheelView;

import java.util.List;

public class NetPoint extends Base {
	private WheelView mProvince;
	private WheelView mCity;
	private TextView mPointTitle;
	private Button mSelete;
	private View mPointView;
	private WheelView mType;
	private TextView mTypeTitle;
	private Button mTypeSelete;
	private View mTypeView;

	private View myKeyword;
	private EditText myKeywordInput;
	private View myType;
	private View myPoint;
	private Button mSubmit;
	/**
	 * Cities of the chosen province, replaced by UpdateStartCity; both wheel listeners index into
	 * it for names and ids.
	 */
	private List<Adress> citylist;
	/**
	 * True while the matching wheel panel is open; each click on its button flips it.
	 */
	private boolean isPointSeleteOpenSeletor;
	private boolean isTypeSeleteOpenSeletor;

	/**
	 * Province id is the wheel index + 1, city id comes from the Adress entry, and type id is the
	 * type wheel index unchanged.
	 */
	private int iProvinId;
	private int iCityId;
	private int iTypeId;
	private String keyword;

	private InfoDialog mInfo;
	private ProgressDialog mProgress;

	GetExpressEventListener ResultHandler = new GetExpressEventListener() {

		@Override
		public void OnStart() {
			// 显示加载进度条
			mProgress.Create();
		}

		@Override
		public void OnReturnExpress(int code) {
			mProgress.dismiss();
			switch (code) {
			case PointEntry.NORMAL:// 数据成功
				// Results are read back from the singleton, so an empty list gets a message
				// instead of an empty result screen.
				if (PointEntry.getInstance().getPointList().isEmpty()) {
					mInfo.Create("对不起,没有符合的查询结果.",
							null, false);
				} else {
					Intent intent = new Intent(NetPoint.this,
							PointResult.class);
					startActivity(intent);
				}
				break;
			case PointEntry.ERROR_INTERNET:// 网络错误,
				mInfo.Create("网络出错,若网络正常,可能是服务器出错.是否重试 ?",
						new OnInfoDialogSubmitListener() {

							@Override
							public void OnSubmitClick(boolean IsChecked) {

								// The retry reuses the ids and the keyword stored at submit time,
								// read when the dialog is confirmed; text typed into the keyword
								// box afterwards is not picked up.
								PointEntry.getInstance().getPoinItems(
										iProvinId, iCityId, iTypeId, keyword,
										ResultHandler);

							}

							@Override
							public void OnCancelClick(boolean IsChecked) {

							}
						}, true);
				break;
			case PointEntry.ERROR_NORESULT:// 数据为空,请重试
				mInfo.Create("返回结果为空,是否重试?",
						new OnInfoDialogSubmitListener() {

							@Override
							public void OnSubmitClick(boolean IsChecked) {
								PointEntry.getInstance().getPoinItems(
										iProvinId, iCityId, iTypeId, keyword,
										ResultHandler);
							}

							@Override
							public void OnCancelClick(boolean IsChecked) {

							}
						}, true);
				break;
			}
		}

	};

	@Override
	public int getContentView() {
		return R.layout.netpoint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProvince = (WheelView) findViewById(R.id.province);
		mProvince.setVisibleItems(5);
		mProvince.setAdapter(new ArrayWheelAdapter<String>(KDapp.getProvince()));

		mCity = (WheelView) findViewById(R.id.city);
		mCity.setVisibleItems(5);
		mPointTitle = (TextView) findViewById(R.id.address_title);

		// Fills the city wheel for the first province; the ids are then set to 1 directly rather
		// than read from the loaded list.
		UpdateStartCity(mPointTitle, mCity, 0);
		iProvinId = 1;
		iCityId = 1;

		mProvince.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 更新城市
				UpdateStartCity(mPointTitle, mCity, newValue);

				// UpdateStartCity must replace citylist before its first entry is read. E.g.
				// moving to wheel index 2 sets iProvinId 3 and takes the city id of that
				// province's first city.
				iProvinId = newValue + 1;// 省份编号从1开始
				iCityId = citylist.get(0).getCityId();
				mCity.setCurrentItem(0);
			}

		});

		mCity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The title is province, a dash, then city; e.g. province index 0 with city index
				// 2 gives the first province name and the third city name.
				mPointTitle.setText(KDapp.getProvince()[mProvince
						.getCurrentItem()]
						+ "-" + citylist.get(newValue).getName());
				iCityId = citylist.get(newValue).getCityId();
			}

		});

		mPointView = findViewById(R.id.adressseleteview);

		mSelete = (Button) findViewById(R.id.address_selete);
		mSelete.setOnClickListener(this);

		mType = (WheelView) findViewById(R.id.type);
		mType.setVisibleItems(3);
		mType.setAdapter(new ArrayWheelAdapter<String>(KDapp.getOperation()));

		mTypeTitle = (TextView) findViewById(R.id.type_title);

		mType.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mTypeTitle.setText(KDapp.getOperation()[newValue]);
				// The raw 0-based index is kept; since the field starts at 0, the first type is
				// sent until this wheel moves.
				iTypeId = newValue;
			}

		});

		mTypeView = findViewById(R.id.typetview);

		mTypeSelete = (Button) findViewById(R.id.type_selete);
		mTypeSelete.setOnClickListener(this);

		myKeyword = findViewById(R.id.keyword);
		myKeywordInput = (EditText) findViewById(R.id.keywordinput);

		myPoint = findViewById(R.id.adressView);
		myType = findViewById(R.id.typeInput);

		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);

		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSelete) {
			// Opening the address panel hides the keyword, type row and submit so only the wheels
			// show; closing brings them back. The flag flips after the views change.
			if (isPointSeleteOpenSeletor) {
				mSelete.setText("选择");
				mPointView.setVisibility(View.GONE);
				myKeyword.setVisibility(View.VISIBLE);
				myType.setVisibility(View.VISIBLE);
				mSubmit.setVisibility(View.VISIBLE);
			} else {
				mSelete.setText("完成");
				mPointView.setVisibility(View.VISIBLE);
				myKeyword.setVisibility(View.GONE);
				myType.setVisibility(View.GONE);
				mSubmit.setVisibility(View.GONE);
			}

			isPointSeleteOpenSeletor = !isPointSeleteOpenSeletor;

		} else if (v == mTypeSelete) {
			// Same toggle for the type panel, hiding the address row instead.
			if (isTypeSeleteOpenSeletor) {
				mTypeSelete.setText("选择");
				mTypeView.setVisibility(View.GONE);
				myKeyword.setVisibility(View.VISIBLE);
				myPoint.setVisibility(View.VISIBLE);
				mSubmit.setVisibility(View.VISIBLE);
			} else {
				mTypeSelete.setText("完成");
				mTypeView.setVisibility(View.VISIBLE);
				myKeyword.setVisibility(View.GONE);
				myPoint.setVisibility(View.GONE);
				mSubmit.setVisibility(View.GONE);

			}

			isTypeSeleteOpenSeletor = !isTypeSeleteOpenSeletor;
		} else if (v == mSubmit) {
			// Captured once here; the retry callbacks reuse this value.
			keyword = myKeywordInput.getText().toString();
			PointEntry.getInstance().getPoinItems(iProvinId, iCityId, iTypeId,
					keyword, ResultHandler);
		}
		super.onClick(v);
	}

	/**
	 * Loads the cities for wheel index newValue (province id newValue + 1), gives their names to a
	 * new wheel adapter and titles the view with the first city. Requires at least one city, since
	 * index 0 is read.
	 */
	private void UpdateStartCity(TextView view, WheelView city, int newValue) {
		citylist = AdressManager.getInstance(this).getAll(newValue + 1);
		String[] cityname = new String[citylist.size()];
		for (int i = 0; i < cityname.length; i++) {
			cityname[i] = citylist.get(i).getName();
		}

		city.setAdapter(new ArrayWheelAdapter<String>(cityname));

		view.setText(KDapp.getProvince()[newValue] + "-" + cityname[0]);

	}
}
