/*
 * A list view that shows nearby content for the device's coordinates, with a location header,
 * pull-to-refresh, paging and an empty-state prompt. Coordinates arrive through setLocation or
 * setLocationInfo. The entry points refresh, load, reload and loadMore each run only while idle
 * and clear that flag until their work ends. A network fetch runs on a worker thread, keeps the
 * whole response in contents, shows the first 15 rows, rewrites the local cache and then lets
 * loadMore page through contents 15 at a time. Row bitmaps live in two soft-reference maps shared
 * with the adapter, and rows are recycled as they scroll out of view.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.ChooseMasterplateActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.FindSideListAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.data.LocationInfo;
import com.meltalia.duanqu.data.ReturnContentListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.DebugLog;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.LocationResolver;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.util.fans.ContentService;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindSideListView extends FrameLayout{

	/**
	 * Created in init with an ImageLoadListener and handed to ContentHelper.preloadImages, so
	 * downloaded image bytes come back through that listener's parse.
	 */
	LoadQueue loadQueue;
	/**
	 * Keyed by content id and handed to the adapter in init and setupAdapter; recycleBitmap
	 * removes entries and recycles the bitmaps they still hold.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> picCache;
	/**
	 * Second id-keyed map, given to the adapter as its large bitmap cache and recycled alongside
	 * picCache.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> headCache;
	
	/**
	 * Monitor that waitForLocation waits on; it is public so code that supplies a location can
	 * wake the waiting worker early.
	 */
	public Object lock = null;
	/**
	 * Cleared at the start of every request entry point and set again when that request finishes
	 * or fails, so calls made meanwhile are ignored; any new exit path must set it back or the
	 * list stops responding.
	 */
	boolean idle = true;
	/**
	 * Read only in showContents, where a true value keeps the footer visible for a short page and
	 * is then reset to false.
	 */
	private boolean reloadPending = false;
	
	/**
	 * Either coordinate being 0 is treated everywhere in this class as "no location yet".
	 */
	private float longitude;
	private float latitude;
	
	/**
	 * Milliseconds that waitForLocation allows, counted from requestTime.
	 */
	private long locationTimeout = 8000;
	private long requestTime;
	
	private TextView locationView;//显示位置的文本 
	private String locationText;// 经纬度相当的位置信息
	
	private FrameLayout contentContainer;
	private RelativeLayout loadingProgress;
	
	PullToRefreshListView listView;
	public FindSideListAdapter adapter;
	
	/**
	 * Forwarded as the type argument of loadSideContents and remembered so pull-to-refresh and
	 * paging repeat the last requested type.
	 */
	protected int sideType = 0;
	
	private LinearLayout updatePromptLayout;
	private TextView updateNumText;// 周边更新数量文本
	private int updateNum;// 周边更新数量
	
	private LinearLayout addNewGroupLayout;// 创建新周边布局
	private LinearLayout addNewGroupClickLayout;
	
	//　周边总共个数
	private int count;
	/**
	 * With loadEnd, the half-open window [loadStart, loadEnd) of contents that was shown last.
	 */
	private int loadStart = 0;
	private int loadEnd = 0;
	/**
	 * Null until a fetch succeeds; while null, loadPage reads the next page from the database
	 * instead of slicing this list.
	 */
	List<AbstractJsonContent> contents = null; // 本机存储的周边缓存
	
	/**
	 * Taps share the tapped item only while AppState reports a network; the ContentItemView is
	 * taken from the row view's tag.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(AppState.isNetworkAvailable){
				AbstractJsonContent c = ((ContentItemView)view.getTag()).getContent();
				ShareMenuHelper sh = new ShareMenuHelper();
				sh.shareWithCount(getContext(), c);
			}
		}};
	
		/**
		 * The constructor's context; the click handlers cast it to Activity to start
		 * ChooseMasterplateActivity, so this view needs an Activity context.
		 */
		Context context;
		
		/**
		 * Same create-group action the empty-result dialog in fetchAndReplace offers, but reached
		 * through the add-group layout.
		 */
		View.OnClickListener addGroupClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(NetworkUtil.isNetworkAvailable(getContext())){
					Intent intent = new Intent((Activity)context,ChooseMasterplateActivity.class);
					intent.putExtra("type", 110);
					((Activity)context).startActivity(intent);
				}else{
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				}
			}};
	
	/**
	 * The background step does nothing; the task exists so recycleOffscreenBitmaps runs in
	 * onPostExecute after the list reports a scroll idle.
	 */
	TapListener refreshListener = new TapListener() {
		@Override
		public void onTap() {
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					recycleOffscreenBitmaps();
					super.onPostExecute(result);
				}

			}.execute();
		}
	};

	/**
	 * Every constructor ends in init, so the layout, adapter and caches exist whichever one the
	 * framework calls.
	 */
	public FindSideListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	public FindSideListView(Context context) {
		super(context);
		init(context);
	}

	public FindSideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Replaces the adapter with an empty one that reuses both bitmap maps; fetchAndReplace calls
	 * it to drop every previous row before showing a new result.
	 */
	public final void setupAdapter() {
		adapter = new FindSideListAdapter(this.getContext());
		adapter.setBitmapCache(picCache);
		adapter.setLargeBitmapCache(headCache);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the view tree in code around an inflated layout, wires the list callbacks and creates
	 * the adapter with the shared caches; fields used by later calls, such as locationView and
	 * addNewGroupLayout, are all assigned here.
	 */
	private void init(Context context) {
		this.context = context;
		lock = new Object();
		loadQueue = new LoadQueue(this.context, null, new ImageLoadListener());
		
		picCache = new HashMap<Integer, SoftReference<Bitmap>>();
		headCache = new HashMap<Integer, SoftReference<Bitmap>>();

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, then attached to this frame with fill-parent sizing further
		// down.
		View view = inflater.inflate(R.layout.find_side_list_view01, null);
		
		// 子view所在的容器
		contentContainer = (FrameLayout) view.findViewById(R.id.frame_layout);
		//周边更新提示布局
		updatePromptLayout = (LinearLayout)view.findViewById(R.id.update_prompt_layout);
		updatePromptLayout.setVisibility(View.GONE);
		
		updateNumText = (TextView)view.findViewById(R.id.update_num_tv);
		
		loadingProgress = (RelativeLayout) view.findViewById(R.id.loading_progress);
		
		addNewGroupLayout = (LinearLayout)view.findViewById(R.id.add_new_group_layout);
		addNewGroupClickLayout = (LinearLayout)view.findViewById(R.id.add_new_group_click_layout);
		
		listView = (PullToRefreshListView) view.findViewById(R.id.side_list);
		
		LinearLayout headerLayout = new LinearLayout(getContext());
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setGravity(Gravity.CENTER);
		//位置图标与文本信息
		LinearLayout locationLayout = new LinearLayout(getContext());
		locationLayout.setGravity(Gravity.CENTER);
		ImageView locationImageView = new ImageView(getContext());
		locationImageView.setPadding(0, 0, 10, 0);
		locationImageView.setImageResource(R.drawable.location_icon);
		locationLayout.addView(locationImageView);
		locationView = new TextView(getContext());
		locationView.setTextSize(14);
		locationView.setTextColor(0xff858585);
		locationView.setText(R.string.location_fetching);
		locationLayout.addView(locationView);
		
		headerLayout.addView(locationLayout);
		// Top and bottom padding are given in density-independent units and scaled to pixels; at
		// density 2 they become 26 and 20 pixels.
		locationLayout.setPadding(10, (int)(13*AppState.getScreenDensity(getContext())), 10, (int)(10*AppState.getScreenDensity(getContext())));
		
		//分隔线
		ImageView lineImageView = new ImageView(getContext());
		lineImageView.setBackgroundResource(R.drawable.line6);
		headerLayout.addView(lineImageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		headerLayout.setBackgroundColor(0x00000000);
		
		// The location text and divider sit in a list header, so they scroll with the rows.
		listView.addCustomHeader(headerLayout,true);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		adapter = new FindSideListAdapter(context);
		adapter.setBitmapCache(picCache);
		adapter.setLargeBitmapCache(headCache);
		listView.setAdapter(adapter);

		this.addView(view, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The footer starts visible so reaching the end of the list can trigger the page-next
		// callback.
		listView.showFooter();
		listView.setOnScrollIdleListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		// A pull re-fetches with the last stored sideType through reload, which replaces the rows.
		listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				reload(sideType);
			}
		});
		// Reaching the footer pages forward through loadMore with the last stored sideType.
		listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {
			
			@Override
			public void onPageNext() {
				loadMore(sideType);
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ContentItemView item = (ContentItemView)view.getTag();
				item.requestDownload(true);
				// Consumed only when the owner's delete dialog was offered, so the release does not
				// also share; for other items the release still shares as a tap does.
				return ShareMenuHelper.isOwner(getContext(), item.getContent());
			}
		});

		addNewGroupClickLayout.setOnClickListener(addGroupClickListener);
	}

	private void showLastUpdateTime(long updateMillis) {
		listView.setLastUpdatedText(""+DateUtil.formatDate("yy-MM-dd HH:mm", updateMillis));
	}
	
	/**
	 * Counts rows currently in the adapter, not the total reported by the server.
	 */
	public final int getItemCount() {
		return adapter.getContents().size();
	}

	// 重新加载周边列表
	public final void reload(int type) {
		// Pull-to-refresh path: with a location it fetches at once; otherwise a worker waits for
		// the remaining location time, and on failure the refresh spinner is closed and idle
		// restored.
		if(idle){
			addNewGroupLayout.setVisibility(View.GONE);
			//控制2次更新刷新数据时间
			idle = false;
			if(longitude!=0 && latitude!=0){
				fetchFromNetwork(type);
			}else{
				locationView.setText(R.string.location_fetching);
				// The worker blocks in waitForLocation, and onPostExecute receives its Boolean on
				// the main thread before deciding whether to fetch.
				new AsyncTask(){
					@Override
					protected Object doInBackground(Object[] params) {
						return waitForLocation();
					}

					@Override
					protected void onPostExecute(Object result) {
						boolean ready = (Boolean) result;
						if (ready) {
							fetchFromNetwork(type);
						}else{
							idle = true;
							listView.finishRefresh();
						}
						super.onPostExecute(ready);
					}
				}.execute(new Boolean[0]);
			}
		}
	}
	
	
	public final void loadMore(int type){
		// The type is stored even when a request is already running, so a later pull uses it.
		sideType = type;
		if(idle){
			idle = false;
			//当往列表最后添加周边项时，隐藏 “创立新周边布局”
			addNewGroupLayout.setVisibility(View.GONE);
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object[] params) {
					return loadPage();
				}

				@Override
				protected void onPostExecute(Object result) {
					// A null list restores paging so it can be retried; an empty list tells the
					// list there is nothing more; a non-empty one is appended.
					List<AbstractJsonContent> list = (List<AbstractJsonContent>)result;
					if(list != null){
						if(list.size() > 0){
							showContents(list);	
							//是否隐藏正在加载提示
							listView.finishPageNext(true);		
						}else{
							listView.finishPageNext(false);
						}
						
					}else{
						listView.resetPageNext();
					}
					
					//开启刷新更新功能
					idle = true;
					super.onPostExecute(list);
				}
				
			}.execute();
		}
	}
	
	/**
	 * Runs on the worker thread. Before any fetch it reads rows from the database starting at the
	 * adapter's current row count; after a fetch it slices the next 15. With count 40 and loadEnd
	 * 30 the window becomes 30 to 40, giving 10 rows, and the next call returns an empty list.
	 */
	private List<AbstractJsonContent> loadPage(){
		List<AbstractJsonContent> list = null;
		//还没有周边列表时，从本地缓存加载
		if(contents == null){
			// Every store access in this class opens and closes its DAO inside settingsLock, so
			// reads and rewrites of the local cache do not overlap.
			synchronized(AppState.settingsLock){
				SideContentCache cache = new SideContentCache(this.getContext());
				list = cache.loadContents(adapter.getContentCount());
				cache.close();
			}
		}else{//已经有了，根据周边总数来加载更多
			if(loadEnd<count){//可加载
				loadStart = loadEnd;
				loadEnd = loadStart+15 > count ? count:loadStart+15;//最后一页，显示不足一页数量
				// subList returns a view backed by contents, not a copy.
				list = contents.subList(loadStart, loadEnd);
			}else{//周边已加载完
				list = new ArrayList<AbstractJsonContent>();
			}
		}
		return list;
	}

	// 更新本地周边布局(即显示最新周边的列表)
	public final void refresh(int type) {
		// A cached list is shown straight from the database on the calling thread; only when the
		// cache is empty does it go to the network, waiting for a location first if needed.
		sideType = type;
		if (idle) {
			idle = false;
			addNewGroupLayout.setVisibility(View.GONE);//首先隐藏创建周边提示
			
			// 判断本身数据库是否有缓存。若有，则读取显示
			boolean hasContents = false;
			synchronized (AppState.settingsLock) {
				SideContentCache cache = new SideContentCache(
						this.getContext());
				hasContents = cache.hasContent();
				cache.close();
			}
			
			// 判断是否存在本地缓存
			if (hasContents) {
				
				synchronized (AppState.settingsLock) {
					RefreshTimeDao rdj = new RefreshTimeDao(getContext());
					long lastedTime = rdj.getSideRefreshTime();
					rdj.close();
					// Only a positive stored time is shown as the last update.
					if (lastedTime > 0) {
						showLastUpdateTime(lastedTime);
					}
				}
				
				List<AbstractJsonContent> list = null;
				synchronized (AppState.settingsLock) {
					SideContentCache cache = new SideContentCache(
							this.getContext());
					// Passes 0, the same argument loadPage passes as the number of rows already
					// shown.
					list = cache.loadContents(0);
					cache.close();
				}
				showContents(list);
				
				loadingProgress.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				
				// No background work was started on this path, so idle is restored immediately.
				idle = true;
			} else {				
				if (NetworkUtil.isNetworkAvailable(getContext())) {
					if(longitude!=0 && latitude!=0){
						fetchAndShow(type);// 显示周边布局(在线请求周边并显示)
					}else{
						locationView.setText(R.string.location_fetching);
						new AsyncTask(){
							@Override
							protected Object doInBackground(Object[] params) {
								return waitForLocation();
							}

							@Override
							protected void onPostExecute(Object result) {
								boolean ready = (Boolean) result;
								if (ready) {
									fetchAndShow(type);
								}else{
									idle = true;
									loadingProgress.setVisibility(View.GONE);
									contentContainer.setVisibility(View.VISIBLE);
									listView.setFooterVisibility(View.GONE);
								}
								super.onPostExecute(ready);
							}
						}.execute(new Boolean[0]);
					}
				} else {
					// Offline with an empty cache, the progress view is dropped and the empty
					// container shown with a toast.
					idle = true;
					
					loadingProgress.setVisibility(View.GONE);
					contentContainer.setVisibility(View.VISIBLE);
					Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 联网请求周边并显示，请求期间显示加载进度
	 */
	private void fetchAndShow(int type) {
		// Used by refresh and setLocationInfo; unlike fetchFromNetwork it appends to the current
		// rows without clearing them and does not close a pull-to-refresh.
		sideType = type;
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			loadingProgress.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
			idle = true;
		} else {
			loadingProgress.setVisibility(View.VISIBLE);
			contentContainer.setVisibility(View.GONE);
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					List<AbstractJsonContent> showContents = null;
					
					//发起联网请求，返回周边项目
					ContentService create = new ContentService();
					// Runs on the worker thread; a null or non-success result leaves showContents
					// null.
					ReturnContentListInfo returnlist = create.loadSideContents(FindSideListView.this.getContext(), longitude, latitude,type);
					
					if(returnlist != null && returnlist.getResult() == ResultCode.SUCCESS.getCode()){
						updateNum = returnlist.getUpdateNum();
						
						//周边总个数
						count = returnlist.getCount();
						//周边服务器更新时间
						long updatetime = returnlist.getTime();
						//周边缓存在本机
						contents = null;
						contents = returnlist.getList();
						if(contents == null){
							contents = new ArrayList<AbstractJsonContent>();
						}
						loadStart = 0;
						// Shows at most 15 rows first: a count of 7 gives 7 rows, a count of 40
						// gives 15 and leaves 25 for loadMore.
						loadEnd = 15 > count ? count:15;
						//首次只显示第一页
						showContents = contents.subList(loadStart, loadEnd);
						
						//将联网获取的周边设置到本机缓存
						saveContents(contents);
						
						if(showContents != null){
							//设置地址信息
							int i = 0;
							// Each row on the first page is reverse-geocoded one at a time on this
							// worker thread; later pages get no location text here.
							for(i = 0;i<showContents.size();i++){
								AbstractJsonContent pic = showContents.get(i);
								LocationResolver lr = new LocationResolver(getContext());
								pic.setLocation(lr.reverseGeocode(""+contents.get(i).getLatitude(),""+contents.get(i).getLongitude()));
							}
						}
					}else{
						// On failure the toast is raised from the nested task's onPostExecute
						// rather than directly here on the worker thread.
						new AsyncTask(){

							@Override
							protected Object doInBackground(Object... params) {
								return null;
							}

							@Override
							protected void onPostExecute(Object result) {
								Toast.makeText(getContext(),R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(result);
							}
						}.execute();
					}
					// Null on failure, which makes onPostExecute skip the rows but still record
					// the refresh time.
					return showContents;
				}

				@Override
				protected void onPostExecute(Object result) {
					List<AbstractJsonContent> showContents = (List<AbstractJsonContent>) result;
					
					// The current time is stored and shown as the last refresh whether or not the
					// request succeeded.
					synchronized (AppState.settingsLock) {
						long current = System.currentTimeMillis();
						showLastUpdateTime(current);
						RefreshTimeDao rtdao = new RefreshTimeDao(getContext());
						rtdao.setSideRefreshTime(current);
						rtdao.close();
					}
					
					if (showContents != null) {
						if (showContents.size() == 0) {
							listView.setFooterVisibility(View.GONE);
						} else {
							showContents(showContents);
						}
					}
					loadingProgress.setVisibility(View.GONE);
					contentContainer.setVisibility(View.VISIBLE);
					idle = true;
					super.onPostExecute(showContents);
				}
			}.execute();
		}
	}

	/**
	 * Called from reload after a location is known; on success it clears the adapter and shows the
	 * new first page, and it closes the pull-to-refresh in every case.
	 */
	final void fetchFromNetwork(int type) {
		sideType = type;
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				
				List<AbstractJsonContent> showContents = null;
				
				//联网 请求嗲用周边服务，返回类型为RerurnContentListInfo部分周边项目列表的实体
				ContentService create = new ContentService();
				
				//发起联网请求，返回周边项目
				ReturnContentListInfo returnlist = create.loadSideContents(FindSideListView.this.getContext(), longitude, latitude,type);
				//ReturnContentLIstInfo包括了结果resultCode和更新周边总数UpdateNum，周边列表List<>
				
				if(returnlist != null && returnlist.getResult() == ResultCode.SUCCESS.getCode()){
					updateNum = returnlist.getUpdateNum();
					
					//周边总个数,根据这个总数来和已存在的周边个数相比较，推算出当前剩余多少周边，确定是否加载更多
					count = returnlist.getCount();
					//周边服务器更新时间
					long updatetime = returnlist.getTime();
					
					//周边缓存在本机
					contents = null;
					contents = returnlist.getList();
					if(contents == null){
						contents = new ArrayList<AbstractJsonContent>();
					}
					loadStart = 0;
					loadEnd = 15 > count ? count:15;
					//每次请求显示15项，加载更多时，显示剩下的，可能不足15项
					showContents = contents.subList(loadStart, loadEnd);
					
					//将联网获取的周边设置到本机缓存
					saveContents(contents);
					
					if(showContents != null){
						//设置地址信息
						int i = 0;
						for(i = 0;i<showContents.size();i++){
							AbstractJsonContent pic = showContents.get(i);			
							LocationResolver lr = new LocationResolver(getContext());
							pic.setLocation(lr.reverseGeocode(""+contents.get(i).getLatitude(),""+contents.get(i).getLongitude()));
						}
						
					}
				}else{
					new AsyncTask(){

						@Override
						protected Object doInBackground(Object... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							Toast.makeText(getContext(),
									R.string.get_data_fail, Toast.LENGTH_SHORT)
									.show();
							super.onPostExecute(result);
						}
					}.execute();
				}
				return showContents;
			}

			@Override
			protected void onPostExecute(Object result) {
				List<AbstractJsonContent> showContents = (List<AbstractJsonContent>) result;
				// Closed before anything else so the spinner stops even when the result is null.
				listView.finishRefresh();

				synchronized (AppState.settingsLock) {
					long current = System.currentTimeMillis();
					showLastUpdateTime(current);
					RefreshTimeDao rtdao = new RefreshTimeDao(getContext());
					rtdao.setSideRefreshTime(current);
					rtdao.close();
				}

				if (showContents != null) {
					if (showContents.size() > 0) {
						//释放背景后台
						if(MainTabActivity.getInstance()!=null){
							MainTabActivity.getInstance().stopBackgroundWork();
						}
						// Old rows are removed before the new page is added, so a pull replaces
						// the list instead of appending to it.
						adapter.clearContents();
						showContents(showContents);
					} else {
						listView.setFooterVisibility(View.GONE);
					}
				}
				idle = true;
				super.onPostExecute(showContents);
			}
			
		}.execute();
	}
	
	/**
	 * 显示周边时，若网络不可用，则不能自动加载更多
	 * @param showContents
	 */
	private void showContents(List<AbstractJsonContent> showContents){
		// Appends the page, notifies the list and queues image downloads. While online, a page
		// under 15 rows hides the footer as the last page unless reloadPending is set: 10 rows
		// hide it, 15 keep it. Offline the footer is left as it is.
		if (showContents != null) {
			if (showContents != null && showContents.size() > 0) {
				adapter.addContents(showContents);
				adapter.notifyDataSetChanged();
				
				ContentHelper ch = new ContentHelper();
				// Downloaded bytes are delivered back to ImageLoadListener.parse through
				// loadQueue.
				ch.preloadImages(getContext(), loadQueue, showContents);
				
				if(NetworkUtil.isNetworkAvailable(getContext())){
					if (showContents.size() < 15 && reloadPending == false) {
						listView.setFooterVisibility(View.GONE);
					} else {
						reloadPending = false;
						listView.showFooter();
					}
				}
			}
		}
	}
	
	/**
	 * Rewrites the local cache on a worker thread under settingsLock, so the database keeps only
	 * the latest response.
	 */
	private void saveContents(final List<AbstractJsonContent> contents){
		//数据库操作
		if(contents != null){
			new AsyncTask(){

				@Override
				protected Object doInBackground(Object... params) {
					synchronized (AppState.settingsLock) {
						
						//判断是否登录,如果已经登录，则不需要显示爱心是否被选中。
						//如果未登录，刷新周边之后，应该把本地添加的爱心管理保留。
						LoginStateStore loginstore = new LoginStateStore(getContext());
						// The login check decides whether love states stored locally are carried
						// into the new rows.
						boolean isLogin = loginstore.isLoggedIn();
						loginstore.close();
						
						// 本地只保留一份周边缓存，每次请求到新的周边内容时，都先删除原来的周边缓存数据
						SideContentCache cache = new SideContentCache(getContext());
						
						if(!isLogin){
							//缓存之前赋值所有联网返回的爱心之前本地存储的爱心状态
							HashMap<Integer,Integer> loveStates = cache.getLoveStates();
							for(int i=0;i<contents.size();i++){
								if(loveStates.get(contents.get(i).getId())!=null){
									contents.get(i).setIsLove(loveStates.get(contents.get(i).getId()));
								}
							}
						}
						
						// 缓存之前先清除之前的所有周边缓存，并把返回的周边信息缓存到本机
						cache.clear3();
						cache.saveContents(contents);
						cache.close();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	}

	/**
	 * Full reload with a progress screen: offline it only shows a toast; otherwise it waits for a
	 * location if needed and then replaces every row through fetchAndReplace.
	 */
	public final void load(int type) {
		//提示网络异常
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		}else{
			//当前在更新请求时不再进行其他请求
			if(idle){
				idle = false;
				addNewGroupLayout.setVisibility(View.GONE);
				
				loadingProgress.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.GONE);
				
				// 当经纬度不为0时，请求附近的内容
				if (longitude != 0 && latitude != 0) {
					fetchAndReplace(type);
				}else{
					locationView.setText(R.string.location_fetching);
					new AsyncTask(){
						@Override
						protected Object doInBackground(Object[] params) {
							return waitForLocation();
						}

						@Override
						protected void onPostExecute(Object result) {
							boolean ready = (Boolean) result;
							if (ready) {
								// The fetch must come after the wait, since fetchAndReplace reads
								// the coordinate fields.
								fetchAndReplace(type);
							}else{
								idle = true;
								loadingProgress.setVisibility(View.GONE);
								contentContainer.setVisibility(View.VISIBLE);
								listView.setFooterVisibility(View.GONE);
							}
							super.onPostExecute(ready);
						}
					}.execute(new Boolean[0]);
				}
			}
		}
	}

	/**
	 * 加载周边并覆盖本地周边缓存
	 * 若没有周边，则要提示创建新周边
	 */
	private void fetchAndReplace(int type) {
		// On success the adapter is replaced with an empty one before the new page is shown; an
		// empty result also shows the add-group layout and a dialog offering to create one. On
		// failure the result is null and the current rows stay.
		sideType = type;
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				List<AbstractJsonContent> showContents = null;
				
				//联网 请求嗲用周边服务，返回类型为RerurnContentListInfo部分周边项目列表的实体
				ContentService create = new ContentService();
				
				//发起联网请求，返回周边项目
				ReturnContentListInfo returnlist = create.loadSideContents(FindSideListView.this.getContext(), longitude, latitude,type);
				//ReturnContentLIstInfo包括了结果resultCode和更新周边总数UpdateNum，周边列表List<>
				
				if(returnlist != null && returnlist.getResult() == ResultCode.SUCCESS.getCode()){
					updateNum = returnlist.getUpdateNum();
					
					//周边总个数,根据这个总数来和已存在的周边个数相比较，推算出当前剩余多少周边，确定是否加载更多
					count = returnlist.getCount();
					//周边服务器更新时间
					long updatetime = returnlist.getTime();
					//周边缓存在本机
					contents = null;
					contents = returnlist.getList();
					if(contents == null){
						contents = new ArrayList<AbstractJsonContent>();
					}
					loadStart = 0;
					loadEnd = 15 > count ? count:15;
					//每次请求显示15项，加载更多时，显示剩下的，可能不足15项
					showContents = contents.subList(loadStart, loadEnd);
					
					//将联网获取的周边设置到本机缓存
					saveContents(contents);
					
					if(showContents != null){
						//设置地址信息
						int i = 0;
						for(i = 0;i<showContents.size();i++){
							AbstractJsonContent pic = showContents.get(i);			
							LocationResolver lr = new LocationResolver(getContext());
							pic.setLocation(lr.reverseGeocode(""+contents.get(i).getLatitude(),""+contents.get(i).getLongitude()));
						}
						
					}else{
						showContents = new ArrayList<AbstractJsonContent>();
					}
				}else{
					new AsyncTask(){

						@Override
						protected Object doInBackground(Object... params) {
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							Toast.makeText(getContext(),R.string.get_data_fail, Toast.LENGTH_SHORT).show();
							super.onPostExecute(result);
						}
					}.execute();
				}
				return showContents;
			}

			@Override
			protected void onPostExecute(Object result) {
				List<AbstractJsonContent> showContents = (List<AbstractJsonContent>) result;
				
				synchronized (AppState.settingsLock) {
					long current = System.currentTimeMillis();
					showLastUpdateTime(current);
					RefreshTimeDao rtdao = new RefreshTimeDao(getContext());
					rtdao.setSideRefreshTime(current);
					rtdao.close();
				}
				
				loadingProgress.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				
				if (showContents != null) {
					// Old rows are discarded only once a result has arrived, not when the request
					// starts.
					setupAdapter();
					if (showContents.size() > 0) {
						showContents(showContents);
					} else {
						listView.setFooterVisibility(View.GONE);
						
						addNewGroupLayout.setVisibility(View.VISIBLE);
						
						//显示周边创建提示
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage("说明");
						builder.setTitle(getContext().getText(R.string.find_side_new_group_explain));
						builder.setPositiveButton(getContext().getText(R.string.find_side_create), 
								new DialogInterface.OnClickListener() {
						
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Creating a group needs a network; offline the dialog
										// only shows a toast and closes.
										if(NetworkUtil.isNetworkAvailable(getContext())){
											Intent intent = new Intent((Activity)context,ChooseMasterplateActivity.class);
											intent.putExtra("type", 110);
											((Activity)context).startActivity(intent);
										}else{
											Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
										}
										dialog.dismiss();
									}
							});
						builder.setNegativeButton(getContext().getText(R.string.cancle), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						
					}
				}
				loadingProgress.setVisibility(View.GONE);
				contentContainer.setVisibility(View.VISIBLE);
				idle = true;
				super.onPostExecute(showContents);
			}

		}.execute();
	}

	/**
	 * Blocks the calling thread, so it is only called from doInBackground. With a timeout of 8000
	 * and requestTime 3000 ms ago it waits at most 5000 ms; if 9000 ms have already passed it
	 * returns false at once, as it does whenever requestTime was never set and no location is
	 * known.
	 */
	final boolean waitForLocation() {
		boolean result = false;
		if (longitude == 0 || latitude == 0) {
			if (System.currentTimeMillis() - requestTime > locationTimeout) {
				result = false;
			} else {
				// 在剩余的超时时间内等待定位结果
				long waitTime = locationTimeout
						- (System.currentTimeMillis() - requestTime);
				synchronized (lock) {
					try {
						// The wait releases the lock and ends on a notify from code holding it or
						// when the remaining time runs out; an interrupt is only logged.
						lock.wait(waitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The coordinates are checked again because the wait may have ended by timeout or
				// interrupt rather than by a location arriving.
				if (longitude == 0 || latitude == 0) {
					result = false;
				} else {
					result = true;
				}
			}
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * Marks each row whose id matches as playing and clears the flag on every other row, then
	 * redraws the list.
	 */
	public final void setPlaying3(int id, boolean isPlaying) {
		List<AbstractJsonContent> list = adapter.getContents();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == id) {
				list.get(i).setPlaying(isPlaying);
			} else {
				list.get(i).setPlaying(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public final void addContent(AbstractJsonContent content) {
		if (adapter != null) {
			adapter.updateContent(content);
		}
	}

	/**
	 * Removes the row with this id from the adapter, when one exists.
	 */
	public final void refreshItem(int id) {
		if (adapter != null) {
			adapter.removeContent(id);
		}
	}

	public final void clear() {
		clearContents();
	}

	/**
	 * Recycles the bitmaps of every row present, from last to first, then empties both bitmap maps
	 * and redraws; it does not remove the rows themselves.
	 */
	private void clearContents() {
		List<AbstractJsonContent> contents2 = getContents();
		if (contents2 != null) {
			for (int i = contents2.size() - 1; i >= 0; i--) {
				if (i <= contents2.size() - 1) {
					recycleBitmap(contents2.get(i).getId());
				}
			}
		}

		picCache.clear();
		headCache.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the adapter's rows first and then the bitmap maps.
	 */
	public final void reset() {
		if (adapter != null) {
			adapter.clearContents();
		}
		clearContents();
	}

	/**
	 * Wipes the stored cache only; the rows currently shown are untouched.
	 */
	public final void clearLocalCache() {
		SideContentCache cache = new SideContentCache(getContext());
		cache.clear3();
		cache.close();
	}

	public final List<AbstractJsonContent> getContents() {
		return adapter == null ? null : adapter.getContents();
	}

	/**
	 * Empties the adapter and swaps the list for the progress view; the caller is responsible for
	 * showing the list again.
	 */
	public final void showLoading() {
		if (adapter != null) {
			adapter.clearContents();
		}
		
		loadingProgress.setVisibility(View.VISIBLE);
		contentContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Receives downloaded bytes keyed by content id. Type 0 stores them under the creator's head
	 * URL and type 1 under the picture URL; only the first row with a matching id is handled, and
	 * the list is then redrawn. Null data is ignored.
	 */
	final class ImageLoadListener implements LoadQueueListener {
		@Override
		public void parse(long uuid, int type, Object data) {
			if (data != null) {
				byte[] resData = (byte[]) data;
				for (int i = 0; i < adapter.getContents().size(); i++) {
					AbstractJsonContent tc = adapter.getContents().get(i);
					if(uuid == tc.getId()){
						if (type == 0) {
							ImageUtil.saveCache(tc.getCreator().getHead(), resData);
						} else if (type == 1) {
							ImageUtil.saveCache(tc.getPicUrl(), resData);
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Deletes every row of the group from the adapter's own list and from the stored cache under
	 * settingsLock. The index steps back after each removal so the shifted row is checked: groups
	 * [3, 3, 5] with id 3 remove index 0 twice and keep 5. An emptied list is reset and refreshed.
	 */
	public final void removeGroup(int groupId) {
		List<AbstractJsonContent> contents = adapter.getContents();
		synchronized (AppState.settingsLock) {
			SideContentCache initCache = new SideContentCache(context);
			int i;
			for (i = 0; i < contents.size(); i++) {
				if(contents.get(i).getGroup().getId() == groupId){
					AbstractJsonContent removed = contents.remove(i);
					initCache.removeById(removed.getId());
					i--;
				}
			}
			adapter.notifyDataSetChanged();
			initCache.close();
		}
		
		// refresh then shows the remaining cache or, when none is left, fetches from the network.
		if(contents.size() == 0){
			this.reset();
			this.refresh(sideType);
		}
	}

	public final void addContentTo(AbstractJsonContent content) {
		List<AbstractJsonContent> contents = adapter.getContents();
		ContentHelper ch = new ContentHelper();
		// Applies the change to the adapter's current row list through ContentHelper.
		ch.syncContentChanges(getContext(), contents, content);
	}

	//本地获取经纬度
	public final void setLocation(Location location2) {
		// Stores the coordinates as floats, then reverse-geocodes them on a worker thread and
		// writes the text to the header on the main thread; a null location only shows the failure
		// text.
		if(location2!=null){
			longitude = (float) location2.getLongitude();
			latitude = (float) location2.getLatitude();
			//获取经纬的位置信息
			new AsyncTask(){
				@Override
				protected Object doInBackground(Object... params) {
					LocationResolver lr = new LocationResolver(getContext());
					locationText = lr.reverseGeocode(""+latitude,""+longitude);
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					locationView.setText(locationText);
					DebugLog.logMethodTime("getLocation", false);
					super.onPostExecute(result);
				}
			}.execute();	
		}else{
			locationView.setText(R.string.location_fetch_fail);
		}
	}
	
	//根据位置信息设置经纬度
	public final void setLocationInfo(LocationInfo locationInfo){
		// Sets the coordinates and header text directly; when idle and nothing has been fetched or
		// shown yet it starts fetchAndShow with the stored type, after the coordinates are in
		// place.
		if(locationInfo!=null){
			longitude = locationInfo.getLongitude();
			latitude = locationInfo.getLatitude();
			locationText = locationInfo.getCurrentLocation();
			locationView.setText(locationText);
			//如果在获取经纬度时，列表内没有值，则开始加载
			if(idle && (contents==null ||contents.size()==0) && adapter.getContents().size()==0){
				idle = false;
				fetchAndShow(sideType);
			}
			DebugLog.logMethodTime("getLocation", false);
		}else{
			locationView.setText(R.string.location_fetch_fail);
		}
		
	}
	
	public final float getLongitude2() {
		return longitude;
	}

	public final float getLatitude2() {
		return latitude;
	}
	
	/**
	 * waitForLocation counts its timeout from this value.
	 */
	public final void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}
	
	public final long getLocationTimeout() {
		return locationTimeout;
	}

	public final void recycleOffscreenBitmaps() {
		if(adapter.getCount() > 0){
			// Leaves a margin around the visible range: with visible positions 4 to 9,
			// firstVisible is 3 and rows 0 to 2 are recycled, lastVisible is 10 and recycling
			// starts at row 11, so rows 3 to 10 keep their bitmaps.
			int firstVisible = listView.getFirstVisiblePosition()-1;
			int lastVisible = listView.getLastVisiblePosition()+1;
			int i;
			for (i = 0; i < firstVisible; i++) {
				if (i <= adapter.getCount() - 1) {
					recycleBitmap(((AbstractJsonContent) adapter.getContents().get(i)).getId());
				}
			}
			for (i = lastVisible + 1; i < adapter.getCount(); i++) {
				if (i >= 0 && i <= adapter.getContents().size() - 1) {
					recycleBitmap(((AbstractJsonContent) adapter.getContents().get(i)).getId());
				}
			}
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes the id from both maps and recycles any bitmap the soft reference still holds; a
	 * cleared reference is simply dropped. The callers in this class then notify the adapter so
	 * the rows are rebound.
	 */
	private void recycleBitmap(int uuid) {
		if (picCache.get(uuid) != null) {
			SoftReference<Bitmap> ref = picCache.get(uuid);
			Bitmap b = ref.get();
			if(b != null){
				picCache.remove(uuid);
				b.recycle();
			}else{
				picCache.remove(uuid);
			}
		}

		if (headCache.get(uuid) != null) {
			SoftReference<Bitmap> ref = headCache.get(uuid);
			Bitmap b = ref.get();
			if(b != null){
				headCache.remove(uuid);
				b.recycle();
			}else{
				headCache.remove(uuid);
			}
		}
	}
}
