/*
 * Screen where a user signed in with a third-party account binds a phone number. onCreate reads
 * that account's token data from the Intent according to AppState.userId and starts loading the
 * name and avatar. The get-code button runs SendAuthCodeTask in mode 0, and submit runs it in mode
 * 1, which leads on to VerifyCodeTask. Those helpers reach straight into the package-private
 * fields, and handler messages 1 and 2 drive the countdown display and its reset.
 */
package com.meltalia.duanqu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.ImageUtil;
import com.tencent.tauth.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

// 绑定手机页面Activity
public class PhoneBindingActivity extends AbstractTemplateActivity {
	/**
	 * Only set for account type "2"; VerifyCodeTask reads token and tokenSecret from here rather
	 * than from its own arguments.
	 */
	String token ;//新浪微博用户token
    String tokenSecret ;
    
	/**
	 * Type "1" only; passed to a_2.a and, with expiresIn, to VerifyCodeTask.
	 */
	String accessTokenForTencent ; //腾讯用户token
    String expiresIn ;//腾讯微博过期时间
    
    /**
     * Type "3" only; expires defaults to 0 when the extra is missing and is sent on as its decimal
     * string.
     */
    String accessToken ;//人人用户token
    long expires ;//人人
    
    /**
     * Starts empty so nameView has text for type "1", whose name arrives later through
     * UpdateUserInfoRunnable.
     */
    String userName = "" ;//用户名
    /**
     * From the Intent for types "2" and "3", and set by UpdateUserInfoRunnable for type "1"; sent
     * to the server as userFace.
     */
    String avatarUrl ; //头像url

    /**
     * Decremented by the CountdownRunnable thread, reset to 60 by handler message 2, and shown by
     * SendAuthCodeTask when a code request succeeds.
     */
    int countdownSeconds = 60;//距离获取验证码的秒数
	/**
	 * SendAuthCodeTask replaces it only when it is null or no longer alive, so a second success
	 * while counting starts no second countdown.
	 */
	Thread countdownThread;
    
    /**
     * Handed to LoginHelper.finishLogin on success or told onCancel on a wrong phone or code;
     * nulled on back navigation and after success.
     */
    static ActionListener sListener;
    
    Button leftButton;//标题栏左侧按钮，返回
    Button rightButton;//标题栏右侧按钮，提交
    
    TextView titleView;//标题栏
    ImageView avatarView;//用户头像
    TextView nameView;//用户名
    
    EditText phoneEditText;
    
    EditText authCodeEditText;
    
    Button authCodeButton;//获取验证码按钮
    
    TextView deadlineTimeView;//截止时间
    TextView freeMessageView;//获取验证码提示，
    LinearLayout deadlineLayout;//显示验证码有效时间提示布局
    
    public String appId = "TENCENT_APP_ID_PLACEHOLDER";
    
