/*
 * Compound view that inflates the download and play progress layout and looks up its progress
 * bars, avatar, play button and time label. Both bar layouts get full width and the pixel height
 * of the progress_bg drawable, measured by decoding it once. Both constructors run the same setup,
 * and the inflated layout is added to fill this view.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.EmptyMarker;

public class DownloadPlayProgressView extends LinearLayout{

	private AbstractJsonContent content;
	private ImageView downloadProgressView;
	private ImageView playProgressView;
	private ImageView creatorHeadView;
	private TextView timeText;
	private ImageView playView;
	private FrameLayout progressLayout;
	private EmptyMarker marker;
	//视图建构函数（如通过xml等布局文件创建时）
	public DownloadPlayProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	//构造函数
	public 	DownloadPlayProgressView(Context context) {
		super(context);
		init();
	}
	private void init(){
		// Inflated without a parent; its size comes from the params given to addView below.
		View rootView =LayoutInflater.from(getContext()).inflate(
				R.layout.download_play_progress_view, null);
		//进度条、头像及播放按钮
		playProgressView=(ImageView)rootView.findViewById(R.id.current_play_progress);
		downloadProgressView=(ImageView)rootView.findViewById(R.id.current_download_progress);
		creatorHeadView=(ImageView)rootView.findViewById(R.id.creater_head_iv);
		playView=(ImageView)rootView.findViewById(R.id.play_iv);
		playView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
			}
		});
		timeText=(TextView)rootView.findViewById(R.id.time_tv);
		
		// Decoded only to read its height; recycle frees the pixels straight away.
		Bitmap bg = BitmapFactory.decodeResource(this.getResources(),R.drawable.progress_bg);  
        int height=bg.getHeight();
        bg.recycle(); 
		// One params object is shared by both bar layouts, so they always get the same width and
		// height.
		FrameLayout.LayoutParams layP=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,height);	
		LinearLayout downloadLayout =(LinearLayout) rootView.findViewById(R.id.download_layout);
		downloadLayout.setLayoutParams(layP);
		LinearLayout playLayout =(LinearLayout) rootView.findViewById(R.id.play_layout);
		playLayout.setLayoutParams(layP);
		progressLayout=(FrameLayout) rootView.findViewById(R.id.progress_layout);
		addView(rootView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));	
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
			}
		});
	}
}
