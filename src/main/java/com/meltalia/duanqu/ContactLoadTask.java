/*
 * Loads the invite screen's contacts off the UI thread by calling the activity's loadContacts in
 * the background, then gives the resulting list to the activity's static onContactsLoaded back on
 * the main thread.
 */
package com.meltalia.duanqu;

import android.os.AsyncTask;

import java.util.List;


final class ContactLoadTask extends AsyncTask
{

    final InviteFriendsActivity activity;

    ContactLoadTask(InviteFriendsActivity friendsactivity)
    {
        activity = friendsactivity;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        return activity.loadContacts();
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        List contactinfos = (List)obj;
        super.onPostExecute(contactinfos);
        InviteFriendsActivity.onContactsLoaded(activity, contactinfos);
    }
}
