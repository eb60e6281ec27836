/*
 * Shows another user's profile inside a FrameLayout. The top of the page is a header with the
 * avatar, name, counts, a follow button and a private-letter entry. Below it is a two-tab list of
 * the groups the user created and the groups they liked, paged 20 at a time. loadUserInfo or
 * reload fetches the profile on an AsyncTask, fills the header, builds createdGroups from the
 * profile's public groups, then sets up the shown tab and loads its first page. Liked groups come
 * from the server through loadLikedGroups and onLoadMore, which uses lastCreateTime as the cursor.
 * Cover downloads go through one LoadQueue per tab. Decoded bitmaps sit in soft-reference maps
 * that are shared with the adapters and recycled on tap or by recycleImages.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.meltalia.duanqu.ChooseMasterplateActivity;
import com.meltalia.duanqu.FansAttentionActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.MessageListActivity;
import com.meltalia.duanqu.MyInterestListActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.LoveGroupAdapter;
import com.meltalia.duanqu.adapter.UnloveGroupAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnAttentionInfo;
import com.meltalia.duanqu.data.ReturnIInterestListInfo;
import com.meltalia.duanqu.data.ReturnPersonInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.PersonalUserForm;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.UserApi;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every constructor runs initView, so the view tree exists as soon as the object is built. The
 * profile data, tab counts and rows only appear after loadUserInfo or reload has run.
 */
public class OtherHomepageView extends FrameLayout {
	
	/**
	 * createdStart and createdEnd bound the slice of createdGroups already handed to
	 * createdAdapter. createdTotal is the list size taken when the first page is cut. For 45
	 * public groups the pages are 0 to 20, 20 to 40 and then 40 to 45.
	 */
	int createdEnd = 0;
	int createdStart = 0;
	int createdTotal = 0;
	/**
	 * likedStart, likedEnd and likedTotal play the same role for likedGroups, but only for rows
	 * fetched earlier. Once likedEnd reaches likedTotal, further liked pages come from the server
	 * instead of from a slice.
	 */
	int likedEnd = 0;
	int likedStart = 0;
	int likedTotal = 0;
	/**
	 * 0 selects the created tab and 1 the liked tab. Background tasks read it again after their
	 * work, so a result for a tab the user has already left can be dropped.
	 */
	int tabIndex = 0;
	/**
	 * Id of the profile owner, set by loadUserInfo. It is passed to the liked-group request and to
	 * the interest, fans and attention screens.
	 */
	int userId;
	Context context;
	UnloveGroupAdapter likedAdapter;
	LoveGroupAdapter createdAdapter;
	LoadMoreListView listView;
	/**
	 * Copied from the loaded profile so the interest screen can be given the total count.
	 */
	private int interestNum;
	private ImageView avatarSetImage;
	private ImageView commentImage;
	
	/**
	 * Each flag is cleared when a page task for its tab starts and set again at the end of that
	 * task's onPostExecute. This stops a second scroll or tab switch from starting an overlapping
	 * load for the same tab.
	 */
	boolean canLoadLiked = true;
	boolean canLoadCreated = true;
	/**
	 * Outcome of the last page load per tab. It is passed to listView.onPageLoaded, which decides
	 * whether the list offers another page.
	 */
	boolean hasMoreLiked = true;
	boolean hasMoreCreated = true;
	
	/**
	 * createdGroups is built in loadUserInfo from the profile's groups and then sliced into pages.
	 * likedGroups holds the rows the server returned for the liked tab, which grow as later pages
	 * arrive.
	 */
	List<JsonUserLoveGroup> createdGroups;
	List<JsonUserLoveGroup> likedGroups;
	
	/**
	 * One download queue per tab. Each queue's listener saves finished cover images and refreshes
	 * the adapter of that tab.
	 */
	LoadQueue likedLoadQueue;
	LoadQueue createdLoadQueue;
	/**
	 * Map from group id to a soft reference of a decoded cover bitmap. initView passes these maps
	 * to the adapters through setBitmapCache, and the recycle methods below remove their entries
	 * and recycle the bitmaps.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> likedImageCache;
	private HashMap<Integer, SoftReference<Bitmap>> createdImageCache;
	/**
	 * Last avatar bitmap produced, either from the cached file or from a fresh download.
	 */
	Bitmap avatarBitmap;
	
	/**
	 * The selected tab's text gets tabDownColor and the other tab's text gets tabOnColor.
	 */
	ColorStateList tabOnColor;
	ColorStateList tabDownColor;
	
	//头像
	ImageView avatarImage;	
	//名字
	private TextView nickNameText;	
	//关注
	private LinearLayout attentionLayout;
	private TextView attentionNumText;
	//粉丝
	private LinearLayout thinBeanLayout;
	TextView thinBeanNumText;
	//有趣
	private LinearLayout interestingLayout;
	private TextView interestingNumText;
	private TextView interestingText;
	//私信
	private LinearLayout privateLetterLayout;
	private LinearLayout sendLetterLayout;
	private TextView privateLetterText;
	private TextView privateLetterNumText;
	
	//我创建的，我喜欢的
	private LinearLayout tabChooseLayout;
	private RadioGroup tabRadioGroup;
	private RadioButton createRadioButton;
	private RadioButton likeRadioButton;
	
	//加载进度
	RelativeLayout progressLayout;
	//标题栏
	private RelativeLayout titleLayout;
	//上部分信息
	private LinearLayout topLayout;
	private Button leftButton;
	//右边无用的
	private Button commentNumButton;
	
	//是否关注按钮
	Button attentionButton;
	
	/**
	 * Supplied from outside through setLoadingLayout. Its visibility is set without a null check
	 * in loadUserInfo, reload and the tab handlers.
	 */
	RelativeLayout loadingLayout;
	
	/**
	 * Profile of the shown user, filled by loadUserInfo. The follow, unfollow and letter handlers
	 * read it and update its follow state and fan count. The follow button ignores taps while it
	 * is still null.
	 */
	PersonalUserForm userForm;
	
	/**
	 * Dialog shown during a follow or unfollow request; dismissProgressDialog later hands it back
	 * to the activity to close.
	 */
	private ProgressDialog progressDialog;
	public OtherHomepageView(Context context) {
		super(context);
		initView(context);
	}
	
	public OtherHomepageView(Context context,AttributeSet attrs) {		
		super(context, attrs);
		initView(context);
		
	}
	
	public OtherHomepageView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public List<JsonUserLoveGroup> getCreatedGroups() {
		return createdGroups;
	}

	public List<JsonUserLoveGroup> getLikedGroups() {
		return likedGroups;
	}
	
