/*
 * Resets a password with a verification code. The phone number arrives as the "phone" extra, and
 * the user types the code and a new password; the right header button validates both before
 * sending a ForgetPwdXML request. The request is wrapped in an XmlProtocol and queued on the
 * application's task list. The outcome comes back through the HDialog field: hit reads the User
 * held by the application's data creator, and error reports a network failure, both after closing
 * the progress dialog opened before sending. On success the activity sets result 16 and finishes,
 * while the left button returns to SignInACT.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.Tools;

import www.enjoysay.com.R;

/**
 * ******************************************
 * 通过验证码重设密码
 * 
 * @Title: VerifyCodeACT.java
 * @Package com.zennotec.act
 *******************************************
 */
public class VerifyCodeACT extends BaseActivity {

	private Context instance;
	private TextView top_title;
	private Button top_left, top_right;
	private EditText verifycode, newpswd;

	private String phoneNum;
	private DialogUtils dialogUtils;
	private MyApplication application;
	private ProgressDialog progressDialog;
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_byverifycode);
		instance = this;
		dialogUtils = new DialogUtils(instance);
		application = (MyApplication) getApplication();
		Intent intent = getIntent();
		// Copied as is into the request's mo field; it is null if the caller sent no "phone"
		// extra.
		phoneNum = intent.getStringExtra("phone");
		initView();
	}

	private void initView() {
		findViewById(R.id.logo).setVisibility(View.GONE);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		verifycode = (EditText) findViewById(R.id.verifycode);
		newpswd = (EditText) findViewById(R.id.newpswd);

		// The title text is set, but the view stays hidden.
		top_title.setVisibility(View.GONE);
		top_title.setText(R.string.find_by_vericode);
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		top_right.setBackgroundDrawable(null);
		top_right.setText(R.string.button_done);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				// Cancel opens the sign-in screen and finishes this one rather than simply
				// returning to the caller.
				Intent it = new Intent(instance, SignInACT.class);
				startActivity(it);
				finish();
				break;
			case R.id.right:
				checkInputAndSub();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 检验输入并提交
	 * */
	protected void checkInputAndSub() {
		String code = verifycode.getText().toString();
		String npswd = newpswd.getText().toString();
		// The code is checked first and the password second, so only the first empty field is
		// reported; the keyboard is shown only if that field actually took focus.
		if (Tools.isEmpty(code)) {
			dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.input_verifycode, null, null, -1, false);
			if (verifycode.requestFocus())
				showKeyboard(verifycode);
		} else if (Tools.isEmpty(npswd)) {
			dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.input_regist_pswd, null, null, -1, false);
			if (newpswd.requestFocus())
				showKeyboard(newpswd);
		} else {
			// Stored so that either callback can close it through dismissProgress.
			progressDialog = dialogUtils.showProgress(R.string.connecting, false);
			XMLRequestBodyers.ForgetPwdXML pwdXML = new XMLRequestBodyers.ForgetPwdXML(instance);
			// Request fields: newpwd is the new password, no the typed code, mo the phone number.
			pwdXML.newpwd = npswd;
			pwdXML.no = code;
			pwdXML.mo = phoneNum;
			// HandlerFactory.creator(HandlerFactory.TYPE_BY_CODE, ...) selects the response handler. The dialog field is the
			// callback that gets the outcome.
			XmlProtocol forgetXML = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_BY_CODE, instance),
					"https://api.service.example/api/real/user", pwdXML.toXml().getBytes(), dialog, instance);
			// Queued with Constants.TASKTYPE_GET; the reply arrives later through the dialog
			// callback, not as a return value.
			application.addTask(forgetXML.asTask(), Constants.TASKTYPE_GET);
		}

	}

	/**
	 * show and setPercent are empty, so progressDialog is the only progress feedback.
	 */
	private HDialog dialog = new HDialog() {
		@Override
		public void show() {
		}

		@Override
		public void setPercent(int paramInt) {
		}

		@Override
		public void hit() {
			dismissProgress();
			// The result is read from application.dataCreator rather than passed to hit; a null
			// user means no parsed result is available.
			user = application.dataCreator.getUserInstance();
			if(user!=null) {
				// Success only when srsh_s3 is exactly "OK"; any other value shows srsh_s4 as the
				// error message.
				if (Tools.stringEquals(user.srsh_s3, "OK")) {
					Toast.makeText(instance, R.string.modify_pswd_success, Toast.LENGTH_SHORT).show();
					jumpAct();
				} else {
					dialogUtils.showAlertDialog(getString(R.string.error_generic_title), user.srsh_s4, null, null, -1, false);
				}
			} else {
				dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.error_find_pswd, null, null, -1, false);
			}
			
		}

		@Override
		public void error() {
			dismissProgress();
			 dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.net_error, null, null, -1, false);
		}
	};

	private void jumpAct() {
		// Result code 16 goes back to the activity that started this one.
		setResult(16);
		finish();
	}

	private void showKeyboard(EditText edittext) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * The null check keeps dismiss from failing if no progress dialog was ever created.
	 */
	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
}
