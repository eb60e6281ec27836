/*
 * Provides helpers for user groups: a blocking fetch of one group, cover-picture preloading
 * through a LoadQueue, a leave-confirmation dialog, toggling the love state, and saving a group.
 * The dialog, love-toggle and save methods are instance methods. They run their service calls on
 * AsyncTask background threads and handle the outcome in onPostExecute on the UI thread. A Context
 * passed to toggleLove or to the save tasks must be an AbstractTemplateActivity, because the
 * progress dialog is shown or dismissed through casts to it. Cache writes in toggleLove are made
 * while holding AppState.settingsLock.
 */
package com.meltalia.duanqu.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.InputMainActivity;
import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.AttentionStateCache;
import com.meltalia.duanqu.cache.DynamicContentCache;
import com.meltalia.duanqu.data.ReturnGroupInfo;
import com.meltalia.duanqu.data.ReturnNewGroupInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.group.Group;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.model.response.group.JsonSimpleUserGroup;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.util.fans.GroupApi;
import com.meltalia.duanqu.util.fans.GroupMemberService;

import java.util.List;

public final class GroupUtils {
  
  /**
   * 获取指定id的group
   */
  public static JsonGroup getGroup(final Context context, int groupId) {

    // Stays null when GroupApi returns no wrapper, so callers must handle a null group; the lookup
    // runs on the caller's own thread.
    JsonGroup json = null;
    ReturnGroupInfo returnGroupInfo = GroupApi.getGroupInfo(context, groupId);
    if (returnGroupInfo != null) {
      json = returnGroupInfo.getObject();
    }
    return json;
  }

  /**
   * Stops the queue, enqueues each cover URL that FileStorage has not cached (keyed by group id,
   * with 0 as the third argument), then restarts it. A null list leaves the queue untouched; an
   * empty list still stops and restarts it.
   */
  public static void preloadCoverPics(LoadQueue ld, List<JsonSimpleUserGroup> groups) {
    if (groups != null) {
      ld.stop();
      for (int i = 0; i < groups.size(); i++) {
        String url = groups.get(i).getCoverPic();
        int groupId = groups.get(i).getId();
        if (!FileStorage.isCachedFile(url)) {
          ld.addLoadItem(url, groupId, 0);
        }
      }
      ld.start();
    }
  }

  /**
   * Decode the bitmap from the given url and the expected size
   *
   * @param url cached file url
   */
  public static Bitmap decodeBitmap(String url, int width, int height) {
    return TagImageLoader.decodeScaledFile(url, width, height);
  }

