/*
 * Shows groups recommended to a new user, all pre-marked as loved, and lets them submit their
 * choice before login finishes. onCreate marks each passed group as loved and adds one to its
 * count. It queues downloads of uncached covers on LoadQueue and fills GroupListAdapter. The right
 * button joins the ids of the loved groups and sends them through GroupApi.loveGroups on a
 * background thread. On success, or when nothing is selected, proceed clears the sign-up screens'
 * static callbacks and calls finishLogin with the static listener. CoverImageListener caches each
 * downloaded cover and refreshes the list.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.GroupListAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.GroupApi;

import java.util.ArrayList;
import java.util.List;

public class RecommendGroupActivity extends AbstractTemplateActivity {

	private ListView listView;
	private GroupListAdapter adapter;
	private LoadQueue loadQueue;
	private TextView titleView;
	private Button rightButton;
	/**
	 * Static, so it must be set through setListener before this page finishes login; it is handed
	 * to finishLogin as is.
	 */
	private static ActionListener listener;
	
	public static void setListener(ActionListener listener) {
		RecommendGroupActivity.listener = listener;
	}
	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Stops pending cover downloads when the page goes away.
		if (loadQueue != null) {
			loadQueue.stop();
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_group_view);
		loadQueue = new LoadQueue(this, null, new CoverImageListener());
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.recommend_group_title);
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			private void proceed() {
				// Clears the static callbacks held by the other sign-up screens before login
				// completes, so they no longer reference earlier screens.
				EmailBindingActivity.setCallback(null);
				EmailRegisterActivity.setInterestListener(null);
				SelectMyInterestActivity.setListener(null);
				LoginHelper loginHelper = new LoginHelper();
				loginHelper.finishLogin(RecommendGroupActivity.this, listener);
			}
			
			@Override
			public final void onClick(View v) {
				// An empty list skips the request entirely.
				if(adapter.getGroups().size() == 0) {
					proceed();
					return;
				}
				// comma-separated ids of the groups marked as loved
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < adapter.getGroups().size(); i++) {
					if(((JsonGroup) adapter.getGroups().get(i)).getIsLove() == 1) {
						sb.append(((JsonGroup) adapter.getGroups().get(i)).getId() + ",");
					}
				}
				if(sb.length() > 0) {
					// Drops the trailing comma: loved ids 3 and 7 build "3,7," and leave "3,7".
					sb.delete(sb.length() - 1, sb.length());
				}
				final String ids = sb.toString();
				// When no group is still marked as loved, login finishes without a request.
				if(ids == null || ids.equals("")) {
					proceed();
					return;
				}
				final ProgressDialog dialog = showProgressDialog(R.string.processing);
				new AsyncTask<String, Integer, Object>(){

					@Override
					protected Object doInBackground(String... params) {
						String ids = params[0];
						GroupApi api = new GroupApi();
						ReturnSimpleInfo result = api.loveGroups(RecommendGroupActivity.this, ids);
						return result;
					}
					
					@Override
					protected void onPostExecute(Object result) {
						ReturnSimpleInfo info = (ReturnSimpleInfo) result;
						dismissDialog(dialog);
						if(info != null && info.getResult() == ResultCode.SUCCESS.getCode()) {
							proceed();
						}else {
							Toast.makeText(RecommendGroupActivity.this, 
									getString(R.string.love_groups_fail), Toast.LENGTH_SHORT).show();
						}
						super.onPostExecute(result);
					}
					
				}.execute(ids);
			}
		});
		List<JsonGroup> recommendGroups = (ArrayList<JsonGroup>) getIntent().getSerializableExtra("recommendGroupList");
		if(recommendGroups != null && recommendGroups.size() > 0) {
			for (int i = 0; i < recommendGroups.size(); i++) {
				// Every group starts out loved, and its count shows the user's love: a loveNum of
				// 12 is displayed as 13.
				recommendGroups.get(i).setIsLove(1);
				recommendGroups.get(i).setLoveNum(recommendGroups.get(i).getLoveNum() + 1);
			}
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The queue is stopped while items are added and restarted once all are queued.
				loadQueue.stop();
				for (int i = 0; i < recommendGroups.size(); i++) {
					String url = recommendGroups.get(i).getCoverPic();
					if (!FileStorage.isCachedFile(url)) {
						// The list index is passed as the id, so the listener can map the bytes
						// back to the group at that position.
						loadQueue.addLoadItem(url, i, 0);
					}
				}
				loadQueue.start();
			}
		}
		listView = (ListView) findViewById(R.id.recommend_group_list);
		adapter = new GroupListAdapter(this);
		adapter.addGroups(recommendGroups);
		listView.setAdapter(adapter);
	}

	final class CoverImageListener implements LoadQueueListener {

		@Override
		public final void parse(long id, int requestIdentifier, Object data) {
			if (data != null) {
				byte[] imgData = (byte[]) data;
				// The id is the list index queued in onCreate; the bytes are cached under that
				// group's cover URL.
				ImageUtil.saveCache(((JsonGroup) adapter.getGroups().get((int) id)).getCoverPic(), imgData);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
