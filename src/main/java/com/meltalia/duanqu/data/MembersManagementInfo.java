/*
 * Extends User with one Gson-exposed integer, relation, which is read and written through
 * getIsEnter and setIsEnter.
 */
package com.meltalia.duanqu.data;

import com.meltalia.duanqu.model.request.user.User;
import com.google.gson.annotations.Expose;

/**
 * 群成员管理要用到的用户信息。
 */
public class MembersManagementInfo extends User {
	/**
	 * 用户与此群的关系
	 */
	@Expose private int relation;

	/**
	 * @return 用户与此群的关系
	 */
	public int getIsEnter() {
		return relation;
	}

	/**
	 * 设置用户与此群的关系
	 */
	public void setIsEnter(int enter) {
		relation = enter;
	}
}
