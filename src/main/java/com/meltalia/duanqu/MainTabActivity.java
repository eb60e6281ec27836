/*
 * Runs the app's five-tab main screen and keeps its tab indicators and red-dot badges in step with
 * a server poll. onCreate builds the tabs and picks the starting tab from the launch intent, the
 * network flag and the stored login state. It then starts a background loop that, every three
 * minutes, reads locally cached ids and times, asks the system service for update counts, and
 * posts the parsed counts to messageHandler on the UI thread. Tab changes pass through
 * TabChangeListener, which may open the login screen or force the input tab. Accepted changes go
 * to updateTabSelection, which repaints the indicators and records the current tab in
 * AppState.defaultMode.
 */
package com.meltalia.duanqu;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.cache.CachePrefs;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.NewestIdCache;
import com.meltalia.duanqu.cache.UserActionCache;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnUpdateNumInfo;
import com.meltalia.duanqu.data.handler.DownloadLoadThread;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.update.JsonUpdateNum;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.ServiceChecker;
import com.meltalia.duanqu.view.MainTabIndicatorView;
import com.tencent.mm.sdk.openapi.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主活动类。
 * 该类继承自TabActivity，界面中有五个tab, 分别是动态、兴趣、输入、发现和我的。
 * 
 */
public class MainTabActivity extends TabActivity {

    /** The instance. */
    private static MainTabActivity instance;

    /** The tab widget. */
    private TabWidget tabWidget;

    /**
     * Player handed in by other screens through setMediaPlayer; stopMediaPlayer only stops it and
     * neither releases nor clears the reference.
     */
    public MediaPlayer mediaPlayer;

    /** The tab host. */
    private TabHost tabHost;

    /**
     * Worker thread registered through setThread; stopThread interrupts it and drops the
     * reference.
     */
    private Thread thread;

    /**
     * Loader registered by setDownloadThread and halted by stopBackgroundWork through stopLoad.
     */
    private DownloadLoadThread downloadThread;

    /**
     * Lowered while TabChangeListener forces the tab back to AppState.defaultMode, so the nested
     * tab-change callback skips restoring the tag view for tab 1.
     */
    private boolean tabListenerEnabled = true;

    /** The content view. */
    private FrameLayout contentFrame;

    /** The tabBarVisible. */
    private boolean tabBarVisible = true;

    /** 微信接口. */
    private d wxApi;

    /**
     * Set in onDestroy and checked by the polling loop at the top of each round; volatile so the
     * loop's thread sees the change. A loop that is asleep notices it only after its current
     * three-minute wait ends.
     */
    volatile boolean finished;

    /** The tab is loaded. */
    private HashMap<Integer, Boolean> tabLoaded;