	/**
	 * Must be called before loadUserInfo, reload or a tab change, since each of them sets the
	 * visibility of loadingLayout directly.
	 */
	public void setLoadingLayout(RelativeLayout loadingLayout) {
		this.loadingLayout = loadingLayout;
	}
	/**
	 * Builds every part that does not depend on the user: the per-tab caches, queues and adapters,
	 * the title bar, the header with counts and tabs, and the paging and tap listeners. The
	 * context must be an Activity, because the header is inflated through
	 * Activity.getLayoutInflater and the click handlers cast it.
	 */
	private void initView(Context context) {
		this.context = context;
		likedImageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		likedLoadQueue  = new LoadQueue(context, null, new LikedImageListener());
	
		createdImageCache = new HashMap<Integer, SoftReference<Bitmap>>();
		createdLoadQueue  = new LoadQueue(context, null, new CreatedImageListener());
		
		createdAdapter = new LoveGroupAdapter(getContext());
		likedAdapter = new UnloveGroupAdapter(getContext());		
				  
		// The adapters get the same map objects that the recycle methods clear, so entries removed
		// here are removed from the maps the adapters were given.
		createdAdapter.setBitmapCache(createdImageCache);
		likedAdapter.setBitmapCache(likedImageCache);		
		
		Resources res = getResources();
		tabOnColor = res.getColorStateList(R.color.person_tab_on);
		tabDownColor = res.getColorStateList(R.color.person_tab_down);
		
		// The root layout carries the title bar and the paging list. It is inflated without a
		// parent and then added to this FrameLayout at full width and height.
		View convertView = LayoutInflater.from(context).inflate(R.layout.personal_list_view, null);
		titleLayout = (RelativeLayout) convertView.findViewById(R.id.personal_tob_title);
		
		leftButton = (Button) convertView.findViewById(R.id.leftBtn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(backClickListener);
		
		// The button starts in the not-followed look. loadUserInfo switches it once the follow
		// state is known.
		attentionButton = (Button) convertView.findViewById(R.id.friend_invite_btn);
		attentionButton.setOnClickListener(attentionClickListener);
		attentionButton.setBackgroundResource(R.drawable.other_add_attention);
		
		commentNumButton = (Button) convertView.findViewById(R.id.comment_Num);
		commentNumButton.setVisibility(View.GONE);
		
		commentImage = (ImageView) convertView.findViewById(R.id.comment_Image);
		commentImage.setVisibility(View.GONE);
		
		progressLayout = (RelativeLayout) convertView.findViewById(R.id.loading_progress);
		progressLayout.setVisibility(View.GONE);
		
		listView = (LoadMoreListView) convertView.findViewById(R.id.personal_list);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		
		// The profile header goes into the list as its header view, so it scrolls together with
		// the group rows.
		View topView = ((Activity)context).getLayoutInflater().inflate(R.layout.personal_list_top_view_demo, null,false);
		topLayout = (LinearLayout) topView.findViewById(R.id.personal_top_layout);
		
		nickNameText = (TextView) topView.findViewById(R.id.userName);
		avatarImage = (ImageView) topView.findViewById(R.id.userAvatar);
		avatarSetImage = (ImageView) topView.findViewById(R.id.user_avatar_set);
		avatarSetImage.setVisibility(View.GONE);

		////全部区域
		interestingLayout = (LinearLayout) topView.findViewById(R.id.interesting_linear);
		interestingNumText = (TextView) topView.findViewById(R.id.interestingNum);
		interestingText = (TextView) topView.findViewById(R.id.interesting);
		interestingLayout.setOnClickListener(interestClickListener);
		interestingText.setOnClickListener(interestClickListener);
		interestingNumText.setOnClickListener(interestClickListener);
		
		attentionLayout = (LinearLayout) topView.findViewById(R.id.attentionlinear);
		attentionNumText = (TextView) topView.findViewById(R.id.attentionNum);		
		attentionLayout.setOnClickListener(attentionLinkListener);
		attentionNumText.setOnClickListener(attentionLinkListener);
		
		thinBeanLayout = (LinearLayout) topView.findViewById(R.id.thinBeanlinear);
		thinBeanNumText = (TextView) topView.findViewById(R.id.thinBeanNum);
		thinBeanLayout.setOnClickListener(thinBeanClickListener);
		thinBeanNumText.setOnClickListener(thinBeanClickListener);

		
		privateLetterLayout = (LinearLayout)topView.findViewById(R.id.privateLetterlinear);
		privateLetterNumText = (TextView) topView.findViewById(R.id.privateLetterNum);
		// On another user's page the unread letter count is hidden, and the entry is relabelled
		// for sending a letter.
		privateLetterNumText.setVisibility(View.GONE);
		privateLetterText = (TextView) topView.findViewById(R.id.privateLetter);
		privateLetterText.setText(R.string.send_letter_other);
		
		sendLetterLayout = (LinearLayout) topView.findViewById(R.id.send_privateLetter);
		sendLetterLayout.setVisibility(View.VISIBLE); 
		
		privateLetterLayout.setBackgroundResource(R.drawable.person_letter_have_bg);
		privateLetterLayout.setOnClickListener(letterClickListener);
		privateLetterText.setOnClickListener(letterClickListener);
		 
		sendLetterLayout.setOnClickListener(letterClickListener);
		
		tabChooseLayout = (LinearLayout) topView.findViewById(R.id.person_tab_choose_bg);
		tabRadioGroup = (RadioGroup) topView.findViewById(R.id.personal_radioGroup);

		
		// Tab labels start without counts. loadUserInfo appends the group totals in brackets.
		createRadioButton = (RadioButton) topView.findViewById(R.id.radio_btn_create);
		createRadioButton.setText(getContext().getString(R.string.ta_create));
		likeRadioButton = (RadioButton) topView.findViewById(R.id.radio_btn_like);
		likeRadioButton.setText(getContext().getString(R.string.ta_like));

		tabRadioGroup.setOnCheckedChangeListener(tabChangeListener);
		listView.addHeaderWithLoading(topView);
	
		// Converts 15 density-independent pixels to pixels, for example 30 on a screen density of
		// 2.0, and passes the result to setLoadingPaddingBottom.
		int margin = (int) (15*AppState.getScreenDensity(context));
		listView.setLoadingPaddingBottom(margin);
		
		this.addView(convertView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		// Called by the list when the user scrolls to its end. It loads the next page of whichever
		// tab is shown, and each tab guards itself with its own canLoad flag.
		listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Created pages need no network check. They are slices of createdGroups, which
				// already arrived with the profile.
				if(tabIndex == 0) {
					if (canLoadCreated) {
						canLoadCreated = false;
						new AsyncTask<Object, Integer, List<JsonUserLoveGroup>>() {
							@Override
							protected List<JsonUserLoveGroup> doInBackground(Object... params) {
								List<JsonUserLoveGroup> moreList = null;
								// The tab is checked before and after the slice is taken. If the
								// user has moved to the liked tab, the slice is put back and null
								// is returned, so onPostExecute leaves it for a later load.
								if(tabIndex != 1){
									//load my created data
									if(createdEnd < createdTotal)
									{
										createdStart = createdEnd;
										// The next slice is 20 rows or whatever remains. With
										// createdTotal 45 and createdEnd 40, the slice runs from
										// 40 to 45.
										createdEnd = createdStart+20>createdTotal ? createdTotal:createdStart+20;
										moreList = getCreatedGroups().subList(createdStart, createdEnd);
									}else{
										// Past the end an empty list is returned. Its size of 0
										// then sets hasMoreCreated to false.
										moreList = new ArrayList<JsonUserLoveGroup>();
									}
									if(tabIndex == 1){
										if(moreList.size() > 0){
											createdEnd = createdStart;
										}
										return null;
									}
								}
								
								return moreList;
							}

							@Override
							protected void onPostExecute(
									List<JsonUserLoveGroup> result) {
								if (result != null) {
									// Covers not yet in the file cache are queued by group id, and
									// each finished download ends in CreatedImageListener. The
									// queue is stopped before items are added and restarted
									// afterwards. The same refill runs once more after the adapter
									// has received the rows.
									if (NetworkUtil.isNetworkAvailable(getContext())) {
										final int count1 = result.size();
										createdLoadQueue.stop();
										for (int i = 0; i < count1; i++) {
											String respPath  = result.get(i).getCoverPic();
											if (!FileStorage.isCachedFile(respPath)) {
												createdLoadQueue.addLoadItem(
													respPath, result.get(i)
																	.getId(), 0);
											}
										}		

										// 启动加载队列
										createdLoadQueue.start();
									}
									// Rows are appended to what the adapter already holds, so
									// successive pages accumulate in the list.
									createdAdapter.addGroups(result);
									createdAdapter.notifyDataSetChanged();
									if (NetworkUtil.isNetworkAvailable(getContext())) {
										final int count2 = result.size();
										createdLoadQueue.stop();
										for (int i = 0; i < count2; i++) {
											String respPath = result.get(i)
													.getCoverPic();
											if (!FileStorage
													.isCachedFile(respPath)) {
												createdLoadQueue
														.addLoadItem(
																respPath,
																result.get(i)
																		.getId(),
																0);
											}
										}

										// 启动加载队列
										createdLoadQueue.start();
									}
									// A full page of 20 is taken to mean more may follow. A
									// shorter page ends paging for this tab. After a null result,
									// paging goes on while rows remain.
									if (result.size() >= 20) {
										hasMoreCreated = true;
									} else {
										hasMoreCreated = false;
									}
								} else {
									hasMoreCreated = createdEnd < createdTotal;
								}
								// While the created tab is shown, the list is told whether to offer
								// another page before loading is allowed again.
								if (tabIndex == 0) {
									listView.onPageLoaded(hasMoreCreated);
								}
								// The flag is set again only after the list has been updated, so
								// another created page can start from the next scroll.
								canLoadCreated = true;
								super.onPostExecute(result);
							}
							
						}.execute();
					}
				}else if(tabIndex == 1){
					// load my liked data
					if(canLoadLiked)
					{						
						// The offline check runs before canLoadLiked is cleared, so a later scroll
						// can still try again.
						if(! NetworkUtil.isNetworkAvailable(getContext()))
		           		{
		        	    	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		        	    	return;
		           		}
						canLoadLiked = false;
						new AsyncTask<Object, Integer,List<JsonUserLoveGroup>>() {
							@Override
							protected List<JsonUserLoveGroup> doInBackground(Object... params) {
								List<JsonUserLoveGroup> moreList = null;
									// Rows fetched earlier but not yet shown are sliced first.
									// With likedTotal 25 and likedEnd 20, the slice runs from 20
									// to 25. The following call finds likedEnd equal to likedTotal
									// and asks the server instead.
									if(getLikedGroups() != null && getLikedGroups().size()>likedEnd && likedEnd < likedTotal)
									{
										likedStart = likedEnd;
										likedEnd = likedStart+20>likedTotal?likedTotal:likedStart+20;
										moreList = getLikedGroups().subList(likedStart, likedEnd);
									}
									else{
										GroupApi  groupApi = new GroupApi();
										// lastCreateTime, the create time of the last liked row
										// received, tells the server where to continue. New rows
										// are appended to likedGroups and the cursor moves to the
										// new last row. Both fields are written on the background
										// thread.
										ReturnIInterestListInfo ReturnInfo = groupApi.getOtherLoveGroupList(getContext(), 
												userId, lastCreateTime);
										if (ReturnInfo != null && ReturnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
											moreList = ReturnInfo.getList();
											if(moreList != null && moreList.size()>0)
											{
												lastCreateTime = ReturnInfo.getList().get(moreList.size()-1).getCreateTime();
												likedGroups.addAll(moreList);
											}
										}
									}
								
								return moreList;
							}

							@Override
							protected void onPostExecute(
									List<JsonUserLoveGroup> result) {
								// An empty or missing page ends liked paging. A page of 20 or more
								// rows keeps it open.
								if(result != null && result.size()>0)
								{
									int count = result.size();
									if(NetworkUtil.isNetworkAvailable(getContext())){
										likedLoadQueue.stop();
										for (int i = 0; i < count; i++) {
											String respPath = result.get(i).getCoverPic();
											if (!FileStorage.isCachedFile(respPath)) {
												likedLoadQueue.addLoadItem(
														respPath, result.get(i)
																.getId(), 0);
											}
										}
										// 启动加载队列
										likedLoadQueue.start();	
									}
									likedAdapter.addGroups(result);
									likedAdapter.notifyDataSetChanged();
									if(NetworkUtil.isNetworkAvailable(getContext())){
										likedLoadQueue.stop();
										for (int i = 0; i < count; i++) {
											String respPath = result.get(i).getCoverPic();
											if (!FileStorage.isCachedFile(respPath)) {
												likedLoadQueue.addLoadItem(
														respPath, result.get(i)
																.getId(), 0);
											}
										}	
										// 启动加载队列
										likedLoadQueue.start();
									}

									if (result.size() >= 20) {
										hasMoreLiked = true;
									} else {
										hasMoreLiked = false;
									}
								}
								else{
									hasMoreLiked = false;
								}
						       
								if (tabIndex == 1) {
									listView.onPageLoaded(hasMoreLiked);
								}
		        	    		canLoadLiked = true;
		        	    		super.onPostExecute(result);
							}
							
						}.execute();
					}										
				}
			}			
		});
		
