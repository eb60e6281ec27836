/*
 * Gathers content actions used across screens. Network actions (loading a detail, sharing, loving)
 * each build a RequestInfo request signed with AppState.userId, deviceInfo and userAccount. Each
 * sends it through RequestExecutor in an AsyncTask's background step, parses the reply with Gson,
 * and acts on the ResultCode back on the UI thread. Love and share counts are written into six
 * local content stores while holding AppState.settingsLock, and list screens learn of changes
 * through an UPDATE_CONTENT_LIST_UI_ACTION broadcast carrying the content. The other helpers
 * preload images into a LoadQueue, copy content objects, size pictures and show the delete and
 * big-image screens.
 */
package com.meltalia.duanqu.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.CommentContentDetailActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.ShowBigImageActivity;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnContentInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.cache.ContentLoveCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.LoveDao;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.cache.NewestContentDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentComment;
import com.meltalia.duanqu.model.response.group.JsonContentGroup;
import com.meltalia.duanqu.model.response.user.JsonUser;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.meltalia.duanqu.myinterface.RefreshCallback;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具方法集中类，主要用于各个工具方法的统一管理， (1) 内容图片显示到屏幕的尺寸 (2) 通用的显示内容图片的方法 (3)评论加载后,存内存和数据库
 */
public final class ContentHelper {
	// 加载内容详情，成功后打开详情页
	public final void loadContentDetail(final Context context, final int contentId,
			final RefreshCallback refreshCallback) {
		// The context must be an AbstractTemplateActivity: it is cast here to show the dialog and
		// again to dismiss it, so a plain Context or Service would throw ClassCastException.
		final ProgressDialog dialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_processing);
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the UI thread: builds a loadContent request for contentService with the
				// userId|deviceInfo verify code and parses the reply into ReturnContentInfo; a
				// null reply leaves the result null.
				String serviceUrl = ServiceLocator.getServiceUrl("contentService");
				RequestInfo requestInfo = new RequestInfo();

				requestInfo.addProperty("contentId", contentId + "");
				String virifyCode = AppState.userId + "|" + AppState.deviceInfo;
				String xmlStr = requestInfo.getRequestXml(AppState.userAccount, virifyCode, serviceUrl, "loadContent",
						"content");
				String resultData = null;
				resultData = new RequestExecutor().requestAndParse(context, serviceUrl, xmlStr);

				ReturnContentInfo contentInfo = null;

				if (resultData != null) {
					Gson gson = GsonFactory.createGson();
					contentInfo = gson.fromJson(resultData, ReturnContentInfo.class);
				}

