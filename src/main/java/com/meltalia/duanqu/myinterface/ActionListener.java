/*
 * Two no-argument callbacks, one invoked on confirm and one on cancel.
 */
package com.meltalia.duanqu.myinterface;

public interface ActionListener {
	public void onConfirm();
	public void onCancel();
}
