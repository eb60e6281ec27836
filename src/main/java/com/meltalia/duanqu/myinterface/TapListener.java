/*
 * Single no-argument callback, onTap, invoked for a tap.
 */
package com.meltalia.duanqu.myinterface;

public interface TapListener {
	public void onTap();
}
