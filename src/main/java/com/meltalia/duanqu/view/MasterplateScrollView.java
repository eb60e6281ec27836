/*
 * A carousel of image items laid side by side, with one item centred; a swipe shifts the row by
 * one item width through the left padding. configure must run first: it derives the centring
 * padding from the visible width and the item width, sets the item width used by addItem, and
 * resets to the first item. addItem appends items and records their indexes. The touch listener
 * drags, commits or snaps back, and reports taps to ChildClickListener, whose handler can read the
 * current item's index through getId.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MasterplateScrollView extends LinearLayout {
    private int currentPage;
    private int savedPadding;
    private int centerPadding;
    private int minPadding;
    private int lastPadding;    
    private Context context;
    private ChildClickListener childClickListener;
    private ScrollListener scrollListener;
    private float touchDownX = 0;
    private int topPadding = 15;
    private int contentWidth = 320;     //滑动区域总宽度
    private int pageStep = 200;         //每页的宽度
    private int itemHeight = 80;        //每个item的高度
    private int itemPadding = 10;       //每个item的间距
    private List<Integer> itemIds;
    private List<Integer> pageOffsets;

    public MasterplateScrollView(Context context) {
        super(context);
        this.itemIds = new ArrayList<Integer>();
        this.pageOffsets = new ArrayList<Integer>();
        this.init(context);
    }

    public MasterplateScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.itemIds = new ArrayList<Integer>();
        this.pageOffsets = new ArrayList<Integer>();
        this.init(context);
    }
    
    final class TouchListener implements View.OnTouchListener{
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            boolean ret = false;
            float activeX = event.getX();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    this.onDown(view, event);
                    ret = true;
                    break;
                case MotionEvent.ACTION_UP:
                    this.onUp(view, activeX);
                    ret = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.onMove(view, event, activeX);
                    ret = true;
                    break;
            }
            return ret;
        }
        
        private void onDown(View view, MotionEvent event){
            touchDownX = event.getX();
            // lastPadding is the padding with the first item centred, so a touch there always
            // keeps it as the base. Any other padding that is not exactly one step from
            // savedPadding is a stray drag and is undone.
            if (lastPadding != getPaddingLeft() && Math.abs(getPaddingLeft() - savedPadding) != pageStep) {
                setPadding(savedPadding, topPadding, 0, 0);
            }else{
                savedPadding = getPaddingLeft();
            }
        }
        
        private void onUp(View view, float activeX){
            if(touchDownX - activeX > 10 ){
                // Swipes go forward only while a later item exists, so the last item is the furthest
                // reachable.
                if(currentPage < itemIds.size() - 1){
                    setPadding(savedPadding - pageStep, topPadding, 0, 0);
                    currentPage++;
                }else{
                    if(getPaddingLeft() != savedPadding)
                        setPadding(savedPadding, topPadding, 0, 0);
                }
            }else if(activeX - touchDownX > 10){
                // Going back stops at index 0, mirroring the forward limit.
                if(currentPage > 0){
                    setPadding(savedPadding + pageStep, topPadding, 0, 0);
                    currentPage--;
                }else{
                    if(getPaddingLeft() != savedPadding)
                        setPadding(savedPadding, topPadding, 0, 0);
                }
            }else{
                // A touch that moved 10 px or less is a tap. The view passed on is this scroll
                // view itself, because the listener is attached to it, not to the tapped item.
                if(getPaddingLeft() != savedPadding)
                    setPadding(savedPadding, topPadding, 0, 0);
                if(null != childClickListener)
                    childClickListener.onChildClick(view);
            }
        }
        
        private void onMove(View view, MotionEvent event, float activeX){
            if(activeX - touchDownX < 0 ){
                if(currentPage < 19)
                    setPadding(savedPadding - (int)(touchDownX - activeX), topPadding, 0, 0);
                
            }else if(activeX - touchDownX > 0 ){
                if(currentPage > 0)
                    setPadding((int)(activeX - touchDownX)+ savedPadding, topPadding, 0, 0);
            }
        }
    }
    
    public final void setChildClickListener(ChildClickListener listener){
        childClickListener = listener;
    }
    
    @Override
    public int getId(){
        // Returns the index passed to addItem for the centred item, not a view id, and needs an
        // item at currentPage.
        return this.itemIds.get(this.currentPage);
    }
    
    public final void configure(int scrollWidth, int itemWidth, int itemPadding){
        this.itemPadding = itemPadding;
        this.contentWidth = scrollWidth;
        this.pageStep = itemWidth;
        // From here on, items are as tall as their content instead of the default 80.
        this.itemHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        // For example, scrollWidth 320 and itemWidth 200 give centerPadding 60, minPadding -140
        // and lastPadding 60. The first item then spans 60 to 260 of the 320 px, and the second is
        // centred at a padding of -140.
        centerPadding = (contentWidth - pageStep)/2;
        minPadding = -(pageStep - centerPadding);
        lastPadding = minPadding + pageStep;
        setPadding(lastPadding, this.topPadding, 0, 0);  //居中
        this.currentPage = 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }
      
    private void init(Context context){
        this.context = context;
        this.setOnTouchListener(new TouchListener());
    }

    /**
     * Each item is pageStep wide, so one swipe moves exactly one item. index is stored as the
     * image's tag and appended to itemIds, so item positions follow call order whatever index
     * values are passed.
     */
    public final void addItem(int resId, int index){
        LinearLayout itemContainer = new LinearLayout(this.context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(pageStep, this.itemHeight);
        ImageView item = new ImageView(this.context);
        item.setTag(index);
        item.setBackgroundDrawable(null);
        item.setImageResource(resId);
        itemContainer.addView(item, containerParams);
        itemContainer.setPadding(this.itemPadding, this.topPadding, this.itemPadding, 0);
        addView(itemContainer, pageParams);
        itemIds.add(index);
    }
    
    public interface ScrollListener{
    }
    
    public interface ChildClickListener{
        boolean onChildClick(View container);
    }
}
