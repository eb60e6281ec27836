/*
 * Shows one content item, passed in the content extra, inside a scroll view styled by its group's
 * template. The activity keeps that item in sync with the rest of the app. A static instance
 * reference lets other code reach the open screen, and updatePlaying toggles the item's playing
 * state. Changes arrive through the UPDATE_CONTENT_LIST_UI_ACTION broadcast, and this screen sends
 * the same broadcast after a comment screen returns result 114. A picture not yet cached is
 * downloaded in the background, and the view is rebound when bytes arrive.
 */
package com.meltalia.duanqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.CommentHelper;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.view.GroupContentItemView;

public class CommentContentDetailActivity extends AbstractTemplateActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no such screen
	 * exists.
	 */
	private static CommentContentDetailActivity instance;
	private AbstractJsonContent content;
	private GroupContentItemView contentView;
	private TextView titleView;
	private LinearLayout contentListLayout; // 这里总布局
	private FrameLayout colorLayout; // 色调布局

	/**
	 * These arrays are indexed by templateId - 1, so template 1 uses element 0.
	 */
	private int[] templateTopImages = new int[] { R.drawable.template_top_1, R.drawable.template_top_2, R.drawable.template_top_3, R.drawable.template_top_4, R.drawable.template_top_5, R.drawable.template_top_6,
			R.drawable.template_top_7, R.drawable.template_top_8, R.drawable.template_top_9, R.drawable.template_top_10, R.drawable.template_top_11 };
	private int[] templateColors = new int[] { R.color.template_color_1, R.color.template_color_2, R.color.template_color_3, R.color.template_color_4, R.color.template_color_5, R.color.template_color_6,
			R.color.template_color_7, R.color.template_color_8, R.color.template_color_9, R.color.template_color_10, R.color.template_color_11 };
	private int[] titleColors = new int[] { R.color.title_color_1, R.color.title_color_2, R.color.title_color_3, R.color.title_color_4, R.color.title_color_5, R.color.title_color_6, R.color.title_color_7,
			R.color.title_color_8, R.color.title_color_9, R.color.title_color_10, R.color.title_color_11 };

	public static CommentContentDetailActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.comment_content_detail_view, null);
		this.setContentView(root);
		contentListLayout = (LinearLayout) root.findViewById(R.id.groupContentListBg);
		colorLayout = (FrameLayout) root.findViewById(R.id.color_layout);
		ScrollView scroll = (ScrollView) (root.findViewById(R.id.item_layout));
		// The "content" extra must be present. Its group's name is shown as the title only when
		// the group is set.
		content = (AbstractJsonContent) this.getIntent().getSerializableExtra("content");

		// bindContent is called again after every change to content or its playing state to
		// refresh the item view.
		contentView = new GroupContentItemView(this);
		contentView.bindContent(content);

		// A long press sends a like request; returning false leaves the press unconsumed.
		contentView.getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				contentView.startLikeRequest();
				return false;
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scroll.addView(contentView.getView(), params);
		// Padding is density times 20 on each side, e.g. density 1.5 gives 30 px.
		int padding = (int) (AppState.getScreenDensity(this) * 20);
		contentView.getView().setPadding(padding, padding, padding, padding);
		// 加载title
		titleView = (TextView) findViewById(R.id.title);
		((Button) findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		((Button) findViewById(R.id.rightBtn)).setVisibility(View.INVISIBLE);

		instance = this;
		if (content.getGroup() != null)
			titleView.setText(content.getGroup().getGroupName());
		titleView.setTextSize(24);
		titleView.setSingleLine(true);
		if (content.getGroup() != null) {
			int templateId = content.getGroup().getTemplateId();
			// Only a nonzero templateId changes the backgrounds; e.g. templateId 4 uses
			// template_top_4 and template_color_4, and 0 keeps the layout's defaults.
			if (templateId != 0) {
				/** 设置顶部背景 */
				contentListLayout.setBackgroundResource(templateTopImages[templateId - 1]);

				/** 设置色调 【渐变区域】 */
				colorLayout.setBackgroundColor(getResources().getColor(templateColors[templateId - 1]));
			}
		}
		// Listens for content updates until onDestroy.
		registerAppReceiver(updateReceiver, new IntentFilter("UPDATE_CONTENT_LIST_UI_ACTION"));

		// Downloads only when the picture URL is non-empty and not yet cached. The bytes are saved
		// to the cache on the background thread, and a null download leaves the view unchanged.
		if (content.getPicUrl() != null && !content.getPicUrl().equals("") && !FileStorage.isCachedFile(content.getPicUrl())) {
			new AsyncTask<Object, Integer, byte[]>() {
				@Override
				protected byte[] doInBackground(Object... params) {
					byte[] bitmapByte = ImageUtil.downloadBytes(CommentContentDetailActivity.this, content.getPicUrl());
					ImageUtil.saveCache(content.getPicUrl(), bitmapByte);
					return bitmapByte;
				}

				@Override
				protected void onPostExecute(byte[] result) {
					super.onPostExecute(result);
					if (result != null) {
						contentView.bindContent(content);
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		this.unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/**
	 * Acts only on this screen's content id; e.g. updatePlaying(7, true) does nothing while
	 * content 5 is shown.
	 */
	public final void updatePlaying(int contentId, boolean isPlaying) {
		if (contentId == content.getId()) {
			content.setPlaying(isPlaying);
			contentView.bindContent(content);
		}
	}

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast copy replaces the shown content only when its id matches. Unless
			// AppState.lastResultCode is 8, the copy's playing flag is cleared before binding, so
			// the broadcast alone cannot switch playing on.
			if (intent.getAction().equals("UPDATE_CONTENT_LIST_UI_ACTION")) {
				AbstractJsonContent bindContent = (AbstractJsonContent) intent.getSerializableExtra("content");
				if (bindContent.getId() != content.getId()) {
					return;
				}
				if (AppState.lastResultCode != 8) {
					bindContent.setPlaying(false);
				}
				content = bindContent;
				contentView.bindContent(bindContent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 114 brings the updated comment list and total. The comments stored for this
		// content go through deleteLocalComments and then saveLocalComments, in that order. An
		// update broadcast then carries the new state to listeners.
		if (resultCode == 114) {
			JsonContentCommentListAndTotalCountInfo bean = (JsonContentCommentListAndTotalCountInfo) data.getSerializableExtra("commentListAndTotalCount");
			content.setCommentNum(bean.getTotalCount());
			content.setComments(bean.getCommentList());
			CommentHelper commentHelper = new CommentHelper();
			commentHelper.deleteLocalComments(this, content.getId(), content.getCommentNum());
			commentHelper = new CommentHelper();
			commentHelper.saveLocalComments(this, content.getId(), content.getComments());
			Intent intent_ = new Intent("UPDATE_CONTENT_LIST_UI_ACTION");
			intent_.putExtra("content", content);
			sendBroadcast(intent_);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		a_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		a_2.a(this);
		// Leaving the screen clears the playing state and, when MainTabActivity exists, asks it to
		// stop its background work.
		updatePlaying(content.getId(), false);
		if (MainTabActivity.getInstance() != null)
			MainTabActivity.getInstance().stopBackgroundWork();
	}
}
