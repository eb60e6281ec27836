/*
 * Shows a paged list of group members for the group ID passed in the intent, fetched with
 * GroupMemberService.loadGroupLoveMembers in pages of pageSize rows. loadMembers fetches the first
 * page and replaces the adapter's contents, while the list's load-more callback appends the page
 * after the adapter's last ID. The idle flag keeps one request at a time. For each page, avatars
 * not yet cached on disk are queued on loadQueue, and AvatarLoadListener saves the downloaded
 * bytes and redraws the list. Decoded bitmaps live in avatarCache, which is shared with the
 * adapter; they are recycled for off-screen rows on a tap, and all at once on pause and destroy.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.GroupMemberAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.ReturnSeeMemberInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroupSeeMember;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupMemberService;
import com.meltalia.duanqu.view.FansAttentionItem;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class InterestedInMeActivity extends AbstractTemplateActivity {

	/**
	 * Set from the size of the last page: a full page of pageSize rows means more rows may follow.
	 */
	boolean hasMore = true;

	String titleText = "";
	
	GroupMemberAdapter adapter;

	/**
	 * Read from the "groupId" intent extra, defaulting to 0 when it is absent, and sent with every
	 * page request.
	 */
	int groupId;

	// False while a page request is running
	boolean idle = true;

	// Avatar bitmaps keyed by user ID
	private HashMap<Integer, SoftReference<Bitmap>> avatarCache;

	/**
	 * Downloads avatar images for members. It is stopped and restarted around each page so new
	 * entries join the queue, and it is stopped in onDestroy.
	 */
	LoadQueue loadQueue;

	private TextView titleView;

	private Button rightButton;

	private Button leftButton;

	/**
	 * Points to the running activity from onCreate until onDestroy clears it.
	 */
	private static InterestedInMeActivity instance;
	
	LoadMoreListView listView;

	private RelativeLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interested_in_me_list);

		instance = this;

		this.groupId = this.getIntent().getIntExtra("groupId", 0);
		this.titleText = this.getIntent().getStringExtra("titleText");

		this.titleView = (TextView) this.findViewById(R.id.title);
		this.titleView.setText(this.titleText);

		this.rightButton = (Button) this.findViewById(R.id.rightBtn);
		this.rightButton.setVisibility(View.INVISIBLE);

		leftButton = (Button) this.findViewById(R.id.leftBtn);
		this.leftButton.setOnClickListener(this.backClickListener);

		loadingLayout = (RelativeLayout) this
				.findViewById(R.id.interested_in_me_list_loading_progress);
		
		listView = (LoadMoreListView) findViewById(R.id.interested_in_me_list);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.addLoadingFooter();
		// Footer padding of 15 density-independent units, for example 30 pixels at a screen
		// density of 2.0.
		int padding = (int) (AppState.getScreenDensity(InterestedInMeActivity.this) * 15);
		listView.setLoadingPadding(padding, padding);

		avatarCache = new HashMap<Integer, SoftReference<Bitmap>>();
		loadQueue = new LoadQueue(this, null, new AvatarLoadListener());
		
		adapter = new GroupMemberAdapter(this);
		// The adapter gets this same map, so entries removed by the recycle methods below are gone
		// for the adapter too.
		adapter.setBitmapCache(avatarCache);
		
		listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				
				// The adapter's last ID serves as the paging cursor, so the next page starts after
				// the rows already shown.
				final int lastId = (adapter != null ? adapter.getLastId() : 0);
				// While a request is running, a further load-more trigger does nothing.
				if (idle) {
					if (NetworkUtil.isNetworkAvailable(InterestedInMeActivity.this)) {
						// Cleared here on the UI thread and set back in onPostExecute whatever the
						// outcome, so page requests never overlap.
						idle = false;
						new AsyncTask() {
							@Override
							protected Object doInBackground(Object[] params) {
								GroupMemberService service = new GroupMemberService();
								return service.loadGroupLoveMembers(
										InterestedInMeActivity.this, groupId, lastId, pageSize);
							}

							@Override
							protected void onPostExecute(Object result) {
								ReturnSeeMemberInfo re = (ReturnSeeMemberInfo) result;
								if (re != null) {
									if (re.getResult() == ResultCode.SUCCESS.getCode()) {
										// Avatar downloads are queued only if the network is still
										// up, but the members are added to the list either way.
										if (NetworkUtil.isNetworkAvailable(InterestedInMeActivity.this))
										{
											loadQueue.stop();
											for (int i = 0; i < re.getList().size(); i++)
											{
												String headPath = re.getList().get(i).getUserHead();
												// Heads already on disk are skipped. The user ID
												// passed here comes back as parentId in
												// AvatarLoadListener, which uses it to find the row.
												if (!FileStorage.isCachedFile(headPath))
												{
													loadQueue.addLoadItem(headPath,
												  re.getList().get(i).getUserId(), 0);
												}
											}
											loadQueue.start();
										}									
										adapter.addMembers(re.getList());
										adapter.notifyDataSetChanged();
										// With pageSize 20, a page of 20 rows keeps paging on,
										// while a page of 13 rows ends it.
										if (re.getList().size() >= pageSize)
											hasMore = true;
										else
											hasMore = false;
										listView.onPageLoaded(hasMore);
									}
									else listView.onLoadMoreComplete();
								}
								else listView.onLoadMoreComplete();
								idle = true;
							}
						}.execute();
				} else {
					Toast.makeText(
							InterestedInMeActivity.this, R.string.no_network, Toast.LENGTH_SHORT)
							.show();
					// Without a network the footer is reset and idle stays true, so a later scroll
					// can try again.
					listView.onLoadMoreComplete();
					return;
				}
				
				}			
			}
		});
		
		
		listView.setTapListener(new TapListener() {
			@Override
			public void onTap() {
				// The background step returns null, so this task only defers
				// recycleInvisibleAvatars to onPostExecute on the UI thread.
				new AsyncTask<Object, Integer, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						recycleInvisibleAvatars();
						super.onPostExecute(result);
					}
				}.execute();
			}
		});
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Each row view's tag must be a FansAttentionItem; its openHomepage handles the
				// click.
				FansAttentionItem tag = (FansAttentionItem) view.getTag();
				tag.openHomepage();
			}
		});

		loadMembers();

		ActivityTracker.onEvent(this, AppState.attentionMyEvent);
	}
	
	/**
	 * Fetches the first page (cursor 0) and replaces the adapter's members, showing the loading
	 * overlay while the request runs. Unlike load-more, a failed or null result calls
	 * onPageLoaded(false). It runs from onCreate and again when a result with code 115 arrives.
	 */
	private void loadMembers()
	{
		if (idle) {
			if (NetworkUtil.isNetworkAvailable(InterestedInMeActivity.this)) {

				idle = false;
				loadingLayout.setVisibility(View.VISIBLE);

				new AsyncTask() {
					protected Object doInBackground(Object[] params) {
						GroupMemberService service = new GroupMemberService();
						return service.loadGroupLoveMembers(
								InterestedInMeActivity.this, groupId, 0, pageSize);
					}

					protected void onPostExecute(Object result) {
						ReturnSeeMemberInfo re = (ReturnSeeMemberInfo) result;
						if (re != null) {
							if (re.getResult() == ResultCode.SUCCESS.getCode()) {
								if (NetworkUtil.isNetworkAvailable(InterestedInMeActivity.this))
								{
									loadQueue.stop();
									for (int i = 0; i < re.getList().size(); i++)
									{
										String headPath = re.getList().get(i).getUserHead();
										if (!FileStorage.isCachedFile(headPath))
										{
											loadQueue.addLoadItem(headPath,
										  re.getList().get(i).getUserId(), 0);
										}
									}
									loadQueue.start();
								}
									// The old rows are cleared first, so a reload replaces the
									// list instead of appending a second copy.
									adapter.clearMembers();
									adapter.addMembers(re.getList());
									adapter.notifyDataSetChanged();
									if (re.getList().size() >= pageSize)
										hasMore = true;
									else
										hasMore = false;
									listView.onPageLoaded(hasMore);
								}
								else listView.onPageLoaded(false);
						   }
							else listView.onPageLoaded(false);
		
						idle = true;
						// The overlay is hidden on every outcome, after idle has been reset.
						loadingLayout.setVisibility(View.GONE);
					
					}
				}.execute();
			} else {
				Toast.makeText(
						InterestedInMeActivity.this,
						R.string.no_network,
						Toast.LENGTH_SHORT)
						.show();
				// Without a network the overlay never appears and the list is left as it was.
				return;
			}
		}		
	}
	
	 @Override
	    public void onResume(){
		    super.onResume();
		    ActivityTracker.onResume(this);
	    }

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
		// Bitmaps are freed whenever the screen leaves the foreground, and the adapter redraws
		// from the cleared cache.
		releaseAvatars();
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InterestedInMeActivity.this.finish();
		}
	};

	/**
	 * Rows requested per page, and also the threshold that sets hasMore.
	 */
	int pageSize = 20;

	@Override
	protected void onDestroy() {
		instance = null;
		// Avatar downloads stop before the cached bitmaps are released.
		loadQueue.stop();
		releaseAvatars();
		super.onDestroy();
	}



	/**
	 * Recycles the cached bitmap of each current member, then clears the whole map, which also
	 * drops entries for users no longer in the list, and redraws. If the adapter has no member
	 * list, nothing happens.
	 */
	private void releaseAvatars() {
		List<JsonGroupSeeMember> lists = adapter.getMembers();
		if (lists != null) {
			for (int i = lists.size() - 1; i >= 0; i--) {
				if (i <= lists.size() - 1)
					recycleAvatar(lists.get(i).getUserId());
			}
			this.avatarCache.clear();
			this.adapter.notifyDataSetChanged();
		}
	}
	
	// Frees the avatars of rows outside the visible range
	public void recycleInvisibleAvatars() {
		if (adapter.getCount() > 0) {
			// The kept range reaches one row past each visible edge. If rows 10 to 15 are visible,
			// start is 9 and end is 16, so rows 0 to 8 and 17 onward are freed and rows 9 to 16
			// keep their avatars.
			int start = listView.getFirstVisiblePosition() - 1;
			int end = listView.getLastVisiblePosition() + 1;

			for (int i = 0; i < start; i++) {
				if (i <= adapter.getMembers().size() - 1)
					recycleAvatar(adapter.getMembers().get(i).getUserId());
			}
			for (int i = end + 1; i < adapter.getCount(); i++)
			{
				if (!(i < 0 || i > adapter.getCount() - 1))
				   recycleAvatar(adapter.getMembers().get(i).getUserId());
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Callers pass a user ID, which is the cache key. The entry is removed whether or not the soft
	 * reference still holds a bitmap, and a live bitmap is also recycled.
	 */
	private void recycleAvatar(int position) {
		if (this.avatarCache.get(position) != null) {
			Bitmap bitmap = this.avatarCache.get(position).get();
			if (bitmap != null) {
				this.avatarCache.remove(position);
				bitmap.recycle();
			} else {
				this.avatarCache.remove(position);
			}
		}
	}

	/**
	 * Matches a finished download to a member through parentId, the user ID given to addLoadItem.
	 * The bytes are written to the file cache under the first matching member's head path, and the
	 * list is redrawn. Null data or no matching member leaves everything unchanged.
	 */
	final class AvatarLoadListener implements LoadQueueListener {
		@Override
		public void parse(long parentId, int reqCode, Object data) {

			if (data != null) {
				byte[] stream = (byte[]) data;
				List<JsonGroupSeeMember> r = adapter.getMembers();
				for (int i = 0; i < r.size(); i++) {
					if (parentId == r.get(i).getUserId()) {
						ImageUtil.saveCache(adapter.getMembers().get(i).getUserHead(), stream);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code is ignored; 115 reloads the first page.
		if (resultCode == 115){
			loadMembers();
		}
	}
}
