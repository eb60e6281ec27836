/*
 * Sends account-binding and sharing calls to "shareService" under the "share" module and parses
 * each JSON reply with a GsonFactory Gson. Every method follows the same steps in order: fetch the
 * URL, add string properties to a new RequestInfo, build the body with getRequestXml from the
 * AppState identity, and post it with RequestExecutor.requestAndParse. It returns null if nothing
 * came back, and otherwise trims and parses the reply. The three bind methods differ in argument
 * types and key names: bindRenren takes longs and adds an empty refresh_token, bindTencent takes
 * strings under camelCase keys, and bindSinaV2 uses access_token and expires_in. Parse errors are
 * not caught and reach the caller.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnShareStateInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;

public final class ShareApi {

    public static ReturnSimpleInfo bindRenren(Context context, long apiUserId,
            long expiresIn, String accessToken) {
        String url = ServiceLocator
                .getServiceUrl("shareService");
        RequestInfo requestInfo = new RequestInfo();
        // apiUserId and expiresIn are longs turned into decimal text, so expiresIn 3600 becomes
        // "3600"; accessToken goes out as given.
        requestInfo.addProperty("apiUserId",
                apiUserId + "");
        requestInfo.addProperty("expiresIn",
                expiresIn + "");
        requestInfo.addProperty("accessToken",
                accessToken);
        // This is the only method in the class that sends refresh_token, and here it is always an
        // empty string.
        requestInfo.addProperty("refresh_token",
                "");
        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url, "bindRenren",
                        "share");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnSimpleInfo returnInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        return returnInfo;
    }

    /**
     * Takes every value as a String and forwards each one unchanged, so any formatting of
     * expiresIn is up to the caller.
     */
    public static ReturnSimpleInfo bindTencent(Context context,
            String apiUserId, String expiresIn, String accessToken) {
        String url = ServiceLocator
                .getServiceUrl("shareService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("apiUserId",
                apiUserId);
        requestInfo.addProperty("expiresIn",
                expiresIn);
        requestInfo.addProperty("accessToken",
                accessToken);

        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "bindTencent",
                        "share");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnSimpleInfo returnInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        return returnInfo;
    }

    /**
     * The parameter order differs from bindTencent, with accessToken before expiresIn. Swapping
     * the last two arguments at a call site would send the token under expires_in. The keys use
     * underscores while apiUserId stays camelCase.
     */
    public static ReturnSimpleInfo bindSinaV2(Context context,
            String apiUserId, String accessToken, String expiresIn) {
        String url = ServiceLocator
                .getServiceUrl("shareService");
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("apiUserId",
                apiUserId);
        requestInfo.addProperty("access_token",
                accessToken);
        requestInfo.addProperty("expires_in",
                expiresIn);
        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url, "bindSinaV2",
                        "share");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnSimpleInfo returnInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        return returnInfo;
    }

    public static ReturnSimpleInfo share(Context context,
            int contentId, int contentType, int apiType) {
        String url = ServiceLocator
                .getServiceUrl("shareService");
        RequestInfo requestInfo = new RequestInfo();
        // The key is lower-case "contentid", unlike contentType and apiType, so renaming it would
        // change what the service receives. All three ints are sent as decimal text.
        requestInfo.addProperty("contentid",
                contentId + "");
        requestInfo.addProperty("contentType",
                contentType + "");
        requestInfo.addProperty("apiType",
                apiType + "");

        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url, "share",
                        "share");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnSimpleInfo returnInfo = gson.fromJson(json,
                ReturnSimpleInfo.class);
        return returnInfo;
    }

    public static ReturnShareStateInfo getShareState(Context context) {
        String url = ServiceLocator
                .getServiceUrl("shareService");
        // No properties are added; the request carries only the AppState identity and the call
        // name.
        RequestInfo requestInfo = new RequestInfo();
        String requestXml = requestInfo
                .getRequestXml(
                        AppState.userAccount,
                        AppState.userId + "|"
                                + AppState.deviceInfo, url,
                        "getShareState",
                        "share");

        RequestExecutor requestExecutor = new RequestExecutor();
        String json = requestExecutor.requestAndParse(context,
                url, requestXml);

        if (json == null) {
            return null;
        }

        json = json.trim();
        Gson gson = GsonFactory.createGson();

        ReturnShareStateInfo returnInfo = gson.fromJson(json,
                ReturnShareStateInfo.class);
        return returnInfo;
    }
}
