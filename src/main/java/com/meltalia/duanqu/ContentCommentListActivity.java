/*
 * Shows the comments of one content item in a full-screen list view. onCreate builds the view,
 * hands it the content passed in the launching intent under "content", and starts a refresh. The
 * Back key goes through the view's finishWithResult instead of the default finish, and the
 * page-index accessors read and write the view's comment count.
 */
package com.meltalia.duanqu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.view.ContentCommentListView;

public class ContentCommentListActivity extends AbstractTemplateActivity {

	private ContentCommentListView listView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        listView = new ContentCommentListView(this);
        setContentView(listView);
        
        // The extra is cast to AbstractJsonContent; if it is absent, null is passed to setContent
        // unchanged.
        AbstractJsonContent content =(AbstractJsonContent) getIntent().getSerializableExtra("content");
        listView.setContent(content);
        listView.refresh();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the view's finishWithResult decides how the screen
		// closes.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			listView.finishWithResult();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public final ContentCommentListView getListView() {
		return listView;
	}

	/**
	 * The page index is kept in the view's comment count, and getPageIndex reads that same value
	 * back.
	 */
	public final void setPageIndex(int pageIndex) {
		listView.setCommentCount(pageIndex);
	}

	public final int getPageIndex() {
		return listView.getCommentCount();
	}
	
	
	// ==============
	// ACTIVITY 生命周期管理
	// ================
	@Override
    public void onResume() {
        super.onResume();
		a_2.b(this);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        a_2.a(this);
    }
}
