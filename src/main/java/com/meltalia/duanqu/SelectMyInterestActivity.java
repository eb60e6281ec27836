/*
 * Lets the user pick interest tags laid out as swipeable pages of a two-column grid, twelve tags
 * per page, with a row of dots that shows the current page and jumps to another when tapped.
 * onCreate loads the tag list, taken from the Intent or fetched on a background task, records the
 * tags checked at load time in selectedTags and builds one grid page and one TagSelectAdapter for
 * each group of up to twelve tags. The right button gathers the checked tags from all adapters.
 * For type 2, or when the selection differs from the initial one, it submits them to the tag
 * service as JSON; on success, type 1 finishes with a result and type 2 opens
 * RecommendGroupActivity with the returned groups. The static listener is handed to
 * RecommendGroupActivity and cleared on destroy.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.meltalia.duanqu.adapter.TagSelectAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnGroupListInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.SimpleTagInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.tag.JsonTag;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.fans.TagApi;
import com.meltalia.duanqu.view.MyGridView;
import com.meltalia.duanqu.view.MyScrollLayout;
import com.meltalia.duanqu.view.MyScrollLayout.OnPageChangeListener;
import com.meltalia.duanqu.view.MyScrollLayout.OnScrollFinishedListener;

import java.util.ArrayList;
import java.util.List;

public class SelectMyInterestActivity extends AbstractTemplateActivity implements OnClickListener, OnPageChangeListener,
		OnScrollFinishedListener {

	MyScrollLayout scrollLayout;
	LinearLayout navigationLayout;
	/**
	 * One dot per page, created after the tags load. The current page's dot is disabled, and each
	 * dot's tag holds its page index.
	 */
	ImageView[] navigationDots;
	private LinearLayout tagTitleLayout;
	private RelativeLayout loadingLayout;
	//完成按钮
	private Button rightButton;
	//滚动层中标签页的数量和当前页号
	int pageCount, currentPage;
	//标签页的行距
	int rowGap;
	//页面类型：1 完成后返回，2 进入推荐群组页面
	int pageType;
	/**
	 * One adapter per page, in page order. The right button reads the checked state from all of
	 * them.
	 */
	List<TagSelectAdapter> pageAdapters;
	/**
	 * Tags checked when the list was loaded, compared with the new selection to decide whether to
	 * submit.
	 */
	List<SimpleTagInfo> selectedTags;
	/**
	 * Tag list passed in the Intent. When it is present, it is used instead of a network fetch.
	 */
	ReturnTagListInfo presetTags;
	
	/**
	 * Static, so it holds its value until onDestroy resets it. It is passed on to
	 * RecommendGroupActivity.
	 */
	static ActionListener listener = null;
	
	public static void setListener(ActionListener actionListener){
		listener = actionListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_my_interest_view);
		pageType = getIntent().getIntExtra("type", 0);
		pageAdapters = new ArrayList<TagSelectAdapter>();
		presetTags = (ReturnTagListInfo) getIntent().getSerializableExtra("returnTagListInfo");
		rightButton = (Button) findViewById(R.id.rightBtn);

		if (pageType == 1)
		{
			rightButton.setText(R.string.ok);
		} else if (pageType == 2)
		{
			rightButton.setText(R.string.next);
		}
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Collects every tag whose isCheck is "yes" across all pages, in page order.
				List<SimpleTagInfo> selectedList = new ArrayList<SimpleTagInfo>();
				//选择好标签后，处理用户到底选择了哪些标签，在提交到服务器之前，需要将他们存入到selectedList中
				for (int j = 0; j < pageAdapters.size(); j++)
				{
					List<JsonTag> tags = pageAdapters.get(j).getTags();
					for (int i = 0; i < tags.size(); i++)
					{
						if (tags.get(i).getIsCheck().equals("yes"))
						{
							SimpleTagInfo tag = new SimpleTagInfo();
							tag.setTagId(tags.get(i).getTagId());
							tag.setTagName(tags.get(i).getTagName());
							selectedList.add(tag);
						}
					}
				}

				// The serialized selection is sent as the "tags" request property.
				final String jsonTagsStr = GsonFactory.createGson().toJson(selectedList);
				
				//判断是否需要提交标签
				final boolean tagsChanged;
				// Type 2 always submits, while other types submit only when the selection has
				// changed.
				if (pageType == 2)
				{
					tagsChanged = true;
				} else
				{
					//与最初的选择的标签比较，是否有更改过
					List<SimpleTagInfo> preTags = selectedTags != null ? selectedTags : new ArrayList<SimpleTagInfo>();
					boolean allContains = true;
					for (int i = 0; i < preTags.size(); i++)
					{
						if (!containsTag(selectedList, preTags.get(i)))
						{
							allContains = false;
							break;
						}
					}

					if (allContains)
					{
						for (int i = 0; i < selectedList.size(); i++)
						{
							if (!containsTag(preTags, selectedList.get(i)))
							{
								allContains = false;
								break;
							}
						}
					}

					tagsChanged = !allContains;
				}

				if (tagsChanged)
				{
					final ProgressDialog dialog = showProgressDialog(R.string.processing);
					AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {

						@Override
						protected Object doInBackground(Object[] params) {
							ReturnGroupListInfo returnGroupList = null;
							TagApi tagService = new TagApi();
							String serviceUrl = ServiceLocator.getServiceUrl("tagService");
							// The access token is the user id and device info joined by "|".
							String accessToken = AppState.userId + "|" + AppState.deviceInfo;
							RequestInfo requestInfo = new RequestInfo();
							requestInfo.addProperty("tags", jsonTagsStr);
							String requestXml = requestInfo.getRequestXml(AppState.userAccount, accessToken, serviceUrl, "setMyInterest", "tag");
							// A null response returns null, so onPostExecute only dismisses the
							// dialog and the screen stays open.
							String responseXml = RequestExecutor.requestAndParse(SelectMyInterestActivity.this, serviceUrl, requestXml);
							if (responseXml == null) {
								return null;
							}
							returnGroupList = GsonFactory.createGson().fromJson(
									responseXml.trim(), ReturnGroupListInfo.class);
							return returnGroupList;
						}

						@Override
						protected void onPostExecute(Object result) {
							ReturnGroupListInfo returnGroupList = (ReturnGroupListInfo) result;
							dismissDialog(dialog);
							// Success needs the success code and a non-null group list. Otherwise
							// only the dialog is dismissed.
							if (returnGroupList != null && returnGroupList.getResult() == ResultCode.SUCCESS.getCode() && returnGroupList.getList() != null){

								if (pageType == 1)
								{
									//用户有改动，返回结果
									Intent intent = new Intent();
									setResult(0, intent);
									finish();
								} else if (pageType == 2)
								{
									//进入推荐群组页面
									Intent intent = new Intent(SelectMyInterestActivity.this,
											RecommendGroupActivity.class);
									intent.putExtra("recommendGroupList", (ArrayList) returnGroupList.getList());
									// Whatever result comes back from this activity triggers
									// onActivityResult, which finishes this screen.
									startActivityForResult(intent, 0);
									// The listener is passed on to RecommendGroupActivity after
									// the start request.
									RecommendGroupActivity.setListener(listener);
								}

								super.onPostExecute(returnGroupList);
							}
						}

					};
					asyncTask.execute();
				}
				else
				{
					// An unchanged selection closes the screen without a request.
					finish();
				}
			}
		});
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.my_interest);
		Button leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setVisibility(View.INVISIBLE);
		//scrollLayout：拥有多个标签的页，用户通过左右滑动得到多个页
		scrollLayout = (MyScrollLayout) findViewById(R.id.scroll_layout);
		// Both casts are to interfaces this class implements.
		scrollLayout.setOnPageChangeListener((OnPageChangeListener) this);
		scrollLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		scrollLayout.setOnScrollFinishedListener((OnScrollFinishedListener) this);
		tagTitleLayout = (LinearLayout) findViewById(R.id.tag_title_layout);
		navigationLayout = (LinearLayout) findViewById(R.id.navigation_layout);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
		// Hides the pages, titles and dots behind the loading view until the tags are handled.
		setLoading(true);
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object[] params) {
				ReturnTagListInfo returnList = null;
				if (presetTags != null) {
					returnList = presetTags;
				} else {
					TagApi tagService = new TagApi();
					returnList = tagService.loadAllSimpleInterest(SelectMyInterestActivity.this);
				}
				return returnList;
			}

			@Override
			protected void onPostExecute(Object result) {
				ReturnTagListInfo returnList = (ReturnTagListInfo) result;
				setLoading(false);
				if (returnList != null && returnList.getResult() == ResultCode.SUCCESS.getCode()) {
					List<JsonTag> tags = returnList.getList();
					if (tags != null) {
						// Cleared on each load so it reflects only this tag list.
						if (selectedTags == null) {
							selectedTags = new ArrayList<SimpleTagInfo>();
						}
						selectedTags.clear();
						for (int i = 0; i < tags.size(); i++)
						{
							//记录初始已选中的标签
							if (tags.get(i).getIsCheck().equals("yes"))
							{
								SimpleTagInfo tag = new SimpleTagInfo();
								tag.setTagId(tags.get(i).getTagId());
								tag.setTagName(tags.get(i).getTagName());
								selectedTags.add(tag);
							}
						}
						//列出所有的标签，在GridView的界面上从到下左右排序，分为2列，tags存储的是所有的标签的数组
						SelectMyInterestActivity activity = SelectMyInterestActivity.this;
						// A height of 0 means the layout has no size yet, so the height is
						// estimated as screen minus status bar minus the title background image.
						// The gap splits what is left, after one item height, five top paddings
						// and one bottom padding, into six. For example, at density 2.0 the
						// paddings are 16 and 44, so a height of 1000 with a 100 px item gives
						// (1000-100-80-44)/6 = 129.
						int layoutHeight = scrollLayout.getLayoutHeight();
						if (layoutHeight == 0)
						{
							int height = AppState.getScreenHeight(activity) - AppState.getStatusBarHeight(activity);
							Bitmap titleBitmap = BitmapFactory.decodeResource(activity.getResources(),
									R.drawable.main_title_bg);
							int tagTitleHeight = titleBitmap.getHeight();
							titleBitmap.recycle();
							//tags列表纵向的偏移高度
							int tagListTopPadding = (int) (8 * AppState.getScreenDensity(activity) + 0.5);
							//tags列表纵向底部的偏移
                            int tagListBottomPadding = (int) (22 * AppState.getScreenDensity(activity) + 0.5);
							activity.rowGap = (height - tagTitleHeight
							//标签总高度
							- computeItemHeight()
							//行间距总高度
							- 5 * tagListTopPadding - tagListBottomPadding) / 6;
						} else
						{
							int tagListTopPadding = (int) (8 * AppState.getScreenDensity(activity) + 0.5);
                            int tagListBottomPadding = (int) (22 * AppState.getScreenDensity(activity) + 0.5);
							activity.rowGap = (layoutHeight - computeItemHeight() - 5 * tagListTopPadding
									- tagListBottomPadding) / 6;
						}

						// Ceiling of tags/12. For example, 25 tags give 2, plus 1 for the
						// remainder, so 3 pages holding 12, 12 and 1 tags.
						int pageNum = tags.size() / 12;

						//一般一共12个标签，剩余的标签数为一页，纵向排列两列

						if (tags.size() % 12 != 0)
						{
							pageNum += 1;
						}
						if (pageNum > 0) {

							// Every page but the last gets exactly 12 tags, and the last gets the
							// remaining 1 to 12.
							for (int i = 0; i < pageNum - 1; i++)
							{
								//每页6行，一共2列，tagIndex从0开始，每次加12
								addTagPage(tags.subList(i * 6 * 2, (i + 1) * 6 * 2), i + 1);
							}

							addTagPage(tags.subList((pageNum - 1) * 6 * 2, tags.size()),
									pageNum);
							// Counted from the layout's children, one per addTagPage call.
							pageCount = scrollLayout.getChildCount();
							navigationDots = new ImageView[pageCount];
							for (int i = 0; i < pageCount; i++) {
								LinearLayout layout = navigationLayout;
                                navigationDots[i] = new ImageView(SelectMyInterestActivity.this);
                                layout.addView(navigationDots[i]);
								// Each dot gets 20 dp of left, right and bottom padding.
								int margin = (int) (20 * AppState.getScreenDensity(activity));
								navigationDots[i].setPadding(margin, 0, margin, margin);
								navigationDots[i].setImageResource(R.drawable.select_tag_round);
								navigationDots[i].setEnabled(true);
								navigationDots[i].setOnClickListener(SelectMyInterestActivity.this);
								navigationDots[i].setTag(i);
							}

							// The first page starts as current, and setLastPage is given the last
							// page index.
							currentPage = 0;
							navigationDots[currentPage].setEnabled(false);
							scrollLayout.setLastPage(pageCount - 1);
						}
					}
				}
				// Reached on failure too, and an empty tag list leaves no pages or dots.
				super.onPostExecute(returnList);
			}

			// Numbers each tag by its row on the page as i/2+1, so positions 0 and 1 get row 1 and
			// positions 10 and 11 get row 6, and also sets the page number. subList is a view of
			// tags, so these values land on the shared JsonTag objects. The new adapter takes the
			// current rowGap, which is computed above before the first call.
			private void addTagPage(List<JsonTag> subList, int pageNo) {
				for (int i = 0; i < subList.size(); i++)
				{
					//每个标签一个索引，对于一页，不管几行几列，一共12个，一列6个，一共2列，这里做的处理是让这12个索引值一共是6个值组成的两组
					subList.get(i).setIndex(i / 2 + 1);
					subList.get(i).setPageNo(pageNo);
				}
				MyGridView gridView = new MyGridView(SelectMyInterestActivity.this);
				TagSelectAdapter adapter = new TagSelectAdapter(SelectMyInterestActivity.this,
						rowGap);
				pageAdapters.add(adapter);
				adapter.addTags(subList);
				gridView.setAdapter(adapter);
				gridView.setNumColumns(2);
                int sidePadding = (int) (10 * AppState.getScreenDensity(SelectMyInterestActivity.this));
                int horizontalPadding = (int) (8 * AppState.getScreenDensity(SelectMyInterestActivity.this));
                int vertialPadding = (int) (22 * AppState.getScreenDensity(SelectMyInterestActivity.this));
                gridView.setHorizontalSpacing(sidePadding);
                gridView.setVerticalSpacing(horizontalPadding);
                gridView.setPadding(sidePadding, vertialPadding, sidePadding, 0);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
				scrollLayout.addView(gridView, params);
			}

			// Decodes the selected-tag drawable only to read its height, then adds 20 dp, rounded,
			// twice. For example, a 40 px bitmap at density 2.0 gives 40 + 40*2 = 120. The bitmap
			// is recycled after it is measured.
			private int computeItemHeight() {
				Bitmap selectedBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.tag_selected_round);

				int height = selectedBitmap.getHeight()+(int)(20*AppState.getScreenDensity(SelectMyInterestActivity.this)+ 0.5)*2 ;
				selectedBitmap.recycle();
				return height;
			}
		};
		asyncTask.execute();
	}

	/**
	 * Matches only when both id and name are equal. An empty list returns false.
	 */
	static boolean containsTag(List<SimpleTagInfo> tags, SimpleTagInfo tag) {
		boolean contains = false;
		for (int i = 0; i < tags.size(); i++)
		{
			if (tags.get(i).getTagId() == tag.getTagId())
			{
				if (tags.get(i).getTagName().equals(tag.getTagName()))
				{
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	private void setLoading(boolean isLoading) {
		if (isLoading) {
			scrollLayout.setVisibility(View.GONE);
			tagTitleLayout.setVisibility(View.GONE);
			navigationLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			scrollLayout.setVisibility(View.VISIBLE);
			tagTitleLayout.setVisibility(View.VISIBLE);
			navigationLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores out-of-range pages and the page already current, and otherwise moves the disabled
	 * state from the old dot to the new one. Before any pages exist pageCount is 0, so every call
	 * is ignored.
	 */
	private void setCurrentPage(int page) {
		if (page >= 0 && page <= pageCount - 1 && currentPage != page) {
			navigationDots[currentPage].setEnabled(true);
			navigationDots[page].setEnabled(false);
			currentPage = page;
		}
	}

	@Override
	public void onPageChanged(int page) {
		setCurrentPage(page);
	}

	@Override
	public void onClick(View v) {
		// Each dot's tag holds its page index, set when the dots are created.
		int pos = (Integer) v.getTag();
		setCurrentPage(pos);
		scrollLayout.snapToPage(pos);
	}

	@Override
	public void onScrollFinished() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Finishes on any returned result, whatever its code.
		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy(){
		// Resets the static listeners on the two email screens and on this class to null.
		EmailBindingActivity.setCallback(null);
		EmailRegisterActivity.setInterestListener(null);
		listener = null;
		super.onDestroy();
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
}
