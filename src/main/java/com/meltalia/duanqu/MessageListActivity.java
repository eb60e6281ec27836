/*
 * Shows one conversation's messages in a pull-to-refresh list and sends new ones through a message
 * bar. onCreate reads the conversation and peer from the launching Intent. A background task then
 * fills the list from the local message cache, or from the server when the Intent flags an update
 * or nothing is cached. Pull-to-refresh appends newer messages and paging prepends older ones, and
 * each checks the cache before going to the network. The three loaders share the canLoad flag so
 * only one runs at a time, and every cache access holds AppState.settingsLock. On back, a summary
 * of the newest message is returned as the result and stored as the conversation.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.adapter.MessageAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.MessageConversationDao;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.ReturnMessageListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.myinterface.MessageListener;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.fans.MessageApi;
import com.meltalia.duanqu.view.MessageBarView;
import com.meltalia.duanqu.widget.PushToRefreshListView;

import java.util.List;

public class MessageListActivity extends AbstractTemplateActivity {
	/**
	 * Set to the most recently created activity in onCreate; getInstance returns null until then.
	 */
	private static MessageListActivity instance;
	
	/**
	 * Written by the refresh loader on its worker thread and read in its onPostExecute:
	 * refreshMode means the adapter is cleared before the new list is added, loadMoreMode means
	 * the list is appended.
	 */
	int loadMode;
	MessageAdapter adapter;
	PushToRefreshListView listView;
	private MessageBarView messageBar;
	
	int conversationId;
	int receiverId;
	private String receiverHeadUrl;
	/**
	 * When true, the initial load goes to the server even if the cache already holds messages for
	 * this conversation.
	 */
	boolean isHasUpdate;
	private String nickname;
	private Button leftButton;
	private Button rightButton;
	
	RelativeLayout loadingLayout;
	RelativeLayout contentLayout;
	
	private final int loadMoreMode = 0;
	private final int refreshMode = 1;
	
	/**
	 * Each loader checks this on the UI thread, sets it false before starting its task, and its
	 * onPostExecute sets it back to true, so a refresh or page request made during a load is
	 * ignored.
	 */
	boolean canLoad = true;
	
	/**
	 * Scrolls the list to the position carried in msg.arg1, then redraws the adapter's rows.
	 */
	private Handler selectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.setSelection(msg.arg1);
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 返回singleton对象
	 */
	public static MessageListActivity getInstance() {
		return instance;
	}
	
    /**
     * The ids default to 0 and the update flag to false when the Intent lacks them; the nickname
     * is used both as the title and as the message bar's target name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {       
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	setContentView(R.layout.message_list_view);
    	
    	instance = this;
    	
    	Intent intent = getIntent();
    	conversationId = intent.getIntExtra("conversationId", 0);
    	receiverId = intent.getIntExtra("receiverId", 0);
    	receiverHeadUrl = intent.getStringExtra("receiverHeadUrl");
    	isHasUpdate = intent.getBooleanExtra("isHasUpdate", false);
    	nickname = intent.getStringExtra("nickname");
    	
    	leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.INVISIBLE);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.loading_progress);
		contentLayout = (RelativeLayout)findViewById(R.id.message_list_layout);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(nickname);
		
    	listView = (PushToRefreshListView)findViewById(R.id.message_list);
    	listView.noop();
    	messageBar = (MessageBarView)findViewById(R.id.message_bar_view);
    	// The message bar reports each sent message to MessageSendHandler, which appends it to
    	// this adapter.
    	messageBar.setSendCallback(new MessageSendHandler());
    	messageBar.setTarget(receiverId, receiverHeadUrl, nickname);
    	
    	adapter = new MessageAdapter(this);
    	listView.setAdapter(adapter);
    	
    	// canLoad starts true on a new instance, so the initial load always runs here; the spinner
    	// replaces the content until onPostExecute swaps them back.
    	if(canLoad){
	    	canLoad = false;
	    	loadingLayout.setVisibility(View.VISIBLE);
	    	contentLayout.setVisibility(View.GONE);
			final AsyncTask<Void, Void, List<JsonMessage>> task = new AsyncTask<Void, Void, List<JsonMessage>>() {
				@Override
				protected List<JsonMessage> doInBackground(Void... params) {
					return loadInitialMessages();
				}

				// Example: with isHasUpdate false and cached messages present, no network call is
				// made and the list is read straight from the cache. With the flag set, the server
				// is asked for messages newer than the latest cached createTime, the reply is
				// saved, the unread count is cleared and the refresh time is stamped with now.
				private List<JsonMessage> loadInitialMessages() {
					boolean isHasCache = false;
					List<JsonMessage> ls;
					
					synchronized (AppState.settingsLock) {
						MessageDao messageDao = new MessageDao(MessageListActivity.this);
						isHasCache = messageDao.hasMessages(conversationId);
						messageDao.close();
					}
					
					if(isHasUpdate || !isHasCache){
						long latestCreateTime = 0;
						synchronized (AppState.settingsLock) {
							MessageDao messageDao = new MessageDao(MessageListActivity.this);
							latestCreateTime = messageDao.getLatestCreateTime(conversationId);
							messageDao.close();
						}
						
						MessageApi api = new MessageApi();
						// The newest cached time goes in the fourth argument here; the page-next
						// loader instead passes the earliest cached time as the third argument,
						// and 0 fills whichever one is unused.
						ReturnMessageListInfo messages = api.getUserReceivedMessages(MessageListActivity.this, receiverId, 0, latestCreateTime);
						ls = null;
						if(messages != null && messages.getResult() == ResultCode.SUCCESS.getCode()){
							synchronized (AppState.settingsLock) {
								MessageDao messageDao = new MessageDao(MessageListActivity.this);
								// When the server returns exactly 20 messages, the cache is
								// cleared before saving; clearMessages takes no conversation id.
								if(messages.getList().size() == 20){
									messageDao.clearMessages();
								}
								messageDao.saveMessages(messages.getList());
								// The displayed list is read back from the cache after saving
								// rather than taken from the server reply, so it follows the
								// cache's selection and order.
								ls = messageDao.getRecentMessages(conversationId);
								messageDao.close();
								
								MessageConversationDao conversationDao = new MessageConversationDao(MessageListActivity.this);
								conversationDao.clearUnreadCount(conversationId);
								conversationDao.close();
							}
							
							long currentTime = System.currentTimeMillis();
							showTimeHeader(currentTime);
							synchronized (AppState.settingsLock) {
								RefreshTimeDao refreshTimeDao = new RefreshTimeDao(MessageListActivity.this);
								refreshTimeDao.setMessageRefreshTime(conversationId, currentTime);
								refreshTimeDao.close();
							}
						}else{
							ls = null;
							long refreshTime = 0;
							synchronized (AppState.settingsLock) {
								RefreshTimeDao refreshTimeDao = new RefreshTimeDao(MessageListActivity.this);
								refreshTime = refreshTimeDao.getMessageRefreshTime(conversationId);
								refreshTimeDao.close();
								if(refreshTime > 0){
									showTimeHeader(refreshTime);
								}
							}
						}
					}else{
						// Cache-only path: an empty cache result is an empty list rather than
						// null, so it produces no toast.
						synchronized (AppState.settingsLock) {
							MessageDao messageDao = new MessageDao(MessageListActivity.this);
							ls = messageDao.getRecentMessages(conversationId);
							messageDao.close();
						}
						
						long refreshTime = 0;
						synchronized (AppState.settingsLock) {
							RefreshTimeDao refreshTimeDao = new RefreshTimeDao(MessageListActivity.this);
							refreshTime = refreshTimeDao.getMessageRefreshTime(conversationId);
							refreshTimeDao.close();
							if(refreshTime > 0){
								showTimeHeader(refreshTime);
							}
						}
					}
					return ls;
				}
				
				@Override
				protected void onPostExecute(List<JsonMessage> ls) {
					// Own avatar bytes are loaded once per result and shared by every message from
					// the current user.
					byte[] bm = getMyAvatarBytes();
					
					if(ls != null){
						for(int i = 0; i < ls.size(); i++){
							// The current user id is AppState.settingValue, or
							// AppState.getSmsSetting when that is 0. Messages from that user get
							// the own avatar; others get their cached head image compressed, and
							// are left without bytes when the file is not cached.
							int userId = AppState.settingValue;
							if (userId == 0) {
								userId = AppState.getSmsSetting(MessageListActivity.this);
							}
							if(userId == ls.get(i).getJsonUser().getUserId()){
								ls.get(i).getJsonUser().setHeadB(bm);
							}else{
								String imgPath = ls.get(i).getJsonUser().getHead();
								if(FileStorage.isCachedFile(imgPath)){
									ImageUtil iu = new ImageUtil();
									byte[] bm1 = iu.readCacheFile(imgPath);
									
									MessageSender ms = new MessageSender();
									ls.get(i).getJsonUser().setHeadB(ms.compressAvatar(MessageListActivity.this, bm1));
								}
							}
						}
					}
					
					// Three outcomes: a non-empty list is added and the view scrolls to the first
					// row, null shows the failure toast, and an empty list changes nothing.
					if(ls != null && ls.size() > 0){
						adapter.addMessages(ls);
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
					} else if (ls == null) {
						Toast.makeText(
								MessageListActivity.this,
								"获取信息失败", 
								Toast.LENGTH_SHORT).show();
					}
					canLoad = true;
			    	// Paired with listView.showNextPageView() at the end of onCreate.
			    	listView.pageNextComplete();
			    	loadingLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					super.onPostExecute(ls);
				}
			};
			task.execute();
    	}
    	
		listView.setOnRefreshListener(new PushToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(canLoad){
					canLoad = false;
					// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the last row is already
					// visible, replacing the ALWAYS_SCROLL mode that a sent message sets.
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					final AsyncTask<Void, Void, List<JsonMessage>> task = new AsyncTask<Void, Void, List<JsonMessage>>() {
						@Override
						protected List<JsonMessage> doInBackground(Void... params) {
							return loadNewerMessages();
						}
		
						// The cache is tried first. If it has newer rows, they are appended
						// (loadMoreMode). If not, the server is asked for messages after the
						// latest cached time. A non-empty success is saved and the recent list
						// re-read (refreshMode), an empty success keeps the cache result, and a
						// failure returns null.
						private List<JsonMessage> loadNewerMessages() {
							List<JsonMessage> ls;
							
							synchronized (AppState.settingsLock) {
								MessageDao messageDao = new MessageDao(MessageListActivity.this);
								List<JsonMessage> messages = adapter.getMessages();
								// The adapter's last message is treated as the newest. Example:
								// createTimes 100, 200, 300 give a bound of 300, so only cached
								// rows after 300 come back; an empty adapter gives 0.
								long earliestCreateTime = messages.size() > 0 ? messages.get(messages.size() - 1).getCreateTime() : 0;
								ls = messageDao.getMessagesAfter(conversationId, earliestCreateTime);
								messageDao.close();
							}
							
							if(ls == null || ls.size() <= 0){
								long latestCreateTime = 0;
								synchronized (AppState.settingsLock) {
									MessageDao messageDao = new MessageDao(MessageListActivity.this);
									latestCreateTime = messageDao.getLatestCreateTime(conversationId);
									messageDao.close();
								}
								
								MessageApi api = new MessageApi();
								ReturnMessageListInfo messages = api.getUserReceivedMessages(MessageListActivity.this, receiverId, 0, latestCreateTime);
								if(messages != null && messages.getResult() == ResultCode.SUCCESS.getCode()){
									if(messages.getList().size() > 0){
										synchronized (AppState.settingsLock) {
											MessageDao messageDao = new MessageDao(MessageListActivity.this);
											if(messages.getList().size() == 20){
												messageDao.clearMessages();
											}
											messageDao.saveMessages(messages.getList());
											ls = messageDao.getRecentMessages(conversationId);
											messageDao.close();
										}
										loadMode = refreshMode;
									}else{
										// ls keeps the cache result here, so an empty list shows
										// no toast, but a null from the cache still leads to the
										// failure toast.
										loadMode = loadMoreMode;
									}
								}else{
									ls = null;
								}
							}else{
								loadMode = loadMoreMode;
							}
							return ls;
						}
						
						@Override
						protected void onPostExecute(List<JsonMessage> ls) {
							// The header and the stored refresh time are set to now whatever the
							// outcome, including a failed fetch.
							listView.refreshComplete();
							long currentTime = System.currentTimeMillis();
							showTimeHeader(currentTime);
							synchronized (AppState.settingsLock) {
								RefreshTimeDao refreshTimeDao = new RefreshTimeDao(MessageListActivity.this);
								refreshTimeDao.setMessageRefreshTime(conversationId, currentTime);
								refreshTimeDao.close();
							}
							
							byte[] bm = getMyAvatarBytes();
							
							if(ls != null){
								for(int i = 0; i < ls.size(); i++){
									int userId = AppState.settingValue;
									if (userId == 0) {
										userId = AppState.getSmsSetting(MessageListActivity.this);
									}
									if(userId == ls.get(i).getJsonUser().getUserId()){
										ls.get(i).getJsonUser().setHeadB(bm);
									}else{
										String imgPath = ls.get(i).getJsonUser().getHead();
										if(FileStorage.isCachedFile(imgPath)){
											ImageUtil iu = new ImageUtil();
											byte[] bm1 = iu.readCacheFile(imgPath);
											
											MessageSender ms = new MessageSender();
											ls.get(i).getJsonUser().setHeadB(ms.compressAvatar(MessageListActivity.this, bm1));
										}
									}
								}
							}
							
							if(ls != null && ls.size() > 0){
								// In refreshMode the list re-read from the cache replaces the
								// adapter's contents instead of being appended to them.
								if(loadMode == refreshMode){
									adapter.clearMessages();
								}
								adapter.addMessages(ls);
								adapter.notifyDataSetChanged();
							} else if (ls == null) {
								Toast.makeText(
										MessageListActivity.this,
										"获取信息失败", 
										Toast.LENGTH_SHORT).show();
							}
							// Moves to the end of the list on every outcome, failure included.
							listView.setSelection(adapter.getMessageCount());
							canLoad = true;
							super.onPostExecute(ls);
						}
					};
					task.execute();
				}
			}
		});
		
		listView.setOnPageNextListener(new PushToRefreshListView.OnPageNextListener() {
			@Override
			public void onPageNext() {
				if(canLoad){
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					canLoad = false;
					final AsyncTask<Void, Void, List<JsonMessage>> task = new AsyncTask<Void, Void, List<JsonMessage>>() {
						@Override
						protected List<JsonMessage> doInBackground(Void... params) {
							return loadOlderMessages();
						}
		
						// The cache is asked for up to 20 messages older than the adapter's first
						// message. Only when it has none does the server get asked for messages
						// before the earliest cached time. The reply is saved, then the cache is
						// queried again for as many rows as the server sent. Example: first
						// createTime 500, nothing cached before it, and the server returns 7,
						// giving getMessagesBefore(conversationId, 7, 500).
						private List<JsonMessage> loadOlderMessages() {
							List<JsonMessage> ls;
							
							synchronized (AppState.settingsLock) {
								MessageDao messageDao = new MessageDao(MessageListActivity.this);
								List<JsonMessage> messages = adapter.getMessages();
								// The adapter's first message is treated as the oldest; 0 when the
								// adapter is empty.
								long latestCreateTime = messages.size() > 0 ? messages.get(0).getCreateTime() : 0;
								ls = messageDao.getMessagesBefore(conversationId, 20, latestCreateTime);
								messageDao.close();
							}
							
							if(ls == null || ls.size() <= 0){
								long earliestCreateTime = 0;
								synchronized (AppState.settingsLock) {
									MessageDao messageDao = new MessageDao(MessageListActivity.this);
									earliestCreateTime = messageDao.getEarliestCreateTime(conversationId);
									messageDao.close();
								}
								
								MessageApi api = new MessageApi();
								ReturnMessageListInfo messages = api.getUserReceivedMessages(MessageListActivity.this, receiverId, earliestCreateTime, 0);
								// Stays null unless the server reports success, so any failure
								// ends in the toast.
								ls = null;
								if(messages != null && messages.getResult() == ResultCode.SUCCESS.getCode()){
									synchronized (AppState.settingsLock) {
										MessageDao messageDao = new MessageDao(MessageListActivity.this);
										messageDao.saveMessages(messages.getList());
										List<JsonMessage> messages2 = adapter.getMessages();
										long latestCreateTime = messages2.size() > 0 ? messages2.get(0).getCreateTime() : 0;
										ls = messageDao.getMessagesBefore(conversationId, messages.getList().size(), latestCreateTime);
										messageDao.close();
									}
								}
							}
							return ls;
						}
						
						@Override
						protected void onPostExecute(List<JsonMessage> ls) {
							byte[] bm = getMyAvatarBytes();
							
							if(ls != null){
								for(int i = 0; i < ls.size(); i++){
									int userId = AppState.settingValue;
									if (userId == 0) {
										userId = AppState.getSmsSetting(MessageListActivity.this);
									}
									if(userId == ls.get(i).getJsonUser().getUserId()){
										ls.get(i).getJsonUser().setHeadB(bm);
									}else{
										String imgPath = ls.get(i).getJsonUser().getHead();
										if(FileStorage.isCachedFile(imgPath)){
											ImageUtil iu = new ImageUtil();
											byte[] bm1 = iu.readCacheFile(imgPath);
											
											MessageSender ms = new MessageSender();
											ls.get(i).getJsonUser().setHeadB(ms.compressAvatar(MessageListActivity.this, bm1));
										}
									}
								}
							}
							
							if(ls != null && ls.size() > 0){
								// Older messages go above the current ones; no scroll is requested
								// here.
								adapter.prependMessages(ls);
								adapter.notifyDataSetChanged();
							} else if (ls == null) {
								Toast.makeText(
										MessageListActivity.this,
										"获取信息失败", 
										Toast.LENGTH_SHORT).show();
							}
							canLoad = true;
							listView.pageNextComplete();
							super.onPostExecute(ls);
						}
					};
					task.execute();
				}
			}
		});
    	
		
    	listView.showNextPageView();
    }
    
    /**
     * The back key builds the result first; the key is then still handed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		finishWithResult();
		}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * With no messages the activity simply finishes without setting a result. Otherwise the newest
     * message, the last in the adapter, supplies the type and time. The last content comes from
     * the cache's value for that message's conversation, or from the message itself when the cache
     * gives null or an empty string. The unread count is set to 0 and the conversation is sent
     * back under result code 104.
     */
    private void finishWithResult(){
    	Intent intent = new Intent();
    	
		List<JsonMessage> ls = adapter.getMessages();
		if(ls != null && ls.size() != 0){
			JsonMessage json = ls.get(ls.size() - 1);
			
			String lastContent;
			synchronized (AppState.settingsLock) {
				MessageDao messageDao = new MessageDao(MessageListActivity.this);
				lastContent = messageDao.getLastContent(json.getConversationId());
				messageDao.close();
			}
			MessageConversation conversation = new MessageConversation();
			// Uses the peer's id as the conversation id.
			conversation.setConversationId(receiverId);
			conversation.setOtherNickname(nickname);
			if(lastContent != null && !lastContent.equals("")){
				conversation.setLastContent(lastContent);
			}else{
				conversation.setLastContent(json.getContent());
			}
			conversation.setHead(receiverHeadUrl);
			conversation.setMessageType(json.getMsgType());
			conversation.setCreateTime(json.getCreateTime());
			conversation.setUpdateNum(0);
			intent.putExtra("conversation", conversation);
			
	    	setResult(104, intent);
	    	finish();
	    	
    		// finish() only schedules teardown, so this save still runs during the same call.
    		synchronized (AppState.settingsLock) {
    			MessageConversationDao conversationDao = new MessageConversationDao(MessageListActivity.this);
    			conversationDao.saveConversation(conversation);
    			conversationDao.close();
    		}
		}else{
			finish();
		}
    }
    
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult();
		}
	};
	
    /**
     * 显示刷新时间
     */
    private void showTimeHeader(final long time) {
		// Two-digit year and 24-hour clock. The "" + makes the argument a String. The load task
		// calls this from its worker thread, so the header is set on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setUpdatedAtText("" + DateUtil.formatDate("yy-MM-dd HH:mm", time));
			}
		});
	}
    
    /**
     * Reads the own avatar path from LoginStateStore under the lock. It loads the cached JPEG
     * scaled to the avatar_mid drawable's width and height, then compresses it through
     * MessageSender. Callers run on the UI thread: each loader's onPostExecute and every sent
     * message.
     */
    final byte[] getMyAvatarBytes(){
    	String myAvatarPath;
    	
    	synchronized (AppState.settingsLock) {
			LoginStateStore loginStateStore = new LoginStateStore(MessageListActivity.this);
			myAvatarPath = loginStateStore.getAvatarPath();
			loginStateStore.close();
		}
		
		int[] dimensions = new int[2];
		Bitmap placeImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.avatar_mid)).getBitmap();
		dimensions[0] = placeImage.getWidth();
		dimensions[1] = placeImage.getHeight();
		ImageUtil iu = new ImageUtil();
		byte[] bm = iu.loadCachedJpeg(myAvatarPath, dimensions[0], dimensions[1]);
		
		MessageSender ms = new MessageSender();
		return ms.compressAvatar(MessageListActivity.this, bm);
    }
    
    @Override
	public void onResume() {  
		super.onResume();
		a_2.b(this);
	}
	
	@Override
	public void onPause() {  
		super.onPause();
		a_2.a(this);
	}
	
	public final void removeMessageAt(int position){
		adapter.resetMessageType(position);
	}
	
	/**
	 * Receives messages sent through the message bar; onCallback has no action.
	 */
	final class MessageSendHandler implements MessageListener{
		
		@Override
		public void onMessageReceived(JsonMessage json) {
			messageBar.clearInput();
			messageBar.hideKeyboard();
			byte[] bm = getMyAvatarBytes();
			json.getJsonUser().setHeadB(bm);
			adapter.addMessage(json);
			adapter.notifyDataSetChanged();
			// ALWAYS_SCROLL keeps the view at the bottom as the sent message is added; each loader
			// switches back to NORMAL before loading.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		@Override
		public void onCallback() {
		}
	}
}
