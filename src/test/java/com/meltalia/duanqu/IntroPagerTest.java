package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.meltalia.duanqu.view.MyScrollLayout;

import org.junit.Test;

/** First-run intro: the dots jump between pages, a swipe turns the page, and one past the last opens the main tabs. */
public class IntroPagerTest extends JobTest {

    @Test
    public void swipingPastTheLastPageOpensTheMainTabs() {
        SwitchViewDemoActivity activity = open(SwitchViewDemoActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        MyScrollLayout pager = (MyScrollLayout) activity.findViewById(R.id.ScrollLayout);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.llayout);

        swipe(pager, 0.8f, 0.2f);
        assertEquals(1, pager.getCurrentPage());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        dots.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentPage());
        assertEquals(4 * pager.getWidth(), pager.getScrollX());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        swipe(pager, 0.8f, 0.2f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void swipe(MyScrollLayout pager, float from, float to) {
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float fromX = pager.getWidth() * from;
        float toX = pager.getWidth() * to;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
