/*
 * Toggles a search-result row's checkbox on ACTION_DOWN and mirrors the new state in the adapter's
 * selectedKeys map: the key is added when the row becomes checked and removed when it becomes
 * unchecked. The listener returns true for every event, so the row's other touch handling never
 * sees it and each press toggles exactly once.
 */
package com.meltalia.duanqu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;


final class SearchResultTouchListener
    implements View.OnTouchListener
{

    final InviteFriendsActivity.SearchResultAdapter adapter;
    final CheckBox checkBox;
    final String key;

    SearchResultTouchListener(InviteFriendsActivity.SearchResultAdapter adapter, CheckBox checkbox, String key)
    {
        this.adapter = adapter;
        checkBox = checkbox;
        this.key = key;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
        {
            boolean flag;
            if(checkBox.isChecked())
            {
                flag = false;
            } else
            {
                flag = true;
            }
            checkBox.setChecked(flag);
            // Track the selection under the key itself
            if(flag)
            {
                adapter.selectedKeys.put(key, key);
            } else
            {
                adapter.selectedKeys.remove(key);
            }
        }
        return true;
    }
}
