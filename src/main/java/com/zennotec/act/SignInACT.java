/*
 * Runs the sign-in screen: the sign-in button checks both text fields, shows a progress dialog and
 * queues an XmlProtocol login task on the application, while the forgot-password button opens
 * ForgetPwdWaysACT. The task reports back through the HDialog field. Its hit() reads the parsed
 * User from the application's dataCreator and then does one of three things: it shows an error
 * toast, it offers an update dialog, or it saves the user's fields through HSetting, starts
 * statistics and the push service, sets a SIGNIN result and finishes. The application field is
 * assigned in signIn(), before the task that calls back into hit() is queued.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;

import www.enjoysay.com.R;

/**
 * Login screen, signs in over HTTPS.
 */
public class SignInACT extends Activity   {
	
	protected final String TAG = SignInACT.class.getSimpleName(); 
	/**
	 * Holds this activity as the Context for dialogs, toasts and intents.
	 */
	private Context instance = null;
	
	private EditText username_or_email;
	private EditText pwd_edit;
	private ImageView pwd_forgot_btn;
	private  Button sign_in_btn;
	private XmlProtocol loginPro;
	Dialog updDlg;
	private MyApplication application;
	private DialogUtils dialogUtils;
	private ProgressDialog progressDialog;
	private RelativeLayout sign_in_content;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set before DialogUtils is built, because DialogUtils receives it.
		instance = this;
		setContentView(R.layout.sign_in);
		dialogUtils = new DialogUtils(instance);
		initView();
	}
	
	//view event handling
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent brandACT = null;
			// Both buttons share this listener, so the view id picks the action, and any other id
			// does nothing.
			switch (v.getId()) {
			case R.id.password_forgot_button:
				brandACT = new Intent(instance,ForgetPwdWaysACT.class);
				instance.startActivity(brandACT);
				break;
				
			case R.id.sign_in_button:
				signIn();
				break;
			}
		}
	};
	
	private void initView() {
		sign_in_content = (RelativeLayout) findViewById(R.id.sign_in_content);
		username_or_email=(EditText) findViewById(R.id.username_or_email);
		pwd_edit=(EditText) findViewById(R.id.password_edit);
		pwd_forgot_btn = (ImageView) findViewById(R.id.password_forgot_button);
		sign_in_btn = (Button) findViewById(R.id.sign_in_button);
		pwd_forgot_btn.setOnClickListener(clickListener);
		sign_in_btn.setOnClickListener(clickListener);
	}
	
	private void positionContent() {
		int screenWidth = Hutils.getDisplayWidth(this);
		int screenHeight = Hutils.getDisplayHeight(this);
		boolean portrait = screenHeight > screenWidth;
		
		if (portrait) {
			sign_in_content.post(new PortraitSet());
		} else {
			sign_in_content.post(new LandscapeSet());
		}
	}
	
	//set sign_in_content middle of screen
	private class LandscapeSet implements Runnable {

		@Override
		public void run() {
			int w = Hutils.getContentView(SignInACT.this).getWidth();
			int h = Hutils.getContentView(SignInACT.this).getHeight();
			int min = Math.min(w, h);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sign_in_content.getLayoutParams();
			
			int marginTop  = min / 2 - sign_in_content.getHeight() / 2;
			marginTop = Math.max(0, marginTop);
			lp.topMargin = marginTop;
			sign_in_content.setLayoutParams(lp);
		}
		
	}
	
	//set sign_in_content big than middle
	private class PortraitSet implements Runnable {

		@Override
		public void run() {
			int w = Hutils.getContentView(SignInACT.this).getWidth();
			int h = Hutils.getContentView(SignInACT.this).getHeight();
			int max = Math.max(w, h);
			int marginTop  = sign_in_content.getHeight() / 3;
			//if distance from title to screen bottom is small than title
			if ((max - marginTop) - sign_in_content.getHeight() < marginTop) {
				marginTop = max / 2 - sign_in_content.getHeight() / 2;
				marginTop = Math.max(0, marginTop);
			}
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sign_in_content.getLayoutParams();
			
			lp.topMargin = marginTop;
			sign_in_content.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * Callback handed to the login XmlProtocol. show and setPercent are no-ops, so progress
	 * appears only through progressDialog, which both hit and error dismiss first.
	 */
	HDialog dialog = new HDialog() {
		
		@Override
		public void show() {
		}
		
		@Override
		public void setPercent(int percent) {
		}
		
		@Override
		public void hit() {
			dismissProgress();
			// A null user means no parsed response and is shown as a generic login failure.
			User u = application.dataCreator.getUserInstance();
			if (u != null) {
				String error = u.srsh_s4;
				// srsh_s3 equal to "OK" means success. Otherwise srsh_s4 holds an error code or
				// message text.
				if (Tools.stringEquals(u.srsh_s3, "OK")) {
					if (u.has_upd) {
						String mess = "";
						// Descriptions are joined with no separator, so entries "a" and "b" become
						// "ab".
						for (String des : u.des_list) {
							mess += des;
						}
						// Finishing is left to the update dialog's buttons. Cancel runs the same
						// steps as the branch below, while confirm only opens the update URL.
						showUpdDialog(mess);
					} else {
						setUserToSetting(u);
						
						//记录用户登陆的时间
						application.staLoginTime();
						Hutils.statisticsSend(getApplicationContext());
						
						application.startPushService();
						
						Intent it = new Intent(instance, ZennotecACT.class);
						new Hutils().intentPutUidAndName(it, null, u.username);
						// The caller receives FakeZennotecACT.SIGNIN with an intent carrying the
						// user name, and the uid argument passed is null.
						setResult(FakeZennotecACT.SIGNIN, it);
						Hutils.UploadPlaceSend(SignInACT.this, "0");
						finish();
					}
				} else if(Tools.stringEquals(error, "ERR:02")) {  //自定义错误码
					Toast.makeText(instance, R.string.custom_notexist, Toast.LENGTH_LONG).show();
				} else if(Tools.stringEquals(error, "ERR:03")) { //自定义错误码
					Toast.makeText(instance, R.string.pswd_notright, Toast.LENGTH_LONG).show();
				} else {
					// Any code other than ERR:02 and ERR:03 shows the raw srsh_s4 text.
					Toast.makeText(instance, error, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(instance, R.string.login_failure, Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance, R.string.login_failure, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * 登陆
	 */
	private void signIn() {
		String em = username_or_email.getText().toString();
		String p1 = pwd_edit.getText().toString();

		// The user name is checked before the password, so only the first empty field gets focus
		// and a toast, and no request is sent.
		if (Tools.isEmpty(em)) {
			// requestFocus has no effect on a view that is not focusable, so both focusable
			// setters run first.
			username_or_email.setFocusable(true);
            username_or_email.setFocusableInTouchMode(true);
			username_or_email.requestFocus();
			Toast.makeText(instance, R.string.error_email, Toast.LENGTH_SHORT).show();
		} else if(Tools.isEmpty(p1)) {
			pwd_edit.setFocusable(true);
            pwd_edit.setFocusableInTouchMode(true);
			pwd_edit.requestFocus();
			Toast.makeText(instance, R.string.pswd_isnull, Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = dialogUtils.showProgress(R.string.connecting, false);
			XMLRequestBodyers.LoginXML rb = new XMLRequestBodyers.LoginXML(instance);
			rb.em = em;
			rb.p1 = p1;
			// The login body is sent with uid as an empty string.
			rb.uid = "";
			
			// Assigned here because hit() and showUpdDialog read application.dataCreator and
			// depend on this assignment happening before the task is queued.
			application = (MyApplication) getApplication();
			loginPro = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_LOGIN, instance), "https://api.service.example/api/real/user", rb.toXml().getBytes(), 
					dialog, instance);
			// The task runs asynchronously, and its outcome arrives in dialog.hit() or
			// dialog.error().
			application.addTask(loginPro.asTask(), Constants.TASKTYPE_GET);
		}
	}
	
	
	private void showUpdDialog(String mess){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.is_update)
		  .setMessage(mess)
		  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Reads the URL from the same User in dataCreator that hit() examined.
					String url = application.dataCreator.getUserInstance().url;
					Log.i("parser", "update url =  " + url);
					ZennoTecUtils.openUrl(url, instance);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses the same completion steps as the no-update branch of hit(), reading the
					// User again from dataCreator.
					setUserToSetting(application.dataCreator.getUserInstance());
					
					//记录用户登陆的时间
					application.staLoginTime();
					Hutils.statisticsSend(getApplicationContext());
					
					application.startPushService();
					
					Intent it = new Intent(instance, ZennotecACT.class);
					new Hutils().intentPutUidAndName(it, null, application.dataCreator.getUserInstance().username);
					setResult(FakeZennotecACT.SIGNIN, it);
					Hutils.UploadPlaceSend(SignInACT.this, "0");
					finish();
				}
			});
		updDlg = b.create();
		updDlg.show();
	}
	
	/**
	 * Saves the signed-in user's profile fields through HSetting, using this activity as the
	 * Context.
	 */
	private void setUserToSetting(User u) {
		HSetting.saveUserUid(u.uid, instance);
		HSetting.saveUserEmail(u.email, instance);
		HSetting.saveUserSex(u.sex, instance);
		HSetting.saveUserBirth(u.birthday, instance);
		HSetting.saveUserPhotoIP(u.photoIp, instance);
		HSetting.saveUserPhotoName(u.photoName, instance);
		HSetting.saveUserCoverIP(u.covIp, instance);
		HSetting.saveUserCoverName(u.covName, instance);
		HSetting.saveUserName(u.username, instance);
		HSetting.saveUserPhone(u.mo, instance);
		// topColor must be a decimal integer string. Otherwise Integer.parseInt throws
		// NumberFormatException, and the sign-in steps that follow in hit() or the cancel handler
		// do not run.
		HSetting.saveTopBackGround(instance, Integer.parseInt(u.topColor));
	}
	
	
	 private void dismissProgress() {
		// progressDialog stays null until signIn() shows one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
}
