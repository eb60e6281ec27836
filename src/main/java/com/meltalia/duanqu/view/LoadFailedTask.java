/*
 * Shows the get-data-failed toast in its owner's context. The background step does nothing, so the
 * toast is made from onPostExecute, after the task runs.
 */
package com.meltalia.duanqu.view;

import android.os.AsyncTask;
import android.widget.Toast;

import com.meltalia.duanqu.R;

final class LoadFailedTask extends AsyncTask<Object, Integer, Object>{
	final ActionListView owner;
	LoadFailedTask(ActionListView owner){
		super();
		this.owner = owner;
	}
    @Override
    protected Object doInBackground(Object... params) {
		return null;
    }
    @Override
    protected void onPostExecute(Object resultObj) {
        Toast.makeText(owner.getContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
        super.onPostExecute(resultObj);
    }

}