	/**
	 * 根据服务器返回的更新数显示各标签页的提示红点。
	 */
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Only what value 1 is handled. It carries a JsonUpdateNum from the polling loop,
            // whose like, notice, hotest and newest counts were already forced to zero where no
            // local baseline existed.
            switch (message.what) {
                case 1:

                    JsonUpdateNum jsonObject = (JsonUpdateNum)message.obj;
                    // Badges are only switched on here. When both counts are zero this block is
                    // skipped, so a dot shown earlier stays visible and the AppState flags keep
                    // their last values.
                    if ((jsonObject.getLikeNum() > 0) || (jsonObject.getNoticeNum() > 0)) {
                        MainTabActivity.this.setDynamicBadge(View.VISIBLE);
                        if (jsonObject.getLikeNum() > 0) {
                            // The like state is kept in AppState as well as pushed to a live
                            // DynamicActivity, which may not exist yet.
                            AppState.isPlaying = true;
                            if (DynamicActivity.getInstance() != null) {
                                DynamicActivity.getInstance().setLikeUpdateVisible(View.VISIBLE);
                            }
                        } else {
                            AppState.isPlaying = false;
                            if (DynamicActivity.getInstance() != null) {
                                DynamicActivity.getInstance().setLikeUpdateVisible(View.GONE);
                            }
                        }
                        if (jsonObject.getNoticeNum() > 0) {
                            AppState.isPaused = true;
                            if (DynamicActivity.getInstance() != null) {
                                DynamicActivity.getInstance().setActionUpdateVisible(View.VISIBLE);
                            }
                        } else {
                            AppState.isPaused = false;
                            if (DynamicActivity.getInstance() != null) {
                                DynamicActivity.getInstance().setActionUpdateVisible(View.GONE);
                            }
                        }
                    }
                    // Same pattern for the find tab: the hotest count drives the hot marker and
                    // AppState.isUploading, and the newest count drives the new marker and
                    // AppState.isRecording.
                    if ((jsonObject.getHotestNum() > 0) || (jsonObject.getNewestNum() > 0)) {
                        MainTabActivity.this.setFindBadge(View.VISIBLE);
                        if (jsonObject.getHotestNum() > 0) {
                            AppState.isUploading = true;
                            if (FindSideActivity.getInstance() != null) {
                                FindSideActivity.getInstance().setHotUpdateVisible(View.VISIBLE);
                            }
                        } else {
                            AppState.isUploading = false;
                            if (FindSideActivity.getInstance() != null) {
                                FindSideActivity.getInstance().setHotUpdateVisible(View.GONE);
                            }
                        }
                        if (jsonObject.getNewestNum() > 0) {
                            AppState.isRecording = true;
                            if (FindSideActivity.getInstance() != null) {
                                FindSideActivity.getInstance().setNewUpdateVisible(View.VISIBLE);
                            }
                        } else {
                            AppState.isRecording = false;
                            if (FindSideActivity.getInstance() != null) {
                                FindSideActivity.getInstance().setNewUpdateVisible(View.GONE);
                            }
                        }
                    }

                    // Comment and message counts are stored in AppState.refreshCount and
                    // AppState.retryCount before the my badge is shown.
                    if (jsonObject.getCommentNum() > 0 || jsonObject.getMessageNum() > 0) {
                        AppState.refreshCount = jsonObject.getCommentNum();
                        AppState.retryCount = jsonObject.getMessageNum();
                        MainTabActivity.this.setMyBadge(View.VISIBLE);
                        // A live PersonalListActivity receives both counts, messages first;
                        // otherwise the summed count is written on the tab badge directly.
                        if (PersonalListActivity.getInstance() != null) {
                            PersonalListActivity.getInstance().updateBadge(jsonObject.getMessageNum(),
                                jsonObject.getCommentNum());
                        } else {
                            int badgeCount = jsonObject.getCommentNum() + jsonObject.getMessageNum();
                            String badge = String.valueOf(badgeCount);
                            // Sums above 99 are shown as the letter n instead of the number. For
                            // example, 60 comments plus 45 messages gives 105 and the badge shows
                            // n, while 60 plus 39 shows 99.
                            if (badgeCount > 99) {
                                badge = "n";
                            }
                            MainTabActivity.this.setMyBadgeText(badge);
                        }
                        // The input and tag screens get only the comment count, not the message
                        // count.
                        if (InputMainActivity.getInstance() != null) {
                            InputMainActivity.getInstance().setCommentCount(
                                AppState.refreshCount);
                        }
                        if (TagMainActivity.getInstance() != null) {
                            TagMainActivity.getInstance().setCommentCount(
                                AppState.refreshCount);
                        }
                    }
                    break;
            }
        }
    };

    /**
	 * 根据intent切换到指定的标签页。
	 * @param intent *
	 */
    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running instance switch tabs here. The currentTab extra
        // defaults to 0 and isEnterAction defaults to false, so an intent without extras shows the
        // first tab and clears AppState.isFirstLaunch.
        int currentTab = intent.getIntExtra("currentTab", 0);
        tabHost.setCurrentTab(currentTab);
        AppState.isFirstLaunch = intent.getBooleanExtra("isEnterAction", false);

        super.onNewIntent(intent);
    }

    
    /**
     * Replaces the player reference without stopping or releasing any player held before.
     */
    public final void setMediaPlayer(MediaPlayer mp){
    	this.mediaPlayer = mp;
    }
    
    public final void setThread(Thread thread){
    	this.thread = thread;
    }
    
    /**
     * Interrupting wakes a thread blocked in sleep or wait. The reference is then cleared, so a
     * second call does nothing.
     */
    public final void stopThread(){
    	if(this.thread != null){
    		thread.interrupt();
    		thread = null;
    	}
    	
    }
    
    public final void setDownloadThread(DownloadLoadThread thread){
    	// A loader already held is replaced without stopLoad being called on it.
    	this.downloadThread = null;
    	this.downloadThread = thread;
    }
    /**
     * 安卓活动的界面创建，添加五个标签页并启动定时查询更新数的线程。
     * 
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int height = AppState.getScreenHeight(MainTabActivity.this);
        // Maximum text length is 30% of the height getScreenHeight returns, truncated to an int; a
        // height of 1280 gives 384.
        int max = (int) ((double) height * 0.3);
        AppState.maxTextLength = max;
        tabLoaded = new HashMap<Integer, Boolean>();
        // Published here so getInstance returns this activity from now on; onDestroy does not
        // clear it.
        instance = this;

        FileStorage.ensureDir("duanqu/.nomedia");
        AppState.loadSettings(this);

        AppState.saveDeviceInfo(this);
        ServiceChecker checker = new ServiceChecker();
        // The timer service is started only when ServiceChecker does not find it running, so
        // recreating this activity does not issue a second start.
        if (!checker.isServiceRunning(this, TimerService.class.getName())) {
            Intent serviceIntent =
                            new Intent(MainTabActivity.this, TimerService.class);
            startService(serviceIntent);
        }
        tabHost = getTabHost();
        contentFrame = tabHost.getTabContentView();
        AppState.getScreenWidth(this);
        Bitmap tabLine = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.tab_line);
        Bitmap inputBg = BitmapFactory.decodeResource(this.getResources(),
            R.drawable.input_bg);

        int inputBgWidth = inputBg.getWidth();

        int lineWidth = tabLine.getWidth();

        // Tabs are added in a fixed order, and later code addresses them by index: 0 dynamic, 1
        // interest, 2 input, 3 find, 4 my. The badge flag is true only for the dynamic and find
        // tabs, and the input tab has an empty label and its own background drawable.
        View indicatorView =
                        addTabIndicator(tabHost, "dynamic_tab", R.drawable.dynamic,
                            R.drawable.dynamic_on, R.drawable.input_selected_bg,
                            getString(R.string.dynamic), DynamicActivity.class, true);
        indicatorView =
                        addTabIndicator(tabHost, "interest_tab", R.drawable.interest,
                            R.drawable.interest_on, R.drawable.tab_bg,
                            getString(R.string.interest), TagMainActivity.class, false);
        indicatorView =
                        addTabIndicator(tabHost, "input_tab", R.drawable.input,
                            R.drawable.input_on, R.drawable.input_bg, "",
                            InputMainActivity.class, false);

        indicatorView =
                        addTabIndicator(tabHost, "find_tab", R.drawable.find, R.drawable.find_on,
                            R.drawable.tab_bg, getString(R.string.find),
                            FindSideActivity.class, true);
        indicatorView =
                        addTabIndicator(tabHost, "homepage_tab", R.drawable.homepage,
                            R.drawable.homepage_on, R.drawable.tab_bg,
                            getString(R.string.my), PersonalListActivity.class, false);

        // The listener is attached after all five tabs exist, so the automatic selection of tab 0
        // during the first addTab does not reach updateTabSelection. Because tab 0 is already
        // current, a later setCurrentTab(0) does not fire the listener either.
        tabHost.setOnTabChangedListener(new TabChangeListener());

        tabWidget = tabHost.getTabWidget();

        // Choice of starting tab: isEnterAction true picks tab 0. Otherwise a true
        // AppState.isNetworkAvailable picks tab 4. Otherwise a stored login picks the currentTab
        // extra (default 0), and no login picks tab 3. In each case defaultMode is set to the same
        // index.
        AppState.isFirstLaunch = getIntent().getBooleanExtra("isEnterAction", false);
        if (AppState.isFirstLaunch) {
            tabHost.setCurrentTab(0);
            AppState.defaultMode = 0;
        } else if (AppState.isNetworkAvailable) {
            tabHost.setCurrentTab(4);
            AppState.defaultMode = 4;
        } else {
        	final boolean bshared;
        	// LoginStateStore is opened and closed under AppState.settingsLock, the same lock used
        	// by the polling loop's cache reads and by the tab listeners.
        	synchronized (AppState.settingsLock) {
    			LoginStateStore st = new LoginStateStore(this);
    			bshared = st.isLoggedIn();
    			st.close();
    		}
            if (bshared) {
                int currentTab = getIntent().getIntExtra("currentTab", 0);
                tabHost.setCurrentTab(currentTab);
                MainTabIndicatorView v =
                                (MainTabIndicatorView) tabWidget.getChildAt(currentTab);
                v.setSelectedState();
                AppState.defaultMode = currentTab;
            } else {
                tabHost.setCurrentTab(3);
                AppState.defaultMode = 3;
            }
        }
        AppState.isSmsEnabled = true;
        // The my badge reads 0 until the first poll result arrives.
        setMyBadgeText("0");
        MainTabIndicatorView myTab = (MainTabIndicatorView) tabWidget.getChildAt(4);
        myTab.setBadgeBackground();

        // Polling loop run on its own thread. Each round gathers local baselines, asks the server
        // for counts newer than them, and posts any successful result to messageHandler. It then
        // sleeps 180000 ms, which is three minutes.
        class RequestUpdateNumer implements Runnable {
            @Override
            public void run() {

                while (!finished) {
                    // Four AppState locks are taken in a fixed nesting order and held for the
                    // whole round, including the network request, so other code waiting on any of
                    // them blocks until the reply arrives. Code that takes more than one of them
                    // in a different order can deadlock with this loop.
                    synchronized (AppState.deviceLock) {
                        synchronized (AppState.uploadLock) {
                            synchronized (AppState.downloadLock) {
                                synchronized (AppState.recordLock) {
                                    // A 0 read from a cache marks a missing local record; after a
                                    // successful reply it forces the matching count to zero.
                                    long hotestTime = 0;
                                    int newestId = 0, likeMaxId = 0;
                                    long actionId = 0;
                                    // The four caches are each opened, read and closed while
                                    // settingsLock is held.
                                    synchronized (AppState.settingsLock) {
                                        CachePrefs hotestUpdateCache =
                                                        new CachePrefs(MainTabActivity.this);
                                        hotestTime = hotestUpdateCache.getHotUpdateTime();
                                        hotestUpdateCache.close();

                                        DynamicContentCache likeMaxIdCache =
                                                        new DynamicContentCache(MainTabActivity.this);
                                        likeMaxId = likeMaxIdCache.getMaxContentId();
                                        likeMaxIdCache.close();

                                        NewestIdCache newestIdCache =
                                                        new NewestIdCache(MainTabActivity.this);
                                        newestId = newestIdCache.getNewestId();
                                        newestIdCache.close();

                                        UserActionCache actionIdCache =
                                                        new UserActionCache(MainTabActivity.this);
                                        actionId = actionIdCache.getMaxId();
                                        actionIdCache.close();
                                    }
                                    String tagId = null;
                                    SharedPreferences sp =
                                                    MainTabActivity.this.getSharedPreferences(
                                                        "find_tag", Context.MODE_PRIVATE);
                                    // The find-tag id defaults to 0 when the find_tag preferences
                                    // hold none, so tagId is always a decimal string, never null,
                                    // when it is sent.
                                    int tag = sp.getInt("tagId", 0);
                                    tagId = String.valueOf(tag);

                                    // The service URL is looked up once per round and used both
                                    // inside the request XML and as the target of sendRequest.
                                    String loadTips = ServiceLocator.getServiceUrl("systemService");
                                    RequestInfo request = new RequestInfo();
                                    request.addProperty("newMaxContentId",
                                        String.valueOf(newestId));
                                    request.addProperty("hotLastUpdateTime",
                                        String.valueOf(hotestTime));
                                    request.addProperty("likeMaxContentId",
                                        String.valueOf(likeMaxId));
                                    request.addProperty("maxActionId",
                                        String.valueOf(actionId));
                                    request.addProperty("tagId",
                                        String.valueOf(tagId));
                                    // The caller identity is the user account, plus userId and
                                    // deviceInfo joined by a vertical bar; for example, user id 42
                                    // with device info X gives 42|X. The request names the
                                    // loadTips method of the system service.
                                    String message =
                                                    request.getRequestXml(
                                                        AppState.userAccount,
                                                        AppState.userId + "|"
                                                                        + AppState.deviceInfo, loadTips,
                                                        "loadTips",
                                                        "system");
                                    RequestExecutor rhandler = new RequestExecutor();
                                    String askResult =
                                                    rhandler.sendRequest(MainTabActivity.this, loadTips, message);
                                    // A null reply from sendRequest gives a null result, so the
                                    // round posts nothing. Malformed JSON makes Gson throw out of
                                    // run, which ends the loop's thread.
                                    ReturnUpdateNumInfo returnData =
                                                    askResult == null ? null : GsonFactory.createGson()
                                                        .fromJson(askResult.trim(),
                                                            ReturnUpdateNumInfo.class);
                                    // Only a result code equal to ResultCode.SUCCESS posts an
                                    // update; any other code leaves the badges unchanged until the
                                    // next round.
                                    if (returnData != null
                                        && returnData.getResult() == ResultCode.SUCCESS.getCode()) {
                                        // 本地没有对应记录时，该项更新数按零处理
                                        if (newestId == 0) {
                                            returnData.getObject().setNewestNum(0);
                                        }
                                        if (hotestTime == 0) {
                                            returnData.getObject().setHotestNum(0);
                                        }
                                        if (likeMaxId == 0) {
                                            returnData.getObject().setLikeNum(0);
                                        }
                                        if (actionId == 0) {
                                            returnData.getObject().setNoticeNum(0);
                                        }
                                        // obtainMessage(1) matches the only case handleMessage
                                        // acts on. The handler was created with this activity on
                                        // the UI thread, so the view updates run there.
                                        Message msg = messageHandler.obtainMessage(1);
                                        msg.obj = returnData.getObject();
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                    try {
                        // The sleep comes after the round, so the first request goes out as soon
                        // as the thread starts. An interrupt only prints the trace, and the loop
                        // continues while finished is false.
                        Thread.sleep(180000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The thread reference is not kept, so only the finished flag stops this loop; stopThread
        // acts on the separate thread set through setThread.
        Thread t = new Thread(new RequestUpdateNumer());
        t.start();
        wxApi = com.tencent.mm.sdk.openapi.i.b(this, "YOUR_WX_APP_ID");
        wxApi.a("YOUR_WX_APP_ID");

    }
    /**
     * 设置个人标签页当前的提示红点的内容。
     * @param text
     */
    public final void setMyBadgeText(String text) {

        // Index 4 is the my tab in the order set up in onCreate. tabWidget is null until onCreate
        // has built the tabs, so calling this earlier throws.
        MainTabIndicatorView myTab = (MainTabIndicatorView) tabWidget.getChildAt(4);
        myTab.setBadgeText(text);
    }

    /**
     * 停止正在播放的MediaPlayer。
     * 
     * @see android.media.MediaPlayer#stop()
     */
    public final void stopMediaPlayer() {
        // The catch covers a player whose state does not allow isPlaying or stop, for example one
        // already released; the error is only printed.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * 停止掉当前程序的后台线程和MediaPlayer。
     */
    public final void stopBackgroundWork() {
        // The loader is stopped on the calling thread before the player. The worker thread is
        // interrupted on an AsyncTask background thread, so this method can return before that
        // interrupt has happened.
        if (downloadThread != null) {
            downloadThread.stopLoad();
            downloadThread = null;
        }

        stopMediaPlayer();
        AsyncTask<Object, Integer, Object> t = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                MainTabActivity.this.stopThread();
                return null;
            }

        };
        t.execute();
    };

    /**
     * Gets the single instance of MainTabActivity.
     * 
     * @return single instance of MainTabActivity
     */
    public static MainTabActivity getInstance() {
        return instance;
    }

    /**
     * Sets the tab bar visibility.
     * 
     * @param visibilty the new tab bar visibility
     */
    public final void setTabBarVisible(int visibilty) {
        // Any value other than View.GONE, including INVISIBLE, shows the bar. Showing it pads the
        // bottom of the content frame by the widget's current height, which is 0 if the widget has
        // not been laid out yet.
        if (visibilty == View.GONE) {
            tabBarVisible = false;
            tabWidget.setVisibility(View.GONE);
            contentFrame.setPadding(0, 0, 0, 0);
        } else {
            tabBarVisible = true;
            tabWidget.setVisibility(View.VISIBLE);
            contentFrame.setPadding(0, 0, 0, tabWidget.getHeight());
        }
    }

    /**
     * Gets the tab widget.
     * 
     * @return the tab widget
     * @see android.app.TabActivity#getTabWidget()
     */
    @Override
    public TabWidget getTabWidget() {
        // Returns the field assigned after tab setup in onCreate, so it is null before that point.
        return tabWidget;
    }

    /**
     * Gets the tab widget height.
     * 
     * @return the tab widget height
     */
    public final int getTabWidgetHeight() {
        // Reads the height from the tab host on each call; it is 0 until the widget has been
        // measured and laid out.
        return tabHost.getTabWidget().getHeight();
    }

    /**
     * Gets the tab host.
     * 
     * @return the tab host
     */
    public final TabHost getTabHostView() {
        return tabHost;
    }

    /**
     * Adds the tab indicator.
     * 
     * @param tabhost the tabhost
     * @param tag the tag
     * @param normalId the normal id
     * @param selectedId the selected id
     * @param backgroundResId the background resource id
     * @param label the label
     * @param cls the cls
     * @param showBadge whether the tab shows a badge
     * @return the view
     */
    private View addTabIndicator(TabHost tabhost, String tag, int normalId,
                                 int selectedId, int backgroundResId, String label,
                                 Class<?> cls, boolean showBadge) {
        // Each tab gets a MainTabIndicatorView as its indicator and an intent for cls as its
        // content, so the TabHost creates the tab's activity rather than this code starting it.
        Context ctx = tabhost.getContext();
        View v = new MainTabIndicatorView(ctx, label, normalId, selectedId, showBadge);
        v.setBackgroundResource(backgroundResId);
        Intent intent = new Intent(this, cls);
        TabHost.TabSpec spec = tabhost.newTabSpec(tag).setIndicator(v).setContent(intent);
        tabhost.addTab(spec);
        return v;
    }

    /**
     * Sets the dynamic badge.
     * 
     * @param visibility the new dynamic badge
     */
    public final void setDynamicBadge(int visibility) {
        ((MainTabIndicatorView) tabWidget.getChildAt(0)).setBadgeVisible(visibility);

    }

    /**
     * Sets the find badge.
     * 
     * @param visibility the new find badge
     */
    public final void setFindBadge(int visibility) {
        ((MainTabIndicatorView) tabWidget.getChildAt(3)).setBadgeVisible(visibility);
    }

    /**
     * Sets the my badge.
     * 
     * @param visibility the new my badge
     */
    public final void setMyBadge(int visibility) {
        ((MainTabIndicatorView) tabWidget.getChildAt(4)).setBadgeVisibleWithText(visibility);
    }

    /**
     * 标签切换监听：未登录时部分标签需要先登录。
     */
    final class TabChangeListener implements TabHost.OnTabChangeListener {

        /**
         * Instantiates a new tab change listener.
         */
        TabChangeListener() {
        }

        /**
         * On tab changed.
         * 
         * @param tabId the tab id
         * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
         */
        @Override
        public void onTabChanged(String tabId) {
            // The outcome depends on the stored login state and AppState.isSoundEnabled. When
            // logged in, every tab is accepted. When not logged in and isSoundEnabled is true,
            // tabs 0 and 4 bounce back and lead to login while the other tabs are accepted.
            // Otherwise only tab 2 is accepted, and any other tab is turned back to tab 2.
            int tabIndex = tabHost.getCurrentTab();
            boolean isLogin;
            synchronized (AppState.settingsLock) {
                LoginStateStore st = new LoginStateStore(MainTabActivity.this);
                isLogin = st.isLoggedIn();
                st.close();
            }
            if (isLogin) {
                updateTabSelection(tabIndex);
            } else {
                if (AppState.isSoundEnabled) {
                    if ((tabIndex == 0) || (tabIndex == 4)) {
                        ActionListener listener = null;
                        if (tabIndex == 0) {
                            // The listener taken from the target screen is handed to LoginActivity
                            // right after that screen is started.
                            listener = DynamicActivity.getInstance().getRefreshListener();
                        } else if (tabIndex == 4) {
                            listener = PersonalListActivity.getInstance().getTabListener();
                        }
                        // Switching back to the previous tab re-enters onTabChanged. The false
                        // flag stops that nested call from restoring the tag view when the
                        // previous tab is 1.
                        tabListenerEnabled = false;
                        tabHost.setCurrentTab(AppState.defaultMode);
                        tabListenerEnabled = true;
                        // Without a network the login screen is not opened; only a short toast
                        // appears, and the user stays on the previous tab.
                        if (NetworkUtil.isNetworkAvailable(MainTabActivity.this)) {
                            Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                            MainTabActivity.this.startActivity(intent);
                            LoginActivity.setSharedCallback(listener);
                        } else {
                            Toast t =
                                            Toast.makeText(MainTabActivity.this, R.string.no_network,
                                                Toast.LENGTH_SHORT);
                            t.show();
                        }
                    } else {
                        // Tab 1 restores the tag view before updateTabSelection runs, except in
                        // the nested call made while bouncing back.
                        if (tabIndex == 1) {
                            if (tabListenerEnabled) {
                                if (TagMainActivity.getInstance() != null) {
                                    TagMainActivity.getInstance().restoreTagView(true);
                                }
                            }
                        }
                        updateTabSelection(tabIndex);
                    }
                } else {
                    if (tabIndex == 2) {
                        updateTabSelection(tabIndex);
                    } else {
                        // Forcing tab 2 re-enters this listener with index 2, which runs
                        // updateTabSelection(2). The GroupUtils call then receives the tab the
                        // user asked for.
                        tabHost.setCurrentTab(2);
                        GroupUtils noNetUtils = new GroupUtils();
                        noNetUtils.confirmLeave(MainTabActivity.this, tabIndex);
                    }
                }
            }
        }

    }

    /**
     * Update tab selection.
     * 
     * @param tabIndex the tab index
     */
    private void updateTabSelection(int tabIndex) {
        // At this point AppState.defaultMode still holds the tab being left, so the block below
        // tidies that screen before the new index is recorded further down.
        int defaultMode = AppState.defaultMode;
        if (defaultMode != 0) {
            if (defaultMode == 1) {
                if (TagMainActivity.getInstance() != null) {
                    boolean isLogin;
                    synchronized (AppState.settingsLock) {
                        LoginStateStore st = new LoginStateStore(this);
                        isLogin = st.isLoggedIn();
                        st.close();
                    }
                    // Tag loading is cancelled only when moving to tab 2 or 3 or when logged in;
                    // the group view is hidden in every case.
                    if ((tabIndex == 3) || (tabIndex == 2) || isLogin) {
                        TagMainActivity.getInstance().cancelTagLoading();
                    }
                    TagMainActivity.getInstance().hideGroupView();
                }
            } else if (defaultMode == 2) {
                // Leaving the input tab refreshes its covers only while isSoundEnabled is true.
                if (InputMainActivity.getInstance() != null && AppState.isSoundEnabled) {
                    InputMainActivity.getInstance().refreshCovers();
                }
            } else if (defaultMode == 3) {

            } else if (defaultMode == 4) {

            }
        }
        // Every indicator is repainted. The chosen one gets a selected background, with the input
        // tab at index 2 using its own drawable, and all others are reset to normal.
        int count = tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < count; i++) {
            MainTabIndicatorView indicatorView =
                            (MainTabIndicatorView) tabHost.getTabWidget().getChildAt(i);
            if (tabIndex == i) {
                if (tabIndex == 2) {
                    indicatorView.setBackgroundResource(R.drawable.input_selected_bg);
                } else {
                    indicatorView.setBackgroundResource(R.drawable.tab_selected_bg);
                }
                indicatorView.setSelectedState();
            } else {
                if (i == 2) {
                    indicatorView.setBackgroundResource(R.drawable.input_bg);
                } else {
                    indicatorView.setBackgroundResource(R.drawable.tab_bg);
                }
                indicatorView.resetToNormal();
            }
        }

        // The first time a tab is chosen, its indicator gets a click listener and its index as the
        // view tag, which tabClickListener reads back. On that first visit tab 0 also passes
        // AppState.dynamicInterfaceEvent to a_2.a.
        if (tabLoaded.get(tabIndex) == null || !tabLoaded.get(tabIndex)) {
            View tabView = tabHost.getTabWidget().getChildAt(tabIndex);
            tabView.setTag(tabIndex);
            tabView.setOnClickListener(tabClickListener);
            tabLoaded.put(tabIndex, true);

            if (tabIndex == 0) {
                a_2.a(this, AppState.dynamicInterfaceEvent);
            }

        }
        // Recorded only after the cleanup above, which needed the old value.
        AppState.defaultMode = tabIndex;
        boolean isLogin;
        synchronized (AppState.settingsLock) {
            LoginStateStore st = new LoginStateStore(this);
            isLogin = st.isLoggedIn();
            st.close();
        }

        // Tabs 1 to 3 pass their AppState event to a_2.a on every selection; tabs 0 and 4 do so
        // only when logged in.
        switch (tabIndex) {
            case 1:
                a_2.a(this, AppState.tagInterfaceEvent);
                break;
            case 2:
                a_2.a(this, AppState.inputInterfaceEvent);

                break;
            case 3:
                a_2.a(this, AppState.findInterfaceEvent);
                break;
            default:
                break;

        }

        if (isLogin) {
            switch (tabIndex) {
                case 0:
                    a_2.a(this, AppState.dynamicInterfaceEvent);
                    break;
                case 4:
                    a_2.a(this, AppState.meInterfaceEvent);
                    break;
            }
        }
    }

    /**
     * 再次点击当前标签时刷新对应页面，否则切换到被点击的标签。
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the index set in updateTabSelection, so clicks reach this listener
            // only on tabs that were chosen at least once.
            int tabIndex = (Integer) view.getTag();
            // Setting this listener replaces the click handling TabWidget put on the indicator,
            // which is why the else branch switches tabs itself. A click on the tab already shown
            // re-runs that screen's action: tab 1 restores the tag view with false, tab 4
            // refreshes the personal list, and the others do nothing.
            if (tabIndex == AppState.defaultMode) {
                if (tabIndex == 0) {

                } else if (tabIndex == 1) {
                    if (TagMainActivity.getInstance() != null) {
                        TagMainActivity.getInstance().restoreTagView(false);
                    }
                } else if (tabIndex == 2) {

                } else if (tabIndex == 3) {

                } else if (tabIndex == 4) {
                    if (PersonalListActivity.getInstance() != null) {
                        PersonalListActivity.getInstance().refreshList();
                    }
                }
            } else {
                tabHost.setCurrentTab(tabIndex);
                if (tabIndex == 1) {
                    if (TagMainActivity.getInstance() != null) {
                        TagMainActivity.getInstance().restoreTagView(true);
                    }
                }
            }
        }
    };

    /**
     * 安卓activity的onResume方法。
     * 隐藏的标签栏在此重新显示。
     */
    @Override
    public void onResume() {
        super.onResume();
        a_2.b(this);
        // A bar hidden through setTabBarVisible(View.GONE) is shown again whenever this activity
        // resumes.
        if (!tabBarVisible) {
            setTabBarVisible(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        a_2.a(this);
    }

    /**
     * 安卓对于destroy方法的覆盖。
     * 在活动关闭的时候调用，释放微信接口并重置全局状态。
     */
    @Override
    protected void onDestroy() {
        // The polling loop stops at its next check, which can be up to three minutes later if it
        // is asleep. The static instance is not cleared, so getInstance still returns this
        // activity.
        finished = true;
        wxApi.a();
        // Resets AppState flags that onCreate and the tab listener read: isNetworkAvailable to
        // false, savedState to null and isSoundEnabled to true.
        AppState.isNetworkAvailable = false;
        AppState.savedState = null;
        AppState.isSoundEnabled = true;

        super.onDestroy();
    }

    /**
     * On key down.
     * 
     * @param keyCode the key code
     * @param event the event
     * @return true, if successful
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * * Refresh tab classes.
     */
    public static void refreshTabClasses() {
        // Collects the classes of the tab screens that currently have a live instance and passes
        // them to ActivityStack.finishActivitiesExcept as the classes to keep. A tab whose
        // instance is null is left out of the list.
        List<Class> classList = new ArrayList<Class>();
        if (DynamicActivity.getInstance() != null) {
            classList.add(DynamicActivity.getInstance().getClass());
        }
        if (TagMainActivity.getInstance() != null) {
            classList.add(TagMainActivity.getInstance().getClass());
        }
        if (InputMainActivity.getInstance() != null) {
            classList.add(InputMainActivity.getInstance().getClass());
        }
        if (FindSideActivity.getInstance() != null) {
            classList.add(FindSideActivity.getInstance().getClass());
        }
        if (PersonalListActivity.getInstance() != null) {
            classList.add(PersonalListActivity.getInstance().getClass());
        }
        ActivityStack.getInstance().finishActivitiesExcept(classList);
    }

    /**
     * 当由该活动启动的新活动结束时会被调用。
     * 
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data
     * @see android.app.ActivityGroup#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
