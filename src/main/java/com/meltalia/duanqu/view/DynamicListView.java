/*
 * Shows a pull-to-refresh list of contents and keeps it in sync with an on-disk
 * DynamicContentCache. loadInitial shows cached contents when there are any and otherwise fetches
 * the first page. Pulling down fetches the first page again and replaces both the list and the
 * cache; paging fetches the items after the adapter's last id and appends them. The canLoad flag
 * keeps a second load from starting while one runs: it is cleared before each task and set again
 * in its onPostExecute. Cache and settings DAOs are used under AppState.settingsLock, and bitmaps
 * are held in two soft-reference maps that the adapter also uses and that are recycled when rows
 * scroll off screen.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltalia.duanqu.DynamicActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.adapter.ContentListAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.util.fans.ContentService;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inflates R.layout.dynamic_list_view into itself and switches between three states: the loading
 * progress, the list, and the add-interested-group prompt.
 */
public class DynamicListView extends FrameLayout {
	ContentListAdapter adapter;
	private Context mContext;
	PullToRefreshListView listView;
	
	/**
	 * Avatar bitmaps keyed by content id, behind SoftReference so the GC may clear them. The same
	 * map instance is handed to the adapter, so entries removed by recycleBitmaps also disappear
	 * for the adapter.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> avatarCache;
	/**
	 * Large picture bitmaps keyed by content id; shared with the adapter through
	 * setLargeBitmapCache in the same way as avatarCache.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> pictureCache;

	public final int pageSize = 150;
	/**
	 * Image download queue fed by ContentHelper.preloadImages in saveAndShow; finished downloads
	 * are delivered to ImageLoadListener.parse.
	 */
	private LoadQueue loadQueue;
	
	FrameLayout listLayout;
	RelativeLayout loadingProgressLayout;
	LinearLayout addInterestedGroupLayout;
	private LinearLayout addInterestedGroupClickLayout;
	private LinearLayout updatePromptLayout;

	/**
	 * Every constructor ends in initView, so inflating from code or from XML gives the same setup.
	 */
	public DynamicListView(Context context) {
		super(context);
		initView(context);
	}

