/*
 * Screen for entering a tracking number, a company picked from a spinner and an optional note,
 * then saving them as a new row or, when started with a "num" extra, as an update of an existing
 * row. The clear button empties both fields, and the camera button fills the number from a barcode
 * scanner app. After saving, the add-then-view preference decides what follows. If it is on, the
 * entry's status is fetched and ResultHandler opens ShowResult, offers a retry or shows the
 * entry's message; if it is off, a toast confirms. The spinner position is kept in comID and in
 * the preferences, so the next visit starts on the last company chosen.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.selraren.kuaidi.app.KDapp;
import com.selraren.kuaidi.model.ExpressEntry;
import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.PreferencesHelper;
import com.selraren.kuaidi.util.SqlManagerHelper;
import com.selraren.kuaidi.util.Utils;

public class AddExpress extends Base {

	private Spinner selectCompamny;
	
	private Button mSubmit;
	
	private ImageButton mCamera;
	
	private EditText mNumber;
	
	private EditText mNote;
	
	private Button mClear;
	
	private InfoDialog mInfo;
	
	private ProgressDialog mProgress;
	
	private ExpressEntry entry;
	
	private PreferencesHelper mPre;
	
	/**
	 * Spinner position of the chosen company, also used as the index into KDapp.geteyoudiName(),
	 * so it must stay within that array's range.
	 */
	private int comID;
	
	/**
	 * Values taken from the starting intent in edit mode; oldid names the database row that update
	 * overwrites.
	 */
	private int oldid;
	private int oldcompanyId;
	private String oldnumber;
	private String oldnote;
	
	/**
	 * Set only when the starting intent carries a "num" extra, and makes submit call update
	 * instead of add.
	 */
	private boolean isEditMode;
	
	
	@Override
	public int getContentView() {
		return R.layout.addexpress;
	}

	
	/**
	 * Receives the outcome of a status fetch started from submit or from the retry dialog. The
	 * progress dialog is dismissed first for every code, so a code other than the three handled
	 * leaves nothing more on screen.
	 */
	GetExpressEventListener ResultHandler = new GetExpressEventListener(){

		@Override
		public void OnReturnExpress(int code) {
			mProgress.dismiss();
			switch(code){
				// On success the entry is written with add and handed to KDapp.setExpress before
				// ShowResult starts; a plain startActivity is used, so this screen stays beneath
				// it.
				case ExpressEntry.NORMAL:
					// 成功
					
					SqlManagerHelper.getInstance(AddExpress.this).open();
					SqlManagerHelper.getInstance(AddExpress.this).add(entry);
					SqlManagerHelper.getInstance(AddExpress.this).close();			
					
					KDapp.getInstance().setExpress(entry);
					
					Intent intent = new Intent(AddExpress.this, ShowResult.class);
					AddExpress.this.startActivity(intent);
					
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
					},true);
					break;

				case ExpressEntry.ERROR_NORESULT:
					// output error message
					mInfo.Create(entry.getMessage(), null,false);
					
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
		
		mPre = new PreferencesHelper(this);
		
		String[] names = KDapp.geteyoudiName();
		selectCompamny = (Spinner) findViewById(R.id.company);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, names);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		selectCompamny.setAdapter(adapter);

		// 添加事件Spinner事件监听
		selectCompamny.setOnItemSelectedListener(new SpinnerSelectedListener());

		// Restores the last company used; the listener set just above writes each later selection
		// back to the preferences.
		comID = mPre.getLastComId();
		selectCompamny.setSelection(comID);
		
		
		
		
		mSubmit = (Button) findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		
		mCamera = (ImageButton) findViewById(R.id.camera);
		mCamera.setOnClickListener(this);
		
		mNumber = (EditText) findViewById(R.id.number);
		mNote = (EditText) findViewById(R.id.note);
		
		mClear = (Button) findViewById(R.id.clear);
		mClear.setOnClickListener(this);
		
		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);
		
		// A non-null "num" extra switches to edit mode; a missing "id" or "comid" falls back to -1
		// or 0, and the stored company replaces the remembered one.
		Intent data = getIntent();
		if (data.getStringExtra("num") != null) {
			oldid = data.getIntExtra("id", -1);
			oldcompanyId = data.getIntExtra("comid",0);
			oldnumber = data.getStringExtra("num");
			oldnote = data.getStringExtra("note");
			comID = oldcompanyId;
			selectCompamny.setSelection(oldcompanyId);
			mNumber.setText(oldnumber);
			mNote.setText(oldnote);
			isEditMode = true;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// The spinner position matches the index into the names array given to the adapter, so
			// it can be stored directly.
			comID = pos;
			mPre.setLastComId(comID);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmit) {
			String num = mNumber.getText().toString();
			String note = mNote.getText().toString();
			
			// An empty number stops here with a warning dialog, and nothing is written.
			if (num.equals("")) {
				mInfo.Create("快递单号不能为空,请输入相应快递公司的单号",null,false);
			} else {
				// An empty note falls back to the company name; for example, comID 2 gives
				// geteyoudiName()[2].
				if (note.equals("")) {
					note = KDapp.geteyoudiName()[comID];
				}
				
				// Edit mode overwrites row oldid. Both branches give the entry the current date
				// and the same fixed initial status text.
				if (isEditMode) {
					entry = new ExpressEntry(oldid, note, Utils.getDate(),
							comID, num, "没有最新状态");
					SqlManagerHelper.getInstance(this).open();
					SqlManagerHelper.getInstance(this).update(entry);
					SqlManagerHelper.getInstance(this).close();
				} else {
					entry = new ExpressEntry(-1, note, Utils.getDate(),
							comID, num, "没有最新状态");
					
					SqlManagerHelper.getInstance(this).open();
					SqlManagerHelper.getInstance(this).add(entry);
					// The new row's id, so that the fetched status updates this row.
					entry.setId(SqlManagerHelper.getInstance(this).getItem(num).getId());
					SqlManagerHelper.getInstance(this).close();
				}
				
					
				// The status is fetched only when the add-then-view preference is on, and its
				// result arrives in ResultHandler.
				if (mPre.isAddThenView()) {
					entry.UpdateExpressResult(ResultHandler);
				}else{
					Toast.makeText(getApplicationContext(), "添加快递成功", Toast.LENGTH_SHORT).show();
				}
				
			
			}
		} else if (v == mCamera) {
			Scan();
		} else if (v == mClear) {
			mNumber.setText("");
			mNote.setText("");
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Starts the scanner only when its package is installed, using request code 0, which
	 * onActivityResult checks. Otherwise a dialog offers a market search for that package.
	 */
	private void Scan() {
		if (Utils.getInstalledApps("com.google.zxing.client.android", this)) {

			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(intent, 0);
		} else {

			mInfo.Create("你的手机上没有安装扫描条目软件,现在是否跳转到电子市场安装,确定跳转?", new OnInfoDialogSubmitListener() {

				@Override
				public void OnSubmitClick(boolean checkbox) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri
							.parse("market://search?q=pname:com.google.zxing.client.android");
					intent.setData(uri);
					AddExpress.this.startActivity(intent);
				}

				@Override
				public void OnCancelClick(boolean checkbox) {
					// do nothing
				}
			},false);
		}
	}

	/**
	 * Only a successful result for request 0 is used: its SCAN_RESULT text replaces the number
	 * field, and a cancelled scan leaves the field unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				mNumber.setText(contents);
			}
		}
	}
	
}