				return contentInfo;
			}

			protected void onPostExecute(Object result) {
				// Runs on the UI thread and dismisses the progress dialog before branching, so the
				// dialog closes on success, removal and failure alike.
				ReturnContentInfo contentInfo = (ReturnContentInfo)result;
				((AbstractTemplateActivity)context).dismissDialog(dialog);
				if (contentInfo != null) {
					// Only SUCCESS opens the detail page. CONTENT_REMOVE asks the caller to
					// refresh through refreshCallback. Any other code, or a null reply, shows a
					// failure toast.
					ResultCode errorCode = ResultCode.SUCCESS;
					if (contentInfo.getResult() == errorCode.getCode()) {
						Intent intent = new Intent(context, CommentContentDetailActivity.class);
						AbstractJsonContent content = contentInfo.getObject();
						// Defaults to not loved when content_id_is_love has no row for this id;
						// the stored flag is copied onto the content before it becomes the intent
						// extra.
						int isLove = 0;
						// AppState.settingsLock serialises every local database access in this class;
						// open, query and close must all stay inside it.
						synchronized (AppState.settingsLock) {
							ContentLoveCache cache = new ContentLoveCache(context);
							Cursor cursor = cache.rawQuery(
									"SELECT is_love FROM content_id_is_love where content_id=?", new String[] {
									content.getId() + ""});
							if (cursor.moveToFirst()) {
								isLove = cursor.getInt(0);
							}
							cursor.close();
							cache.close();
						}

						content.setIsLove(isLove);
						intent.putExtra("content", content);
						context.startActivity(intent);
					}
					else {
						if (contentInfo.getResult() == ResultCode.CONTENT_REMOVE.getCode()) {
							refreshCallback.onRefresh();
						}
						else {
							Toast.makeText(context, context.getString(R.string.do_it_false), 0).show();

						}
					}
				}
				else {
					Toast.makeText(context, context.getString(R.string.do_it_false), 0).show();
				}
			}
		}.execute();
	}

	/**
	 * 更新内容的转发数
	 * 
	 */
	public final void shareContent(final Context context, final boolean isUpdate, final AbstractJsonContent content) {

		// Sends incrShareNum to shareService in the background; the local count is raised only
		// after the server reports SUCCESS.
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				int contentId = content.getId();
				String serviceUrl = ServiceLocator.getServiceUrl("shareService");
				RequestInfo requestInfo = new RequestInfo();
				requestInfo.addProperty("contentId", contentId + "");
				String virifyCode = AppState.userId + "|" + AppState.deviceInfo;
				String xmlStr = requestInfo.getRequestXml(AppState.userAccount, virifyCode, serviceUrl, "incrShareNum",
						"share");
				String resultData = new RequestExecutor().requestAndParse(context, serviceUrl, xmlStr);

				//解析数据
				ReturnSimpleInfo info = null;
				if (resultData != null) {

					Gson gson = GsonFactory.createGson();
					info = gson.fromJson(resultData.trim(), ReturnSimpleInfo.class);

				}
				return info;
			}

			protected void onPostExecute(Object result) {
				ReturnSimpleInfo info = (ReturnSimpleInfo)result;
				super.onPostExecute(info);
				if (info != null) {
					ResultCode errorCode = ResultCode.SUCCESS;
					if (info.getResult() == errorCode.getCode()) {//成功
						// Adds one to the count on the caller's object, then updateShareNum writes
						// it to every store and broadcasts it.
						content.setShareNum(content.getShareNum() + 1);
						updateShareNum(context, content);
					}

				}
				// Cleared whatever the outcome, including a null reply or a failure code.
				AppState.currentContent = null;
				// When isUpdate is set and the caller is a Service, the service stops itself only
				// after the request and local update have finished.
				if (isUpdate) {
					if (context instanceof Service) {
						((Service)context).stopSelf();
					}
				}
			}
		};

		task.execute();

	}

	//更新share num
	public static void updateShareNum(Context context, AbstractJsonContent content) {
		// Persists the already-updated count first, then broadcasts the content so list screens
		// redraw it.
		new ContentHelper().saveShareNum(context, content.getId(), content.getShareNum());
		Intent intent = new Intent("UPDATE_CONTENT_LIST_UI_ACTION");
		intent.putExtra("content", content);
		context.sendBroadcast(intent);
	}

	//同步comments
	public static void syncContentChanges(Context context, List<AbstractJsonContent> cachedContents,
			AbstractJsonContent content) {
		// Only the cached item whose id matches is reconciled; if no id matches, nothing is saved
		// or broadcast.
		for (int i = 0; i < cachedContents.size(); i++) {
			if (content.getId() == cachedContents.get(i).getId()) {
				boolean isSame = false; //本地评论与远程评论是否一致
				// A changed comment count first removes the locally stored comments for this
				// content.
				if (content.getCommentNum() != cachedContents.get(i).getCommentNum()) {
					//删除本地评论
					new CommentHelper().deleteLocalComments(context, content.getId(), content.getCommentNum());
				}

				//先判断集合元素是否完全相等

				List<JsonContentComment> commentsWithCache = cachedContents.get(i).getComments();//内容原有评论
				List<JsonContentComment> comments = content.getComments();//内容最新评论
				// Lists are compared by comment id in both directions, ignoring order and
				// duplicates. For example, cached [1,2] and new [2,1] count as the same, while
				// [1,2] and [1,2,3] do not.
				isSame = true;
				for (int j = 0; j < commentsWithCache.size(); j++) {
					if (!containsComment(comments, commentsWithCache.get(j))) {
						isSame = false;
						break;
					}
				}
				for (int j = 0; j < comments.size(); j++) {
					if (!containsComment(commentsWithCache, comments.get(j))) {
						isSame = false;
						break;
					}
				}

				// When the id sets differ, the fresh comment list replaces the stored one.
				if (!isSame) {
					new CommentHelper().saveLocalComments(context, content.getId(), content.getComments());//保存comments
				}

				// 喜欢更新
				if ((content.getLoveNum() != cachedContents.get(i).getLoveNum())
						|| (content.getIsLove() != cachedContents.get(i).getIsLove())) {
					// Count and flag are written together whenever either one differs.
					new ContentHelper().saveLoveState(context, content.getId(), content.getLoveNum(), content.getIsLove());
				}

				//分享更新
				if (content.getShareNum() != cachedContents.get(i).getShareNum()) {
					new ContentHelper().saveShareNum(context, content.getId(), content.getShareNum());
				}

				// 如果内容没有变化，不发送事件 
				if (isSame && (content.getShareNum() == cachedContents.get(i).getShareNum())
						&& content.getCommentNum() == cachedContents.get(i).getCommentNum()
						&& content.getLoveNum() == cachedContents.get(i).getLoveNum()
						&& content.getIsLove() == cachedContents.get(i).getIsLove()
						&& (content.isPlaying() == cachedContents.get(i).isPlaying())) {
					// Returns without a broadcast only when nothing compared here changed. The
					// playing flag is not saved above, but a change in it still triggers the UI
					// update.
					return;
				}

				//UI更新
				Intent intent = new Intent();
				intent.putExtra("content", content);
				intent.setAction("UPDATE_CONTENT_LIST_UI_ACTION");
				context.sendBroadcast(intent);
				// Ends the scan after the first match, so only one cached item is handled per
				// call.
				break;
			}
		}

	}

	// 判断该评论是否已经存在各大数组中
	private static boolean containsComment(List<JsonContentComment> commentsWithCache, JsonContentComment comment) {
		// Linear search by comment id; an empty list gives false.
		boolean isContain = false;
		for (int j = 0; j < commentsWithCache.size(); j++) {
			if (commentsWithCache.get(j).getId() == comment.getId()) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	/**
	 * 根据当前屏幕的尺寸, 获取内容图片的适配尺寸
	 */
	public static int getContentImageWidth(Context context) {
		// The cast truncates: a screen width of 500 gives 406.25, returned as 406.
		return (int)(AppState.getScreenWidth(context) * 0.8125);
	}

	/*
	 * 压缩头像
	 */
	public static byte[] compressAvatar(Context context, byte[] imageDate) {
		// Decodes the bytes, scales the bitmap to the width of the avatar_small drawable and
		// re-encodes it as JPEG at quality 100. Any exception is printed and null is returned.
		byte[] temp = null;
		try {
			Bitmap bm = BitmapFactory.decodeByteArray(imageDate, 0, imageDate.length);
			bm = ImageUtil.scaleToWidth(bm,
					((BitmapDrawable) context.getResources().getDrawable(R.drawable.avatar_small)).getBitmap()
							.getWidth());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			temp = baos.toByteArray();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * 图片预加载
	 */
	public static void preloadImages(Context context, LoadQueue loadQueue, List<AbstractJsonContent> contents) {

		// 有网络时先停止加载队列
		if (NetworkUtil.isNetworkAvailable(context)) {
			// The queue is stopped before new items are added and started again at the end, both
			// only when the network is reachable. With no network the loop still runs but enqueues
			// nothing.
			loadQueue.stop();
		}

		for (int i = 0; i < contents.size(); i++) {
			AbstractJsonContent content = contents.get(i);

			// 头像预加载
			String url = content.getCreator().getHead();
			if((url != null) && !FileStorage.isCachedFile(url) && NetworkUtil.isNetworkAvailable(context)) {
				// Avatar URLs are queued with 0 and content pictures with 1 as the last argument,
				// each keyed by content id. URLs already cached in FileStorage are skipped.
				loadQueue.addLoadItem(url, content.getId(), 0);
			}

			// 内容图片预加载
			if ((content.getPicUrl() == null) || content.getPicUrl().equals("")) {
				continue;
			}
			url = content.getPicUrl();
			if (FileStorage.isCachedFile(url)) {
				continue;
			}
			else {
				if (NetworkUtil.isNetworkAvailable(context)) {
					loadQueue.addLoadItem(url, content.getId(), 1);
				}
			}
		}

		// 有网络时重新启动加载队列
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		loadQueue.start();
	}

	private void loveContentRemote(Context context, AbstractJsonContent content, boolean isLogin,
			SimpleCallback callback) {
		// The success toast and callback come before the request is sent. For a guest the love is
		// recorded in LoveDao at once, so the local record does not depend on the server reply.
		Toast
				.makeText(context, context.getString(R.string.love_content_success), Toast.LENGTH_LONG)
				.show();

		if(!isLogin) {
			synchronized (AppState.settingsLock) {
				LoveDao loveDao = new LoveDao(context);
				loveDao.addLove(content.getId());
				loveDao.close();
			}
		}

		callback.onCallback();

		@SuppressWarnings("rawtypes")
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				// The background step sends loveContent to contentService with the same verify
				// code as the other requests.
				int contentId = content.getId();
				String serviceUrl = ServiceLocator.getServiceUrl("contentService");

				RequestInfo requestInfo = new RequestInfo();
				Gson gson = GsonFactory.createGson();
				requestInfo.addProperty("contentId", contentId + "");
				String virifyCode = AppState.userId + "|" + AppState.deviceInfo;
				String xmlStr = requestInfo.getRequestXml(AppState.userAccount, virifyCode, serviceUrl, "loveContent",
						"content");
				String resultData = null;

				resultData = new RequestExecutor().requestAndParse(context, serviceUrl, xmlStr);

				ReturnSimpleInfo simpleInfo = null;
				if (resultData != null) {
					simpleInfo = gson.fromJson(resultData.trim(), ReturnSimpleInfo.class);
				}

				return simpleInfo;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				ReturnSimpleInfo simpleInfo = (ReturnSimpleInfo)result;
				// On SUCCESS only an analytics event is logged; no local count or flag is changed
				// here.
				if(simpleInfo != null) {
					ResultCode errorCode = ResultCode.SUCCESS;
					if (simpleInfo.getResult() == errorCode.getCode()) {
						ActivityTracker.onEvent(context, AppState.praiseContentEvent);
					}
				}
				super.onPostExecute(simpleInfo);
			}
		};

		task.execute();

	}

	/**
	 * 点赞内容，已点赞过则只提示
	 */
	public final void loveContent(final Context context, final AbstractJsonContent content, final SimpleCallback callback) {
		// Login state decides where the already-loved check comes from: the content's isLove flag
		// for logged-in users, or the local LoveDao for guests. Either way an already-loved item
		// only gets a toast.
		boolean isLogin = false;

		// 获取登录状态
		synchronized (AppState.settingsLock) {
			// Login state is read inside the shared lock, as every local store access in this
			// class is.
			LoginStateStore loginDao = new LoginStateStore(context);
			isLogin = loginDao.isLoggedIn();
			loginDao.close();
		}

		if (isLogin) {

			if (content.getIsLove() == 1) {
				Toast
						.makeText(context, context.getString(R.string.loved_content), Toast.LENGTH_SHORT)
						.show();
			}
			else {
				// 加爱
				loveContentRemote(context, content, isLogin, callback);
			}

		}
		else {

			boolean isLove = false;
			synchronized (AppState.settingsLock) {
				LoveDao loveDao = new LoveDao(context);
				isLove = loveDao.hasLove(content.getId());
				loveDao.close();
			}

			if (isLove) {
				Toast
						.makeText(context, context.getString(R.string.loved_content), Toast.LENGTH_SHORT)
						.show();
			}
			else {
				loveContentRemote(context, content, isLogin, callback);
			}
		}

	}

	/**
	 * 点赞后更新内容的爱心数并通知界面
	 * 
	 */
	public static void increaseLoveNum(Context context, AbstractJsonContent content) {
		// Changes the passed object itself, broadcasts it, then writes the new values to every
		// store. Each call adds one, so two calls add two.
		content.setLoveNum(content.getLoveNum() + 1);
		content.setIsLove(1);
		Intent intent = new Intent();
		intent.putExtra("content", content);
		intent.setAction("UPDATE_CONTENT_LIST_UI_ACTION");
		context.sendBroadcast(intent);

		saveLoveState(context, content.getId(), content.getLoveNum(), content.getIsLove());
	}

	// 做为底层逻辑、持久化myLove的结果
	private static void saveLoveState(Context context, int contentId, int loveNum, int isLove) {
		// Writes the same count and flag into all six content stores in one hold of settingsLock.
		// Each store is opened, updated and closed in turn.
		synchronized (AppState.settingsLock) {

			DynamicContentCache dynamicContentCache = new DynamicContentCache(context);
			dynamicContentCache.updateLove(contentId, loveNum, isLove);
			dynamicContentCache.close();

			FindContentCache findContentCache = new FindContentCache(context);
			findContentCache.updateLove(contentId, loveNum, isLove);
			findContentCache.close();

			SideContentCache sideContentCache = new SideContentCache(context);
			sideContentCache.updateLove(contentId, loveNum, isLove);
			sideContentCache.close();

			NewestContentDao newestContentDao = new NewestContentDao(context);
			newestContentDao.updateLoveState(contentId, loveNum, isLove);
			newestContentDao.close();

			GroupContentDao groupContentDao = new GroupContentDao(context);
			groupContentDao.updateContentLove(contentId, loveNum, isLove);
			groupContentDao.close();

			MyInterestContentDao myInterestDao = new MyInterestContentDao(context);
			myInterestDao.updateLoveState(contentId, loveNum, isLove);
			myInterestDao.close();
		}
	}

	// 做为底层逻辑
	private static void saveShareNum(Context context, int contentId, int shareNum) {
		// Mirrors saveLoveState for the share count, using the same six stores and the same lock.
		synchronized (AppState.settingsLock) {
			DynamicContentCache dynamicContentCache = new DynamicContentCache(context);
			dynamicContentCache.updateShareNum(contentId, shareNum);
			dynamicContentCache.close();

			FindContentCache findContentCache = new FindContentCache(context);
			findContentCache.updateShareNum(contentId, shareNum);
			findContentCache.close();

			SideContentCache sideContentCache = new SideContentCache(context);
			sideContentCache.updateShareNum(contentId, shareNum);
			sideContentCache.close();

			NewestContentDao newestContentDao = new NewestContentDao(context);
			newestContentDao.updateShareNum(contentId, shareNum);
			newestContentDao.close();

			GroupContentDao groupContentDao = new GroupContentDao(context);
			groupContentDao.setShareNum(contentId, shareNum);
			groupContentDao.close();

			MyInterestContentDao myInterestDao = new MyInterestContentDao(context);
			myInterestDao.updateShareNum(contentId, shareNum);
			myInterestDao.close();
		}
	}

	/**
	 * 拷贝一份内容，便于外围修改操作
	 */
	public static AbstractJsonContent copyContent(AbstractJsonContent source) {
		// Returns null for a null source. Otherwise it builds a new object so callers can change
		// the copy; creator and group are copied into new objects.
		if (source == null) {
			return null;
		}

		AbstractJsonContent copyTarget = new AbstractJsonContent();
		copyTarget.setId(source.getId());
		copyTarget.setType(source.getType());
		copyTarget.setTitle(source.getTitle());
		copyTarget.setDescription(source.getDescription());
		copyTarget.setLatitude(source.getLatitude());
		copyTarget.setLongitude(source.getLongitude());
		copyTarget.setCreateTime(source.getCreateTime());
		copyTarget.setLoveNum(source.getLoveNum());
		copyTarget.setCommentNum(source.getCommentNum());
		copyTarget.setShareNum(source.getShareNum());
		copyTarget.setIsDel(source.getIsDel());
		copyTarget.setStatus(source.getStatus());

		if (source.getCreator() != null) {
			JsonUser sourceUser = source.getCreator();
			JsonUser targetUser = new JsonUser();
			targetUser.setHead(sourceUser.getHead());
			targetUser.setHeadB(sourceUser.getHeadB());
			targetUser.setNickName(sourceUser.getNickName());
			targetUser.setUserId(sourceUser.getUserId());
			copyTarget.setCreator(targetUser);
		}

		if (source.getGroup() != null) {
			JsonContentGroup sourceGroup = source.getGroup();
			JsonContentGroup targetGroup = new JsonContentGroup();
			targetGroup.setCoverPic(sourceGroup.getCoverPic());
			targetGroup.setCoverPicB(sourceGroup.getCoverPicB());
			targetGroup.setGroupName(sourceGroup.getGroupName());
			targetGroup.setId(sourceGroup.getId());
			targetGroup.setTemplateId(sourceGroup.getTemplateId());
			targetGroup.setUserId(sourceGroup.getUserId());
			copyTarget.setGroup(targetGroup);
		}

		if (source.getComments() != null) {
			// New list holding the same comment objects: adding or removing comments on the copy
			// leaves the source list alone, but editing a comment object affects both.
			List<JsonContentComment> comments = new ArrayList<JsonContentComment>();
			comments.addAll(source.getComments());
			copyTarget.setComments(comments);
		}

		copyTarget.setLocation(source.getLocation());
		copyTarget.setPlaying(source.isPlaying());

		/*
		 * 当前用户最近一次对当前内容的点赞状态
		 */
		copyTarget.setIsLove(source.getIsLove());

		/*
		 * 内容图片Url
		 */
		copyTarget.setPicUrl(source.getPicUrl());

		/*
		 * 内容音频Url
		 */
		copyTarget.setVolumUrl(source.getVolumUrl());

		/*
		 * 内容播放时长
		 */
		copyTarget.setPlayTime(source.getPlayTime());

		copyTarget.setWidth(source.getWidth());

		copyTarget.setHeight(source.getHeight());

		return copyTarget;
	}

	/**
	 * 显示删除对话框
	 */
	public final void showDeleteDialog(final Context context, final AbstractJsonContent item,
			final LoadFinishedListener loadCallback) {
		// A one-item menu; choosing the item checks the network and then asks for confirmation.
		// Only the positive button passes item and loadCallback to ShareMenuHelper.deleteContent.
		String[] optionArray = new String[] {context.getString(R.string.delete_content)};
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.danqootip)
				.setTitle(context.getString(R.string.delete_content_title))
				.setItems(optionArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dia, int which) {
						// Without network it stops at a toast and no confirmation dialog appears.
						if (!NetworkUtil.isNetworkAvailable(context)) {
							Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
							return;
						}

						// 二次确认删除
						final ShareMenuHelper shareHelper = new ShareMenuHelper();
						new AlertDialog.Builder(context)
								.setIcon(R.drawable.danqootip)
								.setTitle(context.getString(R.string.delete_content_title))
								.setMessage(context.getString(R.string.sure_delete))
								.setPositiveButton(context.getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface confirmDialog, int button) {
												shareHelper.deleteContent(context, item, loadCallback);
											}
										})
								.setNegativeButton(context.getString(R.string.cancle),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface confirmDialog, int button) {
												confirmDialog.dismiss();
											}
										}).show();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 显示大图
	 * 
	 */
	public static void showBigImage(Context context, AbstractJsonContent content) {
		// Opens the viewer only when the picture is already cached in FileStorage; a null URL or
		// one not yet cached does nothing.
		if ((content.getPicUrl() == null) || !FileStorage.isCachedFile(content.getPicUrl())) {
			return;
		}
		Intent intent = new Intent(context, ShowBigImageActivity.class);
		intent.putExtra("content", content);
		context.startActivity(intent);

	}
}
