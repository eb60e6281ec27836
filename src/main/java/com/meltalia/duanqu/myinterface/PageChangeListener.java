/*
 * Two callbacks, each receiving one int: a selected position and a scroll value.
 */
package com.meltalia.duanqu.myinterface;

public interface PageChangeListener {
	public void onPageSelected(int position);
	public void onPageScrolled(int positionOffsetPhoto);
}
