/*
 * Screen that shows one system-message conversation, loads it through three AsyncTasks and returns
 * a summary of the newest message when closed. onCreate reads the conversation extras, builds the
 * list and adapter, starts SystemMessageInitialLoadTask, then registers the refresh and page-next
 * listeners. canLoad is shared state: whoever starts a task sets it false and each task's
 * onPostExecute sets it true, so a new load starts only after the previous one finishes. The tasks
 * also read conversationId and hasUpdate, write pageState and hasUpdated, and call saveRefreshTime
 * or showSavedRefreshTime.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.SystemMessageAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.model.response.message.JsonMessage;
import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.widget.PushToRefreshListView;

import java.util.List;

/**
 * 显示会话详细内容<br>
 * 下拉刷新，加载最近的新消息<br>
 */
public class SystemMessageListActivity extends AbstractTemplateActivity{
	
	/**
	 * Holds messages oldest to newest: the refresh and initial tasks append at the end, and paging
	 * prepends at the start.
	 */
	SystemMessageAdapter adapter;
	PushToRefreshListView listView;
	
	RelativeLayout loadingView;
	LinearLayout contentLayout;
	private int receiverId;
	private String receiverHeadUrl;
	private String receiverNickname;
	private final int directionOld = 0;
	private final int directionNew = 1;
	/**
	 * Set by SystemMessageRefreshTask to 1 when a refresh reloaded recent messages from the
	 * network, so the adapter must be cleared before adding, and to 0 otherwise.
	 */
	int pageState;
	int conversationId;
	/**
	 * Taken from the starting intent; when true, the first load fetches from the network even if
	 * the cache already has messages.
	 */
	boolean hasUpdate;
	/**
	 * Starts true so onCreate can launch the first load.
	 */
	boolean canLoad = true;
	private int loadState = 1;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Set only after a successful first-load fetch; it makes the returned conversation report zero
	 * unread messages.
	 */
	boolean hasUpdated;
	
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.system_message_list_view);
		conversationId = getIntent().getIntExtra("conversationId", 0);
		receiverId = getIntent().getIntExtra("receiverId", 0);
		receiverHeadUrl = getIntent().getStringExtra("receiverHeadUrl");
		hasUpdate = getIntent().getBooleanExtra("isHasUpdate", false);
		receiverNickname = getIntent().getStringExtra("nickname");
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backListener);
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.system_news));
		loadingView = (RelativeLayout) findViewById(R.id.loading_progress);
		contentLayout = (LinearLayout) findViewById(R.id.system_message_list_layout);
		listView = (PushToRefreshListView) findViewById(R.id.message_list);
		//监听新增元素
		listView.setTranscriptMode(1);
		listView.noop();
		adapter = new SystemMessageAdapter(this);
		listView.setAdapter(adapter);
		// Clearing canLoad before the listeners are registered means a pull or page request
		// arriving during the first load is dropped.
		if (canLoad) {
			canLoad = false;
			loadingView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			new SystemMessageInitialLoadTask(this).execute();
		}
		listView.setOnRefreshListener(new SystemMessageRefreshListener(this));
		listView.setOnPageNextListener(new SystemMessagePageNextListener(this));
		
		listView.showNextPageView();
	}
	
	private void showUpdateTime(long messageRefreshTime) {
		listView.setUpdatedAtText("" + DateUtil.formatDate("yy-MM-dd HH:mm", messageRefreshTime));
	}
	
	/**
	 * 显示并保存当前刷新时间
	 */
	void saveRefreshTime() {
		// Called from a load task's background work after a successful fetch; the time is stored
		// per conversation so showSavedRefreshTime can show it on later visits.
		long currentTime = System.currentTimeMillis();
		showUpdateTime(currentTime);
		synchronized (AppState.settingsLock) {
			RefreshTimeDao timeDao = new RefreshTimeDao(this);
			timeDao.setMessageRefreshTime(conversationId, currentTime);
			timeDao.close();
		}
	}
	
	/**
	 * 显示上次保存的刷新时间
	 */
	void showSavedRefreshTime() {
		synchronized (AppState.settingsLock) {
			RefreshTimeDao timeDao = new RefreshTimeDao(this);
			long updateTime = timeDao.getMessageRefreshTime(conversationId);
			timeDao.close();
			// A stored value of 0 or less leaves the label unchanged instead of showing a
			// formatted zero time.
			if (updateTime > 0) {
				showUpdateTime(updateTime);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super handles the key, so the caller receives the
			// conversation summary.
			finishWithResult();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 带结果返回
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		List<JsonMessage> messages = adapter.getMessages();
		int size = messages.size();
		// With no messages shown, no result is set, and the caller gets the default
		// RESULT_CANCELED.
		if (size > 0) {
			// The last adapter entry is the newest message, so its content, type and createTime
			// become the conversation preview.
			JsonMessage message = messages.get(size - 1);
			MessageConversation conversation = new MessageConversation();
			conversation.setConversationId(receiverId);	//设置用户ID为对话ID
			conversation.setOtherNickname(receiverNickname);
			conversation.setLastContent(message.getContent());
			conversation.setHead(receiverHeadUrl);
			conversation.setMessageType(message.getMsgType());
			conversation.setCreateTime(message.getCreateTime());
			/**如果有更新则设置未读消息为0*/
			if (hasUpdated) {
				conversation.setUpdateNum(0);
			}
			intent.putExtra("conversation", conversation);
			setResult(104, intent);
		}
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
}
