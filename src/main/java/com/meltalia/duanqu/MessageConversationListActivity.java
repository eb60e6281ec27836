/*
 * Shows the user's private message conversations as a pull-to-refresh list backed by the local
 * conversation table. Each load reads the stored last sync time and asks
 * MessageApi.loadSessionList for conversations changed since then. It saves those conversations
 * and the server's new time, then reads one page back out of the database. AsyncTasks do the
 * network and database work while onPostExecute updates the adapter, and the refreshing flag lets
 * only one load run at a time. In batch-delete mode, driven by batchState, rows carry a delStatus
 * of 0 outside the mode, 1 when selectable and 2 when marked, and marked rows are deleted on the
 * server and locally.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.MessageConversationAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LastUpdateTimeDao;
import com.meltalia.duanqu.cache.MessageConversationDao;
import com.meltalia.duanqu.cache.MessageDao;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.ReturnMessageConversationListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.message.JsonMessageConversation;
import com.meltalia.duanqu.model.response.message.MessageConversation;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.util.fans.MessageApi;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists private message conversations from the local cache, refreshed from the server, with
 * pull-to-refresh, paging and a batch-delete mode. Every DAO here is opened and closed inside
 * AppState.settingsLock.
 */
public class MessageConversationListActivity extends AbstractTemplateActivity {
	
	//pullToRefresh
	PullToRefreshListView conversationList;
	
	//loading progress
	RelativeLayout loadingProgress;
	
	//list
	MessageConversationAdapter adapter;
	/**
	 * Fetches avatar images in the background and hands each one to HeadImageLoadListener; it is
	 * stopped in onDestroy.
	 */
	LoadQueue loadQueue;
	
	/**
	 * Page last read from the conversation table. The first load reads the current value, refresh
	 * resets it to initialPage, and next-page loads increment it before querying, so page 3 means
	 * three pages have been read.
	 */
	int page = 1;
	public final int initialPage = 1;
	
	/**
	 * True while no load is running. Each load sets it false before starting its task and back to
	 * true in onPostExecute, so a pull or page-next gesture during a load is ignored.
	 */
	boolean refreshing = true;
	
	/**
	 * 0 in normal mode, 1 in batch-delete mode; drives the menu title, the item click handling and
	 * the delete bar.
	 */
	private int batchState;
	/**
	 * Set together with batchState == 1 so handleBack can leave batch mode instead of closing the
	 * screen.
	 */
	private boolean inBatchMode = false;
	
	/**
	 * Read from the "isFromNotifiEnter" extra at the end of onCreate; only handleBack uses it.
	 */
	private boolean isFromNotification;
	
