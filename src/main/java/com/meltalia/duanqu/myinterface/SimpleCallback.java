/*
 * Single no-argument callback; MessageListener extends it.
 */
package com.meltalia.duanqu.myinterface;

public interface SimpleCallback {
	public void onCallback();
}
