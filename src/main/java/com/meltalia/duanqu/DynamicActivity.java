/*
 * Screen with two tabs, a content list and an action list. Only one list is visible at a time, and
 * currentTab records which tab is selected. The activity stores itself in a static field while it
 * exists, so other classes can reach it through getInstance. Two update indicators keep flags that
 * decide whether the main tab badge changes. Broadcasts and activity results edit the content
 * list. onResume reloads the selected tab once the network, login and AppState checks pass, and
 * onPause empties both lists.
 */
package com.meltalia.duanqu;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.view.ActionListView;
import com.meltalia.duanqu.view.DynamicListView;

public class DynamicActivity extends AbstractTemplateActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static DynamicActivity instance;
    
    public static DynamicActivity getInstance() {
        return DynamicActivity.instance;
    }

    private ImageView loveIcon;
    private ImageView actionIcon;

    /**
     * Package-private so that CommentSyncTask can read and insert into it.
     */
    DynamicListView contentList;
    private ActionListView actionList;

    private ContentRefreshListener refreshListener;

    private ImageView likeUpdateIcon;
    private ImageView actionUpdateIcon;

    /**
     * Set to 1 while the matching indicator is visible and 0 otherwise. The hide and show code
     * reads the other indicator's flag to decide whether the tab badge may change.
     */
    private int likeUpdateShown;
    private int actionUpdateShown;

    public final ContentRefreshListener getRefreshListener() {
        return this.refreshListener;
    }

    /**
     * Only 0 (View.VISIBLE) sets the flag to 1. Any other value, such as 8 (View.GONE), counts as
     * hidden.
     */
    public final void setLikeUpdateVisible(int visibility) {
        if (visibility == 0) {
            this.likeUpdateShown = 1;
        } else {
            this.likeUpdateShown = 0;
        }

        this.likeUpdateIcon.setVisibility(visibility);
    }

    public final void setActionUpdateVisible(int visibility) {
        if (visibility == 0) {
            this.actionUpdateShown = 1;
        } else {
            this.actionUpdateShown = 0;
        }

        this.actionUpdateIcon.setVisibility(visibility);
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE, so only the content list takes up layout space.
     */
    public final void showContentList() {
        this.contentList.setVisibility(0);
        this.actionList.setVisibility(8);
    }

    public final void showActionList() {
        this.contentList.setVisibility(8);
        this.actionList.setVisibility(0);
        // Opening the action list also cancels the notification posted with id 2.
        NotificationManager notificationManager = (NotificationManager)this.getSystemService("notification");
        notificationManager.cancel(2);
    }

    /**
     * Does the same steps as the love icon's click handler, but without reloading an empty list.
     */
    public final void resetToLoveTab() {
        this.loveIcon.setImageResource(R.drawable.love_selected_icon);
        this.actionIcon.setImageResource(R.drawable.action_icon);
        this.showContentList();
        this.currentTab = 0;
    }

    /**
     * 0 means the content tab and 1 means the action tab. onResume uses this value to choose which
     * list to show and reload.
     */
    private int currentTab;
    private final String surveyTag = "survey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dynamic_view);
        this.loveIcon = (ImageView)this.findViewById(R.id.love_iv);
        this.loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DynamicActivity.this.loveIcon.setImageResource(R.drawable.love_selected_icon);
                DynamicActivity.this.actionIcon.setImageResource(R.drawable.action_icon);
                DynamicActivity.this.showContentList();
                DynamicActivity.this.currentTab = 0;
                // Switching to a tab reloads its list only when the list is empty. A populated
                // list is shown as it was.
                if (contentList.getItemCount() == 0) {
                    DynamicActivity.this.hideLikeUpdateBar();
                    DynamicActivity.this.refreshContentList();
                }

            }
        });
        this.actionIcon = (ImageView)this.findViewById(R.id.action_iv);
        this.actionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DynamicActivity.this.loveIcon.setImageResource(R.drawable.love_icon);
                DynamicActivity.this.actionIcon.setImageResource(R.drawable.action_selected_icon);
                DynamicActivity.this.showActionList();
                DynamicActivity.this.currentTab = 1;
                // An empty action list hides its update indicator and is filled from cached
                // actions.
                if (actionList.getActionList().size() == 0) {
                    DynamicActivity.this.hideActionUpdateBar();
                    actionList.loadCachedActions();
                }

            }
        });
        this.actionUpdateIcon = (ImageView)this.findViewById(R.id.action_update_iv);
        // The bitmap is decoded only to measure the tab icon's width and is recycled right away.
        Bitmap iconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.love_selected_icon);
        int iconWidth = iconBitmap.getWidth();
        iconBitmap.recycle();
        // Places each indicator by icon widths. For example, a 60 px icon gives the action
        // indicator a left padding of 2*60-10 = 110 and the like indicator 60-10 = 50, both 5 px
        // from the top.
        this.actionUpdateIcon.setPadding(iconWidth * 2 - 10, 5, this.actionUpdateIcon.getPaddingRight(), this.actionUpdateIcon.getPaddingBottom());
        this.likeUpdateIcon = (ImageView)this.findViewById(R.id.like_update_iv);
        this.likeUpdateIcon.setPadding(iconWidth - 10, 5, this.likeUpdateIcon.getPaddingRight(), this.likeUpdateIcon.getPaddingBottom());
        // 1 is portrait orientation.
        this.setRequestedOrientation(1);
        this.contentList = (DynamicListView)this.findViewById(R.id.dynamic_list_view);
        this.actionList = (ActionListView)this.findViewById(R.id.action_list_view);
        instance = this;
        this.refreshListener = new ContentRefreshListener();
        // If the user is not logged in, neither list is shown or loaded here. On first launch the
        // action list is only shown, and onResume loads it.
        LoginStateStore loginStore = new LoginStateStore(this);
        boolean loggedIn = loginStore.isLoggedIn();
        loginStore.close();
        if (loggedIn) {
            if (AppState.isFirstLaunch) {
                this.showActionList();
            } else {
                this.showContentList();
                this.contentList.loadInitial();
            }
        }

        // A single receiver handles all four actions by checking the action string. onDestroy
        // unregisters it.
        this.registerAppReceiver(this.contentReceiver, new IntentFilter("DELETE_CONTENT_WITH_CONTENTID_ACTION"));
        this.registerAppReceiver(this.contentReceiver, new IntentFilter("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION"));
        this.registerAppReceiver(this.contentReceiver, new IntentFilter("DELETE_ALL_CONTENT_ACTION"));
        this.registerAppReceiver(this.contentReceiver, new IntentFilter("UPDATE_CONTENT_LIST_UI_ACTION"));
        // The tab badge only changes while the other update indicator is hidden.
        if (AppState.isPlaying) {
            if (this.actionUpdateShown == 0) {
                MainTabActivity.getInstance().setDynamicBadge(0);
            }

            this.setLikeUpdateVisible(0);
            AppState.isPlaying = true;
        }

        // Same handling for AppState.isPaused and the action indicator, with the like indicator's
        // flag gating the badge.
        if (AppState.isPaused) {
            if (this.likeUpdateShown == 0) {
                MainTabActivity.getInstance().setDynamicBadge(0);
            }

            this.setActionUpdateVisible(0);
            AppState.isPaused = true;
        }

    }

    /**
     * Clearing AppState.isPlaying stops a later onCreate from showing the like indicator again.
     */
    public final void hideLikeUpdateBar() {
        if (this.actionUpdateShown == 0) {
            MainTabActivity.getInstance().setDynamicBadge(8);
        }

        this.setLikeUpdateVisible(8);
        AppState.isPlaying = false;
    }

    /**
     * Clearing AppState.isPaused stops a later onCreate from showing the action indicator again.
     */
    public final void hideActionUpdateBar() {
        if (this.likeUpdateShown == 0) {
            MainTabActivity.getInstance().setDynamicBadge(8);
        }

        this.setActionUpdateVisible(8);
        AppState.isPaused = false;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the lists are reset, so no broadcast edits them
        // afterwards.
        this.unregisterReceiver(this.contentReceiver);
        instance = null;
        this.refreshListener = null;
        if (this.contentList != null) {
            this.contentList.reset();
        }

        if (this.actionList != null) {
            this.actionList.clearAll();
        }

        super.onDestroy();
    }

    public final void reloadLists() {
        if (this.contentList != null) {
            this.contentList.refresh();
        }

        if (this.actionList != null) {
            this.actionList.reset();
        }

    }

    public final void refreshList(int position, boolean flag) {
        if (this.contentList != null) {
            this.contentList.refreshList(position, flag);
        }

    }

    /**
     * Unlike refreshList(int, boolean), this has no null check, so it needs onCreate to have bound
     * contentList.
     */
    public final void clearContentList() {
        this.contentList.refreshList(true);
    }

    public final void refreshContentList() {
        this.contentList.loadInitial();
    }

    public final void loadMore() {
        this.contentList.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content receiver keeps a received item's playing flag only while this value is 2.
        AppState.lastResultCode = 2;
        com.a.a.a_2.b(this);
        MainTabActivity.getInstance().refreshTabClasses();
        if (TagMainActivity.getInstance() != null) {
            TagMainActivity.getInstance().restoreTagView(false);
        }

        // Resetting the counter means both exit presses must happen without the activity leaving
        // the foreground in between.
        this.exitPressCount = 0;
        if (NetworkUtil.isNetworkAvailable(this)) {
            boolean loggedIn;
            // Reading the login state under AppState.settingsLock puts it in sequence with other
            // code that holds the same lock.
            synchronized (AppState.settingsLock) {
                LoginStateStore loginStore = new LoginStateStore(this);
                loggedIn = loginStore.isLoggedIn();
                loginStore.close();
            }

            if (loggedIn) {
                if (AppState.isSoundEnabled) {
                    // On first launch the activity switches to the action tab and calls
                    // loadActions(1). The flag is cleared here, so later resumes go by currentTab.
                    if (AppState.isFirstLaunch) {
                        AppState.isFirstLaunch = false;
                        this.showActionList();
                        this.loveIcon.setImageResource(R.drawable.love_icon);
                        this.actionIcon.setImageResource(R.drawable.action_selected_icon);
                        this.showActionList();
                        this.currentTab = 1;
                        this.actionList.loadActions(1);
                    } else if (this.currentTab == 0) {
                        this.showContentList();
                        // A populated list only has its items refreshed starting at position 0. An
                        // empty list gets its adapter reloaded and an initial load.
                        if (this.contentList.getItemCount() > 0) {
                            this.refreshList(0, false);
                        } else {
                            this.contentList.reloadAdapter();
                            this.contentList.loadInitial();
                        }
                    } else {
                        this.showActionList();
                        if (this.actionList.getItemCount() > 0) {
                            this.refreshList(0, false);
                        } else {
                            // An empty action list gets its adapter refreshed and is filled from
                            // cached actions.
                            this.actionList.refreshAdapter();
                            this.actionList.loadCachedActions();
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 105 carries a content item to insert. A missing intent or extra is ignored.
        if (resultCode == 105) {
            if (data != null && data.getSerializableExtra("content") != null) {
                this.contentList.insertItem((AbstractJsonContent)data.getSerializableExtra("content"));
            }
        } else if (resultCode == 114) {
            // Result code 114 carries comments for one content id. CommentSyncTask merges them in
            // the background, but only while the content tab is selected.
            if (this.currentTab == 0) {
                int contentId = data.getIntExtra("contentId", 0);
                JsonContentCommentListAndTotalCountInfo commentInfo = (JsonContentCommentListAndTotalCountInfo)data.getSerializableExtra("commentListAndTotalCount");
                (new CommentSyncTask(this,  commentInfo,  contentId)).execute();
            }
            return;
        } else if ((resultCode == 106) && (this.contentList != null)) {
            this.contentList.removeGroupItems(data.getIntExtra("groupId", 0));
        }

        return;
    }

    private int exitPressCount = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the back key. The first press shows a short toast and consumes the event. The
        // second press sets AppState.isSoundEnabled, finishes every activity on the stack and ends
        // the process with System.exit(0), so the super call after it does not run.
        if (keyCode == 4) {
            this.exitPressCount++;
            if (this.exitPressCount != 2) {
                Toast.makeText(this, this.getString(R.string.try_again_to_exit), 0).show();
                return true;
            } else {
                AppState.isSoundEnabled = true;
                ActivityStack.getInstance().finishAllActivities();
                System.exit(0);
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Handles the four broadcasts registered in onCreate. A missing integer extra falls back to 0.
     */
    BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DELETE_CONTENT_WITH_CONTENTID_ACTION")) {
                DynamicActivity.this.contentList.removeItem(intent.getIntExtra("contentId", 0));
            } else if (intent.getAction().equals("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION")) {
                int groupId = intent.getIntExtra("groupId", 0);
                DynamicActivity.this.contentList.refreshItem(groupId);
            } else if (intent.getAction().equals("DELETE_ALL_CONTENT_ACTION")) {
                DynamicActivity.this.contentList.clearAdapter();
            } else if (intent.getAction().equals("UPDATE_CONTENT_LIST_UI_ACTION")) {
                AbstractJsonContent content = (AbstractJsonContent)intent.getSerializableExtra("content");
                // An item received while AppState.lastResultCode is not 2, which onResume sets, is
                // added with playing set to false.
                if (AppState.lastResultCode != 2) {
                    content.setPlaying(false);
                }

                DynamicActivity.this.contentList.addItem(content);
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        com.a.a.a_2.a(this);
        // Both lists are emptied on pause, so onResume reloads any list it finds empty.
        this.refreshList(0, false);
        if (MainTabActivity.getInstance() != null) {
            MainTabActivity.getInstance().stopBackgroundWork();
        }

        if (this.contentList != null) {
            this.contentList.clearItems();
        }

        if (this.actionList != null) {
            this.actionList.clearAll();
        }

    }

    /**
     * onConfirm's task does no background work. It only runs, back on the main thread, the
     * optional TagMainActivity clear followed by loadMore. onCancel does nothing.
     */
    final class ContentRefreshListener implements ActionListener {
        @Override
        public final void onConfirm() {
            (new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return null;
                }

                @Override
                protected final void onPostExecute(Object result) {
                    // The tag views are cleared only when AppState.defaultMode is 1 and a
                    // TagMainActivity instance exists.
                    if (AppState.defaultMode == 1 && TagMainActivity.getInstance() != null) {
                        TagMainActivity.getInstance().clearViews();
                    }

                    DynamicActivity.this.loadMore();
                    super.onPostExecute(result);
                }
            }).execute(new Object[0]);
        }

        @Override
        public final void onCancel() {
        }

        /**
         * Private, so only DynamicActivity creates it, which happens in onCreate.
         */
        private ContentRefreshListener() {
        }
    }

}
