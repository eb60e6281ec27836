/*
 * Shows a paged list of fans for one group. showLoading fetches the first page on a background
 * task, and reaching the list's end calls onLoadMore, which fetches the next page after the
 * adapter's last id. Each finished page is appended to the adapter, and avatars not yet on disk
 * are queued on the LoadQueue; AvatarLoadListener saves each downloaded image to the file cache
 * and redraws the list. The canLoad flag keeps a second fetch from starting while one is running,
 * and hasMore3 tells the footer whether another page may follow. Decoded bitmaps sit in
 * bitmapCache, shared with the adapter by entry id, and are recycled for far-off rows after a tap,
 * or all at once by reset and clearList.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.FansAttentionsAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnFansAttentionsInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.FansAttentionsContent;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.UserApi;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * Every constructor runs init, which sets up the footer, padding, and the load-more and tap
 * callbacks of LoadMoreListView.
 */
public class FansGroupListView extends LoadMoreListView{
	Context context;
	FansAttentionsAdapter adapter;
	RelativeLayout loadingView3;
	LoadQueue loadQueue;
	/**
	 * Set by showLoading and reused by every later onLoadMore request, so later pages come from
	 * the same group.
	 */
	int groupId;
	/**
	 * Set after each page: true when the page held at least 20 entries, so another page is assumed
	 * to exist.
	 */
	boolean hasMore3 = true;
	/**
	 * Cleared when a fetch starts and set again in onPostExecute, so scrolling during a fetch
	 * starts no second request.
	 */
	boolean canLoad = true;
	
