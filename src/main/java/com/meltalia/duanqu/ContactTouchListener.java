/*
 * Forwards every touch on one contact row to the adapter's onItemTouch, along with the row's
 * contact, checkbox and position captured when the listener was built. Whatever onItemTouch
 * returns decides whether the touch is consumed.
 */
package com.meltalia.duanqu;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.meltalia.duanqu.data.ContactInfo;


final class ContactTouchListener
    implements View.OnTouchListener
{

    final InviteFriendsActivity.ContactAdapter adapter;
    final ContactInfo contactInfo;
    final CheckBox checkBox;
    final int position;

    ContactTouchListener(InviteFriendsActivity.ContactAdapter adapter, ContactInfo contactInfo, CheckBox checkBox, int position)
    {
        this.adapter = adapter;
        this.contactInfo = contactInfo;
        this.checkBox = checkBox;
        this.position = position;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        return adapter.onItemTouch(motionevent, contactInfo, checkBox, position);
    }
}
