/*
 * Shows the tag screen and, after a tag is clicked, that tag's interest groups in the same window.
 * loadTags fills the tag view from the local tag cache, or from the tag API when the cache is
 * empty. refreshTags asks the API for changes since the stored sync time and replaces the cache
 * with the response. Every store and cache access is wrapped in AppState.settingsLock, and each
 * store is closed before the lock is released. onActivityResult refetches a group opened from the
 * group view and writes it back at the position saved by openGroupContent.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupListTimeStore;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.cache.SyncTimeStore;
import com.meltalia.duanqu.cache.TagCache;
import com.meltalia.duanqu.data.ReturnGroupInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.TagIdTimeInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.TagImageLoader;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.TagApi;
import com.meltalia.duanqu.view.InterestGroupHorizontalListView;
import com.meltalia.duanqu.view.InterestGroupHorizontalView;
import com.meltalia.duanqu.view.TagView;
import com.meltalia.duanqu.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tag clicks arrive through onTagClick and group item clicks through onItemClick, both with this
 * activity as the listener.
 */
public class TagMainActivity extends AbstractTemplateActivity implements InterestGroupHorizontalListView.ItemClickListener,
        TagView.OnTagClickListener {

    /**
     * Counts back presses on the tag or loading screen; the press that makes it 2 exits the app.
     * Only onResume sets it back to 0, so two presses any distance apart exit.
     */
    private int backPressCount;
    private TagView tagView;
    private RelativeLayout loadingLayout;
    private InterestGroupHorizontalView interestGroupView;
    /**
     * True while a loadTags or refreshTags task runs; restoreTagView does nothing while it is set.
     */
    private boolean loading;
    private Button myInterestButton;
    /**
     * Server time from the last successful refreshTags response. refreshTags' onPostExecute shows
     * and stores this field even after a failed request, so a failure re-stores the previous
     * value, which is 0 before any success.
     */
    private long lastUpdateTime;
    /**
     * Set on a worker thread from whether the tag cache already held tags and read in
     * onPostExecute. In loadTags, true means the tags came from the cache and a network refresh
     * follows.
     */
    private boolean needSync;
    /**
     * Id of the last clicked tag, taken from the clicked view's tag object.
     */
    private int selectedTag;
    private LinearLayout titleLayout;
    private Button commentButton;
    private ImageView commentImage;


    /**
     * openGroupContent stores the group id in savedOffset and the list position in savedPosition.
     * onActivityResult uses the id to refetch the group and the position to put it back.
     */
    private int savedOffset, savedPosition;

    /**
     * Despite the parameter name, the only caller here passes a group id as offset.
     */
    public final void saveScrollState(int offset, int savedPosition) {
        this.savedOffset = offset;
        this.savedPosition = savedPosition;
    }

    public final int getSavedPosition() {
        return this.savedPosition;
    }


    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside that window.
     */
    private static TagMainActivity instance = null;
    public static TagMainActivity getInstance() {
        return instance;
    }

    /**
     * Unregisters the sync receiver that onCreate registered and releases the tag view's resources
     * before the activity goes away.
     */
    @Override
    protected void onDestroy()
    {
        instance = null;
        if(tagView != null) {
            tagView.recycle();
        }
        if (interestGroupView != null) {
            interestGroupView.notifyDataChanged();
        }

        unregisterReceiver(tagSyncReceiver);
        super.onDestroy();
    }

    /**
     * The views must be looked up before loadTags and setCommentCount run, because both read them
     * right away.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.tag_main_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        instance = this;
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        myInterestButton = (Button) this.findViewById(R.id.my_interest_btn);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);

        this.tagView = (TagView) this.findViewById(R.id.tag_view);
        // 设置fading edge为0
        this.tagView.setFadingEdgeLength(0);

        this.tagView.setOnTagClickListener(this);
        commentButton = (Button) this.findViewById(R.id.commentNum);
        commentButton.setOnClickListener(commentClickListener);
        // The count button starts hidden and the plain comment icon shown; setCommentCount swaps
        // them once the count is above 0.
        commentButton.setVisibility(View.GONE);
        commentImage = (ImageView) findViewById(R.id.commentImage);
        commentImage.setOnClickListener(commentClickListener);
        commentImage.setVisibility(View.VISIBLE);

        // Pull-to-refresh passes false, so the tag list stays on screen while the request runs.
        this.tagView.setOnRefreshListener(new PullToRefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshTags(false);
            }
        });

        myInterestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login flag is read under the shared settings lock, like every other store
                // access in this class.
                boolean isLogin = false;
                synchronized (AppState.settingsLock) {
                    LoginStateStore store = new LoginStateStore(TagMainActivity.this);
                    isLogin = store.isLoggedIn();
                    store.close();
                }
                // The interest screen is started for a result under SELECT_MY_INTEREST.
                // onActivityResult then reloads the tags only when that screen returned data.
                if (isLogin) { // 如果是已登录，转到兴趣选择界面，进行兴趣选择，否则转到登录界面
                    Intent i = new Intent(TagMainActivity.this, SelectMyInterestActivity.class);
                    i.putExtra("type", 1);
                    TagMainActivity.this.startActivityForResult(i, SELECT_MY_INTEREST);
                } else {
                    Intent i = new Intent(TagMainActivity.this, LoginActivity.class);
                    TagMainActivity.this.startActivity(i);
                    // The login screen gets a DefaultRefreshCallback through a static setter right
                    // after it is started.
                    LoginActivity.setSharedCallback(new DefaultRefreshCallback());
                }
            }
        });

        loadTags();

        // Shows the comment count already held in AppState.refreshCount when the screen opens.
        setCommentCount(AppState.refreshCount);
        registerAppReceiver(tagSyncReceiver, new IntentFilter("LOVE_GROUP_SYNC_ACTION"));

    }


    /**
     * Acts only on LOVE_GROUP_SYNC_ACTION while the group view exists and is visible. A missing
     * needRefreshLayout extra defaults to -1, and such a broadcast is ignored.
     */
    BroadcastReceiver tagSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LOVE_GROUP_SYNC_ACTION")) {
                if(interestGroupView != null && interestGroupView.getVisibility()==View.VISIBLE){
                    JsonGroup mGroup = (JsonGroup) intent
                            .getSerializableExtra("group");
                    int needRefreshLayout = intent.getIntExtra("needRefreshLayout", -1);
                    if (needRefreshLayout != -1) {

                        interestGroupView.addGroup(mGroup, needRefreshLayout);

                    }
                }
            }

        }
    };


    /**
     * Counts from 1 to 99 are shown as digits, for example 5 shows "5". Anything above 99, for
     * example 150, shows "n". A count of 0 or less hides the button and shows the icon.
     */
    public final void setCommentCount(int num) {
        if (num > 0) {
            commentButton.setVisibility(View.VISIBLE);
            commentImage.setVisibility(View.GONE);
            if (num > 99) {
                commentButton.setText("n");
            } else {
                commentButton.setText("" + num);
            }

        } else {
            commentImage.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.GONE);
        }
    }


    /**
     * Shared by the count button and the comment icon. Logged-in users go to CommentActivity and
     * others to LoginActivity, with no callback set, unlike the my-interest button.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            boolean isLogin = false;
            synchronized (AppState.settingsLock) {
                LoginStateStore store = new LoginStateStore(TagMainActivity.this);
                isLogin = store.isLoggedIn();
                store.close();
            }
            if (isLogin) {
                Intent mIntent = new Intent(TagMainActivity.this,
                        CommentActivity.class);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(TagMainActivity.this,
                        LoginActivity.class);
                startActivity(mIntent);
            }

        }

    };

    /**
     * Handed to LoginActivity by the my-interest button; onCancel does nothing.
     */
    final class DefaultRefreshCallback implements ActionListener {

        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            new AsyncTask<Object, Integer, Object>() {

                @Override
                protected Object doInBackground(Object... params) {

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
     * Runs only when tagView.resetHeader() returns true. It covers the list with the loading
     * layout until onPostExecute. When offline it still starts the task after the toast, because
     * cached tags need no network.
     */
    private void loadTags() {
        if (tagView.resetHeader()) {
            this.loading = true;
            loadingLayout.setVisibility(View.VISIBLE);
            this.tagView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            if (!NetworkUtil.isNetworkAvailable(TagMainActivity.this)) {
                Toast.makeText(TagMainActivity.this,
                        getString(R.string.no_network), Toast.LENGTH_SHORT)
                        .show();
            }

            new AsyncTask<Object, Integer, List<JsonTag>>() {

                @Override
                protected List<JsonTag> doInBackground(Object... params) {
                    // need sync
                    synchronized (AppState.settingsLock) {
                        TagCache cache = new TagCache(
                                TagMainActivity.this);
                        // A non-empty cache selects the cached path. An empty cache selects the
                        // network path.
                        needSync = cache.hasTags();
                        cache.close();
                    }
                    List<JsonTag> result = null;
                    if (needSync) {
                        long lastUpdateTime = -1;
                        synchronized (AppState.settingsLock) {
                            RefreshTimeDao rtd = new RefreshTimeDao(TagMainActivity.this);
                            lastUpdateTime = rtd.getTagRefreshTime();
                            rtd.close();
                            // A stored refresh time of 0 or less is not shown. showUpdateTime
                            // posts to the UI thread, so it is safe to call from this worker.
                            if (lastUpdateTime > 0) {
                                showUpdateTime(lastUpdateTime);

                            }
                        }

                        synchronized (AppState.settingsLock) {
                            TagCache cache = new TagCache(
                                    TagMainActivity.this);
                            result = cache.getTags();
                            cache.close();
                        }
                        // An empty cached list is turned into null, the same value the other
                        // failing branches return.
                        if (result == null || result.size() <= 0) {
                            result = null;
                        }

                    } else {
                        // With no network and an empty cache nothing is fetched, and null is
                        // returned.
                        if (NetworkUtil.isNetworkAvailable(TagMainActivity.this)) {
                            ArrayList<TagIdTimeInfo> timeInfos = null;
                            synchronized (AppState.settingsLock) {
                                GroupListTimeStore timeDao = new GroupListTimeStore(TagMainActivity.this);
                                timeInfos = (ArrayList<TagIdTimeInfo>) timeDao.getTagIdTimes();
                                timeDao.close();
                            }

                            TagApi api = new TagApi();
                            // Passes 0 as the last sync time, where refreshTags passes the stored
                            // one, together with the per-tag times from GroupListTimeStore.
                            ReturnTagListInfo returnTagListInfo = api.loadAllInterestAdvanced(TagMainActivity.this, 0, timeInfos);
                            // A result code of 200 is the only one treated as success.
                            if (returnTagListInfo != null && returnTagListInfo.getResult() == 200) { // 成功
                                result = returnTagListInfo.getList();
                                if (result != null && result.size() > 0) {

                                    synchronized (AppState.settingsLock) {
                                        TagCache cache = new TagCache(
                                                TagMainActivity.this);
                                        // On this first fill every tag's update count is stored as
                                        // 0.
                                        for (int i = 0, len = result.size(); i < len; i++) {
                                            result.get(i).setUpdateNum(0);
                                        }
                                        cache.saveTags(result);
                                        cache.close();

                                        // The server time saved here is the value refreshTags
                                        // later reads as its last sync time.
                                        SyncTimeStore store = new SyncTimeStore(TagMainActivity.this);
                                        store.saveTime(returnTagListInfo.getTime());
                                        store.close();


                                    }
                                    // Tag images are queued on the tag view's load queue from this
                                    // worker thread, before the tags are handed to the view.
                                    TagImageLoader.queueTagImages(
                                            tagView.getLoadQueue(), result);
                                    showUpdateTime(returnTagListInfo.getTime());
                                    synchronized (AppState.settingsLock) {
                                        RefreshTimeDao rtd = new RefreshTimeDao(TagMainActivity.this);
                                        // The same server time is also stored as the refresh time
                                        // that the cached path shows on the next load.
                                        rtd.setTagRefreshTime(returnTagListInfo.getTime());
                                        rtd.close();
                                    }

                                } else {
                                    result = null;
                                }
                            } else {
                                result = null;
                                // The failure toast is shown from a second task's onPostExecute,
                                // which runs on the UI thread, because this code runs on a worker.
                                new AsyncTask<Object, Integer, Object>() {

                                    @Override
                                    protected Object doInBackground(Object... params) {

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        Toast.makeText(TagMainActivity.this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                                        super.onPostExecute(result);
                                    }

                                }.execute();
                            }
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<JsonTag> result) {

                    super.onPostExecute(result);
                    // When the tags came from the cache and a network is up, refreshTags(false)
                    // starts first. It replaces the list when it finishes, after the cached tags
                    // below are added.
                    if (needSync && NetworkUtil.isNetworkAvailable(TagMainActivity.this)) { // 如果还需要同步
                        refreshTags(false);
                    }
                    loading = false;
                    // addTags is called even when the result is null.
                    tagView.addTags(TagMainActivity.this, result);
                    loadingLayout.setVisibility(View.GONE);
                    TagMainActivity.this.tagView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);


                }

            }.execute();
        }
    }

    /**
     * 刷新tag及其兴趣小组
     */
    public final void refreshTags(final boolean hideTagView) {
        // loading is set only while a request runs, and cleared when it ends, whether it
        // failed or not.
        if (!NetworkUtil.isNetworkAvailable(TagMainActivity.this)) { // 如果没有网络，highlight网络警示
            // Offline, only the toast is shown; loading is not set and no task starts.
            Toast.makeText(TagMainActivity.this,
                    getString(R.string.no_network), Toast.LENGTH_SHORT)
                    .show();
        } else {
            this.loading = true;
            // True only when the interest-selection screen returns data. Pull-to-refresh,
            // restoreTagView and loadTags pass false and keep the list visible.
            if (hideTagView) { // 如果正在显示tagview
                loadingLayout.setVisibility(View.VISIBLE);
                this.tagView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
            }

            new AsyncTask<Object, Integer, List<JsonTag>>() {

                @Override
                protected List<JsonTag> doInBackground(Object... params) {

                    List<JsonTag> result = null;
                    long lastUpdateTime = 0;
                    // The sync time saved by an earlier successful load is sent with the per-tag
                    // times, so the request covers changes since then.
                    synchronized (AppState.settingsLock) { // 获取上次时间
                        SyncTimeStore dao = new SyncTimeStore(TagMainActivity.this);
                        lastUpdateTime = dao.getLastTime();
                        dao.close();
                    }

                    ArrayList<TagIdTimeInfo> timeInfos = null;
                    synchronized (AppState.settingsLock) {
                        GroupListTimeStore timeDao = new GroupListTimeStore(TagMainActivity.this);
                        timeInfos = (ArrayList<TagIdTimeInfo>) timeDao.getTagIdTimes();
                        timeDao.close();
                    }

                    TagApi api = new TagApi();
                    ReturnTagListInfo returnTagListInfo = api.loadAllInterestAdvanced(TagMainActivity.this, lastUpdateTime, timeInfos);
                    if (returnTagListInfo != null && returnTagListInfo.getResult() == 200) { // 成功
                        result = returnTagListInfo.getList();

                        if (result != null && result.size() != 0) {
                            // cache
                            synchronized (AppState.settingsLock) {
                                TagCache cache = new TagCache(
                                        TagMainActivity.this);

                                // needSync is reassigned here to whether the cache held tags
                                // before it is cleared below.
                                needSync = cache.hasTags();
                                // When old tags exist, each tag keeps the update count the server
                                // sent.
                                if (needSync) {
                                    HashMap<Integer, Integer> oldTags = cache
                                            .getUpdateNums();
                                    int index;
                                    for (int i = 0, len = result.size(); i < len; i++) {
                                        index = result.get(i).getTagId();
                                        if (oldTags.get(index) != null) {
                                            result.get(i).setUpdateNum(
                                                    result.get(i)
                                                            .getUpdateNum());
                                        }
                                    }
                                } else {
                                    // An empty cache means a first fill, so every count starts at
                                    // 0.
                                    for (int i = 0, len = result.size(); i < len; i++) {
                                        result.get(i).setUpdateNum( 0);
                                    }
                                }

                                // 清理之前的tags
                                cache.clear();
                                // 添加更新的tags
                                cache.saveTags(result);
                                cache.close();


                            }
                            // Images are queued only for a non-empty successful response.
                            TagImageLoader.queueTagImages(tagView.getLoadQueue(),
                                    result);
                            // The time goes into the field, not the method's local, because
                            // onPostExecute reads the field.
                            TagMainActivity.this.lastUpdateTime = returnTagListInfo.getTime();
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                        new AsyncTask<Object, Integer, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                Toast.makeText(TagMainActivity.this, getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                                super.onPostExecute(result);
                            }

                        }.execute();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(List<JsonTag> result) {

                    super.onPostExecute(result);

                    // Runs on the UI thread whether or not the request succeeded, so the field's
                    // current value is shown and stored each time.
                    showUpdateTime(lastUpdateTime);
                    synchronized (AppState.settingsLock) {
                        RefreshTimeDao rtd = new RefreshTimeDao(TagMainActivity.this);
                        rtd.setTagRefreshTime(lastUpdateTime);
                        rtd.close();
                    }
                    tagView.finishRefresh();
                    loading = false;
                    if (result != null) {
                        // Only a non-null result replaces the list; after a failure the old tags
                        // stay shown.
                        tagView.resetContentPadding();
                        tagView.addTags(TagMainActivity.this, result);
                    }

                    // Undoes the swap made at the start only when that swap happened.
                    if (hideTagView) {
                        loadingLayout.setVisibility(View.GONE);
                        TagMainActivity.this.tagView.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }

                }

            }.execute();
        }
    }

    /**
     * Formats the time as "yy-MM-dd HH:mm" for the tag view's last-updated label.
     */
    private void showUpdateTime(final long time) {
        // The load tasks call this from their worker threads, so the label is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tagView.setLastUpdatedText(DateUtil.formatDate("yy-MM-dd HH:mm", time)
                        + "");
            }
        });
    }

    /**
     * Request code that onActivityResult matches to know the interest-selection screen returned.
     */
    private static final int SELECT_MY_INTEREST = 103;

    public final int getSelectedTag() {
        return this.selectedTag;
    }

    /**
     * The clicked view's tag must hold the tag id as an Integer. The tag's update count is cleared
     * in the cache and its badge hidden. Then the tag list is hidden and its bitmaps recycled, and
     * the group view is shown for that tag. Returns false.
     */
    @Override
    public final boolean onTagClick(View v) {
        selectedTag = (Integer) v.getTag();
        TagCache cache;
        synchronized (AppState.settingsLock) {
            cache = new TagCache(this);
            cache.resetUpdateNum(selectedTag);
            cache.close();
        }
        if (tagView != null) {
            tagView.hideUpdateBadge(selectedTag);
        }
        tagView.setVisibility(View.GONE);
        tagView.recycleBitmaps();
        titleLayout.setVisibility(View.GONE);
        // The group view is looked up and wired once, on the first tag click. Until then
        // setGroupViewVisibility and countGroupsInTag have no view to work on.
        if (interestGroupView == null) {
            interestGroupView = (InterestGroupHorizontalView) this
                    .findViewById(R.id.interest_group_horizontal_view);
            interestGroupView.setHorizontalCallback(this);
            interestGroupView.setHeaderLayout(loadingLayout);
        }
        interestGroupView.removeGroupAt(selectedTag);
        interestGroupView.setTitle(tagView.getTagName2(selectedTag));
        interestGroupView.setHorizontalPosition(View.VISIBLE);
        interestGroupView.setVisibility(View.VISIBLE);
        interestGroupView.applyLayoutMode();
        ActivityTracker.trackEvent(TagMainActivity.this, AppState.clickTagEvent);
        return false;
    }

    /**
     * Works only after onTagClick has set interestGroupView.
     */
    public final void setGroupViewVisibility(int visibility) {
        this.interestGroupView.setVisibility(visibility);
    }

    /**
     * 从兴趣小组页面返回tag页面
     *
     * @param needRefresh 是否重新刷新
     */
    public final void restoreTagView(boolean needRefresh) {
        // Goes back only when the user is logged in or AppState.isSoundEnabled is set, and no load
        // is running; otherwise nothing changes.
        boolean isLogin;
        // 是否能返回到兴趣小组页面
        synchronized (AppState.settingsLock) {
            LoginStateStore ls = new LoginStateStore(TagMainActivity.this);
            isLogin = ls.isLoggedIn();
            ls.close();
        }
        if ((isLogin || AppState.isSoundEnabled) && !loading) { // 返回
            if (interestGroupView != null) {
                interestGroupView.setHorizontalPosition(View.GONE);
                interestGroupView.setVisibility(View.GONE);
                interestGroupView.clearLists();
            }
            titleLayout.setVisibility(View.VISIBLE);
            if (tagView != null) {
                tagView.setVisibility(View.VISIBLE);
                // A count above 0 means tags are still held, so only the bitmaps recycled in
                // onTagClick are reloaded. A count of 0 triggers a full loadTags.
                int count = tagView.updateHeaderState();
                if (count > 0) {
                    tagView.loadBitmaps();
                    if (needRefresh) {
                        refreshTags(false);
                    }
                } else { // 还没有标签
                    loadTags();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The loading screen and the tag screen both need two presses to exit. In the group view,
        // back returns to the tag list only when online, yet the key is consumed either way and is
        // not counted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                backPressCount++;
                if (backPressCount != 2) { // 提示再按一次退出
                    Toast.makeText(TagMainActivity.this, getString(R.string.try_again_to_exit),
                            Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    // 退出应用
                    AppState.isSoundEnabled = true;
                    // Exiting finishes every activity on the stack, clears it, and ends the
                    // process.
                    ActivityStack.finishAllActivities();
                    ActivityStack.clearStack();
                    System.exit(0);
                }
            } else if (tagView.getVisibility() == View.GONE) { // 兴趣小组页面，可以返回TAG页面了
                if (NetworkUtil.isNetworkAvailable(TagMainActivity.this)) {
                    restoreTagView(false);
                }
                return true;
            } else {
                backPressCount++;
                if (backPressCount != 2) { // 提示再按一次退出
                    Toast.makeText(TagMainActivity.this,  getString(R.string.try_again_to_exit),
                            Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    AppState.isSoundEnabled = true;
                    ActivityStack.finishAllActivities();
                    ActivityStack.clearStack();
                    System.exit(0);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onItemClick(View v, int position) {
        // The group view stores each item's JsonGroup as the view's tag.
        JsonGroup group = (JsonGroup) v.getTag();
        openGroupContent(group, position);
        return false;
    }

    /**
     * Frees the tag bitmaps and saves the group id and position, which onActivityResult uses when
     * the group screen returns. The group screen is started for a result with request code 0.
     */
    public final void openGroupContent(JsonGroup group, int position) {
        cancelTagLoading();
        Intent intent = new Intent(TagMainActivity.this, GroupContentListActivity.class);
        intent.putExtra("groupId", group.getId());
        intent.putExtra("group", group);
        intent.putExtra("index", position);
        intent.putExtra("group_content_back_type", 3);
        saveScrollState(group.getId(), position);
        startActivityForResult(intent, 0);
        ActivityTracker.trackEvent(this, AppState.clickInterestEvent);
    }

    public final int getTagViewVisibility() {
        return tagView.getVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent. A result code of 101 or 115 triggers the group refetch
        // whatever the request code was.
        if (requestCode == SELECT_MY_INTEREST) {
            if(data!=null){
                refreshTags(true);
            }

        }
        if (resultCode == 101 || resultCode == 115) {
            // The group id is copied now and passed to the task, which reads it back from
            // params[0] as an Integer.
            int savedOffset = TagMainActivity.this.savedOffset;
            final ProgressDialog progressDialog = showProgressDialog(R.string.data_getting);
            new AsyncTask<Object, Integer, ReturnGroupInfo>() {

                @Override
                protected ReturnGroupInfo doInBackground(Object... params) {
                    GroupApi api = new GroupApi();
                    int groupId = (Integer) params[0];
                    ReturnGroupInfo returnGroupInfo = api.getGroupInfo(TagMainActivity.this, groupId);
                    return returnGroupInfo;
                }

                @Override
                protected void onPostExecute(ReturnGroupInfo returnGroupInfo) {
                    super.onPostExecute(returnGroupInfo);
                    dismissDialog(progressDialog);
                    // Only SUCCESS or GROUP_REMOVE results change the view. Any other result, or a
                    // null response, just dismisses the dialog.
                    if (returnGroupInfo != null && (returnGroupInfo.getResult() == ResultCode.SUCCESS.getCode() || returnGroupInfo.getResult() == ResultCode.GROUP_REMOVE.getCode())) {
                        // A removed group, a private group (isPrivate 1), or a return flagged with
                        // isOperateLogin clears the group lists instead of patching one entry.
                        if (returnGroupInfo != null && returnGroupInfo.getResult() == ResultCode.GROUP_REMOVE.getCode()) {
                            if (interestGroupView != null) {
                                interestGroupView.clearLists();
                                interestGroupView.applyLayoutMode();
                            }
                        }else if (returnGroupInfo != null && returnGroupInfo.getObject().getIsPrivate()==1) {
                            interestGroupView.clearLists();
                            interestGroupView.applyLayoutMode();
                        }else if(data.getBooleanExtra("isOperateLogin",false)){
                            if (interestGroupView != null) {
                                interestGroupView.clearLists();
                                interestGroupView.applyLayoutMode();
                            }
                        }else{

                            JsonGroup oldGroup;
                            int savedPosition = TagMainActivity.this
                                    .getSavedPosition();
                            if (interestGroupView != null) {
                                // Layout mode 0 means the horizontal list; any other mode means
                                // the vertical list. In both, the fresh group takes the old
                                // entry's recommend flag and cover picture before replacing it at
                                // the saved position.
                                if (interestGroupView.getLayoutMode() == 0) {
                                    oldGroup = interestGroupView.getHorizontalGroup(savedPosition);
                                    if (oldGroup != null) {
                                        returnGroupInfo.getObject().setIsRecommend(oldGroup.getIsRecommend());
                                        returnGroupInfo.getObject().setCoverPic(oldGroup.getCoverPic());

                                    }
                                    interestGroupView.setHorizontalGroup(savedPosition, returnGroupInfo.getObject());
                                } else {
                                    oldGroup = interestGroupView.getVerticalGroup(savedPosition);
                                    if (oldGroup != null) {
                                        returnGroupInfo.getObject().setIsRecommend(oldGroup.getIsRecommend());
                                        returnGroupInfo.getObject().setCoverPic(oldGroup.getCoverPic());
                                    }
                                    interestGroupView.setVerticalGroup(returnGroupInfo.getObject(), savedPosition);
                                }
                            }
                        }
                    }
                }

            }.execute(savedOffset);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        MainTabActivity.getInstance();
        MainTabActivity.refreshTabClasses();
        // Each time the screen comes back, the exit count starts again from 0.
        this.backPressCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.trackPause(TagMainActivity.this);
    }

    /**
     * Resets the tag view's content padding and empties the group lists.
     */
    public final void clearViews() {
        if (tagView != null) {
            tagView.resetContentPadding();
        }
        if (interestGroupView != null) {
            interestGroupView.clearLists();
        }
    }
    /**
     * Only empties the group lists; the view's visibility is left as it is.
     */
    public final void hideGroupView(){
        if (interestGroupView != null) {
            interestGroupView.clearLists();
        }
    }

    /**
     * Only recycles the tag view's bitmaps; a running load task is not stopped.
     */
    public final void cancelTagLoading() {
        if (tagView != null) {
            tagView.recycleBitmaps();
        }
    }

    /**
     * Returns whatever the group view's getVerticalGroupIndex gives for the tag id, and needs
     * onTagClick to have set that view.
     */
    public final int countGroupsInTag(int tagId) {
        return interestGroupView.getVerticalGroupIndex(tagId);
    }
}
