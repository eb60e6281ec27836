/*
 * Fetches the user's account-binding state from the server, then either opens a login screen for
 * the requested share type or shares the content at once. ShareMenuHelper's share dialog starts
 * the task with a share type of 1, 2 or 3. doInBackground calls ShareApi.getShareState.
 * onPostExecute, on the main thread, stores the three bound flags in the helper and reads them
 * back to decide.
 */
package com.meltalia.duanqu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meltalia.duanqu.QQLoginActivity2;
import com.meltalia.duanqu.RenrenLoginActivity2;
import com.meltalia.duanqu.SinaSkipActivity;
import com.meltalia.duanqu.data.ReturnShareStateInfo;
import com.meltalia.duanqu.data.ShareState;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.util.fans.ShareApi;

final class ShareStateTask extends AsyncTask
{
  /**
   * The helper's bound fields outlive this task, so later tasks started from the same helper see
   * the flags stored here.
   */
  final ShareMenuHelper shareHelper;
  final Context context;
  /**
   * Either 1, 2 or 3 as passed by the share dialog; any other value leads to no action.
   */
  final int shareType;
  final AbstractJsonContent content;

  ShareStateTask(ShareMenuHelper paramShareMenuHelper, Context paramContext, int paramInt, AbstractJsonContent paramAbstractJsonContent)
  {
    this.shareHelper = paramShareMenuHelper;
    this.context = paramContext;
    this.shareType = paramInt;
    this.content = paramAbstractJsonContent;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return ShareApi.getShareState(this.context);
  }

  protected final void onPostExecute(Object paramObject)
  {
    ReturnShareStateInfo localReturnShareStateInfo = (ReturnShareStateInfo)paramObject;
    // A null reply skips everything: no flag changes and nothing opens.
    if (localReturnShareStateInfo != null)
    {
      int i = localReturnShareStateInfo.getResult();
      ShareState localShareState = localReturnShareStateInfo.getObject();
      // The flags are overwritten only on SUCCESS. On any other code the helper keeps its earlier
      // values, which start at 0, so a new helper that gets a failed reply sends the user to the
      // login screen.
      if (i == ResultCode.SUCCESS.getCode())
      {
        this.shareHelper.sinaBound = localShareState.getSina();
        this.shareHelper.renrenBound = localShareState.getRenren();
        this.shareHelper.tencentBound = localShareState.getTencent();
      }
      // A flag of 0 opens that type's login activity with the content as the "content" extra. Any
      // other value calls ShareHelper.shareContent with the id, the content type, the share type
      // and the content.
      if (this.shareType == 2)
        if (this.shareHelper.sinaBound == 0)
        {
          // Only this branch casts the context to Activity, so share type 2 needs an Activity
          // context.
          Intent intent = new Intent(this.context, SinaSkipActivity.class);
          intent.putExtra("content", this.content);
          ((Activity)this.context).startActivity(intent);
        }
        else
        {
          ShareHelper localShareHelper3 = new ShareHelper();
          localShareHelper3.shareContent(this.context, this.content.getId(), this.content.getType(), 2, this.content);
        }
      else if (this.shareType == 1)
        if (this.shareHelper.tencentBound == 0)
        {
          Intent intent = new Intent(this.context, QQLoginActivity2.class);
          intent.putExtra("content", this.content);
          this.context.startActivity(intent);
        }
        else
        {
          ShareHelper localShareHelper2 = new ShareHelper();
          localShareHelper2.shareContent(this.context, this.content.getId(), this.content.getType(), 1, this.content);
        }
      else if (this.shareType == 3)
        if (this.shareHelper.renrenBound == 0) {
          Intent intent = new Intent(this.context, RenrenLoginActivity2.class);
          intent.putExtra("content", this.content);
          this.context.startActivity(intent);
        }
        else{
          ShareHelper localShareHelper1 = new ShareHelper();
          localShareHelper1.shareContent(this.context, this.content.getId(), this.content.getType(), 3, this.content);
        }
    }
  }
}
