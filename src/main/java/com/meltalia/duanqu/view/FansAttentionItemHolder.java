/*
 * Builds and fills one row of a fans or follow list. The constructor inflates the row and wires
 * the avatar, name and follow button. bind copies a FansAttentionsContent into the views, picks
 * the button image and loads the avatar from a shared soft-reference cache or the disk cache. A
 * button click either starts AttentionCancelTask or runs follow. Both paths show a progress dialog
 * and then rebind the same content object once the server answers. The context must be an
 * AbstractTemplateActivity, because the dialog calls cast it.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnAttentionInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.FansAttentionsContent;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.UserApi;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class FansAttentionItemHolder{

	/**
	 * Handed to LoginActivity when a user who is not logged in taps follow, so returning from
	 * login triggers no follow.
	 */
	final class EmptyLoadListener implements ActionListener {
		@Override
		public void onConfirm() {
			// do nothing
		}

		@Override
		public void onCancel() {
			// do nothing
		}
	}

	/**
	 * Also cast to Activity for starting screens and to AbstractTemplateActivity for progress
	 * dialogs.
	 */
	Context context;

	/**
	 * Set by bind and changed in place by follow and AttentionCancelTask, so the list's own item
	 * object changes too.
	 */
	FansAttentionsContent content;
	/**
	 * Shared map keyed by content id. While it is null, bind never touches the avatar image.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> coverCache;
	private ImageView coverView;
	/**
	 * Pixel width of the avatar_mid drawable. It is used as both the width and the height when a
	 * cached avatar file is decoded.
	 */
	private int coverWidth = 0;
	/**
	 * Chooses the button style rules in bind. Values other than 0 or 1 leave the button background
	 * unchanged.
	 */
	private int displayType;
	private Button attentionButton;
	private View itemView;
	private TextView nameView;
	private TextView interestsView;
	private ProgressDialog progressDialog;

	/**
	 * Leaves every field unset, so getView returns null and bind cannot be used on an instance
	 * made this way.
	 */
	public FansAttentionItemHolder() {
	}

	public FansAttentionItemHolder(Context context, int displayType) {
		this.displayType = displayType;
		this.context = context;
		// The drawable is decoded only to measure its width, then recycled at once.
		Bitmap avatarBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.avatar_mid);
		coverWidth = avatarBitmap.getWidth();
		avatarBitmap.recycle();

		LayoutInflater  inflater = LayoutInflater.from(context);
		itemView = inflater.inflate(R.layout.fans_attention_list_item, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		coverView = (ImageView) itemView.findViewById(R.id.fans_attention_cover_iv);
		nameView = (TextView) itemView.findViewById(R.id.fans_attention_create_name);
		itemView.findViewById(R.id.fans_attention_lable_name);
		interestsView = (TextView) itemView.findViewById(R.id.fans_attention_lable);
		attentionButton = (Button) itemView.findViewById(R.id.fans_attention_btn);
		// The avatar and the name open the same homepage.
		coverView.setOnClickListener(avatarClickListener);
		nameView.setOnClickListener(avatarClickListener);

		attentionButton.setOnClickListener(attentionClickListener);
	}

	public View getView() {
		return itemView;
	}

	public void bind(FansAttentionsContent content) {
		this.content = content;
		nameView.setText(content.getNickName());
		interestsView.setText(content.getInterests());
		boolean isFlag = false;

		// The current user id is settingValue when it is non-zero, otherwise the stored SMS
		// setting. Other users' rows: isAttention 0 shows the follow image, otherwise isFriend 0
		// shows the followed image and isFriend 1 shows the mutual image. For the current user's
		// own row, type 0 uses isAttention (0 follow, 1 mutual).
		if (displayType == 0) {
			int userId = 0;
			if(AppState.settingValue == 0){
				userId = AppState.getSmsSetting(context);
			}else{
				userId = AppState.settingValue;
			}
			if (userId == content.getUserId()) {
				if (content.getIsAttention() == 0) {
					attentionButton.setBackgroundResource(R.drawable.personal_attention_up);
				} else if (content.getIsAttention() == 1) {
					attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
				}
			} else {
				if (content.getIsAttention() == 0) {
					attentionButton.setBackgroundResource(R.drawable.personal_attention_up);
				} else {
					if (content.getIsFriend() == 0) {// 已关注并非好友
						attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
					} else if (content.getIsFriend() == 1) {// 已关注并是好友
						attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
					}
				}
			}

		} else if (displayType == 1) {
			int userId = 0;
			if(AppState.settingValue == 0){
				userId = AppState.getSmsSetting(context);
			}else{
				userId = AppState.settingValue;
			}
			// For the own row in type 1, the image follows isFriend only.
			if (userId == content.getUserId()) {
				if (content.getIsFriend() == 0) {
					attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
				} else if (content.getIsFriend() == 1) {
					attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
				}

			} else {
				if (content.getIsAttention() == 0) {// 未关注
					attentionButton.setBackgroundResource(R.drawable.personal_attention_up);
				} else {
					if (content.getIsFriend() == 0) {// 已关注并非好友
						attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
					} else if (content.getIsFriend() == 1) {// 已关注并是好友
						attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
					}
				}
			}
		}

		// The login flag is read under AppState.settingsLock. The button is hidden only for the
		// current user's own row while logged in. When logged out, visibility keeps whatever it
		// had before.
		synchronized (AppState.settingsLock) {
			LoginStateStore state = new LoginStateStore(context);
			isFlag = state.isLoggedIn();
			state.close();
		}
		if (isFlag) {
			int userId = 0;
			if(AppState.settingValue == 0){
				userId = AppState.getSmsSetting(context);
			}else{
				userId = AppState.settingValue;
			}
			if (userId == content.getUserId()) {
				attentionButton.setVisibility(View.GONE);
			} else {
				attentionButton.setVisibility(View.VISIBLE);
			}
		}

		// Hit: a copy of the cached bitmap with corner radius 8 is shown. Miss: an entry whose
		// soft reference was cleared is removed first. Then a disk-cached file is decoded to a
		// square of coverWidth, stored and shown rounded. Anything else shows the default avatar.
		if (coverCache != null) {
			if (coverCache.get(content.getId()) != null
					&& coverCache.get(content.getId()).get() != null) {
				// 显示圆角头像
				final int radius = 8;
				Bitmap bitmap = ImageUtil.toRoundedBitmap(coverCache.get(Integer.valueOf(content.getId())).get(),radius);

				coverView.setImageBitmap(bitmap);
			} else {
				if (coverCache.get(content.getId()) != null
						&& coverCache.get(content.getId()).get() == null) {
					coverCache.remove(Integer.valueOf(content.getId()));
				}
				String filePath = content.getUserHead();
				if (FileStorage.isCachedFile(filePath)) {
					ImageUtil iu = new ImageUtil();
					Bitmap bitmap = iu.loadCachedBitmap(filePath, coverWidth, coverWidth);
					SoftReference<Bitmap> value = new SoftReference<Bitmap>(bitmap);
					coverCache.put(content.getId(), value);
					// 显示头像，显示圆角
					final int radius = 8;
					Bitmap b = ImageUtil.toRoundedBitmap(bitmap,radius);
					coverView.setImageBitmap(b); 

				} else {
					coverView.setImageResource(R.drawable.avatar_mid);
				}
			}
		}
	}

	/**
	 * With no network only a toast is shown. A followed row (isAttention 1) starts the unfollow.
	 * Any other value follows when logged in, or opens the login screen instead.
	 */
	View.OnClickListener attentionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				int userId = content.getUserId();
				// 按钮取消关注
				if (content.getIsAttention() == 1) {
					progressDialog = ((AbstractTemplateActivity) context).
							showProgressDialog(R.string.data_processing);
					new AttentionCancelTask(FansAttentionItemHolder.this, userId).execute();
				} else {
					// 关注请求
					boolean isLogin = false;
					synchronized (AppState.settingsLock) {
						LoginStateStore store = new LoginStateStore(context);
						isLogin = store.isLoggedIn();
						store.close();
					}

					if (isLogin) {// 已经登录，进行关注添加操作
						follow(userId);
					} else {// 没有登录，到登入页面
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						LoginActivity.setSharedCallback(new EmptyLoadListener());
					}
				}
			}
		}
	};

	/**
	 * Adds a follow on a background thread. The server object 1 sets followed but not friend, and
	 * 2 sets followed and friend. Other object values leave the content unchanged, but it is still
	 * rebound. The personal list, if open, loads its next page.
	 */
	public void follow(final int userId) {

		progressDialog = ((AbstractTemplateActivity) context)
				.showProgressDialog(R.string.data_processing);
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				UserApi userApi = new UserApi();
				ReturnAttentionInfo attenionInfo = userApi.addAttention(context, userId);
				return attenionInfo;
			}

			@Override
			protected void onPostExecute(Object result) {
				ReturnAttentionInfo info = (ReturnAttentionInfo) result;
				if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
					if (info.getObject() == 1) {// 已关注并非好友
						content.setIsAttention(1);
						content.setIsFriend(0);
					} else if (info.getObject() == 2) {// 已关注并是好友
						content.setIsAttention(1);
						content.setIsFriend(1);
					}
					if(PersonalListActivity.getInstance() != null){
						PersonalListActivity.getInstance().loadMorePage();
					}
					bind(content);
				} else if (info != null && info.getResult() == 600008) {
					// 已经关注
					attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
				} else if (info != null) {
					Toast.makeText(context, "" + info.getMsg(), Toast.LENGTH_SHORT).show();
				}
				dismissProgress();

				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * Called when either follow or unfollow finishes, to close the dialog saved in progressDialog.
	 */
	protected void dismissProgress() {

		((AbstractTemplateActivity) context).dismissDialog(progressDialog);

	}

	/**
	 * Must be set before bind for avatars to be shown at all.
	 */
	public void setCoverCache(HashMap<Integer, SoftReference<Bitmap>> coverCache) {
		this.coverCache = coverCache;
	}

	/**
	 * 点击头像进入TA的主页
	 */
	View.OnClickListener avatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged in and the tapped user is the current user: the main tab screen opens on tab
			// 4, clearing activities above it. Every other case opens the other user's homepage
			// for a result with request code 0 and type 1.
			int otherUserId = content.getUserId();
			if (otherUserId != 0) {
				boolean isFlag = false;
				synchronized (AppState.settingsLock) {
					LoginStateStore store = new LoginStateStore(context);
					isFlag = store.isLoggedIn();
					store.close();
				}
				if (isFlag) {
					int userId = 0;
					if(AppState.settingValue == 0){
						userId = AppState.getSmsSetting(context);
					}else{
						userId = AppState.settingValue;
					}
					if (otherUserId == userId) {
						Intent intent = new Intent(context, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("currentTab", 4);
						((Activity) context).startActivity(intent);
					} else {// 进入他人的个人界面
						Intent intent = new Intent(context, OtherHomepageActivity.class);
						intent.putExtra("otherUserId", otherUserId);
						intent.putExtra("type", 1);
						((Activity) context).startActivityForResult( intent,0);
					}
				} else {// 进入他人的个人界面
					Intent intent = new Intent(context, OtherHomepageActivity.class);
					intent.putExtra("otherUserId", otherUserId);
					intent.putExtra("type", 1);
					((Activity) context).startActivityForResult( intent,0);
				}
			} else {
				Toast.makeText(context, context.getString(R.string.no_network), 0).show();
			}
		}
	};
}
