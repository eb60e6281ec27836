/*
 * Wraps four calls on "messageService" under the "message" module. Each builds a RequestInfo from
 * its arguments as strings, wraps it with getRequestXml using the AppState identity, posts it
 * through RequestExecutor.requestAndParse, and parses the JSON with a GsonFactory Gson, returning
 * null when no reply comes back. AppState is the only shared state: all four methods read it, and
 * loadSessionList may reload it first. A Gson error while parsing is not caught here and reaches
 * the caller.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnAddMessageInfo;
import com.meltalia.duanqu.data.ReturnMessageConversationListInfo;
import com.meltalia.duanqu.data.ReturnMessageListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

import java.util.List;

public final class MessageApi {

    public static ReturnAddMessageInfo addMessage(Context context,
            int receiverId, String content) {
        // Runs first, with the context and AppState.sendLetterEvent, so it happens even when the
        // request that follows fails or returns null.
        com.a.a.a_2.a(context, AppState.sendLetterEvent);
        String url = ServiceLocator
                .getServiceUrl("messageService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("receiverId",
                receiverId + "");
        // Appending "" turns a null content into the text "null" instead of passing null on.
        requestInfo.addProperty("content",
                content + "");

        String xmlContent = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url, "addMessage",
                        "message");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, xmlContent);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();
        ReturnAddMessageInfo addMessageInfo = gson.fromJson(json,
                ReturnAddMessageInfo.class);
        return addMessageInfo;
    }

    public static ReturnMessageConversationListInfo loadSessionList(
            Context context, long now) {
        String url = ServiceLocator
                .getServiceUrl("messageService");
        RequestInfo requestInfo = new RequestInfo();
        // now is sent as the "time" property in decimal text; the caller chooses the value.
        requestInfo.addProperty("time", now
                + "");

        // When either identity field equals "acme", loadSettings and saveDeviceInfo run before
        // getRequestXml reads AppState, so this request sends whatever they set. Both fields are
        // dereferenced: a null userId, or a null userAccount when userId is not "acme", throws
        // NullPointerException.
        if (AppState.userId.equals("acme") || AppState.userAccount.equals("acme")) {
            AppState.loadSettings(context);
            AppState.saveDeviceInfo(context);
        }

        String xmlContent = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url, "loadSessionList",
                        "message");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, xmlContent);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnMessageConversationListInfo info = gson
                .fromJson(json,
                        ReturnMessageConversationListInfo.class);

        return info;
    }

    public static ReturnMessageListInfo getUserReceivedMessages(
            Context context, int senderId, long minTime, long maxTime) {
        String url = ServiceLocator
                .getServiceUrl("messageService");
        // Sends senderId with the minTime and maxTime bounds. isRead is fixed at "1" and pageSize
        // at "20" on every call, and no argument lets a caller change either one.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("senderId",
                senderId + "");
        requestInfo.addProperty("minTime",
                minTime + "");

        requestInfo.addProperty("maxTime",
                maxTime + "");

        requestInfo.addProperty("isRead",
                "1");

        requestInfo.addProperty("pageSize",
                "20");

        String xmlContent = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getUserReceivedMessages",
                        "message");
        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, xmlContent);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnMessageListInfo info = gson.fromJson(json,
                ReturnMessageListInfo.class);
        return info;
    }

    public static ReturnSimpleInfo deleteConversations(Context context,
            List<Integer> ids) {
        // Puts a comma after every id, so [3, 7] becomes "3,7," and an empty list becomes an empty
        // string; ids itself must not be null.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.size(); i++) {
            sb.append(String.valueOf(ids.get(i)) + ",");
        }
        Gson gson = GsonFactory.createGson();

        String url = ServiceLocator
                .getServiceUrl("messageService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("ids", (sb
                .toString()
                + ""));

        String xmlContent = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "deleteConversations",
                        "message");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, xmlContent);

        if (json == null) {
            return null;
        }

        // Unlike the other calls in this class, the reply is parsed without trimming first.
        ReturnSimpleInfo simpleInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        return simpleInfo;
    }

}
