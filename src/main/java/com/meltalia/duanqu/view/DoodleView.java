/*
 * Freehand drawing surface: each touch stroke is built as a smoothed Path while the finger moves,
 * drawn live over an offscreen bitmap, and painted into that bitmap on release so earlier strokes
 * stay. The bitmap, its canvas, the path and both paints are created in onSizeChanged.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DoodleView extends View {

	private Paint paint;
	private Canvas canvas;
	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Path path;
	private float lastX;
	private float lastY;
	
	public DoodleView(Context context) {
		super(context);
	}
	public DoodleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public DoodleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w,h,oldw,oldh);
		// A non-positive size creates nothing; onDraw then draws nothing until a real size
		// arrives.
		if(w<=0||h<=0){
			return;
		}
		// Each resize allocates a fresh bitmap, so strokes drawn at the previous size are dropped.
		bitmap=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas=new Canvas(bitmap);
		path=new Path();
		bitmapPaint=new Paint(Paint.DITHER_FLAG);
		// No colour or width is set, so the Paint defaults apply.
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	protected void onDraw(Canvas canvas){
		if(bitmap==null){
			return;
		}
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, paint);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		float x=event.getX();
		float y=event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			//初始化笔画路径
			path.reset();
			path.moveTo(x, y);
			lastX=x;
			lastY=y;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx=Math.abs(x-lastX);
			float dy=Math.abs(y-lastY);
			
			// Moves under 4 px on both axes are skipped without updating lastX/lastY, so jitter
			// accumulates: (10,10) to (12,13) is ignored, to (14,11) is added.
			if(dx>=4||dy>=4){
				// Uses the previous point as control and the midpoint as end, e.g. last (0,0), now
				// (8,4): curve ends at (4,2).
				path.quadTo(lastX, lastY, (lastX+x)/2, (lastY+y)/2);
				lastX=x;
				lastY=y;
				}
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
			// Commits the stroke into the bitmap, then clears the path so it is drawn once, from
			// the bitmap.
			path.lineTo(lastX, lastY);
			canvas.drawPath(path, paint);
			path.reset();
			invalidate();
			break;
		default:
		}
		return true;
	}
}
