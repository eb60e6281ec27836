/*
 * Builds the share menu for a content item, carries out the chosen share, and removes deleted
 * content from the app's local stores. showShareDialog first reads the login state into a field
 * under AppState.settingsLock. Item 0 builds a WXMediaMessage through shareWithCount or
 * shareViaWeixin. Items 1 to 3 start ShareStateTask, which writes the server's bound flags back
 * into this helper before choosing between a login screen and ShareHelper. Both message builders
 * choose a picture webpage, an audio webpage or a text message from the content's URLs, and cut
 * the description to maxDescriptionLength. deleteContent hands off to DeleteContentListener, whose
 * accepted results call the static removeLocalContent.
 */
package com.meltalia.duanqu.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.meltalia.duanqu.IncrShareNumService;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.ActivityStack;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.BitmapConverter;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.cache.FindContentCache;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.MyInterestContentDao;
import com.meltalia.duanqu.cache.SideContentCache;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.LoadFinishedListener;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.c_2;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.i;

public final class ShareMenuHelper
{
  /**
   * Snapshot of LoginStateStore.isLoggedIn, taken by showShareDialog before the dialog opens. The
   * item handlers read this copy, so a login that completes while the dialog is showing is only
   * seen when the dialog is opened again.
   */
  private boolean loggedIn;
  /**
   * The three bound flags are written by ShareStateTask only when the server reply is SUCCESS, and
   * they start at 0 for each new helper. A value of 0 sends the user to that account's login
   * screen instead of sharing.
   */
  int sinaBound;
  int renrenBound;
  int tencentBound;
  /**
   * Limit for shared descriptions. A longer description keeps its first 50 characters and gains
   * "...", so an 80-character text becomes 53 characters.
   */
  private int maxDescriptionLength = 50;

  // removes the content from the local stores and notifies the lists
  static void removeLocalContent(Context paramContext, AbstractJsonContent paramAbstractJsonContent)
  {
    int contentId = paramAbstractJsonContent.getId();
    paramAbstractJsonContent.getGroup().getId();
    int result;
    // Each store is opened, cleared of this id and closed in turn while AppState.settingsLock is
    // held, so code that takes the same lock cannot run between these steps.
    synchronized (AppState.settingsLock)
    {
      DynamicContentCache dynamicCache = new DynamicContentCache(paramContext);
      dynamicCache.deleteContent(contentId);
      dynamicCache.close();
      FindContentCache findCache = new FindContentCache(paramContext);
      findCache.deleteContent(contentId);
      findCache.close();
      SideContentCache sideCache = new SideContentCache(paramContext);
      sideCache.removeById(contentId);
      sideCache.close();
      GroupContentDao groupDao = new GroupContentDao(paramContext);
      groupDao.deleteById(contentId);
      groupDao.close();
      MyInterestContentDao interestDao = new MyInterestContentDao(paramContext);
      // Only the MyInterestContentDao delete count is kept. If that count is positive and
      // PersonalListActivity has a live instance, the count is passed to removeItem after the
      // broadcast.
      result = interestDao.deleteById(contentId);
      interestDao.close();
    }
    // The broadcast carries the id under "contentId" so that receivers of
    // DELETE_CONTENT_WITH_CONTENTID_ACTION can drop the item. It is sent after the lock has been
    // released.
    Intent intent = new Intent("DELETE_CONTENT_WITH_CONTENTID_ACTION");
    intent.putExtra("contentId", paramAbstractJsonContent.getId());
    paramContext.sendBroadcast(intent);
    if (result > 0 && PersonalListActivity.getInstance() != null)
      PersonalListActivity.getInstance().removeItem(result);
  }

  // asks the server to remove the content, then clears it from the local stores
  public final void deleteContent(Context paramContext, AbstractJsonContent paramAbstractJsonContent, LoadFinishedListener paramLoadFinishedListener)
  {
    // Calls the listener's onClick directly, with no dialog and button 0, so the progress dialog
    // and the server request start at once. paramContext must be an AbstractTemplateActivity
    // because the listener casts it.
    new DeleteContentListener(this, paramContext, paramAbstractJsonContent, paramLoadFinishedListener).onClick(null, 0);
  }

  public static boolean isOwner(Context paramContext, AbstractJsonContent paramAbstractJsonContent)
  {
    // Compares AppState.settingValue with the creator's user id. If settingValue is still 0,
    // AppState.getSmsSetting supplies the value instead.
    int l = AppState.settingValue;
    if (l == 0) l = AppState.getSmsSetting(paramContext);
    return l == paramAbstractJsonContent.getCreator().getUserId();
  }

