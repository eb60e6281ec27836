/*
 * Displays the comment list for one piece of content, with a title count, a bar for new comments
 * and a bar for replies. setContent must run before refresh, loadMore, replyTo or
 * finishWithResult, because they read the content id. refresh reloads the first page behind a
 * loading indicator, and loadMore appends the page after the adapter's last id. Both fetch in an
 * AsyncTask, queue uncached sender avatars into a LoadQueue whose listener caches the bytes and
 * redraws, and share the canLoad flag so only one load runs at once. Submitted comments arrive
 * through CommentSubmitHandler and go to the top; finishWithResult returns the count and first
 * three comments to the hosting Activity.
 */
package com.meltalia.duanqu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.adapter.CommentListAdapter;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.data.JsonContentCommentListAndTotalCountInfo;
import com.meltalia.duanqu.data.ReturnContentDetailListInfo;
import com.meltalia.duanqu.data.handler.LoadQueue;
import com.meltalia.duanqu.data.handler.LoadQueueListener;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.comment.CommentJson;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.model.response.content.JsonContentComment;
import com.meltalia.duanqu.model.response.content.JsonContentCommentInCommentlist;
import com.meltalia.duanqu.myinterface.CommentListener;
import com.meltalia.duanqu.util.FileStorage;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.fans.CommentService;
import com.meltalia.duanqu.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by an Activity: finishWithResult casts the stored context to Activity to set the
 * result and finish.
 */
public class ContentCommentListView extends LinearLayout {
	// 列表
	private LoadMoreListView listView;
	// 评论列表适配器
	private CommentListAdapter adapter; 
	private Context context;
	private View rootView;
	// 评论总数
	private int commentCount;
	private TextView  countText;
	// 标题左按钮
	private Button leftButton;
	// 标题右按钮
	private Button rightButton;
	// 评论条
	private CommentBarView commentBar;
	// 回复评论条
	private ReplyCommentBarView replyBar;
	// 载入中提示框
	private RelativeLayout loadingProgress;
	// 内容区布局
	private FrameLayout frameLayout;
	// 异步加载头像图片的队列
	private LoadQueue loadQueue;
	// 是否可以载入评论，屏蔽重复操作
	private boolean canLoad=true;
	// 评论的内容
	private AbstractJsonContent content;
	
	public ContentCommentListView(Context context) {
		super(context);
		init(context);
	}
	
