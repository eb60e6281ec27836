/*
 * Deletes a content item on the server and, if the server agrees, from local storage. onClick
 * shows a progress dialog and starts an AsyncTask. doInBackground sends a removeContent request
 * with the content and group ids and parses the reply into ReturnSimpleInfo. onPostExecute closes
 * the dialog and acts on the result code. The context must be an AbstractTemplateActivity, because
 * both showing and dismissing the dialog go through that cast.
 */
package com.meltalia.duanqu.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.google.gson.Gson;

final class DeleteContentListener
  implements DialogInterface.OnClickListener
{
  final ShareMenuHelper owner;
  final Context context;
  final AbstractJsonContent content;
  final LoadFinishedListener listener;

  DeleteContentListener(ShareMenuHelper paramShareMenuHelper, Context paramContext, AbstractJsonContent paramAbstractJsonContent, LoadFinishedListener paramLoadFinishedListener)
  {
    this.owner = paramShareMenuHelper;
    this.context = paramContext;
    this.content = paramAbstractJsonContent;
    this.listener = paramLoadFinishedListener;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    final ProgressDialog localProgressDialog = ((AbstractTemplateActivity)this.context).showProgressDialog(R.string.deleting);
    // The request runs on a background thread; the dialog and the toasts are handled in
    // onPostExecute on the main thread.
    new AsyncTask()
    {
      protected final Object doInBackground(Object[] paramAnonymousArrayOfObject)
      {
        Context localContext = DeleteContentListener.this.context;
        // Both ids are sent as decimal strings. The content's group must be non-null, because its
        // id is read here.
        int i = DeleteContentListener.this.content.getId();
        int j = DeleteContentListener.this.content.getGroup().getId();
        String str = ServiceLocator.getServiceUrl("contentService");
        RequestInfo localRequestInfo = new RequestInfo();
        Gson localGson = GsonFactory.createGson();
        localRequestInfo.addProperty("contentId", "" + i);
        localRequestInfo.addProperty("groupId", "" + j);
        // The user field joins AppState.userId and the device info with "|", as every request does.
        String str12 = localRequestInfo.getRequestXml(AppState.userAccount,
            AppState.userId + "|" + AppState.deviceInfo, str, "removeContent", "content");
        String str13 = RequestExecutor.requestAndParse(localContext, str, str12);
        Object localObject;
        // The reply is trimmed before Gson parses it. A null reply from requestAndParse is passed
        // on as null, and onPostExecute then only closes the dialog.
        if (str13 != null)
          localObject = localGson.fromJson(str13.trim(), ReturnSimpleInfo.class);
        else
          localObject = null;
        return localObject;
      }

      protected final void onPostExecute(Object paramAnonymousObject)
      {
        ReturnSimpleInfo localReturnSimpleInfo = (ReturnSimpleInfo)paramAnonymousObject;
        super.onPostExecute(localReturnSimpleInfo);
        ((AbstractTemplateActivity)DeleteContentListener.this.context).dismissDialog(localProgressDialog);
        // The progress dialog is dismissed before the result is checked, so it also closes when
        // the reply is null or reports an error.
        if (localReturnSimpleInfo != null)
        {
          // SUCCESS and NOT_INVALID both remove the item locally and call onLoadFinished. They
          // differ only in the toast: content_already_delete for SUCCESS, group_deleted for
          // NOT_INVALID.
          if (localReturnSimpleInfo.getResult() == ResultCode.SUCCESS.getCode()) {
              ShareMenuHelper.removeLocalContent(DeleteContentListener.this.context, DeleteContentListener.this.content);
              if (DeleteContentListener.this.listener != null)
              {
                LoadFinishedListener i = DeleteContentListener.this.listener;
                DeleteContentListener.this.content.getId();
                i.onLoadFinished();
              }
              // A duration of 0 is Toast.LENGTH_SHORT.
              Toast.makeText(DeleteContentListener.this.context, DeleteContentListener.this.context.getString(R.string.content_already_delete), 0).show();
            }

           else if (localReturnSimpleInfo.getResult() == ResultCode.NOT_INVALID.getCode())
            {
              ShareMenuHelper.removeLocalContent(DeleteContentListener.this.context, DeleteContentListener.this.content);
                if (DeleteContentListener.this.listener != null)
                {
                  LoadFinishedListener i = DeleteContentListener.this.listener;
                  DeleteContentListener.this.content.getId();
                  i.onLoadFinished();
                }
                Toast.makeText(DeleteContentListener.this.context, DeleteContentListener.this.context.getString(R.string.group_deleted), 0).show();
              }

          else
          {
            // Any other result code shows the server's own message. It leaves the local stores
            // alone and does not call onLoadFinished.
            Toast.makeText(DeleteContentListener.this.context, localReturnSimpleInfo.getMsg(), 0).show();
            if (DeleteContentListener.this.listener != null)
            {
              DeleteContentListener.this.content.getId();
            }
          }
        }
      }
    }
    .execute(new Object[0]);
  }
}
