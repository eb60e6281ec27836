/*
 * Builds and fills one row of a vertical group list. The constructor inflates the row layout once,
 * sizes covers from the default cover drawable, and wires up the love button and the creator name.
 * bindGroup then points the holder at a JsonGroup and refreshes the text, the button and the
 * cover. bindGroup should run before the row is shown, because both click handlers read group. A
 * love toggle goes through GroupUtils with LoveSyncListener as its callback, and that callback
 * redraws the row and broadcasts the changed group.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.TagMainActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.UserNavigator;

/**
 * 列表项持有视图类
 */
public final class GroupListItemHolder {

	private View itemView;
	private TextView loveNumText, loveSuffixText, creatorText, nameText;
	private Button loveButton;
	private ImageView coverImage;

	// 默认封面图片的宽度,用作列表项中封面的大小
	private int coverSize;

	/**
	 * The group last passed to bindGroup. It stays null until then and is read by both click
	 * handlers and by LoveSyncListener.
	 */
	private JsonGroup group;
	/**
	 * Handed to LoginActivity as its shared callback when a logged-out user taps the love button.
	 */
	private VerticalGroupListView.RefreshListener listener;

	private Context context;

	public void setListener(VerticalGroupListView.RefreshListener listener) {
		this.listener = listener;
	}

