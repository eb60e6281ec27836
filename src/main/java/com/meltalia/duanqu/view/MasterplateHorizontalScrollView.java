/*
 * A horizontal pager that moves its content by rewriting its own left padding instead of
 * scrolling. While a finger moves, the padding follows it. On release, a swipe of more than 10 px
 * commits one pageStep and updates currentPage; otherwise the padding snaps back to savedPadding.
 * savedPadding is the shared base each touch starts from. The canScrollLeft and canScrollRight
 * flags stop paging at either end until a swipe in the other direction clears them.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MasterplateHorizontalScrollView extends LinearLayout{

    private Context context;
    private int currentPage;
    private int savedPadding;
    private int lastPadding;
    private int minPadding;
    private LinearLayout container;
    private HorizontalSelectListener selectListener;
    private HorizontalScrollListener scrollListener;
    private float touchDownX = 0;
    private int contentWidth = 320;     //滑动区域总宽度
    private int pageStep = 200;         //每页的宽度
    private int itemHeight = 80;        //每个item的高度
    private int itemPadding = 10;       //每个item的间距
    private List<Integer> pageIds;
    private boolean canScrollRight = true;
    private boolean canScrollLeft = true;


    public MasterplateHorizontalScrollView(Context context) {
        super(context);
        this.pageIds = new ArrayList<Integer>();
        this.init(context);
    }

    public MasterplateHorizontalScrollView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        this.pageIds = new ArrayList<Integer>();
        this.init(context);
    }

    /**
     * Replaces the view's own id with the page id at currentPage, so pageIds must hold an entry at
     * that position.
     */
    @Override
    public int getId() {
        return pageIds.get(currentPage);
    }
    final class HorizontalTouchListener implements View.OnTouchListener{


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
            // A padding that is neither lastPadding nor exactly one pageStep from savedPadding is
            // left over from an unfinished drag, so it is reset. Otherwise the current padding
            // becomes the base for this touch.
            if (lastPadding != getPaddingLeft() && Math.abs(getPaddingLeft() - savedPadding) != pageStep) {
                setPadding(savedPadding, 0, 0, 0);
            }else{
                savedPadding = getPaddingLeft();
            }
        }

        private void onUp(View view, float activeX){
            if(touchDownX - activeX > 10 ){
                canScrollLeft = true;
                if(canScrollRight){
                    setPadding(savedPadding - pageStep, 0, 0, 0);
                    currentPage++;


                    // The right end is reached once the padding lies one step past minPadding for
                    // each extra page. For example, with minPadding 0, pageStep 200 and three page
                    // ids, that is -400, reached after two left swipes starting from 0.
                    if(getPaddingLeft() == (minPadding - ((pageIds.size()-1)*pageStep))){
                        canScrollRight = false;
                    }
                }else{
                    if(getPaddingLeft() != savedPadding)
                        setPadding(savedPadding, 0, 0, 0);
                }
            }else if(activeX - touchDownX > 10){
                canScrollRight = true;
                // A right swipe is also refused if it would push the padding above minPadding,
                // which marks the left end.
                if(canScrollLeft && savedPadding + pageStep <= minPadding){
                    setPadding(savedPadding + pageStep, 0, 0, 0);
                    currentPage--;


                    if(getPaddingLeft() == minPadding){
                        canScrollLeft = false;
                    }
                }else{
                    if(getPaddingLeft() != savedPadding)
                        setPadding(savedPadding, 0, 0, 0);
                }
            }else{
                // Moves of 10 px or less count as taps and only restore the base padding.
                if(getPaddingLeft() != savedPadding)
                    setPadding(savedPadding, 0, 0, 0);
            }
        }

        private void onMove(View view, MotionEvent event, float activeX){
            // The padding tracks the finger from savedPadding unless that direction is blocked.
            // For example, a touch down at 300 that is now at 250 gives savedPadding - 50.
            if(activeX - touchDownX < 0 ){
                if(canScrollRight)
                    setPadding(savedPadding - (int)(touchDownX - activeX), 0, 0, 0);

            }else if(activeX - touchDownX > 0 ){
                if(canScrollLeft)
                    setPadding((int)(activeX - touchDownX)+ savedPadding, 0, 0, 0);
            }
        }
    }

    private void init(Context context) {
        // Paging starts at 1, so getId first reads the second page id.
        this.currentPage = 1;
        this.context = context;
        this.container = new LinearLayout(context);
        this.setOnTouchListener(new HorizontalTouchListener());
    }

    public interface HorizontalScrollListener{
    }

    public interface HorizontalSelectListener{
    }

}
