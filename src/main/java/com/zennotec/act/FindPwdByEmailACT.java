/*
 * Asks the server to send a password reset message to an email address. checkInputAndSub validates
 * the text, shows a progress dialog and queues an XmlProtocol task carrying a SendEmailsXML body
 * on the application. The task reports through the HDialog field, whose hit reads the User from
 * the application's DataCreator. When srsh_s3 is "OK" a confirmation dialog appears, and its
 * positive button returns result code 16 and closes the screen; otherwise the server's srsh_s4
 * text or a generic error is shown.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class FindPwdByEmailACT extends BaseActivity {

	private Context instance;
	private ProgressDialog progressDialog;
	private MyApplication application;
	private Button top_left;
	private TextView top_right;
	private ImageView top_logo;
	private TextView top_title;
	private EditText emailInput;
	private User user;
	private DialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_byemail);
		instance = this;
		dialogUtils = new DialogUtils(instance);
		application = (MyApplication) getApplication();
		initView();
	}

	/**
	 * Turns the top bar into a titled bar with plain-text Previous and Next buttons, both handled
	 * by clickListener.
	 */
	private void initView() {
		top_logo = (ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		emailInput = (EditText) findViewById(R.id.email);
		top_logo.setVisibility(View.GONE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(getText(R.string.find_pwd));
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		// Removing the background leaves only the text label on each button.
		top_right.setBackgroundDrawable(null);
		top_right.setText(R.string.button_next);
		top_left.setBackgroundDrawable(null);
		top_left.setText(getText(R.string.button_prev));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				checkInputAndSub();
				break;
			}
		}
	};

	/**
	 * Three outcomes: empty input shows an alert and returns focus to the field, a well-formed
	 * email sends the request, and anything else shows an email format error.
	 */
	protected void checkInputAndSub() {
		String email = emailInput.getText().toString();
		if (Tools.isEmpty(email)) {
			this.dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.input_email_info, null, null, -1,
					false);

			// The keyboard opens only if the field actually took focus.
			if (emailInput.requestFocus()) {
				showKeyboard(emailInput);
			}
		} else if (Tools.isEmail(email)) {

			// progressDialog must be set before the task is queued, because both hit and error
			// dismiss it.
			progressDialog = dialogUtils.showProgress(R.string.connecting, false);
			XMLRequestBodyers.SendEmailsXML ssEmailsXML = new XMLRequestBodyers.SendEmailsXML(instance);
			ssEmailsXML.email = email;
			XmlProtocol findVerificationEmailXmlProtocol = new XmlProtocol(
					HandlerFactory.creator(HandlerFactory.TYPE_BY_EMAIL, instance), "https://api.feedapp.example/api/real/user",
					ssEmailsXML.toXml().getBytes(), dialog, instance);
			// The request runs as an application task, and the result arrives later through
			// dialog.
			application.addTask(findVerificationEmailXmlProtocol.asTask(), Constants.TASKTYPE_GET);
		} else {
			this.dialogUtils.showAlertDialog(R.string.error_generic_title, R.string.error_email, null, null, -1, false);
		}
	}
	
	/**
	 * Callback for the request; show and setPercent are empty, so progress appears only in the
	 * ProgressDialog.
	 */
	private HDialog dialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			progressDialog.dismiss();
			// The response is read from the shared DataCreator, not passed to this method.
			user = application.dataCreator.getUserInstance();
			if (user != null) {
				// Only srsh_s3 equal to "OK" counts as success; any other value shows srsh_s4 as
				// the error text.
				if (Tools.stringEquals(user.srsh_s3, "OK")) {
					dialogUtils.showAlertDialog(
							getString(R.string.forget_pswd),
							getString(R.string.send_vericode_byemail),
							null,
							back,
							0, false);
				} else {
					dialogUtils.showAlertDialog(
							getString(R.string.error_generic_title),
							user.srsh_s4, null, null,
							-1, false);
				}
			} else {
				// A null user means no usable response was parsed.
				dialogUtils.showAlertDialog(R.string.error_generic_title,
						R.string.error_vericode, null, null, -1, false);
			}
		}

		@Override
		public void error() {
			progressDialog.dismiss();
			dialogUtils.showAlertDialog(R.string.error_generic_title,
					R.string.net_error, null, null, -1, false);
		}
	};
	
	/**
	 * Confirming success sets result code 16 and closes the screen; dismissing only closes the
	 * dialog and keeps the screen open.
	 */
	private DialogUtils.DialogCallBack back=new DialogUtils.DialogCallBack() {
		
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			setResult(16);
			finish();
		}
		
		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
		}
	};

	private void showKeyboard(EditText input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it.
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key skips the superclass handling and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
