/*
 * Shows the members of one group, chosen by the "groupId" intent extra, in a list whose rows open
 * a member's homepage or call cancelInviteUser or removeGroupMember for that member. onCreate
 * starts a background load through GroupMemberService, and the result fills MembersAdapter. Avatar
 * bytes are then taken from the file cache or downloaded for each member, and each finished
 * download redraws the list. The adapter's member list is the shared state: the load, the avatar
 * tasks, the click listeners and getView all index into it, and each row's views carry their
 * position as a tag so a listener can find its member. The invite button passes the listed member
 * ids to an invite screen, or first offers to bind a phone when none is bound.
 */
package com.meltalia.duanqu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.data.ReturnMembersManagementListInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroupMember;
import com.meltalia.duanqu.model.response.user.JsonUser;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.PhoneBookUploader;
import com.meltalia.duanqu.util.UserNavigator;
import com.meltalia.duanqu.util.fans.GroupMemberService;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class MembersManagementActivity extends AbstractTemplateActivity {
	
	private LoadMoreListView memberListView;
	private Button leftButton;
	private Button rightButton;
	private ProgressDialog progressDialog;
	
	private TextView titleView;
	/**
	 * Holds the list that every listener and task below reads by index; it is created in onCreate
	 * before the load task can finish.
	 */
	MembersAdapter adapter;
	TextView inviteHintView;
	RelativeLayout loadingLayout;
	/**
	 * Guards the initial load: doInBackground queries the service only while this is true and
	 * clears it before the call, and onPostExecute sets it back after a successful load. While it
	 * is false the task returns null and the empty-list hint is shown.
	 */
	boolean loading = true;
	/**
	 * Is 0 when the intent has no "groupId" extra, and that value is still passed to every service
	 * call and child screen.
	 */
	int groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.members_management);
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.members_manager);
		rightButton = (Button) findViewById(R.id.rightBtn);
		// This label is replaced by the invite_friends_btn text a few lines below, so only that
		// later string is shown.
		rightButton.setText(getString(R.string.invite_friends));
		rightButton.setOnClickListener(inviteClickListener);
		rightButton.setBackgroundResource(R.drawable.friend_invite_bg);
		rightButton.setText(R.string.invite_friends_btn);
		rightButton.setTextSize(12);
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(finishClickListener);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
		groupId = getIntent().getIntExtra("groupId", 0);
		
		memberListView = (LoadMoreListView) findViewById(R.id.members_management_list);
		adapter = new MembersAdapter(this);
		inviteHintView = (TextView) findViewById(R.id.invite_friends_to_join);
		// Loads the member list off the UI thread; onPostExecute runs on the UI thread, so it may
		// touch views and the adapter.
		new AsyncTask() {  
			
			@Override
			protected Object doInBackground(Object[] params) {
				ReturnMembersManagementListInfo info = null;
				if(loading){
					loading = false;
					GroupMemberService groupMemberService = new GroupMemberService();
					info = groupMemberService.loadManagerGroupMembers(MembersManagementActivity.this, groupId);
				}
				return info;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				ReturnMembersManagementListInfo info = ((ReturnMembersManagementListInfo)result);
				loadingLayout.setVisibility(RelativeLayout.GONE);
				// A null result, from a skipped or failed load, or a non-success code falls
				// through to showing the invite hint.
				if (info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {	
					adapter.addMembers(info.getList());
					// First pass: a member with no avatar bytes whose head URL is already cached
					// gets the cached JPEG scaled to the placeholder size, read synchronously on
					// the UI thread.
					for (int i = 0; i < adapter.getMembers().size(); i++) {
						JsonUser user = adapter.getMembers().get(i).getUser();
						if (user.getHeadB() == null) {
							String head = user.getHead();
							if (FileStorage.isCachedFile(head)) {
								int[] temp = getAvatarSize();
								ImageUtil imageUtil = new ImageUtil();
								byte[] data = imageUtil.loadCachedJpeg(head, temp[0], temp[1]);
								user.setHeadB(data);
							}
						}
					}
					
					// Second pass: a member still without bytes and not cached gets its own
					// download task; members filled in the first pass are skipped by the continue.
					for (int i = 0; i < adapter.getMembers().size(); i++) {
						JsonUser user = adapter.getMembers().get(i).getUser();
						Log.e("user.getSenderHead()", "" + user.getHead());
						if (user.getHeadB() != null) {
							continue;
						}
						final String head = user.getHead();
						// The member id, not the index, is captured so the finished download can
						// find its row even if removals have shifted positions meanwhile.
						final int id = adapter.getMembers().get(i).getId();
						boolean isCache = FileStorage.isCachedFile(head);
						
						if (!isCache) {
							new AsyncTask<Object, Integer, byte[]>() {  
								
								@Override
								protected byte[] doInBackground(Object[] arg0) {
									// The raw download is cached before scaling, so a later visit
									// to this screen takes the cached path of the first pass.
									byte[] data = ImageUtil.downloadBytes(MembersManagementActivity.this, head);
									ImageUtil.saveCache(head, data);
									byte[] sdata = null;
									// A failed download returns null, and onPostExecute then
									// leaves the member on the placeholder image.
									if (data == null) {
										sdata = null;
									} else {
										int[] temp = getAvatarSize();
										ImageUtil imageUtil = new ImageUtil();
										sdata = imageUtil.scaleJpegBytes(data, temp[0], temp[1]);
									}
									return sdata;
								}
								
								@Override
								protected void onPostExecute(byte[] result) {
									if (result != null) {
										// Linear search by id; if the member was removed before
										// the download finished, no row matches and nothing is set
										// or redrawn.
										for(int i=0; i<adapter.getMembers().size(); i++){
											if(id==adapter.getMembers().get(i).getId()){
												adapter.getMembers().get(i).getUser().setHeadB(result);
												break;
											}
										} 
										adapter.notifyDataSetChanged();
									}
									
								}
							}.execute();
						}
						
					}
					// Redraws once with the avatars found in the cache; downloaded avatars trigger
					// their own redraws later.
					adapter.notifyDataSetChanged();
					loading = true;
					// Returns before the hint only when the reported count is nonzero, so a
					// successful load with count 0 still shows the invite hint.
					if(info.getCount()!=0)return;
				} 
				inviteHintView.setVisibility(RelativeLayout.VISIBLE);
			}
		}.execute();
		// The adapter is attached right after the task starts and stays empty until onPostExecute
		// adds members.
		memberListView.setAdapter(adapter);
		a_2.a(this, AppState.groupMembersManageEvent);
	}
	
	OnClickListener inviteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the bound phone number and closes the store at once, before any dialog or task
			// starts.
			LoginStateStore logStore = new LoginStateStore(
					MembersManagementActivity.this);
			String accountName = logStore.getBoundPhone();
			logStore.close();
			// Collects the user id of every listed member, pending ones included, for whichever
			// screen opens next.
			final ArrayList<Integer> memberIds = new ArrayList<Integer>();
			for (int i = 0; i < adapter.getMembers().size(); i++) {
				memberIds.add(adapter.getMembers().get(i).getUser().getUserId());
			}
			if (accountName != null
					&& !accountName.equals("")) {
				// The phone book upload runs in the background and its result is ignored; the
				// invite screen starts at once without waiting for it.
				new AsyncTask() {

					@Override
					protected Object doInBackground(Object[] arg0) {
						PhoneBookUploader phoneBookUploader = new PhoneBookUploader();
						return phoneBookUploader.uploadPhoneBook(MembersManagementActivity.this);
					}

					@Override
					protected void onPostExecute(Object result) {

					}

				}.execute();
				Intent intent = new Intent(MembersManagementActivity.this,
						PrivateLetterInviteActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putIntegerArrayListExtra("membersIdList", memberIds);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(MembersManagementActivity.this)
						.setIcon(R.drawable.danqootip)
						.setTitle(
								getString(R.string.phone_no_binding_title))
						.setMessage(
								 getString(R.string.phone_no_binding_prompt))
						.setPositiveButton(
								getString(R.string.bind),
								new DialogInterface.OnClickListener() {
									// Binding leads to UpdatePhoneActivity with the same group id
									// and member ids the invite screen would have received.
									public void onClick(DialogInterface dialog,
												int whichButton) {
										Intent intent = new Intent(MembersManagementActivity.this,
												UpdatePhoneActivity.class);
										intent.putExtra("groupId", groupId);
										intent.putIntegerArrayListExtra("membersIdList", memberIds);
										startActivity(intent);
									}
								})
						.setNegativeButton(
								getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
												int whichButton) {
									}
								}).show();
			}

		}
	};
	
	OnClickListener finishClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	OnClickListener profileClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView, and the member is looked up in the
			// current list at click time.
			int index = (Integer)v.getTag();
			JsonGroupMember member = adapter.getMembers().get(index);
			UserNavigator.openUserHomepage(MembersManagementActivity.this, member.getUser().getUserId(), 0);
		}
	};
	
	/**
	 * Measures the placeholder drawable so cached and downloaded avatars are scaled to the size of
	 * the image they replace; for example, a 120 by 120 placeholder gives {120, 120}.
	 */
	int[] getAvatarSize() {
		int[] temp = new int[2];
		Bitmap avatar = ((BitmapDrawable) getResources().getDrawable(R.drawable.avatar_big_person)).getBitmap();
		temp[0] = avatar.getWidth();
		temp[1] = avatar.getHeight();
		Log.e("temp[0]", "" + temp[0]);
		Log.e("temp[1]", "" + temp[1]);
		return temp;
	}
	
	OnClickListener relationClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The tag is the row position set in getView; that row is removed from the list only
			// after the server reports success.
			int index = (Integer)v.getTag();
			final JsonGroupMember member = adapter.getMembers().get(index);
			// "3": invitation still pending, "4": member of the group
			if (member.getRelation().equals("3")){
				final int userId = member.getUser().getUserId();
				final int gourpId = groupId;
				final int position = index;
				// The dialog is kept in the field so that dismissProgress can close it from
				// onPostExecute.
				progressDialog = showProgressDialog(R.string.data_processing);
				new AsyncTask() {  
					
					@Override
					protected Object doInBackground(Object[] arg0) {
						GroupMemberService groupMemberService = new GroupMemberService();
						// The user id is sent as a string here, while removeGroupMember below
						// takes the int.
						return groupMemberService.cancelInviteUser(MembersManagementActivity.this, "" + userId, gourpId);
					}
					
					@Override
					protected void onPostExecute(Object result) {
						ReturnSimpleInfo info = ((ReturnSimpleInfo)result);
						dismissProgress();
						// Success removes the row and shows a fixed message, a failure code shows
						// the server's message, and a null result shows a generic failure message.
						if(info != null){
							if(info.getResult() == ResultCode.SUCCESS.getCode()){
								adapter.getMembers().remove(position);
								adapter.notifyDataSetChanged();
								Toast.makeText(MembersManagementActivity.this, getString(R.string.cancle_to_invite_success), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(MembersManagementActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(MembersManagementActivity.this, getString(R.string.do_it_false), Toast.LENGTH_SHORT).show();
						}	
					}
				}.execute();
			}else if (member.getRelation().equals("4")) {
				final int userId = member.getUser().getUserId();
				final int gourpId = groupId;
				final int position = index;
				progressDialog = showProgressDialog(R.string.data_processing);
				new AsyncTask() {  
					
					@Override
					protected Object doInBackground(Object[] arg0) {
						GroupMemberService groupMemberService = new GroupMemberService();
						return groupMemberService.removeGroupMember(MembersManagementActivity.this, userId, gourpId);
					}
					
					@Override
					protected void onPostExecute(Object result) {
						ReturnSimpleInfo info = ((ReturnSimpleInfo)result);
						dismissProgress();
						if(info != null){
							if(info.getResult() == ResultCode.SUCCESS.getCode()){
								adapter.getMembers().remove(position);
								adapter.notifyDataSetChanged();
								Toast.makeText(MembersManagementActivity.this, getString(R.string.remove_success), Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(MembersManagementActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(MembersManagementActivity.this, getString(R.string.do_it_false), Toast.LENGTH_SHORT).show();
						}	
					}
				}.execute();				
			}
		}
	};
	
	/**
	 * Wraps a mutable list that getMembers exposes and the activity changes directly; each such
	 * change must be followed by notifyDataSetChanged to redraw.
	 */
	public final class MembersAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private Context context;
		private List<JsonGroupMember> members;
		
		public List<JsonGroupMember> getMembers() {
			return members;
		}


		public MembersAdapter(Context context) {
			this.context = context;
			this.inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			members = new ArrayList<JsonGroupMember>();
		}
		
		
		/**
		 * Appends to the current rows and never clears them.
		 */
		public void addMembers(List<JsonGroupMember> members){
			this.members.addAll(members);
		}
		
		@Override
		public int getCount() {
			return this.members.size();
		}
		
		@Override
		public Object getItem(int position) {
			return this.members.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JsonGroupMember member = this.members.get(position);
			// A holder is created on every call but kept only for a newly inflated row; for a
			// recycled row it is replaced by the one stored in the view's tag.
			MemberViewHolder viewHolder = new MemberViewHolder();
			if (convertView == null) {
								
				convertView = inflater.inflate(R.layout.members_managemrnt_item_view, null);
				viewHolder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.avatar_layout);
				// mutate gives this row's background its own drawable state, so the alpha changes
				// below affect only this row and not others sharing the resource.
				viewHolder.avatarLayout.getBackground().mutate();
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.name);
				viewHolder.manager = (ImageView) convertView.findViewById(R.id.manager);
				// The original text colors are saved once per inflated row so that a recycled row
				// can be reset after being greyed out.
				viewHolder.nameColors = viewHolder.nickName.getTextColors();
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MemberViewHolder) convertView.getTag();
			}
			// Positions must be set again on every call because rows are recycled, and the shared
			// listeners read them to find the member.
			viewHolder.avatar.setTag(position);
			if (member.getUser().getHeadB() != null) {
				viewHolder.avatar.setImageBitmap(toBitMap(member.getUser().getHeadB()));
			} else {
				viewHolder.avatar.setImageResource(R.drawable.avatar_big_person);
			}
			viewHolder.avatar.setOnClickListener(profileClickListener);
			viewHolder.nickName.setText(member.getUser().getNickName());
			// Resets alpha and color first, because a recycled row may still be dimmed from a
			// pending member; 255 is fully opaque.
			viewHolder.avatarLayout.getBackground().setAlpha(255);
			viewHolder.avatar.setAlpha(255);
			viewHolder.nickName.setTextColor(viewHolder.nameColors);
			if (member.getRelation().equals("3")) {
				viewHolder.manager.setImageResource(R.drawable.cancle_invite);
				// An alpha of 100 out of 255 draws pending rows at about 39 percent opacity.
				viewHolder.avatarLayout.getBackground().setAlpha(100);
				viewHolder.avatar.setAlpha(100);
				viewHolder.nickName.setTextColor(getResources().getColor(R.color.dark_grey));
			} else if (member.getRelation().equals("4")) {
				viewHolder.manager.setImageResource(R.drawable.delete_members);
			}
			viewHolder.manager.setOnClickListener(relationClickListener);
			viewHolder.manager.setTag(position);
			return convertView;
		}
		
		
		private final class MemberViewHolder {
			LinearLayout avatarLayout;
			ImageView avatar;
			TextView nickName;
			ImageView manager;
			ColorStateList nameColors;
			
		}
	}
	
	/**
	 * Returns null for null or empty input without decoding.
	 */
	private Bitmap toBitMap(byte[] image) {
		Bitmap photo = null;
		if (image != null && image.length != 0) {
			photo = BitmapFactory.decodeByteArray(image, 0, image.length);
		}
		return photo;
	}
	
	/**
	 * Closes the dialog last stored by relationClickListener.
	 */
	protected void dismissProgress() {
		dismissDialog(progressDialog);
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
	}
}
