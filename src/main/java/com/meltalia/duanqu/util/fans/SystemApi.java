/*
 * Requests one offset-based slice from "systemService" under the "system" module and parses the
 * JSON reply into a ReturnContactListInfo, returning null when RequestExecutor gets no reply.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnContactListInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

public final class SystemApi {

    public static ReturnContactListInfo getMatchingAddressBook(
            Context context, int from, int length) {
        String url = ServiceLocator
                .getServiceUrl("systemService");
        RequestInfo requestInfo = new RequestInfo();
        // The parameter from is sent as "start" and length as "pageSize", so from 40 with length
        // 20 asks for the slice that starts at 40 with 20 entries. The wire keys differ from the
        // parameter names, so keep them in step when editing.
        requestInfo.addProperty("start", from
                + "");
        requestInfo.addProperty("pageSize",
                length + "");

        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getMatchingAddressBook",
                        "system");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnContactListInfo returnInfo = gson.fromJson(json,
                ReturnContactListInfo.class);
        return returnInfo;
    }
}
