/*
 * Dialog whose dismiss does nothing while the updating flag is set; otherwise it notifies the
 * IDismiss handler, if there is one, and then closes.
 */
package com.selraren.kuaidi.ui;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog{
	private boolean updating;
	private IDismiss handler;
	public void setUpdating(boolean b) {
		this.updating = b;
	}

	public MyDialog(Context context, int theme, IDismiss handler) {
		super(context, theme);
		this.handler = handler;
	}
	public MyDialog(Context context, IDismiss handler) {
		super(context);
		this.handler = handler;
	}

	@Override
	public void dismiss() {
		if (!updating){
			if (handler!=null)
				handler.rollbackBtn();
			super.dismiss();
		}
	}
}
