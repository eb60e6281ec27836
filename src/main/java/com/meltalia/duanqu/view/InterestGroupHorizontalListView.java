/*
 * Shows interest groups as a horizontal strip of cards that moves one card per swipe by changing
 * the strip's left padding instead of scrolling. Pages of groups are fetched in background tasks
 * by category, sort mode and layout mode, and each group is appended with addGroup, which keeps
 * five parallel lists (groups, covers, love counts, like buttons, names) aligned by index. Cover
 * bitmaps are held in a soft-reference map keyed by group id and are decoded only for the card at
 * currentIndex and the two on each side; covers are downloaded into the file cache on demand. The
 * touch listener moves currentIndex, notifies listeners and requests the next page as the user
 * nears the end. The like button toggles love state, or sends the user to log in first and reloads
 * the strip after login.
 */
package com.meltalia.duanqu.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupListTimeStore;
import com.meltalia.duanqu.cache.GroupSortLayoutDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnGroupListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.group.JsonGroupIdWithRecommend;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.fans.GroupApi;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * setItemLayout and the cover size setters must be called before groups are added, because
 * addGroup sizes each card from itemWidth and itemHeight and decodes covers at coverWidth by
 * coverHeight.
 */
public class InterestGroupHorizontalListView extends LinearLayout {
	/**
	 * Called after each completed swipe with the group now centred and its index; the returned
	 * boolean is not read.
	 */
	public interface GroupSelectedListener {
		boolean onGroupSelected(JsonGroup group, int index);
	}
	
	/**
	 * Called when a touch ends within 5 px of where it began. v is this strip with its tag set to
	 * the centred JsonGroup, and position is currentIndex.
	 */
	public interface ItemClickListener {
		boolean onItemClick(View v, int position);
	}
	
	/**
	 * A swipe that leaves currentIndex past groups.size() - 1 - preloadCount fetches the next
	 * page; with 10 groups that is index 6 or later.
	 */
	private int preloadCount = 4;
	/**
	 * X of the last ACTION_DOWN, the origin from which the touch listener measures drag distance.
	 */
	private float touchDownX = 0;
	private int screenWidth;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Left padding that centres the first card, (screenWidth - itemWidth) / 2.
	 */
	private int initialPadding;
	/**
	 * Left padding of the settled position. A drag is measured from it and an unfinished drag
	 * snaps back to it; stepping one card moves the padding exactly itemWidth away from it.
	 */
	private int basePadding;
	/**
	 * Horizontal padding inside each card, applied on both sides.
	 */
	private int itemMargin;
	private GroupSelectedListener scrollListener;
	private ItemClickListener itemClickListener;
	/**
	 * Delivers its results to LoadQueueCallback, which hands cover bytes to onCoverLoaded.
	 */
	private LoadQueue imageLoadQueue;
	/**
	 * groups, coverViews, loveNumViews, likeButtons and nameViews are filled together by addGroup,
	 * so index i in each refers to the same card; reset clears them together.
	 */
	List<JsonGroup> groups;
	List<ImageView> coverViews;
	private List<TextView> loveNumViews;
	private List<Button> likeButtons;
	private List<TextView> nameViews;
	private List<JsonGroupIdWithRecommend> recommendIds;
	private Context context;
	/**
	 * Index of the centred card. Covers are kept only for currentIndex - 2 through currentIndex +
	 * 2.
	 */
	int currentIndex;
	/**
	 * Next page number for the hot sort. It starts at 1 and rises after each page that returns.
	 */
	int pageIndex;
	/**
	 * Becomes false once a page returns fewer than 10 groups; reset sets it back to true.
	 */
	boolean hasMore;
	/**
	 * True while the wait dialog opened from a left drag at the last card is shown.
	 */
	boolean loadingMore;
	InterestGroupHorizontalView headerView;
	private int categoryId;
	int coverWidth;
	int coverHeight;
	/**
	 * Decoded, corner-rounded covers keyed by group id. Soft references let the runtime clear
	 * them, so every read checks get() for null before use.
	 */
	HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	/**
	 * False while a page request started from a swipe is in flight. It is set back to true when
	 * that request finishes, whether or not it succeeded.
	 */
	boolean canLoad = true;
	private JsonGroup selectedGroup;
	private int selectedIndex = -1;
	/**
	 * The like button built by the most recent addGroup call.
	 */
	private Button latestLikeButton = null;
	private int scrollPosition;
	private RelativeLayout loadingLayout;
	
