/*
 * Has the same shape as the login variant, but pairs the tag list with a User. Both @Expose fields
 * are plain get/set properties.
 */
package com.meltalia.duanqu.model.response.user;

import com.meltalia.duanqu.model.request.user.User;
import com.google.gson.annotations.Expose;

public class JsonTagListAndUserInfo {
	@Expose
	private JsonTagListInfo tagListInfo;

	@Expose
	private User user;
	
	public JsonTagListInfo getTagListInfo() {
		return tagListInfo;
	}

	public void setTagListInfo(JsonTagListInfo tagListInfo) {
		this.tagListInfo = tagListInfo;
	}

	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
}