    String authCode;//验证码
    private String deviceId;//设备标识
	private String phoneNumber;//手机号
	/**
	 * True from the first code request for the rest of the activity's life; submit is refused
	 * until then.
	 */
	private boolean authCodeSent = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_binding);


        Intent intent = getIntent(); 
        
        // The extras read depend on the account type; any other userId leaves every token field
        // null.
        if (AppState.userId.equals("2")) {
        	token = intent.getStringExtra("token");
            tokenSecret = intent.getStringExtra("tokenSecret");
            userName = intent.getStringExtra("userName");
            avatarUrl = intent.getStringExtra("imageUrl");
	        
		} else if(AppState.userId.equals("1")) {
			accessTokenForTencent = intent.getStringExtra("token");
            expiresIn = intent.getStringExtra("expiresIn");
		} else if (AppState.userId.equals("3")) {
			userName = intent.getStringExtra("userName");
			avatarUrl = intent.getStringExtra("imageUrl");
			
            accessToken =  intent.getStringExtra("accessToken" );//人人用户的accessToken
	        expires =  intent.getLongExtra("expires", 0);
		}
        
        // 标题栏初始化
        leftButton = (Button) findViewById(R.id.leftBtn);
        // The listener fields are set by field initializers, which run before onCreate, so they
        // are non-null here.
        leftButton.setOnClickListener(backListener);

        rightButton = (Button) findViewById(R.id.rightBtn);
        rightButton.setOnClickListener(submitListener);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.title_phone_binding);
        

		

        
        avatarView = (ImageView) findViewById(R.id.avatar);

        nameView = (TextView) findViewById(R.id.name);
        nameView.setText(userName);
        
        //输入手机号文本框
        phoneEditText = (EditText) findViewById(R.id.phoneNum_editer);
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        
        //输入验证码文本框
        authCodeEditText = (EditText) findViewById(R.id.authCode_editer);
        authCodeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        
        //获取验证码按钮
        authCodeButton = (Button) findViewById(R.id.get_authCode_btn);
        authCodeButton.setOnClickListener(getAuthCodeListener);
        
        deadlineTimeView = (TextView) findViewById(R.id.show_deadline_time);
        freeMessageView = (TextView) findViewById(R.id.free_massage);
        deadlineLayout = (LinearLayout) findViewById(R.id.dead_time_layout);
		//获取设备唯一标示
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        
        // Type "1" waits for the TencentUserInfoListener callback, type "3" downloads on a plain
        // thread, and type "2" uses LoadAvatarTask.
        if (AppState.userId.equals("1")) {
	    	
        	a_2.a(accessTokenForTencent, appId, AppState.userAccount, new TencentUserInfoListener(this));
	        
		} else if (AppState.userId.equals("3")) {
			// The avatar is fetched off the UI thread, where Android allows no network access.
			new Thread() {
				@Override
				public void run() {
					try{
						URL imageUrl = new URL(avatarUrl);
				  
			            //打开连接
			            URLConnection avataruc = imageUrl.openConnection();
			            //连接
			            avataruc.connect();
			            //通过InputStream下载图片
			            InputStream inputStream = avataruc.getInputStream();
			            //将得到的数据转化为Bitmap对象
			            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			            inputStream.close();
	            
			            // Scaled to the size of the avatar_big_person placeholder so the download
			            // fills the same space.
			            int[] avatarSize = getAvatarSize();
			            int avatarheight = avatarSize[1];
			            int avatarwidth = avatarSize[0];
			            ImageUtil imageUtils = new ImageUtil();
			            final Bitmap avatarBitmap = imageUtils.scaleBitmap(bitmap, avatarwidth, avatarheight);
			            runOnUiThread(new Runnable() {
			            	@Override
			            	public void run() {
			            		avatarView.setImageBitmap(avatarBitmap);
			            	}
			            });
	            
			            // The full-size bitmap, not the scaled one, is re-encoded as JPEG at
			            // quality 100 and cached under the fixed key the other avatar loaders use.
			            ByteArrayOutputStream buf = new ByteArrayOutputStream();
			            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buf);
			            byte[] imageBytes = buf.toByteArray();
			            //缓存
			            String key = "http://192.168.10.113/myavatar/myAvatar.jpg";
			            ImageUtil.saveCache(key, imageBytes);	            
	            
					}catch(MalformedURLException e) {
						e.printStackTrace();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}.start();
		}
		else if (AppState.userId.equals("2")) {
            LoadAvatarTask loadAvatarTask = new LoadAvatarTask(this);
            loadAvatarTask.execute();
		}
    }
    
	/**
	 * Returns {width, height} of the avatar_big_person bitmap; it is called from both the UI
	 * thread and worker threads.
	 */
	int[] getAvatarSize() 
	{
		int[] result = new int[2];
		Bitmap bitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.avatar_big_person)).getBitmap();
		int avatarheight =  bitmap.getHeight();
        int avatarwidth = bitmap.getWidth();
        result[0] = avatarwidth;
        result[1] = avatarheight;
        return result;
	}
    
	/**
	 * Back always goes to LoginActivity, and sListener is dropped first so a later result reaches
	 * no caller.
	 */
	OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PhoneBindingActivity.sListener = null;
			Intent intent = new Intent(PhoneBindingActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * The hardware back key does the same as the title-bar button, and super still receives the
	 * event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			PhoneBindingActivity.sListener = null;
			Intent intent = new Intent(PhoneBindingActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		return super.onKeyDown(keyCode, event); 
	} 
	
	OnClickListener getAuthCodeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			phoneNumber = phoneEditText.getText().toString();
			// Only emptiness and an exact length of 11 characters are checked; a 10-character
			// entry is refused, and digits are not verified.
			if (phoneNumber.equals("")) {
				Toast.makeText(PhoneBindingActivity.this, getString(R.string.phone_num_can_not_be_null), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(phoneNumber.length()!= 11){
				Toast.makeText(PhoneBindingActivity.this, getString(R.string.wrong_phone_num), Toast.LENGTH_SHORT).show();
				return ;
			}
			authCodeSent = true;
			// Mode 0 asks the server to text a code, with isMobileUse 0; the resend after result
			// 400011 uses 1.
			new SendAuthCodeTask(PhoneBindingActivity.this, 0, phoneNumber, 0).execute();
			// Stays disabled until handler message 2, which comes after a failed request or when
			// the countdown ends.
			authCodeButton.setBackgroundResource(R.drawable.btn_unavailable);
			authCodeButton.setClickable(false);
			
		}
	};

	/**
	 * Created with the activity on the UI thread, so its messages run there. Message 1 redraws the
	 * seconds left. Message 2 resets the counter to 60 and restores the hint and the button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				deadlineTimeView.setText(Integer.toString(countdownSeconds));
				break;

			case 2:
				countdownSeconds = 60;
				deadlineLayout.setVisibility(View.GONE);
				freeMessageView.setVisibility(View.VISIBLE);
				authCodeButton.setBackgroundResource(R.drawable.register_btn);
				authCodeButton.setClickable(true);
				break;
			}

		}
	};
	
	/**立即绑定监听器*/
	OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (phoneEditText.getText().toString().equals("")) {
				Toast.makeText(PhoneBindingActivity.this,
						getString(R.string.phone_num_can_not_be_null), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!(phoneEditText.getText().length() == 11)) {
				Toast.makeText(PhoneBindingActivity.this,
						getString(R.string.register_false_and_input_phone_num), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			authCode = authCodeEditText.getText().toString();

			// A typed code alone is not enough; a code request must also have been started, and
			// the code itself is checked by the server.
			if (authCode.equals("") || !authCodeSent) {
				Toast.makeText(PhoneBindingActivity.this,
						getString(R.string.register_false_and_input_authcode), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// In mode 1, SendAuthCodeTask makes no request and goes straight to verification; the
			// last argument is only sent in mode 0.
			new SendAuthCodeTask(PhoneBindingActivity.this, 1, phoneEditText
						.getText().toString(), 1).execute();
		}
	};
    
    @Override
	public void onResume() {
		super.onResume();
		com.a.a.a_2.b(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.a.a.a_2.a(this);
	}
	

	/**
	 * The interrupt makes CountdownRunnable return from its sleep. Clearing the handler drops
	 * queued messages 1 and 2 before the views go away.
	 */
	@Override
	protected void onDestroy() {
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
