/*
 * Two no-argument callbacks, one for switching on and one for switching off.
 */
package com.meltalia.duanqu.myinterface;

public interface ToggleListener {
	public void onOn();
	public void onOff();
}
