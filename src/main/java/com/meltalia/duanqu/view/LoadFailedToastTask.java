/*
 * Shows the load-failure toast from onPostExecute on the UI thread, so the feed's background
 * loaders can report a failed fetch by executing it.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;

final class LoadFailedToastTask extends AsyncTask<Object, Integer, Object> {
	final FindNewestListView view;
	 LoadFailedToastTask(FindNewestListView listView){
		 view=listView;
	}
@Override
protected Object doInBackground(Object... params) {
	return null;
}

@Override
protected void onPostExecute(Object result) {
	Toast.makeText(view.getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
	super.onPostExecute(result);
}

}