  /**
   * Confirm leaving
   *
   * @param tabIndex switch to which tab after leaving the current
   */
  public final void confirmLeave(final Context context, final int tabIndex) {

    // The dialog appears only while AppState.isSoundEnabled is false; when it is already true the
    // call does nothing. Confirming sets it to true, and cancelling leaves it unchanged.
    if (!AppState.isSoundEnabled) {
      new AlertDialog.Builder(context)
          .setIcon(R.drawable.danqootip)
          .setTitle(context.getString(R.string.leave_title))
          .setMessage(context.getString(R.string.sure_to_leave))
          .setPositiveButton(context.getString(R.string.sure),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  AppState.isSoundEnabled = true;
                  // The background step does no work, so the task only defers the group reset and
                  // tab switch to onPostExecute on the UI thread.
                  new AsyncTask<Object, Integer, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                      return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                      // InputMainActivity may have no instance, so its group is cleared and
                      // reloaded only when one exists; MainTabActivity.getInstance() is used
                      // without such a check.
                      if (InputMainActivity.getInstance() != null) {
                        InputMainActivity.getInstance().clearGroup();
                        InputMainActivity.getInstance().refreshGroups();
                      }
                      MainTabActivity.getInstance().getTabHostView().setCurrentTab(tabIndex);
                      super.onPostExecute(result);
                    }

                  }.execute();
                }
              })
          .setNegativeButton(context.getString(R.string.cancle),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              })
          .show();
    }
  }


  /**
   * 爱心或者取消更新
   */
  public final void toggleLove(final Context context,
                            final JsonGroup group, final SimpleCallback callback) {

    // The cast requires context to be an AbstractTemplateActivity; onPostExecute dismisses this
    // dialog whatever the outcome.
    final ProgressDialog dialog =
        ((AbstractTemplateActivity) context).showProgressDialog(R.string.love_group_commiting);
    new AsyncTask() {

      @Override
      protected Object doInBackground(Object[] params) {
        return toggleLoveInBackground();
      }

      private ReturnSimpleInfo toggleLoveInBackground() {
        ReturnSimpleInfo result;
        // An isLove of 1 means the group is loved, so this branch removes it; any other value
        // takes the add branch.
        if (group.getIsLove() == 1) {
          result = GroupMemberService.removeLoveGroup(context, group.getId());
          if (result != null
              && result.getResult() == ResultCode.SUCCESS.getCode()) {

            // Local state changes only on a SUCCESS result code. Example: isLove 1 and loveNum 5
            // become isLove 0 and loveNum 4.
            group.setIsLove(0);
            group.setLoveNum(group.getLoveNum() - 1);

            /*
             * Clear the cached content of this group
             * when it is removed from Love.
             */
            AppState.isDebugMode = true;
            // Deletes this group's rows from DynamicContentCache while holding the settings lock,
            // so other code that takes the same lock does not touch the store at the same time.
            synchronized (AppState.settingsLock) {
              DynamicContentCache cache = new DynamicContentCache(context);
              cache.deleteByGroupId(group.getId());
              cache.close();
            }

            // Broadcasts the group id so receivers of this action can drop content they already
            // show for the group.
            Intent deleteContentIntent = new Intent("DELETE_ALL_CONTENT_WITH_GROUPID_ACTION");
            deleteContentIntent.putExtra("groupId", group.getId());
            context.sendBroadcast(deleteContentIntent);

            // Records attention state 2 after a removal; a successful add records state 1 instead.
            synchronized (AppState.settingsLock) {
              AttentionStateCache cache = new AttentionStateCache(context);
              cache.setState(2);
              cache.close();
            }
          }
        } else {
          result = GroupMemberService.addLoveGroup(context, group.getId());
          AppState.isDebugMode = true;
          if (result != null
              && result.getResult() == ResultCode.SUCCESS.getCode()) {
            // Example: isLove 0 and loveNum 5 become isLove 1 and loveNum 6.
            group.setIsLove(1);
            group.setLoveNum(group.getLoveNum() + 1);

            synchronized (AppState.settingsLock) {
              AttentionStateCache cache = new AttentionStateCache(context);
              cache.setState(1);
              cache.close();
            }
          }
        }
        return result;
      }

      @Override
      protected void onPostExecute(Object result) {
        // Both a null result and a non-SUCCESS code show the fail toast; the callback runs only on
        // SUCCESS.
        ReturnSimpleInfo retInfo = (ReturnSimpleInfo) result;
        ((AbstractTemplateActivity) context).dismissDialog(dialog);
        if (retInfo != null) {
          if (retInfo.getResult() == ResultCode.SUCCESS.getCode()) {
            callback.onCallback();
          } else {
            Toast.makeText(context, context.getString(R.string.fail),
                Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(context, 
              context.getString(R.string.fail), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(retInfo);
      }
    }.execute();
  }

  /**
   * A toast appears only for SUCCESS, FORBIDTALK or a null result; any other result code just
   * closes the dialog. The listener runs only on SUCCESS.
   */
  public final void saveGroup(final Context context,
                           Group group, SimpleCallback callback, ProgressDialog dialog) {
    SaveGroupTask task = new SaveGroupTask(context, dialog, group, callback);
    task.execute();
  }

  /**
   * Submits the same way as saveGroup, but any non-null result counts as saved and triggers the
   * callback, whatever its result code.
   */
  public final void saveGroupSimple(final Context context,
                                 Group group, SimpleCallback callback, ProgressDialog dialog) {
    SimpleSaveGroupTask task = new SimpleSaveGroupTask(context, dialog, group, callback);
    task.execute();
  }

  /**
   * This is a non-static inner class, so it is built from a GroupUtils instance. The caller shows
   * the dialog beforehand, and onPostExecute dismisses it.
   */
  final class SaveGroupTask extends AsyncTask {

    private Group group;
    private SimpleCallback listener;
    private Context context;
    private ProgressDialog dialog;

    public SaveGroupTask(Context context, ProgressDialog dialog,
                         Group group, SimpleCallback l) {
      this.group = group;
      this.context = context;
      this.dialog = dialog;
      this.listener = l;
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return GroupSubmitter.submitGroup(context, group);
    }

    @Override
    protected void onPostExecute(Object result) {
      ReturnNewGroupInfo info = (ReturnNewGroupInfo) result;
      super.onPostExecute(info);
      ((AbstractTemplateActivity) context).dismissDialog(dialog);
      if (info != null) {
        if (info.getResult() == ResultCode.SUCCESS.getCode()) {
          Toast.makeText(context, context.getString(R.string.already_save),
              Toast.LENGTH_SHORT).show();
          listener.onCallback();
        }else if (info.getResult() == ResultCode.FORBIDTALK.getCode()) {
          Toast.makeText(context, context.getString(R.string.ban_speak),
              Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, context.getString(R.string.save_false),
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Holds the same fields as SaveGroupTask and submits through the same GroupSubmitter call; only
   * the handling of the result differs.
   */
  final class SimpleSaveGroupTask extends AsyncTask {

    private Group group;
    private SimpleCallback listener;
    private Context context;
    private ProgressDialog dialog;

    public SimpleSaveGroupTask(Context context, ProgressDialog dialog,
                               Group group, SimpleCallback l) {
      this.group = group;
      this.context = context;
      this.dialog = dialog;
      this.listener = l;
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return GroupSubmitter.submitGroup(context, group);
    }

    @Override
    protected void onPostExecute(Object result) {
      ReturnNewGroupInfo info = (ReturnNewGroupInfo) result;
      super.onPostExecute(info);
      ((AbstractTemplateActivity) context).dismissDialog(dialog);
      if (info != null) {
        Toast.makeText(context, context.getString(R.string.already_save),
            Toast.LENGTH_SHORT).show();
        listener.onCallback();
      } else {
        Toast.makeText(context, context.getString(R.string.save_false),
            Toast.LENGTH_SHORT).show();
      }
    }
  }
}
