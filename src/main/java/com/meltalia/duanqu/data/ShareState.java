/*
 * Holder of three integer states held in the sina, renren and tencent fields; each field is marked
 * @Expose for Gson and has a plain getter and setter.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class ShareState{
	@Expose private int sina;
	@Expose private int renren;
	@Expose private int tencent;
	
	public int getSina() {
		return sina;
	}
	public void setSina(int sina) {
		this.sina = sina;
	}
	public int getRenren() {
		return renren;
	}
	public void setRenren(int renren) {
		this.renren = renren;
	}
	public int getTencent() {
		return tencent;
	}
	public void setTencent(int tencent) {
		this.tencent = tencent;
	}
	
}
