/*
 * Client side of the content service: six loaders fetch pages of content (interesting, liked,
 * group, hot, newest, nearby), and three uploaders publish text, image or audio posts. Every call
 * resolves the service name through ServiceLocator, turns its arguments into string properties of
 * a RequestInfo, builds request XML with the account, user id and device info held in AppState,
 * and hands it to RequestExecutor.requestAndParse; a non-null body is mapped with Gson onto a
 * response class. The hot, new and nearby loaders also drop any reply whose result code is not
 * 200, returning null instead. The image and audio uploaders stamp a user id onto the content
 * object, serialize it to JSON and send it next to the Base64-encoded media bytes.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;
import android.util.Base64;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.ContentListReturnInfo;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnContentListInfo;
import com.meltalia.duanqu.data.ReturnFirstGroupContentListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.model.request.content.PictureContent;
import com.meltalia.duanqu.model.request.content.VolumContent;
import com.meltalia.duanqu.model.request.content.WordContent;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.DebugLog;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

import java.util.List;

public final class ContentService {
	/**
	 * 加载感兴趣的列表
	 * @param minContentId 起始id
	 */
	public static List<AbstractJsonContent> loadLikeContents(Context context,int minContentId){
		List<AbstractJsonContent> objList = null;
		// One Gson instance is created up front; unlike most calls in this class, the reply below
		// is parsed without trimming.
		Gson gson = GsonFactory.createGson();
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		// maxContentId is always sent as 0 and the page size is fixed at 20, so only minContentId
		// changes between pages.
		requestInfo.addProperty("maxContentId", "0");
		requestInfo.addProperty("minContentId", minContentId+"");
		requestInfo.addProperty("pageSize","20");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "getLikeContentList", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
		if (result != null) {
			ContentListReturnInfo contentReturn=gson.fromJson(result, ContentListReturnInfo.class);
			// Only the inner list is returned, so the caller loses every other field of
			// ContentListReturnInfo; no reply or a null parse both give a null list.
			objList = contentReturn != null ? contentReturn.getList() : null;
		}
		return objList;		
	}
	/**
	 * 加载我的喜欢列表
	 */
	public static ContentListReturnInfo loadMyInterests(Context context,int curUserId, int minContentId){
		ContentListReturnInfo contentListInfo = null;
		Gson gson = GsonFactory.createGson();
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;

		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("curUserId", curUserId+"");
		requestInfo.addProperty("minContentId", minContentId+"");
		// Page size here is 10, half that of loadLikeContents.
		requestInfo.addProperty("pageSize","10");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "loadMyInterests","content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
		if (result != null) {
			// The whole wrapper is returned here, not just its list as in loadLikeContents.
			contentListInfo=gson.fromJson(result, ContentListReturnInfo.class);
			if (contentListInfo != null) {
				contentListInfo.getList();
			}
		}
		return contentListInfo;
	}
	/**
	 * 发现圈子里的内容列表
	 */
	public static ReturnFirstGroupContentListInfo loadGroupContents(Context context,int groupId) {
		ReturnFirstGroupContentListInfo contentsInfo = null;
		Gson gson =GsonFactory.createGson();
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;

		RequestInfo requestInfo = new RequestInfo();
		requestInfo.addProperty("groupId",groupId+"");
		// Both content id bounds are fixed at 0 and the method takes no paging argument, so every
		// call sends the same request for a given group.
		requestInfo.addProperty("minContentId", "0");
		requestInfo.addProperty("maxContentId", "0");
		requestInfo.addProperty("pageSize","20");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName, "getGroupContents","content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
		if (result != null) {
			contentsInfo=gson.fromJson(result,ReturnFirstGroupContentListInfo.class);
		}
		return contentsInfo;
	}

	/**
	 * 加载热门内容列表
	 * @param minRecommendTime 起始推荐时间
	 * @param tagId 页签标记
	 */
	public static ReturnContentListInfo loadHotContents(Context context, long minRecommendTime,int tagId)
	{
		// The timing mark is named getFindGroupContentList, not getHotContentList, and the end
		// mark is logged only for a reply with result 200.
		DebugLog.logMethodTime("getFindGroupContentList", true);
		ReturnContentListInfo info = null;
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;

		RequestInfo requestInfo = new RequestInfo();
		// Paging here is by recommend time, a long, rather than by content id; pages hold 15 items
		// filtered by tagId.
		requestInfo.addProperty("minRecommendTime", minRecommendTime+"");
		requestInfo.addProperty("pageSize", "15");
		requestInfo.addProperty("tagId", tagId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
				"getHotContentList", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);

		if (result != null) {
			Gson gson = GsonFactory.createGson();
			info = gson.fromJson(result.trim(), ReturnContentListInfo.class);
			// A reply is kept only when it parsed and its result code is exactly 200; a parsed
			// reply with, e.g., result 500 is replaced by null, so the caller cannot tell a server
			// error from no reply.
			if (info != null && info.getResult() == 200) {
				DebugLog.logMethodTime("getFindGroupContentList", false);
			} else {
				info = null;
			}
		}
		return info;
	}
	/**
	 * 加载最新信息
	 */
	public static ReturnContentListInfo loadNewContents(Context context, int minContentId,int tagId){
		ReturnContentListInfo info = null;
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;
		
		RequestInfo requestInfo = new RequestInfo();
		// Pages by content id with 15 items per page, filtered by tagId.
		requestInfo.addProperty("minContentId", minContentId+"");
		requestInfo.addProperty("pageSize", "15");
		requestInfo.addProperty("tagId", tagId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName,
				"getNewContentList", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);

		if (result != null) {
			Gson gson = GsonFactory.createGson();
			info = gson.fromJson(result.trim(), ReturnContentListInfo.class);
			// Same 200-only filter as loadHotContents: any other result code turns the reply into
			// null.
			if (info != null && info.getResult() == 200) {
				DebugLog.logMethodTime("getFindGroupContentList", false);
			} else {
				info = null;
			}
		}
		return info;
	}
	
	/**
	 * 加载旁边的内容
	 */
	public static ReturnContentListInfo loadSideContents(Context context, float longitude,float latitude,int tagId){
		ReturnContentListInfo info = null;
		final String serviceName = ServiceLocator.getServiceName("contentService");
		String requestXml;
		
		RequestInfo requestInfo = new RequestInfo();
		// Coordinates are sent as float text, e.g. 116.4f becomes "116.4"; no page size or paging
		// bound is sent for this call.
		requestInfo.addProperty("longitude", longitude+"");
		requestInfo.addProperty("latitude", latitude+"");
		requestInfo.addProperty("tagId", tagId+"");
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId+ "|" + AppState.deviceInfo, serviceName,
				"getSideContentList", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
		
		if (result != null) {
			Gson gson = GsonFactory.createGson();
			info = gson.fromJson(result.trim(), ReturnContentListInfo.class);
			// Same 200-only filter as loadHotContents and loadNewContents.
			if (info != null && info.getResult() == 200) {
				DebugLog.logMethodTime("getFindGroupContentList", false);
			} else {
				info = null;
			}
		}
		return info;
	}	
	
	/**
	 * 添加文字内容
	 * @param content 文字内容分装
	 * @param shareType 分享类型
	 */
	public static ReturnSimpleInfo addWordContent(Context context, WordContent content,String shareType){
		ReturnSimpleInfo returnInfo = null;
		a_2.a(context, AppState.releaseWordTag);
		final String serviceName;
		String requestXml;
		RequestInfo requestInfo = new RequestInfo();
		DebugLog.logMethodTime("addWordContent", true);
		// Each field is concatenated with "", so a null title or text is sent as the four letters
		// "null" rather than left out.
		requestInfo.addProperty("title", content.getTitle()+"");
		requestInfo.addProperty("groupId", content.getGroupId()+"");
		requestInfo.addProperty("textContent", content.getTextContent()+"");
		requestInfo.addProperty("longitude", content.getLongitude()+"");
		requestInfo.addProperty("latitude", content.getLatitude()+"");
	
		requestInfo.addProperty("shareType", shareType+"");
		serviceName = ServiceLocator.getServiceName("contentService");		
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
				"addWordContent", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName,requestXml);
		if (result != null) {
			Gson gson = GsonFactory.createGson();
			// No result code is checked here; the parsed reply goes straight back, and malformed
			// JSON throws out of the method.
			returnInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
			DebugLog.logMethodTime("addWordContent", false);
		}
		return returnInfo;	
	}
	/**
	 * 添加图片内容
	 * @param content 图片内容分装类
	 * @param shareType 分享类型
	 */
	public static ReturnSimpleInfo addImageContent(Context context, PictureContent content,String shareType){
		ReturnSimpleInfo returnInfo = null;
		a_2.a(context, AppState.releasePictureTag);
		final String serviceName;
		String requestXml;
		
		int curUserId = AppState.settingValue;
		// A settingValue of 0 is treated as unset and replaced by AppState.getSmsSetting(context).
		if (curUserId == 0) {
			curUserId = AppState.getSmsSetting(context);
		}
		// The user id must be set before the toJson call below, because dataStr is a snapshot of
		// the content at that moment and later changes to the object would not reach the request.
		content.setUserId(curUserId);
		Gson gson = GsonFactory.createGson();
		String dataStr = gson.toJson(content);
		RequestInfo requestInfo = new RequestInfo();
		// Base64.DEFAULT wraps the output with line breaks; its characters are all ASCII, so new
		// String turns the bytes into text without loss.
		requestInfo.addProperty("image",new String(Base64.encode(content.getPicB(), Base64.DEFAULT)));
		requestInfo.addProperty("ext", ".jpg");
		// The metadata travels as one JSON string, while groupId and shareType are also sent as
		// separate properties.
		requestInfo.addProperty("dataStr", dataStr);
		
		requestInfo.addProperty("groupId",content.getGroupId()+"");
		requestInfo.addProperty("shareType",shareType+"");
		serviceName = ServiceLocator.getServiceName("contentService");		
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
				"addImageContent", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName,requestXml);
		if (result != null) {
			returnInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
		}
		return returnInfo;
	}
	
	/**
	 * 添加语音内容
	 * @param content 语音内容分装类
	 * @param shareType 分享类型
	 */
	public static ReturnSimpleInfo addAudioContent(Context context, VolumContent content,String shareType){
		ReturnSimpleInfo returnInfo = null;
		a_2.a(context, AppState.releaseAudioTag);
		final String serviceName;
		String requestXml;
		
		int curUserId = AppState.settingValue;
		// A settingValue of 0 is treated as unset, the same as in addImageContent.
		if(curUserId == 0){
			curUserId = AppState.getSmsSetting(context);
		}
		// As in addImageContent, the id is set before serialization so that dataStr includes it.
		content.setUserId(curUserId);
		Gson gson =GsonFactory.createGson();
		String dataStr = gson.toJson(content);
		RequestInfo requestInfo = new RequestInfo();
		// Audio bytes are Base64-encoded with DEFAULT flags and sent with the fixed extension
		// .mp3.
		byte[] data=Base64.encode(content.getData(), Base64.DEFAULT);
		requestInfo.addProperty("audio", new String(data)+"");
		requestInfo.addProperty("ext",".mp3");
		requestInfo.addProperty("dataStr", dataStr);
		
		requestInfo.addProperty("groupId",content.getGroupId()+"");
		requestInfo.addProperty("shareType",shareType+"");
		serviceName = ServiceLocator.getServiceName("contentService");		
		requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
				"addAudioContent", "content");
		String result = RequestExecutor.requestAndParse(context, serviceName,requestXml);
		if (result !=null) {
			// Reply handling matches addImageContent: null when no body arrives, and an exception
			// on malformed JSON.
			returnInfo = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
		}
		return returnInfo;
	}
}
