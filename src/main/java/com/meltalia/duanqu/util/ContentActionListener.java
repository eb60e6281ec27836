package com.meltalia.duanqu.util;

import android.content.DialogInterface;

import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadListener2;

/**
 * Dialog click handler built from the share helper, a load listener and a content item. Each click
 * reads the item's id, so the content must be non-null.
 */
final class ContentActionListener
  implements DialogInterface.OnClickListener
{
  final ShareMenuHelper owner;
  final LoadListener2 listener;
  final AbstractJsonContent content;

  ContentActionListener(ShareMenuHelper paramShareMenuHelper, LoadListener2 paramLoadListener2, AbstractJsonContent paramAbstractJsonContent)
  {
    this.owner = paramShareMenuHelper;
    this.listener = paramLoadListener2;
    this.content = paramAbstractJsonContent;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    LoadListener2 localListener = this.listener;
    this.content.getId();
  }
}
