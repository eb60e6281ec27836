package com.meltalia.duanqu;

import com.meltalia.duanqu.widget.PushToRefreshListView;

final class SystemMessageListActivity$2 implements PushToRefreshListView.OnPageNextListener {
    final SystemMessageListActivity activity;

    SystemMessageListActivity$2(SystemMessageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageNext()
    {
        // Paging starts SystemMessageListActivity$5 only when no other load is running. Ignored
        // requests are not queued.
        if (activity.canLoad)
        {
            activity.canLoad = false;
            (new SystemMessageListActivity$5(activity)).execute(new Object[0]);
        }
    }
}
