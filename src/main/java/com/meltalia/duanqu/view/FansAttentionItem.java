/*
 * Builds one row of a member list, showing a member's name, interests, cached avatar and a follow
 * button, and sends follow or unfollow requests. The Context must be an AbstractTemplateActivity,
 * because clicks cast it to show dialogs and start screens. The caller sets the shared avatar
 * cache with setBitmapCache and then calls bind for each member; the listeners act on the member
 * from the last bind. Unfollowing runs in UnfollowTask and following in an inline task, and both
 * update the same button and member flags when the reply arrives.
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
import android.view.View.OnClickListener;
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
import com.meltalia.duanqu.model.response.group.JsonGroupSeeMember;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.UserApi;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class FansAttentionItem {
	Context context;
	JsonGroupSeeMember member;
	private View itemView;
	/**
	 * Keyed by user id and shared between rows. Soft references let the system reclaim bitmaps, so
	 * an entry can remain after its bitmap is gone.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	private ImageView coverImage;
	private TextView nameText, interestText;
	Button attentionButton;
	private ProgressDialog progressDialog;
	
	/**
	 * Pixel width of the default avatar drawable, used as both target width and height when
	 * decoding a cached avatar file.
	 */
	private int avatarWidth = 0;
	
	public FansAttentionItem(Context cont) {
		this.context = cont;
		// The drawable is decoded only to read its width and is recycled at once.
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_mid);
		avatarWidth = b.getWidth();
		b.recycle();
		
		itemView = LayoutInflater.from(cont).inflate(R.layout.fans_attention_list_item, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		coverImage = (ImageView)itemView.findViewById(R.id.fans_attention_cover_iv);
		nameText =(TextView)itemView.findViewById(R.id.fans_attention_create_name);
		interestText = (TextView)itemView.findViewById(R.id.fans_attention_lable);
		attentionButton = (Button)itemView.findViewById(R.id.fans_attention_btn);
		
		coverImage.setOnClickListener(imageClickListener);
		nameText.setOnClickListener(imageClickListener);
		attentionButton.setOnClickListener(attentionClickListener);
	}
	
	/**
	 * Leaves every view unset, so only the Context constructor yields an item that bind and
	 * getView can use.
	 */
	public FansAttentionItem() {
		
	}
	
	public View getView() {
		return itemView;
	}
	
	public void bind(JsonGroupSeeMember obj) {
		this.member = obj;
		nameText.setText(obj.getNickName());
		interestText.setText(obj.getInterests());
		
		// isAttention 0 gives the follow drawable. Otherwise isFriend 0 gives the followed
		// drawable and isFriend 1 the mutual one. Any other isFriend value keeps the background
		// from the previous bind.
		if(obj.getIsAttention() == 0) {
			attentionButton.setBackgroundResource(R.drawable.personal_attention_up);
		} else if(obj.getIsFriend() == 0){
			attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
		} else if(obj.getIsFriend() == 1) {
			attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
		}
		
		// Login state is read under AppState.settingsLock from a fresh LoginStateStore, which is
		// closed before the block ends.
		boolean isLogin = false;
		synchronized (AppState.settingsLock) {
			LoginStateStore csStore = new LoginStateStore(context);
			isLogin = csStore.isLoggedIn();
			csStore.close();
		}
		
		if(isLogin) {
			// settingValue is used when it is nonzero; otherwise getSmsSetting is read. The button
			// is hidden when that id equals the member's id. When logged out, the visibility from
			// the previous bind stays.
			int uid = AppState.settingValue == 0 ? AppState.getSmsSetting(context) : AppState.settingValue;
			if(uid == obj.getUserId()) {
				attentionButton.setVisibility(View.GONE);
			} else {
				attentionButton.setVisibility(View.VISIBLE);
			}
		}
		// Without a cache the avatar view is left as it was. A live hit is rounded with radius 8
		// and shown. A cleared reference is removed first; then a locally cached file is decoded
		// at avatarWidth square, stored unrounded and rounded for display. With no cached file the
		// default drawable is shown.
		if(bitmapCache != null){
			if(bitmapCache.get(obj.getUserId()) != null && bitmapCache.get(obj.getUserId()).get() != null){
				Bitmap loadedImage = bitmapCache.get(obj.getUserId()).get();
				loadedImage = ImageUtil.toRoundedBitmap(loadedImage, 8);
				coverImage.setImageBitmap(loadedImage);
			} else {
				if(bitmapCache.get(obj.getUserId()) != null && bitmapCache.get(obj.getUserId()).get() == null) {
					bitmapCache.remove(obj.getUserId());
				}
				String url = obj.getUserHead();
				if(FileStorage.isCachedFile(url)){
					Bitmap loadedImage = ImageUtil.loadCachedBitmap(url, avatarWidth, avatarWidth);
					SoftReference<Bitmap> sfb = new SoftReference<Bitmap>(loadedImage);
					bitmapCache.put(obj.getUserId(), sfb);
					loadedImage = ImageUtil.toRoundedBitmap(loadedImage, 8);
					coverImage.setImageBitmap(loadedImage);
				} else {
					coverImage.setImageResource(R.drawable.avatar_mid);
				}
			}
		}
	}
	
	OnClickListener imageClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openHomepage();
			
		}
	};
	
	OnClickListener attentionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isAttention 1 or 2 starts an unfollow with no login check. Any other value starts a
			// follow, which needs a login; otherwise LoginActivity opens with a FansLoginCallback
			// set as its shared callback.
			if(NetworkUtil.isNetworkAvailable(context)){
				int userId = member.getUserId();
				if(member.getIsAttention() == 1 || member.getIsAttention() == 2) {
					//removeAttention
					progressDialog = ((AbstractTemplateActivity) context).showProgressDialog(R.string.data_processing);
					new UnfollowTask(FansAttentionItem.this, userId).execute();
				} else {
					//addAttention
					boolean isLogin = false;
					synchronized (AppState.settingsLock) {
						LoginStateStore csStore = new LoginStateStore(context);
						isLogin = csStore.isLoggedIn();
						csStore.close();
					}
					if(isLogin){
						followUser(userId);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						LoginActivity.setSharedCallback(new FansLoginCallback());
					}
				}
			} else {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * When logged in and the id matches the current id, MainTabActivity opens with CLEAR_TOP and
	 * currentTab 4. Every other case, including logged out, opens OtherHomepageActivity for result
	 * with the member's id and type 1. An id of 0 shows the no-network toast.
	 */
	public void openHomepage(){
		int activityId = member.getUserId();
		if(activityId != 0){
			boolean isLogin = false;
			synchronized (AppState.settingsLock) {
				LoginStateStore csStore = new LoginStateStore(context);
				isLogin = csStore.isLoggedIn();
				csStore.close();
			}
			if(isLogin) {
				int uid = AppState.settingValue == 0 ? AppState.getSmsSetting(context) : AppState.settingValue;
				if(activityId == uid) {
					Intent intent = new Intent(context, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("currentTab", 4);
					((Activity)context).startActivity(intent);
				} else {
					Intent intent = new Intent(context, OtherHomepageActivity.class);
					intent.putExtra("otherUserId", activityId);
					intent.putExtra("type", 1);
					((Activity)context).startActivityForResult(intent, 0);
				}
			} else {
				Intent intent = new Intent(context, OtherHomepageActivity.class);
				intent.putExtra("otherUserId", activityId);
				intent.putExtra("type", 1);
				((Activity)context).startActivityForResult(intent, 0);
			}
		} else {
			Toast.makeText(context, context.getString(R.string.no_network), 0).show();
		}
	}
	
	  /**
	   * The dialog is shown before the request starts, and onPostExecute dismisses it whatever the
	   * reply.
	   */
	  public void followUser(int userId) {
		  progressDialog = ((AbstractTemplateActivity) context).showProgressDialog(R.string.data_processing);
		  new AsyncTask<Object, Integer, Object>() {
				@Override
				protected Object doInBackground(Object[] params) {
					UserApi userApi = new UserApi();
					Object vo = userApi.addAttention(context, userId);
					return vo;
				}
			
				@Override
				protected void onPostExecute(Object result) { 
					ReturnAttentionInfo vo = (ReturnAttentionInfo) result;
					// A result object of 1 sets isAttention 1 and isFriend 0 with the followed
					// drawable. A result of 2 sets both to 1 with the mutual drawable. If a
					// PersonalListActivity instance exists, it then loads more of its page.
					if(vo != null && vo.getResult() == ResultCode.SUCCESS.getCode()) {
						if(vo.getObject() == 1) { //指关注
							member.setIsAttention(1);
							member.setIsFriend(0);
							attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
						} else if(vo.getObject() == 2) { //互关
							member.setIsAttention(1);
							member.setIsFriend(1);
							attentionButton.setBackgroundResource(R.drawable.personal_attention_mutual);
						}
						if(PersonalListActivity.getInstance() != null){				
							PersonalListActivity.getInstance().loadMorePage();
						}
					} else if(vo != null && vo.getResult() == 600008){
						attentionButton.setBackgroundResource(R.drawable.personal_attention_down);
					} else if(vo != null) {
						Toast.makeText(context, ""+ vo.getMsg(), 0).show();
					}
					dismissProgress();
					super.onPostExecute(result);
				}
			  }.execute();
		  }
	
	
	class FansLoginCallback implements ActionListener {

		@Override
		public void onConfirm() {	
		}

		@Override
		public void onCancel() {
		}
	}
	
	protected void dismissProgress() {
		((AbstractTemplateActivity) context).dismissDialog(progressDialog);
	}
	
	public void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapMap){
		bitmapCache = bitmapMap;
	}
}
