/*
 * A full-screen view that shows one group's content list, with a title header, either a love bar
 * or a posting bar, and a manage button. Contents load in three ways, all gated by the shared
 * canLoad flag: loadFromCache reads the local DAO or starts InitialLoadTask, a pull goes through
 * loadContents to RefreshContentTask, and paging starts LoadMoreTask. Each task sets canLoad back
 * to true when it ends. bindGroup must run once the group is known, because the menus, the love
 * toggle and the posting buttons all read the group field. Decoded bitmaps are kept in two
 * soft-reference maps shared with the adapter and recycled by content id.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.GroupContentListActivity;
import com.meltalia.duanqu.LoginActivity;
import com.meltalia.duanqu.OtherHomepageActivity;
import com.meltalia.duanqu.PersonalListActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.RecordMainActivity;
import com.meltalia.duanqu.ReleaseActivity;
import com.meltalia.duanqu.Touch;
import com.meltalia.duanqu.adapter.GroupContentAdapter;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.cache.GroupContentDao;
import com.meltalia.duanqu.cache.LoginStateStore;
import com.meltalia.duanqu.cache.RefreshTimeDao;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.group.JsonGroup;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.myinterface.SimpleCallback;
import com.meltalia.duanqu.myinterface.TapListener;
import com.meltalia.duanqu.util.ContentHelper;
import com.meltalia.duanqu.util.DateUtil;
import com.meltalia.duanqu.util.GroupUtils;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.ShareMenuHelper;
import com.meltalia.duanqu.widget.PullToRefreshListView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class GroupContentListView extends FrameLayout
{
	PullToRefreshListView listView;
	GroupContentAdapter adapter;
	int groupId;
	/**
	 * The single gate for loads. It is set false when a task starts and true when the task or a
	 * no-network path ends, so a second load is not started while one is running.
	 */
	boolean canLoad = true;
	/**
	 * Set true only when the login-then-love flow has refreshed the group; read through
	 * isGroupRefreshed.
	 */
	private boolean groupRefreshed;
	RelativeLayout loadingProgress;
	private LinearLayout interestedLayout;
	private LinearLayout interestedBtnLayout;
	private LinearLayout inputLayout;
	private ImageView wordButton;
	private ImageView pictureButton;
	private ImageView audioButton;
	private Button leftButton;
	private Button manageButton;
	private LinearLayout contentBgLayout;
	private LinearLayout colorLayout;

	/**
	 * The three template arrays are read at index templateId - 1, so template ids 1 to 11 select
	 * an entry and 0 means no template. bindGroup reads all three arrays at the same index.
	 */
	private int[] templateTopIcons = new int[] { R.drawable.template_top_1,
			R.drawable.template_top_2, R.drawable.template_top_3,
			R.drawable.template_top_4, R.drawable.template_top_5,
			R.drawable.template_top_6, R.drawable.template_top_7,
			R.drawable.template_top_8, R.drawable.template_top_9,
			R.drawable.template_top_10, R.drawable.template_top_11

	};

	private int[] templateColors = new int[] { R.color.template_color_1,
			R.color.template_color_2, R.color.template_color_3,
			R.color.template_color_4, R.color.template_color_5,
			R.color.template_color_6, R.color.template_color_7,
			R.color.template_color_8, R.color.template_color_9,
			R.color.template_color_10, R.color.template_color_11

	};

	private int[] titleColors = new int[] { R.color.title_color_1,
			R.color.title_color_2, R.color.title_color_3,
			R.color.title_color_4, R.color.title_color_5,
			R.color.title_color_6, R.color.title_color_7,
			R.color.title_color_8, R.color.title_color_9,
			R.color.title_color_10, R.color.title_color_11

	};

	private static int defaultSize = 150;
	/**
	 * A tap on a row opens the share menu for its content, but only while AppState reports a
	 * network. The row's tag holds its GroupContentItemView, and a null tag is ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			if (AppState.isNetworkAvailable)
			{

				GroupContentItemView v = (GroupContentItemView) arg1.getTag();

				if (v != null)
				{
					AbstractJsonContent content = v.getContent();
					ShareMenuHelper shareMenuHelper = new ShareMenuHelper();
					shareMenuHelper.shareWithCount(getContext(), content);

				}
			}
		}
	};
	/**
	 * The context the view was built with. Tasks cast it to the host activity to set a result,
	 * finish the screen or hand over the group.
	 */
	Context hostContext;

	public TextView getTitleText()
	{
		return titleText;
	}

	public boolean isGroupRefreshed()
	{
		return groupRefreshed;
	}

	public LinearLayout getContentBgLayout()
	{
		return contentBgLayout;
	}

	public LinearLayout getColorLayout()
	{
		return colorLayout;
	}

	public int[] getTemplateTopIcons()
	{
		return templateTopIcons;
	}

	public int[] getTemplateColors()
	{
		return templateColors;
	}

	public int[] getTitleColors()
	{
		return titleColors;
	}

	/**
	 * Gives the new state only to the content with the given id and sets every other item to not
	 * playing, so at most one item plays. For example, id 7 with true marks item 7 as playing and
	 * all the others as stopped.
	 */
	public void updatePlayingState(int id, boolean state)
	{
		List<AbstractJsonContent> items = adapter.getContents();
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getId() == id)
			{
				items.get(i).setPlaying(state);
			} else
			{
				items.get(i).setPlaying(false);
			}

		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * Tells LoveGroupCallback where the screen was opened from. Only the value 4 is checked, and
	 * it makes the callback update OtherHomepageActivity.
	 */
	private int sourceType = 0;

	public void setSourceType(int sourceType)
	{
		this.sourceType = sourceType;
	}

	public void setTitle2(String title)
	{
		titleText.setText(title);
	}

	public void setGroupId(int id)
	{
		this.groupId = id;
	}

	/**
	 * Set by the menu listeners before they start the delete or exit tasks, and dismissed through
	 * dismissProgress when those tasks finish.
	 */
	ProgressDialog progressDialog;

	/**
	 * Runs after GroupUtils.toggleLove and redraws the love button from the group's new isLove
	 * value. A value of 1 shows the cancel text on the selected background; any other value shows
	 * the love text with the plus sign.
	 */
	final class LoveGroupCallback implements SimpleCallback
	{
		private JsonGroup group;

		public LoveGroupCallback(JsonGroup group)
		{
			this.group = group;
		}

		@Override
		public void onCallback()
		{
			if (group.getIsLove() == 1)
			{
				interestedBtnText.setText(R.string.cancal_love_group);
				plusSignImage.setVisibility(View.GONE);
				interestedBtnLayout
						.setBackgroundResource(R.drawable.btn_bg_selected);

				// When the screen came from another user's homepage (source 4), the new love state
				// is copied to that screen.
				if (sourceType == 4
						&& OtherHomepageActivity.getInstance() != null)
				{
					OtherHomepageActivity.getInstance().updateState(true,
							group.getId());
				}
				if (PersonalListActivity.getInstance() != null)
				{
					AppState.isSmsEnabled = true;
				}
			} else
			{

				interestedBtnText.setText(R.string.love_group);
				plusSignImage.setVisibility(View.VISIBLE);
				interestedBtnLayout
						.setBackgroundResource(R.drawable.btn_bg);

				if (OtherHomepageActivity.getInstance() != null
						&& sourceType == 4)
				{
					OtherHomepageActivity.getInstance()
							.updateState(false, group.getId());
				}

				if (PersonalListActivity.getInstance() != null
						|| (PersonalListActivity.getInstance() != null && sourceType == 2))
				{
					// Unloving removes the group's entry from the personal list while that list is
					// open.
					PersonalListActivity.getInstance().deleteContent(
							group.getId());

				}
			}
		}
	}

	private TextView titleText;
	FrameLayout contentLayout;
	private int currentUserId;

	/**
	 * Both maps are passed to the adapter, which fills them. Keys are content ids and values are
	 * soft references, so the garbage collector may clear a bitmap before recycleBitmaps reaches
	 * it.
	 */
	private java.util.HashMap<Integer, java.lang.ref.SoftReference<Bitmap>> bitmapCache;
	private java.util.HashMap<Integer, java.lang.ref.SoftReference<Bitmap>> thumbCache;
	JsonGroup group;
	/**
	 * The count shown in the update prompt after a pull. RefreshContentTask shows the prompt only
	 * when this is above zero.
	 */
	int updateCount;
	TextView updateNumText;
	LinearLayout updatePromptLayout;

	/**
	 * Built without a looper argument, so it runs on the thread that constructs the view.
	 * UpdateHintTimerTask sends its message from the Timer thread, and the prompt is hidden here
	 * instead of on that thread.
	 */
	Handler hideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			updatePromptLayout.setVisibility(View.GONE);
		};
	};
	private TextView interestedBtnText;
	private ImageView plusSignImage;

	public GroupContentListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public GroupContentListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public GroupContentListView(Context context)
	{
		super(context);
		initView(context);
	}

	/**
	 * Copies the group's id and state into the views. Members get the posting bar and the manage
	 * button; everyone else gets the love bar. The list's bottom padding is set to the measured
	 * height of the bar being shown, which measureView computed in initView. The group's
	 * templateId must be 0 or between 1 and 11.
	 */
	public void bindGroup(JsonGroup group)
	{
		this.groupId = group.getId();
		this.group = group;
		titleText.setText(group.getGroupName());

		titleText.setTextSize(24);
		titleText.setSingleLine(true);

		if (group.getIsMember() == 1)
		{
			interestedLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			listView.setPadding(0, 0, 0, inputLayout.getMeasuredHeight());
			manageButton.setVisibility(View.VISIBLE);
		} else
		{
			interestedLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			listView.setPadding(0, 0, 0, interestedLayout.getMeasuredHeight());
			manageButton.setVisibility(View.GONE);
		}

		// While logged out, the button always shows the love state, whatever isLove says.
		boolean isLogin = false;
		synchronized (AppState.settingsLock)
		{
			LoginStateStore lsStore = new LoginStateStore(getContext());
			isLogin = lsStore.isLoggedIn();
			lsStore.close();
		}

		if (isLogin)
		{
			if (group.getIsLove() == 1)
			{
				interestedBtnText.setText(R.string.cancal_love_group);
				plusSignImage.setVisibility(View.GONE);

				interestedBtnLayout
						.setBackgroundResource(R.drawable.btn_bg_selected);
			} else
			{
				interestedBtnText.setText(R.string.love_group);
				plusSignImage.setVisibility(View.VISIBLE);

				interestedBtnLayout
						.setBackgroundResource(R.drawable.btn_bg);
			}
		} else
		{
			interestedBtnText.setText(R.string.love_group);
			plusSignImage.setVisibility(View.VISIBLE);

			interestedBtnLayout
					.setBackgroundResource(R.drawable.btn_bg);
		}

		// For example, template 3 uses index 2 of each array for the title color, the header
		// background and the color strip.
		if (group.getTemplateId() != 0)
		{
			titleText.setTextColor(getResources().getColor(
					titleColors[group.getTemplateId() - 1]));

			contentBgLayout
					.setBackgroundResource(templateTopIcons[group
							.getTemplateId() - 1]);
			colorLayout.setBackgroundColor(getResources().getColor(
					templateColors[group.getTemplateId() - 1]));
		}

		if (group.getTemplateId() == 0)
		{
		} else
		{
			int hintLoadingColor;

			// The pull-header text and the load-more text also take the template's title color.
			hintLoadingColor = getContext().getResources().getColor(
					titleColors[group.getTemplateId() - 1]);

			listView.setLoadMoreTextColor(hintLoadingColor);
			listView.setHeaderTextColor(hintLoadingColor);
		}

	}

	public JsonGroup getGroup()
	{
		return group;
	}

	/**
	 * Measures a view before any layout pass, so getMeasuredHeight can be read in bindGroup.
	 * Missing LayoutParams default to full width and wrap height. A positive fixed height is
	 * measured exactly; anything else, such as wrap or match, is measured with an unspecified
	 * height, so the view takes its natural height.
	 */
	private static void measureView(View v)
	{

		android.view.ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0)
		{
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else
		{
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		v.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The value is passed to removeContentById, so it is treated as a content id, not a list
	 * position. Nothing happens when there is no adapter.
	 */
	public void setContentIndex(int contentIndex)
	{
		if (adapter != null)
		{
			adapter.removeContentById(contentIndex);
		}
	}

	public void updateContent(AbstractJsonContent content)
	{
		if (adapter != null)
		{
			adapter.updateContent(content);
		}
	}

	/**
	 * Inflates the layout, wires the buttons and list listeners, and builds the adapter with the
	 * two bitmap maps. The manage button, love bar and posting bar start hidden until bindGroup
	 * shows the right ones.
	 */
	private void initView(Context context)
	{
		this.hostContext = context;
		View v = LayoutInflater.from(context).inflate(
				R.layout.group_content_list_view, null);
		contentBgLayout = (LinearLayout) v
				.findViewById(R.id.groupContentListBg);
		colorLayout = (LinearLayout) v.findViewById(R.id.color_layout);
		updatePromptLayout = (LinearLayout) v
				.findViewById(R.id.update_prompt_layout);
		updatePromptLayout.setVisibility(View.GONE);
		updateNumText = (TextView) v.findViewById(R.id.update_num_tv);
		plusSignImage = (ImageView) v.findViewById(R.id.plus_sign);
		leftButton = (Button) v.findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		manageButton = (Button) v.findViewById(R.id.rightBtn);
		manageButton.setBackgroundResource(R.drawable.setting_btn);
		manageButton.setText(getContext().getString(R.string.manage));
		// The padding is 6 dp converted to pixels; at density 2.0 that is 12 pixels.
		int padding = (int) (6 * AppState.getScreenDensity(hostContext));
		manageButton.setPadding(padding, padding, padding, padding);
		manageButton.setVisibility(View.GONE);
		LinearLayout titleLayout = (LinearLayout) v
				.findViewById(R.id.title_layout);
		titleLayout.setVisibility(View.INVISIBLE);

		interestedLayout = (LinearLayout) v
				.findViewById(R.id.interested_layout);
		interestedLayout.setVisibility(View.GONE);

		interestedBtnLayout = (LinearLayout) v
				.findViewById(R.id.interested_btn_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins of 20 are raw pixels and are not scaled by density.
		params.leftMargin = 20;
		params.rightMargin = 20;
		interestedBtnLayout.setLayoutParams(params);
		interestedBtnLayout.setOnClickListener(loveClickListener);
		interestedBtnText = (TextView) v
				.findViewById(R.id.interested_btn_tv);

		inputLayout = (LinearLayout) v.findViewById(R.id.input_layout);
		inputLayout.setVisibility(View.GONE);

		wordButton = (ImageView) v.findViewById(R.id.word);
		// addClickListener reads these tags to decide which editor to open.
		wordButton.setTag("word");
		wordButton.setOnClickListener(addClickListener);

		pictureButton = (ImageView) v.findViewById(R.id.picture);
		pictureButton.setTag("picture");
		audioButton = (ImageView) v.findViewById(R.id.audio);
		audioButton.setTag("audio");
		loadingProgress = (RelativeLayout) v
				.findViewById(R.id.loading_progress);
		contentLayout = (FrameLayout) v.findViewById(R.id.group_content_list_layout);

		listView = (PullToRefreshListView) v
				.findViewById(R.id.group_content_list);
		{
			// Header that holds the group title
			PullToRefreshListView listView2 = listView;
			LinearLayout header2 = new LinearLayout(getContext());
			header2.setGravity(Gravity.CENTER);
			titleText = new TextView(getContext());
			header2.addView(titleText);

			// The header's top padding is 13 dp in pixels, so about 26 at density 2.0.
			header2.setPadding(0, (int) (13 * AppState.getScreenDensity(getContext())), 0, 0);
			listView2.addCustomHeader(header2, false);

			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);
		}
		addView(v, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// Measured here, before layout, so bindGroup can read their heights when it sets the list
		// padding.
		measureView(inputLayout);
		measureView(interestedLayout);

		listView.showFooter();
		bitmapCache = new HashMap<Integer, SoftReference<Bitmap>>();
		thumbCache = new HashMap<Integer, SoftReference<Bitmap>>();
		adapter = new GroupContentAdapter(hostContext);
		adapter.setBitmapCache(bitmapCache);
		adapter.setLargeBitmapCache(thumbCache);
		listView.setAdapter(adapter);

		// The current user id comes from AppState, and the stored setting is used when that value
		// is 0. manageClickListener compares this id with the group's creator.
		currentUserId = AppState.settingValue;
		if (currentUserId == 0)
		{
			currentUserId = AppState.getSmsSetting(getContext());
		}

		// Image downloads for appended contents are queued here. ImageLoadListener saves each
		// result and redraws the list.
		loadQueue = new LoadQueue(hostContext, null,
				new ImageLoadListener());

		manageButton.setOnClickListener(manageClickListener);
		pictureButton.setOnClickListener(addClickListener);
		audioButton.setOnClickListener(addClickListener);
		listView.setOnScrollIdleListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener()
		{
			@Override
			public void onRefresh()
			{
				int maxContentId;
				// A max id of 0 means this group has no cached content, and loadContents then
				// falls back to loadFromCache instead of refreshing.
				synchronized (AppState.settingsLock)
				{
					GroupContentDao dao = new GroupContentDao(getContext());
					maxContentId = dao.getMaxContentId(groupId);
					dao.close();
				}
				// Only RefreshContentTask ends the pull header, so the paths that do not start it
				// end it here.
				if (maxContentId == 0 || !canLoad || !NetworkUtil.isNetworkAvailable(getContext()))
				{
					listView.finishRefresh();
				}
				// Called on every path. When a load is already running it does nothing, and
				// without a network it only shows a toast.
				loadContents(maxContentId, 0);
			}
		});
		listView.setOnPageNextListener(new PullToRefreshListView.PageNextListener()
		{
			@Override
			public void onPageNext()
			{
				loadMore();
			}
		});
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	/**
	 * Assumes the context is a GroupContentListActivity and leaves going back to it.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			((GroupContentListActivity) getContext()).goBack();
		}
	};
	
	/**
	 * Needs a bound group with a creator. The item positions of each menu array are the cases
	 * handled by CreatorMenuListener and MemberMenuListener.
	 */
	OnClickListener manageClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			// The creator gets the management menu, other members the member menu
			if (currentUserId == group.getCreator().getUserId())
			{

				new AlertDialog.Builder(hostContext)
						.setIcon(R.drawable.danqootip)
						.setTitle(R.string.setting)
						.setItems(R.array.setting_creator_array,
								new CreatorMenuListener(GroupContentListView.this))
						.show();
			} else
			{
				new AlertDialog.Builder(hostContext)
						.setIcon(R.drawable.danqootip)
						.setTitle(R.string.setting)
						.setItems(R.array.setting_member_array,
								new MemberMenuListener(GroupContentListView.this))
						.show();
			}

		}
	};

	/**
	 * Asks the host activity to dismiss progressDialog, which a menu listener set before it
	 * started its task.
	 */
	protected void dismissProgress()
	{
		((AbstractTemplateActivity) getContext())
				.dismissDialog(progressDialog);
	}

	/**
	 * Opens the editor chosen by the button's tag, passing the group and enterType 1. The picture
	 * editor is started for a result with request code 0.
	 */
	OnClickListener addClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String tag = String.valueOf(v.getTag());
			GroupContentListActivity activity = (GroupContentListActivity) getContext();
			if (tag.equals("word"))
			{

				Intent intent = new Intent(getContext(), ReleaseActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("jsonGroup", group);

				intent.putExtra("enterType", 1);
				activity.startActivity(intent);
			} else if (tag.equals("picture"))
			{
				Intent intent = new Intent(getContext(), Touch.class);
				intent.putExtra("jsonGroup", group);

				intent.putExtra("enterType", 1);
				((Activity) getContext()).startActivityForResult(intent, 0);
			} else if (tag.equals("audio"))
			{
				Intent intent = new Intent(getContext(),
						RecordMainActivity.class);
				intent.putExtra("jsonGroup", group);

				intent.putExtra("enterType", 1);
				activity.startActivity(intent);
			}
			// The empty background step only delays clearBitmaps to onPostExecute, which runs
			// after this click has returned.
			new AsyncTask<Object, Integer, Object>()
			{

				@Override
				protected Object doInBackground(Object... objs)
				{
					return null;
				}

				@Override
				protected void onPostExecute(Object result)
				{
					clearBitmaps();
					super.onPostExecute(result);
				}
			}.execute();
		}
	};
	/**
	 * A logged-in user toggles love at once. Otherwise the login screen opens and a
	 * LoveGroupActionListener is registered with it; the isAppInForeground flag set here tells
	 * that listener to finish the toggle after login.
	 */
	OnClickListener loveClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			boolean isLogin = false;
			synchronized (AppState.settingsLock)
			{
				LoginStateStore lsStore = new LoginStateStore(getContext());
				isLogin = lsStore.isLoggedIn();
				lsStore.close();
			}
			if (isLogin)
			{
				GroupUtils helper = new GroupUtils();
				helper.toggleLove(getContext(), group, new LoveGroupCallback(
						group));
			} else
			{
				AppState.isAppInForeground = true;
				Intent mainIntent = new Intent(getContext(), LoginActivity.class);
				getContext().startActivity(mainIntent);
				LoginActivity
						.setSharedCallback(new LoveGroupActionListener(groupId));

			}
		}
	};

	/**
	 * Registered as the list's scroll-idle listener. It recycles the bitmaps of off-screen items
	 * in a later onPostExecute on the main thread.
	 */
	TapListener refreshListener = new TapListener()
	{

		@Override
		public void onTap()
		{
			new AsyncTask<Object, Integer, Object>()
			{

				@Override
				protected Object doInBackground(Object... objs)
				{
					return null;
				}

				@Override
				protected void onPostExecute(Object result)
				{
					recycleOffscreenBitmaps();
					super.onPostExecute(result);
				}
			}.execute();
		}

	};

	private LoadQueue loadQueue;

	public int getItemCount()
	{
		return adapter == null ? 0 : adapter.getContentCount();
	}

	/**
	 * A maxContentId of 0 means nothing is cached, so the cache path handles it. Otherwise, if no
	 * load is running, it closes canLoad and starts RefreshContentTask; order 1 also swaps in the
	 * full loading view, which the task hides again. Without a network it shows a toast and
	 * reopens the gate.
	 */
	public void loadContents(int maxContentId, int order)
	{
		if (maxContentId == 0)
		{
			loadFromCache();
		} else
		{

			if (canLoad)
			{
				canLoad = false;

				if (order == 1)
				{
					loadingProgress.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}

				if (!NetworkUtil.isNetworkAvailable(getContext()))
				{
					Toast.makeText(getContext(), R.string.no_network,
							Toast.LENGTH_SHORT).show();
					loadingProgress.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					canLoad = true;
				} else
				{
					RefreshContentTask task = new RefreshContentTask(this, order);
					task.execute();
				}

			}
		}
	}

	/**
	 * Formats the time in milliseconds as yy-MM-dd HH:mm for the pull header's last-updated text.
	 */
	void showUpdateTime(long updateTime)
	{
		listView.setLastUpdatedText(""
				+ DateUtil.formatDate("yy-MM-dd HH:mm", updateTime));
	}

	/**
	 * Starts LoadMoreTask only when no other load holds canLoad; the task reopens the gate when it
	 * ends.
	 */
	public void loadMore()
	{
		if (canLoad)
		{
			canLoad = false;
			LoadMoreTask task = new LoadMoreTask(this);
			task.execute();
		}
	}

	/**
	 * A null list changes nothing. 20 is the page size: a full page, for example 20 items, keeps
	 * the footer for paging, while 7 or 0 items hide it as the end of the list.
	 */
	void displayContents(List<AbstractJsonContent> contents)
	{
		if (contents != null)
		{
			if (contents.size() > 0)
			{
				appendContents(contents);

				if (contents.size() >= 20)
				{
					listView.showFooter();
				} else
				{
					listView.setFooterVisibility(View.GONE);
				}

			} else
			{
				listView.setFooterVisibility(View.GONE);
			}

		}
	}

	/**
	 * Adds the new items to the adapter and queues image preloads for those items only.
	 */
	void appendContents(List<AbstractJsonContent> contents)
	{
		adapter.addContents(contents);
		adapter.notifyDataSetChanged();
		ContentHelper helper = new ContentHelper();

		helper.preloadImages(getContext(), loadQueue, contents);
	}

	/**
	 * Passes the adapter's live list and the content to ContentHelper.syncContentChanges. No
	 * redraw is requested here.
	 */
	public void insertContent(AbstractJsonContent content)
	{
		List<AbstractJsonContent> contents = adapter.getContents();

		ContentHelper helper = new ContentHelper();
		helper.syncContentChanges(getContext(), contents, content);
	}

	public List<AbstractJsonContent> getContentList()
	{
		return adapter.getContents();
	}

	/**
	 * Does nothing while a load holds canLoad. When a bound group has cached contents, it shows
	 * the stored refresh time if that is above 0 and shows the cached list at once. With nothing
	 * cached, or no bound group, it starts InitialLoadTask when online; offline, it hides the
	 * loading view and shows a toast.
	 */
	public void loadFromCache()
	{
		if (canLoad)
		{
			boolean groupCached = false;
			if (group != null)
			{
				synchronized (AppState.settingsLock)
				{
					GroupContentDao dao = new GroupContentDao(getContext());
					groupCached = dao.hasGroupContent(groupId);
					dao.close();
				}
			}

			if (groupCached)
			{
				long groupRefreshTime = 0;
				synchronized (AppState.settingsLock)
				{
					RefreshTimeDao dao = new RefreshTimeDao(getContext());
					groupRefreshTime = dao.getGroupRefreshTime(groupId);
					dao.close();
					if (groupRefreshTime > 0)
					{
						showUpdateTime(groupRefreshTime);
					}
				}
				List<AbstractJsonContent> contents;
				synchronized (AppState.settingsLock)
				{
					GroupContentDao dao = new GroupContentDao(getContext());
					contents = dao.getContentsByGroup(groupId);
					dao.close();
				}
				displayContents(contents);
				loadingProgress.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				canLoad = true;
			} else
			{
				if (NetworkUtil.isNetworkAvailable(getContext()))
				{
					boolean hasNetwork = NetworkUtil.isNetworkAvailable(getContext());
					if (!hasNetwork)
					{
						Toast.makeText(getContext(), R.string.no_network,
								Toast.LENGTH_SHORT).show();
					} else
					{
						canLoad = false;
						loadingProgress.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.GONE);
						InitialLoadTask task = new InitialLoadTask(this);
						task.execute();
					}
				} else
				{
					loadingProgress.setVisibility(View.GONE);

					Toast.makeText(getContext(), R.string.no_network,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Positions one before the first visible row and one after the last are kept as a margin. For
	 * example, with rows 5 to 9 visible, indices 0 to 3 and from 11 on are recycled, while 4 to 10
	 * keep their bitmaps.
	 */
	public void recycleOffscreenBitmaps()
	{
		if (adapter.getCount() > 0)
		{
			// Recycle the bitmaps of items outside the visible range
			int firstVisiblePos = listView.getFirstVisiblePosition() - 1;
			int lastVisiblePos = listView.getLastVisiblePosition() + 1;

			for (int i = 0; i < firstVisiblePos; i++)
			{
				if (i <= adapter.getContents().size() - 1)
				{
					recycleBitmaps(adapter.getContents().get(i).getId());
				}
			}
			int index;
			for (int i = lastVisiblePos + 1; i < adapter.getCount(); i++)
			{
				index = i;
				if (index >= 0 && index <= adapter.getCount() - 1)
				{
					recycleBitmaps(adapter.getContents().get(index).getId());
				}

			}
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Removes the content's entry from both maps. The bitmap is recycled only if its soft
	 * reference still holds it; an already cleared reference is just dropped.
	 */
	private void recycleBitmaps(int contentId)
	{

		SoftReference<Bitmap> b = bitmapCache.get(contentId);
		if (b != null)
		{
			Bitmap bmp = b.get();
			if (bmp != null)
			{
				bitmapCache.remove(contentId);
				bmp.recycle();
				bmp = null;
			} else
			{
				bitmapCache.remove(contentId);
			}
		}

		b = thumbCache.get(contentId);
		if (b != null)
		{
			Bitmap bmp = b.get();
			if (bmp != null)
			{
				thumbCache.remove(contentId);
				bmp.recycle();
				bmp = null;
			} else
			{
				thumbCache.remove(contentId);
			}
		}
	}

	/**
	 * Recycles the bitmaps of every current content, then empties both maps, which also drops
	 * entries for ids that are no longer in the list.
	 */
	public void clearBitmaps()
	{
		List<AbstractJsonContent> contents = adapter.getContents();
		if (contents != null)
		{
			for (int i = contents.size() - 1; i >= 0; i--)
			{
				recycleBitmaps(contents.get(i).getId());
			}
			bitmapCache.clear();
			thumbCache.clear();
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Registered with LoginActivity when a logged-out user taps love; onConfirm runs after the
	 * login.
	 */
	final class LoveGroupActionListener implements ActionListener
	{
		private int groupId;

		public LoveGroupActionListener(int groupId)
		{
			this.groupId = groupId;
		}

		/**
		 * Fetches the group again through GroupUtils.getGroup. It then copies the privacy,
		 * membership and love state into the bound group and applies the same bar and
		 * manage-button layout as bindGroup. The login flag is cleared before the toggle, so the
		 * toggle runs only once.
		 */
		@Override
		public void onConfirm()
		{
			groupRefreshed = true;
			GroupUtils utils = new GroupUtils();
			JsonGroup group = utils.getGroup(getContext(), groupId);
			if (group != null)
			{
				// The background step only passes the group through; all view updates run in
				// onPostExecute.
				new AsyncTask<JsonGroup, Integer, JsonGroup>()
				{
					@Override
					protected JsonGroup doInBackground(JsonGroup... groups)
					{
						return groups[0];
					}

					@Override
					protected void onPostExecute(JsonGroup result)
					{
						super.onPostExecute(result);
						GroupContentListView.this.group.setIsPrivate(result.getIsPrivate());
						GroupContentListView.this.group.setIsMember(result.getIsMember());
						GroupContentListView.this.group.setIsLove(result.getIsLove());

						if (GroupContentListView.this.group.getIsMember() == 1)
						{
							interestedLayout.setVisibility(View.GONE);
							inputLayout.setVisibility(View.VISIBLE);
							listView.setPadding(0, 0, 0,
									inputLayout.getMeasuredHeight());
							manageButton.setVisibility(View.VISIBLE);
						} else
						{
							interestedLayout.setVisibility(View.VISIBLE);
							inputLayout.setVisibility(View.GONE);
							listView.setPadding(0, 0, 0, interestedLayout
									.getMeasuredHeight());

							manageButton.setVisibility(View.GONE);
						}

						// Finish the love action that was interrupted by the login
						if (AppState.isAppInForeground)
						{
							AppState.isAppInForeground = false;
							GroupUtils helper = new GroupUtils();
							helper.toggleLove(getContext(), GroupContentListView.this.group,
									new LoveGroupCallback(GroupContentListView.this.group));
							AppState.isOfflineMode = true;
						}
					}
				}.execute(group);
			}

		}

		@Override
		public void onCancel()
		{
		}
	}

	/**
	 * Receives downloaded bytes keyed by content id. Type 0 saves them under the creator's head
	 * URL, and type 1 saves them under the content's picture URL when it has one. Only the first
	 * matching content is handled, and the list is then redrawn.
	 */
	final class ImageLoadListener implements LoadQueueListener
	{

		@Override
		public void parse(long id, int type, Object data)
		{
			if (data != null)
			{
				byte[] bytes = (byte[]) data;
				int count = adapter.getContents().size();
				for (int i = 0; i < count; i++)
				{
					AbstractJsonContent content = adapter.getContents().get(i);
					if (id == content.getId())
					{
						if (type == 0)
						{
							ImageUtil.saveCache(content.getCreator().getHead(),
									bytes);
						} else if (type == 1)
						{
							if (adapter.getContents().get(i).getPicUrl() != null)
							{
								ImageUtil.saveCache(adapter.getContents()
										.get(i).getPicUrl(), bytes);
							}
						}

						adapter.notifyDataSetChanged();
						break;
					}

				}
			}
		}
	}

}
