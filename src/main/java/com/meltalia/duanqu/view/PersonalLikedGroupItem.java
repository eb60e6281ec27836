/*
 * One row of the liked-groups list, built in the constructor and filled by bind from a
 * JsonUserLoveGroup. The cover follows the same path as in the created-groups row: a
 * caller-supplied soft-reference cache by group id, then a cached file on disk, then the default
 * drawable. The like button only acts to unlike: with network and a liked group it shows a
 * progress dialog and runs UnlikeGroupTask, which can end it through hideProgress. Tapping the
 * cover or name opens the group's content list, and tapping the like label or count opens the list
 * of people interested in the group.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.InterestedInMeActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.model.response.group.JsonUserLoveGroup;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * One row of the liked-groups list. As with PersonalCreatedGroupItem, the context must be an
 * AbstractTemplateActivity, and bind must come before any click.
 */
public final class PersonalLikedGroupItem
{
	public PersonalLikedGroupItem(Context context)
	{
		coverSize = 0;
		// Only a group with getIsLove() of 1 reacts; any other value makes the tap a no-op.
		likeClickListener = new android.view.View.OnClickListener() {

			public final void onClick(View view)
			{
				if(!NetworkUtil.isNetworkAvailable(context))
				{
					Toast.makeText(context, R.string.no_network, 0).show();
				} 
				else 
					if(group.getIsLove() == 1)
					{
						if(!NetworkUtil.isNetworkAvailable(context))
						{
							Toast.makeText(context, context.getString(R.string.no_network), 0).show();
						} 
						else
						{
							PersonalLikedGroupItem personallikedgroupitem = PersonalLikedGroupItem.this;
							// The dialog is kept on the item so hideProgress can dismiss it once
							// UnlikeGroupTask is done.
							personallikedgroupitem.progressDialog = ((AbstractTemplateActivity)context).showProgressDialog(R.string.data_processing);
							(new UnlikeGroupTask(PersonalLikedGroupItem.this, PersonalLikedGroupItem.this.group.getId())).execute(new Void[0]);
						}
					}
			}
		};
		emptyClickListener = new android.view.View.OnClickListener() {

			public final void onClick(View view)
			{
			}
		};
		// Needs network and a non-zero group id; otherwise a toast is shown and no screen opens.
		interestClickListener = new android.view.View.OnClickListener() {

			public final void onClick(View view)
			{
				if(!NetworkUtil.isNetworkAvailable(context))
					Toast.makeText(context, R.string.no_network, 0).show();
				else
				if(group.getId() == 0)
					Toast.makeText(context, context.getString(R.string.find_data_false), 0).show();
				else
				if(!NetworkUtil.isNetworkAvailable(context))
					Toast.makeText(context, R.string.no_network, 0).show();
				else
				if(group.getId() == 0)
				{
					Toast.makeText(context, context.getString(R.string.find_data_false), 0).show();
				} else
				{
					Intent intent = new Intent(context, InterestedInMeActivity.class);
					intent.putExtra("groupId", group.getId());
					// Uses the "in other" title, unlike the created-groups row, which uses the "in
					// me" title.
					intent.putExtra("titleText", context.getString(R.string.love_group_in_other_title));
					((Activity)context).startActivity(intent);
				}
			}
		};
		contentClickListener = new android.view.View.OnClickListener() {

			public final void onClick(View view)
			{
				if(!NetworkUtil.isNetworkAvailable(context))
				{
					Toast.makeText(context, R.string.no_network, 0).show();
				} else 
				{
					// Request code 0 routes the content list's result back to the hosting
					// activity.
					Intent intent = new Intent(context, GroupContentListActivity.class);
					intent.putExtra("groupId", group.getId());
					((Activity)context).startActivityForResult(intent, 0);
				}
			}
		};
		this.context = context;
		// Decoded only to learn the default cover's width, which sets the square size for covers
		// loaded from disk.
		Bitmap bitmap = BitmapFactory.decodeResource(PersonalLikedGroupItem.this.context.getResources(), R.drawable.personal_groups_default);
		coverSize = bitmap.getWidth();
		bitmap.recycle();
		itemView = LayoutInflater.from(context).inflate(R.layout.personal_list_view_show_item, null);
		((ViewGroup)itemView).setDescendantFocusability(0x60000);
		coverImage = (ImageView)itemView.findViewById(R.id.personal_groups_cover);
		nameText = (TextView)itemView.findViewById(R.id.personal_groups_name);
		likeText = (TextView)itemView.findViewById(R.id.personal_groups_like);
		likeNumText = (TextView)itemView.findViewById(R.id.personal_groups_like_num);
		likeButton = (Button)itemView.findViewById(R.id.personal_groups_btn);
		// The like button is shown in this layout, and its background is chosen per group in bind.
		likeButton.setVisibility(0);
		coverImage.setOnClickListener(contentClickListener);
		nameText.setOnClickListener(contentClickListener);
		likeText.setOnClickListener(interestClickListener);
		likeNumText.setOnClickListener(interestClickListener);
		likeButton.setOnClickListener(likeClickListener);
	}