	public DynamicListView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		initView(context);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Sets the playing flag to paramBoolean on items whose id equals paramInt and clears it on
	 * every other item. For ids [5,7,9] and refreshList(7, true), only 7 ends up playing.
	 */
	public void refreshList(int paramInt, boolean paramBoolean) {
		List<AbstractJsonContent> localList = this.adapter.getContents();
		for (int i = 0; i < localList.size(); i++) {
			if ((localList.get(i).getId() == paramInt)) {
				localList.get(i).setPlaying(paramBoolean);
			} else
				localList.get(i).setPlaying(false);
		}
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Frees bitmaps for rows more than one position outside the visible window. With visible
	 * positions 10..15, index1 is 9 and the first loop covers 0..8; index2 is 16 and the second
	 * loop starts at 17. Rows 9 and 16 keep their bitmaps.
	 */
	public void recycleOffscreenBitmaps() {
		if (this.adapter.getCount() > 0) {
			int index1 = this.listView.getFirstVisiblePosition() - 1;
			int index2 = this.listView.getLastVisiblePosition() + 1;
			for (int i = 0; i < index1; i++) {
				// The position can run past the content list, so this bound keeps get(i) inside
				// the list.
				if (i <= this.adapter.getContents().size()-1) {
					recycleBitmaps(this.adapter.getContents().get(i).getId());
				}
			}
			for (int j = index2 + 1; j < this.adapter.getCount(); j++) {
				if (j >= 0 && j <= this.adapter.getCount()-1) {
					recycleBitmaps(this.adapter.getContents().get(j).getId());
				}
			}
			// Redraws so that recycled rows load their images again through the adapter when they
			// come back into view.
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The entry is removed from the map before recycle(), so the adapter's next lookup misses
	 * rather than getting a recycled bitmap. When the soft reference was already cleared, only the
	 * stale entry is dropped.
	 */
	private void recycleBitmaps(int paramInt) {
		if (this.avatarCache.get(Integer.valueOf(paramInt)) != null) {
			Bitmap localBitmap1 = ((SoftReference<Bitmap>) this.avatarCache
					.get(Integer.valueOf(paramInt))).get();
			if (localBitmap1 != null) {
				this.avatarCache.remove(Integer.valueOf(paramInt));
				localBitmap1.recycle();
			} else {
				this.avatarCache.remove(Integer.valueOf(paramInt));
			}
		}
		if (this.pictureCache.get(Integer.valueOf(paramInt)) != null) {
			Bitmap localBitmap2 = ((SoftReference<Bitmap>) this.pictureCache
					.get(Integer.valueOf(paramInt))).get();
			if (localBitmap2 != null) {
				this.pictureCache.remove(Integer.valueOf(paramInt));
				localBitmap2.recycle();
			} else {
				this.pictureCache.remove(Integer.valueOf(paramInt));
			}
		}
	}

	/**
	 * Recycles the bitmaps of every current item, then clears both maps so that entries for ids no
	 * longer listed are dropped too. The contents stay in the adapter (refresh removes them). A
	 * null content list leaves everything untouched.
	 */
	public void clearItems() {
		List<AbstractJsonContent> itemList = this.adapter.getContents();
		if (itemList != null) {
			for (int i = itemList.size() - 1; i >= 0; i--) {
				recycleBitmaps(itemList.get(i).getId());
			}
			this.avatarCache.clear();
			this.pictureCache.clear();
			this.adapter.notifyDataSetChanged();
		}
	}

	public void reset() {
		clearItems();
	}

	public int getItemCount() {
		return this.adapter.getContents().size();
	}

	/**
	 * Order matters: the bitmap maps are created before the adapter receives them, and the adapter
	 * is attached last, after every listener is in place.
	 */
	private void initView(Context context) {
		this.mContext = context;
		// 加载自己的布局
		View localView = LayoutInflater.from(context).inflate(
				R.layout.dynamic_list_view, null);
		updatePromptLayout = (LinearLayout)localView.findViewById(R.id.update_prompt_layout);
		// The update prompt starts hidden.
		updatePromptLayout.setVisibility(View.GONE);
		  
		listLayout = (FrameLayout)localView.findViewById(R.id.list_layout);
		addInterestedGroupLayout = (LinearLayout)localView.findViewById(R.id.add_interested_group_layout);
        addInterestedGroupClickLayout = (LinearLayout)localView.findViewById(R.id.add_interested_group_click_layout);
        
		loadingProgressLayout = (RelativeLayout) localView.findViewById(R.id.loading_progress);

		// 绑定PullToRefreshListView
		this.listView = (PullToRefreshListView) localView.findViewById(R.id.dynamic_list);
		this.listView.setHeaderDividersEnabled(false);
		this.listView.setFooterDividersEnabled(false);
		this.listView.setHeaderLineEnabled(true);
		// -1 is MATCH_PARENT, so the inflated layout fills this FrameLayout in both directions.
		addView(localView, new FrameLayout.LayoutParams(-1, -1));
		this.listView.showFooter();// 显示底部下载更多项
		
		// When scrolling stops, refreshCallback recycles offscreen bitmaps.
		listView.setOnScrollIdleListener(refreshCallback);
        
        addInterestedGroupClickLayout.setOnClickListener(addGroupClickListener);
		
		
		// 正在刷新
		this.listView
				.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
					// Reads the stored attention state into refreshType. A value of 1 or 2 is
					// reset to 0, and each DAO is opened and closed inside its own settingsLock
					// block. Every path then either ends the refresh animation or fetches the
					// first page.
					public void onRefresh() {
						synchronized (AppState.settingsLock) {
					    	AttentionStateCache cache = new AttentionStateCache(getContext());
					    	refreshType = cache.getState();
							cache.close();
					    }
						if(refreshType == 1) {
							synchronized (AppState.settingsLock) {
						    	AttentionStateCache cache = new AttentionStateCache(getContext());
						    	cache.setState(0);
								cache.close();
						    }
						}else if(refreshType == 2) {
							synchronized (AppState.settingsLock) {
						    	AttentionStateCache cache = new AttentionStateCache(getContext());
						    	cache.setState(0);
								cache.close();
						    }
						}else{
							adapter.getFirstId();
						}
						
				    	// While another load holds the flag, the pull animation is ended at once
				    	// so it does not spin with no task behind it.
				    	if (!canLoad) listView.finishRefresh();
				    	if (canLoad) {
			            	if(!NetworkUtil.isNetworkAvailable(getContext())) {
			            		Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			            		listView.finishRefresh();
			            	}else {
			            		// Cleared before execute so that a second pull or a page-next
			            		// cannot start a parallel load; onPostExecute sets it back.
			            		canLoad = false;
			            		(new AsyncTask() {
			                        protected Object doInBackground(Object[] params) {
			                        	return loadContents();
			                        }
			                        // Runs on the UI thread. It ends the animation, re-enables
			                        // loading, shows the refresh time and stores it through
			                        // RefreshTimeDao. Only a non-empty result replaces the list
			                        // (refresh then showContents); an empty or null result keeps
			                        // the current items.
			                        protected void onPostExecute(Object result) {
			                        	List<AbstractJsonContent> items = (List<AbstractJsonContent>)result;
			                            listView.finishRefresh();
			                            canLoad = true;
			                            //save fresh time, it`s mill second
			                            long refreshTime = System.currentTimeMillis();
			    		        		saveRefreshTime(refreshTime);
			    		        		synchronized (AppState.settingsLock) {
				    		        		RefreshTimeDao refreshTimeDao = new RefreshTimeDao(getContext());
				    		    			refreshTimeDao.setDynamicRefreshTime(refreshTime);
				    		    			refreshTimeDao.close();
			    		        		}
			                            
			                            if(items != null) {
			                            	if (items.size() > 0) {
			                            		if(MainTabActivity.getInstance()!=null) {
				                          			MainTabActivity.getInstance().stopBackgroundWork();
				                          		}
			    	                            refresh();//清空列表显示
			    	                            showContents(items);//显示网络获取的列表
			                            	}
			                            	// Reached for any non-null result, empty or not.
			                            	DynamicActivity.getInstance().hideLikeUpdateBar();
			                            	int showList = 0;
			                            	if(showList != 0) {
		                            			loadingProgressLayout.setVisibility(View.GONE);
			                            		if(adapter.getContentCount() > 0) {
				                            		addInterestedGroupLayout.setVisibility(View.GONE);
				                            		listLayout.setVisibility(View.VISIBLE);
				                            	}else{				                            	
				                            		addInterestedGroupLayout.setVisibility(View.VISIBLE);
				                            		listLayout.setVisibility(View.GONE);
				                            	}
			    	                        }
			                            }
			                            super.onPostExecute(items);
			                        }
			                        // Runs in the background under uploadLock and fetches the
			                        // first page with cursor 0. A null result posts a failure
			                        // toast through an empty AsyncTask, because its onPostExecute
			                        // runs on the UI thread, which Toast needs. An empty list
			                        // leaves the disk cache as it was.
			                        private List<AbstractJsonContent> loadContents() {
			                        	List<AbstractJsonContent> localList = null;
			        					synchronized (AppState.uploadLock) {
			        						localList = ContentService.loadLikeContents(getContext(), 0);
			        						if (localList == null) {
			        							(new AsyncTask<Object, Integer, Object>() {
			        								protected Object doInBackground(
			        										Object[] arrayOfObject) {
			        									return null;
			        								}

			        								protected void onPostExecute(
			        										Object paramAnonymous2Object) {
			        									Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
			        									super.onPostExecute(paramAnonymous2Object);
			        								}
			        							}).execute();
			        							localList = null;
			        						} else if (localList.size() > 0) {
			        							synchronized (AppState.settingsLock) {
						    						DynamicContentCache cache = new DynamicContentCache(getContext());
						    						cache.clearContents();
						    						cache.replaceContents(localList);
						    						// The first item's id becomes the max id, and the
						    						// last item's id becomes the min id only when none
						    						// is stored (0) or it is smaller. For example, with
						    						// stored min 120, a page ending at 90 sets 90, while
						    						// a page ending at 150 keeps 120.
						    						cache.setMaxContentId(localList.get(0).getId());
						    						int size = localList.size();
					    							int k = cache.getMinContentId();
					    							int tempId = localList.get(size - 1).getId();
					    							if ((k == 0) || (tempId < k)) {
					    								cache.setMinContentId(tempId);
					    							}
						    						cache.close();
			        							}	
			        						}
			        					}
		        						return localList;
			                        }
			                    }).execute();
			            	}
			            }
					}
				});
		
		
		// Reaching the end of the list appends the next page without switching to the full-screen
		// loading view.
		this.listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener() {
			public void onPageNext() {
				refreshList(false);
			}
		});

		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Consumed only when the owner's delete dialog was offered, so the release does not
			// also share.
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A row without a tag skips the download request and returns false, so the event
				// is not consumed.
				ContentItemView contentItemView = (ContentItemView)view.getTag();
				if(contentItemView!=null)
					contentItemView.requestDownload(true);
				return contentItemView!=null && ShareMenuHelper.isOwner(getContext(), contentItemView.getContent());
			}
		});

		this.listView.setOnItemClickListener(this.itemClickListener);
		this.avatarCache = new HashMap<Integer, SoftReference<Bitmap>>();
		this.pictureCache = new HashMap<Integer, SoftReference<Bitmap>>();
		// Downloads finished by this queue are handled by ImageLoadListener.
		this.loadQueue = new LoadQueue(this.mContext, null, new ImageLoadListener());
		
		// The adapter gets the same map instances this view recycles from, so both sides see the
		// same entries.
		this.adapter = new ContentListAdapter(this.mContext);
		adapter.setBitmapCache(this.avatarCache);
		adapter.setLargeBitmapCache(this.pictureCache);
		this.listView.setAdapter(this.adapter);
	}

	/**
	 * Recycles bitmaps, empties the adapter and redraws. Called before a fresh first page is shown
	 * and when removeGroupItems empties the list.
	 */
	public void refresh() {
		clearItems();
		this.adapter.clearContents();
		this.adapter.notifyDataSetChanged();
	}
	
	/**
	 * Blocks other loads and shows the loading view right away. The empty AsyncTask defers the tab
	 * switch and loadFromNetwork to onPostExecute on the UI thread. loadFromNetwork does not check
	 * canLoad, so it still runs with the flag cleared here.
	 */
	public void loadData() {
		if (canLoad) {
			canLoad = false;
	        loadingProgressLayout.setVisibility(View.VISIBLE);
        	listLayout.setVisibility(View.GONE);
        	addInterestedGroupLayout.setVisibility(View.GONE);
        	(new AsyncTask<Object, Integer, Object>() {
				protected Object doInBackground(Object[] arrayOfObject) {
					return null;
				}
				protected void onPostExecute(Object paramAnonymousObject) {
					MainTabActivity.getInstance().getTabHostView().setCurrentTab(0);
					loadFromNetwork();
					super.onPostExecute(paramAnonymousObject);
				}
			}).execute();
    	}
	}

	/**
	 * Appends a non-empty list and shows the footer only for 20 or more items: 20 items show it,
	 * 19 hide it. An empty list hides the footer, and null changes nothing.
	 */
	private void showContents(List<AbstractJsonContent> items) {
		if(items != null) {
			if (items.size() > 0) {
				saveAndShow(items);
				if (items.size() >= 20)
					listView.showFooter();
				else
					listView.setFooterVisibility(View.GONE);
			} else {
				listView.setFooterVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends to the adapter instead of replacing it, redraws, and queues image downloads for the
	 * new items only. Nothing is written to DynamicContentCache here; the background loaders do
	 * that.
	 */
	private void saveAndShow(List<AbstractJsonContent> items) {
		if (items == null || items.size() == 0)
			return;
		this.adapter.addContents(items);
		this.adapter.notifyDataSetChanged();
		ContentHelper.preloadImages(this.getContext(), this.loadQueue, items);
	}

	/**
	 * Empties the adapter without notifying it or recycling bitmaps, so the list redraws only on
	 * the next notifyDataSetChanged.
	 */
	public void clearAdapter() {
		this.adapter.clearContents();
	}

	/**
	 * Does nothing while a load runs. With cached contents, it restores the stored refresh time
	 * (only a value above 0 updates the label), shows the list and fills it from the cache. With
	 * no cache it fetches from the network when it can; otherwise it hides the spinner and shows a
	 * toast, leaving canLoad true.
	 */
	public void loadInitial() {
		if (canLoad) {
			boolean hasCache = true;
			synchronized (AppState.settingsLock) {
				DynamicContentCache dynamicContentCache = new DynamicContentCache(
						getContext());
				hasCache = dynamicContentCache.hasContents();
				dynamicContentCache.close();
			}
			if (hasCache) {
				synchronized (AppState.settingsLock) {
					RefreshTimeDao refreshTimeDao = new RefreshTimeDao(getContext());
					long dynamicRefreshTime = refreshTimeDao.getDynamicRefreshTime();
					refreshTimeDao.close();
					if(dynamicRefreshTime > 0) saveRefreshTime(dynamicRefreshTime);
				}
				
				loadingProgressLayout.setVisibility(View.GONE);
	        	listLayout.setVisibility(View.VISIBLE);
	        	addInterestedGroupLayout.setVisibility(View.GONE);
	        	
				List<AbstractJsonContent> localList = null;
				synchronized (AppState.settingsLock) {
					DynamicContentCache localFilterCahce = new DynamicContentCache(getContext());
					localList = localFilterCahce.getContents();
					localFilterCahce.close();
				}
				showContents(localList);
			} else if (NetworkUtil.isNetworkAvailable(getContext())) {
				loadFromNetwork();
			} else {
				loadingProgressLayout.setVisibility(View.GONE);
				Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Without network, it shows a toast, re-enables loading and shows the list layout. Otherwise
	 * it switches to the loading view and fetches the first page in the background.
	 */
	private void loadFromNetwork() {
		if (!NetworkUtil.isNetworkAvailable(this.getContext())) {
			Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
			canLoad = true;
			loadingProgressLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			return;
		}
		canLoad = false;
	    loadingProgressLayout.setVisibility(View.VISIBLE);
    	listLayout.setVisibility(View.GONE);
    	addInterestedGroupLayout.setVisibility(View.GONE);
		(new AsyncTask() {
			protected Object doInBackground(Object[] params) {
				return loadContents();
			}
			// Stamps and stores the refresh time, re-enables loading and hides the spinner. A
			// non-empty result is appended and the list shown. An empty result shows the add-group
			// prompt, and null shows the prompt and also the footer.
			protected void onPostExecute(Object result) {
				List<AbstractJsonContent> items = (List<AbstractJsonContent>)result;
				//save fresh time, it`s mill second
				long refreshTime = System.currentTimeMillis();
        		saveRefreshTime(refreshTime);
				synchronized (AppState.settingsLock) {
	        		RefreshTimeDao refreshTimeDao = new RefreshTimeDao(getContext());
	    			refreshTimeDao.setDynamicRefreshTime(refreshTime);
	    			refreshTimeDao.close();
        		}
				canLoad = true;
				loadingProgressLayout.setVisibility(View.GONE);
				if(items != null) {
					if(items.size() > 0) {
						listLayout.setVisibility(View.VISIBLE);
                    	addInterestedGroupLayout.setVisibility(View.GONE);
                    	showContents(items);
					}else{
						listLayout.setVisibility(View.GONE);
                    	addInterestedGroupLayout.setVisibility(View.VISIBLE);
					}
		        }else{
					listLayout.setVisibility(View.GONE);
                	addInterestedGroupLayout.setVisibility(View.VISIBLE);
			       	listView.showFooter();
	            }
				super.onPostExecute(items);
			}
			// Fetches the first page under uploadLock. Any non-null result, even an empty one,
			// refreshes the login state and replaces the disk cache. For ids [300..281], max
			// becomes 300 and min becomes 281; an empty list clears the cache and sets neither.
			private List<AbstractJsonContent> loadContents() {
				List<AbstractJsonContent> localList = null;
				synchronized (AppState.uploadLock) {
					localList = ContentService.loadLikeContents(getContext(), 0);
					if (localList == null) {
						(new AsyncTask<Object, Integer, Object>() {
							protected Object doInBackground(Object[] arrayOfObject) {
								return null;
							}

							protected void onPostExecute(
									Object paramAnonymous2Object) {
								Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
								super.onPostExecute(paramAnonymous2Object);
							}
						}).execute();
						localList = null;
					} else {
					    synchronized (AppState.settingsLock) {
						    LoginStateStore loginStateStore = new LoginStateStore(getContext());
							loginStateStore.refresh();
							loginStateStore.close();
					    
							DynamicContentCache localFilterCahce = new DynamicContentCache(getContext());
							localFilterCahce.clearContents();
							localFilterCahce.replaceContents(localList);
							int size = localList.size();
							if (size > 0) {
								localFilterCahce.setMinContentId(localList.get(size - 1).getId());
							}
							if (size > 0) {
								localFilterCahce.setMaxContentId(localList.get(0).getId());
							}
							localFilterCahce.close();
					    }
					}
				}
				return localList;
			}
		}).execute();
	}

	/**
	 * Loads the page after the adapter's last id. showLoading decides whether the full-screen
	 * loading view is shown and then swapped for the list or the prompt by item count.
	 */
	public void refreshList(boolean showLoading) {
		if (canLoad) {
			if(showLoading) {
				loadingProgressLayout.setVisibility(View.VISIBLE);
			    listLayout.setVisibility(View.GONE);
			    addInterestedGroupLayout.setVisibility(View.GONE);
			}
			canLoad = false;
			(new AsyncTask() {
				protected Object doInBackground(Object[] params) {
					return loadContents();
				}
				protected void onPostExecute(Object result) {
					List<AbstractJsonContent> items = (List<AbstractJsonContent>)result;
					canLoad = true;
					if (items != null) {
						saveAndShow(items);
						// Exactly 20 items tells the list that more pages may follow; 13 or 0
						// items end paging. A null result resets page-next and hides the footer
						// progress instead.
						if (items.size() == 20) {
							listView.finishPageNext(true);
						} else {
							listView.finishPageNext(false);
						}
					} else {
						listView.resetPageNext();
						listView.hideFooterProgress();
					}
					if(showLoading) {
						loadingProgressLayout.setVisibility(View.GONE);
                    	listLayout.setVisibility(adapter.getContentCount() > 0 ? View.VISIBLE : View.GONE);
                    	addInterestedGroupLayout.setVisibility(adapter.getContentCount() > 0 ? View.GONE : View.VISIBLE);
					}
					super.onPostExecute(items);
				}
				// Rewrites the disk cache with the current adapter contents plus the new page, so
				// the cache holds the whole list. Only the min id moves, taken from the new page's
				// last item; an empty page still rewrites the cache with the current contents.
				private List<AbstractJsonContent> loadContents() {
                    List<AbstractJsonContent> localList = ContentService.loadLikeContents(getContext(), adapter.getLastId());//参数为adapter的最后一个id
                    if (localList == null) {
                            (new AsyncTask() {
                                    protected Object doInBackground(Object[] params) {
                                            return null;
                                    }
                                    protected void onPostExecute(Object result) {
                                            Toast.makeText(getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                                            super.onPostExecute(result);
                                    }
                            }).execute();
                            localList = null;
                    } else {
                            synchronized (AppState.settingsLock) {
                                    DynamicContentCache localFilterCahce = new DynamicContentCache(getContext());
                                    List<AbstractJsonContent> allContents = new ArrayList<AbstractJsonContent>(adapter.getContents());
                                    allContents.addAll(localList);
                                    localFilterCahce.clearContents();
                                    localFilterCahce.replaceContents(allContents);
                                    int size = localList.size();
                                    if (size > 0) {
                                            localFilterCahce.setMinContentId(localList.get(size - 1).getId());
                                    }
                                    localFilterCahce.close();
                            }
                    }
                    return localList;
				}
			}).execute();
		}
		
	}
	
	
	/**
	 * Removes every item of the given group from the adapter's list and the disk cache. i--
	 * rechecks the slot that now holds the next item: for groups [3,3,5] and id 3, both 3s are
	 * removed and 5 is kept. If nothing is left, the list is cleared and reloaded through
	 * loadInitial.
	 */
	public void removeGroupItems(int id) {
		List<AbstractJsonContent> items = this.adapter.getContents();
		synchronized (AppState.settingsLock) {
			DynamicContentCache cache = new DynamicContentCache(mContext);
			for(int i=0; i<items.size(); i++) {
				if(items.get(i).getGroup().getId() == id) {
					AbstractJsonContent removed = items.remove(i);
					cache.deleteContent(removed.getId());
					i--;
				}
			}
			this.adapter.notifyDataSetChanged();
			cache.close();
		}
		
		if(items.size() == 0) {
			refresh();
			loadInitial();
		}
	}

	/**
	 * Passes the content to the adapter's updateContent; this method itself does not redraw.
	 */
	public void addItem(AbstractJsonContent content) {
		if (this.adapter != null) {
			this.adapter.updateContent(content);
		}
	}

	public void removeItem(int id) {
		if (this.adapter != null) {
			this.adapter.removeContentById(id);
		}
	}

	/**
	 * Drops every item of group gid and redraws.
	 */
	public void refreshItem(int gid) {
		if (this.adapter != null) {
			this.adapter.removeContentByGroupId(gid);
			this.adapter.notifyDataSetChanged();
		}
	}

	public void reloadAdapter() {
		this.adapter.clearContents();
	}

	public List<AbstractJsonContent> getContents() {
		return this.adapter.getContents();
	}

	//显示刷新时间
	private void saveRefreshTime(long refreshTime) {
		// Only updates the label, formatted as "yy-MM-dd HH:mm"; callers store the time themselves
		// through RefreshTimeDao.
		listView.setLastUpdatedText("" + DateUtil.formatDate("yy-MM-dd HH:mm", refreshTime));
	}

	/**
	 * Applies the change to the adapter's content list through ContentHelper; this method does not
	 * redraw.
	 */
	public void insertItem(AbstractJsonContent content) {
		List<AbstractJsonContent> items = this.adapter.getContents();
		ContentHelper.syncContentChanges(getContext(), items, content);
	}

	/**
	 * Receives downloaded bytes from loadQueue. It finds the first content whose id matches,
	 * caches type 0 under the creator's head URL and type 1 under the picture URL, then redraws
	 * and stops. Null data or an unknown id changes nothing.
	 */
	final class ImageLoadListener implements LoadQueueListener {
		ImageLoadListener() {
		}
		public void parse(long id, int type, Object data) {
			if (data == null)
				return;
			byte[] bytes = (byte[]) data;
			for (int i = 0; i < adapter.getContents().size(); i++) {
				AbstractJsonContent localJsonObject = adapter.getContents().get(i);
				if (id == localJsonObject.getId()) {
					if (type == 0) {
						ImageUtil.saveCache(localJsonObject.getCreator().getHead(), bytes);
					} else if (type == 1) {
						ImageUtil.saveCache(adapter.getContents().get(i)
								.getPicUrl(), bytes);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Needs network. It switches to tab 1 and restores the tag view when that activity exists.
	 */
	OnClickListener addGroupClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            } else{
            	MainTabActivity.getInstance().getTabHostView().setCurrentTab(1);
    			if(TagMainActivity.getInstance() != null) {
    				TagMainActivity.getInstance().restoreTagView(true);
    			}
            }
		}
	};
	
	/**
	 * Does nothing when AppState reports no network. Otherwise it takes the tapped row's content
	 * from its tag and opens sharing with a count.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
				int paramInt, long paramLong) {
			if (AppState.isNetworkAvailable) {
				AbstractJsonContent localJsonObject = ((ContentItemView) paramView
						.getTag()).getContent();
				
				ShareMenuHelper shareMenuHelper = new ShareMenuHelper();
				shareMenuHelper.shareWithCount(getContext(), localJsonObject);
			}
		}
	};

	/**
	 * Shared load gate: true when idle. Every loader clears it before its task and sets it again
	 * in onPostExecute.
	 */
	boolean canLoad = true;
	/**
	 * Attention state last read in onRefresh; values 1 and 2 make it reset the stored state to 0.
	 */
	int refreshType = 0;
	/**
	 * The empty AsyncTask runs recycleOffscreenBitmaps in onPostExecute on the UI thread, after
	 * the scroll-idle callback has returned.
	 */
	TapListener refreshCallback = new TapListener() {
		public void onTap() {
			(new AsyncTask<Object, Integer, Object>() {
				protected Object doInBackground(Object[] arrayOfObject) {
					return null;
				}

				protected void onPostExecute(Object paramAnonymous2Object) {
					recycleOffscreenBitmaps();// 清空多余的图片缓存
					super.onPostExecute(paramAnonymous2Object);
				}
			}).execute();
		}
	};
}
