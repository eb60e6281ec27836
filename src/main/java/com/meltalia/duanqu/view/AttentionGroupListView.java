/*
 * Shows the users followed in one attention group and loads them page by page. showLoading fetches
 * the first page for a group id and keeps that id, and the load-more listener then asks for the
 * next page after the adapter's last id. Both paths call UserApi off the UI thread, append the
 * result to the FansAdapter and queue head images that are not yet cached on the LoadQueue. The
 * canRequest flag lets only one request run at a time. Downloaded images come back through
 * ImageLoadListener, and the bitmap map shared with the adapter is pruned by attachLoadingView,
 * recycleAllBitmaps and reset.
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
import com.meltalia.duanqu.adapter.FansAdapter;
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
 * 列表主控件
 */
public class AttentionGroupListView extends LoadMoreListView {

	// 上下文
	Context viewContext;

	// 获取成员列表时是否应该禁止连按事件
	boolean canRequest = true;

	// 是否还有更多数据
	boolean hasMore = true;

	/**
	 * 列表适配器
	 */
	FansAdapter adapter;
	// 图片队列
	LoadQueue imageLoadQueue;
	// 图片缓存
	private HashMap<Integer,SoftReference<Bitmap>> bitmapCache;
	// 关注人分组id
	int groupId = 0;

