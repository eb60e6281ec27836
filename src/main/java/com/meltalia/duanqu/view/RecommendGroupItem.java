/*
 * One row of the recommended-groups list, inflated in the constructor and filled from a JsonGroup
 * by bind. The like button toggles the group's like flag and count in the model object and redraws
 * the button and count at once; no request is made here. Covers are loaded from the disk cache on
 * every bind, with no in-memory cache, or fall back to the default drawable.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;

public final class RecommendGroupItem {
	
	public RecommendGroupItem(Context context) {
		this.context = context;
		// The default cover is decoded only to measure its width, which sets the square size for
		// loaded covers.
		Bitmap defCover = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.small_recommend_group_cover_default);
		coverSize = defCover.getWidth();
		defCover.recycle();
		itemView = LayoutInflater.from(context).inflate(R.layout.recommend_group_item_view, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		coverImage = (ImageView)itemView.findViewById(R.id.group_cover_iv);
		nameText = (TextView)itemView.findViewById(R.id.group_name_tv);
		likeNumText = (TextView)itemView.findViewById(R.id.love_num_tv);
		likeNumSuffixText = (TextView)itemView.findViewById(R.id.love_num_suffix_tv);
		creatorNameText = (TextView)itemView.findViewById(R.id.creater_name_tv);
		likeButton = (Button)itemView.findViewById(R.id.love_btn);
		
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The flag flips between 0 and 1: 0 becomes 1 and 1 becomes 0, while any other
					// value such as 2 gives (2+1)%2 = 1 and is counted as a new like.
					group.setIsLove((group.getIsLove() + 1) % 2);
					if(group.getIsLove() == 1) {
						group.setLoveNum(group.getLoveNum() + 1);
						likeButton.setBackgroundResource(R.drawable.personal_like_down);
					}
					else {
						// The count is lowered without a floor; updateLikeNum then blanks any
						// value of 0 or below.
						group.setLoveNum(group.getLoveNum() - 1);
						likeButton.setBackgroundResource(R.drawable.personal_like_up);
					}
					// Redraws the count from the changed model, so the text always matches
					// group.getLoveNum().
					updateLikeNum();
			}
		});
	}
	
	public final View getView() {
		return itemView;
	}
	
	private void updateLikeNum() {
		// Only a positive count is shown; INVISIBLE rather than GONE keeps the suffix's space so
		// the row layout does not shift.
		if(group.getLoveNum() > 0) {
			likeNumText.setText("" + group.getLoveNum());
			likeNumSuffixText.setVisibility(View.VISIBLE);
		} else {
			likeNumText.setText("");
			likeNumSuffixText.setVisibility(View.INVISIBLE);
		}
	}
	
	public final void bind(JsonGroup group) {
		this.group = group;
		
		nameText.setText(group.getGroupName());
		
		updateLikeNum();
		
		// Needs a non-null creator on the group.
		creatorNameText.setText(group.getCreator().getNickName());
		
		if(group.getIsLove() == 1)
			likeButton.setBackgroundResource(R.drawable.personal_like_down);
		else
			likeButton.setBackgroundResource(R.drawable.personal_like_up);
		
		String cachePath = group.getCoverPic();
		if(!FileStorage.isCachedFile(cachePath)) {
			coverImage.setImageResource(R.drawable.small_recommend_group_cover_default);
		} else {
			
			ImageUtil img = new ImageUtil();
			// The bitmap is decoded from disk each time bind runs for this row.
			Bitmap cover = img.loadCachedBitmap(cachePath, coverSize, coverSize);
			cover = ImageUtil.toRoundedBitmap(cover, 8);
			coverImage.setImageBitmap(cover);
		}
	}
	
	private int coverSize = 0;
	
	private Context context;
	private View itemView;
	
	private JsonGroup group;
	private ImageView coverImage;
	private TextView nameText;
	private TextView likeNumText;
	private TextView likeNumSuffixText;
	private TextView creatorNameText;
	private Button likeButton;

}
