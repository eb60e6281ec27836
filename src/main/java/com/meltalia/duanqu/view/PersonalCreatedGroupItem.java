/*
 * One row of the user's created-groups list: the constructor inflates the row, measures the cover
 * size and wires four click listeners, and bind fills the row from a JsonGroup. Every listener and
 * isCreator read the group field, so bind must run before the row can be clicked. Deleting goes
 * through a confirm dialog whose DeleteConfirmListener writes progressDialog back onto this item;
 * hideProgress later dismisses it. Covers pass through an optional shared cache keyed by group id,
 * then a cached file on disk, then the default drawable. The context is cast to
 * AbstractTemplateActivity and Activity, so it must be one.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.InterestedInMeActivity;
import com.meltalia.duanqu.MembersManagementActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.SeeMembersActivity;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class PersonalCreatedGroupItem
{
    public PersonalCreatedGroupItem(Context context)
    {

        coverSize = 0;
        // Only the creator gets the confirm dialog; for anyone else the button click is ignored.
        deleteClickListener = new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                if(isCreator())
                    (new android.app.AlertDialog.Builder(context)).setTitle(context.getString(R.string.delete)).setMessage(context.getString(R.string.sure_to_delete_group)).setPositiveButton(context.getString(R.string.sure), new DeleteConfirmListener(PersonalCreatedGroupItem.this)).setNegativeButton(context.getString(R.string.cancle), new CancelDialogListener(PersonalCreatedGroupItem.this)).create().show();
            }
        };
        // The same "groupId" extra goes to a management screen for the creator or a read-only
        // member list for others.
        manageClickListener = new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                if(isCreator())
                {
                    Intent intent = new Intent(context, MembersManagementActivity.class);
                    intent.putExtra("groupId", group.getId());
                    context.startActivity(intent);
                } else
                {
                    Intent intent1 = new Intent(context, SeeMembersActivity.class);
                    intent1.putExtra("groupId", group.getId());
                    context.startActivity(intent1);
                }
            }
        };
        // A group id of 0 is treated as missing data, so no screen is opened for it.
        interestClickListener = new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                if(!NetworkUtil.isNetworkAvailable(context))
                    Toast.makeText(context, R.string.no_network, 0).show();
                else
                if(group.getId() == 0)
                    Toast.makeText(context, context.getString(R.string.find_data_false), 0).show();
                else
                {
                    Intent intent = new Intent(context, InterestedInMeActivity.class);
                    intent.putExtra("groupId", group.getId());
                    intent.putExtra("titleText", context.getString(R.string.love_group_in_me_title));
                    ((Activity)context).startActivity(intent);
                }
            }
        };
        // Request code 0 lets the hosting activity receive the content list's result.
        contentClickListener = new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                if(!NetworkUtil.isNetworkAvailable(context))
                {
                    Toast.makeText(context, R.string.no_network, 0).show();
                } else
                {
                    Intent intent = new Intent(context, GroupContentListActivity.class);
                    intent.putExtra("groupId", group.getId());
                    ((Activity)context).startActivityForResult(intent, 0);
                }
            }
        };
        this.context = context;
        // The default cover is decoded only to read its width, then recycled; covers from disk are
        // loaded as coverSize by coverSize squares of that width.
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.personal_groups_default);
        coverSize = bitmap.getWidth();
        bitmap.recycle();
        itemView = LayoutInflater.from(context).inflate(R.layout.personal_list_view_item, null);
        ((ViewGroup)itemView).setDescendantFocusability(0x60000);
        coverImage = (ImageView)itemView.findViewById(R.id.personal_groups_cover);
        nameText = (TextView)itemView.findViewById(R.id.personal_groups_name);
        likeText = (TextView)itemView.findViewById(R.id.personal_groups_like);
        likeNumText = (TextView)itemView.findViewById(R.id.personal_groups_like_num);
        manageText = (TextView)itemView.findViewById(R.id.personal_groups_manage);
        privateIcon = (ImageView)itemView.findViewById(R.id.is_peivate_group);
        // The private-group icon starts hidden; bind shows it only when getIsPrivate() is 1.
        privateIcon.setVisibility(8);
        coverImage.setOnClickListener(contentClickListener);
        nameText.setOnClickListener(contentClickListener);
        likeText.setOnClickListener(interestClickListener);
        likeNumText.setOnClickListener(interestClickListener);
        manageText.setOnClickListener(manageClickListener);
        itemView.findViewById(R.id.personal_groups_btn).setOnClickListener(deleteClickListener);
    }

    public final View getView()
    {
        return itemView;
    }

    public final void setCoverCache(HashMap<Integer, SoftReference<Bitmap>> hashmap)
    {
        coverCache = hashmap;
    }

    public final void bind(JsonGroup jsongroup)
    {
        group = jsongroup;
        // Appending to a StringBuilder turns the value into text, so a numeric love count or a
        // null name still gives a string.
        nameText.setText((new StringBuilder()).append(jsongroup.getGroupName()).toString());
        likeNumText.setText((new StringBuilder()).append(jsongroup.getLoveNum()).toString());
        // Choosing the label calls isCreator, which needs the group assigned above.
        if(isCreator())
        {
            manageText.setText(R.string.members_manager);
        } else
        {
            manageText.setText(R.string.see_members);
        }
        if(jsongroup.getIsPrivate() == 1)
            privateIcon.setVisibility(0);
        else
            privateIcon.setVisibility(8);
        // With no cache set, the cover is left as it was, so a reused row may keep the previous
        // group's image.
        if(coverCache != null)
            if(coverCache.get(Integer.valueOf(jsongroup.getId())) != null && coverCache.get(Integer.valueOf(jsongroup.getId())).get() != null)
            {
                // The cache holds the unrounded bitmap; rounding with radius 8 is redone on every
                // bind.
                Bitmap bitmap1 = ImageUtil.toRoundedBitmap(coverCache.get(Integer.valueOf(jsongroup.getId())).get(), 8);
                coverImage.setImageBitmap(bitmap1);
            } else
            {
                // A soft reference the garbage collector has cleared is removed before reloading,
                // so the map never keeps dead entries for this id.
                if(coverCache.get(Integer.valueOf(jsongroup.getId())) != null && coverCache.get(Integer.valueOf(jsongroup.getId())).get() == null)
                    coverCache.remove(Integer.valueOf(jsongroup.getId()));
                String s = jsongroup.getCoverPic();
                if(FileStorage.isCachedFile(s))
                {
                    // Loaded at coverSize on both sides, e.g. a 120-pixel-wide default cover gives
                    // a 120 by 120 request.
                    Bitmap bitmap = (new ImageUtil()).loadCachedBitmap(s, coverSize, coverSize);
                    SoftReference softreference = new SoftReference(bitmap);
                    coverCache.put(Integer.valueOf(jsongroup.getId()), softreference);
                    Bitmap bitmap2 = ImageUtil.toRoundedBitmap(bitmap, 8);
                    coverImage.setImageBitmap(bitmap2);
                } else
                {
                    coverImage.setImageResource(R.drawable.personal_groups_default);
                }
            }
    }

    /**
     * When AppState.settingValue is 0, the value from AppState.getSmsSetting is compared instead. This
     * needs a bound group with a non-null creator.
     */
    private boolean isCreator()
    {
        int i = AppState.settingValue;
        if(i == 0)
            i = AppState.getSmsSetting(context);
        return i == group.getCreator().getUserId();
    }

    /**
     * Dismisses the dialog that DeleteConfirmListener stored; calling it before a delete was
     * confirmed passes a null dialog.
     */
    protected final void hideProgress()
    {
        ((AbstractTemplateActivity)context).dismissDialog(progressDialog);
    }

    private int coverSize;
    View.OnClickListener deleteClickListener;
    /**
     * Package-visible so DeleteConfirmListener can set it from outside this class.
     */
    ProgressDialog progressDialog;
    View.OnClickListener manageClickListener;
    View.OnClickListener interestClickListener;
    View.OnClickListener contentClickListener;
    /**
     * Set only by bind; the listeners and isCreator read it at click time, not at bind time.
     */
    JsonGroup group;
    Context context;
    /**
     * Supplied by the caller through setCoverCache; soft references let cover bitmaps be reclaimed
     * under memory pressure.
     */
    private HashMap<Integer, SoftReference<Bitmap>> coverCache;
    private View itemView;
    private ImageView coverImage;
    private TextView nameText;
    private TextView likeText;
    private TextView likeNumText;
    private TextView manageText;
    private ImageView privateIcon;
}
