package com.meltalia.duanqu;

import com.meltalia.duanqu.widget.PushToRefreshListView;

final class SystemMessagePageNextListener implements PushToRefreshListView.OnPageNextListener {
    final SystemMessageListActivity activity;

    SystemMessagePageNextListener(SystemMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageNext()
    {
        // Paging starts SystemMessagePageNextTask only when no other load is running. Ignored
        // requests are not queued.
        if (activity.canLoad)
        {
            activity.canLoad = false;
            (new SystemMessagePageNextTask(activity)).execute(new Object[0]);
        }
    }
}
