/*
 * Builds, sends and mirrors comments on content items. submitComment and submitEditedComment
 * render the typed text through EmotionHelper, fill a CommentJson and pass it to commitComment.
 * commitComment shows a progress dialog on the calling activity, posts the JSON inside a request
 * XML to the comment service on a background thread, and reports the outcome through toasts and
 * the CommentListener. deleteLocalComments and saveLocalComments push a comment count or list into
 * six local content stores while holding AppState.settingsLock. The current user id comes from
 * AppState.settingValue, falling back to AppState.getSmsSetting when that value is 0.
 */
package com.meltalia.duanqu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.cache.NewestContentDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnContentCommentInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.comment.CommentJson;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentComment;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;
import com.meltalia.duanqu.myinterface.CommentListener;
import com.meltalia.duanqu.widget.EmotionHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * 评论的帮助类
 */
public final class CommentHelper{

	/**
	 * Returns true only for group type 0, when the current user is not the content creator but is
	 * either the group's user or the sender. Example: userId 7, creatorId 3, groupUserId 9 and
	 * senderUserId 7 give true. With creatorId 7 the result is false whatever the other ids are.
	 */
	public static boolean isCommentVisible(Context context, int groupType, int creatorId, int senderUserId, int groupUserId) {
        int userId = AppState.settingValue;
        // A settingValue of 0 is treated as unset, so the id is taken from getSmsSetting(context)
        // instead.
        userId = userId == 0 ? AppState.getSmsSetting(context) : userId;
		return (groupType == 0 && userId != creatorId &&
                (groupUserId == userId || userId == senderUserId));
		
	}

	/**
	 * The receiver and group come from the content's creator and group, so content, getCreator()
	 * and getGroup() must all be non-null. No parent id is set here, yet commitComment later
	 * passes commentJson.getParentId() to the listener.
	 */
	public final void submitComment(Context context, AbstractJsonContent content, CharSequence emotion, CommentListener listener) {
        SpannableString emotionSpannable = EmotionHelper.getEmotionSpannable(context, emotion);

		CommentJson commentJson = new CommentJson();
		commentJson.setContent(String.valueOf(emotionSpannable));
		commentJson.setContentId(content.getId());
		commentJson.setReceiverId(content.getCreator().getUserId());
        commentJson.setGroupId(content.getGroup().getId());
        int userId = AppState.settingValue;
        commentJson.setUserId(userId == 0 ? AppState.getSmsSetting(context) : userId);
		commitComment(context, commentJson, listener);
	}

	/**
	 * Replaces only the content text of an already filled CommentJson and resubmits it. The caller
	 * prepares the ids and the parent before calling.
	 */
	public final void submitEditedComment(Context context, CommentJson commentJson, CharSequence emotion, CommentListener listener) {
		SpannableString emotionSpannable = EmotionHelper.getEmotionSpannable(context, emotion);

        commentJson.setContent(String.valueOf(emotionSpannable));
		commitComment(context, commentJson, listener);
	}
	