  private static byte[] makeThumbnail(Context paramContext, String paramString)
  {
    // ImageUtil.decodeSampledFile decodes the cached file for the URL with 100x100 bounds, and the
    // result is then resized and cropped to 100x100. If decoding yields null, the content_default
    // drawable is encoded at its own size instead.
    String str = ImageUtil.getCachePath(paramString);
    Bitmap localBitmap1 = ImageUtil.decodeSampledFile(str, 100, 100);
    Bitmap localBitmap2;
    if (localBitmap1 == null)
    {
      localBitmap2 = BitmapFactory.decodeResource(
        paramContext.getResources(), R.drawable.content_default);
    }
    else
    {
      localBitmap2 = ImageUtil.resizeAndCrop(localBitmap1, 100, 100);
    }
    byte[] arrayOfByte1 = BitmapConverter.toByteArray(localBitmap2);
    // thumbnails above 32 KB are encoded again with the compact variant
    if (arrayOfByte1.length > 32768)
    {
      arrayOfByte1 = BitmapConverter.toCompressedByteArray(localBitmap2);
    }
    return arrayOfByte1;
  }

  public final void shareViaWeixin(Context paramContext, AbstractJsonContent paramAbstractJsonContent)
  {
    // The item is stored in AppState.currentContent before the message is built, so it can still
    // be reached through AppState after this method returns. shareWithCount does not set it.
    AppState.currentContent = paramAbstractJsonContent;

    d locald = i.a(paramContext, "YOUR_WECHAT_APP_ID");
    WXWebpageObject localWXWebpageObject;
    WXMediaMessage localWXMediaMessage2;
    // The message kind is chosen in order. A picture URL gives a webpage message with a
    // makeThumbnail thumbnail. Otherwise an audio URL gives a webpage message with the
    // wx_audio_icon bytes. Otherwise a plain text message is built.
    if (paramAbstractJsonContent.getPicUrl() != null)
    {
      localWXWebpageObject = new WXWebpageObject();
      // Without a WAP URL, the page link falls back to a fixed site address.
      if (paramAbstractJsonContent.getWapUrl() != null)
        localWXWebpageObject.webpageUrl = paramAbstractJsonContent.getWapUrl();
      else
        localWXWebpageObject.webpageUrl = "http://m.shortclips.example/";
      WXMediaMessage localWXMediaMessage1 = new WXMediaMessage(localWXWebpageObject);
      localWXMediaMessage1.title = paramAbstractJsonContent.getTitle();
      localWXMediaMessage1.description = paramAbstractJsonContent.getDescription();
      // The title is replaced with the default string only when both title and description are
      // empty. An empty title with some description stays empty.
      if (localWXMediaMessage1.title.equals("")) {
        if (localWXMediaMessage1.description.equals(""))
          localWXMediaMessage1.title = paramContext.getString(R.string.share_picture_title);
      }
      localWXMediaMessage1.thumbData = makeThumbnail(paramContext, paramAbstractJsonContent.getPicUrl());

      Log.e("~~~~~~~~msg.thumbData.length", "" + localWXMediaMessage1.thumbData.length);
      if (localWXMediaMessage1.description != null) {
        if (localWXMediaMessage1.description.length() > this.maxDescriptionLength)
        {
          String str4 = localWXMediaMessage1.description.substring(0, this.maxDescriptionLength);
          localWXMediaMessage1.description = str4 + "...";
        }
      }
      g.a_2 locala_2 = new g.a_2();
      String str3 = "webpage";
      // The tag is the kind name followed by the current time in milliseconds, produced by
      // withTimestamp.
      locala_2.a = withTimestamp(str3);
      locala_2.b = localWXMediaMessage1;
      locald.a(locala_2);
    }
    else if (paramAbstractJsonContent.getVolumUrl() != null)
    {
      localWXWebpageObject = new WXWebpageObject();
      if (paramAbstractJsonContent.getWapUrl() != null)
        localWXWebpageObject.webpageUrl = paramAbstractJsonContent.getWapUrl();
      else
        localWXWebpageObject.webpageUrl = "http://m.shortclips.example/";
      localWXMediaMessage2 = new WXMediaMessage(localWXWebpageObject);
      localWXMediaMessage2.title = paramAbstractJsonContent.getTitle();
      localWXMediaMessage2.description = paramAbstractJsonContent.getDescription();
      if (localWXMediaMessage2.title.equals("")) {
        if (localWXMediaMessage2.description.equals(""))
          localWXMediaMessage2.title = paramContext.getString(R.string.share_audio_title);
      }
      Bitmap localBitmap1 = BitmapFactory.decodeResource(paramContext.getResources(), R.drawable.wx_audio_icon);

      // The audio icon is encoded with toByteArray only; the compact re-encode that makeThumbnail
      // applies above 32 KB is not used here.
      localWXMediaMessage2.thumbData = BitmapConverter.toByteArray(localBitmap1);
      if (localWXMediaMessage2.description != null)
        if (localWXMediaMessage2.description.length() > this.maxDescriptionLength) {
          String str3 = localWXMediaMessage2.description.substring(0, this.maxDescriptionLength);
          localWXMediaMessage2.description = str3 + "...";
        }
      String str2 = "webpage";
      g.a_2 locala_2 = new g.a_2();
      locala_2.a = withTimestamp(str2);
      locala_2.b = localWXMediaMessage2;
      locald.a(locala_2);
    }
    else
    {
      WXTextObject localWXTextObject = new WXTextObject();
      // The text object gets the full title and description joined by a newline. The message
      // description below uses the shortened description instead.
      localWXTextObject.text = (paramAbstractJsonContent.getTitle() + "\n" + paramAbstractJsonContent.getDescription());
      localWXMediaMessage2 = new WXMediaMessage();
      localWXMediaMessage2.mediaObject = localWXTextObject;
      String str5 = paramAbstractJsonContent.getDescription();
      if (str5 != null)
        if (str5.length() > this.maxDescriptionLength)
        {
          str5 = str5.substring(0, this.maxDescriptionLength);
          str5 = str5 + "...";
        }
      localWXMediaMessage2.description = (paramAbstractJsonContent.getTitle() + "\n" + str5);
      String str6 = "text";
      g.a_2 locala_2 = new g.a_2();
      locala_2.a = withTimestamp(str6);
      locala_2.b = localWXMediaMessage2;
      locald.a(locala_2);
    }
  }

