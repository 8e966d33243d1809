/*
 * Callback that MyDialog invokes through rollbackBtn just before it actually closes.
 */
package com.selraren.kuaidi.ui;

public interface IDismiss{
	public void rollbackBtn();
}
