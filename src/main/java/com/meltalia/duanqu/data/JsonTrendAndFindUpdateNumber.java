/*
 * Holder for two update counts, trendsNum and findNum, marked with @Expose so Gson maps them when
 * it is built to honour that annotation.
 */
package com.meltalia.duanqu.data;

import com.google.gson.annotations.Expose;

public class JsonTrendAndFindUpdateNumber {
	@Expose private int trendsNum;
	@Expose private int findNum;
	
	public int getTrendsNum() {
		return trendsNum;
	}
	public void setTrendsNum(int trendsNum) {
		this.trendsNum = trendsNum;
	}
	public int getFindNum() {
		return findNum;
	}
	public void setFindNum(int findNum) {
		this.findNum = findNum;
	}
}