	public InterestGroupHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Both constructors end in init, so the touch listener and cover cache exist whichever
		// constructor is used.
		init(context);
	}
	
	public InterestGroupHorizontalListView(Context context) {
		super(context);
		
		init(context);
	}
	
	/**
	 * Finds the first group with the same id and copies only its love count and loved flag into
	 * the held object, then redraws that card's count and button. Does nothing when the id is
	 * absent or no groups are held.
	 */
	public void updateGroupLove(JsonGroup updatedGroup){
		if (this.groups==null ||this.groups.size()==0){
			return;
		}
		
		for (int i=0;i<this.groups.size();i++){
			if (updatedGroup.getId()==this.groups.get(i).getId()){
				this.groups.get(i).setLoveNum(updatedGroup.getLoveNum());
				this.groups.get(i).setIsLove(updatedGroup.getIsLove());
				this.updateLoveState(this.groups.get(i), i);
				break;
			}
		}
	}
	
	public void setLoadingLayout(RelativeLayout loadingLayout) {
		this.loadingLayout = loadingLayout;
	}
	
	public void setScrollPosition(int position) {
		scrollPosition = position;
	}
	
	public void setHeaderView(InterestGroupHorizontalView headerView) {
		this.headerView = headerView;
	}
	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setCoverWidth(int coverWidth) {
		this.coverWidth = coverWidth;
	}
	
	public void setCoverHeight(int coverHeight) {
		this.coverHeight = coverHeight;
	}
	
	public void setScrollListener(GroupSelectedListener listener) {
		this.scrollListener = listener;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Returns the strip to its first-page state. Bitmaps are recycled before the lists are
	 * cleared, because recycleAllBitmaps walks groups and coverViews by index to find them.
	 */
	public void reset(){
		this.hasMore = true;
		this.recycleAllBitmaps();
		this.currentIndex = 0;
		this.pageIndex = 1;
		// Removes any swipe offset so the first card of the next load is centred.
		this.setPadding(this.initialPadding, 0, 0, 0);
		this.selectedIndex = -1;
		if(recommendIds!=null)
			this.recommendIds.clear();
		if(groups!=null)
			this.groups.clear();
		if(likeButtons!=null)
			this.likeButtons.clear();
		if(loveNumViews!=null)
			this.loveNumViews.clear();
		if(coverViews!=null)
			this.coverViews.clear();
		if(nameViews!=null)
			this.nameViews.clear();
		// Drops the card views as well, so the next addGroup starts again at index 0 in every
		// list.
		this.removeAllViews();
	}
	
	/**
	 * Returns null for a position past the end. groups must already exist, and a negative position
	 * throws.
	 */
	public JsonGroup getGroup(int position) {
		if(position>this.groups.size()-1){
			return null;
		}
		return this.groups.get(position);
	}
	
	/**
	 * For example, a 720 px screen and 600 px cards give initialPadding 60, which leaves 60 px on
	 * each side of the first card. currentIndex returns to 0 to match the reset padding.
	 */
	public void setItemLayout(int screenWidth, int itemWidth, int itemHeight, int itemMargin) {
		this.itemMargin = itemMargin;
		this.screenWidth = screenWidth;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.initialPadding = (this.screenWidth - this.itemWidth) / 2;
		
		this.currentIndex = 0;
		this.setPadding(this.initialPadding, 0, 0, 0);
		// The strip is exactly one screen wide; the padding pushes cards beyond it out of view.
		this.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	private void init(Context context) {
		// pageIndex and hasMore get the same starting values that reset gives them.
		pageIndex = 1;
		
		this.bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
		this.context = context;
		// Every swipe and tap on the strip goes through CoverTouchListener.
		this.setOnTouchListener(new CoverTouchListener());
		imageLoadQueue = new LoadQueue(context, null, new LoadQueueCallback());
		this.hasMore = true;
	}
	
	/**
	 * Keeps bitmaps only for the window centerIndex - 2 to centerIndex + 2, clamped to the list.
	 * For example, with 10 groups and centerIndex 1 the window is 0 to 3: cards 4 to 9 lose their
	 * images and their bitmaps are recycled, while cards 0 to 3 get a cached bitmap or one decoded
	 * from the file cache.
	 */
	public void loadVisibleCovers(int centerIndex) {
		if (this.groups == null || this.groups.size() <= 0) {
			return;
		}
		
		int startIndex = centerIndex - 2;
		int endIndex = centerIndex + 2;
		
		if (startIndex < 0) startIndex = 0;
		if (endIndex > this.groups.size() - 1) endIndex = this.groups.size() - 1;
		
		// Images are cleared from the views before releaseBitmap recycles the bitmaps, so no view
		// is left drawing a recycled bitmap.
		for (int i = 0; i < startIndex; ++i) {
			if (this.coverViews != null) {
				this.coverViews.get(i).setImageBitmap(null);
				this.coverViews.get(i).setBackgroundDrawable(null);
			}
			
			this.releaseBitmap(this.groups.get(i).getId());
		}
		
		for (int i = endIndex + 1; i < this.groups.size(); ++i) {
			if (this.coverViews != null) {
				this.coverViews.get(i).setImageBitmap(null);
				this.coverViews.get(i).setBackgroundDrawable(null);
			}
			
			this.releaseBitmap(this.groups.get(i).getId());
		}
		
		// Inside the window a live soft reference is reused. Otherwise the cover is decoded from
		// the file cache, or the default background is shown while the file is not cached yet.
		for (int i = startIndex; i <= endIndex; ++i) {
			String cachedUrl = this.groups.get(i).getCoverPic();
			if(this.bitmapCache!=null){
				if(this.bitmapCache.get(this.groups.get(i).getId())==null ||
						this.bitmapCache.get(this.groups.get(i).getId()).get()==null){
					//读取文件缓存
					if(this.bitmapCache.get(this.groups.get(i).getId())!=null &&
							this.bitmapCache.get(this.groups.get(i).getId()).get()==null){
						// An entry whose bitmap the runtime has cleared is dropped, and the view
						// is emptied before a fresh decode.
						this.bitmapCache.remove(this.groups.get(i).getId());
						this.coverViews.get(i).setBackgroundDrawable(null);
						this.coverViews.get(i).setImageDrawable(null);
					}
					if(FileStorage.isCachedFile(cachedUrl))
    				{
						ImageUtil imageUtil = new ImageUtil();
    					// Decodes at coverWidth by coverHeight, then rounds the corners with
    					// radius 8 only when decoding returned a bitmap.
    					Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
    					if(coverBitmap!=null)
    						coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
    					SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
    					
    					this.bitmapCache.put(this.groups.get(i).getId(), bm);
	    				if(this.coverViews!=null && this.coverViews.size()-1>=i){
	    					this.coverViews.get(i).setImageBitmap(this.bitmapCache.get(this.groups.get(i).getId()).get());
	    					this.coverViews.get(i).setBackgroundDrawable(null);
	    				}
    				}else{
    					//设置默认图片
	        			if(this.coverViews!=null && this.coverViews.size()-1>=i){
	 						this.coverViews.get(i).setBackgroundResource(R.drawable.horizontal_cover_default);
	 						this.coverViews.get(i).setImageDrawable(null);
	 					}
    				}
				}
				else{
					if(this.coverViews!=null && this.coverViews.size()-1>=i){
						this.coverViews.get(i).setImageBitmap(this.bitmapCache.get(this.groups.get(i).getId()).get());
					}
				}
			}
				
		}
	}
	
	/**
	 * Removes the entry for groupId and recycles its bitmap when the soft reference still holds
	 * one; an id with no entry is ignored.
	 */
	private void releaseBitmap(int groupId) {
		if (this.bitmapCache.get(groupId) != null) {
			Bitmap bitmap = this.bitmapCache.get(groupId).get();
			
			if (bitmap != null) {
				this.bitmapCache.remove(groupId);
				
				bitmap.recycle();
			}
			else
				this.bitmapCache.remove(groupId);
		}
	}
	
	/**
	 * Walks groups by index and empties each cover view before its bitmap is recycled. It then
	 * clears the map, so entries for ids no longer in groups are dropped too.
	 */
	private void recycleAllBitmaps() {
		if (this.groups == null) return;
		
		for (int i = 0; i < this.groups.size(); ++i) {
			if(this.coverViews!=null){
					this.coverViews.get(i).setImageBitmap(null);		
			}
		
			this.releaseBitmap(this.groups.get(i).getId());
		}
		
		this.bitmapCache.clear();
	}
	
	/**
	 * Recycles every cover bitmap without touching the lists or views, so covers return only
	 * through later decodes such as loadVisibleCovers.
	 */
	public void releaseBitmaps() {
		this.recycleAllBitmaps();
	}
	
	/**
	 * Appends one group and builds its card: a FrameLayout sized itemWidth by itemHeight that
	 * holds the cover image, an optional recommend badge and a bottom panel with name, love count
	 * and like button. Each new view goes into its parallel list at the same index the group gets
	 * in groups.
	 */
	public void addGroup(JsonGroup group) {
		if(this.groups==null){
			 this.groups = new ArrayList<JsonGroup>();
		}
		
		if(this.likeButtons==null)
			this.likeButtons = new ArrayList<Button>();
		
		if(this.coverViews==null)
			this.coverViews = new ArrayList<ImageView>();
		
		if(this.loveNumViews==null)
			this.loveNumViews = new ArrayList<TextView>();
		
		if(this.nameViews==null)
			this.nameViews = new ArrayList<TextView>();
		
		final JsonGroup fGroup = group;
		
		this.groups.add(group);
		
		LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(
				this.itemWidth,
				this.itemHeight
		    );

		FrameLayout itemLayout = new FrameLayout(this.context);
		itemLayout.setPadding(this.itemMargin, 0, this.itemMargin, 0);
		this.addView(itemLayout, groupParams);
		
		FrameLayout coverLayout = new FrameLayout(this.context);
		LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		);
		
		itemLayout.addView(coverLayout, coverLayoutParams);
		
		coverLayout.setBackgroundResource(R.drawable.horizontal_group_picture_bg); 
		
		ImageView coverImg = new ImageView(this.context);
		
		LinearLayout.LayoutParams coverImgParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT
		);
		
		coverLayout.addView(coverImg, coverImgParams);
		
		this.coverViews.add(coverImg);
		
		// A cover is decoded now only when the new card falls within two of currentIndex. Cards
		// farther away stay empty until loadVisibleCovers or a cover task reaches them.
		if((this.coverViews.size()-1)==this.currentIndex || 
				(this.coverViews.size()-1)==this.currentIndex-1 ||
				(this.coverViews.size()-1)==this.currentIndex-2 ||
				(this.coverViews.size()-1)==this.currentIndex+1 ||
				(this.coverViews.size()-1)==this.currentIndex+2	){
    		
 			String cachedUrl = group.getCoverPic();
 			
 			// An uncached cover shows the default background here; the cover task started by the
 			// page loader downloads it later.
 			if(FileStorage.isCachedFile(cachedUrl))
			{
 				ImageUtil imageUtil = new ImageUtil();
				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
				
				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
				
				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
				
				this.bitmapCache.put(fGroup.getId(), bm);
				
				coverImg.setImageBitmap(this.bitmapCache.get(fGroup.getId()).get());
				coverImg.setBackgroundDrawable(null);
			}
 			else
 			{
					coverImg.setBackgroundResource(R.drawable.horizontal_cover_default);
					coverImg.setImageDrawable(null);
 			}
		}
        
        // detailLayout is added after the cover image, so the bottom panel is drawn on top of it.
        RelativeLayout detailLayout = new RelativeLayout(this.context);
        
        coverLayout.addView(detailLayout, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT));
        
        // Groups with getIsRecommend() == 1 get a badge in the top right of the cover.
        if(group.getIsRecommend()==1){
        	RelativeLayout flavorLayout = new RelativeLayout(this.getContext());
        	coverLayout.addView(flavorLayout, new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT));
        	
        	ImageView flavorImg = new ImageView(this.getContext());
        	flavorImg.setBackgroundResource(R.drawable.recommend_icon);
        	
        	RelativeLayout.LayoutParams flavorImgParams = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
        	
        	flavorImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	flavorLayout.addView(flavorImg, flavorImgParams);
        }
        
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.interest_group_gray_bg);
        
        RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        detailLayout.addView(layout, rLayoutParams); 
        
        LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
    		LinearLayout.LayoutParams.WRAP_CONTENT, 
    		LinearLayout.LayoutParams.WRAP_CONTENT
		);
        
        TextView txtName = new TextView(this.context);
        txtName.setText(group.getGroupName());
        txtName.setTextSize(18);
        txtName.setTextColor(this.getResources().getColor(R.color.white));
        nameLayoutParams.setMargins(10, 0, 0, 8);
        
        layout.addView(txtName, nameLayoutParams);
        this.nameViews.add(txtName);
        
        RelativeLayout numLayout = new RelativeLayout(this.context);
        // The count row is 45 px high instead of being sized to its content.
        RelativeLayout.LayoutParams numLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		45
        );
        numLayoutParams.setMargins(0, 0, 0, 7);
        
        layout.addView(numLayout, numLayoutParams);
        
        RelativeLayout.LayoutParams loveNumLayoutParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        LinearLayout loveNumLayout = new LinearLayout(this.context);
        // A group with no loves hides the count and its suffix; updateLoveState shows them again
        // once the group is loved.
        if(group.getLoveNum()==0){
        	loveNumLayout.setVisibility(View.GONE);
        }
        
        loveNumLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
        loveNumLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        numLayout.addView(loveNumLayout, loveNumLayoutParams);
        
        TextView txtLoveNum = new TextView(this.context);
        // The view id is set to the group id.
        txtLoveNum.setId(group.getId());
        txtLoveNum.setText(group.getLoveNum() + "");
        txtLoveNum.setTextSize(18);
        txtLoveNum.setTextColor(-5790556);
        txtLoveNum.setPadding(10, 0, 0, 0);
        
        
        loveNumLayout.addView(txtLoveNum);
        this.loveNumViews.add(txtLoveNum);
        
        TextView txtLoveNumTip = new TextView(this.context);
        txtLoveNumTip.setTextSize(12);
        txtLoveNumTip.setPadding(0, 0, 0, 15);
        txtLoveNumTip.setText(getContext().getString(R.string.love_num_suffix));
        loveNumLayout.addView(txtLoveNumTip);
        
        // The tag holds this card's index in groups, which likeClickListener reads back to find
        // the group.
        this.latestLikeButton = new Button(this.context);
        this.latestLikeButton.setTextSize(14);
        this.latestLikeButton.setGravity(Gravity.CENTER);
        this.latestLikeButton.setOnClickListener(this.likeClickListener);
        this.latestLikeButton.setTag(this.groups.size() - 1);
        
        RelativeLayout.LayoutParams layoutRightParams = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        
        layoutRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutRightParams.setMargins(0, 0, 10, 0);
        
        numLayout.addView(this.latestLikeButton, layoutRightParams);
        
        this.likeButtons.add(latestLikeButton);
        // Members get no like button. For everyone else, the pressed look needs both a logged-in
        // user and a nonzero loved flag.
        if(group.getIsMember()==1)
        	this.latestLikeButton.setVisibility(View.GONE);
        else{
        	this.latestLikeButton.setVisibility(View.VISIBLE);
        	boolean isLoggedIn = false;
        	// The login store is read and closed under AppState.settingsLock, the lock every store
        	// access in this class takes.
        	synchronized (AppState.settingsLock) {		
        		LoginStateStore store = new LoginStateStore(this.getContext());		
        		isLoggedIn = store.isLoggedIn();				
        		store.close();
        	}
        	if (isLoggedIn && group.getIsLove()!=0){
        		this.latestLikeButton.setBackgroundResource(R.drawable.personal_like_down);
        	}
        	else
        		this.latestLikeButton.setBackgroundResource(R.drawable.personal_like_up);
        }
        
    }
	
	//喜欢按钮点击事件
	OnClickListener likeClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The index comes from the button's tag set in addGroup. A logged-in user toggles the
			// love through GroupUtils, whose callback redraws this card; otherwise LoginActivity
			// opens and LoginCallbackImpl is registered to reload the strip after login.
			int currentIndex = Integer.valueOf(String.valueOf(v.getTag()));	
			JsonGroup group = groups.get(currentIndex);
			selectedGroup = group;
			
			
			boolean isLoggedIn = false;
			synchronized (AppState.settingsLock) {
				LoginStateStore store = new LoginStateStore(getContext());
				isLoggedIn = store.isLoggedIn();				
				store.close();
			}
			
			if (isLoggedIn) {	
				GroupUtils groupUtils = new GroupUtils();
				groupUtils.toggleLove(getContext(), group,new LoveCallbackImpl(selectedGroup, currentIndex));
			}
			else {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(intent);
				LoginActivity.setSharedCallback(new LoginCallbackImpl());
			}
			
			
		}
	};
	
	/**
	 * Fetches one page for categoryId in the background while the loading layout is shown and the
	 * activity's group view is hidden. Sort mode 0 asks for page pageIndex of the hot list. Any
	 * other sort asks for groups after the last update time of the last group held, or 0 when none
	 * are held. In both cases the list time from the reply is saved under settingsLock.
	 */
	public void loadGroupPage(int layoutMode, int sortMode) {
		
		if(this.loadingLayout!=null)
			this.loadingLayout.setVisibility(View.VISIBLE);	
		
		TagMainActivity.getInstance().setGroupViewVisibility(View.GONE);
		
		AsyncTask<Object, Object, ReturnGroupListInfo> loadTask = new AsyncTask<Object, Object, ReturnGroupListInfo>() {
			
			// Holds the categoryId passed to execute, so onPostExecute can tell whether the reply
			// still belongs to the selected tag.
			private int groupId;
			
			@Override
			protected ReturnGroupListInfo doInBackground(Object... params) {
				groupId = (Integer)params[0];
				
				ReturnGroupListInfo info = null;
				
				if (sortMode == 0) {	
					GroupApi groupApi = new GroupApi();
					info = groupApi.getHotTagGroups(
						getContext(), 
						groupId,
						pageIndex,
						layoutMode
					);
					synchronized (AppState.settingsLock) {
						GroupListTimeStore store = new GroupListTimeStore(context);
						if (info != null)
							store.saveGroupListTime(groupId, info.getTime());
						
						store.close();
					}
				}
				else {
					// For example, with 20 groups held, time is the last update time of group 19;
					// with none it stays 0.
					long time = 0;
					if (groups != null) {
						int len = groups.size();
						
						if (len > 0) {
							time = groups.get(len - 1).getLastUpdateTime();
						}
					}
					GroupApi groupApi = new GroupApi();
					info = groupApi.getNewTagGroups(getContext(), groupId, time, layoutMode);
					synchronized (AppState.settingsLock) {
						GroupListTimeStore store = new GroupListTimeStore(context);
						if (info != null)
							store.saveGroupListTime(groupId, info.getTime());
						
						store.close();
					}
				}
				
				return info;
			}
			
			protected void onPostExecute(ReturnGroupListInfo info) {
				// The reply is used only when the tag view is hidden and the selected tag still
				// equals the requested id. Otherwise nothing is added, and the loading layout and
				// group view stay as they were.
				int tagId = TagMainActivity.getInstance().getSelectedTag();
				if(TagMainActivity.getInstance().getTagViewVisibility()!= View.VISIBLE
						&&tagId == groupId){			
					
					// A failed or null reply adds nothing, but the loading layout is still hidden
					// and the group view shown below.
					if (info!=null && info.getResult()==ResultCode.SUCCESS.getCode()) {	
						if (headerView != null)
							headerView.setTotalPages(info.getCount());
						
						
						List<JsonGroup> list = info.getList();
						
						// Only a non-empty page advances pageIndex and sets the header's creator
						// from the first group.
						if(list !=null && list.size() > 0) {
							++pageIndex;
							if (headerView!=null){
								headerView.setCreatorVisibility(View.VISIBLE);
								headerView.setCreator(list.get(0).getCreator().getNickName(), list.get(0).getCreator().getUserId());
							}
							// addGroup runs before the cover tasks start, so each downloaded cover
							// finds its card already in the lists.
							for (int i = 0; i < list.size(); ++i) {
									addGroup(list.get(i));
							}
							
							//获取小组封面
							final List<JsonGroup> groupList = list;
							// One cover task per new group downloads the covers that are not yet
							// in the file cache. A task returns its group only when bytes were
							// downloaded, so covers already cached, which addGroup decoded for the
							// visible window, are not decoded again.
							AsyncTask<Object, Integer, Object> cacheTask = new AsyncTask<Object, Integer, Object>() {
								
								@Override
								protected Object doInBackground(Object... params) {
									for (int i = 0; i < groupList.size(); ++i) {
										
											AsyncTask<Object, Integer, JsonGroup> coverTask = new AsyncTask<Object, Integer, JsonGroup>() {
												@Override
												protected JsonGroup doInBackground(Object... params) {
													
													JsonGroup group = (JsonGroup)params[0];
													byte[] cover = null;
													String coverPic = group.getCoverPic();
													// download the cover only when it is not cached yet
													if(!FileStorage.isCachedFile(coverPic)){
														cover = ImageUtil.downloadBytes(getContext(), coverPic);
														ImageUtil.saveCache(coverPic, cover);
													}
													return cover == null ? null : group;
												}
												
												// Runs after the download, by which time
												// currentIndex may have moved. The group is matched
												// by id against the cards at currentIndex, then -1,
												// +1, -2 and +2, and only a match inside that window
												// is decoded from the file cache, rounded, cached
												// and shown. A group outside the window is left for
												// loadVisibleCovers.
												protected void onPostExecute(JsonGroup group) {
													if (group != null) {
														// A reset between the download and this point leaves
														// no cards to update.
														if(groups==null || groups.size()==0){
															super.onPostExecute(group);
															return;
														}
														
														if(currentIndex>=0 && currentIndex<=groups.size()-1 
																&& groups.get(currentIndex).getId()==group.getId()){		
															int curID = currentIndex;
															
															// A soft reference the runtime has already cleared
															// is removed first, so the fresh decode replaces it.
															if (bitmapCache.get(groups.get(curID).getId()) != null &&
																	bitmapCache.get(groups.get(curID).getId()).get() == null){	
																bitmapCache.remove(groups.get(curID).getId());
																coverViews.get(curID).setBackgroundDrawable(null);
																coverViews.get(curID).setImageDrawable(null);
															}		
															
															String cachedUrl = group.getCoverPic();
								        			
															if(FileStorage.isCachedFile(cachedUrl))
															{
																ImageUtil imageUtil = new ImageUtil();
																Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																
																coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																
																SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																
																bitmapCache.put(groups.get(curID).getId(), bm);
																
																
													    			if(coverViews!=null && coverViews.size()-1>=curID){
													    				coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
													    				coverViews.get(curID).setBackgroundDrawable(null);
													    			}
															}
												 			else
												 			{
												 				if(coverViews!=null && coverViews.size()-1>=curID){
																	coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																	coverViews.get(curID).setImageBitmap(null);
												    			}
												 			}
														}
														else if(currentIndex-1>=0 
																&& groups.get(currentIndex-1).getId()==group.getId()){
															int curID = currentIndex-1;
															
															if (bitmapCache.get(groups.get(curID).getId()) != null &&
																	bitmapCache.get(groups.get(curID).getId()).get() == null){
																bitmapCache.remove(groups.get(curID).getId());
																coverViews.get(curID).setBackgroundDrawable(null);
																coverViews.get(curID).setImageDrawable(null);
															}		
															
															String cachedUrl = group.getCoverPic();
								        			
															if(FileStorage.isCachedFile(cachedUrl))
															{
																ImageUtil imageUtil = new ImageUtil();
																Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																
																coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																
																SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																
																bitmapCache.put(groups.get(curID).getId(), bm);
																
																
													    			if(coverViews!=null && coverViews.size()-1>=curID){
													    				coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
													    				coverViews.get(curID).setBackgroundDrawable(null);
													    			}
															}
												 			else
												 			{
												 				if(coverViews!=null && coverViews.size()-1>=curID){
																	coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																	coverViews.get(curID).setImageBitmap(null);
												    			}
												 			}
														}
														else if(currentIndex+1<=groups.size()-1 
																&& groups.get(currentIndex+1).getId()==group.getId()){
															int curID = currentIndex+1;
															
															if (bitmapCache.get(groups.get(curID).getId()) != null &&
																	bitmapCache.get(groups.get(curID).getId()).get() == null){
																bitmapCache.remove(groups.get(curID).getId());
																coverViews.get(curID).setBackgroundDrawable(null);
																coverViews.get(curID).setImageDrawable(null);
															}		
															
															String cachedUrl = group.getCoverPic();
								        			
															if(FileStorage.isCachedFile(cachedUrl))
															{
																ImageUtil imageUtil = new ImageUtil();
																Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																
																coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																
																SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																
																bitmapCache.put(groups.get(curID).getId(), bm);
																
																
													    			if(coverViews!=null && coverViews.size()-1>=curID){
													    				coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
													    				coverViews.get(curID).setBackgroundDrawable(null);
													    			}
															}
												 			else
												 			{
												 				if(coverViews!=null && coverViews.size()-1>=curID){
																	coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																	coverViews.get(curID).setImageBitmap(null);
												    			}
												 			}
														}
														else if(currentIndex-2>=0 
																&& groups.get(currentIndex-2).getId()==group.getId()){
															int curID = currentIndex-2;
															
															if (bitmapCache.get(groups.get(curID).getId()) != null &&
																	bitmapCache.get(groups.get(curID).getId()).get() == null){
																bitmapCache.remove(groups.get(curID).getId());
																coverViews.get(curID).setBackgroundDrawable(null);
																coverViews.get(curID).setImageDrawable(null);
															}		
															
															String cachedUrl = group.getCoverPic();
								        			
															if(FileStorage.isCachedFile(cachedUrl))
															{
																ImageUtil imageUtil = new ImageUtil();
																Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																
																coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																
																SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																
																bitmapCache.put(groups.get(curID).getId(), bm);
																
																
													    			if(coverViews!=null && coverViews.size()-1>=curID){
													    				coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
													    				coverViews.get(curID).setBackgroundDrawable(null);
													    			}
															}
												 			else
												 			{
												 				if(coverViews!=null && coverViews.size()-1>=curID){
																	coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																	coverViews.get(curID).setImageBitmap(null);
												    			}
												 			}
														}
														else if(currentIndex+2<=groups.size()-1 
																&& groups.get(currentIndex+2).getId()==group.getId()){
															int curID = currentIndex+2;
															
															if (bitmapCache.get(groups.get(curID).getId()) != null &&
																	bitmapCache.get(groups.get(curID).getId()).get() == null){
																bitmapCache.remove(groups.get(curID).getId());
																coverViews.get(curID).setBackgroundDrawable(null);
																coverViews.get(curID).setImageDrawable(null);
															}		
															
															String cachedUrl = group.getCoverPic();
								        			
															if(FileStorage.isCachedFile(cachedUrl))
															{
																ImageUtil imageUtil = new ImageUtil();
																Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																
																coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																
																SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																
																bitmapCache.put(groups.get(curID).getId(), bm);
																
																
													    			if(coverViews!=null && coverViews.size()-1>=curID){
													    				coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
													    				coverViews.get(curID).setBackgroundDrawable(null);
													    			}
															}
												 			else
												 			{
												 				if(coverViews!=null && coverViews.size()-1>=curID){
																	coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																	coverViews.get(curID).setImageBitmap(null);
												    			}
												 			}
														}
													}
													super.onPostExecute(group);
												}
											};
											coverTask.execute(groupList.get(i));
									}	
									
									return null;
								}
							};
							cacheTask.execute();
							
							// A page of fewer than 10 groups is taken as the last one: 10 or more
							// sets hasMore, and 7 clears it.
							if (list.size()>=10)
								hasMore = true;
							else 
								hasMore = false;
						}
						else {
							if (headerView!=null)
								headerView.setCreatorVisibility(View.GONE);
						}
					}
					
					// Reached only for the current tag, so a stale reply never hides the loading
					// layout of a newer request.
					if(loadingLayout!=null)	
						loadingLayout.setVisibility(View.GONE);
					
					TagMainActivity.getInstance().setGroupViewVisibility(View.VISIBLE);		
				}
				
				super.onPostExecute(info);
			}
		};
		
		loadTask.execute(categoryId);
	}

	/**
	 * Takes cover bytes from the load queue and acts on the first group with this id. If that card
	 * is within two of currentIndex, the bytes are scaled to the cover size, decoded, rounded,
	 * cached and shown. Whatever the position, the raw bytes are saved to the file cache under the
	 * cover URL so later decodes find them. groups must not be null.
	 */
	public void onCoverLoaded(int groupId, byte[] coverBytes) {
		
		for(int i=0;i<this.groups.size();i++)
		{
			JsonGroup group = (JsonGroup)this.groups.get(i);
			
			if(groupId==group.getId()){
				if(i==currentIndex || i==currentIndex-1 || i==currentIndex-2 || 
						i==currentIndex+1 || i==currentIndex+2){
					ImageUtil imageUtil = new ImageUtil();
					byte[] scaledBytes = imageUtil.scaleJpegBytes(coverBytes, this.coverWidth, this.coverHeight);
					
					Bitmap coverBitmap = BitmapFactory.decodeByteArray(
							scaledBytes,				
							0, 
							scaledBytes.length
						);
					
					coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
					
					SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
					
					this.bitmapCache.put(groupId, bm);
					
					((ImageView)this.coverViews.get(i)).setImageBitmap(coverBitmap);
				}
				
			
				ImageUtil.saveCache(group.getCoverPic(), coverBytes);
				break;
			}
		}
	}
	
	
	
	/**
	 * Redraws the count and like button of the card at index; here, loved means getIsLove() == 1.
	 * The count's parent is the LinearLayout built in addGroup. It is shown when the group is
	 * loved, and hidden when the group is not loved and its count is 0.
	 */
	public void updateLoveState(JsonGroup group, int index){
		this.loveNumViews.get(index).setText("" + group.getLoveNum());

		boolean isLoved = group.getIsLove() == 1 ? true : false;
		if(isLoved){
			TextView loveNumView = this.loveNumViews.get(index);
			if(((LinearLayout)loveNumView.getParent()).getVisibility()==View.GONE)
				((LinearLayout)loveNumView.getParent()).setVisibility(View.VISIBLE);
			// The background is cleared before the new resource is set.
			this.likeButtons.get(index).setBackgroundDrawable(null);
			this.likeButtons.get(index).setBackgroundResource(R.drawable.personal_like_down);
		}
		else{
			if(group.getLoveNum()==0){
				TextView loveNumView = this.loveNumViews.get(index);
				if(((LinearLayout)loveNumView.getParent()).getVisibility()==View.VISIBLE)
					((LinearLayout)loveNumView.getParent()).setVisibility(View.GONE);
			}
			this.likeButtons.get(index).setBackgroundDrawable(null);
			this.likeButtons.get(index).setBackgroundResource(R.drawable.personal_like_up);
		}
	}
	
	/**
	 * Swaps in a new group object at index and refreshes its count, name and like button. The
	 * guard returns for an empty list, an index past the end or a null slot. The cover is replaced
	 * only when the group carries cover bytes; these are scaled and decoded without corner
	 * rounding, after the cache entry for the group's id is dropped.
	 */
	public void replaceGroup(int index, JsonGroup group) {	
		if(this.groups==null || this.groups.size()==0||index>=this.groups.size() ||
				this.groups.get(index)==null){
			return;
		}
		
		this.groups.set(index, group);
		
		this.loveNumViews.get(index).setText("" + group.getLoveNum());
		this.nameViews.get(index).setText(group.getGroupName());
		this.groups.get(index).setTemplateId(group.getTemplateId());
		byte[] coverPicB = group.getCoverPicB();
		
		if(coverPicB!=null){
			ImageUtil imageUtil = new ImageUtil();
			coverPicB = imageUtil.scaleJpegBytes(coverPicB, this.coverWidth, this.coverHeight);
			
			Bitmap cacheBitmap;
			cacheBitmap = BitmapFactory.decodeByteArray(
					coverPicB,				
					0, 
					coverPicB.length
				);
			
			SoftReference<Bitmap> bm = new SoftReference<Bitmap>(cacheBitmap);
			
			int id = this.groups.get(index).getId();
			this.bitmapCache.remove(id);
			this.bitmapCache.put(id, bm);
			this.coverViews.get(index).setImageBitmap(this.bitmapCache.get(id).get());
		}
		
		if(group.getIsLove()==0){
			this.likeButtons.get(index).setBackgroundDrawable(null);
			this.likeButtons.get(index).setBackgroundResource(R.drawable.personal_like_up);
		}
		else{
			this.likeButtons.get(index).setBackgroundDrawable(null);
			this.likeButtons.get(index).setBackgroundResource(R.drawable.personal_like_down);
		}
	}
	
	/**
	 * Drives the strip through its left padding. DOWN records the start and settles basePadding,
	 * MOVE shifts the padding with the finger, and UP moves one card when the finger travelled
	 * more than 5 px, or else snaps back and reports a tap. DOWN, MOVE and UP return true so this
	 * listener receives the rest of the gesture; other actions return false.
	 */
	class CoverTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float scrollPosition = event.getX();
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				// A padding that is neither the first-card padding nor exactly one card from
				// basePadding comes from an unfinished drag, so it snaps back. Otherwise the
				// current padding becomes basePadding: with initialPadding 60 and itemWidth 600,
				// one step leaves the padding at -540, and |-540 - 60| = 600 makes -540 the new
				// base.
				if (initialPadding != getPaddingLeft() && Math.abs(getPaddingLeft() - basePadding) != itemWidth) {
					InterestGroupHorizontalListView.this.setPadding(basePadding, 0, 0, 0);
				}
				else 
					basePadding = getPaddingLeft();
				break;
			case MotionEvent.ACTION_MOVE:
				// While dragging, the padding follows the finger from basePadding; a left drag at
				// the last item while a page request is under way waits for it instead.
				if (scrollPosition - touchDownX < 0) {
					if(groups==null)
						break;
					if (currentIndex < groups.size() - 1) {
						InterestGroupHorizontalListView.this.setPadding(basePadding - (int)(touchDownX - scrollPosition), 0, 0, 0);
					} else if (hasMore && !loadingMore && !canLoad){
						loadingMore = true;
						// getContext() must be an AbstractTemplateActivity, which shows the dialog
						// here and dismisses it when the wait ends.
						final ProgressDialog dialog = ((AbstractTemplateActivity)getContext()).showProgressDialog(R.string.loading);
						AsyncTask<Object, Object, Object> cacheTask = new AsyncTask<Object, Object, Object>() {

							@Override
							protected Object doInBackground(Object... params) {
								// Polls every 100 ms off the UI thread until the page request under
								// way ends (canLoad) or groups has grown past currentIndex; only then
								// is the dialog dismissed and loadingMore cleared, so a second
								// dialog cannot be opened meanwhile.
								while (currentIndex >= groups.size() - 1 && !canLoad) {
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								return null;
							}
							
							protected void onPostExecute(Object info) {
								((AbstractTemplateActivity)getContext()).dismissDialog(dialog);
								loadingMore = false;
								super.onPostExecute(info);
							}
						};
						// Not on the serial executor, where the page request it waits for would queue behind it.
						cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else if (scrollPosition - touchDownX > 0) {
					// A right drag moves the strip only when there is a card to the left.
					if (currentIndex > 0) {
						InterestGroupHorizontalListView.this.setPadding(basePadding + (int)(scrollPosition - touchDownX), 0, 0, 0);
					}
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// More than 5 px to the left counts as a swipe; 5 px or less in either direction
				// is treated as a tap further below.
				if (touchDownX - scrollPosition > 5) {
					if(groups==null)
						break;
					if (currentIndex < groups.size() - 1) {
						InterestGroupHorizontalListView.this.setPadding(basePadding - itemWidth, 0, 0, 0);
						// The padding steps exactly one itemWidth, so the next DOWN accepts it as
						// a settled position.
						++currentIndex;
						
						if (scrollListener != null) {
							scrollListener.onGroupSelected(groups.get(currentIndex), currentIndex);
						}
					} else {
						if (getPaddingLeft() != basePadding) {
							InterestGroupHorizontalListView.this.setPadding(basePadding, 0, 0, 0);
						}
					}
					
					//pre-load more items
					if (currentIndex > groups.size() - 1 - preloadCount) {
						final int layoutMode = headerView.getLayoutMode();
						final int sortMode = headerView.getSortMode();
						
						// canLoad blocks a second request while one is running. It is cleared
						// before the task starts and restored in the task's onPostExecute.
						if (canLoad && hasMore) {	
							canLoad = false;
							// Sends the same request as loadGroupPage, but without the loading
							// layout, the tag check or saving the list time.
							AsyncTask<Object, Object, ReturnGroupListInfo> loadTask = new AsyncTask<Object, Object, ReturnGroupListInfo>() {
								
								private int groupId;
								
								@Override
								protected ReturnGroupListInfo doInBackground(Object... params) {
									groupId = (Integer)params[0];
									
									ReturnGroupListInfo info = null;
									
									if (sortMode == 0) {	
										GroupApi groupApi = new GroupApi();
										info = groupApi.getHotTagGroups(
											getContext(), 
											groupId,
											pageIndex,
											layoutMode
										);
									}
									else {
										long time = 0;
										// groups is non-null here, because the UP branch returned
										// earlier when it was null.
										int len = groups.size();
										
										if (len > 0) {
											time = groups.get(len - 1).getLastUpdateTime();
										}
										GroupApi groupApi = new GroupApi();
										info = groupApi.getNewTagGroups(getContext(), groupId, time, layoutMode);
									}
									
									return info;
								}
								
								protected void onPostExecute(ReturnGroupListInfo info) {
									
									if (info!=null && info.getResult()==ResultCode.SUCCESS.getCode()) {	
										if (headerView != null)
											headerView.setTotalPages(info.getCount());
										List<JsonGroup> list = info.getList();
										
										// Unlike loadGroupPage, any non-null list advances
										// pageIndex, even an empty one; an empty list then clears
										// hasMore.
										if(list !=null) {
											++pageIndex;
											
											for (int i = 0; i < list.size(); ++i) {
											
														addGroup(list.get(i));
											}
											//获取小组封面
											final List<JsonGroup> groupList = list;
											// Cover downloads and placement work as in
											// loadGroupPage, matched against the window around
											// currentIndex at the moment each download ends.
											AsyncTask<Object, Integer, Object> cacheTask = new AsyncTask<Object, Integer, Object>() {
												
												@Override
												protected Object doInBackground(Object... params) {
													for (int i = 0; i < groupList.size(); ++i) {
														
															AsyncTask<Object, Integer, JsonGroup> coverTask = new AsyncTask<Object, Integer, JsonGroup>() {
																@Override
																protected JsonGroup doInBackground(Object... params) {
																	
																	JsonGroup group = (JsonGroup)params[0];
																	byte[] cover = null;
																	String coverPic = group.getCoverPic();
																	// download the cover only when it is not cached yet
																	if(!FileStorage.isCachedFile(coverPic)){
																		cover = ImageUtil.downloadBytes(getContext(), coverPic);
																		ImageUtil.saveCache(coverPic, cover);
																	}
																	return cover == null ? null : group;
																}
																
																protected void onPostExecute(JsonGroup group) {
																	if (group != null) {
																		if(groups==null || groups.size()==0){
																			super.onPostExecute(group);
																			return;
																		}
																		
																		if(currentIndex>=0 && currentIndex<=groups.size()-1 
																				&& groups.get(currentIndex).getId()==group.getId()){		
																			int curID = currentIndex;
																			
																			if (bitmapCache.get(groups.get(curID).getId()) != null &&
																					bitmapCache.get(groups.get(curID).getId()).get() == null){	
																				bitmapCache.remove(groups.get(curID).getId());
																				coverViews.get(curID).setBackgroundDrawable(null);
																				coverViews.get(curID).setImageDrawable(null);
																			}		
																			
																			String cachedUrl = group.getCoverPic();
														        			
																			if(FileStorage.isCachedFile(cachedUrl))
																			{
																				ImageUtil imageUtil = new ImageUtil();
																				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																				
																				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																				
																				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																				
																				bitmapCache.put(groups.get(curID).getId(), bm);
																				
																				
																				if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
																					coverViews.get(curID).setBackgroundDrawable(null);
																				}
																			}
																		 	else
																		 	{
																		 		if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																					coverViews.get(curID).setImageBitmap(null);
																				}
																		 	}
																		}
																		else if(currentIndex-1>=0 
																				&& groups.get(currentIndex-1).getId()==group.getId()){
																			int curID = currentIndex-1;
																			
																			if (bitmapCache.get(groups.get(curID).getId()) != null &&
																					bitmapCache.get(groups.get(curID).getId()).get() == null){
																				bitmapCache.remove(groups.get(curID).getId());
																				coverViews.get(curID).setBackgroundDrawable(null);
																				coverViews.get(curID).setImageDrawable(null);
																			}		
																			
																			String cachedUrl = group.getCoverPic();
														        			
																			if(FileStorage.isCachedFile(cachedUrl))
																			{
																				ImageUtil imageUtil = new ImageUtil();
																				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																				
																				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																				
																				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																				
																				bitmapCache.put(groups.get(curID).getId(), bm);
																				
																				
																				if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
																					coverViews.get(curID).setBackgroundDrawable(null);
																				}
																			}
																		 	else
																		 	{
																		 		if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																					coverViews.get(curID).setImageBitmap(null);
																				}
																		 	}
																		}
																		else if(currentIndex+1<=groups.size()-1 
																				&& groups.get(currentIndex+1).getId()==group.getId()){
																			int curID = currentIndex+1;
																			
																			if (bitmapCache.get(groups.get(curID).getId()) != null &&
																					bitmapCache.get(groups.get(curID).getId()).get() == null){
																				bitmapCache.remove(groups.get(curID).getId());
																				coverViews.get(curID).setBackgroundDrawable(null);
																				coverViews.get(curID).setImageDrawable(null);
																			}		
																			
																			String cachedUrl = group.getCoverPic();
														        			
																			if(FileStorage.isCachedFile(cachedUrl))
																			{
																				ImageUtil imageUtil = new ImageUtil();
																				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																				
																				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																				
																				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																				
																				bitmapCache.put(groups.get(curID).getId(), bm);
																				
																				
																				if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
																					coverViews.get(curID).setBackgroundDrawable(null);
																				}
																			}
																		 	else
																		 	{
																		 		if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																					coverViews.get(curID).setImageBitmap(null);
																				}
																		 	}
																		}
																		else if(currentIndex-2>=0 
																				&& groups.get(currentIndex-2).getId()==group.getId()){
																			int curID = currentIndex-2;
																			
																			if (bitmapCache.get(groups.get(curID).getId()) != null &&
																					bitmapCache.get(groups.get(curID).getId()).get() == null){
																				bitmapCache.remove(groups.get(curID).getId());
																				coverViews.get(curID).setBackgroundDrawable(null);
																				coverViews.get(curID).setImageDrawable(null);
																			}		
																			
																			String cachedUrl = group.getCoverPic();
														        			
																			if(FileStorage.isCachedFile(cachedUrl))
																			{
																				ImageUtil imageUtil = new ImageUtil();
																				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																				
																				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																				
																				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																				
																				bitmapCache.put(groups.get(curID).getId(), bm);
																				
																				
																				if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
																					coverViews.get(curID).setBackgroundDrawable(null);
																				}
																			}
																		 	else
																		 	{
																		 		if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																					coverViews.get(curID).setImageBitmap(null);
																				}
																		 	}
																		}
																		else if(currentIndex+2<=groups.size()-1 
																				&& groups.get(currentIndex+2).getId()==group.getId()){
																			int curID = currentIndex+2;
																			
																			if (bitmapCache.get(groups.get(curID).getId()) != null &&
																					bitmapCache.get(groups.get(curID).getId()).get() == null){
																				bitmapCache.remove(groups.get(curID).getId());
																				coverViews.get(curID).setBackgroundDrawable(null);
																				coverViews.get(curID).setImageDrawable(null);
																			}		
																			
																			String cachedUrl = group.getCoverPic();
														        			
																			if(FileStorage.isCachedFile(cachedUrl))
																			{
																				ImageUtil imageUtil = new ImageUtil();
																				Bitmap coverBitmap = imageUtil.loadCachedBitmap(cachedUrl, coverWidth, coverHeight);
																				
																				coverBitmap = ImageUtil.toRoundedBitmap(coverBitmap, 8);
																				
																				SoftReference<Bitmap> bm = new SoftReference<Bitmap>(coverBitmap);
																				
																				bitmapCache.put(groups.get(curID).getId(), bm);
																				
																				
																				if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setImageBitmap(bitmapCache.get(groups.get(curID).getId()).get());
																					coverViews.get(curID).setBackgroundDrawable(null);
																				}
																			}
																		 	else
																		 	{
																		 		if(coverViews!=null && coverViews.size()-1>=curID){
																					coverViews.get(curID).setBackgroundResource(R.drawable.horizontal_cover_default);
																					coverViews.get(curID).setImageBitmap(null);
																				}
																		 	}
																		}
																	}
																	super.onPostExecute(group);
																}
															};
															coverTask.execute(groupList.get(i));
													}	
													
													return null;
												}
											};
											cacheTask.execute();
											
											if(list.size()>=10)
												hasMore = true;
											else 
												hasMore = false;
										}
										
									}
									
									// Restored on every reply, including failures and null, so a
									// later swipe can try again.
									canLoad = true;
									
									super.onPostExecute(info);
								}
							};
							
							loadTask.execute(categoryId);
							
						}
					}
				} else if (scrollPosition - touchDownX > 5) {
					if (currentIndex > 0) {
						InterestGroupHorizontalListView.this.setPadding(basePadding + itemWidth, 0, 0, 0);
						--currentIndex;
						
						if (scrollListener != null) {
							scrollListener.onGroupSelected(groups.get(currentIndex), currentIndex);
						}	
					} else {
						if (getPaddingLeft() != basePadding) {
							InterestGroupHorizontalListView.this.setPadding(basePadding, 0, 0, 0);
						}
					}
				} else {
					if (getPaddingLeft() != basePadding) {
						InterestGroupHorizontalListView.this.setPadding(basePadding, 0, 0, 0);
					}
					
					if (itemClickListener != null) {
						try {
							// The strip is passed as v with the centred group as its tag. Any
							// exception from the lookup or the listener is printed and dropped.
							v.setTag(groups.get(currentIndex));
							itemClickListener.onItemClick(v, currentIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				break;
			default:
				// Other actions, such as cancel, are not consumed and leave the padding unchanged.
				return false;
			}
			
			return true;
		}
		
	}
	
	
	/**
	 * Registered with LoginActivity when a like is tapped while logged out. After a confirmed
	 * login the strip reloads from page 1 with the stored sort and layout modes.
	 */
	class LoginCallbackImpl implements ActionListener{

		@Override
		public void onConfirm() {	
			// The task does no background work; its onPostExecute runs the reload on the UI thread
			// after passing through the task executor.
			new AsyncTask<Object, Integer, Object>() {
				
				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}
				
				protected void onPostExecute(Object initTag) {
					int sortMode;
					int layoutMode;
					synchronized (AppState.settingsLock) {
						// Sort and layout modes are read from the stored settings under
						// settingsLock.
						GroupSortLayoutDao store = new GroupSortLayoutDao(getContext());
						sortMode = store.getGroupSort();
						layoutMode = store.getGroupLayout();
						store.close();
					}
					
					// reset runs first, so the reloaded page starts at index 0 and pageIndex 1.
					reset();
					loadGroupPage(layoutMode, sortMode);
					super.onPostExecute(initTag);
				}
			}.execute();
		}

		/**
		 * Cancelling the login leaves the strip unchanged.
		 */
		@Override
		public void onCancel() {
		
		}
		
	}
	
	/**
	 * Passed to GroupUtils.toggleLove with the group and its card index. The callback redraws that
	 * card from the group's current count and flag, broadcasts LOVE_GROUP_SYNC_ACTION carrying the
	 * group and needRefreshLayout 1, and sets AppState.isSmsEnabled.
	 */
	final class LoveCallbackImpl implements SimpleCallback{
		private JsonGroup group;
		private int position;
		public LoveCallbackImpl(JsonGroup group,int pos){
			this.group = group;
			this.position = pos;
		}
		@Override
		public void onCallback(){
			if(this.group!=null)
				updateLoveState(group, position);
			Intent intent = new Intent("LOVE_GROUP_SYNC_ACTION");
			intent.putExtra("group", group);
			intent.putExtra("needRefreshLayout", 1);
			context.sendBroadcast(intent);			
			AppState.isSmsEnabled = true;
		}
	}
	
	/**
	 * Receives results from imageLoadQueue. Non-null content is taken as cover bytes for groupId,
	 * which is narrowed to the int ids the groups carry and passed to onCoverLoaded; null content
	 * is ignored.
	 */
	final class LoadQueueCallback implements LoadQueueListener {

		@Override
		public void parse(long groupId, int pageType, Object content) {
			
			if (content != null) {
				byte[] coverBytes = (byte[])content;
				
				onCoverLoaded((int)groupId, coverBytes);
			}
		}

		
		
	}
}
