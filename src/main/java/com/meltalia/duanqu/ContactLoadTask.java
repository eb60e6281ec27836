package com.meltalia.duanqu;

import android.os.AsyncTask;

import java.util.List;


/**
 * Runs loadContacts off the main thread, then passes its result to onContactsLoaded on the main
 * thread.
 */
final class ContactLoadTask extends AsyncTask
{

    final InviteFriendsActivity this$0;

    ContactLoadTask(InviteFriendsActivity friendsactivity)
    {
        this$0 = friendsactivity;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        return this$0.loadContacts();
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        List contactinfos = (List)obj;
        super.onPostExecute(contactinfos);
        InviteFriendsActivity.onContactsLoaded(this$0, contactinfos);
    }
}
