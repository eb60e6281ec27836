/*
 * Shows the user's groups as a horizontal strip of covers and opens text, picture or audio input
 * for the chosen group. loadUserGroups fetches the group list on a background task, from the
 * server or from cached JSON when offline, and fills the strip. Downloaded cover bytes come back
 * through LoadQueueCallback into onCoverLoaded. The current group lives in jsonGroup, and in group
 * after a new group is created from a template, and startInput passes both on. onResume decides
 * from the shared AppState flags and the login state whether to reload, and every login or cache
 * database access is made while holding AppState.settingsLock.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.InputDataDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnGroupInfo;
import com.meltalia.duanqu.data.ReturnSimpleUserGroupListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.group.JsonSimpleUserGroup;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.view.UserGroupCoverHorizontalScrollView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入主界面：通过横向滚动的组封面选择分类组，并进入文字、图片、语音输入。
 */
public class InputMainActivity extends AbstractTemplateActivity implements UserGroupCoverHorizontalScrollView.OnGroupSelectedListener{
	/**
	 * 用于其他对象操作此目标的引用
	 */
	private static InputMainActivity instance;
	
	/**
	 * 设置左箭头
	 * @param visibility
	 */
	public final void setLeftVisibility(int visibility){
		// Depends on onCreate having looked up leftArrow; before that the field is null.
		leftArrow.setVisibility(visibility);
	}
	
	/**
	 * 设置右箭头
	 * @param visibility
	 */
	public final void setRightVisibility(int visibility){
		rightArrow.setVisibility(visibility);
	}
	
	/**
	 * 获取左箭头状态
	 * @return
	 */
	public final int getLeftVisibility(){
		return leftArrow.getVisibility();
	}
	
	/**
	 * 获取右箭头状态
	 * @return
	 */
	public final int getRightVisibility(){
		return rightArrow.getVisibility();
	}
	
	/**
	 * 清除当前根组数据
	 */
	public final void clearGroup(){
		// Unlike resetGroup this drops only the template-created Group, so jsonGroup, the name
		// text and the covers stay, and startInput stops adding the "group" extra.
		group = null;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared first so getInstance returns null once teardown starts; the queue is stopped so
		// no further covers reach onCoverLoaded.
		instance = null;
		if(loadQueue != null)
			loadQueue.stop();
		if(groupScrollView != null)
			groupScrollView.recycle();
		super.onDestroy();
	}

	/**
	 * 获取自身
	 * @return
	 */
	public static InputMainActivity getInstance(){
		// Null before onCreate has run and after onDestroy, so callers must check the result.
		return instance;
	}
	
	/**
	 * 是否已登录
	 */
	private boolean member;
	/**
	 * 载入图片队列
	 */
	private LoadQueue loadQueue;
	
	/**
	 * 根组类，新建分组后返回的数据
	 */
	private Group group;
	/**
	 * 当前所在分组的基本数据
	 */
	private JsonGroup jsonGroup;
	
	/**
	 * 分类组载入失败标记
	 */
	private boolean loadFailed;
	
	/**
	 * 分类组封面横向滚动视图
	 */
	private UserGroupCoverHorizontalScrollView groupScrollView;
	/**
	 * View
	 */
	private Button commentButton;
	
	/**
	 * View
	 */
	private ImageView commentImage;
	
	/**
	 * 记录返回键点击次数，两次退出程序，一次是提示
	 */
	private int backPressCount = 0;
	
	/**
	 * View
	 */
	private TextView groupNameText;
	/**
	 * 页边距
	 */
	private int padding;
	/**
	 * 输入要素区图形线宽
	 */
	private int lineWidth;
	/**
	 * 分类列表边距
	 */
	private int margin;
	/**
	 * 底部空间
	 */
	private int bottomSpacing;
	
	/**
	 * 分类列表图宽
	 */
	private int listWidth;
	
	/**
	 * 分类列表图高
	 */
	private int listHeight;
	
	/**
	 * 分类列表组图宽
	 */
	private int coverWidth;
	
	/**
	 * 分类列表组图高
	 */
	private int coverHeight;
	
	/**
	 * View
	 */
	private LinearLayout wordLayout;
	
