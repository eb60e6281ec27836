/*
 * Fetches tag lists from "tagService" and parses each JSON reply into a ReturnTagListInfo. Both
 * methods build a RequestInfo, wrap it with getRequestXml using the AppState identity and the
 * "tag" module, and post it through RequestExecutor.requestAndParse. Each returns null when no
 * reply arrives. loadAllSimpleInterest sends no properties, while loadAllInterestAdvanced
 * serializes the caller's entries to JSON and sends them with a last-update time.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.TagIdTimeInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;

public final class TagApi {

    public static ReturnTagListInfo loadAllSimpleInterest(
            Context context) {
        String url = ServiceLocator
                .getServiceUrl("tagService");
        RequestInfo requestInfo = new RequestInfo();
        String content = requestInfo.getRequestXml(
                AppState.userAccount, AppState.userId
                        + "|" + AppState.deviceInfo,
                url, "loadAllSimpleInterest",
                "tag");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, content);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnTagListInfo info = gson.fromJson(json,
                ReturnTagListInfo.class);
        return info;
    }
    
    public static ReturnTagListInfo loadAllInterestAdvanced(
            Context context, long lastTime,
            ArrayList<TagIdTimeInfo> tagIdTimeInfos) {
        String url = ServiceLocator
                .getServiceUrl("tagService");
        RequestInfo requestInfo = new RequestInfo();
        // One Gson does both jobs here: it turns tagIdTimeInfos into the jsonStr property and
        // later parses the reply. A null list serializes to "null" and an empty list to "[]", and
        // that text is what gets sent.
        Gson gson = GsonFactory.createGson();
        requestInfo.addProperty("jsonStr", gson.toJson(tagIdTimeInfos)
                + "");
        // lastTime is sent as decimal text, so 0 becomes "0".
        requestInfo.addProperty(
                "lastUpdateTime", lastTime
                        + "");

        String content = requestInfo.getRequestXml(
                AppState.userAccount, AppState.userId
                        + "|" + AppState.deviceInfo,
                url, "loadAllInterestAdvanced",
                "tag");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, content);

        if (json == null) {
            return null;
        }

        json = json.trim();

        ReturnTagListInfo info = gson.fromJson(json,
                ReturnTagListInfo.class);
        return info;
    }
}