	private void commitComment(final Context activity, final CommentJson commentJson, final CommentListener listener) {
        // The context is cast to AbstractTemplateActivity, so callers must pass such an activity.
        // The dialog is shown on the calling thread before the task starts and is dismissed in
        // onPostExecute.
        final ProgressDialog pd = ((AbstractTemplateActivity)activity).showProgressDialog(R.string.comment_committing);
		new AsyncTask<Void, Void, ReturnContentCommentInfo>() {

			@Override
			protected ReturnContentCommentInfo doInBackground(Void... params) {
		        // The user id is set again on the background thread. This overrides any id already
		        // in commentJson, including the one submitComment set.
		        int userId = AppState.settingValue;
		        userId = userId == 0 ? AppState.getSmsSetting(activity) : userId;
				commentJson.setUserId(userId);

				// 将评论以 json 形式放入请求 xml 后发送到评论服务
				String serviceUrl = ServiceLocator.getServiceUrl("commentService");
				RequestInfo requestInfo = new RequestInfo();
				Gson gson = GsonFactory.createGson();
				// The whole CommentJson is serialized with Gson and carried as the single jsonStr
				// property of the request.
				requestInfo.addProperty("jsonStr", "" + gson.toJson(commentJson));
				// The second identity argument joins AppState.userId and deviceInfo with a pipe,
				// for example 42|deviceInfo. The string "comment" is passed for both of the last
				// two arguments.
				String requestXml = requestInfo.getRequestXml(AppState.userAccount,
						AppState.userId + "|" + AppState.deviceInfo, serviceUrl, "comment",
						"comment");
				String response = RequestExecutor.requestAndParse(activity, serviceUrl, requestXml);
				// A null response yields null, which onPostExecute ignores apart from closing the
				// dialog. Otherwise the trimmed body is parsed as ReturnContentCommentInfo.
				return response == null ? null
						: gson.fromJson(response.trim(), ReturnContentCommentInfo.class);
            }

            @Override
            protected void onPostExecute(ReturnContentCommentInfo returnInfo) {
				((AbstractTemplateActivity)activity).dismissDialog(pd);
                // Result codes map to toasts. SUCCESS also hands the new comment to the listener.
                // NOT_INVALID and FORBIDTALK only show a toast. Any other code shows a failure
                // toast and calls onCommentDialogDismissed.
                if(returnInfo != null) {
                    if (returnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
                        Toast.makeText(activity, activity.getString(R.string.comment_commit_success), Toast.LENGTH_SHORT).show();
                        JsonContentCommentInCommentlist token = returnInfo.getObject();
                        // The int passed here is the comment's parent id, taken from the submitted
                        // CommentJson.
                        listener.onCommentReplyClicked(token, commentJson.getParentId());
                    } else if (returnInfo.getResult() == ResultCode.NOT_INVALID.getCode()) {
                        Toast.makeText(activity, activity.getString(R.string.group_already_be_delete), Toast.LENGTH_SHORT).show();
                    } else if (returnInfo.getResult() == ResultCode.FORBIDTALK.getCode()) {
                        Toast.makeText(activity, activity.getString(R.string.ban_speak), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.comment_commit_fail), Toast.LENGTH_SHORT).show();
                        listener.onCommentDialogDismissed();
                    }
                }
                super.onPostExecute(returnInfo);
            }
			
		}.execute();
	}


	/**
	 * Writes the given comment count for contentId into all six local content stores, so every
	 * cached listing shows the same number. Each store is opened, updated and closed in turn; the
	 * group store uses setCommentNum rather than updateCommentNum.
	 */
	public static void deleteLocalComments(Context context, int contentId, int contentCommentNum) {
		// Holding AppState.settingsLock stops these open-update-close sequences from interleaving
		// with other code that locks the same object.
		synchronized(AppState.settingsLock) {
			DynamicContentCache membersCache = new DynamicContentCache(context);
			membersCache.updateCommentNum(contentId, contentCommentNum);
			membersCache.close();

			FindContentCache myCache = new FindContentCache(context);
			myCache.updateCommentNum(contentId, contentCommentNum);
			myCache.close();

			SideContentCache sideCache = new SideContentCache(context);
			sideCache.updateCommentNum(contentId, contentCommentNum);
			sideCache.close();

            NewestContentDao newestContentDao = new NewestContentDao(context);
            newestContentDao.updateCommentNum(contentId,contentCommentNum);
            newestContentDao.close();

			GroupContentDao groupContentDao = new GroupContentDao(context);
			groupContentDao.setCommentNum(contentId,contentCommentNum);
			groupContentDao.close();
			
			MyInterestContentDao myInterestContentDao = new MyInterestContentDao(context);
			myInterestContentDao.updateCommentNum(contentId,contentCommentNum);
			myInterestContentDao.close();
		}
	}

	/**
	 * Follows the same pattern as deleteLocalComments, but replaces the stored comment list for
	 * contentId in all six stores under the same lock.
	 */
	public static void saveLocalComments(Context context, int contentId, List<JsonContentComment> comments) {
		synchronized (AppState.settingsLock) {

            DynamicContentCache membersCache = new DynamicContentCache(context);
			membersCache.updateComments(contentId, comments);
			membersCache.close();

			FindContentCache myCache = new FindContentCache(context);
			myCache.updateComments(contentId, comments);
			myCache.close();

			SideContentCache sideCache = new SideContentCache(context);
			sideCache.updateComments(contentId, comments);
			sideCache.close();

            NewestContentDao newestContentDao = new NewestContentDao(context);
            newestContentDao.updateComments(contentId,comments);
            newestContentDao.close();
			
			GroupContentDao groupContentDao = new GroupContentDao(context);
			groupContentDao.updateComments(contentId,comments);
			groupContentDao.close();
			
			MyInterestContentDao myInterestContentDao = new MyInterestContentDao(context);
			myInterestContentDao.updateComments(contentId,comments);
			myInterestContentDao.close();
		}
	}
	
}
