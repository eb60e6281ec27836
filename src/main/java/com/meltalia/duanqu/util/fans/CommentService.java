/*
 * Wraps three remote calls of the comment service: listing a content's comments, deleting a
 * comment and listing the current user's comments. Each method follows the same path: it resolves
 * the service name through ServiceLocator, packs its arguments as string properties of a
 * RequestInfo, builds request XML from the account and user fields of the shared AppState, and
 * sends it with RequestExecutor.requestAndParse. When a body comes back, Gson maps it onto a
 * response class. A null reply from the executor yields a null return, so callers must check for
 * null before reading the result.
 */
package com.meltalia.duanqu.util.fans;

import android.content.Context;

import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnCommentInfo;
import com.meltalia.duanqu.data.ReturnContentDetailListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.util.DebugLog;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 评论模块接口方法
 */
public final class CommentService {


    /**
     * 加载指定内容的评论列表
     *
     * @param contentId
     *            内容id
     * @param minId
     *            最小评论的id
     */
    public static ReturnContentDetailListInfo loadContentComments(Context context, int contentId, int minId) {
        // The start mark pairs with the end mark after parsing; when the request returns null, the
        // end mark is never logged.
        DebugLog.logMethodTime("loadContentCommentList", true);
        ReturnContentDetailListInfo info = null;
        final String serviceName = ServiceLocator.getServiceName("commentService");
        String requestXml;

        RequestInfo requestInfo = new RequestInfo();
        // Numbers travel as decimal strings, e.g. contentId 57 becomes "57"; the page size is
        // fixed at 20 here, while loadUserComments lets the caller choose it.
        requestInfo.addProperty("contentId", contentId + "");
        requestInfo.addProperty("minId", minId + "");
        requestInfo.addProperty("pageSize", "20");
        // The second identity argument joins the user id and device info with a bar, e.g. user 12
        // on device D gives "12|D".
        requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
                "loadContentCommentList", "comment");
        String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);

        if (result != null) {
            Gson gson = GsonFactory.createGson();
            // The body is trimmed first; Gson returns null for empty input, so a blank reply also
            // ends as null, while malformed JSON throws JsonSyntaxException out of this method
            // since nothing here catches it.
            info = gson.fromJson(result.trim(), ReturnContentDetailListInfo.class);
            DebugLog.logMethodTime("loadContentCommentList", false);
        }
        return info;
    }

    /**
     * 删除评论
     *
     * @param commentId
     *            评论id
     */
    public static ReturnSimpleInfo removeComment(Context context, int commentId) {
        ReturnSimpleInfo info = null;
        final String serviceName = ServiceLocator.getServiceName("commentService");
        String requestXml;
        RequestInfo requestInfo = new RequestInfo();
        // Only the comment id is sent; who asks for the removal comes from AppState inside the
        // request XML.
        requestInfo.addProperty("commentId", commentId + "");

        requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId + "|" + AppState.deviceInfo, serviceName,
                "removeComment", "comment");
        String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
        if (result != null) {
            Gson gson = GsonFactory.createGson();
            // A non-null return only shows that a body arrived and parsed; this method does not
            // inspect its contents.
            info = gson.fromJson(result.trim(), ReturnSimpleInfo.class);
        }
        return info;

    }

    /**
     * 加载用户的评论列表
     *
     * @param minId
     *            最小评论的id
     */
    public static ReturnCommentInfo loadUserComments(Context context, int minId, int pageSize) {
        ReturnCommentInfo info = null;
        final String serviceName = ServiceLocator.getServiceName("commentService");
        String requestXml;

        RequestInfo requestInfo = new RequestInfo();
        requestInfo.addProperty("minId", minId + "");
        requestInfo.addProperty("pageSize", pageSize + "");

        // If either the user id or the account still equals "exampleapp", settings and device info
        // are reloaded from the context first, so the XML below is built from the refreshed
        // AppState values; either field being null here throws NullPointerException.
        if (AppState.userId.equals("exampleapp") || AppState.userAccount.equals("exampleapp")) {
            AppState.loadSettings(context);
            AppState.saveDeviceInfo(context);
        }
        // Unlike the other two calls in this class, the identity argument is the bare user id with
        // no device info appended.
        requestXml = requestInfo.getRequestXml(AppState.userAccount, AppState.userId, serviceName,
                "getUserCommentList", "comment");
        String result = RequestExecutor.requestAndParse(context, serviceName, requestXml);
        if (result != null) {
            Gson gson = GsonFactory.createGson();
            // Malformed JSON is caught and printed, leaving info null, so bad input and no reply
            // look the same to the caller.
            try {
                info = gson.fromJson(result.trim(), ReturnCommentInfo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return info;

    }

}
