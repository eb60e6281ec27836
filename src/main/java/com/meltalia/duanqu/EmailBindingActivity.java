/*
 * Lets a user who signed in through an external account attach an email address, then moves on to
 * interest selection. onCreate reads the credentials from the launching Intent according to
 * AppState.userId ("1", "2" or "3"), shows the account name and loads the avatar on a background
 * AsyncTask, caching its bytes through ImageUtil.saveCache. The submit listener checks the network
 * and the email format, then bindEmail sends a RequestInfo request through RequestExecutor and
 * parses the JSON reply into ReturnTagListAndUserInfo. On success it saves the login, starts
 * SelectMyInterestActivity and forwards the static bindingCallback that setCallback stored.
 */
package com.meltalia.duanqu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.ActivityTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnTagListAndUserInfo;
import com.meltalia.duanqu.data.ReturnTagListInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.response.user.JsonTagListAndUserInfo;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.ValidationUtils;
import com.meltalia.duanqu.util.fans.UserApi;
import com.tencent.tauth.a.b_2;
import com.tencent.tauth.a_2;
import com.tencent.tauth.b.c_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class EmailBindingActivity extends AbstractTemplateActivity {
	/**
	 * Set to this activity in onCreate; the click listeners and the bindEmail task use it for
	 * toasts and intents.
	 */
	Context context = null;
	AutoCompleteTextView phoneNumEditor;
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	ImageView avatarView;
	TextView nameView;
	/**
	 * Credential fields filled from the Intent in onCreate; which are set depends on
	 * AppState.userId: token and tokenSecret for "2", tencentToken for "1", accessToken and
	 * expires for "3", and expiresIn for "1" and "2".
	 */
	private String token;
	private String tokenSecret;
	private String expiresIn;
	private String tencentToken;
	private String accessToken;
	private long expires;
	/**
	 * For "2" and "3" these come from Intent extras; for "1" they are set later by the
	 * asynchronous callback, so they stay null until that callback has run.
	 */
	String userName,imageUrl;

	public String appId = "100228016";
	/**
	 * Static, so one value is shared by every instance; it is forwarded to
	 * SelectMyInterestActivity on success and gets onCancel for result codes 400002 and 400003.
	 */
	static ActionListener bindingCallback;

	public static void setCallback(ActionListener callback) {
		bindingCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_binding);

		context = this;

		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(leftClickListener);

		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setOnClickListener(submitClickListener);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setVisibility(View.GONE);
         avatarView=(ImageView) findViewById(R.id.avatar);
         nameView=(TextView) findViewById(R.id.name);
		phoneNumEditor = (AutoCompleteTextView) findViewById(R.id.phoneNum_editer);
		ValidationUtils.setupEmailAutoComplete(this,phoneNumEditor,true);
		// The TimerTask runs once, 500 ms later, on the Timer's own thread; cancelling inside run
		// ends that thread after the single run.
		final Timer timer = new Timer();
		// show the soft keyboard once the layout is up
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phoneNumEditor
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 500);
		
		Intent intent = getIntent();
		// AppState.userId chooses which extras to read; the "1" branch takes only the token and
		// expiresIn because its name and avatar URL are fetched below.
		if (AppState.userId.equals("2")) {
			token = intent.getStringExtra("token");
			tokenSecret = intent.getStringExtra("tokenSecret");
			userName=intent.getStringExtra("userName");
			imageUrl=intent.getStringExtra("imageUrl");
			expiresIn=intent.getStringExtra("expiresIn");
		} else if (AppState.userId.equals("1")) {
			tencentToken = intent.getStringExtra("token");
			expiresIn=intent.getStringExtra("expiresIn");
		}else if (AppState.userId.equals("3")) {
			
			userName=intent.getStringExtra("userName");
			imageUrl=intent.getStringExtra("imageUrl");
			accessToken= intent.getStringExtra("accessToken");
			// getLongExtra falls back to 0 when the extra is missing, so submit would then send
			// "0" as the expiry.
			expires= intent.getLongExtra("expires", 0);
		}

		

		if (AppState.userId.equals("1")) {
			
			// For "1" the name and avatar URL arrive asynchronously: the c_2 object's a(Object)
			// receives a value cast to b_2, whose a() and b() give userName and imageUrl, and both
			// overrides hop back to the UI thread with runOnUiThread.
			a_2.a(tencentToken, appId, AppState.userAccount, new c_2() {

				@Override
				public void a(final Object result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							b_2 info = (b_2) result;
							userName = info.a();
							imageUrl = info.b();

							nameView.setText(userName);
							// Downloads the avatar bytes, decodes them scaled to the placeholder's
							// size and caches the raw downloaded bytes rather than the scaled
							// bitmap.
							new AsyncTask() {

								@Override
								protected Object doInBackground(Object[] params) {
									byte[] imageSource = ImageUtil.downloadBytes(
											EmailBindingActivity.this, imageUrl);

									// The target size is the pixel size of avatar_big_person, so
									// the loaded avatar is scaled to fit the placeholder's slot.
									int[] xy = getAvatarSize();
									int width = xy[0];
									int height = xy[1];
									ImageUtil imageUtil = new ImageUtil();
									Bitmap bitmap = imageUtil.decodeScaledBytes(
											imageSource, width, height);
									ImageUtil.saveCache("http://192.168.10.113/myavatar/myAvatar.jpg",
											imageSource);
									return bitmap;
								}

								@Override
								protected void onPostExecute(Object bitmapResult) {
									avatarView.setImageBitmap((Bitmap) bitmapResult);
								}

							}.execute();

						}
					});

				}

				@Override
				public void a(String i) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// nothing to do when the user info request fails
						}
					});

				}
			});
		} else if (AppState.userId.equals("3")) {
			nameView.setText(userName);
			// For "3" the stream is decoded directly; a stream that does not decode, a bad URL or
			// an IO error all end in null, and onPostExecute then leaves the avatar view
			// unchanged.
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {
			URL fileUrl = null;
			Bitmap bitMap = null;
			try {
				fileUrl = new URL(imageUrl);
				URLConnection urlConnection = fileUrl.openConnection();  
	            urlConnection.connect();  
	            InputStream is = urlConnection.getInputStream();  
				bitMap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitMap == null) {
					return null;
				}

				int[] xy = getAvatarSize();
				int width = xy[0];
				int height = xy[1];
				ImageUtil imageUtil = new ImageUtil();
				Bitmap scaledBitmap = imageUtil.scaleBitmap(bitMap, width, height);
				// the cache keeps the original, unscaled avatar
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    	// decodeStream has consumed the stream, so the raw bytes are gone; the full bitmap
		    	// is re-encoded as JPEG at quality 100 to get bytes for the cache.
		    	bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		    	byte[] bytes = baos.toByteArray();
		    	ImageUtil.saveCache("http://192.168.10.113/myavatar/myAvatar.jpg", bytes);
		    	return scaledBitmap;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Bitmap b = (Bitmap) result;
					if (b != null) {
						avatarView.setImageBitmap(b);
					}
				}

			}.execute();
		} else if (AppState.userId.equals("2")) {
			nameView.setText(userName);
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {

					byte[] imageSource = ImageUtil.downloadBytes(
							EmailBindingActivity.this, imageUrl);
					Bitmap bitmap=null;
					// A null download skips both caching and decoding, so the task returns null
					// and the avatar view keeps its default image.
					if (imageSource != null) {
						ImageUtil.saveCache("http://192.168.10.113/myavatar/myAvatar.jpg",
								imageSource);

						int[] xy = getAvatarSize();
						int width = xy[0];
						int height = xy[1];
						ImageUtil imageUtil = new ImageUtil();
						bitmap = imageUtil.decodeScaledBytes(imageSource, width,
								height);
					}
					return bitmap;

				}

				@Override
				protected void onPostExecute(Object result) {
					Bitmap b=(Bitmap) result;
					if (b != null) {
						
						avatarView.setImageBitmap(b);

						
					}
				}

			}.execute();
		}

	}

	View.OnClickListener leftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EmailBindingActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}

	};
	
	/**
	 * Returns {width, height} of the avatar_big_person bitmap; for a 160x160 placeholder every
	 * avatar is scaled toward 160x160. The cast requires the drawable to be a BitmapDrawable.
	 */
	final int[] getAvatarSize() {

		int[] xy = new int[2];
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.avatar_big_person);
		Bitmap fbit = bd.getBitmap();
		int width = fbit.getWidth();
		int height = fbit.getHeight();

		xy[0] = width;
		xy[1] = height;
		return xy;
	}
	
	/**
	 * Checks run in order: network, then empty text, then email format; empty and malformed input
	 * both show email_empty. A valid email is then sent with the credentials and server method
	 * name for the current userId; for "3" the long expiry becomes a string, e.g. 0 becomes "0".
	 * Any other userId sends nothing.
	 */
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
			} else {
				String inputText = phoneNumEditor.getText().toString();
				if (inputText.equals("")) {
					Toast.makeText(context, R.string.email_empty,
							Toast.LENGTH_SHORT).show();
				} 
				else {
					if(!ValidationUtils.isEmail(inputText)){
						Toast.makeText(context, R.string.email_empty, Toast.LENGTH_SHORT).show();
					}else{
						if (AppState.userId.equals("1")) {
							bindEmail(inputText, userName, imageUrl, expiresIn,
									tencentToken, "tencentBindEmailWithTagList");
						} else if (AppState.userId.equals("2")) {
							bindEmail(inputText, userName, imageUrl, expiresIn,
									token, "sinaBindEmailWithTagList");
						} else if (AppState.userId.equals("3")) {
							bindEmail(inputText, userName, imageUrl,
									String.valueOf(expires), accessToken,
									"renRenBindEmailWithTagList");
						}
					}

				}
			}

		}

	};

	/**
	 * Shows a progress dialog, builds and sends the request on a background thread, and handles
	 * the reply on the UI thread.
	 */
	private void bindEmail(final String email, final String nickName,
			final String userFace, final String expireTime,
			final String authToken, final String methodName) {
		final ProgressDialog dialog=showProgressDialog(R.string.loading);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				UserApi uapi = new UserApi();
				// apiType selects the credential properties: 1 adds expiresIn, accessToken and
				// clientId; 2 adds token and an empty tokenSecret; any other value adds expiresIn,
				// accessToken and refresh_token "0". Integer.valueOf throws on a non-numeric
				// userId.
				int apiType = Integer
						.valueOf(AppState.userId);
				String serviceName = ServiceLocator
						.getServiceName("userService");

				RequestInfo requestInfo = new RequestInfo();

				requestInfo.addProperty("apiType",
						AppState.userId);
				requestInfo.addProperty("apiUserId",
						AppState.userAccount);
				requestInfo.addProperty("email",
						email);
				
				requestInfo.addProperty("nickName",
						nickName);
				requestInfo.addProperty("userFace",
						userFace);
				

				if(apiType == 1) {
					requestInfo.addProperty("expiresIn",
							expireTime);
					requestInfo.addProperty("accessToken",
							authToken);
					requestInfo.addProperty("clientId",
							expireTime);
				}
				else if(apiType == 2){
					requestInfo.addProperty("token", authToken);
					requestInfo.addProperty("tokenSecret",
							"");
				} else {
					requestInfo.addProperty("expiresIn",
							expireTime);
					requestInfo.addProperty("accessToken",
							authToken);
				}
				requestInfo.addProperty("isEmailUse", String.valueOf(0));
				if(apiType==1||apiType==2){
					
				}else{
					requestInfo.addProperty("refresh_token", "0");
				}

				// The request XML also carries the account, "userId|deviceInfo" and the service
				// and method names.
				String xml = requestInfo.getRequestXml(
						AppState.userAccount,
						AppState.userId + "|" + AppState.deviceInfo,
						serviceName, methodName, "user");

				RequestExecutor executor = new RequestExecutor();
				String response = executor
						.requestAndParse(
								EmailBindingActivity.this,
								serviceName, xml);
				ReturnTagListAndUserInfo dto = null;
				// A null response becomes a null result, which onPostExecute reports with the
				// inner_wrong toast; otherwise the trimmed text is parsed by Gson.
				if (response == null) {
					return null;
				} else {
					dto = GsonFactory
							.createGson()
							.fromJson(
									response.trim(),
									ReturnTagListAndUserInfo.class);
					return dto;
				}

			}

			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Dismissed before any result check, so the dialog closes on every outcome.
				dismissDialog(dialog);
				ReturnTagListAndUserInfo dto=(ReturnTagListAndUserInfo)result;
				if (dto != null) {

					JsonTagListAndUserInfo info = dto
							.getObject();
					// 解析结果
					if (dto.getResult() == ResultCode.SUCCESS
							.getCode()) {
						// On success the login is saved with the same expiry and token that were
						// sent, and interest selection starts with type 2.
						AppState.isSmsEnabled=true;
						
						LoginHelper helper=new LoginHelper();
						helper.saveLoginUser(EmailBindingActivity.this, info.getUser(), Integer.valueOf(AppState.userId), AppState.userAccount, expireTime, authToken);
						Intent intent = new Intent(context,
								SelectMyInterestActivity.class);
						intent.putExtra("type", 2);
						
						// The tag list is copied into a ReturnTagListInfo only when the reply
						// holds one; otherwise the intent carries no returnTagListInfo extra.
						if(dto.getObject() != null && dto.getObject().getTagListInfo() != null 
								){
							ReturnTagListInfo duoquInfo = new ReturnTagListInfo();
							duoquInfo.setCount(dto.getObject().getTagListInfo().getTotalNum());
							duoquInfo.setResult(ResultCode.SUCCESS.getCode());
							duoquInfo.setTime(dto.getObject().getTagListInfo().getTime());
							duoquInfo.setList(dto.getObject().getTagListInfo().getTags());
							intent.putExtra("returnTagListInfo", duoquInfo);
							
						} 
						startActivity(intent);
						// Hands the static callback on to the next screen through its static
						// setter before this activity finishes.
						SelectMyInterestActivity.setListener(bindingCallback);
						finish();

					} else if(dto.getResult()==400011){
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.email_binding),
								Toast.LENGTH_SHORT).show();
					}
					else if (dto.getResult() == 400002) {
						 bindingCallback.onCancel();
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.wrong_phone_num),
								Toast.LENGTH_SHORT).show();
					} else if (dto.getResult() == 400003) {
						 bindingCallback.onCancel();
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.wrong_authcode),
								Toast.LENGTH_SHORT).show();
					} else if (dto.getResult() == 400023) {
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.email_empty),
								Toast.LENGTH_SHORT).show();
					} else if (dto.getResult() == 400024) {
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.email_exist),
								Toast.LENGTH_SHORT).show();
					} else if (dto.getResult() == 400025) {
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.email_binding),
								Toast.LENGTH_SHORT).show();
					} else if (dto.getResult() == 400001) {
						Toast.makeText(
								EmailBindingActivity.this,
								getString(R.string.email_binding),
								Toast.LENGTH_SHORT).show();
					}
					

				}else {
					Toast.makeText(
							EmailBindingActivity.this,
							getString(R.string.inner_wrong),
							Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens LoginActivity and finishes this one, then still passes the key event to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause report to ActivityTracker in matching pairs.
        ActivityTracker.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

}
