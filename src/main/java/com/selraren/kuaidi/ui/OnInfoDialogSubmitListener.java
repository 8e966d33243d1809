/*
 * Receives InfoDialog button presses; InfoDialog always passes false as the argument.
 */
package com.selraren.kuaidi.ui;

public interface OnInfoDialogSubmitListener {
	public void OnSubmitClick(boolean dismissAfterClick);
	public void OnCancelClick(boolean dismissAfterClick);
}
