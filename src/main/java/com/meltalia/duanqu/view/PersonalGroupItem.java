/*
 * Builds one row of a group list, showing a group's name, like count, cached cover and a like
 * button, and sends like and unlike requests. The Context must be an AbstractTemplateActivity,
 * because clicks cast it to show dialogs and start screens. The caller sets the shared cover cache
 * and then calls bindGroup; the listeners act on the group from the last bind. Tapping the cover
 * or name runs FetchGroupTask, and the like text or count opens InterestedInMeActivity. The button
 * likes the group inline or unlikes it through UnlikeGroupTask, which edits likeButton,
 * likeNumText and group directly.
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

import com.meltalia.duanqu.InterestedInMeActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupMemberService;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class PersonalGroupItem {
	Context context;
	JsonUserLoveGroup group;
	private View itemView;
	/**
	 * Cover bitmaps keyed by group id and shared between rows. An entry can outlive its bitmap
	 * once the soft reference is cleared.
	 */
	private HashMap<Integer, SoftReference<Bitmap>> bitmapCache;
	private ImageView coverImage;
	private TextView nameText, likeText;
	TextView likeNumText;
	Button likeButton;
	private boolean selected;
	private ProgressDialog progressDialog;
	
	/**
	 * Width of the default cover drawable, used as both target width and height when decoding a
	 * cached cover file.
	 */
	private int coverWidth = 0;
	
	public PersonalGroupItem(Context cont) {
		this.context = cont;
		// Decoded only to read its width and recycled at once.
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.personal_groups_default);
		coverWidth = b.getWidth();
		b.recycle();
		itemView = LayoutInflater.from(cont).inflate(R.layout.personal_list_view_show_item, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		coverImage = (ImageView)itemView.findViewById(R.id.personal_groups_cover);
		nameText =(TextView)itemView.findViewById(R.id.personal_groups_name);
		likeText = (TextView)itemView.findViewById(R.id.personal_groups_like);
		likeNumText = (TextView)itemView.findViewById(R.id.personal_groups_like_num);
		likeButton = (Button)itemView.findViewById(R.id.personal_groups_btn);
		
		likeButton.setVisibility(View.VISIBLE);
		
		coverImage.setOnClickListener(coverClickListener);
		nameText.setOnClickListener(coverClickListener);
		likeText.setOnClickListener(groupClickListener);
		likeNumText.setOnClickListener(groupClickListener);
		likeButton.setOnClickListener(likeClickListener);
	}
	
	public PersonalGroupItem() {
		
	}
	
	public View getView() {
		return itemView;
	}
	
	public void setSelected(boolean b) {
		selected = b;
	}
	
	public void setBitmapCache(HashMap<Integer, SoftReference<Bitmap>> bitmapMap) {
		bitmapCache = bitmapMap;
	}
	
	public void bindGroup(JsonUserLoveGroup obj) {
		this.group = obj;
		nameText.setText(""+ obj.getGroupName());
		likeNumText.setText(""+ obj.getLoveNum());
		// isLove 1 shows the liked drawable; any other value shows the unliked one.
		if(obj.getIsLove() == 1) {
			likeButton.setBackgroundResource(R.drawable.personal_like_down);
		} else {
			likeButton.setBackgroundResource(R.drawable.personal_like_up);
		}
		
		boolean isLogin = false;
		synchronized (AppState.settingsLock) {
			LoginStateStore csStore = new LoginStateStore(context);
			isLogin = csStore.isLoggedIn();
			csStore.close();
		}
		
		// When logged in, the button is hidden for groups with isMember 1. When logged out, the
		// visibility from the previous bind stays.
		if(isLogin) {
			int uid = AppState.settingValue == 0 ? AppState.getSmsSetting(context) : AppState.settingValue;
			if(obj.getIsMember() == 1) {
				//已经加入不显示按钮
				likeButton.setVisibility(View.GONE);
			} else {
				likeButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Without a cache the cover view is untouched. A live hit is rounded with radius 8 and
		// shown. A cleared reference is dropped; then a locally cached file is decoded at
		// coverWidth square, stored unrounded and rounded for display. With no cached file the
		// default cover is shown.
		if(bitmapCache != null){
			if(bitmapCache.get(obj.getId()) != null && bitmapCache.get(obj.getId()).get() != null){
				Bitmap loadedImage = bitmapCache.get(obj.getId()).get();
				loadedImage = ImageUtil.toRoundedBitmap(loadedImage, 8);
				coverImage.setImageBitmap(loadedImage);
			} else {
				if(bitmapCache.get(obj.getId()) != null && bitmapCache.get(obj.getId()).get() == null) {
					bitmapCache.remove(obj.getId());
				}
				String url = obj.getCoverPic();
				if(FileStorage.isCachedFile(url)){
					Bitmap loadedImage = ImageUtil.loadCachedBitmap(url, coverWidth, coverWidth);
					SoftReference<Bitmap> sfb = new SoftReference<Bitmap>(loadedImage);
					bitmapCache.put(obj.getId(), sfb);
					loadedImage = ImageUtil.toRoundedBitmap(loadedImage, 8);
					coverImage.setImageBitmap(loadedImage);
				} else {
					coverImage.setImageResource(R.drawable.personal_groups_default);
				}
			}
		}
	}
	
	OnClickListener likeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a network the click ends here with a toast.
			if(!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Unliking needs no login check. Liking needs one; otherwise LoginActivity opens with
			// a GroupLoginCallback as its shared callback.
			if(group.getIsLove() == 1) { //取消
				if(!NetworkUtil.isNetworkAvailable(context)) {
					Toast.makeText(context, context.getString(R.string.no_network), 0).show();
				} else {
					// Stored so that UnlikeGroupTask can close it through dismissProgress when the
					// reply arrives.
					progressDialog = ((AbstractTemplateActivity) context).showProgressDialog(R.string.data_processing);
					new UnlikeGroupTask(PersonalGroupItem.this, group.getId()).execute();
				}
			} else { //关注
				boolean isLogin = false;
				synchronized (AppState.settingsLock) {
					LoginStateStore csStore = new LoginStateStore(context);
					isLogin = csStore.isLoggedIn();
					csStore.close();
				}
				if(isLogin){
					likeGroup(group.getId());
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					LoginActivity.setSharedCallback(new GroupLoginCallback());
				}
			}
		}
	};
	
	class GroupLoginCallback implements ActionListener {

		@Override
		public void onConfirm() {	
		}

		@Override
		public void onCancel() {
		}
	}
	
	OnClickListener groupClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(NetworkUtil.isNetworkAvailable(context)){
				// A group id of 0 shows a toast instead of opening the screen.
				if(group.getId() != 0) {
					Intent intent = new Intent(context, InterestedInMeActivity.class);
					intent.putExtra("groupId", group.getId());
					intent.putExtra("titleText", context.getString(R.string.love_group_in_other_title));
					((Activity)context).startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.find_data_false), 0).show();
				}
			} else {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	OnClickListener coverClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays open across FetchGroupTask and GroupCoverLoadTask until one of
				// them dismisses it.
				progressDialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_processing);
				new FetchGroupTask(PersonalGroupItem.this, group.getId()).execute();
			}
		}
	};
	
	/* The current user likes a group */
	public void likeGroup(int groupId){
		if(!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, context.getString(R.string.no_network), 0).show();
		} else {
			// Shown before the task starts; onPostExecute dismisses it whatever the reply.
			progressDialog = ((AbstractTemplateActivity) context).showProgressDialog(R.string.data_processing);
			new AsyncTask<Object, Integer, Object>() {
				
				@Override
				protected Object doInBackground(Object[] params) {
					GroupMemberService groupMemberService = new GroupMemberService();
					Object vo = groupMemberService.addLoveGroup(context, groupId);
					return vo;
				}
			
				@Override
				protected void onPostExecute(Object result) { 
					ReturnSimpleInfo vo = (ReturnSimpleInfo) result;
					AppState.isDebugMode = true;
					// On success the AttentionStateCache gets state 1 under settingsLock, and the
					// count rises locally without a refetch, e.g. 5 becomes 6.
					// AppState.isSmsEnabled is set only when a PersonalListActivity instance
					// exists.
					if(vo != null && vo.getResult() == ResultCode.SUCCESS.getCode()) {		
						synchronized (AppState.settingsLock) {
							AttentionStateCache asStore = new AttentionStateCache(context);
							asStore.setState(1);
							asStore.close();
						}
						likeButton.setBackgroundResource(R.drawable.personal_like_down);
						group.setLoveNum(group.getLoveNum()+1);
						group.setIsLove(1);
						likeNumText.setText(""+group.getLoveNum());
						if(PersonalListActivity.getInstance() != null) {
							AppState.isSmsEnabled = true;
						}
					} else {
						// A null reply closes the dialog with no message.
						if(vo != null) {
							Toast.makeText(context, ""+ vo.getMsg(), 0).show();
						}
					}
					dismissProgress();
					super.onPostExecute(result);
				}
			  }.execute();
		}
	}
	
	protected void dismissProgress() {
		((AbstractTemplateActivity) context).dismissDialog(progressDialog);
	}
}
