/*
 * Holds a ShareMenuHelper, a load-finished listener and a content item so it can serve as a dialog
 * click handler. Its click handler only reads the content's id and has no further effect.
 */
package com.meltalia.duanqu.util;

import android.content.DialogInterface;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;

final class ContentActionListener
  implements DialogInterface.OnClickListener
{
  final ShareMenuHelper owner;
  final LoadFinishedListener listener;
  final AbstractJsonContent content;

  ContentActionListener(ShareMenuHelper paramShareMenuHelper, LoadFinishedListener paramLoadFinishedListener, AbstractJsonContent paramAbstractJsonContent)
  {
    this.owner = paramShareMenuHelper;
    this.listener = paramLoadFinishedListener;
    this.content = paramAbstractJsonContent;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.content.getId();
  }
}