	/**
	 * View
	 */
	private LinearLayout selectInputLayout;
	
	/**
	 * View
	 */
	private LinearLayout pictureLayout;
	
	/**
	 * View
	 */
	private LinearLayout audioLayout;
	
	/**
	 * View
	 */
	private ImageView wordImage;
	
	/**
	 * View
	 */
	private ImageView pictureImage;
	
	/**
	 * View
	 */
	private ImageView audioImage;
	/**
	 * View
	 */
	private ImageView leftArrow;
	
	/**
	 * View
	 */
	private ImageView rightArrow;
	/**
	 * View
	 */
	private RelativeLayout loadingLayout;
	
	/**
	 * 分组列表项、图像，View
	 */
	private RelativeLayout groupListLayout;
	/**
	 * 创建新分组，View
	 */
	private LinearLayout newGroupLayout;
	/**
	 * 首次载入数据标记
	 */
	private boolean firstLoad = true;
	
	/**
	 * 回复数与消息数点击事件
	 */
	View.OnClickListener commentClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	boolean userLogin;
    		// Login state is read under AppState.settingsLock, like every other database access in this
    		// class.
    		synchronized (AppState.settingsLock) {
    			// The state is read fresh on each click rather than taken from the member field,
    			// which only onCreate and onResume refresh.
    			LoginStateStore dao = new LoginStateStore(InputMainActivity.this);
    			userLogin = dao.isLoggedIn();
    			dao.close();
    		}
    		if(userLogin){
    			Intent intent =new Intent(InputMainActivity.this,CommentActivity.class);
    			startActivity(intent);
    		}else{
    			Intent intent=new Intent(InputMainActivity.this,LoginActivity.class);
    			startActivity(intent);
    		}
        }
	};
	
	/**
	 * 点击创建分组的事件
	 */
	View.OnClickListener masterplateClickListener = new View.OnClickListener(){
        @Override
		public void onClick(View v) {
			// Creating a group needs the server, so nothing opens while offline.
			if(!NetworkUtil.isNetworkAvailable(InputMainActivity.this)){
				Toast.makeText(InputMainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(InputMainActivity.this, ChooseMasterplateActivity.class);
			// 108 is the request code that onActivityResult waits for to pick up the newly created
			// group.
			intent.putExtra("type", 108);
			startActivityForResult(intent, 108);
		}
	};
	
	/**
	 * 点击输入要素图片的事件
	 */
	View.OnClickListener inputClickListener = new View.OnClickListener(){
        @Override
		public void onClick(View v) {
            if(jsonGroup == null){//此为刚进入首次点击时，未加载数据
            	Toast.makeText(InputMainActivity.this, getString(R.string.new_group_first), Toast.LENGTH_SHORT).show();
            	return;
            }
			// The tag is "word", "picture" or "audio", as set in onCreate; an untagged view yields
			// "null", which opens none of the startInput screens.
			final String tag = String.valueOf(v.getTag());
			final int id =jsonGroup.getId();
			// onActivityResult gives a group just created from a template the id 0, so it has no
			// server record to check.
			if(id != 0){//已存在的组需检查是否已被删除
				new AsyncTask<Integer, Void, ReturnGroupInfo>(){
					@Override
					protected ReturnGroupInfo doInBackground(Integer... params) {
						GroupApi api = new GroupApi();
						// Runs on the background thread; only onPostExecute touches views.
						return api.getGroupInfo(InputMainActivity.this, params[0]);
					}
					@Override
					protected void onPostExecute(ReturnGroupInfo infoList) {
						super.onPostExecute(infoList);
						// A null answer is treated like a live group and input still starts; only
						// the GROUP_REMOVE code blocks it.
						if(infoList != null && infoList.getResult() == ResultCode.GROUP_REMOVE.getCode()){//组被删除，则提示不能操作
							Toast.makeText(InputMainActivity.this, getString(R.string.group_deleted), Toast.LENGTH_SHORT).show();
							// The strip is reset first so the reloaded covers are not added after
							// the stale ones.
							resetGroup();
							loadUserGroups();//重新载入
						}else
							startInput(tag);
					}
				}.execute(id);
			}else
				startInput(tag);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_main_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Converts dp to pixels: at density 3.0 the margin is 24 px, the padding 21 px and the
		// bottom spacing 54 px.
		margin = (int)(8 * AppState.getScreenDensity(this));
		padding = (int)(7 * AppState.getScreenDensity(this));
		bottomSpacing = (int)(18 * AppState.getScreenDensity(this));
		// Only the separator drawable's width is needed, so the bitmap is recycled as soon as it
		// has been measured.
		Bitmap lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.input_line);
		lineWidth = lineBitmap.getWidth();
		lineBitmap.recycle();
		instance = this;
		// Covers downloaded through this queue are passed to LoadQueueCallback, which forwards
		// them to onCoverLoaded.
		this.loadQueue = new LoadQueue(this, null, new LoadQueueCallback());
		//检测登录状态
		synchronized (AppState.settingsLock) {
			LoginStateStore daoLS = new LoginStateStore(this);
			member = daoLS.isLoggedIn();
			daoLS.close();
		}
		// 列表宽为屏宽的65%，高按332:170的比例计算
		listWidth = (int) (AppState.getScreenWidth(this) * 0.65 + 0.5);
		listHeight = (int) (listWidth * 170.0F / 332.0F + 0.5);
		// For example, at 1080 px wide and density 3: listWidth = 702, listHeight =
		// (int)(702*170/332+0.5) = 359, coverWidth = 702-48 = 654 and coverHeight = 359-54 = 305.
		coverWidth = listWidth - margin * 2;
		coverHeight = listHeight - bottomSpacing;
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
		loadingLayout.setBackgroundColor(0);//透明
		groupListLayout = (RelativeLayout) findViewById(R.id.group_list_layout);
		newGroupLayout = (LinearLayout) findViewById(R.id.new_group_layout);
		// The new-group panel opens the template chooser.
		newGroupLayout.setOnClickListener(masterplateClickListener);
		
		// 调用相关的尺寸，如screenWidth、screenDensity
		float screenDensity = AppState.getScreenDensity(this);
		int screenWidth = AppState.getScreenWidth(this);
		selectInputLayout = (LinearLayout) this.findViewById(R.id.select_input_layout);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (40 * screenDensity);
		params.leftMargin = padding;
		params.rightMargin = padding;
		selectInputLayout.setLayoutParams(params);
		commentButton = (Button) this.findViewById(R.id.commentNum);
		commentButton.setOnClickListener(commentClickListener);
		// Both views share one listener; only one of them is visible at a time, and
		// setCommentCount switches between them.
		commentButton.setVisibility(View.GONE);

		commentImage = (ImageView) this.findViewById(R.id.commentImage);
		commentImage.setOnClickListener(commentClickListener);
		commentImage.setVisibility(View.VISIBLE);
		
		
		wordLayout = (LinearLayout) this.findViewById(R.id.input_word_layout);
		pictureLayout = (LinearLayout) this.findViewById(R.id.input_picture_layout);
		audioLayout = (LinearLayout) this.findViewById(R.id.input_audio_layout);
		// 主要计算了各个布局（采用了LinearLayout，因此计算出比例和宽度即可）的适配，由于计算比较简单，此处不加注释
		int itemWidth = (int)((screenWidth - 2 * padding - 2 * lineWidth) / 3f);
		LayoutParams wordParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		// The picture column takes whatever the two outer columns leave, so rounding never leaves
		// a gap; with width 1080, padding 21 and lineWidth 2, the outer columns are (1080-42-4)/3
		// = 344 and the middle is 1080-42-688-4 = 346.
		LayoutParams photoParams = new LayoutParams(screenWidth - 2 * padding
				- itemWidth * 2 - 2 * lineWidth, LayoutParams.WRAP_CONTENT);
		LayoutParams audioParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
		wordLayout.setLayoutParams(wordParams);
		pictureLayout.setLayoutParams(photoParams);
		audioLayout.setLayoutParams(audioParams);

		wordImage = (ImageView) this.findViewById(R.id.input_word);
		wordImage.setOnClickListener(inputClickListener);
		// The tags route each click through inputClickListener to the matching branch of
		// startInput.
		wordImage.setTag("word");
		pictureImage = (ImageView) this.findViewById(R.id.input_picture);
		pictureImage.setOnClickListener(inputClickListener);
		pictureImage.setTag("picture");
		audioImage = (ImageView) this.findViewById(R.id.input_audio);
		audioImage.setOnClickListener(inputClickListener);
		audioImage.setTag("audio");
		leftArrow = (ImageView) this.findViewById(R.id.left_iv);
		// Both arrows start hidden; the public setters let other code show them.
		setLeftVisibility(View.GONE);
		rightArrow = (ImageView) this.findViewById(R.id.right_iv);
		setRightVisibility(View.GONE);
		groupScrollView = (UserGroupCoverHorizontalScrollView) this.findViewById(R.id.input_Interest_groups_list_view);
		//调整适合的相关数据
		groupScrollView.initLayout(screenWidth, listWidth, margin, bottomSpacing);
		// The fixed id must be set before the arrow rules below are built, because their
		// ALIGN_BOTTOM refers to it.
		groupScrollView.setId(100);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT); 
		groupScrollView.setLayoutParams(params2);
		groupScrollView.setListener(this);
		// The arrow height equals coverHeight (listHeight - bottomSpacing), and the arrows line up
		// with the bottom of the scroll view.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,listHeight - bottomSpacing); 
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);   
		params3.addRule(RelativeLayout.ALIGN_BOTTOM,groupScrollView.getId());
		leftArrow.setLayoutParams(params3);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,listHeight - bottomSpacing); 
		params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);   
		params4.addRule(RelativeLayout.ALIGN_BOTTOM,groupScrollView.getId());
		rightArrow.setLayoutParams(params4);
		
		groupNameText = (TextView) findViewById(R.id.current_nterest_groups);
		
		// Must come after commentButton and commentImage are looked up, since setCommentCount uses
		// both.
		setCommentCount(AppState.refreshCount);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
		MainTabActivity.getInstance();
		MainTabActivity.refreshTabClasses();
		// Reset on each return, so the two back presses needed to exit must both happen during one
		// visit.
		backPressCount = 0;
		if(TagMainActivity.getInstance() != null)//恢复当前可见视图在主界面显示
			TagMainActivity.getInstance().restoreTagView(false);
		// onActivityResult turns this flag off after a group is created, so the new local cover is
		// not wiped by a reload here.
		if(AppState.refreshOnResume){
			// 当前登录状态
			boolean currentLogState = member;
			// 重新检查登录状态
			synchronized (AppState.settingsLock) {
				LoginStateStore daoLS = new LoginStateStore(this);
				member = daoLS.isLoggedIn();
				daoLS.close();
			}
			// When logged out nothing is fetched; the existing covers stay on show, or the
			// new-group panel if the strip is empty.
			if(!member){
				if(groupScrollView.getCount() > 0){//未登录时按已有组切换显示
					loadingLayout.setVisibility(View.GONE);
					groupListLayout.setVisibility(View.VISIBLE);
					newGroupLayout.setVisibility(View.GONE);
					commentButton.setVisibility(View.GONE);
					commentImage.setVisibility(View.VISIBLE);
				}else{
					loadingLayout.setVisibility(View.GONE);
					groupListLayout.setVisibility(View.GONE);
					newGroupLayout.setVisibility(View.VISIBLE);
					commentButton.setVisibility(View.GONE);
					commentImage.setVisibility(View.VISIBLE);
				}
			}else if(firstLoad || AppState.isDebugMode || AppState.reloadGroups || loadFailed || (!currentLogState && member) || AppState.forceReload){//登录后，重新加载
				resetGroup();
				loadUserGroups();
				AppState.forceReload = false;
			}else if(groupScrollView.getCount() == 0){//由于无法下载数据，有可能出现空白
				resetGroup();
				loadUserGroups();
			}else{
				// Otherwise the list is kept and the view is asked to load the covers near its
				// current position.
				if(groupScrollView != null)
					groupScrollView.loadNearbyCovers();
			}
		}
		
	}
	/**
	 * 公共设置评论数
	 * @param num
	 */
	public final void setCommentCount(int num){
		// For example, 5 shows "5" and 150 shows "n" on the badge; zero or a negative count shows
		// the plain icon instead.
		if (num>0) {
			
				commentButton.setVisibility(View.VISIBLE);
				commentImage.setVisibility(View.GONE);
				if(num > 99)
					commentButton.setText("n");
				else
					commentButton.setText(""+num);
			
		}else{
			commentImage.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.GONE);
			
		}
	}
	
	
	
	/**
	 * 清空当前组数据与组列表视图
	 */
	private void resetGroup(){
		// Clears more than clearGroup: the Group, jsonGroup, the name text and the cover strip.
		group = null;
		jsonGroup = null;
		groupNameText.setText("");
		groupScrollView.reset();
	}
	
	
	/**
	 * 清空当前组，并标记在下次onResume时重新载入
	 */
	public final void refreshGroups(){
		resetGroup();
		// Only marks the data stale; the fetch itself happens in the next onResume that passes the
		// refreshOnResume check.
		AppState.reloadGroups = true;//下次onResume时重新载入组数据
	}
	
	
	/**
	 * 释放已加载的组图以释放内存
	 */
	public final void refreshCovers(){
		if(groupScrollView != null)
			groupScrollView.releaseBitmaps();
	}
	
	/**
	 * 当组图下载完成时执行
	 * @param groupID
	 * @param bytes
	 */
	public final void onCoverLoaded(int groupID, byte[] bytes){
		// Finds the group by id with a linear search, always writes the bytes to the image cache,
		// and decodes them only for positions within two of the current one; with current index 5,
		// positions 3 to 7 are drawn and the rest wait in the cache.
		if(groupScrollView == null || groupScrollView.getGroups() == null)
			return;
		for(int i = 0; i < groupScrollView.getGroups().size(); i++){
			JsonSimpleUserGroup g = (JsonSimpleUserGroup) groupScrollView.getGroups().get(i);
			if(groupID == g.getId()){
				ImageUtil.saveCache(g.getCoverPic(), bytes);
				int index = groupScrollView.getCurrentIndex();
				if(i == index || i == index - 1 || i == index-2 || i  == index + 1|| i  == index + 2) {
					ImageUtil util = new ImageUtil();
					// Decoded at cover size, matching the covers added in loadUserGroups.
					Bitmap bitmap = util.decodeScaledBytes(bytes, coverWidth, coverHeight);
					((ImageView) groupScrollView.getImageViews().get(i)).setImageBitmap(bitmap);
				}
				// Stops at the first match, so if two groups share an id only the first one is
				// updated.
				break;
			}
		}
	}
	
	/**
	 * 载入分类组
	 */
	public final void loadUserGroups(){
		// The flags are cleared before the fetch, so a failure is recorded only when onPostExecute
		// sets loadFailed again.
		AppState.isDebugMode = false;
		AppState.reloadGroups = false;
		loadFailed = false;
		firstLoad = false;
		loadingLayout.setBackgroundColor(0);//透明
		loadingLayout.setVisibility(View.VISIBLE);//显示转动动画
		groupListLayout.setVisibility(View.GONE);
		groupNameText.setVisibility(View.GONE);
		newGroupLayout.setVisibility(View.GONE);
		new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				return fetchGroups();
			}
			@Override
			protected void onPostExecute(Object resultObj) {
				@SuppressWarnings("unchecked")
				List<JsonSimpleUserGroup> result = (List<JsonSimpleUserGroup>) resultObj;
				// Null means the fetch failed; an empty list means the user has no groups. Both
				// show the new-group panel, but only failure sets loadFailed so that the next
				// onResume retries.
				if(result != null){//假如不为空，则依次绘制图像
					if(result.size() > 0){
						// The first group becomes the current group until the user selects another
						// one.
						groupNameText.setText("" + result.get(0).getGroupName());
						if(jsonGroup == null)
							jsonGroup = new JsonGroup();
						jsonGroup.setGroupName(result.get(0).getGroupName());
						jsonGroup.setId(result.get(0).getId());
						jsonGroup.setIsMember(1);
						jsonGroup.setTemplateId(result.get(0).getTemplateId());
						groupNameText.setVisibility(View.VISIBLE);
					}
					for(int i = 0; i < result.size(); i++){
						JsonSimpleUserGroup mg = result.get(i);
						// Covers are added in list order, so a strip position matches the index in
						// the list, as onCoverLoaded assumes.
						groupScrollView.addCoverFromPath(coverWidth, coverHeight, mg);
					}
					if(result.size() > 0){
						loadingLayout.setVisibility(View.GONE);
						groupListLayout.setVisibility(View.VISIBLE);
						newGroupLayout.setVisibility(View.GONE);
					}else{
						loadingLayout.setVisibility(View.GONE);
						groupListLayout.setVisibility(View.GONE);
						newGroupLayout.setVisibility(View.VISIBLE);
					}
				}else{
					loadFailed = true;
					loadingLayout.setVisibility(View.GONE);
					groupListLayout.setVisibility(View.GONE);
					newGroupLayout.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
			private List<JsonSimpleUserGroup> fetchGroups() {
				Gson gson = GsonFactory.createGson();
				List<JsonSimpleUserGroup> infoList;
				// The offline branch returns a list, possibly empty, but never null, so working
				// offline never marks the load as failed.
				if(!NetworkUtil.isNetworkAvailable(InputMainActivity.this)){
					// 无网络时读取本地缓存的组列表
					synchronized (AppState.settingsLock) {
						infoList = new ArrayList<JsonSimpleUserGroup>();
						InputDataDao daoID = new InputDataDao(InputMainActivity.this);
						for (int i = 0; i < daoID.getBackStrings().size(); i++) {
							String str = (String) daoID.getBackStrings().get(i);
							infoList.add(gson.fromJson(str,
									JsonSimpleUserGroup.class));
						}
						daoID.close();
					}
					return infoList;
				}
				String service = ServiceLocator.getService("groupService");
				// The user is identified to the service as "userId|deviceInfo".
				String requestXml = new RequestInfo().getRequestXml(AppState.userAccount,
						AppState.userId + "|" + AppState.deviceInfo, service, "getUserGroupSimpleList", "group");
				String response = RequestExecutor.post(InputMainActivity.this, service, requestXml);
				ReturnSimpleUserGroupListInfo info = null;
				if (response != null) {
					info = GsonFactory.createGson().fromJson(response.trim(), ReturnSimpleUserGroupListInfo.class);
				}
				// A missing response, a failed parse or a missing list all return null, which
				// onPostExecute treats as failure.
				if (info == null) {
					return null;
				}
				infoList = info.getList();
				if (infoList == null) {
					return null;
				}
				// 更新本地缓存的组列表
				synchronized (AppState.settingsLock) {
					InputDataDao inputDao = new InputDataDao(
							InputMainActivity.this);
					// The cache is replaced with one JSON string per group, the same form the
					// offline branch parses back.
					inputDao.clearBackStrings();
					for (int i = 0; i < infoList.size(); i++) {
						JsonSimpleUserGroup groupInfo = infoList.get(i);
						String s = gson.toJson(groupInfo);
						inputDao.saveBackString(s);
					}
					inputDao.close();
				}
				//预载入组封面
				GroupUtils groupUtils = new GroupUtils();
				// Covers requested here arrive later through LoadQueueCallback.
				groupUtils.preloadCoverPics(loadQueue, infoList);
				return infoList;
			}
		}.execute();
	}

	
	/**
	 * 开始进入录制流程
	 * @param tag
	 */
	
	public final void startInput(String tag){
		// Word input opens ReleaseActivity, picture input opens Touch for a result, and audio
		// input opens RecordMainActivity. Each gets jsonGroup, plus group only when a
		// template-created group is pending. Any other tag opens nothing.
		if (tag.equals("word")) {
			Intent intent = new Intent(this, ReleaseActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("jsonGroup", jsonGroup);
			intent.putExtra("group_content_back_type", 1);
			if (group != null)
				intent.putExtra("group", group);
			intent.putExtra("enterType", 0);
			startActivity(intent);
		} else if (tag.equals("picture")) {
			Intent intent = new Intent(this, Touch.class);
			intent.putExtra("jsonGroup", jsonGroup);
			intent.putExtra("group_content_back_type", 1);
			if (group != null)
				intent.putExtra("group", group);
			intent.putExtra("enterType", 0);
			startActivityForResult(intent, 0);
		} else if (tag.equals("audio")) {
			Intent intent = new Intent(this, RecordMainActivity.class);
			intent.putExtra("group_content_back_type", 1);
			if (group != null)
				intent.putExtra("group", group);
			intent.putExtra("jsonGroup", jsonGroup);
			intent.putExtra("enterType", 0);
			startActivity(intent);
		}
		
		
		
		final Timer mTimer=new Timer();
		TimerTask mttask=new TimerTask() {
			@Override
			public void run() {
				mTimer.cancel();
				new AsyncTask<Object, Integer, Object>(){
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}
					@Override
					protected void onPostExecute(Object resultObj) {
						super.onPostExecute(resultObj);
					}
				}.execute();
			}
			
		};
		mTimer.schedule(mttask, 1000);
	}
	/**
	 * 分类组选中事件：更新当前组并显示其封面
	 */
	@Override
	public final boolean onGroupSelected(JsonSimpleUserGroup group, int position){
		// Copies the selected group into jsonGroup, which inputClickListener checks and startInput
		// passes on.
		groupNameText.setText("" + group.getGroupName());
		if(jsonGroup == null)
			jsonGroup = new JsonGroup();
		jsonGroup.setGroupName(group.getGroupName());
		jsonGroup.setId(group.getId());
		jsonGroup.setIsMember(1);
		jsonGroup.setTemplateId(group.getTemplateId());
		// The empty background task pushes showCoverAt to the UI thread after this callback has
		// returned.
		new AsyncTask<Object, Integer, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}
			@Override
			protected void onPostExecute(Object resultObj) {
				groupScrollView.showCoverAt(position);
				super.onPostExecute(resultObj);
			}
		}.execute();
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the template chooser (request 108) carrying data is handled.
		if(requestCode == 108 && data != null){
			AppState.refreshOnResume = false;//返回后不在onResume中重新载入
			Serializable serializable = data.getSerializableExtra("group");
			if(serializable != null)
				group = (Group)serializable;
			if(jsonGroup == null)
				jsonGroup = new JsonGroup();
			// The id 0 marks a local group, which inputClickListener lets through without a server
			// check.
			jsonGroup.setId(0);
			jsonGroup.setGroupName(group.getGroupName());
			jsonGroup.setTemplateId(group.getTemplateId());
			jsonGroup.setIsMember(1);
			JsonSimpleUserGroup mg = new JsonSimpleUserGroup();
			mg.setId(0);
			mg.setGroupName(this.group.getGroupName());
			mg.setPicB(this.group.getCoverPicB());
			// Without cover bytes jsonGroup is still updated, but the strip and the panels are
			// left as they were.
			if(this.group.getCoverPicB() != null){
				groupScrollView.addCoverFromBytes(this.group.getCoverPicB(), coverWidth, coverHeight, mg);
				if(groupNameText != null)
					groupNameText.setText("" + mg.getGroupName());
				loadingLayout.setVisibility(View.GONE);
				groupListLayout.setVisibility(View.VISIBLE);
				newGroupLayout.setVisibility(View.GONE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, the first press shows the toast and consumes the key, and the second
			// press reaches the exit below.
			backPressCount++;
			if (backPressCount != 2){
				Toast.makeText(this, getString(R.string.try_again_to_exit),
						Toast.LENGTH_SHORT).show();
				return true;
			}
			AppState.refreshOnResume = true;
			// All activities are finished and the stack is cleared before the process ends.
			ActivityStack.finishAllActivities();
			ActivityStack.clearStack();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
	final class LoadQueueCallback implements LoadQueueListener{
		@Override
		public void parse(long sort, int fType, Object obj) {
			// sort carries the group id, narrowed to int, and obj carries the cover bytes; a null
			// obj is ignored.
			if(obj != null){//sort为当前组ID，obj为图片数组
				byte[] bytes = (byte[])obj;
				onCoverLoaded((int)sort, bytes);
			}
		}
	}
}
