/*
 * Loads one page of action entries from "userActionService" under the "action" module and returns
 * only their list. loadActions may reload AppState first, then sends the maxActionId and
 * minActionId bounds with a fixed page size of 20. It unwraps the parsed ReturnUserActionListInfo
 * with getList.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnUserActionListInfo;
import com.meltalia.duanqu.model.response.message.JsonUserActionForm;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

import java.util.List;

public final class UserActionApi {

    public static List<JsonUserActionForm> loadActions(
            Context context, long maxActionId, long minActionId) {

        // Reloading runs before getRequestXml reads AppState, so the request sends whatever these
        // calls set. userId is dereferenced and must not be null.
        if (AppState.userId.equals("acme") || AppState.userAccount.equals("acme")) {
            AppState.loadSettings(context);
            AppState.saveDeviceInfo(context);
        }

        String url = ServiceLocator
                .getServiceUrl("userActionService");
        RequestInfo requestInfo = new RequestInfo();
        // The ids are sent as decimal strings, so maxActionId 120 becomes "120".
        requestInfo.addProperty("maxActionId",
                "" + maxActionId);

        requestInfo.addProperty("minActionId",
                "" + minActionId);
        requestInfo.addProperty("pageSize",
                "20");
        String content = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "loadActions",
                        "action");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, content);

        // null is returned both when no reply arrives and when the reply parses to null, so
        // callers cannot tell the two apart; otherwise the result is whatever getList returns.
        List<JsonUserActionForm> actions = null;
        if (json != null) {
            json = json.trim();
            Gson gson = GsonFactory.createGson();

            ReturnUserActionListInfo actionInfo = gson
                    .fromJson(json,
                            ReturnUserActionListInfo.class);
            if (actionInfo != null) {
                actions = actionInfo.getList();
            }
        }

        return actions;
    }
}