  public final void shareWithCount(Context paramContext, AbstractJsonContent paramAbstractJsonContent)
  {
    // Normalises the content before building. A null title becomes "", and a null or empty
    // description becomes the publisher label followed by the creator's nickname. Both values are
    // written back into the content object, so the IncrShareNumService extra below carries them
    // too.
    if (paramAbstractJsonContent.getTitle() == null)
      paramAbstractJsonContent.setTitle("");
    if ((paramAbstractJsonContent.getDescription() == null) || (paramAbstractJsonContent.getDescription().equals("")))
    {
      String str1 = paramContext.getString(R.string.publisher);
      String str2 = str1 + paramAbstractJsonContent.getCreator().getNickName();
      paramAbstractJsonContent.setDescription(str2);
    }
    WXMediaMessage localWXMediaMessage1;
    WXMediaMessage localWXMediaMessage2;
    // Makes the same three-way choice as shareViaWeixin. Here each branch puts the message into a
    // c_2.b_2 object, tagged with buildTransactionId instead of a timestamp.
    if (paramAbstractJsonContent.getPicUrl() != null)
    {
      d locald = i.a(paramContext, "YOUR_WECHAT_APP_ID");
      WXWebpageObject localWXWebpageObject = new WXWebpageObject();

      if (paramAbstractJsonContent.getWapUrl() != null)
        localWXWebpageObject.webpageUrl = paramAbstractJsonContent.getWapUrl();
      else
        localWXWebpageObject.webpageUrl = "http://m.shortclips.example/";
      localWXMediaMessage1 = new WXMediaMessage(localWXWebpageObject);
      localWXMediaMessage1.title = paramAbstractJsonContent.getTitle();
      localWXMediaMessage1.description = paramAbstractJsonContent.getDescription();
      if (localWXMediaMessage1.title.equals("")) {
        if (localWXMediaMessage1.description.equals(""))
          localWXMediaMessage1.title = paramContext.getString(R.string.share_picture_title);
      }
      // Picture shares reuse makeThumbnail, so the same 100x100 crop and the same 32 KB re-encode
      // apply as in shareViaWeixin.
      localWXMediaMessage1.thumbData = makeThumbnail(paramContext, paramAbstractJsonContent.getPicUrl());
      if (localWXMediaMessage1.description != null) {
        if (localWXMediaMessage1.description.length() > this.maxDescriptionLength) {
          String str3 = localWXMediaMessage1.description.substring(0, this.maxDescriptionLength);
          localWXMediaMessage1.description = (str3 + "...");
        }
      }
      c_2.b_2 localb_2 = new c_2.b_2();
      String str4 = buildTransactionId();
      localb_2.c = str4;

      localb_2.d = localWXMediaMessage1;
      locald.a(localb_2);
    }
    else if (paramAbstractJsonContent.getVolumUrl() != null)
    {
      d locald = i.a(paramContext, "YOUR_WECHAT_APP_ID");
      WXWebpageObject localWXWebpageObject = new WXWebpageObject();
      if (paramAbstractJsonContent.getWapUrl() != null)
        localWXWebpageObject.webpageUrl = paramAbstractJsonContent.getWapUrl();
      else
        localWXWebpageObject.webpageUrl = "http://m.shortclips.example/";
      localWXMediaMessage2 = new WXMediaMessage(localWXWebpageObject);
      localWXMediaMessage2.title = paramAbstractJsonContent.getTitle();
      localWXMediaMessage2.description = paramAbstractJsonContent.getDescription();
      if (localWXMediaMessage2.title.equals("")) {
        if (localWXMediaMessage2.description.equals(""))
          localWXMediaMessage2.title = paramContext.getString(R.string.share_audio_title);
      }
      Bitmap localBitmap1 = BitmapFactory.decodeResource(paramContext.getResources(), R.drawable.wx_audio_icon);

      localWXMediaMessage2.thumbData = BitmapConverter.toByteArray(localBitmap1);
      if (localWXMediaMessage2.description != null) {
        if (localWXMediaMessage2.description.length() > this.maxDescriptionLength) {
          String str5 = localWXMediaMessage2.description.substring(0, this.maxDescriptionLength);
          localWXMediaMessage2.description = (str5 + "...");
        }
      }
      c_2.b_2 localb_2 = new c_2.b_2();
      String str6 = buildTransactionId();
      localb_2.c = str6;

      localb_2.d = localWXMediaMessage2;

      locald.a(localb_2);
    }
    else
    {
      d locald = i.a(paramContext, "YOUR_WECHAT_APP_ID");
      WXTextObject localWXTextObject = new WXTextObject();
      localWXTextObject.text = (paramAbstractJsonContent.getTitle() + "\n" + paramAbstractJsonContent.getDescription());
      WXMediaMessage msg = new WXMediaMessage();
      msg.mediaObject = localWXTextObject;
      // As in shareViaWeixin's text branch, the text object keeps the full description and only
      // the message description is shortened.
      String str5 = paramAbstractJsonContent.getDescription();
      if (str5 != null)
        if (str5.length() > this.maxDescriptionLength)
        {
          str5 = str5.substring(0, this.maxDescriptionLength);
          str5 = str5 + "...";
        }
      msg.description = (paramAbstractJsonContent.getTitle() + "\n" + str5);
      c_2.b_2 localb_2 = new c_2.b_2();
      String str6 = buildTransactionId();
      localb_2.c = str6;
      localb_2.d = msg;

      locald.a(localb_2);
    }
    // Runs after whichever branch was taken. The content goes to IncrShareNumService as the
    // "content" extra.
    Intent localIntent = new Intent(paramContext, IncrShareNumService.class);
    localIntent.putExtra("content", paramAbstractJsonContent);
    paramContext.startService(localIntent);
    // after answering the request, close all activities and quit
    new AsyncTask()
    {
      // The background step is empty, so the task only delays onPostExecute to a later turn of the
      // main thread, after startService has been called. System.exit does not return normally, so
      // the super call after it is never reached.
      protected final Object doInBackground(Object[] paramAnonymousArrayOfObject)
      {
        return null;
      }

      protected final void onPostExecute(Object paramAnonymousObject)
      {
        ActivityStack.getInstance();
        ActivityStack.finishAllActivities();
        System.exit(0);
        super.onPostExecute(paramAnonymousObject);
      }
    }
    .execute(new Object[0]);
  }

