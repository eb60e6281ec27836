package com.meltalia.duanqu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;


final class SearchResultTouchListener
    implements View.OnTouchListener
{

    final InviteFriendsActivity.SearchResultAdapter this$1;
    final CheckBox val$sCB;
    final String val$sKey;

    SearchResultTouchListener(InviteFriendsActivity.SearchResultAdapter adapter, CheckBox checkbox, String key)
    {
        this$1 = adapter;
        val$sCB = checkbox;
        val$sKey = key;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Only ACTION_DOWN toggles, so one tap flips the box once. Returning true for every event
        // keeps the checkbox's own click handling from toggling it back.
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            boolean flag;
            if(val$sCB.isChecked())
            {
                flag = false;
            } else
            {
                flag = true;
            }
            val$sCB.setChecked(flag);
            // Track the selection under the key itself
            if(flag)
            {
                // Selecting the same key again overwrites one entry, so each key is held at most
                // once.
                this$1.selectedKeys.put(val$sKey, val$sKey);
            } else
            {
                this$1.selectedKeys.remove(val$sKey);
            }
        }
        return true;
    }
}
