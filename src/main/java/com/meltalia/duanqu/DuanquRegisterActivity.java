/*
 * Drives a registration screen: the user requests an SMS verification code for a phone number,
 * fills in code, password and nickname, picks an avatar, then submits. The code listener sets
 * authCodeSent and runs a background request; on success a worker thread counts the shared
 * countdown field down and posts messages to countdownHandler, which updates the seconds label on
 * the UI thread and, with message 2, re-enables the code button. onActivityResult fills
 * avatarBytes and sets avatarSelected, which the register listener checks before re-encoding the
 * bytes and posting them with the form fields. A successful reply saves the login user, runs
 * LoginHelper.finishLogin with the static callback and closes the login screens held in AppState.
 */
package com.meltalia.duanqu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.tracker.StatTracker;
import com.meltalia.duanqu.application.AbstractTemplateActivity;
import com.meltalia.duanqu.application.AppState;
import com.meltalia.duanqu.application.ServiceLocator;
import com.meltalia.duanqu.data.RequestInfo;
import com.meltalia.duanqu.data.ReturnDuanquLoginInfo;
import com.meltalia.duanqu.data.ReturnSimpleInfo;
import com.meltalia.duanqu.data.handler.ResultCode;
import com.meltalia.duanqu.model.request.content.PictureContent;
import com.meltalia.duanqu.model.request.user.DuanquLoginUser;
import com.meltalia.duanqu.model.request.user.DuanquRegisterUser;
import com.meltalia.duanqu.model.request.user.User;
import com.meltalia.duanqu.myinterface.ActionListener;
import com.meltalia.duanqu.util.AppInfo;
import com.meltalia.duanqu.util.GsonFactory;
import com.meltalia.duanqu.util.ImagePicker;
import com.meltalia.duanqu.util.ImageUtil;
import com.meltalia.duanqu.util.LoginHelper;
import com.meltalia.duanqu.util.NetworkUtil;
import com.meltalia.duanqu.util.RequestExecutor;
import com.meltalia.duanqu.util.fans.UserApi;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 注册界面
 */
public class DuanquRegisterActivity extends AbstractTemplateActivity {
	/**
	 * Set to this in onCreate; toasts, the progress dialog and both background tasks use it.
	 */
	Context context;
	private Button leftButton;	//左按钮：返回
	private Button rightButton;	//右按钮：注册
	private TextView titleView;
	private EditText phoneNumEditText;	//输入手机号
	private EditText verifyEditText;	//输入验证码
	private EditText passwordEditText;	//输入密码
	private EditText nicknameEditText;	//输入昵称
	private ImageView headPortraitImage;	//显示头像
	private Button authCodeButton;		//获取验证码
	private Button addHeadButton;		//添加头像
	
	byte[] avatarBytes;			//图片字节数组
	Bitmap avatarBitmap;		//图片位图
	private String phoneNum;	//手机号
	private String verifyCode;	//验证码
	private String password;	//密码
	private String nickname;	//昵称
	TextView freeMessageView;	//显示免费通知
	TextView deadlineTimeView;	//显示剩余秒数
	LinearLayout deadTimeLayout;
	
	/**
	 * Set true when a code request is sent, before its reply arrives; the register listener
	 * refuses to submit while it is false.
	 */
	private boolean authCodeSent = false;		//验证码是否已经发送
	/**
	 * Set only in onActivityResult, after avatarBytes and the preview bitmap are ready.
	 */
	private boolean avatarSelected = false;		//头像已经准备好
	