	public ContentCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 初始化数据及控件
	 * @param context 管理该View的Activity
	 */
	private void init(Context context) {
		// commentBar and replyBar are assigned further down in this method, which is safe only
		// because they are dereferenced inside listeners that fire after init has returned.
		this.context=context;
		// 初始化异步加载队列
		loadQueue = new LoadQueue(context,null, new ImageLoadListener());
		// 加载内容View
		rootView = LayoutInflater.from(this.context).inflate(
				R.layout.content_comment_list_view, null);
		// 添加内容View到自身布局
		addView(rootView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// 评论数文本
		countText=(TextView)rootView.findViewById(R.id.num_tv);
		// 左按钮
		leftButton=(Button)rootView.findViewById(R.id.leftBtn);
		// 点击左按钮结束评论列表，返回原Activity
		leftButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finishWithResult();
			}
		});
		// 右按钮，用于开始评论新内容
		rightButton=(Button)rootView.findViewById(R.id.rightBtn);
		rightButton.setText(this.context.getString(R.string.comment));
		// 点击右按钮显示评论条
		rightButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				commentBar.setVisibility(View.VISIBLE);
				commentBar.getCommentEditText().requestFocus();
				// 避免回复条和评论条双重显示
				replyBar.setVisibility(View.GONE);
				replyBar.getCommentEditText().requestFocus();
			}
		});
		//加载提示框
		loadingProgress= (RelativeLayout)rootView
				.findViewById(R.id.loading_progress);
		//内容区布局
		frameLayout= (FrameLayout)rootView.findViewById(R.id.frame_layout);
		// 内容适配器
		adapter=new CommentListAdapter(context);
		// 获取评论列表
		listView=(LoadMoreListView)rootView.findViewById(R.id.content_comment_list);
		// 加载更多评论时加入正在载入条目
		listView.addLoadingFooter();
		// Converts 35 density-independent units to pixels for the footer padding, e.g. 70 px at
		// density 2.0.
		listView.setLoadingPaddingBottom((int)(35*AppState.getScreenDensity(
				this.context)));
		// 设置加载更多评论事件
		listView.setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The list triggers this when scrolled to its footer; loadMore drops the call if a
				// load is already running.
				loadMore();
			}
		});
		// 单击每行都隐藏输入法
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				commentBar.hideKeyboard();
			}
		});
		// 评论条
		commentBar=(CommentBarView)
				rootView.findViewById(R.id.comment_bar_view);
		// 自定义的评论回调函数
		commentBar.setCommentCallback(new CommentSubmitHandler());
		// 设置评论条显示的提示文字
		commentBar.setHint(this.context.getString(
				R.string.comment_hint));
		// The reply bar gets its own handler instance, but both handlers insert into the same
		// adapter list in the same way.
		replyBar =(ReplyCommentBarView)
				rootView.findViewById(R.id.reply_comment_bar_view);
		replyBar.setCommentCallback(new CommentSubmitHandler());
		// 将适配器绑定到列表
		listView.setAdapter(adapter);
	}
	/**
	 * 评论发送后的回调，把新评论加入列表
	 */
	final class CommentSubmitHandler implements CommentListener {
		/**
		 * @param comment 新评论
		 * @param parentId 被回复评论的id
		 */
		@Override
		public void onCommentReplyClicked(
				JsonContentCommentInCommentlist comment,
				int parentId) {
			// For a reply (getIsBak()==1), every listed comment whose id equals parentId gets
			// setCanBak(1); the loop does not stop at the first match, so duplicate ids are all
			// marked.
			if(comment.getIsBak()==1){
				List<JsonContentCommentInCommentlist> list =
						adapter.getComments();
				for(int i = 0;i<list.size();i++){
					if(list.get(i).getId() == parentId){
						list.get(i).setCanBak(1);
					}
				}
			}
			// After any submission the view returns to the plain comment bar: input cleared, reply
			// bar hidden along with its keyboard.
			commentBar.setVisibility(View.VISIBLE);
			commentBar.clearInput();
			replyBar.hideKeyboard();
			replyBar.setVisibility(View.GONE);
			// 添加到adapter中的第一位，显示评论列表中的第一位
			adapter.getComments().add(0,comment);
			// The count is bumped locally so the title updates without a reload, e.g. from (11) to
			// (12).
			commentCount=commentCount+1;
			updateCountText();
			adapter.notifyDataSetChanged();
		}
		@Override
		public void onCommentDialogDismissed(){}
	}
	final class ImageLoadListener implements LoadQueueListener {
		@Override
		public void parse(long newsid, int cmd, Object data) {
			// Called by LoadQueue when an avatar download ends; newsid is the comment id given to
			// addLoadItem, and cmd 0 is the tag used there for avatars, so other values only
			// redraw.
			if (data == null)
				return;
			byte[] dataResult = (byte[]) data;
			for (int i = 0; i < adapter.getComments().size(); i++) {
				JsonContentCommentInCommentlist comment=(JsonContentCommentInCommentlist)adapter.getComments().get(i);
				// Stops at the first comment whose id matches; the bytes are cached under that
				// sender's head URL.
				if (newsid == comment.getId()) {
					if (cmd == 0) {
						// 头像，保存图片
						if(comment.getSender()!=null&&
								comment.getSender().getHead()!=null){
							ImageUtil.saveCache(
									comment.getSender().getHead(), dataResult);
						}
					} 
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	/**
	 * 结束评论列表，返回原Activity的Result
	 */
	public void finishWithResult(){
		// Builds the result for the calling Activity: the total count plus copies of up to the
		// first three comments, converted to JsonContentComment.
		Intent intent = new Intent();
		JsonContentCommentListAndTotalCountInfo info=
				new JsonContentCommentListAndTotalCountInfo();
		info.setTotalCount(commentCount);
		// 只回传三条评论
		int commentCount = 0;
		if(adapter.getComments().size() >= 3){
			commentCount = 3;
		}else{
			commentCount = adapter.getComments().size();
		}
		List<JsonContentCommentInCommentlist> list=adapter.getComments().subList(0,commentCount);
		List<JsonContentComment> lastList = new ArrayList<JsonContentComment>();
		for(int i = 0; i < commentCount; i++){
			JsonContentComment comment = new JsonContentComment();
			comment.setContent(list.get(i).getContent());
			comment.setCreateTime(list.get(i).getCreateTime());
			comment.setId(list.get(i).getId());
			comment.setIsBak(list.get(i).getIsBak());
			// Receiver and sender are optional; when one is null its id and name are left unset on
			// the copy.
			if(list.get(i).getReceiver() != null){
				comment.setReceiverId(list.get(i).getReceiver().getUserId());
				comment.setReceiverName(list.get(i).getReceiver().getNickName());
			}
			if(list.get(i).getSender() != null){
				comment.setSenderId(list.get(i).getSender().getUserId());
				comment.setSenderName(list.get(i).getSender().getNickName());
			}
			lastList.add(comment);
		}
		info.setCommentList(lastList);
		// Reads content, so setContent must have run; the Activity finishes straight after
		// setResult, so these extras are what the caller receives.
		intent.putExtra("contentId", content.getId());
		intent.putExtra("commentListAndTotalCount", info);
		((Activity)context).setResult(114, intent);
		((Activity)context).finish();
	}
	/**
	 * 设置评论数文本
	 */
	private void updateCountText() {
		// A zero or negative count shows an empty label rather than (0).
		if (commentCount > 0){
			countText.setText("(" + commentCount + ")");				
		} else {
			countText.setText("");
		}		
	}
	/**
	 * 回复某评论
	 * @param comment 指定评论
	 */
	public void replyTo(JsonContentCommentInCommentlist comment) {
		// Swaps the comment bar for the reply bar before preparing the reply target.
		commentBar.setVisibility(View.GONE);
		commentBar.getCommentEditText().requestFocus();
		replyBar.setVisibility(View.VISIBLE);
		replyBar.getCommentEditText().requestFocus();
		// The CommentJson and hint are only set when the tapped comment has a receiver; otherwise
		// the reply bar keeps whatever CommentJson it held before.
		if(comment.getReceiver() != null){
			// AppState.settingValue supplies the user id, with AppState.getSmsSetting used when it
			// is 0.
			int userId=AppState.settingValue;
			if(userId==0){
				userId=AppState.getSmsSetting(context);
			}
			CommentJson cj = new CommentJson();
			cj.setContentId(content.getId());
			cj.setGroupId(content.getGroup().getId()); 
			// The tapped comment's id becomes the parent and its sender the receiver, under this
			// content's id and group.
			cj.setParentId(comment.getId());
			if(comment.getSender()!=null){
				cj.setReceiverId(comment.getSender().getUserId());
			}
			cj.setUserId(userId);
			replyBar.setCommentJson(cj);
			if(comment.getSender()!=null&&
					comment.getSender().getNickName()!=null){
				replyBar.setHint(context
					.getString(R.string.reply)
					+ comment.getSender().getNickName());
			}
		}
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int count){
		// Replaces the count outright; refresh and loadMore overwrite it again with the server
		// total on success.
		commentCount = count;
		updateCountText();
	}
	/**
	 * 最后一条评论被删除后：清空评论数，列表不再加载下一页
	 */
	public void showEmptyView() {
		setCommentCount(0);
		// setHasMore(false) keeps the list from asking loadMore for further pages.
		listView.setHasMore(false);
	}
	/**
	 * Needed before any load: both load tasks return null while content is null. The comment bar
	 * and adapter receive the same object.
	 */
	public void setContent(AbstractJsonContent content) {
		this.content = content;	
		commentBar.setContent(content);
		adapter.setContent(content);
	}
	// 显示读取提示框
	private void showLoading(boolean show){
		// The loading indicator and the content area are kept exclusive: one VISIBLE, the other
		// GONE.
		if (show){
			loadingProgress.setVisibility(RelativeLayout.VISIBLE);
			frameLayout.setVisibility(RelativeLayout.GONE);
		} else {
			loadingProgress.setVisibility(RelativeLayout.GONE);
			frameLayout.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	public void loadMore(){
		// canLoad is cleared here and restored only in onPostExecute, so calls that arrive during
		// a load are dropped, not queued.
		if (canLoad){
			canLoad = false;
			// 异步获取评论
			(new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					if (content==null) return null;
					ReturnContentDetailListInfo result =null;
					int lastId = 0;
					if (adapter!=null){
						// Pages by the id of the last comment the adapter holds; 0 if there is no
						// adapter.
						lastId = adapter.getLastId();
					}
					CommentService cs=new CommentService();
					result = cs.loadContentComments(getContext(),
							content.getId(),lastId);
					
					// A null or unsuccessful result is returned as is, skipping avatar loading;
					// onPostExecute then only ends the footer.
					if(result == null || result
							.getResult()!= ResultCode.SUCCESS.getCode()){
						return result;
					}
					if (NetworkUtil.isNetworkAvailable(getContext())) {// 有网络才下载图片
						// The avatar queue is stopped, refilled with this page's uncached head
						// URLs tagged with the comment id and cmd 0, then restarted, so
						// ImageLoadListener can match each download back by id.
						loadQueue.stop();
						// 加载评论头像
						List<JsonContentCommentInCommentlist> list=result.getList();
						for(int i=0;i<list.size();i++){
							if(list.get(i).getSender()!=null&&
									list.get(i).getSender().getHead()!=null){
								String imgUrl=list.get(i).getSender().getHead();
								if (!FileStorage.isCachedFile(imgUrl)) {
									loadQueue.addLoadItem(imgUrl,list.get(i).getId(),
											0);
								}
							}
						}
						loadQueue.start();
					}
					return result;
				}
				@Override
				protected void onPostExecute(Object result) {
					ReturnContentDetailListInfo contentList=
							(ReturnContentDetailListInfo) result;
					super.onPostExecute(contentList);
					if (contentList != null) {
						if (contentList.getResult() == ResultCode.SUCCESS.getCode()) {
							// On success the server total replaces the local count before the new
							// page is appended.
							commentCount=contentList.getCount();
							updateCountText();
							adapter.addComments(contentList.getList());
							// 不足20条说明没有下一页数据
							if (contentList.getList().size()<20){
								listView.onPageLoaded(false);
							} else {
								listView.onPageLoaded(true);
							}
						}else{
							// 数据错误，结束本次加载
							listView.onLoadMoreComplete();
						}
					}else {
						listView.onLoadMoreComplete();
					}
					// Restored on every path, including failures, so a later scroll can retry.
					canLoad = true;
				};
	        }).execute();
		}		
	}

	/**
	 * Reloads from the first page (lastId 0) behind the loading indicator; shares canLoad with
	 * loadMore, so neither starts while the other runs.
	 */
	public void refresh() {
		if (canLoad){
			canLoad = false;
			showLoading(true);
			(new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					if (content==null) return null;
					ReturnContentDetailListInfo result =null;
					CommentService cs=new CommentService();
					result = cs.loadContentComments(getContext(),
							content.getId(),0);
					if(result == null || result
							.getResult()!= ResultCode.SUCCESS.getCode()){
						return result;
					}
					
					if (NetworkUtil.isNetworkAvailable(getContext())) {// 有网络才下载图片
						loadQueue.stop();
						// 加载评论头像
						List<JsonContentCommentInCommentlist> list=
								result.getList();
						for(int i=0;i<list.size();i++){
							if(list.get(i).getSender()!=null&&
									list.get(i).getSender().getHead()!=null){
								String imgUrl=list.get(i).getSender().getHead();
								if (!FileStorage.isCachedFile(imgUrl)) {
									loadQueue.addLoadItem(imgUrl,
										list.get(i).getId(),
										0);
								}
							}
						}
						loadQueue.start();
					}
					return result;
				}				
				@Override
				protected void onPostExecute(Object result) {
					ReturnContentDetailListInfo contentList=
							(ReturnContentDetailListInfo) result;
					super.onPostExecute(contentList);
					showLoading(false);
					if (contentList != null) {
						if (contentList.getResult() == ResultCode.SUCCESS.getCode()) {
							commentCount=contentList.getCount();
							updateCountText();
							// The old list is cleared only after a successful response, so a
							// failed refresh keeps the comments already shown.
							adapter.getComments().clear();
							adapter.addComments(contentList.getList());
							// 满20条说明还有下一页数据
							if (contentList.getList().size()>=20){
								listView.onPageLoaded(true);
							} else {
								listView.onPageLoaded(false);
							}
						}else if(adapter.getComments().size()>0){	
							listView.onLoadMoreComplete();							
						}else{
							listView.onPageLoaded(false);
						}
					}else if(adapter.getComments().size()>0){	
						listView.onLoadMoreComplete();						
					}else{
						listView.onPageLoaded(false);
					}
					// Whatever the outcome, the comment bar then takes focus and opens the
					// keyboard.
					canLoad = true;
					//弹出软键盘
					commentBar.focusInputAndShowKeyboard();
				};
	        }).execute();
		}
	}
}
