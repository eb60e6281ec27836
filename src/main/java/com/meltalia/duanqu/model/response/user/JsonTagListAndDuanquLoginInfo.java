/*
 * Gson response holder that pairs a tag list with a DuanquLoginUser. Both fields carry @Expose, so
 * Gson instances limited to exposed fields still read and write them.
 */
package com.meltalia.duanqu.model.response.user;

import com.meltalia.duanqu.model.request.user.DuanquLoginUser;
import com.google.gson.annotations.Expose;

public class JsonTagListAndDuanquLoginInfo {
	@Expose
	private JsonTagListInfo tagListInfo;

	@Expose
	private DuanquLoginUser user;
	
	public JsonTagListInfo getTagListInfo() {
		return tagListInfo;
	}

	public void setTagListInfo(JsonTagListInfo tagListInfo) {
		this.tagListInfo = tagListInfo;
	}

	public DuanquLoginUser getUser() {
		return user;
	}

	public void setUser(DuanquLoginUser user) {
		this.user = user;
	}

	
	
}