	/**
	 * Seconds left before another code can be requested; the worker thread decrements it and the
	 * handler reads it and resets it to 60.
	 */
	int countdown = 60;				//倒计时，60秒
	/**
	 * A new dialog is created on each register tap, and every path that ends the attempt dismisses
	 * it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Static, so another screen can set it before this activity starts; it is cleared on back, on
	 * the back button and after finishLogin has been given it.
	 */
	static ActionListener callback;		//用于登录成功后的内部成功跳转写的回调函数
	/**
	 * Started after a code request succeeds; onDestroy interrupts it, which makes its loop return.
	 */
	Thread countdownThread; 
	
	
	//倒计时的handler：用于更新textview
	Handler countdownHandler = new Handler()
	{
		// Created as a field of the activity, so messages are handled on the main thread, where
		// touching the views is allowed.
		@Override
		public final void handleMessage(Message msg)
		{
			// Message 1 shows the current countdown, for example 59 after the first one-second
			// tick; message 2 ends the waiting period.
			switch (msg.what)
			{
				case 1:
					//更新显示textview
					deadlineTimeView.setText(Integer.toString(countdown));
					break;
				case 2:
					//恢复倒计时进行的情况
					countdown = 60;
					deadTimeLayout.setVisibility(View.GONE);
					freeMessageView.setVisibility(View.VISIBLE);
					authCodeButton.setBackgroundResource(R.drawable.register_btn);
					authCodeButton.setClickable(true);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 设置回调函数
	 * @param callback
	 */
	public static void setCallback(ActionListener callback)
	{
		// Stores the listener statically; passing null clears it.
		DuanquRegisterActivity.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanqu_register);
		this.context = this;
		leftButton = (Button) findViewById(R.id.leftBtn);
		leftButton.setOnClickListener(backClickListener);
		rightButton = (Button) findViewById(R.id.rightBtn);
		rightButton.setOnClickListener(registerClickListener);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.register);

		phoneNumEditText = (EditText) findViewById(R.id.phoneNum_editer);
		verifyEditText = (EditText) findViewById(R.id.verify_editer);
		passwordEditText = (EditText) findViewById(R.id.password_editer);
		nicknameEditText = (EditText) findViewById(R.id.nickname_editer);
		freeMessageView = (TextView) findViewById(R.id.free_massage);
		deadlineTimeView = (TextView) findViewById(R.id.show_deadline_time);
		headPortraitImage = (ImageView) findViewById(R.id.headportrait_image);
		deadTimeLayout = (LinearLayout) findViewById(R.id.dead_time_layout);
		authCodeButton = (Button) findViewById(R.id.get_authCode_btn);
		authCodeButton.setOnClickListener(authCodeClickListener);
		addHeadButton = (Button) findViewById(R.id.add_head_btn);
		addHeadButton.setOnClickListener(addHeadClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Clearing the static listener stops it from being carried over to a later registration
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setCallback(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/** 左上角”返回“按钮的点击监听器 */
	View.OnClickListener backClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// Same clean-up as the hardware back key, then the screen closes.
			setCallback(null);
			DuanquRegisterActivity.this.finish();
		}
	};

	/** 右上角“注册”按钮的点击监听器 */
	View.OnClickListener registerClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			//打开进度条
			progressDialog = new ProgressDialog(context);
			// Shown before validation; each rejected check below shows a toast and dismisses it.
			progressDialog.setMessage(getString(R.string.data_processing));
			progressDialog.show();
			
			// 判断网络连接是否存在
			if (!NetworkUtil.isNetworkAvailable(context))
			{
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
			}
			else
			{
				// Checks run in order, and the first failure stops the attempt: phone non-empty
				// and exactly 11 characters, code non-empty and requested, password 6 to 30
				// characters, nickname non-empty and 4 to 30 bytes in GBK, avatar chosen.
				phoneNum = phoneNumEditText.getText().toString();
				if (phoneNum.equals(""))
				{
					Toast.makeText(context,
							getString(R.string.phone_num_can_not_be_null),
							Toast.LENGTH_SHORT).show();
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
				else if (phoneNum.length() != 11)
				{
					Toast.makeText(context,getString(R.string.phone_not_error),
							Toast.LENGTH_SHORT).show();
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					// A code only counts if authCodeSent is true; whether the code request
					// succeeded is not checked here.
					verifyCode = verifyEditText.getText().toString();
					//判断验证码格式是否规范或者是否已申请了验证码
					if (verifyCode.equals("")
							|| (authCodeSent != true))
					{
						Toast.makeText(context, getString(R.string.code_error),
								Toast.LENGTH_SHORT).show();
						if (progressDialog != null)
						{
							progressDialog.dismiss();
						}
					}
					else
					{
						// Length is counted in characters: "abc12" (5) is rejected, "abc123" (6)
						// accepted, and 31 characters rejected.
						password = passwordEditText.getText().toString();
						//判断密码格式是否符合规范
						if (password.equals("") || password.length() < 6
								|| password.length() > 30)
						{
							Toast.makeText(context,
									getString(R.string.pass_not_empty),
									Toast.LENGTH_SHORT).show();
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
						}
						else
						{
							nickname = nicknameEditText.getText().toString();
							if (nickname.equals(""))
							{
								Toast.makeText(context,
										getString(R.string.name_not_length),
										Toast.LENGTH_SHORT).show();
								if (progressDialog != null)
								{
									progressDialog.dismiss();
								}
							}
							else
							{
								try
								{
									//判断昵称长度
									if (nickname.getBytes("GBK").length > 30)
									{
										Toast
												.makeText(
														context,
														getString(R.string.name_not_length),
														Toast.LENGTH_SHORT)
												.show();
										if (progressDialog != null)
										{
											progressDialog.dismiss();
										}
										// The return is needed because these checks sit inside the
										// try block, apart from the else chain.
										return;
									}
									if (nickname.getBytes("GBK").length < 4)
									{
										Toast
												.makeText(
														context,
														getString(R.string.name_not_length),
														Toast.LENGTH_SHORT)
												.show();
										if (progressDialog != null)
										{
											progressDialog.dismiss();
										}
										return;
									}
								}
								catch (UnsupportedEncodingException e)
								{
									if (progressDialog != null)
									{
										progressDialog.dismiss();
									}
									e.printStackTrace();
								}
								
								// Without a picked avatar no request is sent.
								if (avatarSelected != true)
								{
									Toast.makeText(context,
											R.string.uploading_avatar,
											Toast.LENGTH_SHORT).show();
									if (progressDialog != null)
									{
										progressDialog.dismiss();
									}
								}
								else
								{
									//手机号，验证码，昵称，密码
									final String mobile = phoneNum;
									// Final copies are captured by the task, so a later tap that
									// reassigns the fields does not change this request.
									final String code = verifyCode;
									final String nickName = nickname;
									final String pwd = password;
									
									//新建异步任务类，注册
									(new AsyncTask(){
										// Builds the form object, sends it with the avatar, and
										// returns the parsed reply, or null when there is no
										// response or it cannot be parsed.
										@Override
										protected Object doInBackground(Object... params)
										{
											DuanquRegisterUser duanquRegister = new DuanquRegisterUser();
											duanquRegister.setMobile(mobile);
											duanquRegister.setCode(code);
											duanquRegister.setNickName(nickName);
											duanquRegister.setPwd(pwd);
											// Device information and app version name travel with
											// the form fields.
											duanquRegister.setOs(AppInfo.getDeviceInfo(context));
											duanquRegister.setVersion(AppInfo.getAppVersionName(context));
											//赋值响应内容，传往服务器的图片内容
											PictureContent pictureContent = new PictureContent();
											// Logs the picked image size so it can be compared
											// with the size after re-encoding below.
											Log.e("~~~~~图片压缩前的~~~~~~~~~~src_pic_length", avatarBytes.length+"");
											// Decoding and re-encoding as JPEG at quality 80
											// produces the bytes that are sent; the avatarBytes
											// field keeps the picked image, so a further register
											// attempt starts from the same bytes.
											Bitmap bm = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
											byte[] sendBytes = baos.toByteArray();
											Log.e("~~~~~图片压缩后的~~~~~~~~~~src_pic_length", sendBytes.length+"");
											pictureContent.setPicB(sendBytes);
											// Decoded again only to read the pixel width and
											// height of the bytes actually sent.
											Bitmap bm2 = BitmapFactory.decodeByteArray(sendBytes, 0, sendBytes.length);
											pictureContent.setWidth(bm2.getWidth());
											pictureContent.setHeight(bm2.getHeight());
							//发送注册申请
											String dataStr = GsonFactory.createGson().toJson(duanquRegister);
											byte[] picB = pictureContent.getPicB();
											RequestInfo requestInfo = new RequestInfo();
											// Base64.DEFAULT inserts line breaks into the encoded
											// text.
											requestInfo.addProperty("avatar", new String(Base64.encode(picB, Base64.DEFAULT)));
											requestInfo.addProperty("ext", ".jpg");
											requestInfo.addProperty("dataStr", dataStr);
											String serviceUrl = ServiceLocator.getServiceUrl("userService");
											// The envelope also carries the current AppState
											// account and "userId|deviceInfo", addressed to the
											// "registUser" method of "userService".
											String requestXml = requestInfo.getRequestXml(AppState.userAccount,
													AppState.userId + "|" + AppState.deviceInfo,
													serviceUrl, "registUser", "user");
											String response = RequestExecutor.postRequest(context, serviceUrl, requestXml);
											// A null response ends the task with null, which
											// onPostExecute shows as a failure.
											if (response == null)
												return null;
											try
											{
												// The response is trimmed before parsing; any parse
												// exception is logged and also yields null.
												return (ReturnDuanquLoginInfo) GsonFactory.createGson().fromJson(response.trim(),
														ReturnDuanquLoginInfo.class);
											} catch (Exception e)
											{
												e.printStackTrace();
												return null;
											}
										};
										
										@Override
										protected void onPostExecute(Object result) {
											// A null result means no response or an unreadable
											// one; both show the login_false message.
											ReturnDuanquLoginInfo ret = (ReturnDuanquLoginInfo)result;
											super.onPostExecute(ret);
											if (ret == null)
											{
												Toast.makeText(context,getString(R.string.login_false),
														Toast.LENGTH_SHORT).show();
												if (progressDialog != null)
												{
													progressDialog.dismiss();
												}
											}
											else
											{
												//对响应结果进行判断
												//注册成功的情况
												if (ret.getResult() == ResultCode.SUCCESS.getCode())
												{
													//登录保存数据
													DuanquLoginUser loginInfo = ret.getObject();
													// Copies the fields returned by the server into a
													// User, which is saved as the login user.
													User user = new User();
													user.setUserId(loginInfo.getUserId());
													user.setHead(loginInfo.getHead());
													user.setNickName(loginInfo.getNickName());
													user.setCreateTime(loginInfo.getCreateTime());
													user.setMobile(loginInfo.getMobile());
													user.setStatus(loginInfo.getStatus());
													// The login user is saved before finishLogin
													// runs.
													LoginHelper.saveLoginUser(context, user, 4,loginInfo.getApiUserId(), null, null);
													//进行登录，开始程序
													LoginHelper helper = new LoginHelper();
													// finishLogin gets the stored listener, which is
													// then cleared so this path hands it over only once.
													helper.finishLogin(DuanquRegisterActivity.this, callback);
													callback = null;
													try
													{
														// Exceptions here are only logged; if the first
														// finish call throws, the second is skipped.
														AppState.loginActivity.finish();
														if(AppState.duanquLoginActivity != null)
														{
															AppState.duanquLoginActivity.finish();
														}
													} catch (Exception e)
													{
														e.printStackTrace();
													}
													// Dismissed only after the login steps above have
													// run.
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//手机号已存在
												else if (ret.getResult() == 400018)
												{
													// Each known result code maps to its own message;
													// 400019 reuses the password-rule message, and any
													// unlisted code falls through to login_false.
													Toast.makeText(context, 
															getString(R.string.phone_num_exist),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//验证码错误
												else if (ret.getResult() == 400003)
												{
													Toast.makeText(context, 
															getString(R.string.wrong_authcode),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//密码错误
												else if (ret.getResult() == 400019)
												{
													Toast.makeText(context, 
															getString(R.string.pass_not_empty),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//昵称长度不符
												else if (ret.getResult() == 400020)
												{
													Toast.makeText(context, 
															getString(R.string.name_not_length),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//昵称包含敏感词
												else if (ret.getResult() == 400021)
												{
													Toast.makeText(context, 
															getString(R.string.name_has_sensitive),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												//头像为空
												else if (ret.getResult() == 400022)
												{
													Toast.makeText(context, 
															getString(R.string.head_not_empty),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
												else
												{
													// Fallback for result codes not handled above.
													Toast.makeText(context, 
															getString(R.string.login_false),
															Toast.LENGTH_SHORT).show();
													if (progressDialog != null)
													{
														progressDialog.dismiss();
													}
												}
											}
										}
									}).execute();
								}
							}
						}
					}
				}
			}
		}
	};

	/** 点击”获取验证码“按钮的监听器 */
	View.OnClickListener authCodeClickListener = new View.OnClickListener()
	{
		// Same phone checks as the register listener, but without a progress dialog.
		public void onClick(View view)
		{
			// 判断网络连接是否存在
			if (!NetworkUtil.isNetworkAvailable(context))
			{
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				phoneNum = phoneNumEditText.getText().toString();
				if (phoneNum.equals(""))
				{
					Toast.makeText(context,
							getString(R.string.phone_num_can_not_be_null),
							Toast.LENGTH_SHORT).show();
				}
				else if (phoneNum.length() != 11)
				{
					Toast.makeText(context,getString(R.string.phone_not_error),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Set before the reply is known, so a failed request still lets the register
					// form pass the code check.
					authCodeSent = true;
					// Final copy captured by the background task.
					final String phone = phoneNum;
					//新建异步任务类，发送注册验证码
					(new AsyncTask(){
						@Override
						protected Object doInBackground(Object... params)
						{
							// The network call runs off the main thread; onPostExecute casts its
							// result to ReturnSimpleInfo.
							return UserApi.sendRegisterCode(DuanquRegisterActivity.this, phone);
						};
						
						@Override
						protected void onPostExecute(Object result) {
							// Only a success starts the countdown; every other outcome sends
							// message 2 to restore the button.
							ReturnSimpleInfo ret = (ReturnSimpleInfo)result;
							if (ret != null)
							{
								//判断响应的结果状态码是否成功
								if (ret.getResult() == ResultCode.SUCCESS.getCode())
								{
									//成功的情况
									deadTimeLayout.setVisibility(View.VISIBLE);
									// Swaps the free-message text for the countdown row; message 2
									// swaps them back.
									freeMessageView.setVisibility(View.GONE);
									deadlineTimeView.setText(Integer.toString(countdown));
									// Each pass sleeps one second, decrements and posts message 1,
									// so from 60 the label runs 59 down to 0 over 60 seconds
									// before message 2 resets it; an interrupt during sleep
									// returns without posting message 2.
									countdownThread = new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											while (countdown != 0)
											{
												try
												{
													countdownThread.sleep(1000);
												} catch (InterruptedException e)
												{
													return;
												}
												countdown--;
												Message countdownMessage = countdownHandler.obtainMessage(1);
												countdownHandler.sendMessage(countdownMessage);
											}
											Message countdownMessage = countdownHandler.obtainMessage(2);
											countdownHandler.sendMessage(countdownMessage);
										}
									});
									// The thread was just created and not started, so isAlive is
									// false and join returns at once before start is called.
									if (countdownThread.isAlive() != true)
									{
										try
										{
											countdownThread.join();
										} catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										countdownThread.start();
									}
								}
								//手机号已存在
								else if (ret.getResult() == 400018)
								{
									Toast.makeText(context,getString(R.string.phone_num_exist),
											Toast.LENGTH_SHORT).show();
									// An existing phone number ends the attempt at once and
									// re-enables the button.
									Message countdownMessage = countdownHandler.obtainMessage(2);
									countdownHandler.sendMessage(countdownMessage);
								}
							}
							// Covers a null reply and any code other than success or 400018;
							// 400018 is excluded because its branch above already sent message 2.
							if (ret == null || (ret.getResult() != ResultCode.SUCCESS.getCode()
									&& ret.getResult() != 400018))
							{
								countdownHandler.sendMessage(countdownHandler.obtainMessage(2));
							}
							super.onPostExecute(result);
						}
					}).execute();
					// Disabled as soon as the request starts. Only handler message 2 makes it
					// clickable again: after the countdown ends, or when the request does not
					// succeed.
					authCodeButton.setBackgroundResource(R.drawable.btn_unavailable);
					authCodeButton.setClickable(false);
				}
			}
		}
	};

	/** 点击按钮：添加头像 */
	View.OnClickListener addHeadClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			// The chosen image comes back through onActivityResult.
			ImagePicker.showSourceDialog(DuanquRegisterActivity.this);
		}
	};

	/**
	 * 拍照、相册图片获取
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		// Only a successful result for request codes 111 or 112 with a non-null intent is handled;
		// anything else leaves the current avatar as it is.
		super.onActivityResult(requestCode, resultCode, intent);
		//111、112：选取头像图片的请求码
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 111 || requestCode == 112)
				&& intent != null)
		{
			//读取默认图片
			Resources res = getResources();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.avatar_small);
			Bitmap bufferBitmap = bitmapDrawable.getBitmap();
			AppState.getScreenHeight(this);
			AppState.getScreenWidth(this);
			// The default avatar drawable's pixel size becomes the target size of the preview
			// bitmap.
			int screenWidth1 = bufferBitmap.getWidth();
			int screenHeight1 = bufferBitmap.getHeight();
			int tempWidth = screenWidth1;
			int tempHeight = screenHeight1;

			Uri uri = intent.getData();

			Bitmap bemp = null;
			
			
			//读取选取的图片数据
			if (uri != null)
			{
				 // An image given by URI is loaded scaled to the AppState thumbnail size; a null
				 // result leaves the previous avatar state unchanged.
				 bemp = ImagePicker.loadScaledBitmap(this, uri,
						AppState.thumbWidth, AppState.thumbHeight);
				if (bemp == null)
					return;
			}
			else
			{
				// Without a URI, the image must be a Bitmap in the extras under "data"; a missing
				// bundle or bitmap returns early.
				Bundle bdl = intent.getExtras();
				if (bdl == null)
					return;
				bemp = (Bitmap) bdl.get("data");
				if (bemp == null)
					return;
			}
			
			
			//把选取的图片转换为jpeg位图，并转化为字节数组
			avatarBytes = null;
			// JPEG bytes bounded by the thumbnail size; registration later re-encodes them at
			// quality 80.
			avatarBytes = ImageUtil.toJpegBytes(bemp, AppState.thumbWidth, AppState.thumbHeight);
			//把字节数组转换成默认头像尺寸的位图
			avatarBitmap = ImageUtil.decodeScaledBytes(avatarBytes,
					tempWidth, tempHeight);
			//赋值给imageview显示图片
			headPortraitImage.setImageBitmap(avatarBitmap);
			//头像准备完毕
			avatarSelected = true;
			
			//给图片写个路径缓存
			String taget_url = "http://192.168.10.113/myavatar/myAvatar.jpg";
			byte[] bytes = avatarBytes;
			// Stores the same JPEG bytes in the image cache under the fixed key above.
			ImageUtil.saveCache(taget_url, bytes);
		}
	}

	/**
	 * 添加数据统计
	 */
   @Override 
    public void onResume() { 
        // Analytics calls are wrapped so that any exception they throw is only printed.
        super.onResume(); 
        try{
			StatTracker.onResume(this); 
        }catch(Exception e)
        {
        	e.printStackTrace();
        } 
    }
    
    @Override 
    public void onPause() { 
        // Paired with the onResume call, and wrapped the same way.
        super.onPause(); 
        try{
			StatTracker.onPause(this); 
        }catch(Exception e)
        {
        	e.printStackTrace();
        } 
     }

    @Override
    protected void onDestroy() {
        // Interrupting wakes the sleeping worker so its loop returns; removing pending messages
        // keeps the handler from touching views after the activity is destroyed.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
