package com.meltalia.duanqu.view;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog. It only cancels the dialog, and nothing is deleted.
 */
final class CancelDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    CancelDialogListener(PersonalGroupItem2 personalgroupitem2)
    {
        item = personalgroupitem2;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }

    private final PersonalGroupItem2 item;
}
