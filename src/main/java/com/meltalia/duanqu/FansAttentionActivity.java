/*
 * Shows two tabs for the user id passed in the launching intent, one with followed users and one
 * with fans, switching between two list views that share one loading indicator. onCreate reads the
 * "currentTab" and "userId" extras and calls showTab. showTab swaps visibility, restyles the radio
 * buttons, and for a nonzero userId resets a list that already has content before loading it
 * again. A static instance lets other classes reach the live screen through getInstance and call
 * refreshItem. clearInstance drops that handle and recycles the bitmaps in both lists, and onPause
 * does the same recycling.
 */
package com.meltalia.duanqu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.analytics.tracking.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.view.AttentionGroupListView;
import com.meltalia.duanqu.view.FansAttentionItemHolder;
import com.meltalia.duanqu.view.FansGroupListView;

public class FansAttentionActivity extends AbstractTemplateActivity implements
        RadioGroup.OnCheckedChangeListener {

    ColorStateList selectedTextColor;
    ColorStateList normalTextColor;
    private Button backButton;
    private RadioGroup tabGroup;
    private RadioButton attentionTabButton;
    private RadioButton fansTabButton;
    private FansGroupListView fansListView;
    private AttentionGroupListView attentionListView;
    private RelativeLayout loadingLayout;
    /**
     * 0 selects the attention tab and 1 the fans tab. Any other value from the intent makes
     * showTab change nothing but this field.
     */
    int currentTab = 0;
    int userId;
    /**
     * Passed to FansAttentionItemHolder.follow when a result for request code 104 comes back.
     */
    int pendingCode = 0;

    /**
     * Static handle to the live screen. clearInstance clears it, so getInstance can return null.
     */
    private static FansAttentionActivity instance;
    
    /**
     * Returns null before onCreate has run and after clearInstance, so callers must check for
     * null.
     */
    public static FansAttentionActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fans_attention);
        // Assigned before the views are looked up, so the handle is visible to getInstance while
        // onCreate is still running.
        instance = this;

        currentTab = getIntent().getIntExtra("currentTab", 0);
        userId = getIntent().getIntExtra("userId", 0);

        backButton = (Button) findViewById(R.id.back_fans_attention);
        backButton.setOnClickListener(backListener);

        tabGroup = (RadioGroup) findViewById(R.id.fans_attention_radioGroup);
        attentionTabButton = (RadioButton) findViewById(R.id.attention_radio_btn);
        fansTabButton = (RadioButton) findViewById(R.id.fans_radio_btn);
        tabGroup.setOnCheckedChangeListener(this);

        fansListView = (FansGroupListView) findViewById(R.id.fans_list_view);
        attentionListView = (AttentionGroupListView) findViewById(R.id.attention_list_view);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);

        Resources res = getResources();
        selectedTextColor = res.getColorStateList(R.color.find_text_color_down);
        normalTextColor = res.getColorStateList(R.color.find_text_color);

        // Both lists are given the same loading layout, so the indicator is shared by whichever
        // tab is loading.
        fansListView.setLoadingView(loadingLayout);
        attentionListView.setLoadingView(loadingLayout);

        // showTab styles the buttons directly without checking a radio button, so onCheckedChanged
        // does not fire for this first tab.
        showTab(currentTab);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearInstance();
            FansAttentionActivity.this.finish();
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids other than the two tab buttons are ignored.
        switch (checkedId) {
            case R.id.attention_radio_btn:
                showTab(0);
                break;
            case R.id.fans_radio_btn:
                showTab(1);
                break;
        }
    }

    private void showTab(int tab) {
        currentTab = tab;

        switch (tab) {
            case 0:
                // 关注tab
                attentionListView.setVisibility(View.VISIBLE);
                fansListView.setVisibility(View.GONE);
                attentionTabButton.setBackgroundResource(R.drawable.attention_btn_down);
                fansTabButton.setBackgroundResource(R.drawable.fans_btn_up);
                attentionTabButton.setTextColor(selectedTextColor);
                fansTabButton.setTextColor(normalTextColor);
                // A userId of 0, which is the default when the extra is missing, only switches the
                // visible tab and loads nothing.
                if (userId != 0 && attentionListView != null) {
                    // A positive return from initLoadingView triggers reset, so the reload does
                    // not add to what was already in the list.
                    int delLength = attentionListView.initLoadingView();
                    if (delLength > 0) {
                        attentionListView.reset();
                    }
                    attentionListView.showLoading(userId);
                }
                break;
            case 1:
                // 粉丝tab
                attentionListView.setVisibility(View.GONE);
                fansListView.setVisibility(View.VISIBLE);
                attentionTabButton.setBackgroundResource(R.drawable.attention_btn_up);
                fansTabButton.setBackgroundResource(R.drawable.fans_btn_down);
                attentionTabButton.setTextColor(normalTextColor);
                fansTabButton.setTextColor(selectedTextColor);
                if (userId != 0 && fansListView != null) {
                    // The fans list uses its content count to decide whether to reset before
                    // loading again, mirroring the attention branch.
                    int delLength = fansListView.getContentCount();
                    if (delLength > 0) {
                        fansListView.reset();
                    }
                    fansListView.showLoading(userId);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ActivityTracker.trackPageResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.trackPagePause(this);
        // Recycling runs on every pause, including when another activity covers this one, so the
        // lists are reloaded the next time a tab is shown or a result arrives.
        releaseListViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are tested independently, so a single return can both call
        // follow and reload the current tab.
        if (requestCode == 104) {
            FansAttentionItemHolder util = new FansAttentionItemHolder();
            util.follow(pendingCode);
        }
        if (resultCode == 115) {
            if (currentTab == 0) {
                // 关注tab
                if (userId != 0) {
                    attentionListView.clearItems();
                    attentionListView.showLoading(userId);
                }
            } else {
                // 粉丝tab
                if (userId != 0) {
                    fansListView.clearList();
                    fansListView.showLoading(userId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        clearInstance();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the static handle and finishes the screen, and the event is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearInstance();
            FansAttentionActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void refreshItem(int position) {
        // The comparison id comes from AppState.settingValue, with AppState.getSmsSetting used
        // when that value is 0. The row is updated only while the attention tab shows that same
        // user's list.
        int mUID = AppState.settingValue;
        if (mUID == 0) {
            mUID = AppState.getSmsSetting(this);
        }
        if (currentTab == 0 && userId == mUID) {
            if (attentionListView != null) {
                attentionListView.setLoadingVisibility(position);
            }
        }
    }

    private void releaseListViews() {
        if (attentionListView != null) {
            attentionListView.recycleAllBitmaps();
        }
        if (fansListView != null) {
            fansListView.recycleAllBitmaps();
        }
    }

    /**
     * Public so that other classes can drop the static handle. Bitmaps are released at the same
     * time, so the lists must be reloaded before they are shown again.
     */
    public final void clearInstance() {
        instance = null;
        releaseListViews();
    }
}
