/*
 * Builds and shows a themed message dialog with a confirm button and, optionally, a close button,
 * and reports presses to an OnInfoDialogSubmitListener. Create must run before dismiss or any
 * click, because it creates the Dialog and binds the views. Each press calls the listener and then
 * dismiss, which drops the listener before closing.
 */
package com.selraren.kuaidi.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selraren.kuaidi.R;

public class InfoDialog implements View.OnClickListener{
	private Context context;
	private Dialog dlg;
	private LayoutInflater factory;
	
	private OnInfoDialogSubmitListener handler;
	private Button mSubmit;
	private Button mCancel;
	private Button mClose;
	private TextView mText;
	
	public InfoDialog(Context context) {
		super();
		this.context = context;
		factory = LayoutInflater.from(context);
	}
	public void Create(String text, OnInfoDialogSubmitListener handler, boolean _cancel) {
		this.handler=handler;
		dlg = new Dialog(context, R.style.NewBorderDialogTheme);

		View menuView;
		if (_cancel) {
			menuView = factory.inflate(R.layout.infodialog, null);
		} else {
			menuView = factory.inflate(R.layout.infodialogwithoutcancel, null);
		}
		dlg.setContentView(menuView);
		dlg.show();

		mText = (TextView) menuView.findViewById(R.id.info_text);
		mText.setText(text);
		
		mSubmit = (Button) menuView.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);

		if (_cancel) {
			mClose = (Button) menuView.findViewById(R.id.close);
			mClose.setOnClickListener(this);
		}

		// This runs whatever _cancel was, so both layouts must contain a view with the cancel id,
		// or this line throws.
		mCancel = (Button) menuView.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmit) {
			if (handler!=null)
				handler.OnSubmitClick(false);
			dismiss();
		} else if (v == mCancel||v==mClose) {
			if (handler!=null)
				handler.OnCancelClick(false);
			dismiss();
		}
	}

	public void dismiss() {
		// Cleared first so that a click arriving after the close cannot reach the listener.
		this.handler = null;
		dlg.dismiss();
	}
}
