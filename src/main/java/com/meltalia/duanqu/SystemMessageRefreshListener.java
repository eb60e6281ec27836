package com.meltalia.duanqu;

import com.meltalia.duanqu.widget.PushToRefreshListView;

final class SystemMessageRefreshListener implements PushToRefreshListView.OnRefreshListener {
    final SystemMessageListActivity activity;

    SystemMessageRefreshListener(SystemMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh()
    {
        // Refresh starts SystemMessageRefreshTask only when no other load is running. Ignored
        // requests are not queued.
        if (activity.canLoad)
        {
            activity.canLoad = false;
            (new SystemMessageRefreshTask(activity)).execute(new Object[0]);
        }
    }
}