	NotificationManager notificationManager = null;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single menu item; onMenuOpened switches its title between the batch-delete and
		// cancel texts.
		menu.add(Menu.FIRST, Menu.FIRST, 0, getString(R.string.batch_del)).setIcon(R.drawable.trash);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The title is set on every opening because batchState can change between openings.
		if (batchState == 0) {
			menu.getItem(0).setTitle(getString(R.string.batch_del));
		} else if (batchState == 1) {
			menu.getItem(0).setTitle(getString(R.string.cancel_del));
		}
		return super.onMenuOpened(featureId, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Entering batch mode makes every row selectable (delStatus 1), shows the delete bar
			// and applies the batch margin. Leaving it resets rows to 0 and restores the
			// select-all text, the disabled delete button and the normal margin, the same steps
			// handleBack performs.
			if (batchState == 0) {
				selectAll();
				batchState = 1;
				setListBottomMargin(batchListBottomMargin);
				deleteLayout.setVisibility(View.VISIBLE);
				inBatchMode = true;
			} else if (batchState == 1) {
				deselectAll();
				batchState = 0;
				setListBottomMargin(normalListBottomMargin);
				deleteLayout.setVisibility(View.GONE);
				inBatchMode = false;
				updateDeleteButton(false);
				selectTextView.setText(R.string.select_all);
				allSelected = false;
			}
			break;
		default:
			break;
		
		}
		// Returns false even after handling the item.
		return false;
	}
	
	
	/**
	 * 所有私信进入可选择状态
	 */
	void selectAll() {
		// Setting delStatus 1 on every row also clears any marks (2). That is why the delete
		// result handler and the select-all toggle reuse this method to unmark rows while staying
		// in batch mode.
		List<MessageConversation> conversations = adapter.getConversations();
		for (int i = 0; i < conversations.size(); i++) {
			conversations.get(i).setDelStatus(1);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 取消所有选择
	 */
	private void deselectAll() {
		// Resets every row to 0, the state used outside batch mode.
		List<MessageConversation> conversations = adapter.getConversations();
		for (int i = 0; i < conversations.size(); i++) {
			conversations.get(i).setDelStatus(0);
		}
		adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * 删除布局
	 */
	private LinearLayout trashLayout;
	private LinearLayout selectLayout;
	private ImageView trashImage;
	private TextView deleteTextView;
	/**
	 * Its text switches between select-all and unselect-all to follow allSelected.
	 */
	TextView selectTextView;
	/**
	 * True after the select-all control has marked every row; the next tap of that control unmarks
	 * them all.
	 */
	boolean allSelected = false;
	private int batchListBottomMargin;//批量模式时显示全选和删除，ListView的距离底部的高度
	private int normalListBottomMargin;//正常模式时ListView距离底部的高度
	
	private RelativeLayout deleteLayout;//删除按钮
	
	
	/**
	 * The views must be looked up before updateDeleteButton and enableSelectAll run below, because
	 * both methods touch them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_conversation_list_view);
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with id 1 as the list opens.
		notificationManager.cancel(1);
		
		
		// Margins are given in density-independent units and converted to pixels; at density 2.0
		// the batch margin is -12 px and the normal margin is 20 px.
		batchListBottomMargin = (int) (-6 * AppState.getScreenDensity(this));
		normalListBottomMargin = (int) (10 * AppState.getScreenDensity(this));
		
		// Created before any load so that avatar fetches queued by later loads report back into
		// this activity's adapter.
		loadQueue = new LoadQueue(this, null, new HeadImageLoadListener());
		trashImage = (ImageView) findViewById(R.id.trash_iv);
		deleteTextView = (TextView) findViewById(R.id.del_tv);
		selectTextView = (TextView) findViewById(R.id.select_tv);
		
		trashLayout = (LinearLayout) findViewById(R.id.trash_layout);
		// Tapping the trash area asks for confirmation, and only the positive button starts the
		// deletion.
		trashLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageConversationListActivity.this);
				builder.setIcon(R.drawable.danqootip)
				       .setTitle(getString(R.string.del_confirm_title))
				       .setMessage(getString(R.string.del_confirm_msg))
				       .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Collects the ids of marked rows (delStatus 2) on the UI thread
								// before the task starts, so the background work runs on a fixed
								// list.
								List<Integer> deleteIds = new ArrayList<Integer>();
								List<MessageConversation> conversations = adapter.getConversations();
								for (int i = 0; i < conversations.size(); i++) {
									if (conversations.get(i).getDelStatus() == 2) {
										deleteIds.add(conversations.get(i).getConversationId());
									}
								}
								// The progress dialog stays up until onPostExecute dismisses it,
								// whatever the outcome.
								final ProgressDialog dialog1 = showProgressDialog(R.string.del_conversation_processing);
								new AsyncTask<Object, Integer, List<Integer>>() {
								
									@Override
									protected List<Integer> doInBackground(Object... params) {
										// The id list arrives as the task's only parameter, from
										// execute(deleteIds).
										List<Integer> deleteIds = (ArrayList<Integer>)params[0];
										List<Integer> failIds = null;
										List<Integer> user_ids = new ArrayList<Integer>();
										// Ids other than 0 are gathered, 0 being the row that
										// opens the system message list; for example, ids [0, 15]
										// give user_ids [15].
										for(int i=0;i<deleteIds.size();i++)
										{
											if(deleteIds.get(i)!=0)
											{
												user_ids.add(deleteIds.get(i));
											}
										}
										// When any id other than 0 is marked, the server call must
										// succeed before local rows are removed. With only id 0
										// marked, the rows are removed locally without a server
										// call.
										if(user_ids.size()>0)
										{
											MessageApi api=new MessageApi();
											ReturnSimpleInfo result = api.deleteConversations(MessageConversationListActivity.this, deleteIds);
											// On success the returned list holds the deleted ids,
											// which onPostExecute uses to drop rows. Messages are
											// removed by conversation before the conversations
											// themselves, both under settingsLock.
											if (result != null && result.getResult() == ResultCode.SUCCESS.getCode()) {
												failIds = deleteIds;
												synchronized (AppState.settingsLock) {
													//delete conversations and their messages from database
													MessageDao msgDao = new MessageDao(MessageConversationListActivity.this);
													msgDao.deleteByConversations(deleteIds);
													msgDao.close();
													MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
													conversationDao.deleteConversations(deleteIds);
													conversationDao.close();
												}
											} else {
												//failed to delete conversations from server
												failIds = null;
											}
										}
										else
										{
											failIds = deleteIds;
											synchronized (AppState.settingsLock) {
												//delete conversations and their messages from database
												MessageDao msgDao = new MessageDao(MessageConversationListActivity.this);
												msgDao.deleteByConversations(deleteIds);
												msgDao.close();
												MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
												conversationDao.deleteConversations(deleteIds);
												conversationDao.close();
											}
										}
										
										// A null result means the server reported failure or gave
										// no reply, and nothing was deleted locally.
										return failIds;
									}
								
									protected void onPostExecute(java.util.List<Integer> result) {
										super.onPostExecute(result);
										dismissDialog(dialog1);
										// After a deletion the batch controls return to their
										// starting state: delete disabled, select-all enabled with
										// its original text, and every row unmarked but still
										// selectable.
										if (result != null) {
											updateDeleteButton(false);
											enableSelectAll();
											selectAll();
											selectTextView.setText(R.string.select_all);
											allSelected = false;
											// Drops from the adapter's list the rows whose id is
											// in the returned list, then redraws.
											List<MessageConversation> conversations = adapter.getConversations();
											for (int i = 0; i < conversations.size(); i++) {
												for (int j = 0; j < result.size(); j++) {
													if (conversations.get(i).getConversationId() == result.get(j)) {
														conversations.remove(i);	
													}
												}
											}
											
											adapter.notifyDataSetChanged();
											Toast.makeText(MessageConversationListActivity.this, getString(R.string.del_conversation_success), Toast.LENGTH_SHORT).show();
										} else {
											//failed to delete conversations from server
											Toast.makeText(MessageConversationListActivity.this, getString(R.string.del_conversation_fail), Toast.LENGTH_SHORT).show();
										}
									}
								
								}.execute(deleteIds);
							}
							}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
							
								}
								}).show();
						
			}
					});
		
		// The select-all control toggles between marking every row (delStatus 2, which enables
		// delete) and unmarking them all.
		selectLayout = (LinearLayout) findViewById(R.id.select_layout);
		selectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allSelected) {
					selectAll();
					selectTextView.setText(R.string.select_all);
					updateDeleteButton(false);
					allSelected = false;
				} else {
					List<MessageConversation> conversations = adapter.getConversations();
					for (int i = 0; i < conversations.size(); i++) {
						conversations.get(i).setDelStatus(2);
					}
					adapter.notifyDataSetChanged();
					selectTextView.setText(R.string.unselect_all);
					updateDeleteButton(true);
					allSelected = true;
				}
			}
		});
		
		loadingProgress = (RelativeLayout)findViewById(R.id.loading_progress);
		
		//add listener for topTitleBar
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getString(R.string.private_letter_title));
		
		rightButton = (Button)findViewById(R.id.rightBtn);
		rightButton.setVisibility(View.GONE);
		
		leftButton = (Button)findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		
		// The adapter must exist before setAdapter below and before any load's onPostExecute
		// touches it.
		adapter = new MessageConversationAdapter(this);
		
		//reference all widgets
		deleteLayout = (RelativeLayout) findViewById(R.id.del_layout);
		conversationList = (PullToRefreshListView)findViewById(R.id.message_conversation_list);
		conversationList.setHeaderLineEnabled(false);
		//add listener for listView
		conversationList.setOnItemClickListener(itemClickListener);
		conversationList.setHeaderDividersEnabled(false);
		conversationList.setFooterDividersEnabled(false);
		conversationList.setAdapter(adapter);
		// Starts with delete disabled because no row is marked yet.
		updateDeleteButton(false);
		enableSelectAll();
		//load first page of conversations
		if(refreshing)
		{
			// First load: the progress view replaces the list until the task finishes.
			refreshing = false;
			loadingProgress.setVisibility(View.VISIBLE);
			conversationList.setVisibility(View.GONE);
			new AsyncTask<Void, Integer, List<MessageConversation>>(){
				
				@Override
				protected List<MessageConversation> doInBackground(Void... params) {
					return loadConversations();
				}
				protected void onPostExecute(List<MessageConversation> result) {
					//update last update time label
					long now = System.currentTimeMillis();
					// Records the finish time both as the list's "last updated" text and in
					// RefreshTimeDao, even when the load returned nothing.
					conversationList.setLastUpdatedText(""+DateUtil.formatDate("yy-MM-dd HH:mm", now));
					synchronized (AppState.settingsLock) {
						//save the refresh time
						RefreshTimeDao refreshDao = new RefreshTimeDao(MessageConversationListActivity.this);
						refreshDao.setMessageConversationRefreshTime(now);
						refreshDao.close();
					}
					loadingProgress.setVisibility(View.GONE);
					conversationList.setVisibility(View.VISIBLE);
					refreshing = true;
					// A page of 20 or more rows enables the next-page footer, and fewer means the
					// end was reached. For example, 20 rows give finishPageNext(true) and
					// setSelectedState(0), while 7 rows give finishPageNext(false) and
					// setSelectedState(8).
					if(result!=null&&result.size()>0)
					{
						if(result.size() >= 20){					
							conversationList.finishPageNext(true);
							adapter.setSelectedState(0);
						}
						else{
							conversationList.finishPageNext(false);
							adapter.setSelectedState(8);
						}
						
						// Replaces the rows instead of appending, since the result is the first
						// page.
						adapter.clearConversations();
						adapter.addConversations(result);
						adapter.notifyDataSetChanged();
					}else{
						// With no rows, or a null result after a failed server call, the list
						// stays hidden once the progress view goes away.
						conversationList.resetPageNext();
						adapter.setSelectedState(8);
						conversationList.setVisibility(View.GONE);
					}
					
					super.onPostExecute(result);
				}
				
				
				// Incremental sync: sends the stored last update time, stores the server's new
				// time and the changed conversations, then reads the current page from the
				// database so cached and new rows come back together. It returns null when the
				// server call gave no result.
				List<MessageConversation> loadConversations(){
					List<MessageConversation> conversations = null;
					//get lastUpdateTime
					long lastUpdateTime = 0L;
					// Read before the request so the server only needs to send changes since the
					// previous sync; lastUpdateTime starts at 0L and is replaced by the stored
					// value.
					synchronized (AppState.settingsLock) {
						LastUpdateTimeDao timeDao = new LastUpdateTimeDao(MessageConversationListActivity.this);
						lastUpdateTime = timeDao.getLastUpdateTime();
						timeDao.close();
					}
					//get new SessionList data from server
					ReturnMessageConversationListInfo result = null;
					MessageApi api=new MessageApi();
					result = api.loadSessionList(MessageConversationListActivity.this, lastUpdateTime);
					//save lastUpdateTime,conversations
					List<JsonMessageConversation> convers = null;
					if (result != null) {
						//update the lastUpdateTime in database
						
						synchronized (AppState.settingsLock) {
							LastUpdateTimeDao timeDao = new LastUpdateTimeDao(MessageConversationListActivity.this);
							timeDao.saveLastUpdateTime(result.getTime());
							timeDao.close();
						}
						// Loads the SMS setting only while AppState.settingValue is still 0; the
						// same lazy check appears in the other loads and in the item click
						// handler.
						if(AppState.settingValue==0)
						{
							AppState.getSmsSetting(MessageConversationListActivity.this);
						}
						if (result != null) {
							convers = result.getList();
							if (convers != null) {
								if (convers.size() > 0) {
									//cache session info into db
									synchronized (AppState.settingsLock) {
										MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
										conversationDao.saveConversations(convers);
										conversationDao.close();
									}
								}
							}
						}
						//get first page of data from db
						synchronized (AppState.settingsLock) {
							// Reads page `page`, which is 1 on the first load since nothing else
							// has changed it yet.
							MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
							conversations = conversationDao.getConversationPage(page);
							conversationDao.close();
						}
						
						// For each row whose avatar URL is already in the file cache, the cached
						// bytes are read and compressed into headB, so the row shows its image
						// without a fetch.
						for(int i=0;i<conversations.size();i++){
							String url = conversations.get(i).getHead();
							if(FileStorage.isCachedFile(url)){
								ImageUtil iu = new ImageUtil();
								byte[] avatarBytes = iu.readCacheFile(url);
								conversations.get(i).setHeadB(new MessageSender().compressAvatar(MessageConversationListActivity.this, avatarBytes));
							}
						}
						//load the avatars of the conversations from server if any
						if(convers!=null&&convers.size()>0){
							// Only conversations the server just returned are queued for avatar
							// download; their images arrive later through
							// HeadImageLoadListener.parse.
							new MessageSender().loadAvatars(loadQueue, convers);
						}
					}
					return conversations;
				}
				
			}.execute();
		}
		
		//add onRefreshLstener,onLoadMoreListener
		conversationList.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
			
			// Refresh runs the same steps as the first load with two differences in
			// loadConversations. An empty server list returns an empty list without reading the
			// database, and page is reset to initialPage before reading.
			@Override
			public void onRefresh() {
				// Ignored while another load is running.
				if(refreshing){
					refreshing = false;
					new AsyncTask<Void, Integer, List<MessageConversation>>(){
						
						@Override
						protected List<MessageConversation> doInBackground(Void... params) {
							return loadConversations();
						}
						protected void onPostExecute(List<MessageConversation> result) {
							refreshing = true;
							//update last update time label
							long now = System.currentTimeMillis();
							conversationList.setLastUpdatedText(""+DateUtil.formatDate("yy-MM-dd HH:mm", now));
							synchronized (AppState.settingsLock) {
								//save the refresh time
								RefreshTimeDao refreshDao = new RefreshTimeDao(MessageConversationListActivity.this);
								refreshDao.setMessageConversationRefreshTime(now);
								refreshDao.close();
							}
							// Ends the pull gesture's refreshing header before the rows are
							// replaced.
							conversationList.finishRefresh();
							if(result!=null&&result.size()>0)
							{
								if(result.size() >= 20){					
									conversationList.finishPageNext(true);
									adapter.setSelectedState(0);
								}
								else{
									conversationList.finishPageNext(false);
									adapter.setSelectedState(8);
								}
								
								adapter.clearConversations();
								adapter.addConversations(result);
								adapter.notifyDataSetChanged();
							}else{
								// When nothing changed, the rows already shown stay as they are
								// and only the paging footer is reset.
								conversationList.resetPageNext();
							}
							super.onPostExecute(result);
						}
						
						
						List<MessageConversation> loadConversations(){
							List<MessageConversation> conversations = null;
							//get lastUpdateTime
							long lastUpdateTime = 0L;
							synchronized (AppState.settingsLock) {
								LastUpdateTimeDao timeDao = new LastUpdateTimeDao(MessageConversationListActivity.this);
								lastUpdateTime = timeDao.getLastUpdateTime();
								timeDao.close();
							}
							//get new SessionList data from server
							ReturnMessageConversationListInfo result = null;
							MessageApi api=new MessageApi();
							result = api.loadSessionList(MessageConversationListActivity.this, lastUpdateTime);
							//save lastUpdateTime,conversations
							List<JsonMessageConversation> convers = null;
							// A reply without a list leaves conversations null here, so
							// onPostExecute only resets paging.
							if (result != null && result.getList() != null) {
								//update the lastUpdateTime in database
								
								synchronized (AppState.settingsLock) {
									LastUpdateTimeDao timeDao = new LastUpdateTimeDao(MessageConversationListActivity.this);
									timeDao.saveLastUpdateTime(result.getTime());
									timeDao.close();
								}
								if(AppState.settingValue==0)
								{
									AppState.getSmsSetting(MessageConversationListActivity.this);
								}
								if (result != null) {
									convers = result.getList();
									if (convers != null) {
										if (convers.size() > 0) {
											//cache session info into db
											synchronized (AppState.settingsLock) {
												MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
												conversationDao.saveConversations(convers);
												conversationDao.close();
											}
										}
									}
								}
								// convers is non-null at this point because the list was checked
								// above; an empty list means nothing changed since the last sync.
								if(convers.size()==0)
								{
									return new ArrayList<MessageConversation>();
								}
								//get first page of data from db
								page = initialPage;
								// page was just reset to initialPage, so the next page-next load
								// continues from page 2.
								synchronized (AppState.settingsLock) {
									MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
									conversations = conversationDao.getConversationPage(page);
									conversationDao.close();
								}
								
								for(int i=0;i<conversations.size();i++){
									String url = conversations.get(i).getHead();
									if(FileStorage.isCachedFile(url)){
										ImageUtil iu = new ImageUtil();
										byte[] avatarBytes = iu.readCacheFile(url);
										conversations.get(i).setHeadB(new MessageSender().compressAvatar(MessageConversationListActivity.this, avatarBytes));
									}
								}
								//load the avatars of the conversations from server if any
								if(convers!=null&&convers.size()>0){
									new MessageSender().loadAvatars(loadQueue, convers);
								}
							}
							return conversations;
						}
						
					}.execute();
				}
			}
		});
		
		//add onPageNext listener
		conversationList.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {
						
						// Next-page loads read only the local table, never the server, because
						// each sync has already stored the changed conversations.
						@Override
						public void onPageNext() {
							// Same guard as refresh: one load at a time.
							if(refreshing){
								refreshing = false;
								new AsyncTask<Void, Integer, List<MessageConversation>>(){
									
									@Override
									protected List<MessageConversation> doInBackground(Void... params) {
										return loadNextPage();
									}
									protected void onPostExecute(List<MessageConversation> result) {
										refreshing = true;
										// Appends to the rows already shown; an empty or null
										// result closes the next-page footer.
										if(result!=null&&result.size()>0){
											if(result.size() >= 20){					
												conversationList.finishPageNext(true);
												adapter.setSelectedState(0);
											}
											else{
												conversationList.finishPageNext(false);
												adapter.setSelectedState(8);
											}
											
											adapter.addConversations(result);
											
											adapter.notifyDataSetChanged();
										}else{
											conversationList.finishPageNext(false);
											adapter.setSelectedState(8);
										}
										super.onPostExecute(result);
									}
									
									
									List<MessageConversation> loadNextPage(){
										List<MessageConversation> conversations = null;
										// page is incremented before the query, so right after the
										// first page this reads page 2.
										page++;
										synchronized (AppState.settingsLock) {
											MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
											conversations = conversationDao.getConversationPage(page);
											conversationDao.close();
										}
										
										if(AppState.settingValue==0)
										{
											AppState.getSmsSetting(MessageConversationListActivity.this);
										}
										
										for(int i=0;i<conversations.size();i++){
											String url = conversations.get(i).getHead();
											if(FileStorage.isCachedFile(url)){
												ImageUtil iu = new ImageUtil();
												byte[] avatarBytes = iu.readCacheFile(url);
												conversations.get(i).setHeadB(new MessageSender().compressAvatar(MessageConversationListActivity.this, avatarBytes));
											}
										}
										
										return conversations;
									}
									
								}.execute();
							}
						}
					});
		
		//record the statistics event
		ActivityTracker.onEvent(this, AppState.letterInterfaceEvent);
		
		// Read after all setup; only handleBack consults it.
		isFromNotification = getIntent().getBooleanExtra("isFromNotifiEnter", false);
	}
	
	
	
	/**
	 * 更新删除按钮
	 * @param enable 是否可用
	 */
	private void updateDeleteButton(boolean enable) {
		// The layout, icon and label are enabled or disabled together, with the icon image and
		// text color switched to match.
		trashLayout.setEnabled(enable);
		trashImage.setEnabled(enable);
		if (enable) {
			trashImage.setImageResource(R.drawable.trash_small_enabled);
		} else {
			trashImage.setImageResource(R.drawable.trash_small);
		}
		deleteTextView.setEnabled(enable);
		if (enable) {
			deleteTextView.setTextColor(0xff333333);
		} else {
			deleteTextView.setTextColor(0xffa0a0a0);
		}
	}

	/**
	 * 全选按钮可选择
	 */
	final void enableSelectAll() {
		// Enables the select-all layout and its label and gives the label the same text color the
		// delete label gets when enabled.
		selectLayout.setEnabled(true);
		selectTextView.setEnabled(true);
		selectTextView.setTextColor(0xff333333);
	}
	
	
	private TextView titleView;
	private Button rightButton;
	private Button leftButton;
	
	/**
	 * The title bar's left button and the hardware back key both go through handleBack.
	 */
	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handleBack();
		}

	};

	/**
	 * The cast expects LinearLayout.LayoutParams, so the list's parent must be a LinearLayout.
	 * Setting the params again makes the list re-lay out with the new margin.
	 */
	private void setListBottomMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) conversationList.getLayoutParams();
		params.bottomMargin = margin;
		conversationList.setLayoutParams(params);
	}
	
	/**
	 * Back leaves batch mode first. Outside batch mode, a screen opened from a notification goes
	 * to MainTabActivity on tab 4, and otherwise the activity finishes.
	 */
	private void handleBack() {
		if (inBatchMode) {
			deselectAll();
			batchState = 0;
			setListBottomMargin(normalListBottomMargin);
			deleteLayout.setVisibility(View.GONE);
			inBatchMode = false;
			updateDeleteButton(false);
			selectTextView.setText(R.string.select_all);
			allSelected = false;
		} else if (isFromNotification) {
			Intent intent = new Intent(this, MainTabActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainTabActivity is already in the task, the
			// activities above it are closed, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("currentTab", 4);
			startActivity(intent);
		} else {
			finish();
		}
	}

	
	
	
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View clickView, int position, long id) {
			// Positions count the pull-to-refresh header views; with one header, for example,
			// position 3 maps to row 2.
			int actualIndex = position - conversationList.getHeaderViewsCount();
			// In batch mode a tap toggles the row between 1 and 2, then all rows are recounted so
			// the delete button is enabled exactly when at least one row is marked.
			if (batchState == 1) {
				int mode = adapter.getConversations().get(actualIndex).getDelStatus();
				if (mode == 1) {
					adapter.getConversations().get(actualIndex).setDelStatus(2);
				} else if (mode == 2) {
					adapter.getConversations().get(actualIndex).setDelStatus(1);
				}
				int count = 0;
				List<MessageConversation> conversations = adapter.getConversations();
				for (int i = 0; i < conversations.size(); i++) {
					if (conversations.get(i).getDelStatus() == 2) {
						count++;
					}
				}
				updateDeleteButton(count > 0);
				
				adapter.notifyDataSetChanged();
			} else {
				//load the setting while it is still 0
				if(AppState.settingValue==0){
					AppState.getSmsSetting(MessageConversationListActivity.this);
				}
				MessageConversation conversation = adapter.getConversations().get(actualIndex);
				//update the total new message count
				if(conversation.getUpdateNum()>0){
					// Subtracts this conversation's getUpdateNum from AppState.retryCount and
					// pushes the new value to PersonalListActivity's badge if that instance
					// exists.
					AppState.retryCount = AppState.retryCount - conversation.getUpdateNum();
					if(PersonalListActivity.getInstance()!=null)
						PersonalListActivity.getInstance().updateBadge(AppState.retryCount, AppState.refreshCount);
				}
				//conversation id 0 opens the system message list
				if(conversation.getConversationId()==0){
					// Id 0 opens SystemMessageListActivity and any other id opens
					// MessageListActivity. Both get the same extras, with receiverId equal to the
					// conversation id and request code 0, and their results come back through
					// onActivityResult.
					Intent i = new Intent(MessageConversationListActivity.this,SystemMessageListActivity.class);
					i.putExtra("conversationId", conversation.getConversationId());
					if(conversation.getUpdateNum()>0){
						i.putExtra("isHasUpdate", true);
					}else{
						i.putExtra("isHasUpdate", false);
					}
					i.putExtra("receiverId", conversation.getConversationId());
					i.putExtra("receiverHeadUrl", conversation.getHead());
					i.putExtra("nickname", conversation.getOtherNickname());
					startActivityForResult(i, 0);
				}
				else{
					Intent i = new Intent(MessageConversationListActivity.this,MessageListActivity.class);
					i.putExtra("conversationId", conversation.getConversationId());
					if(conversation.getUpdateNum()>0){				
						i.putExtra("isHasUpdate", true);
					}else{
						i.putExtra("isHasUpdate", false);
					}
					i.putExtra("receiverId", conversation.getConversationId());
					i.putExtra("receiverHeadUrl", conversation.getHead());
					i.putExtra("nickname", conversation.getOtherNickname());
					// Only the regular message screen sets AppState.isVibrateEnabled before
					// opening.
					AppState.isVibrateEnabled = true;
					startActivityForResult(i, 0);
				}
			
			}
		}
	};
	
	/**
	 * Receives avatar bytes from loadQueue. The id argument is matched against conversation ids,
	 * so each result is applied to the conversation with that id.
	 */
	final class HeadImageLoadListener implements LoadQueueListener{

		@Override
		public void parse(long connId, int id, Object data) {
			// Null data is ignored, and the row keeps whatever avatar it had.
			if(data!=null){
				byte[] avatarBytes = (byte[])data;
				//get the head url from the database
				String url = null;
				// The head URL is read from the database to serve as the cache key; if none is
				// found the image is still shown but not cached.
				synchronized (AppState.settingsLock) {
					MessageConversationDao conversationDao = new MessageConversationDao(MessageConversationListActivity.this);
					url = conversationDao.getConversationHead(id);
					conversationDao.close();
				}
				//cache avatar image
				if(url!=null){
					ImageUtil.saveCache(url, avatarBytes);
				}
				//update the conversations and adapter
				List<MessageConversation> convers = adapter.getConversations();
				// Every row with the matching id gets the compressed avatar, then the adapter
				// redraws.
				for(int i=0;i<convers.size();i++){
					if(id==convers.get(i).getConversationId()){
						convers.get(i).setHeadB(new MessageSender().compressAvatar(MessageConversationListActivity.this, avatarBytes));
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//the result is the state of session
		if(resultCode==104&&data!=null){
			// Result code 104 carries the updated conversation as a serializable extra, which
			// replaces the row with the same id.
			MessageConversation conversation = (MessageConversation)data.getSerializableExtra("conversation");
			if(conversation!=null){
				//refresh UI
				List<MessageConversation> conversations = adapter.getConversations();
				for(int i=0;i<conversations.size();i++){
					if(conversations.get(i).getConversationId()==conversation.getConversationId()){
						// The avatar bytes are copied from the old row, so the replaced row keeps
						// its image without a new fetch.
						conversation.setHeadB(conversations.get(i).getHeadB());
						conversations.set(i, conversation);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(MessageConversationListActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(MessageConversationListActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Stops the avatar queue before the superclass teardown.
		loadQueue.stop();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed through handleBack, so the default handling never sees
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	

}
