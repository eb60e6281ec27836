/*
 * Shows a paged list of the user's comments, fetched from CommentService 20 at a time, and lets
 * the user open the commented content, reply or delete from a per-row menu. The shared `loading`
 * flag gates every list request: it is set false before a request starts and back to true when the
 * result arrives, so a load-more or reload asked for meanwhile is dropped. After each page
 * arrives, avatars are filled in on the main thread from the file cache, and a background task is
 * started for every avatar still missing from the cache. Replying goes through the reply bar:
 * startReply fills it, ReplyBarListener reloads the first page after a send, and keyboardListener
 * shows or hides the bar on keyboard events.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnCommentInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.comment.CommentJson;
import com.meltalia.duanqu.model.response.comment.JsonUserComment;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;
import com.meltalia.duanqu.myinterface.CommentListener;
import com.meltalia.duanqu.myinterface.RefreshCallback;
import com.meltalia.duanqu.util.CommentHelper;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.UserNavigator;
import com.meltalia.duanqu.util.fans.CommentService;
import com.meltalia.duanqu.view.ReplyCommentBarView;
import com.meltalia.duanqu.widget.KeyboardLinearLayout;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommentActivity extends AbstractTemplateActivity {

	LoadMoreListView listView;
	ReplyCommentBarView replyBar;
	RelativeLayout loadingProgress;
	LinearLayout loadingLayout;
	LinearLayout listBackground;
	ProgressDialog progressDialog;
	
	private int contentId;
	private RefreshCallback loadCallback;
	
	/**
	 * True when no list request is running; each load sets it false first and back to true in its
	 * onPostExecute, on success or failure.
	 */
	boolean loading = true;
	/**
	 * Total reported by the server in the last response; a zero here on the first load or a reload
	 * means the list is empty.
	 */
	int commentCount = 0;
	/**
	 * Page size sent with each request, also used as the end-of-list test: a page shorter than
	 * this means no more pages.
	 */
	int pageSize = 20;
	CommentAdapter adapter;
	
	private TextView titleView;
	private Button rightButton;
	private Button leftButton;
	
	/**
	 * Read from the "isFromNotifiEnter" extra at the end of onCreate; it decides what goBack does.
	 */
	private boolean fromNotification;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The root is a KeyboardLinearLayout so keyboard show/hide states reach keyboardListener.
		KeyboardLinearLayout layout = (KeyboardLinearLayout)inflater.inflate(R.layout.comment, null);
		layout.setKeyboardListener(keyboardListener);
		setContentView(layout);
		
		this.titleView = (TextView)this.findViewById(R.id.title);
		this.titleView.setText(R.string.comment);
		this.rightButton = (Button)this.findViewById(R.id.rightBtn);
		//隐藏评论页的关闭按钮
		this.rightButton.setVisibility(View.INVISIBLE);
		this.leftButton = (Button)this.findViewById(R.id.leftBtn);
		this.leftButton.setOnClickListener(backClickListener);
		
		
		this.listBackground = (LinearLayout)this.findViewById(R.id.comment_list_bg);
		this.listView = (LoadMoreListView)findViewById(R.id.comment_list);
		this.loadingLayout = new LinearLayout(this);
		this.loadingLayout.setGravity(Gravity.CENTER);
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setBackgroundResource(R.drawable.line10);
		// loadingLayout sits above a divider line in the list header; the reload after a reply
		// puts a spinner in it and load-more empties it. Because of this header, item click
		// positions are one higher than adapter indexes.
		this.listView.addHeaderWithLoadingAbove(loadingLayout, lineLayout);
		// Ten density-independent pixels turned into pixels, e.g. a density of 2.0 gives 20 px top
		// and bottom.
		int padding = (int)(10 * AppState.getScreenDensity(this));
		this.listView.setLoadingPadding(padding, padding);
		adapter = new CommentAdapter(this);
		this.listView.setAdapter(adapter);
		this.replyBar = (ReplyCommentBarView)this.findViewById(R.id.content_detail_comment_bar_view);
		this.replyBar.setVisibility(View.GONE);
		this.loadingProgress = (RelativeLayout)this.findViewById(R.id.personal_list_loading_progress);
		
		// Any touch on the list clears and hides the reply bar and its keyboard; returning false
		// lets the list still scroll and deliver item clicks.
		OnTouchListener otl = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyBar.clearInput();
				replyBar.setVisibility(View.GONE);
				replyBar.hideKeyboard();
				return false;
			}
		};
		listView.setOnTouchListener(otl);
		listView.setOnItemClickListener(itemClickListener);
		this.listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener(){
			@Override
			public void onLoadMore(){
				// Ignored while another request is running; the gate is reopened in onPostExecute.
				if(loading){
					loading = false;
					loadingLayout.removeAllViews();
					
					// Cursor for the next page is the id of the last loaded comment, read on the
					// main thread before the task starts; with an empty list it is 0, the same
					// cursor the first load uses.
					final int lastId = adapter.getLastId();
					new AsyncTask(){
						@Override
						protected Object doInBackground(Object... params){
							CommentService cs = new CommentService();
							return cs.loadUserComments(CommentActivity.this, lastId, pageSize);
						}
						@Override
						protected void onPostExecute(Object result){
							ReturnCommentInfo commentInfo = (ReturnCommentInfo)result;
							
							// A null result is treated as a failed network request.
							if(commentInfo != null){
								commentCount = commentInfo.getCount();
								adapter.addComments(commentInfo.getList());
								
								JsonUserComment c;
								// First avatar pass, on the main thread: every comment in the
								// whole list that has no avatar bytes yet but whose image is in
								// the file cache gets it resized and cropped to the placeholder
								// size and re-encoded as JPEG quality 100; comments already filled
								// are skipped.
								for(int i = 0; i < adapter.getComments().size(); ++i){
									c = adapter.getComments().get(i);
									if(c.getAvatarB() == null){
										final String avatarURL = c.getSenderHead();
										if(FileStorage.isCachedFile(avatarURL)){// 从缓存加载头像
											byte[] avatarBytes = ImageUtil.readCacheFile(avatarURL);
											Bitmap tmpBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
											int[] dim = getAvatarSize();
											Bitmap avatar = ImageUtil.resizeAndCrop(tmpBitmap, dim[0], dim[1]);
											if(avatar != null){
												ByteArrayOutputStream out = new ByteArrayOutputStream();
												avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
												byte[] bytes = out.toByteArray();
												adapter.getComments().get(i).setAvatarB(bytes);
											}
										}
									}
								}
								
								// Second pass: each comment whose avatar URL is not cached starts
								// its own background task, which downloads, scales, stores in the
								// cache and hands back JPEG bytes.
								for(int i = 0; i < adapter.getComments().size(); ++i){
									final String avatarURL = adapter.getComments().get(i).getSenderHead();
									final int id = adapter.getComments().get(i).getId();
									if(!FileStorage.isCachedFile(avatarURL)){
										new AsyncTask<Object, Integer, byte[]>(){
											@Override
											protected byte[] doInBackground(Object... params) {
												byte[] avatarBytes = null;
												byte[] sourceBytes;
												// The cache is checked again inside the task because
												// another task for the same URL may have saved the
												// file in the meantime.
												if(FileStorage.isCachedFile(avatarURL)){
													sourceBytes = ImageUtil.readCacheFile(avatarURL);
												}
												else{
													sourceBytes = ImageUtil.downloadBytes(CommentActivity.this, avatarURL);
												}
												if(sourceBytes != null){
													int[] dim = getAvatarSize();
													Bitmap avatar = ImageUtil.decodeScaledBytes(sourceBytes, dim[0], dim[1]);
													if(avatar != null){
														ByteArrayOutputStream out = new ByteArrayOutputStream();
														avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
														List<byte[]> list = new ArrayList<byte[]>();
														avatarBytes = out.toByteArray();
														list.add(avatarBytes);
														// Saving to the cache lets the first pass of a later
														// load fill this avatar without a download.
														ImageUtil.saveCache(avatarURL, avatarBytes);
													}
												}
												return avatarBytes;
											}
											
											@Override
											protected void onPostExecute(byte[] result){
												byte[] avatarBytes = result;
												if(avatarBytes != null){
													// The result is matched by comment id, not by index,
													// because the list may have been cleared, appended
													// to or shortened while the download ran; if the id
													// is gone the bytes are dropped.
													for(int i = 0; i < adapter.getComments().size(); ++i){
														if(id == adapter.getComments().get(i).getId()){
															adapter.getComments().get(i).setAvatarB(avatarBytes);
															break;
														}
													}
													adapter.notifyDataSetChanged();
												}
											}
										}.execute();
									}
								}
								adapter.notifyDataSetChanged();
								loading = true;
								
								// A short page ends paging: asking for 20 and getting 13 calls
								// onPageLoaded(false); exactly 20 keeps load-more enabled.
								if(commentInfo.getList() != null && commentInfo.getList().size() < pageSize) 
									listView.onPageLoaded(false);
								else listView.onPageLoaded(true);
							}
							else{//网络访问失败
								// On failure load-more stays enabled, so the user can try again.
								loading = true;
								listView.onPageLoaded(true);
							}
						}
					}.execute();
				}
			}
		});
		this.replyBar.setCommentListener(new ReplyBarListener());
		
		// Passed to ContentHelper.loadContentDetail from the row menu; when called it shows a
		// dialog with the CONTENT_REMOVE message, and its OK button only closes the dialog.
		this.loadCallback = new RefreshCallback(){
			@Override
			public void onRefresh() {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						CommentActivity.this);
				dialogBuilder.setIcon(R.drawable.danqootip);
				dialogBuilder.setTitle(R.string.prompt_title);
				dialogBuilder.setMessage(ResultCode.CONTENT_REMOVE.getResult());
				dialogBuilder.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				AlertDialog conversDialog = dialogBuilder.create();
				conversDialog.show();
			}
		};
		
		//启动异步线程
		this.loadingProgress.setVisibility(View.VISIBLE);
		// The gate is closed before the first page request, so a load-more triggered before the
		// first page arrives does nothing.
		loading = false;
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object... params){
				CommentService cs = new CommentService();
				return cs.loadUserComments(CommentActivity.this, 0, pageSize);
			}
			@Override
			protected void onPostExecute(Object result){
				ReturnCommentInfo commentInfo = (ReturnCommentInfo)result;
				loadingProgress.setVisibility(View.GONE);
				if(commentInfo != null){
					// Only a successful response with a nonzero pending count resets it; the badge
					// or count on each of the three other activities is updated only when its
					// getInstance returns non-null.
					if(commentInfo.getResult() == ResultCode.SUCCESS.getCode() &&
					   AppState.refreshCount != 0) {
						// 重置评论通知数
						AppState.refreshCount = 0;
						if(PersonalListActivity.getInstance() != null)
							PersonalListActivity.getInstance().updateBadge(AppState.retryCount, 0);
						if(InputMainActivity.getInstance() != null)
							InputMainActivity.getInstance().setCommentCount(0);
						if(TagMainActivity.getInstance() != null)
							TagMainActivity.getInstance().setCommentCount(0);
					}
					
					commentCount = commentInfo.getCount();
					// With no comments, load-more is turned off and the list background is hidden.
					if(commentCount == 0){
						listView.setHasMore(false);
						listBackground.setVisibility(View.GONE);
						loading = true;
					}
					else{
						adapter.addComments(commentInfo.getList());
						JsonUserComment c;
						for(int i = 0; i < adapter.getComments().size(); ++i){
							c = adapter.getComments().get(i);
							if(c.getAvatarB() == null){
								final String avatarURL = c.getSenderHead();
								if(FileStorage.isCachedFile(avatarURL)){// 从缓存加载头像
									byte[] avatarBytes = ImageUtil.readCacheFile(avatarURL);
									Bitmap tmpBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
									int[] dim = getAvatarSize();
									Bitmap avatar = ImageUtil.resizeAndCrop(tmpBitmap, dim[0], dim[1]);
									if(avatar != null){
										ByteArrayOutputStream out = new ByteArrayOutputStream();
										avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
										byte[] bytes = out.toByteArray();
										adapter.getComments().get(i).setAvatarB(bytes);
									}
								}
							}
						}
						
						for(int i = 0; i < adapter.getComments().size(); ++i){
							final String avatarURL = adapter.getComments().get(i).getSenderHead();
							final int id = adapter.getComments().get(i).getId();
							if(!FileStorage.isCachedFile(avatarURL)){
								new AsyncTask<Object, Integer, byte[]>(){
									@Override
									protected byte[] doInBackground(Object... params) {
										byte[] avatarBytes = null;
										byte[] sourceBytes;
										if(FileStorage.isCachedFile(avatarURL)){
											sourceBytes = ImageUtil.readCacheFile(avatarURL);
										}
										else{
											sourceBytes = ImageUtil.downloadBytes(CommentActivity.this, avatarURL);
										}
										if(sourceBytes != null){
											int[] dim = getAvatarSize();
											Bitmap avatar = ImageUtil.decodeScaledBytes(sourceBytes, dim[0], dim[1]);
											if(avatar != null){
												ByteArrayOutputStream out = new ByteArrayOutputStream();
												avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
												List<byte[]> list = new ArrayList<byte[]>();
												avatarBytes = out.toByteArray();
												list.add(avatarBytes);
												ImageUtil.saveCache(avatarURL, avatarBytes);
											}
										}
										return avatarBytes;
									}
									
									@Override
									protected void onPostExecute(byte[] result){
										byte[] avatarBytes = result;
										if(avatarBytes != null){
											for(int i = 0; i < adapter.getComments().size(); ++i){
												if(id == adapter.getComments().get(i).getId()){
													adapter.getComments().get(i).setAvatarB(avatarBytes);
													break;
												}
											}
											adapter.notifyDataSetChanged();
										}
									}
								}.execute();
							}
						}
						adapter.notifyDataSetChanged();
						loading = true;
						
						// The first load uses setHasMore where load-more uses onPageLoaded; the
						// short-page test is the same.
						if(commentInfo.getList() != null && commentInfo.getList().size() < pageSize) listView.setHasMore(false);
						else listView.setHasMore(true);
					}
				}
				else{//网络访问失败
					// Unlike a failed load-more, a failed first load turns paging off and hides
					// the list.
					listView.setHasMore(false);
					listBackground.setVisibility(View.GONE);
					loading = true;
				}
			}
		}.execute();
		
		ActivityTracker.onEvent(this, AppState.commentInterfaceEvent);
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 精确地取消该Notification
		nm.cancel(3);
		
		this.fromNotification = getIntent().getBooleanExtra("isFromNotifiEnter", false);
	}
	
	
	/**
	 * Opened from a notification, back starts MainTabActivity with CLEAR_TOP and the "currentTab"
	 * extra set to 4 instead of finishing; otherwise the activity just finishes.
	 */
	private void goBack() {
		if(this.fromNotification) {
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("currentTab", 4);
			startActivity(intent);
		} else {
			finish();
		}
	}
	
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		    goBack();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key goes to goBack and is consumed by returning true.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Runs on the main thread; startReply's Timer posts to it so resetState on the reply bar
	 * happens on the UI thread, 100 ms after the bar is filled.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			replyBar.resetState();
		}
	};
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
			// Subtracting 1 skips the header row, e.g. a tap on position 1 reads comment index 0.
			// This branch covers comments sent by the current user with getIsBak 0; both of its
			// menus include delete.
			if(adapter.getComments().get(position - 1).getIsBak() == 0 
					&& adapter.getComments().get(position - 1).getSenderId() == AppState.settingValue){
				int canBak = adapter.getComments().get(position - 1).getCanBak();
				int centerId = adapter.getComments().get(position - 1).getSenderId();
				int settingId;
				// A settingValue of 0 falls back to getSmsSetting for the user id, which is passed
				// as both of the last two arguments.
				if(AppState.settingValue == 0) settingId = AppState.getSmsSetting(CommentActivity.this);
				else settingId = AppState.settingValue;
				CommentHelper hlp = new CommentHelper();
				// isCommentVisible picks between the menu with reply (view, reply, delete) and the
				// one without (view, delete); the switch indexes follow that order.
				if(hlp.isCommentVisible(CommentActivity.this, canBak, centerId, settingId, settingId)){//可被回复, 也能被删除
					AlertDialog.Builder b = new AlertDialog.Builder(CommentActivity.this)
					.setIcon(R.drawable.danqootip)
					.setTitle(R.string.setting)
					.setItems(R.array.comment_array, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0:
								// The content id is kept in the field before loadContentDetail is
								// called with loadCallback.
								contentId = adapter.getComments().get(position - 1).getContentId();
								ContentHelper ech = new ContentHelper();
								ech.loadContentDetail(CommentActivity.this, contentId, loadCallback);
								break;
							case 1:
								startReply(position - 1);
								break;
							case 2://删除
								showDeleteConfirm(position - 1);
								break;
							}
						}
					});
					b.show();
				}
				else{//不可被回复, 但能被删除
					AlertDialog.Builder b = new AlertDialog.Builder(CommentActivity.this)
					.setIcon(R.drawable.danqootip)
					.setTitle(R.string.setting)
					.setItems(R.array.comment_array_no_reply, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							switch(which){
							case 0:
								contentId = adapter.getComments().get(position - 1).getContentId();
								ContentHelper ech = new ContentHelper();
								ech.loadContentDetail(CommentActivity.this, contentId, loadCallback);
								break;
							case 1://删除
								showDeleteConfirm(position - 1);
								break;
							}
						}
					});
					b.show();
				}
			}
			else if(adapter.getComments().get(position - 1).getCanBak() == 1){//无法回复, 也无法删除
				AlertDialog.Builder b = new AlertDialog.Builder(CommentActivity.this)
				.setIcon(R.drawable.danqootip)
				.setTitle(R.string.setting)
				.setItems(R.array.comment_array_no_delete_no_reply, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							contentId = adapter.getComments().get(position - 1).getContentId();
							ContentHelper ech = new ContentHelper();
							ech.loadContentDetail(CommentActivity.this, contentId, loadCallback);
							break;
						}
					}
				});
				b.show();
			}
			else{//可被回复, 但无法删除
				AlertDialog.Builder b = new AlertDialog.Builder(CommentActivity.this)
				.setIcon(R.drawable.danqootip)
				.setTitle(R.string.setting)
				.setItems(R.array.comment_array_no_delete, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							contentId = adapter.getComments().get(position - 1).getContentId();
							ContentHelper ech = new ContentHelper();
							ech.loadContentDetail(CommentActivity.this, contentId, loadCallback);
							break;
						case 1:
							startReply(position - 1);
							break;
						}
					}
				});
				b.show();
			}
		}
	};
	
	
	/**
	 * Confirms, then deletes the comment at the given adapter index on the server in a background
	 * task behind a progress dialog.
	 */
	private void showDeleteConfirm(final int position) {
		new AlertDialog.Builder(CommentActivity.this)
				.setTitle(getString(R.string.delete))
				.setMessage(getString(R.string.sure_delete))
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The comment id is read when the user confirms, so the request
								// targets that comment.
								final int commentId = adapter.getComments().get(
										position).getId();
								progressDialog = showProgressDialog(R.string.data_processing); 
								new AsyncTask() {
									@Override
									protected Object doInBackground(Object[] params) {
										CommentService util = new CommentService();
										ReturnSimpleInfo simpleInfo = util
												.removeComment(CommentActivity.this,
														commentId);
										return simpleInfo;
									}
									@Override
									protected void onPostExecute(Object result) {
										ReturnSimpleInfo simpleInfo =(ReturnSimpleInfo)result;
										dismissProgress();
										if(simpleInfo != null) {
											if(simpleInfo.getResult() == ResultCode.SUCCESS.getCode()) {
												// On success the entry at the same index is removed
												// from the adapter's live list and the view
												// refreshed; a server error shows the server's
												// message, and a null result shows a generic failure
												// toast.
												adapter.getComments().remove(position);
												adapter.notifyDataSetChanged();
												Toast.makeText(CommentActivity.this,
														getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(CommentActivity.this,
														simpleInfo.getMsg(), Toast.LENGTH_SHORT).show();
											}
										}else {
											Toast.makeText(CommentActivity.this,
													getString(R.string.do_it_false), Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
								
							}

						})
				.setNegativeButton(getString(R.string.cancle),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}
	
	/**
	 * A getCanBak of 1 only shows a refusal toast. Otherwise the reply bar is filled with a
	 * CommentJson whose parent is this comment and whose receiver is its sender, with the user id
	 * taken as in the item menu.
	 */
	private void startReply(int position){
		if(this.adapter.getComments().get(position).getCanBak() == 1){
			Toast.makeText(CommentActivity.this, getString(R.string.can_not_reply), Toast.LENGTH_SHORT).show();
		}
		else{
			//回复评论
			int userId;
			if(AppState.settingValue == 0) userId = AppState.getSmsSetting(CommentActivity.this);
			else userId = AppState.settingValue;
			
			JsonUserComment parent = this.adapter.getComments().get(position);
			CommentJson cj = new CommentJson();
			cj.setContentId(parent.getContentId());
			cj.setGroupId(parent.getGroupId());
			cj.setParentId(parent.getId());
			cj.setReceiverId(parent.getSenderId());
			cj.setUserId(userId);
			replyBar.setVisibility(View.VISIBLE);
			replyBar.setComment(cj);
			
			// A one-shot timer fires after 100 ms, posts message 0 to handler and cancels itself
			// so its thread ends.
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					tExit.cancel();
				}
			}, 100);
		}
	}

	/**
	 * Reply bar callbacks: after a reply is sent the bar is hidden and the first page is reloaded,
	 * replacing the list.
	 */
	final class ReplyBarListener implements CommentListener{
		@Override
		public void onCommentReplyClicked(
				JsonContentCommentInCommentlist comment, int position) {
			replyBar.clearInput();
			replyBar.setVisibility(View.GONE);
			replyBar.hideKeyboard();
			
			// If another request is running, the bar is still hidden but no reload happens.
			if(loading){
				loading = false;
				// A spinner is shown in the list header while the reload runs; each exit path
				// below removes it.
				loadingLayout.addView(getLayoutInflater().inflate(R.layout.loading_layout_top_and_line, null, false));
				new AsyncTask(){
					@Override
					protected Object doInBackground(Object... params){
						CommentService cs = new CommentService();
						return cs.loadUserComments(CommentActivity.this, 0, pageSize);
					}
					@Override
					protected void onPostExecute(Object result){
						ReturnCommentInfo commentInfo = (ReturnCommentInfo)result;
						
						if(commentInfo != null){
							commentCount = commentInfo.getCount();
							if(commentCount == 0){
								// With zero comments the list is emptied as well, so no old rows
								// stay visible.
								adapter.clear();
								loadingLayout.removeAllViews();
								listView.setHasMore(false);
								listBackground.setVisibility(View.GONE);
								loading = true;
							}
							else{
								// The old rows are cleared before the new first page is added, so
								// the list is replaced, not appended to.
								adapter.clear();
								adapter.addComments(commentInfo.getList());
								JsonUserComment c;
								for(int i = 0; i < adapter.getComments().size(); ++i){
									c = adapter.getComments().get(i);
									if(c.getAvatarB() == null){
										final String avatarURL = c.getSenderHead();
										if(FileStorage.isCachedFile(avatarURL)){// 从缓存加载头像
											byte[] avatarBytes = ImageUtil.readCacheFile(avatarURL);
											Bitmap tmpBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
											int[] dim = getAvatarSize();
											Bitmap avatar = ImageUtil.resizeAndCrop(tmpBitmap, dim[0], dim[1]);
											if(avatar != null){
												ByteArrayOutputStream out = new ByteArrayOutputStream();
												avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
												byte[] bytes = out.toByteArray();
												adapter.getComments().get(i).setAvatarB(bytes);
											}
										}
									}
								}
								
								for(int i = 0; i < adapter.getComments().size(); ++i){
									final String avatarURL = adapter.getComments().get(i).getSenderHead();
									final int id = adapter.getComments().get(i).getId();
									if(!FileStorage.isCachedFile(avatarURL)){
										new AsyncTask<Object, Integer, byte[]>(){
											@Override
											protected byte[] doInBackground(Object... params) {
												byte[] avatarBytes = null;
												byte[] sourceBytes;
												if(FileStorage.isCachedFile(avatarURL)){
													sourceBytes = ImageUtil.readCacheFile(avatarURL);
												}
												else{
													sourceBytes = ImageUtil.downloadBytes(CommentActivity.this, avatarURL);
												}
												if(sourceBytes != null){
													int[] dim = getAvatarSize();
													Bitmap avatar = ImageUtil.decodeScaledBytes(sourceBytes, dim[0], dim[1]);
													if(avatar != null){
														ByteArrayOutputStream out = new ByteArrayOutputStream();
														avatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
														List<byte[]> list = new ArrayList<byte[]>();
														avatarBytes = out.toByteArray();
														list.add(avatarBytes);
														ImageUtil.saveCache(avatarURL, avatarBytes);
													}
												}
												return avatarBytes;
											}
											
											@Override
											protected void onPostExecute(byte[] result){
												byte[] avatarBytes = result;
												if(avatarBytes != null){
													for(int i = 0; i < adapter.getComments().size(); ++i){
														if(id == adapter.getComments().get(i).getId()){
															adapter.getComments().get(i).setAvatarB(avatarBytes);
															break;
														}
													}
													adapter.notifyDataSetChanged();
												}
											}
										}.execute();
									}
								}
								
								loadingLayout.removeAllViews();
								loading = true;
								adapter.notifyDataSetChanged();
								
								if(commentInfo.getList() != null && commentInfo.getList().size() < pageSize) listView.setHasMore(false);
								else listView.setHasMore(true);
							}
						}
						else{//网络访问失败
							// A failed reload leaves the current rows in place but turns paging
							// off and hides the list background.
							loadingLayout.removeAllViews();
							listView.setHasMore(false);
							listBackground.setVisibility(View.GONE);
							loading = true;
						}
					}
				}.execute();
			}
		}
		@Override
		public void onCommentDialogDismissed() {
			// Marks that a reply is pending, so the next keyboard-hide event shows the bar again
			// instead of hiding it.
			replyBar.setReplying(true);
		}
	};
	
	
	/**
	 * The view tag is the adapter position set in getView; without a network only a toast appears,
	 * otherwise the sender's home page opens.
	 */
	OnClickListener avatarClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			final int position = (Integer)v.getTag();
			if(!NetworkUtil.isNetworkAvailable(CommentActivity.this)){
				Toast.makeText(CommentActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
			else{
				int userId = adapter.getComments().get(position).getSenderId();
				UserNavigator.openUserHomepage(CommentActivity.this, userId, 0);
			}
		}
	};
	
	
	private class CommentViewHolder{
		ImageView avatarView;
		TextView titleView;
		TextView timeView;
		TextView contentView;
		TextView replyView;
	}
	
	/**
	 * Owns the list of loaded comments; getComments hands out the live list, so callers that
	 * change it must call notifyDataSetChanged themselves.
	 */
	public final class CommentAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<JsonUserComment> comments;
		
		public final List<JsonUserComment> getComments(){return comments;}
		
		public final void clear(){
			this.comments.clear();
			notifyDataSetChanged();
		}
		
		public CommentAdapter(Context context){
			this.context = context;
			this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.comments = new ArrayList<JsonUserComment>();
		}
		
		/**
		 * Id of the last comment, used as the paging cursor; 0 when the list is empty.
		 */
		public final int getLastId(){
			if(this.comments.size() > 0)
				return this.comments.get(this.comments.size() - 1).getId();
			else return 0;
		}
		
		/**
		 * Appends without removing duplicates; reloads call clear first.
		 */
		public final void addComments(List<JsonUserComment> list){
			this.comments.addAll(list);
		}
		
		@Override
		public final int getCount() {
			return this.comments.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.comments.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Returns the row position, not the comment id.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			JsonUserComment comment = this.comments.get(position);
			// A fresh holder is made on each call but replaced below by the one stored in the
			// view's tag, so a reused row keeps its original holder.
			CommentViewHolder holder = new CommentViewHolder();
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.comment_list_item, null);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.avatar);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.timeView = (TextView)convertView.findViewById(R.id.time);
				holder.contentView = (TextView)convertView.findViewById(R.id.content);
				holder.replyView = (TextView)convertView.findViewById(R.id.comment_reply);
				holder.replyView.setSingleLine();
				convertView.setTag(holder);
			}
			holder = (CommentViewHolder)convertView.getTag();
			
			// Empty or missing bytes, or bytes that fail to decode, fall back to the placeholder;
			// otherwise the bytes are decoded again and rounded with radius 5.
			Bitmap bitmap = comment.getAvatarB() != null && comment.getAvatarB().length != 0 ? 
					BitmapFactory.decodeByteArray(comment.getAvatarB(), 0, comment.getAvatarB().length) : null;
			if(bitmap != null){
				holder.avatarView.setImageBitmap(ImageUtil.toRoundedBitmap(
						comment.getAvatarB() != null && comment.getAvatarB().length != 0 ?
						BitmapFactory.decodeByteArray(comment.getAvatarB(), 0, comment.getAvatarB().length) : null, 5));
				// The click listener and position tag are set in both branches, so a placeholder
				// avatar also opens the sender's home page.
				holder.avatarView.setOnClickListener(avatarClickListener);
				holder.avatarView.setTag(position);
			}
			else{
				holder.avatarView.setImageResource(R.drawable.avatar_mid);
				holder.avatarView.setOnClickListener(avatarClickListener);
				holder.avatarView.setTag(position);
			}
			
			holder.titleView.setText(comment.getSenderName());
			// The show_time string is the format passed to DateUtil.formatDate together with the
			// comment's creation time.
			String date = getString(R.string.show_time); 
			date = DateUtil.formatDate(date, comment.getCreateTime());
			holder.timeView.setText(date);
			holder.contentView.setText(comment.getContent());
			
			// A getIsBak of 0 prefixes the earlier text with comment_my; any other value prefixes
			// it with reply_my_comment.
			if(comment.getIsBak() == 0){
				holder.replyView.setText(getString(R.string.comment_my) + comment.getPreContent());
			}
			else{
				holder.replyView.setText(getString(R.string.reply_my_comment) + comment.getPreContent());
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Closes the dialog that showDeleteConfirm stored in progressDialog.
	 */
	protected final void dismissProgress() {
		dismissDialog(progressDialog);
	}
	
	/**
	 * Width and height of the avatar_mid placeholder bitmap, so decoded avatars are sized to match
	 * it; also called from the avatar background tasks.
	 */
	final int[] getAvatarSize(){
		int[] result = new int[2];
		Bitmap tmpBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.avatar_mid)).getBitmap();
		result[0] = tmpBitmap.getWidth();
		result[1] = tmpBitmap.getHeight();
		return result;
	}
	
	/**
	 * Only state -2 is handled; every other keyboard state is ignored.
	 */
	public KeyboardLinearLayout.KeyboardStateListener keyboardListener = new KeyboardLinearLayout.KeyboardStateListener() {
		@Override
		public void onKeyboardEvent(int state) {
			switch(state) {
			case -2:// 键盘隐藏
				// The background step does nothing, so the work runs in onPostExecute on the main
				// thread after the current event has been handled.
				new AsyncTask<Object, Integer, Object>(){
					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						// 键盘隐藏时，如果需要回复评论，则自动展开ReplyCommentBar
						if(replyBar.isReplying()) {
							replyBar.setReplying(false);
							replyBar.setVisibility(View.VISIBLE);
						} else {
							// 键盘隐藏时，如果ReplyCommentBar仍可见，则隐藏它
							if(replyBar.getVisibility() == View.VISIBLE) {
								replyBar.clearInput();
								replyBar.setVisibility(View.GONE);
								replyBar.hideKeyboard();
							}
						}
					}
				}.execute();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the tracker's onPause call below so the tracker sees each visible period of
		// this screen.
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
}
