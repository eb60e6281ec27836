/*
 * A message input bar: an inflated row with a text field and a send button, above an emoji grid
 * that starts hidden. The emoji grid and the soft keyboard take turns. Focusing the field hides
 * the grid and opens the keyboard; the emoji button shows the grid and closes the keyboard;
 * picking an emoji inserts it at the cursor and returns to the keyboard. Sending checks for empty
 * text, sensitive words and length, then hands the text, the target from setTarget and the
 * callback from setSendCallback to MessageSender.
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

import com.meltalia.duanqu.R;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.myinterface.MessageListener;
import com.meltalia.duanqu.util.BadWordFilter;
import com.meltalia.duanqu.util.MessageSender;
import com.meltalia.duanqu.widget.EmotionHelper;

import java.io.UnsupportedEncodingException;
import java.util.Set;

public class MessageBarView extends LinearLayout {

	private EditText inputField;
	private Button sendButton;
	private ImageView emotionButton;
	private GridView emotionGrid;
	
	private int targetId;
	private String targetName;
	private String targetExtra;
	
	private MessageListener sendCallback;

	// 获取焦点showKeyboard
	View.OnFocusChangeListener inputFocusListener = new View.OnFocusChangeListener() {
		@Override
		public final void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				emotionGrid.setVisibility(View.GONE);
				showKeyboard();
			}
		}
	};
	
	public final void focusInput(){
		inputField.requestFocus();
		showKeyboard();
	}

	private void showKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(inputField, 0);
	}
	
	public final void clearInput(){
		inputField.setText("");
	}

	public final void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}

	// 显示表情
	View.OnClickListener emotionClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			emotionGrid.setVisibility(View.VISIBLE);
			inputField.clearFocus();
			hideKeyboard();
		}
	};

	// 选择表情
	private AdapterView.OnItemClickListener emotionItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public final void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			CharSequence emotionText = EmotionHelper.getEmotionSpan(
					MessageBarView.this.getContext(), position);
			int selectionStart = inputField.getSelectionStart();

			// 如果是在光标末尾，直接append
			if (selectionStart >= inputField.getText().toString().length()) {
				inputField.append(emotionText);
			} else {
				// 在光标处插入
				Editable edit = inputField.getText();
				// For example, text "abc" with the cursor at 1 and an emoji span of length 4
				// becomes "a", the emoji, then "bc", with the cursor moved to 5, right after the
				// emoji.
				SpannableStringBuilder builder = new SpannableStringBuilder(edit);
				builder.insert(selectionStart, emotionText, 0, emotionText.length());
				inputField.setText(builder);
				// 把光标移动到插入的地方
				inputField.setSelection(selectionStart + emotionText.length());
			}
			emotionGrid.setVisibility(View.GONE);
			// When focus actually moves to the field, focusInput also fires the focus listener,
			// which hides the grid again and shows the keyboard.
			focusInput();
		}
	};

	//发送消息
	View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			
			String content = inputField.getText().toString();

			if (content.equals("")) {
				Toast.makeText(MessageBarView.this.getContext(),	MessageBarView.this.getContext().getString(R.string.content_null), Toast.LENGTH_SHORT).show();
			} else {
				// The flag starts true and is cleared only for an empty result set. A failed
				// lookup (null) and any found word both block sending, each with its own toast.
				boolean isSensitiveWord = true;
				
				// 过滤敏感词
				Set<String> sensitiveWords = BadWordFilter.findBadWords(content, MessageBarView.this.getContext());
				
				if (sensitiveWords == null) {
					Toast.makeText(MessageBarView.this.getContext(), MessageBarView.this.getContext().getString(R.string.get_bad_words_false), Toast.LENGTH_SHORT).show();
				} else if (sensitiveWords.size() > 0) {
					// 发现敏感词
					Toast.makeText(MessageBarView.this.getContext(), MessageBarView.this.getContext().getString(R.string.find_data_false), Toast.LENGTH_SHORT).show();
				} else if (sensitiveWords.size() == 0) {
					isSensitiveWord = false;
				}
				
				if (!isSensitiveWord) {
					// For example, 140 Chinese characters take 280 GBK bytes and pass, while 141
					// take 282 and are refused. Plain ASCII text may run to 280 characters.
					if (MessageBarView.isMoreThan140Words(content)) {
						Toast.makeText(MessageBarView.this.getContext(), MessageBarView.this.getContext().getString(R.string.word_count_exceed_limit), Toast.LENGTH_SHORT).show();
					} else {
						MessageSender messageSender = new MessageSender();
						// Sends with whatever setTarget last stored; before any such call that is
						// id 0 with a null name and extra.
						messageSender.send(MessageBarView.this.getContext(), targetId, content, targetName, targetExtra, sendCallback);
					}
				}
		 	 }
		}
	};
	
	public final void setSendCallback(MessageListener setSendCallback){
		this.sendCallback = setSendCallback;
	}
	
	public final void setTarget(int target, String targetNickName, String targetExtra){
		this.targetId = target;
		this.targetName = targetNickName;
		this.targetExtra = targetExtra;
	}
	
    /**
     * The listener fields are initialized right after super() returns and before initViews runs,
     * so the listeners it attaches are never null.
     */
    public MessageBarView(Context context) {
        super(context);
        this.initViews();
    }

    public MessageBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }
    
    private void initViews(){
	    // Inflated without a parent and then added at full width, so these layout params take the
	    // place of the bar's own root params.
	    View messageBar = LayoutInflater.from(getContext()).inflate(R.layout.message_bar, null);
	    emotionButton = (ImageView) messageBar.findViewById(R.id.emotion_iv);
		emotionButton.setOnClickListener(emotionClickListener);
		emotionButton.setVisibility(View.GONE);
		inputField = (EditText) messageBar.findViewById(R.id.message_et);
		sendButton = (Button) messageBar.findViewById(R.id.message_commit);
		sendButton.setOnClickListener(sendClickListener);
		addView(messageBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		inputField.setOnFocusChangeListener(inputFocusListener);
		
		// The grid ends up below the bar because the orientation is set to vertical at the end.
		// Its height is set to EmotionHelper.getGridWidth().
		emotionGrid = EmotionHelper.createEmotionGrid(getContext(), emotionItemClickListener);
		AppState.getScreenHeight(getContext());
		addView(emotionGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, EmotionHelper.getGridWidth()));
		emotionGrid.setVisibility(View.GONE);
		setOrientation(LinearLayout.VERTICAL);
    }
    
    // more than 280 GBK bytes; also true when GBK is unavailable
    private static boolean isMoreThan140Words(CharSequence content) {
		boolean exceed = true;
		int wordsCount = 0;
    	try {
			// getBytes gives the encoded length, not the character count: in GBK, ASCII takes one
			// byte and Chinese characters take two.
			wordsCount = content.toString().getBytes("GBK").length;
			exceed = wordsCount > 280;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return exceed;
    }

}
