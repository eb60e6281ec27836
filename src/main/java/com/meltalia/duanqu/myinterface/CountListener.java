/*
 * Three callbacks: two carry an int count and one signals a reset.
 */
package com.meltalia.duanqu.myinterface;

public interface CountListener {
	public void onCountChanged(int num);
	public void onCountUpdated(int num);
	public void onReset();
}
