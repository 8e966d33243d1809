/*
 * Shows a busy indicator built on MyDialog. After Create, ordinary dismiss or cancel requests on
 * the dialog are ignored until this class's dismiss clears the updating flag.
 */
package com.selraren.kuaidi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.selraren.kuaidi.R;

public class ProgressDialog{
	public static final String LOG_TAG = ProgressDialog.class.getName();
	private Context context;
	private MyDialog dlg;
	private LayoutInflater factory;
	
	public ProgressDialog(Context context) {
		super();
		this.context = context;
		factory = LayoutInflater.from(context);
	}
	
	public void Create(){
		dlg = new MyDialog(context, R.style.NewBorderDialogTheme, null);
		View menuView = factory.inflate(R.layout.progressdialog, null);
		dlg.setContentView(menuView);
		dlg.show();
		dlg.setUpdating(true);
	}
	public void dismiss(){
		// Must come before the dismiss call, or MyDialog would ignore that call.
		dlg.setUpdating(false);
		dlg.dismiss();
	}
}
