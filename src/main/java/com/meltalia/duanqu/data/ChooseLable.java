/*
 * Mutable holder for one selectable label: its display name, numeric tag id and a visible flag,
 * each read and written through a plain getter and setter.
 */
package com.meltalia.duanqu.data;

public class ChooseLable {

	/**
	 *	标签名称
	 */
	private String lableName;
	
	/**
	 * 标签Id
	 */
	private int tagId;
	
	/**
	 * 是否可见
	 */
	private boolean isVisible;
	
	public String getLableName() {
		return lableName;
	}
	public void setLableName(String lableName) {
		this.lableName = lableName;
	}
	public boolean isVisible() {
		return isVisible;
	}
	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	
}
