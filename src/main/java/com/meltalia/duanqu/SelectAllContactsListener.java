package com.meltalia.duanqu;

import android.widget.CompoundButton;


final class SelectAllContactsListener
    implements CompoundButton.OnCheckedChangeListener
{

    final InviteFriendsActivity this$0;

    SelectAllContactsListener(InviteFriendsActivity activity)
    {
        this$0 = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // Checking marks every contact and switches to the checked drawable. Unchecking clears the
        // whole selection, not only what select-all added.
        if(flag)
        {
            this$0.selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_down_bg);
            this$0.contactAdapter.selectAll();
            this$0.contactAdapter.notifyDataSetChanged();
        } else
        {
            this$0.selectAllCheckBox.setButtonDrawable(R.drawable.checkbox_bg);
            this$0.contactAdapter.clearSelection();
            this$0.contactAdapter.notifyDataSetChanged();
        }
    }
}