	public AttentionGroupListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AttentionGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AttentionGroupListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Shared by all three constructors. The adapter gets the same bitmap map instance, so entries
	 * removed here disappear from what the adapter draws.
	 */
	private void init(Context context) {
		viewContext = context;
		bitmapCache = new HashMap<Integer,SoftReference<Bitmap>>();
		imageLoadQueue = new LoadQueue(context, null, new ImageLoadListener());
		// 初始化
		adapter = new FansAdapter(getContext());
		adapter.setBitmapCache(bitmapCache);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		getContext();
		addLoadingFooter();
		// The footer padding is 15 dp converted to pixels and used for both values; for example, a
		// density of 2.0 gives 30.
		int v = (int) (15.0f * AppState.getScreenDensity(getContext()));
		setLoadingPadding(v, v);
		// 加载监听器
		setLoadMoreListener(new LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// lastId stays 0 when there is no adapter, which is the same cursor showLoading
				// uses for the first page.
				int lastId = 0;
				if (adapter != null) {
					lastId = adapter.getLastId();
				}  
				// While a request is in flight this call does nothing. canRequest is set back to
				// true only in onPostExecute.
				if (canRequest) {
					if (!NetworkUtil.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(), R.string.no_network,
								Toast.LENGTH_SHORT).show();
						// This ends the load-more cycle at once, since no request is started.
						onLoadMoreComplete();
					} else {
						// lastId is reassigned above, so the anonymous task needs this final copy
						// to read the cursor.
						final int lastId2 = lastId;
						canRequest = false;
						new AsyncTask() {
							protected Object doInBackground(Object[] params) {
								List<FansAttentionsContent> response = null;
								ReturnFansAttentionsInfo fansInfo = UserApi
										.loadAttentions(getContext(), groupId,
												lastId2);
								// A null reply or any result code other than SUCCESS yields null,
								// which onPostExecute treats as the last page.
								if (fansInfo != null
										&& (fansInfo.getResult() == ResultCode.SUCCESS
												.getCode())) {
									fansInfo.getCount();
									response = fansInfo.getList();
								}
								return response;
							}

							protected void onPostExecute(Object result) {
								List<FansAttentionsContent> datas = (List<FansAttentionsContent>) result;
								if (datas != null) {
									if (NetworkUtil.isNetworkAvailable(getContext())) {
										// The queue is stopped, refilled and restarted. Only heads
										// that FileStorage has not cached are queued, with the
										// user id as index so that ImageLoadListener can find the
										// row.
										imageLoadQueue.stop();
										for (int i = 0; i < datas.size(); i++) {
											String url = datas.get(i).getUserHead();
											if (!FileStorage.isCachedFile(url)) {
												imageLoadQueue.addLoadItem(url, datas.get(i).getId(), 0);
											}
										}
										imageLoadQueue.start();
									}
									adapter.addItems(datas);
									adapter.notifyDataSetChanged();
									if(NetworkUtil.isNetworkAvailable(getContext())){
										imageLoadQueue.stop();
										for(int i = 0; i < datas.size(); i++){
											String url = datas.get(i).getUserHead();
											if(!FileStorage.isCachedFile(url)){
												imageLoadQueue.addLoadItem(url, datas.get(i).getId(), 0);
											}
										}
										imageLoadQueue.start();
									}//end if
									// A full page of 20 means more may follow. For example, 20
									// items keep load-more on and 13 items turn it off.
									if (datas.size() >= 20) {
										hasMore = true;
									} else {
										hasMore = false;
									}//end if
									onPageLoaded(hasMore);
								}else{
									onPageLoaded(false);
								}//end if
								// This is reset on both success and failure, so the next scroll
								// can request again.
								canRequest = true;
								super.onPostExecute(result);
							}
						}.execute();
					}
				}
			}
		});

		// On tap, attachLoadingView runs in onPostExecute on the UI thread after an empty
		// background step.
		setTapListener(new TapListener() {

			public void onTap() {
				new AsyncTask() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					};

					@Override
					protected void onPostExecute(Object result) {
						attachLoadingView();
						super.onPostExecute(result);
					};
				}.execute();
			}

		});

		setAdapter(adapter);
	}

	/**
	 * Returns the number of items held by the adapter. No view is touched.
	 */
	public int initLoadingView() {
		int len = adapter.getItemCount();
		return len;
	}

	RelativeLayout loadingView2;

	/**
	 * This must be set before showLoading, which shows this view during the first load and hides
	 * it afterwards.
	 */
	public void setLoadingView(RelativeLayout loadingView) {
		this.loadingView2 = loadingView;
	}

	/**
	 * Loads the page at cursor 0 for the given group and appends it to the adapter. The group id
	 * is kept, so later load-more calls use the same group. Without network, only a toast is shown
	 * and canRequest stays true.
	 */
	public void showLoading(final int groupid) {
		this.groupId = groupid;
		if (canRequest) {
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				Toast.makeText(getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
			} else {
				loadingView2.setVisibility(View.VISIBLE);
				canRequest = false;
				new AsyncTask() {
					protected Object doInBackground(Object[] params) {
						List<FansAttentionsContent> response = null;
						ReturnFansAttentionsInfo fansInfo = UserApi
								.loadAttentions(getContext(), groupid, 0);
						if (fansInfo != null
								&& (fansInfo.getResult() == ResultCode.SUCCESS
										.getCode())) {
							fansInfo.getCount();
							response = fansInfo.getList();
						}
						return response;
					}

					protected void onPostExecute(Object result) {
						List<FansAttentionsContent> datas = (List<FansAttentionsContent>) result;
						if (datas != null) {
							if (NetworkUtil.isNetworkAvailable(getContext())) {
								imageLoadQueue.stop();
								for (int i = 0; i < datas.size(); i++) {
									String url = datas.get(i).getUserHead();
									if (!FileStorage.isCachedFile(url)) {
										imageLoadQueue.addLoadItem(url, datas
												.get(i).getId(), 0);
									}//end if
								}//end for
								imageLoadQueue.start();
							}//end if
							adapter.addItems(datas);
							adapter.notifyDataSetChanged();
							if (datas.size() >= 20) {
								hasMore = true;
							} else {
								hasMore = false;
							}//end if
							onPageLoaded(hasMore);
						}else{
							onPageLoaded(false);
						}//end if
						canRequest = true;
						loadingView2.setVisibility(View.GONE);
						super.onPostExecute(result);
					}
				}.execute();
			}
		}
	}

	/**
	 * Recycles bitmaps of rows outside a margin around the visible range. For example, with rows
	 * 10 to 15 visible, top is 9 and indices 0 to 8 are recycled, while bottom is 16 and recycling
	 * starts at 17, which keeps rows 9 to 16.
	 */
	public void attachLoadingView() {
		// 回收可见范围以外的图片
		if (adapter.getCount() > 0) {
			int top = AttentionGroupListView.this.getFirstVisiblePosition() - 1;
			int bottom = AttentionGroupListView.this.getLastVisiblePosition() + 1;
			for (int i = 0; i < top; i++) {
				if (i <= adapter.getItems().size() - 1) {
					recycleBitmap(adapter.getItems().get(i).getId());
				}
			}
			for (int i = bottom + 1; i < adapter.getCount(); i++) {
				if (i >= 0 && i <= adapter.getCount() - 1) {
					recycleBitmap(adapter.getItems().get(i).getId());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the row whose user id matches from the adapter. No bitmap is recycled.
	 */
	public void setLoadingVisibility(int id) {
		if(adapter != null) {
			adapter.removeByUserId(id);
		}
	}

	/**
	 * Bitmaps are freed first because recycleAllBitmaps finds them through the adapter's items,
	 * which clearItems then removes.
	 */
	public void reset() {
		recycleAllBitmaps();
		adapter.clearItems();
	}

	/**
	 * The map entry is removed whether or not the soft reference was already cleared, and recycle
	 * is called only on a bitmap that is still alive. An id that is absent from the map is
	 * ignored.
	 */
	private void recycleBitmap(int userId) {
		if (bitmapCache.get(userId) != null) {
			Bitmap bmp = bitmapCache.get(userId).get();
			if (bmp != null) {
				bitmapCache.remove(userId);
				bmp.recycle();
			} else {
				bitmapCache.remove(userId);
			}
		}
	}

	/**
	 * Walks the items from last to first and recycles each id. It then clears the whole map, so
	 * entries for ids no longer in the list go too. A null item list does nothing.
	 */
	public void recycleAllBitmaps() {
		List<FansAttentionsContent> datas = adapter.getItems();
		if (datas != null) {
			for (int i = datas.size() - 1; i >= 0; i--) {
				if (i <= datas.size()-1) {
					recycleBitmap(datas.get(i).getId());
				}
			}
			bitmapCache.clear();//回收之后就清空
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Like reset, but it empties the adapter's list directly and refreshes the adapter.
	 */
	public void clearItems() {
		recycleAllBitmaps();
		adapter.getItems().clear();
		adapter.notifyDataSetChanged();
	}

	// 列表项图片队列解析线程
	final class ImageLoadListener implements LoadQueueListener {

		/**
		 * index is the user id given to addLoadItem. The bytes are saved under the head URL of the
		 * first row with that id, and the list is redrawn. A null result is ignored.
		 */
		@Override
		public void parse(long index, int offset, Object object) {
			if (object != null) {
				byte[] byteArray = (byte[]) object;
				List<FansAttentionsContent> datas = adapter.getItems();
				for (int i = 0; i < datas.size(); i++) {
					if (index == datas.get(i).getId()) {
						ImageUtil.saveCache(adapter.getItems().get(i)
								.getUserHead(),byteArray);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else {
				return;
			}
		}
	}
}
