/*
 * Wraps calls to the user service in static methods that all follow the same path. Each one looks
 * up the "userService" address through ServiceLocator and fills a RequestInfo with string
 * properties. It builds the request XML from an account string, a "prefix|deviceInfo" string, the
 * address, an action name and "user", then posts it with a new RequestExecutor. The trimmed reply
 * is parsed with the shared Gson into a typed result, and a null reply becomes null. Login and
 * code-request calls pass their own identifiers, while the rest read AppState.userAccount, userId
 * and deviceInfo at call time, so those values go into every such request.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;
import android.util.Log;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnAttentionInfo;
import com.meltalia.duanqu.data.ReturnAuthcodeInfo;
import com.meltalia.duanqu.data.ReturnDuanquLoginInfo;
import com.meltalia.duanqu.data.ReturnFansAttentionsInfo;
import com.meltalia.duanqu.data.ReturnPersonInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Holds no fields and is used only through static methods, so calls share nothing except AppState
 * and the shared Gson.
 */
public final class UserApi {
    public static ReturnAuthcodeInfo loginByAuthcode(final Context context, final String userId, final int authType, final String accessToken, final String refreshToken, final String expiresIn) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("apiUserId", userId);
        // Concatenating with an empty string turns the int into text, so authType 2 is sent as
        // "2"; the same value also prefixes the second getRequestXml argument below.
        localRequestInfo.addProperty("apiType", "" + authType);
        localRequestInfo.addProperty("accessToken", accessToken);
        localRequestInfo.addProperty("refresh_token", refreshToken);
        localRequestInfo.addProperty("expiresIn", expiresIn);
        // No session exists yet, so userId stands in for AppState.userAccount. The second argument
        // joins the type and AppState.deviceInfo with "|"; authType 2 gives "2|" followed by
        // the suffix.
        String strParam = localRequestInfo.getRequestXml(userId, authType + "|" + AppState.deviceInfo,
                address, "login", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        // When post returns null the method returns null without parsing, so callers must check
        // for null before reading the result.
        if (strResult == null) {
            return null;
        } else {
            // Leading and trailing whitespace is trimmed before parsing. A malformed reply throws
            // JsonSyntaxException to the caller, because only updateNickName catches it.
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnAuthcodeInfo.class);
        }
    }

    public static ReturnDuanquLoginInfo localLogin(final Context context, final String loginName, final String password) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("mobile", loginName);
        localRequestInfo.addProperty("password", password);
        // Unlike the session-based calls, loginName and password fill the two identity arguments
        // of getRequestXml, so this call does not depend on AppState.userAccount or userId. The
        // same values are also sent as the "mobile" and "password" properties.
        String strParam = localRequestInfo.getRequestXml(loginName, password,
                address, "localLogin", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            // The reply is parsed into ReturnDuanquLoginInfo with the same trim-and-parse step as
            // the other calls.
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnDuanquLoginInfo.class);
        }
    }

    public static ReturnSimpleInfo sendRegisterCode(final Context context, final String mobile) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("mobile", mobile);
        // The mobile number stands in for the account and the fixed prefix "4" replaces a user id.
        // The second argument therefore reads "4|" followed by AppState.deviceInfo.
        String strParam = localRequestInfo.getRequestXml(mobile, "4|" + AppState.deviceInfo,
                address, "getRegisterVerificationCode", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnSimpleInfo.class);
        }
    }

    public static ReturnSimpleInfo updateNickName(final Context context, final String nickName) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("nickName", nickName);
        Log.e("nickName", "" + nickName);
        // From here on every call identifies itself with the current session: AppState.userAccount
        // and AppState.userId joined to deviceInfo with "|". If userId were 15, the second
        // argument would be "15|" followed by deviceInfo.
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, address
                , "updateNickName", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            Gson gson = GsonFactory.getGson();
            // Here a parse failure is caught, its stack trace is printed and null is returned. A
            // caller therefore sees null both when there is no reply and when the reply is not
            // valid JSON.
            try {
                return gson.fromJson(strResult.trim(), ReturnSimpleInfo.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        }
    }


    /**
     * curUserId names the profile to load; the request itself is sent as AppState.userAccount with
     * AppState.userId + "|" + AppState.deviceInfo.
     */
    public static ReturnPersonInfo loadUserCenter(final Context context, final int curUserId) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        // The profile id is sent as text, so a curUserId of 0 or a negative value goes out
        // unchanged as "0" or "-5".
        localRequestInfo.addProperty("curUserId", "" + curUserId);
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
                address, "userCenter", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnPersonInfo.class);
        }
    }


    /**
     * Pages through a user's fans. minId is passed as given, and pageSize is fixed at "20" here
     * rather than chosen by the caller.
     */
    public static ReturnFansAttentionsInfo loadFans(final Context context, final int curUserId, final int minId) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("curUserId", "" + curUserId);
        localRequestInfo.addProperty("minId", "" + minId);
        localRequestInfo.addProperty("pageSize", "20");
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
                address, "loadFans", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnFansAttentionsInfo.class);
        }
    }

    /**
     * Builds the same properties and the same fixed page size of 20 as loadFans, and parses into
     * the same ReturnFansAttentionsInfo type. Only the action name "loadAttentions" differs.
     */
    public static ReturnFansAttentionsInfo loadAttentions(final Context context, final int curUserId, final int minId) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("curUserId", "" + curUserId);
        localRequestInfo.addProperty("minId", "" + minId);
        localRequestInfo.addProperty("pageSize", "20");
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
                address, "loadAttentions", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnFansAttentionsInfo.class);
        }
    }

    /**
     * The target user goes in curUserId, while the acting user comes from AppState, so the session
     * must be set before calling.
     */
    public static ReturnAttentionInfo addAttention(final Context context, final int curUserId) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("curUserId", "" + curUserId);
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
                address, "addAttention", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnAttentionInfo.class);
        }
    }

    /**
     * Mirrors addAttention but sends the action "delAttention", and parses the reply into the same
     * ReturnAttentionInfo type.
     */
    public static ReturnAttentionInfo removeAttention(final Context context, final int curUserId) {
        final String address = ServiceLocator.getServiceAddress("userService");
        RequestInfo localRequestInfo = new RequestInfo();
        localRequestInfo.addProperty("curUserId", "" + curUserId);
        String strParam = localRequestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo,
                address, "delAttention", "user");
        RequestExecutor e = new RequestExecutor();
        String strResult = e.post(context, address, strParam);

        if (strResult == null) {
            return null;
        } else {
            return GsonFactory.getGson().fromJson(strResult.trim(), ReturnAttentionInfo.class);
        }
    }

}
