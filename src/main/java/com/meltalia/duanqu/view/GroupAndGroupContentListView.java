/*
 * Inflates a two-button bar and turns input into callbacks: the left button calls onOn and the
 * right button onOff on the ToggleListener, while a touch listener on the whole view reports
 * horizontal drag distances to a CountListener. A drag resets that listener on press, sends
 * per-move deltas while dragging, and sends the total displacement from the press on release. Both
 * listeners are optional and may be set or replaced at any time; null ones are skipped.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.myinterface.CountListener;
import com.meltalia.duanqu.myinterface.ToggleListener;

public class GroupAndGroupContentListView extends LinearLayout {
    private Button leftButton ;
    private Button rightButton ;
    private ToggleListener clickListener ;
    /**
     * X positions in pixels; both are seeded on press with the view's left margin added, and
     * lastTouchX then follows each move.
     */
    private int lastTouchX,touchStartX;    
    private CountListener scrollListener ;

    public GroupAndGroupContentListView(Context context,AttributeSet attrs) {
        super(context,attrs);
        initView(context) ;
    }
    public GroupAndGroupContentListView(Context context) {
        super(context);
        initView(context) ;
    }
    
    public final void setScrollListener(CountListener listener) {
		scrollListener = listener;
	}
    
    public final void setClickListener(ToggleListener listener) {
		clickListener = listener;
	}
    
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context) ;
        View rootView = inflater.inflate(R.layout.group_and_group_content_list_view,null) ;
        leftButton = (Button)rootView.findViewById(R.id.leftBtn) ;
        leftButton.setText("left") ;        
        rightButton = (Button)rootView.findViewById(R.id.rightBtn) ;
        rightButton.setText("right");
        
		leftButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {					
					clickListener.onOn();
				}
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {					
					clickListener.onOff();;
				}
			}
		});
        
        addView(rootView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)) ;    
		// The listener sits on this container, so drags are tracked on its area wherever child
		// views do not consume the touch themselves.
		setOnTouchListener( new GroupTouchListener() );      
    } 
  
    final class GroupTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean retFlag = false;
			int x = (int) motionEvent.getX();

			switch (motionEvent.getAction()) {
			// 按下
			case MotionEvent.ACTION_DOWN:
				// Precondition: this view must sit in a RelativeLayout, since its layout params
				// are cast to RelativeLayout.LayoutParams; any other parent throws
				// ClassCastException here.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				lastTouchX = x + params.leftMargin;
				touchStartX = x + params.leftMargin;
				if (scrollListener != null) {
					scrollListener.onReset();
				} 
				// Returning true for the press claims the gesture, so the following MOVE and UP
				// events reach this listener.
				retFlag = true;
				break;
			// 抬起
			case MotionEvent.ACTION_UP:
				// Reports total travel since the press: with a zero margin, a press at 100 and
				// release at 160 give onCountChanged(60).
				x -= touchStartX;
				if (scrollListener != null) {
					scrollListener.onCountChanged( x );
				}
				retFlag = true;
				break;
			// 拖动
			case MotionEvent.ACTION_MOVE:
				// 仅在paddingLeft未超出视图宽度时通知移动
				if (Math.abs(getPaddingLeft())<=getWidth()) {
					// Delta from the previous event; lastTouchX is updated after the width check,
					// so a skipped move still advances the reference point.
					int movement = x - lastTouchX;
					if (scrollListener != null) {
						scrollListener.onCountUpdated( movement );
					}
				}
				lastTouchX = x;
				retFlag = true;
				break;
			}		
			// Other actions, such as cancel, return false.
			return retFlag;

		}     	
    	
    }
}
