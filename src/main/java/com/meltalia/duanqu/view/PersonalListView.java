/*
 * Shows a user's profile header (name, avatar, interest, follow, fan, letter and comment counts)
 * above a list with two tabs: groups the user created (tab 0) and groups the user loves (tab 1).
 * reloadData gets the user form from the server, or from the local cache when offline;
 * showUserInfo fills the header, and switchTab binds the tab's adapter and loads a first page of
 * 20 when that adapter is empty. Created groups are sliced out of the form's groups list, while
 * loved groups are fetched from the server by a createTime cursor and kept in loveGroups. Each tab
 * has its own page indices, a CanLoad flag that allows one load at a time, and a HasMore flag that
 * is passed to listView.onPageLoaded. Covers missing from disk are downloaded through two
 * LoadQueues, and decoded bitmaps sit in soft-reference maps shared with the adapters, which are
 * recycled when off screen or cleared. setOverlayLayout must be called before any load finishes,
 * because those loads hide the overlay.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.ActivityTracker;
import com.meltalia.duanqu.ChooseMasterplateActivity;
import com.meltalia.duanqu.CommentActivity;
import com.meltalia.duanqu.FansAttentionActivity;
import com.meltalia.duanqu.InviteFriendsActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.MessageConversationListActivity;
import com.meltalia.duanqu.MyInterestListActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.adapter.GroupAdapter;
import com.meltalia.duanqu.adapter.UserLoveGroupAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.PersonalUserCache;
import com.meltalia.duanqu.data.ReturnIInterestListInfo;
import com.meltalia.duanqu.data.ReturnPersonInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.PersonalUserForm;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.UserApi;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host context must be an Activity, since initView and the click listeners cast hostContext to
 * Activity to get inflaters and to start activities.
 */
public class PersonalListView extends FrameLayout {

	 /**
	  * The full created-group list from the last user form; pages of 20 are cut from it with
	  * subList and added to groupAdapter. clearData empties it and sets it to null.
	  */
	 List<JsonGroup> groups;
	 /**
	  * Set only by showUserInfo; the count-changing methods and interestingClickListener read it,
	  * so they need a user form to have been shown first.
	  */
	 PersonalUserForm userForm;
	 /**
	  * Loved groups fetched from the server so far. A first server page replaces this list, and
	  * loadMoreLoveGroups appends later server pages to it.
	  */
	 List<JsonUserLoveGroup> loveGroups;
	 /**
	  * groupPageStart and groupPageEnd bound the last page taken from groups, with groupPageEnd
	  * exclusive, and groupTotal is the size of groups. Example with 45 groups: [0,20), then
	  * [20,40), then [40,45).
	  */
	 int groupPageEnd = 0;
	 int groupPageStart = 0;
	 int groupTotal = 0;
	
	 /**
	  * These are the same page bounds as for created groups, but taken over loveGroups.
	  */
	 int loveGroupPageEnd = 0;
	 int loveGroupPageStart = 0;
	 int loveGroupTotal = 0;
	
	 /**
	  * This cursor is passed to getUserLoveGroupList to fetch the next server page; 0 asks for the
	  * first page.
	  */
	 long loveGroupCursor = 0;  //已加载的最后一个喜欢的圈子的创建时间
	
	 /**
	  * Downloads covers that are not on disk. Each item is keyed by group id, and results go to
	  * LoveGroupCoverListener or GroupCoverListener.
	  */
	 LoadQueue loveGroupCoverQueue;
	 LoadQueue groupCoverQueue;
	/**
	 * Decoded cover bitmaps keyed by group id, handed to the adapters through setBitmapCache. The
	 * values are soft references, so an entry can hold an already cleared bitmap.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> loveGroupBitmapCache;
	private HashMap<Integer, SoftReference<Bitmap>> groupBitmapCache;

	 /**
	  * Each flag is false while a page load for its tab runs and is set back to true in
	  * onPostExecute. This keeps two loads from adding the same page twice.
	  */
	 boolean loveGroupCanLoad = true;
	 boolean groupCanLoad = true;
	 /**
	  * The loadMoreLoveGroups and loadMoreGroups tasks in flight, or null. clearData drops them so
	  * their pages are ignored.
	  */
	 AsyncTask<Object, Integer, Object> loveGroupMoreTask;
	 AsyncTask<Object, Integer, Object> groupMoreTask;
	 /**
	  * True when the last page had 20 items. It is given to listView.onPageLoaded, which decides
	  * whether further load-more calls come.
	  */
	 boolean loveGroupHasMore = true;
	 boolean groupHasMore = true;
	int loveGroupServerCount; //服务器喜欢的圈子总数
	
	private TextView userNameView;
	private ImageView userAvatarSetView;
	private LinearLayout interestingLayout;
	private LinearLayout attentionLayout;
	private LinearLayout thinBeanLayout;
	private LinearLayout privateLetterLayout;
	private LinearLayout newGroupLayout;
	private ImageView commentImage;
	 ImageView userAvatarView;
	private TextView interestingNumView;
	private TextView interestingView;
	private TextView attentionNumView;
	private TextView thinBeanNumView;
	private TextView privateLetterNumView;
	private TextView privateLetterView;
	private RadioButton createTab;
	private RadioButton likeTab;
	private RadioGroup tabGroup;
	private Button commentNumButton;
	private Button friendInviteButton;
	
	/**没有喜欢的圈子时的提示视图*/
	LinearLayout addInterestedGroupLayout;
	/**前往专题区视图*/
	private LinearLayout addInterestedGroupClickLayout;
	
	/**
	 * Kept so the listeners can cast it to Activity; getContext() is the same object here.
	 */
	Context hostContext;
	/**
	 * The last avatar that was decoded. It is written on the background thread in the download
	 * path.
	 */
	Bitmap avatarBitmap;
	/**
	 * Supplied by the host through setOverlayLayout. refresh shows it, and the load tasks and
	 * reloadData's failure path hide it.
	 */
	RelativeLayout overlayLayout;
	GroupAdapter groupAdapter;
	UserLoveGroupAdapter loveGroupAdapter;
	LoadMoreListView listView;
	RelativeLayout loadingProgressLayout;
	
	/**
	 * 0 means created groups and 1 means loved groups. Background tasks read it to drop results
	 * when the user has switched tab meanwhile.
	 */
	int currentTab = 0;
	/**
	 * The selected tab's text gets tabDownColor and the other tab gets tabOnColor.
	 */
	private ColorStateList tabOnColor;
	private ColorStateList tabDownColor;

	/**
	 * All three constructors only differ in what they pass to FrameLayout; each one then builds
	 * the view in initView.
	 */
	public PersonalListView(Context context) {
		super(context);
		initView(context);
	}

	public PersonalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PersonalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Returns the live field, so changes by the caller affect the paging done here.
	 */
	public final List<JsonGroup> getGroups() {
		return groups;
	}

	public final List<JsonUserLoveGroup> getLoveGroups() {
		return loveGroups;
	}

	/**
	 * Must be set before any load completes, because the load tasks call setVisibility on this
	 * layout without a null check.
	 */
	public final void setOverlayLayout(RelativeLayout layout) {
		overlayLayout = layout;
	}

