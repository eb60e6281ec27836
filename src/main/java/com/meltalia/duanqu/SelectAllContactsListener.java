/*
 * Reacts to the select-all checkbox. When it is checked, it swaps in the pressed drawable and
 * selects every contact; when it is unchecked, it restores the normal drawable and clears the
 * selection. Either way the contact list is redrawn so each row's checkbox follows.
 */
package com.meltalia.duanqu;

import android.widget.CompoundButton;


final class SelectAllContactsListener
    implements CompoundButton.OnCheckedChangeListener
{

    final InviteFriendsActivity activity;

    SelectAllContactsListener(InviteFriendsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            activity.selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_down_bg);
            activity.contactAdapter.selectAll();
            activity.contactAdapter.notifyDataSetChanged();
        } else
        {
            activity.selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_bg);
            activity.contactAdapter.clearSelection();
            activity.contactAdapter.notifyDataSetChanged();
        }
    }
}
