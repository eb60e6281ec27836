/*
 * Builds the group calls to "groupService" and turns each JSON reply into a typed result object.
 * Every method takes the same path: look up the service URL, put its arguments as string
 * properties on a new RequestInfo, have getRequestXml wrap them with the caller identity, a call
 * name and the "group" module, post the body with RequestExecutor.requestAndParse, then trim the
 * reply and parse it with a Gson from GsonFactory. Each call builds its own RequestInfo,
 * RequestExecutor and Gson, so the only shared state is the static AppState. Every method reads
 * AppState, and removeGroupInfo also writes to it. List calls page either by a time cursor with a
 * fixed page size of 20 or 10, or, in getHotTagGroups, by page number.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnGroupInfo;
import com.meltalia.duanqu.data.ReturnGroupListInfo;
import com.meltalia.duanqu.data.ReturnIInterestListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.util.DebugLog;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

/**
 * Static wrappers over "groupService". Each call sends the current account and the
 * "userId|deviceInfo" pair from AppState, and returns null when requestAndParse yields null, so
 * callers must treat null as "no response". Except in loveGroups, a malformed body makes Gson
 * throw to the caller.
 */
public final class GroupApi {

    /**
     * Asks the service to run removeGroupInfo for one group, then checks the parsed result code
     * against ResultCode.SUCCESS before it changes any shared state.
     */
    public static ReturnSimpleInfo removeGroupInfo(Context context,
            int groupId) {
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        // The int id is sent as text, so groupId 42 becomes "42".
        requestInfo.addProperty("groupId", groupId + "");

        // Every method in this class uses the same URL, so the call name and the property set
        // passed here are what set this request apart from the others.
        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "removeGroupInfo",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnSimpleInfo returnInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        // Only a matching success code sets AppState.isCameraOpen to true; any other code returns
        // the parsed info and leaves that flag unchanged.
        if (returnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
            AppState.isCameraOpen = true;
        }

        return returnInfo;
    }

    /**
     * Pages with minCreateTime as the cursor and a pageSize fixed at 20. The caller supplies the
     * cursor for each page, so this method keeps no paging state; a minCreateTime of 0 goes out as
     * "0". No user id property is added, so the only user information sent is the identity from
     * AppState.
     */
    public static ReturnIInterestListInfo getUserLoveGroupList(
            Context context, long minCreateTime) {
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty(
                "minCreateTime",
                minCreateTime + "");
        requestInfo.addProperty("pageSize", "20");

        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getUserLoveGroupList",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnIInterestListInfo returnInfo = gson.fromJson(json,
                ReturnIInterestListInfo.class);

        return returnInfo;
    }

    // 获取指定用户喜欢的小组列表
    public static ReturnIInterestListInfo getOtherLoveGroupList(
            Context context, int otherUserId, long minCreateTime) {
        // Same shape as getUserLoveGroupList, with otherUserId added ahead of the shared
        // minCreateTime cursor and the fixed page size of 20.
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("otherUserId",
                otherUserId + "");
        requestInfo.addProperty(
                "minCreateTime",
                minCreateTime + "");
        requestInfo.addProperty("pageSize", "20");

        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getOtherLoveGroupList",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnIInterestListInfo returnInfo = gson.fromJson(json,
                ReturnIInterestListInfo.class);

        return returnInfo;
    }

    public static ReturnGroupInfo getGroupInfo(Context context,
            int groupId) {
        // The timing log is opened with true here and closed with false after parsing, so the
        // closing call runs only when a reply arrived and Gson parsed it. The null-reply return
        // and any parse exception leave the entry without its end mark.
        DebugLog.logMethodTime("getGroupInfo", true);
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("groupId", groupId + "");

        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getGroupInfo",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnGroupInfo returnInfo = gson.fromJson(
                json, ReturnGroupInfo.class);

        DebugLog.logMethodTime("getGroupInfo", false);
        return returnInfo;
    }

    public static ReturnSimpleInfo loveGroups(Context context,
            String groupIds) {
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        // groupIds is forwarded exactly as given, so the caller must already have joined the ids
        // into the form the service expects; no separator or number conversion is added here.
        requestInfo.addProperty("groupIds",
                groupIds);
        String content = requestInfo.getRequestXml(
                AppState.userAccount, AppState.userId
                        + "|" + AppState.deviceInfo,
                url, "loveGroups", "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        ReturnSimpleInfo simpleInfo = null;
        Gson gson = GsonFactory.createGson();

        // This is the only parse in this class inside a try block. Any exception from Gson is
        // printed and turned into null, so a malformed reply looks the same to callers as no reply
        // at all.
        try {
            simpleInfo = gson.fromJson(json,
                    ReturnSimpleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return simpleInfo;
    }

    public static ReturnGroupListInfo getHotTagGroups(
            Context context, int tagId, int page, int isList) {
        // Pages by page number rather than a time cursor. tagId, page, the fixed pageSize of 10
        // and isList are all sent as decimal strings, so tagId 5, page 2 and isList 1 go out as
        // "5", "2", "10" and "1". isList is passed through with no meaning given to it here.
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("tagId",
                tagId + "");

        requestInfo.addProperty("page", page
                + "");
        requestInfo.addProperty("pageSize",
                "10");
        requestInfo.addProperty("isList",
                isList + "");

        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getHotTagGroups",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnGroupListInfo returnInfo = gson.fromJson(json,
                ReturnGroupListInfo.class);

        return returnInfo;
    }

    // 选中标签的最新小组列表
    public static ReturnGroupListInfo getNewTagGroups(
            Context context, int tagId, long lastUpdateTime,
            int isList) {
        // The two tag calls differ only in their call name and in sending lastUpdateTime instead
        // of page; both use the same page size of 10 and the same isList pass-through.
        String url = ServiceLocator
                .getServiceUrl("groupService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("tagId",
                tagId + "");

        requestInfo.addProperty(
                "lastUpdateTime",
                lastUpdateTime + "");
        requestInfo.addProperty("pageSize",
                "10");
        requestInfo.addProperty("isList",
                isList + "");

        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getNewTagGroups",
                        "group");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(
                context, url, content);
        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnGroupListInfo returnInfo = gson.fromJson(json,
                ReturnGroupListInfo.class);

        return returnInfo;
    }
}
