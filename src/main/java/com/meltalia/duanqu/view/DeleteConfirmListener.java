/*
 * Confirmation handler for deleting a created group: it shows a deleting progress dialog, stores
 * it on the item for hideProgress, then runs DeleteGroupTask with the bound group's id.
 */
package com.meltalia.duanqu.view;

import android.content.DialogInterface;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;

final class DeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    DeleteConfirmListener(PersonalCreatedGroupItem groupItem)
    {
        item = groupItem;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        item.progressDialog = ((AbstractTemplateActivity)item.context).showProgressDialog(R.string.deleting);
        i = item.group.getId();
        (new DeleteGroupTask(item, i)).execute(new Void[0]);
    }

    private final PersonalCreatedGroupItem item;
}