	public GroupListItemHolder(Context context) {
		this.context = context;

		// Decodes the default cover only to read its width, then recycles it. Cached covers are
		// later scaled to a square of this width.
		Bitmap bitmap = BitmapFactory.decodeResource(this.context
				.getResources(),
				R.drawable.small_recommend_group_cover_default);
		int width = bitmap.getWidth();
		this.coverSize = width;
		bitmap.recycle();

		// Inflated without a parent, so the layout's root comes back unattached and is returned by
		// getView.
		itemView = LayoutInflater.from(context).inflate(
				// 把布局文件充气为view对象
				R.layout.vertical_group_list_item_view, null);

		// 列表子控件获得焦点后，监听器的事件就不执行了（作用不同处）
		((ViewGroup) itemView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		coverImage = (ImageView) itemView.findViewById(R.id.group_cover_iv);
		nameText = (TextView) itemView.findViewById(R.id.group_name_tv);
		loveNumText = (TextView) itemView.findViewById(R.id.love_num_tv);
		loveSuffixText = (TextView) itemView
				.findViewById(R.id.love_num_suffix_tv);
		creatorText = (TextView) itemView.findViewById(R.id.creater_name_tv);

		loveButton = (Button) itemView.findViewById(R.id.love_btn);
		loveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean loginState;
				// 登录状态可能引起线程安全问题
				synchronized (AppState.settingsLock) {
					// A new store is opened, read and closed on each tap, so the login state is
					// current at click time.
					LoginStateStore loginStateStore = new LoginStateStore(
							context);
					loginState = loginStateStore.isLoggedIn();
					loginStateStore.close();
				}

				if (loginState) {
					GroupUtils groupUtils = new GroupUtils();
					// When the toggle finishes, toggleLove calls back LoveSyncListener, which
					// redraws this row's count and button.
					groupUtils.toggleLove(context, group,
							new LoveSyncListener());
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);

					// 登录完成后回调该监听器
					LoginActivity.setSharedCallback(listener);
				}
			}
		});

		creatorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the homepage of the bound group's creator, passing the creator's user id.
				UserNavigator.openUserHomepage(context, group.getCreator()
						.getUserId(), 2);
			}
		});
	}

	public View getView() {
		return itemView;
	}

	/**
	 * Shows the count only when it is positive, and for zero or less clears it. The suffix is then
	 * hidden with INVISIBLE, so it keeps its space. For example, 5 shows "5" with the suffix,
	 * while 0 shows nothing.
	 */
	private void updateLoveNum() {
		// 刷新动圈列表中的列表项控件
		if (group.getLoveNum() > 0) {
			loveNumText.setText(group.getLoveNum() + "");
			loveSuffixText.setVisibility(View.VISIBLE);
		} else {
			loveNumText.setText("");
			loveSuffixText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Depends on TagMainActivity.getInstance returning a live activity. It asks that activity for
	 * a position computed from the group id, then opens the group's detail with it.
	 */
	public void openGroupContent() {
		TagMainActivity tagMainActivity = TagMainActivity.getInstance();

		int position = tagMainActivity.countGroupsInTag(group.getId());

		// 跳转到动圈详细
		tagMainActivity.openGroupContent(group, position);
	}

	public JsonGroup getGroup() {
		return group;
	}

	/**
	 * 绑定数据
	 * 
	 * @param group
	 */
	public void bindGroup(JsonGroup group) {
		// Stored first, so that later taps and LoveSyncListener act on this group rather than the
		// row's previous one.
		this.group = group;
		nameText.setText(group.getGroupName());
		updateLoveNum();

		creatorText.setText(group.getCreator().getNickName());

		// Members get no love button. For everyone else, the pressed image shows only when the
		// user is logged in and isLove is 1; otherwise the unpressed image shows.
		if (this.group.getIsMember() == 1) {
			loveButton.setVisibility(View.GONE);
		} else {
			loveButton.setVisibility(View.VISIBLE);

			boolean loginState;
			// 登录状态可能引起线程安全问题
			synchronized (AppState.settingsLock) {
				LoginStateStore loginStateStore = new LoginStateStore(context);
				loginState = loginStateStore.isLoggedIn();
				loginStateStore.close();
			}

			if (loginState) {
				if (group.getIsLove() == 1) {
					loveButton
							.setBackgroundResource(R.drawable.personal_like_down);
				} else {
					loveButton
							.setBackgroundResource(R.drawable.personal_like_up);
				}
			} else {
				loveButton.setBackgroundResource(R.drawable.personal_like_up);
			}
		}

		// A cached cover is scaled to coverSize square, gets a corner icon if the group is
		// recommended, is rounded with radius 8 and is then shown. If the file is not cached, or
		// rounding returns null, control falls through to the default cover.
		String coverPath = group.getCoverPic();
		if (FileStorage.isCachedFile(coverPath)) {
			if (group.getIsRecommend() == 1) {
				Bitmap srcBitmap = ImageUtil.loadCachedBitmap(coverPath,
						coverSize, coverSize);
				Bitmap overlayBitmap = BitmapFactory.decodeResource(context
						.getResources(),
						R.drawable.recommend_right_angle_small_icon);
				srcBitmap = ImageUtil.overlayBitmapRight(srcBitmap,
						overlayBitmap);
				Bitmap resultBitmap = ImageUtil.toRoundedBitmap(srcBitmap, 8);
				if (resultBitmap != null) {
					coverImage.setImageBitmap(resultBitmap);
					// Returning here skips the default-cover fallback at the end of the method.
					return;
				}
			} else {
				Bitmap srcBitmap = ImageUtil.loadCachedBitmap(coverPath,
						coverSize, coverSize);
				Bitmap resultBitmap = ImageUtil.toRoundedBitmap(srcBitmap, 8);
				if (resultBitmap != null) {
					coverImage.setImageBitmap(resultBitmap);
					return;
				}
			}
		}

		coverImage.setImageResource(R.drawable.small_recommend_group_cover_default);
	}

	/**
	 * 喜欢/取消完成的回调,被GroupUtils调用
	 */
	class LoveSyncListener implements SimpleCallback {

		public LoveSyncListener() {
		}

		@Override
		public void onCallback() {
			// Redraws the count and the button from the group's updated state, and is skipped when
			// no group is bound.
			if (group != null) {
				updateLoveNum();
				if (group.getIsLove() == 1) {
					loveButton
							.setBackgroundResource(R.drawable.personal_like_down);
				} else {
					loveButton
							.setBackgroundResource(R.drawable.personal_like_up);
				}
			}

			// Broadcasts the group so that receivers of this action can sync it. needRefreshLayout
			// is sent as 0.
			Intent intent = new Intent("LOVE_GROUP_SYNC_ACTION");
			intent.putExtra("group", group);
			intent.putExtra("needRefreshLayout", 0);
			context.sendBroadcast(intent);

			// Set to true after every completed toggle, logged in or not.
			AppState.isSmsEnabled = true;
		}
	}
}
