/*
 * Single no-argument callback, onRefresh, used to request a refresh.
 */
package com.meltalia.duanqu.myinterface;

public interface RefreshCallback {
	public void onRefresh();
}
