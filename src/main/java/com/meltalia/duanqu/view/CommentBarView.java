/*
 * Comment input bar with an edit box, an emotion button and a send button on top, and an emotion
 * grid below that starts hidden. The emotion button toggles between the grid and the soft
 * keyboard, and focusing the edit box hides the grid again. Picking an emotion inserts its span at
 * the caret. Sending checks the text for emptiness, bad words and a 200-byte GBK limit. It then
 * submits the text through CommentHelper against the content from setContent and reports to the
 * callback from setCommentCallback.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meltalia.duanqu.MainTabActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.model.response.content.AbstractJsonContent;
import com.meltalia.duanqu.myinterface.CommentListener;
import com.meltalia.duanqu.util.BadWordFilter;
import com.meltalia.duanqu.util.CommentHelper;
import com.meltalia.duanqu.widget.EmotionHelper;

import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * 评论条控件
 */
public class CommentBarView extends LinearLayout {
	
	// 输入框
	private EditText commentEditText;
	// 表情按钮
	private ImageView emotionButton;
	// 提交按钮
	private Button sendButton;
	private GridView emojiGrid;
	private boolean emojiShown;
	//发送评论的数据体
	private AbstractJsonContent content;
	//发送评论是的回调函数
	private CommentListener commentCallback;
	
	/**
	 * 获取内容输入框
	 */
	public EditText getCommentEditText() {
		return commentEditText;
	}
	
	/**
	 * Refocuses the input, hides the main tab bar when MainTabActivity has an instance, and shows
	 * the keyboard. It is called after an emotion is picked.
	 */
	public void onCommentSent() {
		commentEditText.requestFocus();
		if (MainTabActivity.getInstance() != null) {
			MainTabActivity.getInstance().setTabBarVisible(View.GONE);
		}//end if
		showKeyboard();
	}
	
	/**
	 * 给输入框聚焦并弹出键盘
	 */
	public void focusInputAndShowKeyboard() {
		commentEditText.requestFocus();// 让输入框现在获得焦点
		showKeyboard();
	}
	