	public final View getView()
	{
		return itemView;
	}

	public final void setCoverCache(HashMap<Integer, SoftReference<Bitmap>> hashmap)
	{
		coverCache = hashmap;
	}

	public final void bind(JsonUserLoveGroup jsonuserlovegroup)
	{
		group = jsonuserlovegroup;
		nameText.setText((new StringBuilder()).append(jsonuserlovegroup.getGroupName()).toString());
		likeNumText.setText((new StringBuilder()).append(jsonuserlovegroup.getLoveNum()).toString());
		// The background reflects the flag at bind time; unliking does not change it here.
		if(jsonuserlovegroup.getIsLove() == 1)
			likeButton.setBackgroundResource(R.drawable.personal_like_down);
		else
			likeButton.setBackgroundResource(R.drawable.personal_like_up);
		// With no cache set, the cover image is not touched at all.
		if(coverCache != null)
			if(coverCache.get(Integer.valueOf(jsonuserlovegroup.getId())) != null && coverCache.get(Integer.valueOf(jsonuserlovegroup.getId())).get() != null)
			{
				// Cached bitmaps are stored unrounded and rounded with radius 8 on each bind.
				Bitmap bitmap1 = ImageUtil.toRoundedBitmap(coverCache.get(Integer.valueOf(jsonuserlovegroup.getId())).get(), 8);
				coverImage.setImageBitmap(bitmap1);
			} else
			{
				// A cleared soft reference is dropped, then the cover is reloaded from disk and
				// cached again.
				if(coverCache.get(Integer.valueOf(jsonuserlovegroup.getId())) != null && coverCache.get(Integer.valueOf(jsonuserlovegroup.getId())).get() == null)
					coverCache.remove(Integer.valueOf(jsonuserlovegroup.getId()));
				String s = jsonuserlovegroup.getCoverPic();
				if(FileStorage.isCachedFile(s))
				{
					// Both sides use coverSize, the default cover's width measured in the
					// constructor.
					Bitmap bitmap = (new ImageUtil()).loadCachedBitmap(s, coverSize, coverSize);
					SoftReference softreference = new SoftReference(bitmap);
					coverCache.put(Integer.valueOf(jsonuserlovegroup.getId()), softreference);
					Bitmap bitmap2 = ImageUtil.toRoundedBitmap(bitmap, 8);
					coverImage.setImageBitmap(bitmap2);
				} else
				{
					coverImage.setImageResource(R.drawable.personal_groups_default);
				}
			}
	}

	/**
	 * Dismisses the dialog stored by the like listener; before any unlike it is null.
	 */
	protected final void hideProgress()
	{
		((AbstractTemplateActivity)context).dismissDialog(progressDialog);
	}

	private int coverSize;
	View.OnClickListener likeClickListener;
	View.OnClickListener emptyClickListener;
	View.OnClickListener interestClickListener;
	View.OnClickListener contentClickListener;
	Button likeButton;
	private HashMap<Integer, SoftReference<Bitmap>> coverCache;
	Context context;
	/**
	 * Read by every listener when clicked, so it must be set by bind first.
	 */
	JsonUserLoveGroup group;
	private ProgressDialog progressDialog;
	private View itemView;
	private ImageView coverImage;
	private TextView nameText;
	private TextView likeText;
	private TextView likeNumText;
}
