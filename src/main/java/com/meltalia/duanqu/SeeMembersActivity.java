/*
 * Shows the members of one group, whose id comes from the launching Intent, in a list with
 * avatars. On creation it wires up the title bar and the list, then loadMembers fetches the
 * members on a background task, replaces the adapter's contents and queues a download for each
 * avatar not already in file storage. AvatarLoadListener receives each downloaded avatar, saves it
 * to the cache under the member's avatar URL and refreshes the list. The adapter shares
 * bitmapCache with the activity, which frees bitmaps for rows scrolled well off screen when
 * scrolling ends, and frees all of them on pause and destroy.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.SeeMembersAdapter;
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
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class SeeMembersActivity extends AbstractTemplateActivity {

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private LoadMoreListView memberList;
    private SeeMembersAdapter memberAdapter;
    private RelativeLayout loadingLayout;

    /**
     * Guards against overlapping loads: loadMembers starts only when this is true, clears it
     * before starting and sets it back once the result has been handled.
     */
    private boolean idle = true;
    /**
     * Set true when a successful load returns five or more members, and false when it returns
     * fewer or the load fails.
     */
    private boolean hasMore = true;

    private int groupId;

    private LoadQueue imageLoadQueue;
    /**
     * Keyed by user id, and the adapter is given this same map, so an entry removed and recycled
     * here is gone for the adapter too. Soft references let the VM reclaim bitmaps under memory
     * pressure, which leaves null referents that recycleBitmap also removes.
     */
    private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;

    /**
     * Points at the live activity from onCreate until onDestroy.
     */
    private static SeeMembersActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.see_member_list);
        instance = this;
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.see_members);
        rightButton = (Button) findViewById(R.id.rightBtn);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton = (Button) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(backClickListener);
        memberList = (LoadMoreListView) findViewById(R.id.see_members_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
        // Becomes 0 when the Intent carries no "groupId" extra.
        groupId = getIntent().getIntExtra("groupId", 0);
        bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
        // Avatar downloads report back through AvatarLoadListener, which matches each result to a
        // member by the id passed to addLoadItem.
        imageLoadQueue = new LoadQueue(this, null,  new AvatarLoadListener());
        memberAdapter = new SeeMembersAdapter(this);
        memberAdapter.setBitmapCache(bitmapCache);
        memberList.setHeaderDividersEnabled(false);
        memberList.setFooterDividersEnabled(false);
        memberList.addLoadingFooter();
        // 15 dp of bottom padding converted to pixels; for example, density 2.0 gives 30 px.
        int paddingBottom = (int) (15 * AppState.getScreenDensity(this));
        memberList.setLoadingPaddingBottom(paddingBottom);
        // The load-more callback does nothing, because loadMembers fetches the whole list in one
        // request.
        memberList.setLoadMoreListener(new LoadMoreListView.LoadMoreListener(){

			@Override
			public void onLoadMore() {
			}
        	
        });
        
        // When scrolling ends, this runs an AsyncTask whose background step does nothing, so
        // recycleOffscreenBitmaps runs in onPostExecute on the UI thread after the current
        // main-thread work.
        memberList.setScrollEndListener(new TapListener() {
			
			@Override
			public void onTap() {
				AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object,Integer, Object>(){

					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}
					@Override
					protected void onPostExecute(Object result) {
						recycleOffscreenBitmaps();
						super.onPostExecute(result);
					}
				};
				asyncTask.execute();
			}
        	
        });
        
        memberList.setAdapter(memberAdapter);
        loadMembers();
        ActivityTracker.onEvent(this, AppState.groupMembersLookEvent);
    }

    /**
     * Loads the full member list once. A call made while a load is running does nothing, and a
     * call made without network only shows a toast.
     */
    private void loadMembers() {
        if (idle) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            idle = false;
            loadingLayout.setVisibility(View.VISIBLE);
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    GroupMemberService groupMemberService = new GroupMemberService();
                    // Runs off the UI thread. A null result is treated as a failure in
                    // onPostExecute.
                    ReturnSeeMemberInfo returnInfo = groupMemberService.loadGroupMembers(SeeMembersActivity.this,  groupId);
                    return returnInfo;
                }

                @Override
                protected void onPostExecute(Object result) {
                    ReturnSeeMemberInfo returnInfo = (ReturnSeeMemberInfo) result;
                    if (returnInfo != null && returnInfo.getResult() == ResultCode.SUCCESS.getCode()) {
                        List<JsonGroupSeeMember> members = returnInfo.getList();

                        if(NetworkUtil.isNetworkAvailable(SeeMembersActivity.this)){
                            // The queue is stopped while the new batch of avatar URLs is added and
                            // restarted afterwards. Members whose avatar file is already cached
                            // are skipped.
                            imageLoadQueue.stop();
                            for (int i = 0; i < members.size(); i++) {
                                String userHeadUrl = members.get(i).getUserHead();
                                if(!FileStorage.isCachedFile(userHeadUrl)){
                                    imageLoadQueue.addLoadItem(userHeadUrl,members.get(i).getUserId(),0);
                                }
                            }
                            imageLoadQueue.start();
                        }
                        // Contents are replaced, not appended, so a reload triggered by
                        // onActivityResult does not duplicate rows.
                        memberAdapter.clearMembers();
                        memberAdapter.addMembers(returnInfo.getList());
                        memberAdapter.notifyDataSetChanged();
                        // For example, 7 members set hasMore to true and 3 members set it to
                        // false.
                        if(returnInfo.getList().size() >= 5){
                            hasMore = true;
                        }
                        else{
                            hasMore = false;
                        }
                    }
                    else{
                        hasMore = false;
                    }

                    // Called with false on every outcome, including failure.
                    memberList.onPageLoaded(false);

                    // Reset only after the result is applied, so a second load cannot start while
                    // this one is being handled.
                    idle = true;
                    loadingLayout.setVisibility(View.GONE);
                }
            }.execute();
		}
    }

    /**
     * 异步加载和缓存用户头像图。
     */
    final class AvatarLoadListener implements LoadQueueListener {

        /**
         * Called once per finished download with the user id given to addLoadItem, and a null obj
         * is ignored. The bytes are saved under that member's avatar URL, found by a linear search
         * over the adapter's current members. Ids no longer in the list are dropped.
         */
        @Override
        // 此加载过程实际是一个数据保存过程。
        public void parse(long id, int type, Object obj) {
            if (obj != null) {
                byte[] buffer = (byte[]) obj;
                List<JsonGroupSeeMember> memberList = memberAdapter.getMembers();
                for(int i = 0; i < memberList.size(); i++){
                    if(id == memberList.get(i).getUserId()){
                        ImageUtil.saveCache(memberAdapter.getMembers().get(i).getUserHead(), buffer);
                        memberAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 回收屏外的bitmap。
     */
    public void recycleOffscreenBitmaps() {
        // Leaves a one-row margin around the visible range. For example, with rows 5 to 9 visible,
        // the first bound is 4, so indices 0 to 3 are recycled. The second bound is 10 and the
        // second loop starts at 11, so rows 4 to 10 keep their bitmaps.
        if (memberAdapter.getCount() > 0) {
            int firstVisiblePosition = memberList.getFirstVisiblePosition() -1;
            int lastVisiblePosition = memberList.getLastVisiblePosition() + 1;

            for (int i = 0; i < firstVisiblePosition; i++) {
                // Keeps i within the members list.
                if (i <= memberAdapter.getMembers().size()-1){
                    recycleBitmap(memberAdapter.getMembers().get(i).getUserId());
                }
            }

            for (int i = lastVisiblePosition + 1; i < memberAdapter.getCount() ; i++) {
                if (i >= 0 && i <= memberAdapter.getCount() - 1) {
                    recycleBitmap(memberAdapter.getMembers().get(i).getUserId());
                }
            }
            memberAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 回收用户图像
     * @param userId
     */
    private void recycleBitmap(int userId){
        if (bitmapCache.get(userId) != null) {
            Bitmap currentBitmap = bitmapCache.get(userId).get();
            if (currentBitmap != null) {
                bitmapCache.remove(userId);
                currentBitmap.recycle();
            } else {
                // 执行到else里面的语句，说明bitmapCache已经存在，但是内存已经回收了bitmap。
                bitmapCache.remove(userId);
            }
        }
    }
    
    public void onResume() {
        super.onResume();
        ActivityTracker.onResume(this);
    }

    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
        // Every cached bitmap is freed on each pause, so the cache is empty when the activity
        // resumes.
        recycleAllBitmaps();
    }

    @Override
    protected void onDestroy() {
		instance = null;
        // Avatar downloads are stopped before the bitmaps are freed.
        imageLoadQueue.stop();
        recycleAllBitmaps();
    	super.onDestroy();
    }

    /**
     * Walks the members from last to first, recycling each member's cached bitmap. It then clears
     * the map, which also drops entries with no matching member, and refreshes the list. It does
     * nothing when the adapter's member list is null.
     */
    private void recycleAllBitmaps() {
        List<JsonGroupSeeMember> members = memberAdapter.getMembers();

        if(members != null){
            for (int i = members.size() - 1; i >= 0 ; i--) {
                if (i <= members.size()-1) {
                    recycleBitmap(members.get(i).getUserId());
                }
            }
            bitmapCache.clear();
            memberAdapter.notifyDataSetChanged();
        }
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for result code 115. Any other result is ignored, and super is not called.
        if(resultCode == 115){  // refresh member list
            loadMembers();
        }
    }
}
