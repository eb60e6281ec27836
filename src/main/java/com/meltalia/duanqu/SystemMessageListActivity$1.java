package com.meltalia.duanqu;

import com.meltalia.duanqu.widget.PushToRefreshListView;

final class SystemMessageListActivity$1 implements PushToRefreshListView.OnRefreshListener {
    final SystemMessageListActivity activity;

    SystemMessageListActivity$1(SystemMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh()
    {
        // Refresh starts SystemMessageListActivity$4 only when no other load is running. Ignored
        // requests are not queued.
        if (activity.canLoad)
        {
            activity.canLoad = false;
            (new SystemMessageListActivity$4(activity)).execute(new Object[0]);
        }
    }
}