	/**
	 * Inflates the list layout and the profile header, connects every click listener, hands the
	 * header and the new-group row to the list, and sets up load-more and tap handling. It makes
	 * no data request; loading starts from reloadData or refresh.
	 */
	private void initView(Context context) {
		hostContext = context;
		loveGroupBitmapCache = new HashMap<Integer,SoftReference<Bitmap>>(); //我喜欢的圈子

		loveGroupCoverQueue = new LoadQueue(context, null,	new LoveGroupCoverListener());

		groupBitmapCache = new HashMap<Integer,SoftReference<Bitmap>>(); //我创建的圈子
		groupCoverQueue = new LoadQueue(context, null,new GroupCoverListener());
		Resources resources = getResources();
		tabOnColor = resources.getColorStateList(R.color.person_tab_on);
		tabDownColor = resources.getColorStateList(R.color.person_tab_down);
		

		groupAdapter = new GroupAdapter(getContext());
		loveGroupAdapter = new UserLoveGroupAdapter(getContext());
		// Each adapter and this view share the same map, so recycling here affects what the
		// adapter draws.
		groupAdapter.setBitmapCache(groupBitmapCache);

		loveGroupAdapter.setBitmapCache(loveGroupBitmapCache);
		

		LayoutInflater listInflater = LayoutInflater.from(context);
		// Inflated without a parent, then added to this frame at full width with wrap-content
		// height further down.
		View demoView = listInflater.inflate(R.layout.personal_list_view, null);
		
		friendInviteButton = (Button) demoView.findViewById(R.id.friend_invite_btn);
		friendInviteButton.setOnClickListener(inviteFriendsClickListener);
		
		commentNumButton = (Button) demoView.findViewById(R.id.comment_Num);// 评论数量
		commentNumButton.setOnClickListener(commentClickListener);
		// The comment image shows by default; updateBadges swaps in the count button when there
		// are unread comments.
		commentNumButton.setVisibility(View.GONE);

		commentImage = (ImageView) demoView.findViewById(R.id.comment_Image);
		commentImage.setOnClickListener(commentClickListener);
		commentImage.setVisibility(View.VISIBLE);
		
		 // 加载框
		loadingProgressLayout = (RelativeLayout) demoView.findViewById(R.id.loading_progress);
		loadingProgressLayout.setVisibility(View.GONE);
	
		//数据
		listView = (LoadMoreListView) demoView.findViewById(R.id.personal_list);
		
		addInterestedGroupLayout = (LinearLayout)demoView.findViewById(R.id.add_interested_group_layout);
		addInterestedGroupLayout.setVisibility(View.GONE);
		addInterestedGroupClickLayout = (LinearLayout)demoView.findViewById(R.id.add_interested_group_click_layout);
		
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
	    LoadMoreListView loadMoreLayout = listView;
	    
		//顶部的用户信息视图
		View demoList = null;
		// The header inflater comes from the Activity, so a context that is not an Activity fails
		// here.
		LayoutInflater inflater = ((Activity)hostContext).getLayoutInflater();
		demoList = inflater.inflate(R.layout.personal_list_top_view_demo, null,false);
		userNameView = (TextView)demoList.findViewById(R.id.userName);
		userAvatarView = (ImageView)demoList.findViewById(R.id.userAvatar);
		userAvatarSetView = (ImageView)demoList.findViewById(R.id.user_avatar_set);
		userNameView.setOnClickListener(profileClickListener);
		userAvatarView.setOnClickListener(profileClickListener);
		userAvatarSetView.setOnClickListener(profileClickListener);
		
		//图标下面数字显示
		interestingLayout = (LinearLayout)demoList.findViewById(R.id.interesting_linear);
		interestingNumView = (TextView)demoList.findViewById(R.id.interestingNum);
		interestingView = (TextView)demoList.findViewById(R.id.interesting);
		interestingLayout.setOnClickListener(interestingClickListener);
		interestingView.setOnClickListener(interestingClickListener);
		interestingNumView.setOnClickListener(interestingClickListener);
		
		//关注数量
		attentionLayout = (LinearLayout)demoList.findViewById(R.id.attentionlinear);
		attentionNumView = (TextView)demoList.findViewById(R.id.attentionNum);
		attentionLayout.setOnClickListener(attentionClickListener);
		attentionNumView.setOnClickListener(attentionClickListener);
		//粉丝数量
		thinBeanLayout = (LinearLayout)demoList.findViewById(R.id.thinBeanlinear);
		thinBeanNumView = (TextView)demoList.findViewById(R.id.thinBeanNum);
		thinBeanLayout.setOnClickListener(fansClickListener);
		thinBeanNumView.setOnClickListener(fansClickListener);
		//私信显示数量显示
		privateLetterLayout = (LinearLayout)demoList.findViewById(R.id.privateLetterlinear);
		privateLetterNumView = (TextView)demoList.findViewById(R.id.privateLetterNum);
		privateLetterView = (TextView)demoList.findViewById(R.id.privateLetter);
		privateLetterLayout.setOnClickListener(messageClickListener);
		privateLetterView.setOnClickListener(messageClickListener);
		privateLetterNumView.setOnClickListener(messageClickListener);
		
		//tabgroup
		tabGroup = (RadioGroup)demoList.findViewById(R.id.personal_radioGroup);
		createTab = (RadioButton)demoList.findViewById(R.id.radio_btn_create);
		likeTab = (RadioButton)demoList.findViewById(R.id.radio_btn_like);
		tabGroup.setOnCheckedChangeListener(tabCheckListener);

		View demoListFooter = null;
		//添加最后一个新建圈子按钮
		demoListFooter = ((Activity)hostContext).getLayoutInflater().inflate(R.layout.personal_list_new_group, null,false);
		newGroupLayout = (LinearLayout)demoListFooter.findViewById(R.id.newGroupLayout);
		newGroupLayout.setOnClickListener(newGroupClickListener);
		
		// The profile header and the new-group row are handed to the list widget together with its
		// loading footer.
		loadMoreLayout.addFooterViewsWithLoading(demoList,demoListFooter);
		
		// 20 dp turned into pixels, e.g. density 2.0 gives 40 px of bottom padding under the
		// loading row.
		int paddingBottom=(int) (20*AppState.getScreenDensity(hostContext));
		listView.setLoadingPaddingBottom(paddingBottom);
		
		LayoutParams rootLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(demoView, rootLayoutParams);
		
		// The adapters are built again with the same caches; these instances are the ones
		// switchTab later binds.
		groupAdapter = new GroupAdapter(getContext());
		loveGroupAdapter = new UserLoveGroupAdapter(getContext());
		groupAdapter.setBitmapCache(groupBitmapCache);

		loveGroupAdapter.setBitmapCache(loveGroupBitmapCache);
		
		/**
		 * 前往专题视图点击
		 */
		addInterestedGroupClickLayout.setOnClickListener(tagTabClickListener);
		
		// Routes the list's load-more request to the pager of the tab being shown; other tab
		// values do nothing.
		listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(currentTab == 0){
					loadMoreGroups();
				}else if(currentTab == 1){
					loadMoreLoveGroups();
				}
			}
		});

		
		//回收不可见的图片
		listView.setTapListener(new TapListener() {
			@Override
			public void onTap() {
				// The background step does nothing; releaseOffscreenImages runs in onPostExecute
				// on the UI thread, after the current tap has been handled.
				new AsyncTask<Object, Integer, Object>(){
					
					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						releaseOffscreenImages();
						super.onPostExecute(result);
					}
					
				}.execute();
			}
		});
	
	}

	
	/**
	 * 删除当前tab中的某个圈子
	 * @param position
	 */
	public void removeCurrentTabItem(int position){
		// The position is passed through unchanged to the tab's remove method, which removes by
		// group id.
		if(currentTab == 0){
			removeGroupAt(position);
		}else if(currentTab == 1){
			removeLoveGroupAt(position);
		}
	}

	
	/**
	 * 载入用户中心信息, 没有网络时使用本地数据
	 */
	public void reloadData() {
		// check 3G available
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			// The offline path shows the cached user form instead of calling the server.
			Toast.makeText(getContext(), R.string.no_network,Toast.LENGTH_SHORT).show();
			//离线数据
			PersonalUserForm localData;
			
			// Cache access uses AppState.settingsLock, the same lock the save in the online path
			// and showUserInfo use.
			synchronized (AppState.settingsLock) {
				PersonalUserCache userCache = new PersonalUserCache(getContext());
				localData = userCache.getPersonalUser();
				userCache.close();
			}
			
			groups = localData.getGroups();
			this.showUserInfo(localData);
			// On the loved tab the created-group first page is loaded here, because switchTab(1)
			// only loads loved groups. On tab 0, switchTab loads it itself when the adapter is
			// empty.
			if(currentTab == 1){
				this.loadFirstGroupPage();
			}
			
			// Rebinds the current tab's adapter and starts its first page if the adapter is empty.
			this.switchTab(currentTab);
			
			return;
		}

		new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				
				// The user id comes from AppState.settingValue and falls back to the SMS setting
				// when that is 0. The click listeners below use the same fallback.
				int userId = AppState.settingValue;
				userId = (userId == 0) ? AppState
						.getSmsSetting(hostContext)
						: userId;
				ReturnPersonInfo resp;
				PersonalUserForm userForm = null;
				UserApi api = new UserApi();
				// A null response or a result other than SUCCESS leaves userForm null, and the
				// cache is not touched.
				resp = api.loadUserCenter(getContext(), userId);
				// check response result
				if (resp == null
						|| resp.getResult() != ResultCode.SUCCESS
								.getCode()) {
				} else {
					// get user info from response
					userForm = resp.getObject();
					// save user info to storage
					synchronized (AppState.settingsLock) {
						PersonalUserCache userCache = new PersonalUserCache(getContext());
						userCache.savePersonalUser(userForm);
						userCache.close();
					}
				}	
				return userForm;
			}

			@Override
			protected void onPostExecute(Object result) {
				PersonalUserForm user = (PersonalUserForm) result;

				// On success the overlay is hidden later by switchTab or its load task; on failure
				// it is hidden here with an error toast.
				if (user != null) {
					groups = user.getGroups();
					// display user center info
					showUserInfo(user);
					if(currentTab == 1){
						loadFirstGroupPage();
					}
					
					switchTab(currentTab);
				}else {
					overlayLayout.setVisibility(View.GONE);
					Toast.makeText(getContext(), R.string.get_data_fail,Toast.LENGTH_SHORT).show();
				}
				
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Stores the form for later count edits, fills the header labels, starts the avatar load, and
	 * copies the nickname and head into LoginStateStore.
	 */
	private void showUserInfo(PersonalUserForm user) {
		userForm = user;

		userNameView.setText(user.getNickName() + "");
		interestingNumView.setText(user.getInterestNum() + "");
		attentionNumView.setText(user.getAttentionNum() + "");
		thinBeanNumView.setText(user.getFansNum() + "");
		// Tab labels carry the counts, e.g. the created label followed by "(3)" when
		// getMyGroupsNum is 3.
		createTab.setText(getContext().getString(
				R.string.me_create)
				+ "(" + user.getMyGroupsNum() + ")");

		likeTab.setText(getContext().getString(
				R.string.i_love_group_title)
				+ "(" + user.getLoveGroupsNum() + ")");

		String avatarName = user.getHead();
		
		loadAvatar(avatarName);
		
		//save current user info to LoginStateStore
		   synchronized (AppState.settingsLock) {
			LoginStateStore loginState = new LoginStateStore(getContext());
			loginState.setNickName(user.getNickName());
			loginState.setHead(user.getHead());
			loginState.close();
		   }
	}

	public void setAvatarUrl(String url) {
		loadAvatar(url);
	}

	public void setNickname(String nickname) {
		userNameView.setText(nickname + "");
	}

	/**
	 * Adds one to the form's interest count, shows it, and pushes the new total to
	 * MyInterestListActivity when an instance exists.
	 */
	public void increaseInterestNum() {
		
		userForm.setInterestNum(userForm.getInterestNum() + 1);
		interestingNumView.setText(userForm.getInterestNum() + "");
		
		if (MyInterestListActivity.getInstance() != null) {
			MyInterestListActivity.getInstance().setTotalCount(userForm.getInterestNum());

		}
	}

	/**
	 * Subtracts count in one step, e.g. 10 with count 3 gives 7.
	 */
	public void decreaseInterestNum(int count) {
		int interestNum = userForm.getInterestNum() - count;
		userForm.setInterestNum(interestNum);
		interestingNumView.setText(userForm.getInterestNum() + "");
		if (MyInterestListActivity.getInstance() != null) {
			MyInterestListActivity.getInstance().setTotalCount(userForm.getInterestNum());

		}
	}

	/**
	 * Sets an absolute interest count and updates the label and any open interest list the same
	 * way.
	 */
	public void setInterestNum(int interestNum) {
		userForm.setInterestNum(interestNum);
		interestingNumView.setText(userForm.getInterestNum() + "");
		if (MyInterestListActivity.getInstance() != null) {
			MyInterestListActivity.getInstance().setTotalCount(userForm.getInterestNum());

		}
	}

	/**
	 * 载入用户自己的头像, 本地有缓存时直接读取, 否则从服务器下载
	 */
	private void loadAvatar(String avatarName){

			//从磁盘读取
			if (FileStorage.isCachedFile(avatarName)) {
				
				ImageUtil imageUtil = new ImageUtil();
				byte[] avatarData = imageUtil.readCacheFile(avatarName);
				avatarBitmap = BitmapFactory.decodeByteArray(avatarData, 0,	avatarData.length);
				int[] avatarSize = getDefaultAvatarSize();
				// Scaled to the size of the default avatar drawable and then rounded with radius
				// 8, so both paths give the same size.
				avatarBitmap = ImageUtil.scaleBitmap(avatarBitmap,avatarSize[0], avatarSize[1]);
				avatarBitmap = ImageUtil.toRoundedBitmap(avatarBitmap, 8);   
				userAvatarView.setImageBitmap(avatarBitmap);
			}else{
				//从服务器下载
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network,Toast.LENGTH_SHORT).show();
					return;
				}else{
					//下载失败时显示默认头像
					new AsyncTask<Object, Integer, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							// Decoding, scaling and saving run off the UI thread; rounding and
							// setImageBitmap wait for onPostExecute.
							byte[] bytes = ImageUtil.downloadBytes(getContext(), avatarName);
							if (bytes == null) {
								return null;
							}else{
								Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
								int[] avatarSize = getDefaultAvatarSize();
								avatarBitmap = new ImageUtil().scaleBitmap(bm , avatarSize[0], avatarSize[1]);
								ImageUtil.saveCache(avatarName, bytes);
							}
							return avatarBitmap;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							Bitmap bitmap = (Bitmap) result;
							if (bitmap != null) {
								bitmap = ImageUtil.toRoundedBitmap(bitmap, 8);
								userAvatarView.setImageBitmap(bitmap);
							}else {
								// A failed download falls back to the default avatar drawable.
								userAvatarView.setImageResource(R.drawable.person_avater_default);
							}
							
						}
					}.execute();
				}
			}
			
	}
	
	/**
	 * 更新私信和评论数量, 超过99时显示"n"
	 */
	public void updateBadges(int letterCount, int commentCount) {
		// letter num
		if (letterCount > 0) {
			//显示私信数量
			privateLetterLayout.setBackgroundResource(R.drawable.person_letter_have_bg);
			if (letterCount > 99) {
				privateLetterNumView.setText("n");
			} else {
				privateLetterNumView.setText(letterCount + "");
			}
			privateLetterNumView.setTextColor(Color.WHITE);
			privateLetterView.setTextColor(Color.WHITE);
		} else {  //没有私信
			privateLetterLayout.setBackgroundResource(R.drawable.person_letter_no_bg);
			privateLetterNumView.setText("0");
			privateLetterNumView.setTextColor(0xffbebebe);
			privateLetterView.setTextColor(0xffbebebe);
		}
		
		// comment num
		if (commentCount > 0) {
			commentNumButton.setVisibility(View.VISIBLE);
			commentImage.setVisibility(View.GONE);
			
			if (commentCount > 99) {
				commentNumButton.setText("n");
			} else {
				commentNumButton.setText(commentCount + "");
			}
		} else {
			commentImage.setVisibility(View.VISIBLE);
			commentNumButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns {width, height} of the default avatar bitmap. This needs that drawable to be a
	 * BitmapDrawable, because of the cast.
	 */
	final int[] getDefaultAvatarSize() {
		int[] size = new int[2];
		Bitmap defaultAvatar = ((BitmapDrawable)getResources().getDrawable(R.drawable.person_avater_default)).getBitmap();
		size[0] = defaultAvatar.getWidth();
		size[1] = defaultAvatar.getHeight();   //头像大小取默认头像的宽高
		return size;
	}

	/**
	 * Handles a finished cover download: it finds the first adapter item whose id equals key,
	 * saves the bytes under that item's cover name, and refreshes the adapter. A null result or an
	 * id not in the adapter changes nothing.
	 */
	final class GroupCoverListener implements LoadQueueListener {
		/**
		 * @param key 圈子id
		 * @param type
		 * @param obj 下载的图片数据
		 */
		@Override
		public void parse(long key, int type, Object obj) {
			if (obj != null) {
				byte[] bytes = (byte[]) obj;
				List<JsonGroup> list = groupAdapter.getGroups();
				
				for(int i=0; i<list.size(); i++){
					if(key == list.get(i).getId()){
						//保存封面图片到本地缓存
						ImageUtil.saveCache(groupAdapter.getGroups().get(i).getCoverPic(), bytes);
						
						groupAdapter.notifyDataSetChanged();
						
						break;
					}
				}
			}
		}
	}

	/**
	 * Same as GroupCoverListener but for loved groups: the bytes are saved under the matching
	 * item's cover name and loveGroupAdapter is refreshed.
	 */
	final class LoveGroupCoverListener implements LoadQueueListener {

		@Override
		public void parse(long key, int type, Object obj) {
			if (obj != null) {
				byte[] bytes = (byte[]) obj;

				List<JsonUserLoveGroup> list = loveGroupAdapter.getGroups();
				for (int i = 0; i < list.size(); i++) {
					if (key == list.get(i).getId()) {

						ImageUtil.saveCache(loveGroupAdapter.getGroups().get(i).getCoverPic(), bytes);

						loveGroupAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}

	}
	
	//切换
	private void switchTab(int tab) {

		currentTab = tab;
		switch (tab) {
		case 0:
			tabGroup.setBackgroundResource(R.drawable.person_tab_create_left_bg);
			createTab.setTextColor(tabDownColor);
			likeTab.setTextColor(tabOnColor);

			listView.setAdapter(groupAdapter);
			
			newGroupLayout.setVisibility(View.VISIBLE);
			listView.onPageLoaded(groupHasMore);
			
			// A non-empty adapter is kept as it is, so switching back and forth does not reload
			// pages already shown.
			if (groupAdapter != null && groupAdapter.getGroupCount() == 0) {
				
				// load create group list
				groupPageEnd = 0;
				groupPageStart = 0;
				groupTotal = 0;

				if (groupCanLoad) {
					loadingProgressLayout.setVisibility(View.GONE);
					
					groupCanLoad = false;
					new AsyncTask<Object, Integer, Object>() {

						@Override
						protected Object doInBackground(Object... params) {
							List<JsonGroup> result = null;
							// The tab is checked before and after slicing; if the user moved to
							// tab 1 the result is dropped, and onPostExecute then sets
							// groupHasMore to false.
							if (currentTab == 1) {
								return null;
							}
							
							if (getGroups() != null) {
								groupTotal = getGroups().size();
								groupPageStart = 0;
								// Caps the first page at 20, e.g. 7 groups give [0,7) and 45 give
								// [0,20).
								groupPageEnd = 20> groupTotal ? groupTotal : 20;
								result = getGroups().subList(groupPageStart,groupPageEnd);
							}

							if (currentTab == 1){
								result = null;
							}

							return result;
						}

						@Override
						protected void onPostExecute(Object result) {
							List<JsonGroup> list = (List<JsonGroup>) result;
							
							if (list != null ) {
								// load cover pic
								if (NetworkUtil.isNetworkAvailable(getContext())) {
									// The queue is stopped, each uncached cover is added with its
									// group id, and the queue is started again.
									groupCoverQueue.stop();
									for (int i = 0; i < list.size(); i++) {
										String coverPicName = list.get(i).getCoverPic();
										if (!FileStorage.isCachedFile(coverPicName)) {
											groupCoverQueue.addLoadItem(coverPicName,
													list.get(i).getId(), 0);
										}
									}
									groupCoverQueue.start();
								}

								groupAdapter.addGroups(list);
								groupAdapter.notifyDataSetChanged();

								// 载入封面图片
								if (NetworkUtil.isNetworkAvailable(getContext())) {
									groupCoverQueue.stop();
									for (int i = 0; i < list.size(); i++) {
										String coverPicName = list.get(i).getCoverPic();
										if (!FileStorage.isCachedFile(coverPicName)) {
											groupCoverQueue.addLoadItem(coverPicName,
													list.get(i).getId(), 0);
										}
									}
									groupCoverQueue.start();
								}

								// A full page of 20 means more may follow; fewer means the list is
								// finished.
								if (list.size() >= 20) {
									groupHasMore = true;
								} else {
									groupHasMore = false;
								}

							} else {
								
								groupHasMore = false;
							}
							// The footer is only updated if tab 0 is still shown, since listView
							// is shared by both tabs.
							if (currentTab == 0) {
								listView.onPageLoaded(groupHasMore);
							}
							groupCanLoad = true;
							
							//数据到之后隐藏加载动画
							overlayLayout.setVisibility(View.GONE);
							loadingProgressLayout.setVisibility(View.GONE);
							super.onPostExecute(list);
						}
					}.execute();
				}
			}

			break;
		case 1:
			tabGroup.setBackgroundResource(R.drawable.person_tab_like_right_bg);
			createTab.setTextColor(tabOnColor);
			likeTab.setTextColor(tabDownColor);

			listView.setAdapter(loveGroupAdapter);
			newGroupLayout.setVisibility(View.GONE);
			overlayLayout.setVisibility(View.GONE);
			listView.onPageLoaded(loveGroupHasMore);
		
			// The page indices are reset only when the adapter is empty, so an empty adapter
			// always starts from page [0,20).
			if (loveGroupAdapter != null && loveGroupAdapter.getGroupCount() == 0) {
				
				loveGroupPageEnd = 0;
				loveGroupPageStart = 0;
				loveGroupTotal = 0;

				if (loveGroupCanLoad) {
					// Offline: a toast is shown and the adapter stays empty, so reopening the tab
					// tries again.
					if (!NetworkUtil.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(),
								R.string.no_network,
								Toast.LENGTH_SHORT).show();
					} else {
						loadingProgressLayout.setVisibility(View.GONE);
						
						loveGroupCanLoad = false;
						new AsyncTask<Object, Integer, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								List<JsonUserLoveGroup> result = null;
								if (currentTab == 0) {
									result = null;
								} else {
				
									// If loveGroups already holds items (e.g. from
									// loadLoveGroups), the first 20 are sliced locally. Otherwise
									// the first server page is fetched with cursor 0; it sets the
									// cursor to its last item's createTime and becomes loveGroups.
									if (getLoveGroups() != null && getLoveGroups().size() > 0) {
										loveGroupTotal = getLoveGroups().size();
										loveGroupPageStart = 0;
										loveGroupPageEnd = 20 > loveGroupTotal ? loveGroupTotal : 20;
										result = getLoveGroups().subList(loveGroupPageStart, loveGroupPageEnd);
									} else {  //本地没有数据时从服务器获取
										ReturnIInterestListInfo resp;
										GroupApi api = new GroupApi();
										resp = api.getUserLoveGroupList(getContext(), 0);
										if (resp == null|| resp.getResult() != ResultCode.SUCCESS.getCode()) {
										} else {
											result = resp.getList();
											loveGroupServerCount = resp.getCount();
											// if have data, init cursor
											if (result != null && result.size() > 0) {
												loveGroupCursor = resp.getList().get(result.size() - 1).getCreateTime();
												loveGroups = result;
											}
										}
										
									}
								}
								// The page is dropped if the user moved to tab 0 while the task
								// ran.
								if (currentTab == 0) {
									result = null;
								}

								return result;
							}

							@Override
							protected void onPostExecute(Object result) {
								List<JsonUserLoveGroup> list = (List<JsonUserLoveGroup>) result;
								
								// The hint is hidden first and shown again only for an empty page
								// while tab 1 is shown.
								addInterestedGroupLayout.setVisibility(View.GONE);
								
								if (list != null) {
									if(list.size() == 0){
										
										//没有喜欢的圈子时显示前往专题区的提示
										if(currentTab == 1){
											addInterestedGroupLayout.setVisibility(View.VISIBLE);
										}
										
									}else {
										
										// 載入封面圖片...
										if (NetworkUtil.isNetworkAvailable(getContext())) {
											loveGroupCoverQueue.stop();

											for (int i = 0; i < list.size(); i++) {
												String coverPicName = list.get(i).getCoverPic();
												if (!FileStorage.isCachedFile(coverPicName)) {
													loveGroupCoverQueue.addLoadItem(coverPicName,
															list.get(i).getId(),
															0);
												}
											}

											loveGroupCoverQueue.start();
										}

										loveGroupAdapter.addGroups(list);
										loveGroupAdapter.notifyDataSetChanged();
									}

									if (list.size() >= 20) {
										loveGroupHasMore = true;
									} else {
										loveGroupHasMore = false;
									}

								} else {  
									
									loveGroupHasMore = false;
								}
								
								if (currentTab == 1) {
									listView.onPageLoaded(loveGroupHasMore);
								}
								loveGroupCanLoad = true;
								
								//隐藏加载图像
								loadingProgressLayout.setVisibility(View.GONE);
								overlayLayout.setVisibility(View.GONE);
								
								super.onPostExecute(list);
							}
						}.execute();
					}
				}//end if (loveGroupCanLoad)
			}

			break;
		}
	}
	
	// default scroll load
	final void loadMoreGroups() {
		if (groupCanLoad) {
			groupCanLoad = false;
			groupMoreTask = new AsyncTask<Object, Integer, Object>() {
				
			
				@Override
				protected Object doInBackground(Object... params) {
					List<JsonGroup> result = null;
						if (getGroups() != null && groupPageEnd < groupTotal) {
							groupPageStart = groupPageEnd;
							groupPageEnd = groupPageStart + 20 > groupTotal ? groupTotal : groupPageStart + 20;
							result = getGroups().subList(groupPageStart,groupPageEnd);
						} else {
							// Once groups is exhausted an empty page comes back, so the footer
							// turns off.
							result = new ArrayList<JsonGroup>();
						}
					return result;
				}

				@Override
				protected void onPostExecute(Object result) {
					List<JsonGroup> list = (List<JsonGroup>) result;
					if (groupMoreTask != this) {
						return;
					}
					groupMoreTask = null;

					if (list != null) {
						if (NetworkUtil.isNetworkAvailable(getContext())) {
							groupCoverQueue.stop();
							for (int i = 0; i < list.size(); i++) {
								String coverPicName = list.get(i).getCoverPic();
								if (!FileStorage.isCachedFile(coverPicName)) {
									groupCoverQueue.addLoadItem(coverPicName,list.get(i).getId(), 0);
								}
							}
							groupCoverQueue.start();
						}
						
						groupAdapter.addGroups(list);
						groupAdapter.notifyDataSetChanged();

						if (NetworkUtil.isNetworkAvailable(getContext())) {
							groupCoverQueue.stop();
							for (int i = 0; i < list.size(); i++) {
								String coverPicName = list.get(i).getCoverPic();
								if (!FileStorage.isCachedFile(coverPicName)) {
									groupCoverQueue.addLoadItem(coverPicName,list.get(i).getId(), 0);
								}
							}
							groupCoverQueue.start();
						}
						//每页20个
						if (list.size() >= 20) {
							groupHasMore = true;
						} else {
							groupHasMore = false;
						}

					} else {
						groupHasMore = false;
					}
					if (currentTab == 0) {
						listView.onPageLoaded(groupHasMore);
					}
					groupCanLoad = true;
					
					super.onPostExecute(list);
				}
			}.execute();
		}

	}

	/**
	 * Takes local slices of loveGroups until loveGroupPageEnd reaches loveGroupTotal, then asks
	 * the server for the page after loveGroupCursor. Offline it shows a toast and leaves the flags
	 * unchanged.
	 */
	final void loadMoreLoveGroups() {
		if (loveGroupCanLoad) {
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(),R.string.no_network,Toast.LENGTH_SHORT).show();

			} else {
				loveGroupCanLoad = false;
				loveGroupMoreTask = new AsyncTask<Object, Integer, Object>() {
					// Holds a non-empty server page until onPostExecute, so the cursor and
					// loveGroups change on the UI thread and only while the task is still current.
					List<JsonUserLoveGroup> serverPage;

					/*本地数据分页用完后从服务器获取*/
					@Override
					protected Object doInBackground(Object... params) {
						List<JsonUserLoveGroup> result = null;
							// loveGroupTotal is set only when switchTab slices loveGroups, and
							// pages appended here do not raise it. So once the local slices reach
							// it, every later call goes to the server.
							if (getLoveGroups() != null&& getLoveGroups().size() > loveGroupPageEnd
									&& loveGroupPageEnd < loveGroupTotal) {
								loveGroupPageStart = loveGroupPageEnd;
								loveGroupPageEnd = loveGroupPageStart + 20> loveGroupTotal ? loveGroupTotal: loveGroupPageStart + 20;
								result = getLoveGroups().subList(loveGroupPageStart,loveGroupPageEnd);
							} else {
								ReturnIInterestListInfo resp;
								GroupApi api = new GroupApi();
						
								resp = api.getUserLoveGroupList(getContext(),
										loveGroupCursor);
								if (resp == null|| resp.getResult() != ResultCode.SUCCESS.getCode()) {
								} else {
									result = resp.getList();
									loveGroupServerCount = resp.getCount();
									if (result != null && result.size()> 0) {
										serverPage = result;
									}
								}
							}

						return result;
					}

					@Override
					protected void onPostExecute(Object result) {
						List<JsonUserLoveGroup> list = (List<JsonUserLoveGroup>) result;

						// A task dropped by clearData leaves the lists, cursor and flags alone.
						if (loveGroupMoreTask != this) {
							return;
						}
						loveGroupMoreTask = null;
						if (serverPage != null) {
							// The next request continues after the createTime of the last item
							// received.
							loveGroupCursor = serverPage.get(serverPage.size() - 1).getCreateTime();
							loveGroups.addAll(serverPage);
						}

						// An empty or failed page ends paging for loved groups until clearData and
						// a new first load.
						if (list != null && list.size() > 0) {
							if (NetworkUtil.isNetworkAvailable(getContext())) {
								loveGroupCoverQueue.stop();
								for (int i = 0; i < list.size(); i++) {
									String coverPicName = list.get(i).getCoverPic();
									if (!FileStorage.isCachedFile(coverPicName)) {
										loveGroupCoverQueue.addLoadItem(coverPicName,list.get(i).getId(), 0);
									}
								}
								loveGroupCoverQueue.start();
							}
							loveGroupAdapter.addGroups(list);
							loveGroupAdapter.notifyDataSetChanged();

							if (NetworkUtil.isNetworkAvailable(getContext())) {
								loveGroupCoverQueue.stop();
								for (int i = 0; i < list.size(); i++) {
									String coverPicName = list.get(i).getCoverPic();
									if (!FileStorage.isCachedFile(coverPicName)) {
										loveGroupCoverQueue.addLoadItem(coverPicName,list.get(i).getId(), 0);
									}
								}
								loveGroupCoverQueue.start();
							}
							if (list.size() >= 20) {
								loveGroupHasMore = true;
							} else {
								loveGroupHasMore = false;
							}
						} else {
							loveGroupHasMore = false;
						}
						if (currentTab == 1) {
							listView.onPageLoaded(loveGroupHasMore);
						}
						loveGroupCanLoad = true;
						super.onPostExecute(list);
					}
				}.execute();
			}
		}

	}

	/**
	 * 删除我创建的圈子, 并更新圈子数量
	 */
	public void removeGroupAt(int id) {
		if (groupAdapter != null) {
			
			groupAdapter.removeGroupById(id);
			
			userForm.setMyGroupsNum(userForm.getMyGroupsNum() - 1);
			//显示我创建的
			createTab.setText(getContext().getString(
					R.string.me_create)
					+ "(" + userForm.getMyGroupsNum() + ")");
		}
		
		if(groupAdapter.getGroups().size() == 0){
			loadMoreGroups();
		}
	}

	/**
	 * Same as removeGroupAt for loved groups; the refill call is inside the adapter check.
	 */
	public void removeLoveGroupAt(int id) {   //我喜欢的
		if (loveGroupAdapter != null) {
			loveGroupAdapter.removeGroupById(id);

			userForm.setLoveGroupsNum(userForm.getLoveGroupsNum() - 1);
			//显示我喜欢的个数
			likeTab.setText(getContext().getString(
					R.string.i_love_group_title)
					+ "("
					+ userForm.getLoveGroupsNum() + ")");
			
			//列表为空时加载下一页
			if(loveGroupAdapter.getGroups().size() == 0){
				loadMoreLoveGroups();
			}
		}
	}

	/**
	 * 用户关注数减一
	 */
	public void decreaseAttentionNum() {
		userForm.setAttentionNum(userForm.getAttentionNum() - 1);
		attentionNumView.setText(userForm.getAttentionNum() + "");
	}

	/**
	 * Adds one to the form's follow count and shows it; like the other count methods it needs
	 * userForm to be set.
	 */
	public void increaseAttentionNum() {
		userForm.setAttentionNum(userForm.getAttentionNum() + 1);
		attentionNumView.setText(userForm.getAttentionNum() + "");
	}

	//回收释放视图图片资源
	public void recycleImages() { 
		recycleLoveGroupImages();
		recycleGroupImages();
	}
	
	/**
	 * Recycles both bitmap caches, empties the source lists and adapters, marks both tabs as
	 * having no more pages, and turns the list footer off. Page indices are not reset here;
	 * switchTab resets them when it finds an empty adapter.
	 */
	public void clearData (){
		recycleGroupImages();
		recycleLoveGroupImages();
		
		if (groups != null) {
			groups.clear();
			groups = null;
		}
		
		if (loveGroups != null) {
			loveGroups.clear();
			loveGroups = null;
		}
		
		if (groupAdapter != null) {
			groupAdapter.clearGroups();
		}
		if (loveGroupAdapter != null) {
			loveGroupAdapter.clearGroups();
		}

		loveGroupHasMore = false;
		groupHasMore = false;
		
		// Dropping the reference makes the running task fail its identity check, and reopening the
		// flag lets a new load start at once.
		if (loveGroupMoreTask != null) {
			loveGroupMoreTask = null;
			loveGroupCanLoad = true;
		}
		if (groupMoreTask != null) {
			groupMoreTask = null;
			groupCanLoad = true;
		}
		
		listView.onPageLoaded(false);
	}
	
	/**
	 * Walks the adapter's items from the end and recycles each cached bitmap, then clears the
	 * whole map, including entries whose ids are no longer listed.
	 */
	private void recycleLoveGroupImages() {
		List<JsonUserLoveGroup> loveList = loveGroupAdapter.getGroups();
		if (loveList != null) {
			for (int k = loveList.size() - 1; k >= 0; k--) {
				if (k <= loveList.size() - 1) {
					int groupId = loveList.get(k).getId();
					recycleLoveGroupBitmap(groupId);
				}
			}
			loveGroupBitmapCache.clear();
			loveGroupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same as recycleLoveGroupImages, for created groups and groupBitmapCache.
	 */
	private void recycleGroupImages() {
		List<JsonGroup> List = groupAdapter.getGroups();
		if (List != null) {
			for (int k = List.size() - 1; k >= 0; k--) {
				if (k <= List.size() - 1) {
					int groupId = List.get(k).getId();
					recycleGroupBitmap(groupId);
				}
			}
			groupBitmapCache.clear();
			groupAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Offline, nothing is cleared. Otherwise state is cleared first so the new loads fill empty
	 * adapters; then the overlay is shown, the first loved page is fetched, and the user center
	 * reloads, which leads back into switchTab.
	 */
	public void refresh() {
		
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(),R.string.no_network,Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		clearData();
		
		overlayLayout.setVisibility(View.VISIBLE);
		loadLoveGroups();
		
		reloadData();
		
	}
	
	/**
	 * 前往专题区
	 */
	final OnClickListener tagTabClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			
			//check 3G available
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				
				Toast.makeText(getContext(), R.string.no_network,Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Switches the main tab host to index 1 and, if a TagMainActivity exists, calls its
			// restoreTagView(true).
			MainTabActivity.getInstance().getTabHostView().setCurrentTab(1);
			
			if(TagMainActivity.getInstance() != null){
				TagMainActivity.getInstance().restoreTagView(true);
			}
			
		}} ;
	
	/**
	 * 点击评论按钮
	 */
	final OnClickListener commentClickListener = new OnClickListener(){

		// Starts CommentActivity for a result with request code 0 on the host activity.
		@Override
		public void onClick(View v) {
			// check 3G available
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,Toast.LENGTH_SHORT).show();
				return;
			}	else {
				// go to CommentActivity
				Intent intent = new Intent(getContext(), CommentActivity.class);
				((Activity) getContext()).startActivityForResult(intent, 0);
			}
			
		}};
	
		/**
		 * 点击新建圈子按钮
		 */
	final OnClickListener newGroupClickListener = new OnClickListener(){

		// Starts ChooseMasterplateActivity with a "type" extra of 110 and request code 109, then
		// records the new-group event with ActivityTracker.
		@Override
		public void onClick(View arg0) {
			// go to ChooseMasterplateActivity
			
			// check 3G available
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent((Activity) hostContext,ChooseMasterplateActivity.class);
				intent.putExtra("type", 110);
				((Activity) hostContext).startActivityForResult(intent,109);
			
				ActivityTracker.trackEvent((Activity) hostContext, AppState.newGroupBtnEvent);
		}};
		
		final OnClickListener inviteFriendsClickListener = new OnClickListener() {
			
			// Unlike the other listeners this one has no network check.
			@Override
			public void onClick(View v) {
				// go to InviteFriendsActivity
				Intent intent = new Intent((Activity) hostContext, InviteFriendsActivity.class);
				((Activity) hostContext).startActivity(intent);
			}
		};
		
		/**
		 * 点击 喜欢 画面转到 MyInterestListActivity
		 */
		final OnClickListener interestingClickListener = new OnClickListener() {
			
			// Passes the form's interest count as "totalCount" and the resolved user id as
			// "curUserId".
			@Override
			public void onClick(View v) {
				// go to MyInterestList
				Intent intent = new Intent(getContext(),MyInterestListActivity.class);
				intent.putExtra("totalCount", userForm.getInterestNum());
				
				int userId = AppState.settingValue;
				userId = (userId == 0) ? AppState
						.getSmsSetting(hostContext)
						: userId;
						
				intent.putExtra("curUserId", userId);
				((Activity) getContext()).startActivity(intent);
			}
		};
		
		/**
		 * 用户粉丝点击事件
		 */
		final OnClickListener fansClickListener = new OnClickListener() {
			
			// Opens FansAttentionActivity on its tab 1 with the resolved user id;
			// attentionClickListener opens the same activity with tab 0.
			@Override
			public void onClick(View v) {
				
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(hostContext, FansAttentionActivity.class);
					intent.putExtra("currentTab", 1);
					
					int userId = AppState.settingValue;
					userId = (userId == 0) ? AppState
							.getSmsSetting(hostContext)
							: userId;
					intent.putExtra("userId", userId);
					((Activity) hostContext).startActivity(intent);
				}
			}
		};
		
		/**
		 * 用户关注点击事件
		 */
		final OnClickListener attentionClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(hostContext, FansAttentionActivity.class);
					intent.putExtra("currentTab", 0);
					
					int userId = AppState.settingValue;
					userId = (userId == 0) ? AppState
							.getSmsSetting(hostContext)
							: userId;
					
					intent.putExtra("userId", userId);
					((Activity) hostContext).startActivity(intent);
				}
			}
		};

		final OnClickListener messageClickListener = new OnClickListener() {
			
			// Opens the conversation list through getContext(); offline it only shows a toast.
			@Override
			public void onClick(View v) {
				//check 3G available
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					// 进入对话页面
					Intent intent = new Intent(getContext(),
							MessageConversationListActivity.class);
					getContext().startActivity(intent);
				}
				
			}
		};
		
		
		/**
		 * 点击用户名或头像
		 */
		final OnClickListener profileClickListener = new OnClickListener() {
			
			// Settings are opened through PersonalListActivity's static instance.
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				} else {
					PersonalListActivity.getInstance().openSettings();
				}
			}
		};
		
	//切换tabGroup
	final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		// For the loved tab the hint is shown when the adapter is still empty just after
		// switchTab. Since that load runs in the background it is usually empty at first, and the
		// load's onPostExecute hides the hint again if items arrive. Unknown ids return without
		// touching the hint.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_btn_create:
				switchTab(0);
				break;
			case R.id.radio_btn_like:
				//加载我喜欢的第一批数据
				switchTab(1);	
				
				if(loveGroupAdapter != null && loveGroupAdapter.getGroupCount() == 0){
					addInterestedGroupLayout.setVisibility(View.VISIBLE);
					return;
				}
				break;
			default:
				return;
			}
			
			addInterestedGroupLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Fetches the first loved-group page from the server with cursor 0, even when loveGroups
	 * already has items; it replaces loveGroups and resets the cursor. Unlike switchTab it does
	 * not check the tab or call onPageLoaded.
	 */
	public void loadLoveGroups() {
		if (loveGroupCanLoad) {
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(),R.string.no_network,Toast.LENGTH_SHORT).show();

			} else {
				loveGroupCanLoad = false;
				new AsyncTask<Object, Integer, Object>() {

					@Override
					protected Object doInBackground(Object... params) {
						List<JsonUserLoveGroup> result = null;

						ReturnIInterestListInfo resp;
						GroupApi api = new GroupApi();
						
						resp = api.getUserLoveGroupList(getContext(), 0);
						if (resp == null|| resp.getResult() != ResultCode.SUCCESS.getCode()) {
						} else {
							result = resp.getList();
							loveGroupServerCount = resp.getCount();
							// if have data, init cursor
							if (result != null && result.size() > 0) {
								loveGroupCursor = resp.getList().get(result.size() - 1).getCreateTime();
								loveGroups = result;
							}
						}

						return result;
					}

					@Override
					protected void onPostExecute(Object result) {
						List<JsonUserLoveGroup> list = (List<JsonUserLoveGroup>) result;
						addInterestedGroupLayout.setVisibility(View.GONE);
						if (list != null) {
							if(list.size() == 0){
								
								if(currentTab == 1){
									addInterestedGroupLayout.setVisibility(View.VISIBLE);
								}
								
							}else {
								
								// 載入封面圖片...
								if (NetworkUtil.isNetworkAvailable(getContext())) {
									loveGroupCoverQueue.stop();

									for (int i = 0; i < list.size(); i++) {
										String coverPicName = list.get(i).getCoverPic();
										if (!FileStorage.isCachedFile(coverPicName)) {
											loveGroupCoverQueue.addLoadItem(coverPicName,
													list.get(i).getId(),
													0);
										}
									}

									loveGroupCoverQueue.start();
								}

								loveGroupAdapter.addGroups(list);
								loveGroupAdapter.notifyDataSetChanged();
							}
							//数据20个为分页限值
							if (list.size() >= 20) {
								loveGroupHasMore = true;
							} else {
								loveGroupHasMore = false;
							}

						} else {  
							loveGroupHasMore = false;
						}
						
						loveGroupCanLoad = true;
						
						super.onPostExecute(list);
						
					}
				}.execute();
			}
		}//end if loveGroupCanLoad
	}

	/**
	 * The same first-page slice as in switchTab's tab 0, but with no tab checks and without
	 * touching the overlay or the list footer.
	 */
	private void loadFirstGroupPage() {
		if (groupCanLoad) {
			groupCanLoad = false;
			new AsyncTask<Object, Integer, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					List<JsonGroup> result = null;
					if (getGroups() != null) {
						groupTotal = getGroups().size();  //一页20个
						groupPageStart = 0;
						groupPageEnd = 20> groupTotal ? groupTotal : 20;
						result = getGroups().subList(groupPageStart,groupPageEnd);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Object result) {
					List<JsonGroup> list = (List<JsonGroup>) result;

					if (list != null) {
						// load cover pic
						if (NetworkUtil.isNetworkAvailable(getContext())) {
							groupCoverQueue.stop();
							for (int i = 0; i < list.size(); i++) {
								String coverPicName = list.get(i).getCoverPic();
								if (!FileStorage.isCachedFile(coverPicName)) {
									groupCoverQueue.addLoadItem(coverPicName,list.get(i).getId(), 0);
								}
							}
							groupCoverQueue.start();
						}
						groupAdapter.addGroups(list);
						groupAdapter.notifyDataSetChanged();

						if (list.size() >= 20) {
							groupHasMore = true;
						} else {
							groupHasMore = false;
						}
					} else {
						groupHasMore = false;
					}
					groupCanLoad = true;
					
					super.onPostExecute(list);
				}
			}.execute();
		}
	}
	
	/**
	 * These are the adapters' own lists, i.e. what is on screen, as opposed to the source lists
	 * behind getGroups and getLoveGroups.
	 */
	public List<JsonGroup> getDisplayedGroups() {
		return groupAdapter.getGroups();
	}

	public List<JsonUserLoveGroup> getDisplayedLoveGroups() {
		return loveGroupAdapter.getGroups();
	}

	/**
	 * Keeps the visible rows plus a margin and recycles cached bitmaps outside it. Example: first
	 * visible 5 and last visible 9 give topPos 4 and bottomPos 10; items 0–3 go through
	 * recycleBitmaps, which clears both caches, and items 11 onward are removed from the current
	 * tab's cache.
	 */
	public void releaseOffscreenImages() {
		if (currentTab == 0) {
			if (groupAdapter.getCount() > 0) {
				int topPos = listView.getFirstVisiblePosition() - 1;
				
				int bottomPos = listView.getLastVisiblePosition() + 1;

				for (int h = 0; h < topPos; h++) {
					if (h <= groupAdapter.getGroups().size() - 1) {
						int groupId = groupAdapter.getGroups().get(h).getId();
						recycleBitmaps(groupId);
					} 
				}

				for (int h = bottomPos + 1; h < groupAdapter.getCount(); h++) {
					if (h >= 0 && h <= groupAdapter.getCount() - 1) {
						int groupId = groupAdapter.getGroups().get(h).getId();
						recycleGroupBitmap(groupId);
					} 
				}
				groupAdapter.notifyDataSetChanged();

			}
		} else if (currentTab == 1) {
			if (loveGroupAdapter.getCount() > 0) {
				int topPos = listView.getFirstVisiblePosition() - 1;
				int bottomPos = listView.getLastVisiblePosition() + 1;

				for (int k = 0; k < topPos; k++) {
					if (k <= loveGroupAdapter.getGroups().size() - 1) {
						int groupId = loveGroupAdapter.getGroups().get(k).getId();
						recycleBitmaps(groupId);
					} 
				}

				for (int k = bottomPos + 1; k < loveGroupAdapter.getCount(); k++) {
					if (k >= 0 && k <= loveGroupAdapter.getCount() - 1) {
						int groupId = loveGroupAdapter.getGroups().get(k).getId();
						recycleLoveGroupBitmap(groupId);
					} 
				}
				loveGroupAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Removes this id from both caches, since an id is looked up in each map on its own.
	 */
	private void recycleBitmaps(int groupId) {
		recycleLoveGroupBitmap(groupId);
		recycleGroupBitmap(groupId);
	}

	/**
	 * The entry is always removed; the bitmap is recycled only if its soft reference still holds
	 * one. The adapter's next redraw then has no cached bitmap for that id.
	 */
	private void recycleGroupBitmap(int groupId) {
		if (groupBitmapCache.get(groupId) != null) {
			SoftReference<Bitmap> ref = groupBitmapCache.get(groupId);
			Bitmap map = ref.get();
			if (map != null) {
				groupBitmapCache.remove(groupId);
				map.recycle();
		
			} else {
				groupBitmapCache.remove(groupId);
			}
		}
	}

	/**
	 * Same as recycleGroupBitmap, for loveGroupBitmapCache.
	 */
	private void recycleLoveGroupBitmap(int groupId) {
		if (loveGroupBitmapCache.get(groupId) != null) {
			SoftReference<Bitmap> ref = loveGroupBitmapCache.get(groupId);
			Bitmap map = ref.get();
			if (map != null) {
				loveGroupBitmapCache.remove(groupId);
				map.recycle();
			} else {
				loveGroupBitmapCache.remove(groupId);
			}
		}
	}

}