  /**
   * Appends System.currentTimeMillis to the prefix. At 1234 ms, "text" gives "text1234", and a
   * null prefix gives "1234".
   */
  private static String withTimestamp(String str3) {
    final StringBuilder buf = new StringBuilder();
    if (str3 != null) {
        buf.append(str3).append(System.currentTimeMillis());
    }
    else {
        buf.append(System.currentTimeMillis());
    }
    return buf.toString();
}
  /**
   * Reads field a of a new c_2.a_2 built from AppState.savedState. shareWithCount calls it once
   * per share.
   */
  private static String buildTransactionId() {
    return new c_2.a_2(AppState.savedState).a;
}

  public final void showShareDialog(final Context context, final AbstractJsonContent content, final ActionListener actListener) {
    // The login state is read once, under the same AppState.settingsLock that removeLocalContent
    // uses, and kept in loggedIn for the click handler.
    synchronized (AppState.settingsLock) {
        LoginStateStore store = new LoginStateStore(context);
        loggedIn = store.isLoggedIn();
        store.close();
    }
    // Item positions follow R.array.more_array. Position 0 is the WXMediaMessage path, and
    // positions 1, 2 and 3 start ShareStateTask with share types 2, 1 and 3, so the list order and
    // these numbers must change together.
    new AlertDialog.Builder(context).setIcon(R.drawable.danqootip).setTitle(R.string.share_title).setItems(R.array.more_array,  new android.content.DialogInterface.OnClickListener() {

		public final void onClick(DialogInterface dialog, int item) {
            switch (item)
            {
                default:
                    break;

                case 0:
                    Intent intent;
					// Every item first checks the network and shows only the no_network toast when
					// it is missing.
					if (!NetworkUtil.isNetworkAvailable(context))
                    {
                        Toast.makeText(context, R.string.no_network, 0).show();
                        break;
                    }
                    d locald = i.a(context, "YOUR_WECHAT_APP_ID");
                    // When locald.b() returns false, a prompt offers to open a fixed web page
                    // through an ACTION_VIEW intent. The cancel handler is empty, so cancelling
                    // only closes the prompt and nothing is shared.
                    if (!locald.b())
                    {
                        String s = context.getString(R.string.download_wx);
                        DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                            public final void onClick(DialogInterface dialog, int which)
                            {
                                Uri uri = Uri.parse("http://weixin.qq.com/");
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                context.startActivity(intent);
                            }
                        };
                        AlertDialog.Builder builder = (new AlertDialog.Builder(context)).setIcon(R.drawable.danqootip).setTitle(context.getString(R.string.prompt_title)).setMessage(context.getString(R.string.download_wx_prompt)).setPositiveButton(s, onclicklistener);
                        String s1 = context.getString(R.string.cancle);
                        builder.setNegativeButton(s1, new android.content.DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which)
                            {
                            }
                        }).show();
                        break;
                    }
                    // AppState.isNetworkAvailable chooses the builder. When true, the share goes
                    // to shareWithCount, which then starts IncrShareNumService and exits the app.
                    // When false, it goes to shareViaWeixin, which does neither.
                    if (AppState.isNetworkAvailable)
                    {
                        shareWithCount(context, content);
                        break;
                    }
                    shareViaWeixin(context, content);
                    break;

                case 1:
                    // Item 1 passes share type 2, which ShareStateTask decides by sinaBound.
                    // Without a saved login, LoginActivity is started and actListener is
                    // registered through setSharedCallback instead, so nothing is shared in this
                    // call.
                    if (!NetworkUtil.isNetworkAvailable(context))
                    {
                        Toast.makeText(context, R.string.no_network, 0).show();
                    }
                    else if (loggedIn)
                    {
                        if (!NetworkUtil.isNetworkAvailable(context))
                            Toast.makeText(context, R.string.no_network, 0).show();
                        else
                            new ShareStateTask(ShareMenuHelper.this, context, 2, content).execute();
                    }
                    else
                    {
                        intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        LoginActivity.setSharedCallback(actListener);
                    }
                    break;

                case 2:
                    // Item 2 passes share type 1, which ShareStateTask decides by tencentBound.
                    if (!NetworkUtil.isNetworkAvailable(context))
                    {
                        Toast.makeText(context, R.string.no_network, 0).show();
                    }
                    else if (loggedIn)
                    {
                        if (!NetworkUtil.isNetworkAvailable(context))
                            Toast.makeText(context, R.string.no_network, 0).show();
                        else
                            new ShareStateTask(ShareMenuHelper.this, context, 1, content).execute();
                    }
                    else
                    {
                        intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        LoginActivity.setSharedCallback(actListener);
                    }
                    break;

                case 3:
                    // Item 3 passes share type 3, which ShareStateTask decides by renrenBound.
                    if (!NetworkUtil.isNetworkAvailable(context))
                    {
                        Toast.makeText(context, R.string.no_network, 0).show();
                    }
                    else if (loggedIn)
                    {
                        if (!NetworkUtil.isNetworkAvailable(context))
                            Toast.makeText(context, R.string.no_network, 0).show();
                        else
                            new ShareStateTask(ShareMenuHelper.this, context, 3, content).execute();
                    }
                    else
                    {
                        Intent intent2 = new Intent(context, LoginActivity.class);
                        context.startActivity(intent2);
                        LoginActivity.setSharedCallback(actListener);
                    }
                    break;
                }
        } }).show();
    }
}
