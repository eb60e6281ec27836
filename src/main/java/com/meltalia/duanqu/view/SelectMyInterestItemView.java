/*
 * Shows one interest tag as a row with its name, a select icon that toggles the tag's check flag,
 * and a background chosen by the tag's page and position. The constructor inflates the row at the
 * given height and wires the icon. bindTag must run before the icon is tapped, because the click
 * handler reads the bound tag and then rebinds it to refresh the icon.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.tag.JsonTag;

public class SelectMyInterestItemView extends LinearLayout {

	private View itemView;
	private TextView nameView;
	private ImageView selectedView;
	
	private JsonTag tag;
	
	public SelectMyInterestItemView(Context context, int itemHeight) {
		super(context);

		// The layout is inflated without a parent, so the itemHeight params passed to addView set
		// the row's size. Blocking descendant focus lets the row, not its children, take focus.
		itemView = LayoutInflater.from(getContext()).inflate(R.layout.select_my_interest_item_view, null);
		((ViewGroup)itemView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		nameView = (TextView)itemView.findViewById(R.id.tag_name_tv);
		selectedView = (ImageView)itemView.findViewById(R.id.tag_selected_iv);
		
		addView(itemView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight));
		selectedView.setOnClickListener(new OnClickListener(){

			@Override
			public final void onClick(View v) {
				// Flips the flag on the bound JsonTag object itself, so whoever holds that tag
				// sees the change; any value other than "yes" becomes "yes".
				if(tag.getIsCheck().equals("yes")){
					tag.setIsCheck("no");
				}else{
					tag.setIsCheck("yes");
				}
				
				bindTag(tag);
			}
			
		});
	}
	
	/**
	 * getIsCheck() must be non-null. The icon stays visible in both states; only its image
	 * switches between selected and unselected.
	 */
	public final void bindTag(JsonTag tag) {
		this.tag = tag;
		nameView.setText(tag.getTagName());
		if(tag.getIsCheck().equals("yes")){
			selectedView.setVisibility(View.VISIBLE);
			selectedView.setImageResource(R.drawable.tag_select);
		}else{
			selectedView.setVisibility(View.VISIBLE);
			selectedView.setImageResource(R.drawable.tag_unselect);
		}
		
		//设置背景 -- 1~30
		if(tag.getPageNo() == 1){
			// The background is chosen by page 1–5 and index 1–6; for example page 3, index 4
			// gives select_tag_item_bg_34. Any other pair sets nothing, so a reused row keeps the
			// background of its earlier tag.
			if(tag.getIndex() == 1){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_11);
			}else if(tag.getIndex() == 2){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_12);
			}else if(tag.getIndex() == 3){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_13);
			}else if(tag.getIndex() == 4){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_14);
			}else if(tag.getIndex() == 5){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_15);
			}else if(tag.getIndex() == 6){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_16);
			}
		}else if(tag.getPageNo() == 2){
			if(tag.getIndex() == 1){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_21);
			}else if(tag.getIndex() == 2){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_22);
			}else if(tag.getIndex() == 3){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_23);
			}else if(tag.getIndex() == 4){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_24);
			}else if(tag.getIndex() == 5){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_25);
			}else if(tag.getIndex() == 6){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_26);
			}
		}else if(tag.getPageNo() == 3){
			if(tag.getIndex() == 1){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_31);
			}else if(tag.getIndex() == 2){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_32);
			}else if(tag.getIndex() == 3){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_33);
			}else if(tag.getIndex() == 4){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_34);
			}else if(tag.getIndex() == 5){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_35);
			}else if(tag.getIndex() == 6){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_36);
			}
		}else if(tag.getPageNo() == 4){
			if(tag.getIndex() == 1){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_41);
			}else if(tag.getIndex() == 2){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_42);
			}else if(tag.getIndex() == 3){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_43);
			}else if(tag.getIndex() == 4){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_44);
			}else if(tag.getIndex() == 5){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_45);
			}else if(tag.getIndex() == 6){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_46);
			}
		}else if(tag.getPageNo() == 5){
			if(tag.getIndex() == 1){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_51);
			}else if(tag.getIndex() == 2){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_52);
			}else if(tag.getIndex() == 3){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_53);
			}else if(tag.getIndex() == 4){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_54);
			}else if(tag.getIndex() == 5){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_55);
			}else if(tag.getIndex() == 6){
				itemView.setBackgroundResource(R.drawable.select_tag_item_bg_56);
			}
		}
	}

}
