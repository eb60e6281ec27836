/*
 * Dialog click listener that holds the contact adapter; its onClick takes no action, so a click
 * has only the dialog's own default effect.
 */
package com.meltalia.duanqu;

import android.content.DialogInterface;


final class NumberChoiceDoneListener
    implements DialogInterface.OnClickListener
{

    final InviteFriendsActivity.ContactAdapter adapter;

    NumberChoiceDoneListener(InviteFriendsActivity.ContactAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // No action needed
    }
}
