/*
 * Client side of the group member service. It adds and removes a loved group, answers a join
 * request, leaves a group and lists managed members. It also invites a user or cancels an
 * invitation, removes a member and lists members. Each method resolves the groupMemberService name
 * through ServiceLocator, sends its ids as string properties in request XML built from the
 * AppState account, user id and device info, and parses the reply with Gson. A null reply from
 * RequestExecutor gives a null return. The first three methods let malformed JSON propagate as an
 * exception; the rest catch it, print the stack trace and return null, with the two member loaders
 * catching any Exception.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnMembersManagementListInfo;
import com.meltalia.duanqu.data.ReturnSeeMemberInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 关于Group方法
 */
public final class GroupMemberService {
	
	/** 添加收藏的圈子列表 
	 */
	public static ReturnSimpleInfo addLoveGroup(
			Context context,int groupId){
		ReturnSimpleInfo returnSimpleInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// The last argument names the module as groupmember, the same for every method in this
		// class.
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "addLoveGroup", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			// The reply is trimmed before parsing; an empty or blank reply makes Gson return null,
			// and malformed JSON throws out of this method since nothing catches it here.
			returnSimpleInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
		}
		return returnSimpleInfo;
	}
	
	/**
	 * 删除喜欢的圈子列表 
	 */
	public static ReturnSimpleInfo removeLoveGroup(
			Context context,int groupId){
		ReturnSimpleInfo returnSimpleInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// Same request shape as addLoveGroup; only the server method name removeLoveGroup differs.
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "removeLoveGroup", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			returnSimpleInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
		}
		return returnSimpleInfo;
	}
	/**
	 * 加入圈子操作，同意/不同意
	 * @param smsId 消息id
	 * @param state 是否同意
	 */
	public static ReturnSimpleInfo refuseOrAcceptJoinGroup(
			Context context,int smsId,int state){
		ReturnSimpleInfo returnSimpleInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("smsId", smsId+"");
		// state is sent as a plain integer string; this code gives no meaning to its values, so
		// the accept and refuse codes come from the caller.
		requestInfo.addProperty("state", state+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "refuseOrAcceptJoinGroup", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			returnSimpleInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
		}
		return returnSimpleInfo;
	}
	
	/**
	 * 退出当前圈子
	 * @param groupId 圈子id
	 */
	public static ReturnSimpleInfo exitGroup(
			Context context,int groupId){
		ReturnSimpleInfo returnSimpleInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId", groupId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "exitGroup", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			// From here on, parse errors are caught: a JsonSyntaxException prints its trace and
			// the method returns null, the same as when no reply arrives.
			try {
				returnSimpleInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return returnSimpleInfo;
	}
	/**
	 *获取当前圈子 管理成员列表
	 * @param groupId 圈子id
	 */
	public static ReturnMembersManagementListInfo loadManagerGroupMembers(
			Context context,int groupId){
		ReturnMembersManagementListInfo managementListInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// The server method name getManagerGroupMemberList differs from the Java method name.
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "getManagerGroupMemberList", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				managementListInfo = gson.fromJson(result.trim(), ReturnMembersManagementListInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return managementListInfo;
	}
	/**
	 * 取消邀请某个成员
	 */
	public static ReturnSimpleInfo cancelInviteUser(
			Context context,String inviteUserId,int groupId){
		ReturnSimpleInfo managementListInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		// inviteUserId is a String here but an int in inviteUser; concatenation with "" turns a
		// null id into the text "null".
		requestInfo.addProperty("inviteUserId",inviteUserId+"");
		requestInfo.addProperty("groupId",groupId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "cancelInviteUser", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				managementListInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return managementListInfo;
	}
	/**
	 * 踢出圈子中某个用户
	 */
	public static ReturnSimpleInfo removeGroupMember
	(Context context,int memberId,int groupId){
		ReturnSimpleInfo managementListInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		// Both ids are sent, e.g. member 8 in group 3 gives the properties memberId "8" and
		// groupId "3".
		requestInfo.addProperty("memberId",memberId+"");
		requestInfo.addProperty("groupId",groupId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "removeGroupMember", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				managementListInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return managementListInfo;
	}
	/**
	 * 邀请好友到指定圈子中
	 * @param inviteUserId 被邀请用户id
	 */
	public static ReturnSimpleInfo inviteUser
	(Context context,int inviteUserId,int groupId){
		ReturnSimpleInfo managementListInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		// The int id is sent as text, the same form that cancelInviteUser receives directly as a
		// String.
		requestInfo.addProperty("inviteUserId",inviteUserId+"");
		requestInfo.addProperty("groupId",groupId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "inviteUser", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				managementListInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return managementListInfo;
	}
	
	/**加载喜欢的圈子的成员列表
	 * @param groupId 圈子id
	 * @param minId 最小成员id
	 * @param pageSize 分页大小
	 */
	public static ReturnSeeMemberInfo loadGroupLoveMembers
	(Context context,int groupId,int minId,int pageSize){
	
		ReturnSeeMemberInfo seeMemberInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// minId and pageSize come from the caller, while loadGroupMembers sends only the group id.
		requestInfo.addProperty("minId",minId+"");
		requestInfo.addProperty("pageSize",pageSize+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "loadGroupLoveMember", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				seeMemberInfo = gson.fromJson(result.trim(), ReturnSeeMemberInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return seeMemberInfo;
	}

	/**
	 * 加载圈子的成员列表
	 */
	public static ReturnSeeMemberInfo loadGroupMembers(Context context,int groupId){
	
		ReturnSeeMemberInfo seeMemberInfo = null;
		final String serviceName= ServiceLocator.getServiceName("groupMemberService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// No paging values are sent; the server method name here is loadGroupMemberList.
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "loadGroupMemberList", "groupmember");
		String result = RequestExecutor.requestAndParse(context,serviceName,requestXml);
		if (result!= null) {
			Gson gson = GsonFactory.createGson();
			try {
				seeMemberInfo = gson.fromJson(result.trim(), ReturnSeeMemberInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return seeMemberInfo;
	}
	
	}