	/**
	 * 弹出键盘
	 */
	public void showKeyboard() {
		// 显示软键盘
		InputMethodManager inputManager = (InputMethodManager) commentEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentEditText, 0);
	}
	
	/**
	 * 清空内容输入框
	 */
	public void clearInput() {
		commentEditText.setText("");
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) commentEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}			
	
	/**
	 * 设置发布内容
	 * @param content
	 */
	public void setContent(AbstractJsonContent content) {
		// This is the target passed to CommentHelper when sending. It is not checked for null
		// here.
		this.content = content;
	}
	
	/**
	 * 设置输入框提示信息
	 * 
	 * @param text
	 */
	public void setHint(String text) {
		commentEditText.setHint(text);
	}

	/**
	 * 设置发送回调函数
	 * @param commentCallback
	 */
	public void setCommentCallback(CommentListener commentCallback) {
		this.commentCallback = commentCallback;
	}

	public CommentBarView(Context context) {
		super(context);
		initView();
	}

	public CommentBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/*
	 * 输入框焦点改变监听器
	 * 输入框聚焦时显示键盘
	 */
	OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus changes nothing. Only gaining focus hides the grid and resets the
			// button icon to the face.
			if (hasFocus) {
				emojiGrid.setVisibility(View.GONE);
				showKeyboard();
				emotionButton.setImageResource(R.drawable.comment_bar_face);
			}//end if
		}
		
	};
	
	OnClickListener emotionClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			emojiShown = true;
			// The icon shows the mode that the next tap switches to: the keyboard while the grid
			// is open, and the face while typing.
			if (emojiGrid.getVisibility() != View.VISIBLE) {
				emojiGrid.setVisibility(View.VISIBLE);
				commentEditText.clearFocus();
				hideKeyboard();
				emotionButton.setImageResource(R.drawable.comment_bar_keyboard);
			} else {
				emojiGrid.setVisibility(View.GONE);
				commentEditText.requestFocus();
				showKeyboard();
				emotionButton.setImageResource(R.drawable.comment_bar_face);
			}
		}
	};
	
	/**
	 * 表情列表监听
	 */
	private AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CharSequence ct = EmotionHelper.getEmotionSpan(getContext(), position);
			
			int selectedPos = commentEditText.getSelectionStart();
			
			// With the caret at the end the emotion is appended. Otherwise it is inserted at the
			// caret and the caret is placed after it.
			if (selectedPos >= commentEditText.getText().toString().length()) {
				commentEditText.append(ct);
			} else {
				Editable edit = commentEditText.getText();
				SpannableStringBuilder ssb = new SpannableStringBuilder(edit);
				ssb.insert(selectedPos, ct, 0, ct.length());
				// setText swaps in the copy that carries the span, and the caret is then set
				// explicitly. For example, with the caret at 3 and a span of length 4, the caret
				// ends at 7.
				commentEditText.setText(ssb);
				commentEditText.setSelection(selectedPos + ct.length());
			}//end if
			
			emojiGrid.setVisibility(View.GONE);
			
			// Closing the grid and calling onCommentSent returns the user to typing with the
			// keyboard shown.
			onCommentSent();
		}
	};
		
	/**
	 * 发送事件监听
	 */
	OnClickListener sendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = commentEditText.getText().toString();
			// Only a string of length zero counts as empty. Text made only of spaces is passed on.
			if(content.equals("")) {
				Toast.makeText(getContext(), 
						getContext().getString(R.string.content_null), 
						Toast.LENGTH_SHORT).show();
			} else {
				Set<String> badWordsSet = BadWordFilter.findBadWords(content,getContext());
				// This starts as true, so both a null set and a non-empty set block the send, each
				// with its own toast. Only an empty set allows it.
				boolean isHasBadWords = true;
				if(badWordsSet == null){
					Toast.makeText(getContext(),
							getContext().getString(R.string.get_bad_words_false),
							Toast.LENGTH_SHORT).show();
				}else if(badWordsSet.size() > 0){
					Toast.makeText(getContext(),
							getContext().getString(R.string.can_not_submit),
							Toast.LENGTH_SHORT).show();
				}else if(badWordsSet.size() == 0){
					isHasBadWords = false;
				}//end if
				if(!isHasBadWords){
					String editTextContent = content;
					if(isTooLong(editTextContent)) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.word_count_exceed_limit),
								Toast.LENGTH_SHORT).show();
					} else {
						CommentHelper helper = new CommentHelper();
						submit(helper, editTextContent, commentCallback);
						// The keyboard is hidden once submit returns. The input is not cleared
						// here; clearInput does that.
						hideKeyboard();
					}//end if
				}//end if
			}//end if
		}
	};

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The view is inflated with no parent, so each addView below gives its layout params
		// explicitly.
		View v = LayoutInflater.from(getContext()).inflate(R.layout.comment_bar, null);
		
		emotionButton = (ImageView) v.findViewById(R.id.emotion_iv);
		emotionButton.setOnClickListener(emotionClickListener);
		commentEditText = (EditText) v.findViewById(R.id.comment_et);
		sendButton = (Button) v.findViewById(R.id.comment_commit);
		sendButton.setOnClickListener(sendClickListener);
		addView(v,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		commentEditText.setOnFocusChangeListener(focusListener);
        emojiGrid = EmotionHelper.createEmotionGrid(getContext(), emojiItemClickListener);
        // The grid's height comes from EmotionHelper.getGridWidth. It sits below the input row and
        // starts hidden.
        addView(emojiGrid,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, EmotionHelper.getGridWidth()));
        emojiGrid.setVisibility(View.GONE);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Sends the text as a comment on the content set through setContent.
	 */
	protected void submit(CommentHelper helper, String text, CommentListener callback) {
		// This is reached only after the text passed the empty, bad-word and length checks. Being
		// protected, it can be overridden to send differently.
		helper.submitComment(getContext(), content, text, callback);
	}

	/**
	 * 检测内容的GBK编码是否超出200字节
	 * @param cs
	 * @return
	 */
	private static boolean isTooLong(CharSequence cs) {
		// This starts as true, so an encoding failure also counts as too long and blocks the send.
		// In GBK, ASCII takes one byte and common Chinese characters take two. So 100 Chinese
		// characters (200 bytes) pass, while 101 (202 bytes) do not.
		boolean result = true;
		try {
			byte[] bSubject = cs.toString().getBytes("GBK");
			if (bSubject.length <= 200) {
				result = false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
