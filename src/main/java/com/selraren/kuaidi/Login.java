/*
 * Checks a Taobao account and password and passes them to the shared TaoBaoEntry instance, whose
 * outcome comes back through ResultHandler. A successful login stores the account, stores or
 * blanks the password according to the remember box, and replaces this screen with TaoBao. A CODE
 * result shows the verification area, whose visibility then decides which Login overload the next
 * submit uses.
 */
package com.selraren.kuaidi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.selraren.kuaidi.model.GetExpressEventListener;
import com.selraren.kuaidi.model.TaoBaoEntry;
import com.selraren.kuaidi.ui.InfoDialog;
import com.selraren.kuaidi.ui.OnInfoDialogSubmitListener;
import com.selraren.kuaidi.ui.ProgressDialog;
import com.selraren.kuaidi.util.ImageLoader;
import com.selraren.kuaidi.util.PreferencesHelper;

public class Login extends Base implements CompoundButton.OnCheckedChangeListener {
	private EditText mID;
	private EditText mPassword;
	private CheckBox mCheckBox;
	private Button mSubmit;
	private Button mCancel;
	private InfoDialog mInfo;
	private ProgressDialog mProgress;
	private PreferencesHelper mPrefHelper;
	private boolean remmeber;
	private String id;
	private String password;
	private View CheckContent;
	private ImageView checkImg;
	private EditText mCheckCode;
	private TaoBaoEntry taobaoentry;
	private ImageLoader imgloader;
	private String checkcode;

	/**
	 * OnStart shows the progress dialog; OnReturnExpress always dismisses it before reacting to
	 * the result code.
	 */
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
			case TaoBaoEntry.NORMAL:// 数据成功
				CheckContent.setVisibility(View.GONE);
				mPrefHelper.setTaobaoId(id);
				// An unchecked box writes an empty string, which onCreate treats as no saved
				// password.
				if (mCheckBox.isChecked())
					mPrefHelper.setTaobaoPW(password);
				else
					mPrefHelper.setTaobaoPW("");
				mPrefHelper.setRememberPW(mCheckBox.isChecked());

				Intent intent = new Intent(Login.this, TaoBao.class);
				startActivity(intent);
				// finish() removes this screen so back from TaoBao does not return here.
				finish();
				break;
			case TaoBaoEntry.FAIL:// 密码错误
				mInfo.Create("账号和密码不匹配,请输入正确的账号和密码.", null, false);
				break;
			case TaoBaoEntry.ERROR_NULL:// 网络错误
				mInfo.Create("网络出错,如网络正常,可能是服务器出错.",
						new OnInfoDialogSubmitListener() {

							@Override
							public void OnSubmitClick(boolean IsChecked) {

							}

							@Override
							public void OnCancelClick(boolean IsChecked) {

							}
						}, false);
				break;
			case TaoBaoEntry.CODE:// 验证码
				// Once shown, taoBaoLogin requires a code and sends it with the next attempt.
				CheckContent.setVisibility(View.VISIBLE);
				checkImg.setTag(taobaoentry.getCodeimg());
				imgloader.DisplayImage(taobaoentry.getCodeimg(), checkImg);
				break;

			}
		}
	};

	@Override
	public int getContentView() {
		return R.layout.login;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mID = (EditText) findViewById(R.id.id);
		mPassword = (EditText) findViewById(R.id.password);
		mCheckBox = (CheckBox) findViewById(R.id.remeberme);
		// Registered before the saved state is applied, so setChecked below already fires
		// onCheckedChanged and writes the flag again.
		mCheckBox.setOnCheckedChangeListener(this);
		mSubmit = (Button) findViewById(R.id.submit);
		mCancel = (Button) findViewById(R.id.cancel);
		mSubmit.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mInfo = new InfoDialog(this);
		mProgress = new ProgressDialog(this);
		mPrefHelper = new PreferencesHelper(this);
		remmeber = mPrefHelper.isRememberPW();
		id = mPrefHelper.getTaobaoId();
		password = mPrefHelper.getTaobaoPW();
		taobaoentry = TaoBaoEntry.getInstance();

		if (!id.equals(""))
			mID.setText(id);
		// The account is restored whenever stored; the password only when remembering is on and
		// the stored value is non-empty.
		if (remmeber) {
			mCheckBox.setChecked(remmeber);
			if (!password.equals(""))
				mPassword.setText(password);
		}
		CheckContent = findViewById(R.id.check);
		checkImg = (ImageView) findViewById(R.id.checkimg);
		mCheckCode = (EditText) findViewById(R.id.checkcode);
		imgloader = new ImageLoader(this, this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmit) {
			taoBaoLogin();
		} else if (v == mCancel) {
			mID.setText("");
			mPassword.setText("");
			// Unchecking here also clears the stored remember flag through onCheckedChanged.
			mCheckBox.setChecked(false);
		}
		super.onClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stored at once, before any login succeeds; a successful login writes it again.
		mPrefHelper.setRememberPW(isChecked);
	}

	private void taoBaoLogin() {
		id = mID.getText().toString();
		password = mPassword.getText().toString();
		checkcode = mCheckCode.getText().toString();

		// Checks run in order account, password, then code, and only the first failure is
		// reported; e.g. both fields empty shows only the account message.
		if (id.equals("")) {
			mInfo.Create("淘宝账号不能为空.", null, false);
		} else if (password.equals("")) {
			mInfo.Create("淘宝密码不能为空.", null, false);
		} else {
			// isShown is true only while the code area and all its parents are visible, which
			// follows a CODE result.
			if (CheckContent.isShown()) {
				if (checkcode.equals("")) {
					mInfo.Create("验证码不能为空.", null, false);
				} else {
					taobaoentry.Login(id, password, checkcode, ResultHandler);
				}
			} else {
				// If the entry already reports a login and holds no cookie, TaoBao opens without a
				// new request; otherwise the credentials are sent again.
				if (taobaoentry.isLogined() && taobaoentry.getCookie() == null) {
					Intent intent = new Intent(Login.this, TaoBao.class);
					startActivity(intent);
					finish();
				} else
					taobaoentry.Login(id, password, ResultHandler);
			}
		}
	}

}