    /**
     * Keyed by entry id; soft references let the VM drop bitmaps under memory pressure, and
     * removeBitmap recycles the ones still held.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	
	public FansGroupListView(Context context) {
		super(context);
		init(context);
	}
	
	
	public FansGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FansGroupListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
    
	/**
	 * The adapter gets bitmapCache before setAdapter, so the view and the adapter work on one map.
	 */
	private void init(Context context){
		this.context = context;
		bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
		loadQueue = new LoadQueue(context, null, new AvatarLoadListener());
		adapter = new FansAttentionsAdapter(getContext());
		adapter.setBitmapCache(bitmapCache);
		
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		getContext();
		addLoadingFooter();
		// 15 dp in pixels, e.g. 30 px at a screen density of 2.0.
		int padding = (int) (15.0F * AppState.getScreenDensity(getContext()));
		setLoadingPadding(padding, padding);
		setLoadMoreListener(new LoadMoreListener(){
			@Override
			public void onLoadMore() {
				// The last loaded entry's id is the cursor for the next page; 0, as in
				// showLoading, when there is no adapter.
				final int lastId = adapter != null ? adapter.getLastId() : 0;
				
				if(canLoad){
					if(!NetworkUtil.isNetworkAvailable(getContext())) {
					    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
					    // Ends the footer's loading state so a later scroll can try again; canLoad
					    // stays true on this path.
					    onLoadMoreComplete();
				        return;
				    }else{
				    	canLoad = false;
				    	final AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>(){

							@Override
							protected Object doInBackground(Object[] params) {
								UserApi api = new UserApi();
								List<FansAttentionsContent> list = null;
								// Runs off the UI thread; a null response or a result code other
								// than success leaves list null, which onPostExecute reports as no
								// more pages.
								ReturnFansAttentionsInfo fansInfo = api.loadFans(getContext(), groupId, lastId);
								if(fansInfo != null){
									if(fansInfo.getResult() == ResultCode.SUCCESS.getCode()){
										fansInfo.getCount();
										list = fansInfo.getList();
									}
								}
								
								return list;
							}
							
							@SuppressWarnings("unchecked")
							@Override
							protected void onPostExecute(Object result) {
								// Back on the UI thread, so the adapter and the LoadQueue are only
								// touched here.
								List<FansAttentionsContent> list = (List<FansAttentionsContent>)result;
								if(list != null){
									if(NetworkUtil.isNetworkAvailable(getContext())){
										// The queue is stopped while items are added and started
										// again after; only avatars missing from FileStorage are
										// queued, keyed by the entry id that AvatarLoadListener
										// matches later.
										loadQueue.stop();
										for(int i = 0 ; i < list.size() ; i++){
											String headUrl = list.get(i).getUserHead();
											if(!FileStorage.isCachedFile(headUrl)){
												loadQueue.addLoadItem(headUrl, list.get(i).getId(), 0);
											}
										}
										loadQueue.start();
									}
									adapter.addContents(list);
									adapter.notifyDataSetChanged();
									
									if(NetworkUtil.isNetworkAvailable(getContext())){
										loadQueue.stop();
										for(int i = 0 ; i < list.size() ; i++){
											String headUrl = list.get(i).getUserHead();
											if(!FileStorage.isCachedFile(headUrl)){
												loadQueue.addLoadItem(headUrl, list.get(i).getId(), 0);
											}
										}
										loadQueue.start();
									}
									// Example: a page of 20 entries keeps paging on, while 19 or
									// fewer marks the end.
									if(list.size() >= 20){
										hasMore3 = true;
									}else{
										hasMore3 = false;
									}
									onPageLoaded(hasMore3);
								}else{
									 onPageLoaded(false);
								}
								
								// Restored in both branches, so a failed page does not block later
								// loads.
								canLoad = true;
								
								super.onPostExecute(result);
							}
				    	};
				    	task.execute();
				    }
				}
			}
        });
		
		setTapListener(new TapListener(){
			@Override
			public void onTap() {
				// The background step does nothing; the task only runs the recycling on the UI
				// thread after the tap.
				new AsyncTask<Object, Integer, Object>(){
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
		});
		
		setAdapter(adapter);
	}
	

	
	public final int getContentCount(){
		return adapter.getContentCount();
	}
	
	public final void setLoadingView(RelativeLayout loadingView){
		this.loadingView3 = loadingView;
	}
	
	/**
	 * Loads the first page (cursor 0) for groupId while loadingView3 is shown, so setLoadingView
	 * must be called first. Results are appended to what the adapter already holds; reset or
	 * clearList empties it.
	 */
	public final void showLoading(final int groupId){
		this.groupId = groupId;
		if(canLoad){
			if(!NetworkUtil.isNetworkAvailable(getContext())) {
			    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
		        // Returns without showing the loading view or touching canLoad.
		        return;
		    }else{
		    	loadingView3.setVisibility(View.VISIBLE);
		    	canLoad = false;
		    	AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>(){

					@Override
					protected Object doInBackground(Object[] params) {
						UserApi api = new UserApi();
						List<FansAttentionsContent> list = null;
						ReturnFansAttentionsInfo fansInfo = api.loadFans(getContext(), groupId, 0);
						if(fansInfo != null){
							if(fansInfo.getResult() == ResultCode.SUCCESS.getCode()){
								fansInfo.getCount();
								list = fansInfo.getList();
							}
						}
						return list;
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void onPostExecute(Object result) {
						List<FansAttentionsContent> list = (List<FansAttentionsContent>)result;
						if(list != null){
							if(NetworkUtil.isNetworkAvailable(getContext())){
								loadQueue.stop();
								for(int i = 0 ; i < list.size() ; i++){
									String headUrl = list.get(i).getUserHead();
									if(!FileStorage.isCachedFile(headUrl)){
										loadQueue.addLoadItem(headUrl, list.get(i).getId(), 0);
									}
								}
								loadQueue.start();
							}
							adapter.addContents(list);
							adapter.notifyDataSetChanged();
							
							if(NetworkUtil.isNetworkAvailable(getContext())){
								loadQueue.stop();
								for(int i = 0 ; i < list.size() ; i++){
									String headUrl = list.get(i).getUserHead();
									if(!FileStorage.isCachedFile(headUrl)){
										loadQueue.addLoadItem(headUrl, list.get(i).getId(), 0);
									}
								}
								loadQueue.start();
							}
							if(list.size() >= 20){
								hasMore3 = true;
							}else{
								hasMore3 = false;
							}
							onPageLoaded(hasMore3);
						}else{
							onPageLoaded(false);
						}
						
						canLoad = true;
						
						// Hidden only once the request has finished, whatever its outcome.
						loadingView3.setVisibility(View.GONE);
						
						super.onPostExecute(result);
					}
		    	};
		    	task.execute();
		    }
		}
	}
	
	/**
	 * Recycles the bitmaps of rows away from the visible range and then notifies the adapter.
	 * Example: with rows 10 to 15 visible, first is 9 and last is 16, so entries 0 to 8 and 17
	 * onward lose their bitmaps, while 9 to 16 keep theirs.
	 */
	public final void recycleOffscreenBitmaps() {
        if(adapter.getCount() > 0) {
            int first = getFirstVisiblePosition() - 1;
            int last = getLastVisiblePosition() + 1;
            
            for(int i = 0; i < first; i++) {
            	if(i <= adapter.getContents().size() - 1)
               removeBitmap(adapter.getContents().get(i).getId());
            }
            
            for(int i = last + 1; i < adapter.getCount(); i++) {
            	if(i >= 0 && i <= adapter.getCount() - 1)
               removeBitmap(adapter.getContents().get(i).getId());
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the key whether or not its bitmap was already reclaimed, and recycles the bitmap
     * only when it is still live; a key that is not present is ignored.
     */
    private void removeBitmap(int key) {
        if(bitmapCache.get(key) != null) {
            Bitmap bitmap = bitmapCache.get(key).get();
            if(bitmap != null) {
                bitmapCache.remove(key);
                bitmap.recycle();
            } else {
                bitmapCache.remove(key);
            }
        }
    }
	
	/**
	 * Bitmaps are recycled before the entries are dropped, because afterwards their ids are no
	 * longer available.
	 */
	public final void reset() {
		this.recycleAllBitmaps();
		adapter.clearContents();
	}

    public final void recycleAllBitmaps() {
        List<FansAttentionsContent> list = adapter.getContents();
        if(list != null) {
            // Walks from the end, recycling each live bitmap by entry id; clear() then drops any
            // keys left over.
            for(int i = list.size() - 1; i >=0; i--) {
            	if(i <= list.size() - 1)
                	removeBitmap(list.get(i).getId());
            }
            bitmapCache.clear();
            adapter.notifyDataSetChanged();
        }
    }
	
	public final void clearList(){
		// Recycling comes first, while the entries can still supply their ids.
		this.recycleAllBitmaps();
		adapter.getContents().clear();
		adapter.notifyDataSetChanged();
	}
	

	// Caches a downloaded avatar for the matching entry and refreshes the list.
	final class AvatarLoadListener implements LoadQueueListener {

		/**
		 * targetId is the entry id given to addLoadItem. The bytes are saved under that entry's
		 * avatar URL and the list is redrawn; null data and ids not in the list are ignored, and
		 * only the first match is used.
		 */
		@Override
		public void parse(long targetId, int loadtype, Object arg) {
			if(arg != null){
				byte[] buf = (byte[]) arg;
				List<FansAttentionsContent> list = adapter.getContents();
				for(int i = 0 ; i < list.size() ; i++){
					if(targetId == list.get(i).getId()){
						String url = adapter.getContents().get(i).getUserHead();
						ImageUtil.saveCache(url, buf);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