		// A tap on the list frees cover bitmaps that are off screen in the shown tab.
		listView.setTapListener(new TapListener() {
			
			@Override
			public void onTap() {
				// doInBackground does nothing, so the task only defers recycleOffscreenImages to a
				// later pass of the main thread after the tap.
				new AsyncTask<Object, Integer, Object>(){
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}
					@Override
					protected void onPostExecute(Object result) {
						// 回收不需要展示的图片
						recycleOffscreenImages();
						super.onPostExecute(result);
					}
				}.execute();				
			}
		});
		
	}
	
	/**
	 * Returns the width and height, in that order, of the default avatar drawable. Both avatar
	 * branches in loadUserInfo size the loaded picture to these values so it matches the
	 * placeholder.
	 */
	final int[] getDefaultAvatarSize() {
		int[] sizes = new int[2];
		Bitmap defaultBitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.person_avater_default)).getBitmap();
		int avatarWidth = defaultBitmap.getWidth();
		int avatarHeight = defaultBitmap.getHeight();
		sizes[0] = avatarWidth;
		sizes[1] = avatarHeight;
		return sizes;
	}
	
	/**
	 * Stores id, then fetches that user's profile on a background task. On success it fills the
	 * header, the follow button and the tab labels, loads the avatar, rebuilds createdGroups and
	 * refreshes the shown tab. Offline it only shows a toast after storing the id. If the request
	 * fails, loadingLayout is hidden and a toast is shown.
	 */
	public void loadUserInfo(final int id){
		userId = id;
		if(!NetworkUtil.isNetworkAvailable(getContext())){
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			new AsyncTask<Object, Integer, PersonalUserForm>() {	
				@Override
	    		protected PersonalUserForm  doInBackground(Object... params) {
	    			PersonalUserForm  userForm = null;
	    			UserApi userApi = new UserApi();
	    			// A profile comes back only when the result code equals ResultCode.SUCCESS.
	    			// Otherwise null reaches onPostExecute and takes the failure branch.
	    			ReturnPersonInfo ReturnInfo = UserApi.loadUserCenter(getContext(),id);    			
	    			if(ReturnInfo != null && ReturnInfo.getResult() == ResultCode.SUCCESS.getCode()){
	    				userForm = ReturnInfo.getObject();
	    			}
					return userForm;
	    		}

	    		@Override
	    		protected void onPostExecute(PersonalUserForm  result) {
	    			if(result != null ){	    		
	    				userForm = result;
	    				// Follow state 1 shows the unfollow look and 2 shows the mutual look. Any
	    				// other value shows the follow look.
	    				if(result.getIsAttentioned() == 1){
	    					attentionButton.setBackgroundResource(R.drawable.other_del_attention);
	    				}else if(result.getIsAttentioned() == 2){
	    					attentionButton.setBackgroundResource(R.drawable.other_mutual_attention);
	    				}else {
	    					attentionButton.setBackgroundResource(R.drawable.other_add_attention);
	    				}
	    				interestNum = result.getInterestNum();
	    				nickNameText.setText(""+result.getNickName());
	    				interestingNumText.setText(""+result.getInterestNum());
	    				attentionNumText.setText(""+result.getAttentionNum());
	    				thinBeanNumText.setText(""+result.getFansNum());
	    				
	    				// Each label becomes its tab name followed by the total in brackets, for
	    				// example name(12) when the profile reports 12 groups.
	    				createRadioButton.setText(getContext().getString(R.string.ta_create)+"("+result.getMyGroupsNum()+")");					
	    				likeRadioButton.setText(getContext().getString(R.string.ta_like)+"("+result.getLoveGroupsNum()+")");
	    				String head = result.getHead();
	    				// A cached avatar file is read and decoded on the main thread. It is
	    				// cropped to the default avatar size and passed through toRoundedBitmap
	    				// with 8 before it is shown.
	    				if(FileStorage.isCachedFile(head)) {
	    					ImageUtil imgUtil = new ImageUtil();
	    					 //加载缓存文件
	    					byte[] cachedBytes = imgUtil.readCacheFile(head);
	    					Bitmap bitmap = BitmapFactory.decodeByteArray(cachedBytes,0,cachedBytes.length);
	    					int[] avatarSizes = getDefaultAvatarSize();
	    					avatarBitmap = ImageUtil.resizeAndCrop(bitmap,avatarSizes[0],avatarSizes[1]);
	    					avatarBitmap = ImageUtil.toRoundedBitmap(avatarBitmap, 8);
	    					avatarImage.setImageBitmap(avatarBitmap);
	    				}else{
	    					if(!NetworkUtil.isNetworkAvailable(getContext())){
	    						Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
	    					}else{
	    						// Otherwise the avatar is downloaded, scaled to the default size
	    						// and its bytes cached, all on a background task. Rounding and
	    						// display happen in onPostExecute, and a null download shows the
	    						// default avatar.
	    						new AsyncTask<Object, Integer, Bitmap>() {
	    							@Override
	    				    		protected Bitmap  doInBackground(Object... params) {
	    								byte[] avatarBytes = ImageUtil.downloadBytes(getContext(),head);
	    								if (avatarBytes == null) {
	    									return null;
	    								}
	    								

	    								Bitmap bitmap = BitmapFactory.decodeByteArray(
	    										avatarBytes, 0, avatarBytes.length);
	    								int[] avatarSizes = getDefaultAvatarSize();
	    								// The raw downloaded bytes, not the scaled bitmap, are
	    								// what get written to the cache under the head path.
	    								avatarBitmap = ImageUtil.scaleBitmap(bitmap,
	    										avatarSizes[0], avatarSizes[1]);

	    								// 缓存位图
	    								ImageUtil
	    										.saveCache(
	    												head,
	    												avatarBytes);
	    								return avatarBitmap;
	    							}


	    							@Override
	    					    		protected void onPostExecute(Bitmap result) {
	    								if (result != null) {	    									
	    									avatarImage.setImageBitmap(ImageUtil
	    											.toRoundedBitmap(result,
	    													8));
	    								} else {
	    									avatarImage.setImageResource(R.drawable.person_avater_default);
	    								}
	    							}
	    						}.execute();
	    					}
	    					
	    				}
	    				//讲RadioGroup第一次不可见组件进行设置
						
						List<JsonUserLoveGroup> mGroups = new ArrayList<JsonUserLoveGroup>(); ;
						// The created groups arrive with the profile. Groups whose isPrivate
						// equals 1 are left out, and every other group is copied field by field
						// into a JsonUserLoveGroup whose user id is taken from its creator.
						List<JsonGroup> mUserGroups =	result.getGroups();
						if(mUserGroups != null){
							for(int i  = 0 ; i < mUserGroups.size() ; i++ ){
								if(mUserGroups.get(i).getIsPrivate() != 1){
									
									JsonUserLoveGroup mUserLoveGroup = new JsonUserLoveGroup();						
									mUserLoveGroup.setCoverPic(mUserGroups.get(i).getCoverPic());
									mUserLoveGroup.setCreateTime(mUserGroups.get(i).getCreateTime());
									mUserLoveGroup.setGroupName(mUserGroups.get(i).getGroupName());
									mUserLoveGroup.setId(mUserGroups.get(i).getId());
									mUserLoveGroup.setIsLove(mUserGroups.get(i).getIsLove());
									mUserLoveGroup.setIsMember(mUserGroups.get(i).getIsMember());
									mUserLoveGroup.setLoveNum(mUserGroups.get(i).getLoveNum());
									mUserLoveGroup.setTemplateId(mUserGroups.get(i).getTemplateId());
									mUserLoveGroup.setUserId(mUserGroups.get(i).getCreator().getUserId());								
									mGroups.add(mUserLoveGroup);
								}
							}	
						}				
						// Replacing createdGroups does not change createdAdapter. The created tab
						// reloads below only when its adapter is empty.
						createdGroups = mGroups;
						// The shown tab is set up again with the same steps as tabChangeListener,
						// and its first page is loaded if its adapter is empty. Both copies of
						// these steps need to change together.
						switch (tabIndex) {
						case 0:
							tabIndex = 0;
							tabRadioGroup.setBackgroundResource(R.drawable.person_tab_create_left_bg);					
							createRadioButton.setTextColor(tabDownColor);
							likeRadioButton.setTextColor(tabOnColor);
							listView.setAdapter(createdAdapter);
							// The list is first given the earlier paging state. The load below
							// then sets the new one when it finishes.
							listView.onPageLoaded(hasMoreCreated);
							if(createdAdapter != null){
	    	        			if(createdAdapter.getGroupCount() == 0)
	    	        			{
	    	        				// The counters restart so the first page is cut from index 0
	    	        				// of the new createdGroups.
	    	        				createdStart = 0;
	    	    					createdEnd = 0;
	    	    					createdTotal = 0;
	    	        				if (canLoadCreated) {
	    	        					progressLayout.setVisibility(View.GONE);
	    	        					canLoadCreated = false;
	    	        					new AsyncTask<Object, Integer, List<JsonUserLoveGroup>>() {
	    	        						@Override
	    	        						protected List<JsonUserLoveGroup> doInBackground(Object... params) {
	    	    								List<JsonUserLoveGroup> moreList = null;
												if(tabIndex != 1){
													//load my created data
													if(getCreatedGroups() != null)
													{
														// createdTotal is fixed here from the list size.
														// With 7 public groups the slice runs from 0 to 7,
														// and because 7 is below 20, hasMoreCreated becomes
														// false.
														createdTotal = getCreatedGroups().size();
														createdStart = 0;
														createdEnd =  20>createdTotal ? createdTotal:20;
														moreList = getCreatedGroups().subList(createdStart, createdEnd);
													}
													if(tabIndex == 1){
														return null;
													}
												}
	    								
	    								return moreList;
	    							}

	    							@Override
	    							protected void onPostExecute(
	    									List<JsonUserLoveGroup> result) {
	    								if (result != null) {
											if (NetworkUtil.isNetworkAvailable(getContext())) {
												final int count1 = result.size();
												createdLoadQueue.stop();
												for (int i = 0; i < count1; i++) {
													String respPath  = result.get(i).getCoverPic();
													if (!FileStorage.isCachedFile(respPath)) {
														createdLoadQueue.addLoadItem(
															respPath, result.get(i)
																			.getId(), 0);
													}
												}		

												// 启动加载队列
												createdLoadQueue.start();
											}
											createdAdapter.addGroups(result);
											createdAdapter.notifyDataSetChanged();
											if (NetworkUtil.isNetworkAvailable(getContext())) {
												final int count2 = result.size();
												createdLoadQueue.stop();
												for (int i = 0; i < count2; i++) {
													String respPath = result.get(i)
															.getCoverPic();
													if (!FileStorage
															.isCachedFile(respPath)) {
														createdLoadQueue
																.addLoadItem(
																		respPath,
																		result.get(i)
																				.getId(),
																		0);
													}
												}

												// 启动加载队列
												createdLoadQueue.start();
											}
											if (result.size() >= 20) {
												hasMoreCreated = true;
											} else {
												hasMoreCreated = false;
											}
	    								} else {
	    									hasMoreCreated = false;
	    								}
	    								if (tabIndex == 0) {
	    									listView.onPageLoaded(hasMoreCreated);
	    								}
	    		        	    		canLoadCreated = true;
	    		        	    		// The outer loading cover is hidden once the first created
	    		        	    		// page has been handled, whether or not it had rows.
	    		        	    		loadingLayout.setVisibility(View.GONE);
	    		        	    		progressLayout.setVisibility(View.GONE);
	    								super.onPostExecute(result);
	    							}
	    							
	    						}.execute();
	    	        				}
	    	        			}
							}
							break;
						case 1:
							tabIndex = 1;
							tabRadioGroup.setBackgroundResource(R.drawable.person_tab_like_right_bg);
							createRadioButton.setTextColor(tabOnColor);
							likeRadioButton.setTextColor(tabDownColor);
							listView.setAdapter(likedAdapter);
							// The liked tab hides loadingLayout at once, before its first page
							// arrives.
							loadingLayout.setVisibility(View.GONE);
							listView.onPageLoaded(hasMoreLiked);
							if(likedAdapter != null){
	    	        			if(likedAdapter.getGroupCount() == 0)
	    	        			{
	    	        				likedEnd = 0;
	    							likedStart = 0;
	    							likedTotal = 0;
	    	        				if (canLoadLiked) {
	    	        					// Offline, the liked tab stays empty and the rest of this
	    	        					// onPostExecute is skipped.
	    	        					if(! NetworkUtil.isNetworkAvailable(getContext())) {
	    	        			        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
	    	        			        	return;
	    	        					}
	    	        					progressLayout.setVisibility(View.GONE);
	    	        					canLoadLiked = false;
	    	        					new AsyncTask<Object, Integer,List<JsonUserLoveGroup>>() {
	    	        						@Override
	    	        						protected List<JsonUserLoveGroup> doInBackground(Object... params) {
	    	        							List<JsonUserLoveGroup> moreList = null;
												if(tabIndex != 0){
													// Rows already fetched by loadLikedGroups are sliced
													// first. If there are none, the first server page is
													// requested with a cursor of 0, and a non-empty
													// answer becomes likedGroups.
													if(getLikedGroups() != null && getLikedGroups().size()>0)
													{
														likedTotal = getLikedGroups().size();
														likedStart = 0;
														likedEnd = 20>likedTotal ? likedTotal:20;
														moreList = getLikedGroups().subList(likedStart, likedEnd);
													}else{
														GroupApi  groupApi = new GroupApi();
														ReturnIInterestListInfo ReturnInfo = groupApi.getOtherLoveGroupList(getContext(), 
																userId, 0);
														if (ReturnInfo != null && ReturnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
															moreList = ReturnInfo.getList();
															if(moreList != null && moreList.size()>0)
															{
																lastCreateTime = ReturnInfo.getList().get(moreList.size()-1).getCreateTime();
																likedGroups = moreList;
															}
														}
													}
													// If the user switched to the created tab meanwhile,
													// null is returned. likedGroups keeps any fetched
													// rows, but none reach the adapter and hasMoreLiked
													// becomes false.
													if(tabIndex == 0){
														return null;
													}
												}
	    								
	    								return moreList;
	    							}

	    							@Override
	    							protected void onPostExecute(
	    									List<JsonUserLoveGroup> result) {
	    								if(result != null)
										{
											int count = result.size();
											if(NetworkUtil.isNetworkAvailable(getContext())){
												likedLoadQueue.stop();
												for (int i = 0; i < count; i++) {
													String respPath = result.get(i).getCoverPic();
													if (!FileStorage.isCachedFile(respPath)) {
														likedLoadQueue.addLoadItem(
																respPath, result.get(i)
																		.getId(), 0);
													}
												}
												// 启动加载队列
												likedLoadQueue.start();	
											}
											likedAdapter.addGroups(result);
											likedAdapter.notifyDataSetChanged();
											if(NetworkUtil.isNetworkAvailable(getContext())){
												likedLoadQueue.stop();
												for (int i = 0; i < count; i++) {
													String respPath = result.get(i).getCoverPic();
													if (!FileStorage.isCachedFile(respPath)) {
														likedLoadQueue.addLoadItem(
																respPath, result.get(i)
																		.getId(), 0);
													}
												}	
												// 启动加载队列
												likedLoadQueue.start();
											}

											if (result.size() >= 20) {
												hasMoreLiked = true;
											} else {
												hasMoreLiked = false;
											}
										}
										else{
											hasMoreLiked = false;
										}
								       
										if (tabIndex == 1) {
											listView.onPageLoaded(hasMoreLiked);
										}
				        	    		canLoadLiked = true;
				        	    		progressLayout.setVisibility(View.GONE);
	    								super.onPostExecute(result);
	    							}
	    							
	    						}.execute();
	    	        				}
	    	        			}
							}
							break;
						default:
							break;
						}
						
	    			}
	    			else{
	    				// When the profile cannot be loaded, the cover is removed so the page is
	    				// not left waiting, and the user is told.
	    				loadingLayout.setVisibility(View.GONE);
	    				Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
	    			}
	    			
	    			super.onPostExecute(result);
	    		}
				
			}.execute();
		}
		
	}
	
	//缓存图片类
	final class CreatedImageListener implements LoadQueueListener {

		/**
		 * Called by createdLoadQueue with the group id given to addLoadItem and the downloaded
		 * bytes. The bytes are saved under that group's cover path, and the adapter is refreshed
		 * so the row can pick up the cached file. Only the first group with a matching id is used,
		 * and null data is ignored.
		 */
		@Override
		public void parse(long arg0, int arg1, Object arg2) {	
			if(arg2 != null)
			{
				byte[] avatarBytes = (byte[]) arg2;
				List<JsonUserLoveGroup> groups = createdAdapter.getGroups();
				for (int i = 0; i < groups.size(); i++) {
					if (arg0 == groups.get(i).getId()) {				
						ImageUtil.saveCache(createdAdapter.getGroups()
								.get(i).getCoverPic(), avatarBytes);
						createdAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		
	}
	/**
	 * Works like CreatedImageListener, but for likedLoadQueue and the rows of likedAdapter.
	 */
	final class LikedImageListener implements LoadQueueListener {

		@Override
		public void parse(long arg0, int arg1, Object arg2) {	
			if(arg2 != null)
			{
				byte[] avatarBytes = (byte[]) arg2;
				List<JsonUserLoveGroup> groups = likedAdapter.getGroups();
				for (int i = 0; i < groups.size(); i++) {
					if (arg0 == groups.get(i).getId()) {				
						ImageUtil.saveCache(likedAdapter.getGroups()
								.get(i).getCoverPic(), avatarBytes);
						likedAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Opens the template chooser with type 110 and request code 109, and reports an event through
	 * com.a.a.a_2.a. Offline it only shows a toast.
	 */
	OnClickListener createGroupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable(getContext())) {
				Intent intent = new Intent((Activity) context,ChooseMasterplateActivity.class);
				intent.putExtra("type", 110);
				((Activity) context).startActivityForResult(intent, 109);
				//我的详情页“创建按钮”点击事件
				com.a.a.a_2.a((Activity)context, AppState.newGroupBtnEvent);
			} else {
				// 除FILE外其它无网络
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	/**
	 * Login callback whose confirm and cancel both do nothing. Returning from login leaves this
	 * page as it was, and the user taps again to follow or write.
	 */
	final class NoOpLoginCallback implements ActionListener{

		@Override
		public void onConfirm() {
			
		}

		@Override
		public void onCancel() {
			
		}
	}
	/**
	 * Asks the hosting AbstractTemplateActivity to close the dialog stored by the last follow or
	 * unfollow request.
	 */
	protected void dismissProgressDialog() {
		((AbstractTemplateActivity)context).dismissDialog(progressDialog);
	}
	/**
	 * Toggles following the shown user. The hosting OtherHomepageActivity is marked for refresh
	 * before the request's outcome is known. State 1 or 2 means the user is already followed and
	 * starts an unfollow. Any other state starts a follow, which needs a login.
	 */
	OnClickListener attentionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(context)) {
	        	Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }
			if (userForm == null) {
				return;
			}
			OtherHomepageActivity.getInstance().markNeedRefresh();
			if (userForm.getIsAttentioned() == 1 || userForm.getIsAttentioned() == 2) {				
				final int otherUserId = userForm.getUserId();

				progressDialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_processing);
				
				// On success the button returns to the follow look, the fan count drops by one and
				// the local state becomes 0, so the next tap follows again. A failed call shows
				// the server message. A null result shows nothing, and the dialog closes in every
				// case.
				new AsyncTask<Object, Integer,ReturnAttentionInfo>() {
					@Override
					protected ReturnAttentionInfo doInBackground(Object... params) {
						UserApi userApi = new UserApi();
						ReturnAttentionInfo ReturnInfo = UserApi.removeAttention(getContext(), otherUserId);
						return ReturnInfo;
					}

					@Override
					protected void onPostExecute(ReturnAttentionInfo result) {
						if (result != null
								&& result.getResult() == ResultCode.SUCCESS
										.getCode()) {
							attentionButton.setBackgroundResource(R.drawable.other_add_attention);
							// An open PersonalListActivity reloads its first page so it reflects
							// the change.
							if(PersonalListActivity.getInstance() != null)
							{
								PersonalListActivity.getInstance().loadFirstPage();
							}
							userForm.setIsAttentioned(0);
							userForm.setFansNum(userForm.getFansNum()-1);
							thinBeanNumText.setText(""+userForm.getFansNum());
						} else if (result != null) {
							Toast.makeText(context, ""+result.getMsg(), Toast.LENGTH_SHORT).show();
						}
						dismissProgressDialog();
						super.onPostExecute(result);
					}
				}.execute();
				
			}else{				
				boolean isLogin = false;
				// The login state is read under AppState.settingsLock, and the store is closed
				// inside the same block.
				synchronized (AppState.settingsLock){    	    		
					LoginStateStore loginStateStore = new LoginStateStore(context);    	    		
					isLogin = loginStateStore.isLoggedIn();
					loginStateStore.close();   	    		
				}
				if(isLogin)
				{            	    		
					followUser(userForm.getUserId());
				}
				else{
					Intent intent = new Intent((Activity)context, LoginActivity.class);    
		    		((Activity)context).startActivity(intent);
		    		//设置登录成功回调
		    		LoginActivity.setSharedCallback(new NoOpLoginCallback());
				}        	    		
			}
		}
	};
	OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			((OtherHomepageActivity)getContext()).finishWithResult();
		}
	};
	
	/**
	 * Opens the interest list of this user, passing the total count taken from the profile.
	 */
	OnClickListener interestClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }				
			Intent intent = new Intent(getContext(),
					MyInterestListActivity.class);
			intent.putExtra("totalCount", interestNum);
			intent.putExtra("curUserId", userId);
			((Activity) getContext()).startActivity(intent);
		}
	};
	
	/**
	 * Opens FansAttentionActivity on tab 1 for the fans count. attentionLinkListener opens the
	 * same screen on tab 0.
	 */
	OnClickListener thinBeanClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }
			Intent intent = new Intent(context, FansAttentionActivity.class);
			intent.putExtra("currentTab", 1);
			intent.putExtra("userId", userId);
			((Activity)context).startActivity(intent);
		}
	};
	
	OnClickListener attentionLinkListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }
			Intent intent = new Intent(context, FansAttentionActivity.class);
			intent.putExtra("currentTab", 0);
			intent.putExtra("userId", userId);
			((Activity)context).startActivity(intent);
		}
	};
	
	/**
	 * When logged in, opens the conversation with this user. The user id serves as both the
	 * conversation id and the receiver id, and the head and nickname are passed along. Otherwise
	 * it opens login. userForm must already be loaded when this runs.
	 */
	OnClickListener letterClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }
			
			boolean isLogin = false; 
			
		    	synchronized (AppState.settingsLock){
	    		
	    			LoginStateStore loginStateStore = new LoginStateStore(context);
	    		
	    			isLogin = loginStateStore.isLoggedIn();
		    		loginStateStore.close();
		    		
	    		}
			if(isLogin){
				
				Intent intent = new Intent((Activity)context,MessageListActivity.class);
				intent.putExtra("conversationId", userForm.getUserId());
				intent.putExtra("isHasUpdate", true);
				intent.putExtra("receiverId", userForm.getUserId());
				intent.putExtra("receiverHeadUrl", userForm.getHead());
				intent.putExtra("nickname", userForm.getNickName());
				AppState.isVibrateEnabled = true;
				((Activity)context).startActivity(intent);
				
			}else{
				
				Intent intent = new Intent((Activity)context, LoginActivity.class);    
	    		((Activity)context).startActivity(intent);
	    		//设置登录成功回调
	    		LoginActivity.setSharedCallback(new NoOpLoginCallback());
				
			}
		}
	};
	
	/**
	 * Opens settings through the current PersonalListActivity instance. Offline it only shows a
	 * toast.
	 */
	OnClickListener personalListClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();	        
	        	return;
	        }
			PersonalListActivity.getInstance().openSettings();
		}
	};
	
	/**
	 * Switches tabs by setting tabIndex, the tab colours and background, and the list adapter,
	 * then loading the first page if that tab's adapter is empty. The steps match the switch in
	 * loadUserInfo.
	 */
	RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {			
			switch (checkedId) {
			case R.id.radio_btn_create:
				tabIndex = 0;
				tabRadioGroup.setBackgroundResource(R.drawable.person_tab_create_left_bg);					
				createRadioButton.setTextColor(tabDownColor);
				likeRadioButton.setTextColor(tabOnColor);
				listView.setAdapter(createdAdapter);
				// The paging state last recorded for the tab just shown is restored in the list.
				listView.onPageLoaded(hasMoreCreated);				
				if(createdAdapter != null){
        			if(createdAdapter.getGroupCount() == 0)
        			{
        				createdStart = 0;
    					createdEnd = 0;
    					createdTotal = 0;
        				if (canLoadCreated) {
        					progressLayout.setVisibility(View.GONE);
        					canLoadCreated = false;
        					new AsyncTask<Object, Integer, List<JsonUserLoveGroup>>() {
        						@Override
        						protected List<JsonUserLoveGroup> doInBackground(Object... params) {
    								List<JsonUserLoveGroup> moreList = null;
									if(tabIndex != 1){
										//load my created data
										if(getCreatedGroups() != null)
										{
											createdTotal = getCreatedGroups().size();
											createdStart = 0;
											// The first slice holds at most 20 rows. With 45
											// groups it runs from 0 to 20, and later pages come
											// from onLoadMore.
											createdEnd =  20>createdTotal ? createdTotal:20;
											moreList = getCreatedGroups().subList(createdStart, createdEnd);
										}
										if(tabIndex == 1){
											return null;
										}
									}
    								
    								return moreList;
    							}

    							@Override
    							protected void onPostExecute(
    									List<JsonUserLoveGroup> result) {
    								if (result != null) {
										if (NetworkUtil.isNetworkAvailable(getContext())) {
											final int count1 = result.size();
											createdLoadQueue.stop();
											for (int i = 0; i < count1; i++) {
												String respPath  = result.get(i).getCoverPic();
												if (!FileStorage.isCachedFile(respPath)) {
													createdLoadQueue.addLoadItem(
														respPath, result.get(i)
																		.getId(), 0);
												}
											}		

											// 启动加载队列
											createdLoadQueue.start();
										}
										createdAdapter.addGroups(result);
										createdAdapter.notifyDataSetChanged();
										if (NetworkUtil.isNetworkAvailable(getContext())) {
											final int count2 = result.size();
											createdLoadQueue.stop();
											for (int i = 0; i < count2; i++) {
												String respPath = result.get(i)
														.getCoverPic();
												if (!FileStorage
														.isCachedFile(respPath)) {
													createdLoadQueue
															.addLoadItem(
																	respPath,
																	result.get(i)
																			.getId(),
																	0);
												}
											}

											// 启动加载队列
											createdLoadQueue.start();
										}
										if (result.size() >= 20) {
											hasMoreCreated = true;
										} else {
											hasMoreCreated = false;
										}
    								} else {
    									hasMoreCreated = false;
    								}
    								if (tabIndex == 0) {
    									listView.onPageLoaded(hasMoreCreated);
    								}
            	    				canLoadCreated = true;
            	    				loadingLayout.setVisibility(View.GONE);
            	    				progressLayout.setVisibility(View.GONE);
        							super.onPostExecute(result);
    							}
    							
    						}.execute();
        				}
        			}
				}
				break;
			case R.id.radio_btn_like:
				tabIndex = 1;
				tabRadioGroup.setBackgroundResource(R.drawable.person_tab_like_right_bg);
				createRadioButton.setTextColor(tabOnColor);
				likeRadioButton.setTextColor(tabDownColor);
				listView.setAdapter(likedAdapter);
				loadingLayout.setVisibility(View.GONE);
				listView.onPageLoaded(hasMoreLiked);				
				if(likedAdapter != null){
        			if(likedAdapter.getGroupCount() == 0)
        			{
        				likedEnd = 0;
    					likedStart = 0;
    					likedTotal = 0;
        				if (canLoadLiked) {
        					if(! NetworkUtil.isNetworkAvailable(getContext())) {
        			        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
        			        	return;
        					}
        					progressLayout.setVisibility(View.GONE);
        					canLoadLiked = false;
        					new AsyncTask<Object, Integer,List<JsonUserLoveGroup>>() {
        						@Override
        						protected List<JsonUserLoveGroup> doInBackground(Object... params) {
        							List<JsonUserLoveGroup> moreList = null;
									// The load only proceeds while the liked tab is shown. A
									// switch back to the created tab during the request leads to a
									// null result.
									if(tabIndex != 0){
										if(getLikedGroups() != null && getLikedGroups().size()>0)
										{
											likedTotal = getLikedGroups().size();
											likedStart = 0;
											likedEnd = 20>likedTotal ? likedTotal:20;
											moreList = getLikedGroups().subList(likedStart, likedEnd);
										}else{
											GroupApi  groupApi = new GroupApi();
											ReturnIInterestListInfo ReturnInfo = groupApi.getOtherLoveGroupList(getContext(), 
													userId, 0);
											if (ReturnInfo != null && ReturnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
												moreList = ReturnInfo.getList();
												if(moreList != null && moreList.size()>0)
												{
													lastCreateTime = ReturnInfo.getList().get(moreList.size()-1).getCreateTime();
													likedGroups = moreList;
												}
											}
										}
										if(tabIndex == 0){
											return null;
										}
									}
        								
        								return moreList;
        							}

        							@Override
        							protected void onPostExecute(
        									List<JsonUserLoveGroup> result) {
        								if(result != null)
										{
											int count = result.size();
											if(NetworkUtil.isNetworkAvailable(getContext())){
												likedLoadQueue.stop();
												for (int i = 0; i < count; i++) {
													String respPath = result.get(i).getCoverPic();
													if (!FileStorage.isCachedFile(respPath)) {
														likedLoadQueue.addLoadItem(
																respPath, result.get(i)
																		.getId(), 0);
													}
												}
												// 启动加载队列
												likedLoadQueue.start();	
											}
											likedAdapter.addGroups(result);
											likedAdapter.notifyDataSetChanged();
											if(NetworkUtil.isNetworkAvailable(getContext())){
												likedLoadQueue.stop();
												for (int i = 0; i < count; i++) {
													String respPath = result.get(i).getCoverPic();
													if (!FileStorage.isCachedFile(respPath)) {
														likedLoadQueue.addLoadItem(
																respPath, result.get(i)
																		.getId(), 0);
													}
												}	
												// 启动加载队列
												likedLoadQueue.start();
											}

											if (result.size() >= 20) {
												hasMoreLiked = true;
											} else {
												hasMoreLiked = false;
											}
										}
										else{
											hasMoreLiked = false;
										}
								       
										if (tabIndex == 1) {
											listView.onPageLoaded(hasMoreLiked);
										}
				        	    		canLoadLiked = true;
				        	    		progressLayout.setVisibility(View.GONE);
        								super.onPostExecute(result);
        							}
        							
        						}.execute();
        	        				}
        	        			}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 回收全部缓存图片
	 */
	public void recycleImages() {

		// Walking backward and skipping indexes past the current size means the loop still works
		// if the list gets shorter while it runs.
		List<JsonUserLoveGroup> likedGroups = likedAdapter.getGroups();
		if (likedGroups != null) {
			for (int i = likedGroups.size() - 1; i >= 0; i--) {
				if (i > likedGroups.size() - 1) {
					continue;
				}
				JsonUserLoveGroup newsInfo = likedGroups.get(i);
				recycleLikedImage(newsInfo.getId());
			}
			// Both maps are emptied entirely, including ids that had no row, and then the adapters
			// are refreshed.
			likedImageCache.clear();
			likedAdapter.notifyDataSetChanged();
		}
		List<JsonUserLoveGroup> createdGroups = createdAdapter.getGroups();
		if (createdGroups != null) {
			for (int i = createdGroups.size() - 1; i >= 0; i--) {
				if (i > createdGroups.size() - 1) {
					continue;
				}
				JsonUserLoveGroup newsInfo = createdGroups.get(i);
				recycleCreatedImage(newsInfo.getId());
			}
			createdImageCache.clear();
			createdAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the progress dialog and sends a follow request for id on a background task. On success
	 * the button, the local follow state and the fan count are updated. The dialog is closed in
	 * every outcome, including a null result.
	 */
	public void followUser(final int id){
		progressDialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_processing);

		new AsyncTask<Object, Integer,ReturnAttentionInfo>() {
			@Override
			protected ReturnAttentionInfo doInBackground(Object... params) {
				UserApi  userApi = new UserApi();
				ReturnAttentionInfo ReturnInfo = UserApi.addAttention(getContext(), id);
			       
				return ReturnInfo;
			}
			
			@Override
			protected void onPostExecute(ReturnAttentionInfo result) {
			    if (result !=null && result.getResult() == ResultCode.SUCCESS.getCode()) {
			    	// The returned object is the new follow state. Values 1 and 2 change the
			    	// button, and any other value keeps its look but is still stored.
			    	if(result.getObject() == 1)
			    	{
			    		attentionButton.setBackgroundResource(R.drawable.other_del_attention);
			    	}else if(result.getObject() == 2){
			    		attentionButton.setBackgroundResource(R.drawable.other_mutual_attention);
			    	}
			    	// An open PersonalListActivity loads its next page.
			    	if(PersonalListActivity.getInstance() != null)
					{
						PersonalListActivity.getInstance().loadMorePage();
					}
					// The fan count goes up by one locally instead of being fetched again.
					userForm.setFansNum(userForm.getFansNum()+1);
			    	userForm.setIsAttentioned(result.getObject());
			    	thinBeanNumText.setText(""+userForm.getFansNum());
				}else if (result != null && result.getResult() == 600008)
				{
					// For result code 600008 the button shows the following look and the local
					// state becomes 1. The fan count is left unchanged.
					attentionButton.setBackgroundResource(R.drawable.other_del_attention);
					userForm.setIsAttentioned(1);
				} 
			    else if (result != null) {
			    	Toast.makeText(context, ""+result.getMsg(), Toast.LENGTH_SHORT).show();
			    }
			    dismissProgressDialog();
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	/**
	 * A group can appear in both lists, so the love state change is passed to both adapters.
	 */
	public void updateState(boolean isInterest,int groupId){
		if(createdAdapter != null){
			createdAdapter.updateLoveState(isInterest,groupId);
		}
		if(likedAdapter != null){
			likedAdapter.updateLoveState(isInterest,groupId);
		}
	}
	
	/**
	 * Refreshes the page for userId, provided a network is available. Both group lists and both
	 * adapters are emptied, and the loading cover is shown over the page.
	 */
	public void reload(int userId){
		if(!NetworkUtil.isNetworkAvailable(getContext())){
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{			
			if(createdGroups != null){
				createdGroups.clear();
				createdGroups = null;
			}
			if(likedGroups != null){
				likedGroups.clear();
				likedGroups = null;
			}
			if(createdAdapter != null){
				createdAdapter.clearGroups();
			}
			if(likedAdapter != null){
				likedAdapter.clearGroups();
			}
			loadingLayout.setVisibility(View.VISIBLE);
			// The liked list starts loading before the profile does. loadUserInfo then refills
			// createdGroups and sets up the shown tab.
			loadLikedGroups(userId);
			loadUserInfo(userId);
		}
	}
	
	/**
	 * Recycles covers outside the visible rows of the shown tab, keeping a margin of one row on
	 * each side. With visible positions 5 to 9, indexes 0 to 3 are freed, along with every index
	 * from 11 up to the adapter count.
	 */
	public void recycleOffscreenImages() {
		if(tabIndex == 0)
		{
			if(createdAdapter.getCount() >0){
				int firstPostion = listView.getFirstVisiblePosition()-1;
				int lastPosition = listView.getLastVisiblePosition()+1;
				for(int i = 0; i < firstPostion; i++) {
					if (i > createdAdapter.getGroups().size() - 1) {
						continue;
					}
					// Rows above the screen are dropped from both caches, while rows below are
					// dropped only from the shown tab's cache.
					recycleImage(createdAdapter.getGroups().get(i).getId());
				}
				
				for(int i = lastPosition + 1; i < createdAdapter.getCount(); i++) {
					if (i > createdAdapter.getCount() - 1|| i < 0) {
						continue;
					}
					recycleCreatedImage(createdAdapter.getGroups().get(i).getId());
				}
				createdAdapter.notifyDataSetChanged();
			}
		}
		else if(tabIndex == 1)
		{
			if(likedAdapter.getCount() >0){
			
				int firstPostion = listView.getFirstVisiblePosition()-1;
				int lastPosition = listView.getLastVisiblePosition()+1;
				for(int i = 0; i < firstPostion; i++) {
					if (i > likedAdapter.getGroups().size() - 1) {
						continue;
					}
					recycleImage(likedAdapter.getGroups().get(i).getId());
				}

				for(int i = lastPosition + 1; i < likedAdapter.getCount(); i++) {
					if (i > likedAdapter.getCount() - 1 || i < 0) {
						continue;
					}
					recycleLikedImage(likedAdapter.getGroups().get(i).getId());
				}
				likedAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Clears the id from both tabs' caches.
	 */
	private void recycleImage(int id) {
		recycleLikedImage(id);
		recycleCreatedImage(id);
	}
	
	/**
	 * The entry is removed whether or not its soft reference has already been cleared. The bitmap
	 * is recycled if it is still held, and an id with no entry is ignored.
	 */
	private void recycleCreatedImage(int id) {
		SoftReference<Bitmap> bmpRef = createdImageCache.get(id);
		if (bmpRef != null) {
			Bitmap bmp = bmpRef.get();
			if (bmp != null) {
				createdImageCache.remove(id);
				bmp.recycle();
			} else {
				createdImageCache.remove(id);
			}
		}
	}
	
	private void recycleLikedImage(int id) {
		SoftReference<Bitmap> bmpRef = likedImageCache.get(id);
		if (bmpRef != null) {
			Bitmap bmp = bmpRef.get();
			if (bmp != null) {
				likedImageCache.remove(id);
				bmp.recycle();
			} else {
				likedImageCache.remove(id);
			}
		}
	}
	
	/**
	 * Cursor for liked paging: the create time of the last liked row received. A value of 0 asks
	 * the server for the first page.
	 */
	long lastCreateTime = 0;
	/**
	 * Fetches the first liked page for id from the server with cursor 0, stores it as likedGroups
	 * and appends it to likedAdapter. Unlike the tab handlers, it does not set likedStart,
	 * likedEnd or likedTotal and does not call listView.onPageLoaded. It only updates
	 * hasMoreLiked.
	 */
	public void loadLikedGroups(final int id)
	{
		if (canLoadLiked) {
			if(! NetworkUtil.isNetworkAvailable(getContext())) {
	        	Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
	        	return;
			}
        	canLoadLiked = false;
        	
       
        	new AsyncTask<Object, Integer,List<JsonUserLoveGroup>>() {
        		@Override
        		protected List<JsonUserLoveGroup> doInBackground(Object... params) {
        			
        			GroupApi  groupApi = new GroupApi();
    				ReturnIInterestListInfo ReturnInfo = groupApi.getOtherLoveGroupList(getContext(), 
    						id, 0);
    				List<JsonUserLoveGroup> mList = null;
    				if (ReturnInfo != null && ReturnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
    					mList = ReturnInfo.getList();
    					if(mList != null && mList.size()>0)
    					{
    						lastCreateTime = ReturnInfo.getList().get(mList.size()-1).getCreateTime();
    						// The list is kept only when it is non-empty, so an empty answer
    						// leaves likedGroups as it was. After reload that means it stays null.
    						likedGroups = mList;
    					}
    				}
        		
        			return mList;
        		}

        		@Override
        		protected void onPostExecute(List<JsonUserLoveGroup> result) {
        			if (result !=null) {
        				if(NetworkUtil.isNetworkAvailable(getContext())){
            				likedLoadQueue.stop();
            				for (int i = 0; i < result.size(); i++) {
            					String respPath  = result.get(i).getCoverPic();
            					if (!FileStorage.isCachedFile(respPath)) {						
            						likedLoadQueue.addLoadItem(respPath,result.get(i).getId(),0);
            					}
            				}
            				// 启动加载队列
            				likedLoadQueue.start();	
            			}
        				likedAdapter.addGroups(result);  
        				likedAdapter.notifyDataSetChanged();
            			if(NetworkUtil.isNetworkAvailable(getContext())){
            				likedLoadQueue.stop();
            				for (int i = 0; i < result.size(); i++) {
            					String respPath = result.get(i).getCoverPic();
            					if (!FileStorage.isCachedFile(respPath)) {						
            						likedLoadQueue.addLoadItem(respPath,result.get(i).getId(),0);
            					}
            				}	
            				// 启动加载队列
            				likedLoadQueue.start();
            			}
        				if (result.size() >= 20) {
        					hasMoreLiked = true;
        				} else {
        					hasMoreLiked = false;
        				}
    				}else{
    					hasMoreLiked = false;
    				}
        	    	canLoadLiked = true;
        		    super.onPostExecute(result);
        		}
				
        	}.execute();
		}
	}
}
