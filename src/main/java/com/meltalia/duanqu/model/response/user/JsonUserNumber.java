/*
 * Gson holder for three integer counters: unread messages, unread comments and loveGroupNumber.
 * Because they are primitives, a counter never reads null and stays 0 when the JSON leaves that
 * field out.
 */
package com.meltalia.duanqu.model.response.user;

import com.google.gson.annotations.Expose;

public class JsonUserNumber {

	@Expose
	private int unReadMessageNum;
	@Expose
	private int unReadCommentNumber;	
	@Expose
	private int loveGroupNumber;

	public int getUnReadMessageNum() {
		return unReadMessageNum;
	}

	public void setUnReadMessageNum(int unReadMessageNum) {
		this.unReadMessageNum = unReadMessageNum;
	}

	public int getUnReadCommentNumber() {
		return unReadCommentNumber;
	}

	public void setUnReadCommentNumber(int unReadCommentNumber) {
		this.unReadCommentNumber = unReadCommentNumber;
	}

	public int getLoveGroupNumber() {
		return loveGroupNumber;
	}

	public void setLoveGroupNumber(int loveGroupNumber) {
		this.loveGroupNumber = loveGroupNumber;
	}
	
}
