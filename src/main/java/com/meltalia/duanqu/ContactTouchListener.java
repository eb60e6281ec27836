package com.meltalia.duanqu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.meltalia.duanqu.data.ContactInfo;


/**
 * Forwards every touch on a contact row to onItemTouch. The contact, checkbox and position were
 * captured when the row was bound, and onItemTouch's return decides whether the touch is consumed.
 */
final class ContactTouchListener
    implements View.OnTouchListener
{

    final InviteFriendsActivity.ContactAdapter this$1;
    final ContactInfo val$contactInfo;
    final CheckBox val$checkBox;
    final int val$position;

    ContactTouchListener(InviteFriendsActivity.ContactAdapter adapter, ContactInfo contactInfo, CheckBox checkBox, int position)
    {
        this$1 = adapter;
        val$contactInfo = contactInfo;
        val$checkBox = checkBox;
        val$position = position;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return this$1.onItemTouch(motionevent, val$contactInfo, val$checkBox, val$position);
    }
}
