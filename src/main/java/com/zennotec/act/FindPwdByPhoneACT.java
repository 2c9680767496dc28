/*
 * Asks the server to send a verification code to a phone number, then hands off to VerifyCodeACT.
 * checkInputAndSub validates the number, shows a progress dialog and queues an XmlProtocol task
 * carrying a SendCodeXML body; the HDialog callback reads the User from DataCreator and checks
 * srsh_s3. On "OK" the confirmation's positive button opens VerifyCodeACT with the number under
 * "phone" and request code 8. When that screen returns result 16, onActivityResult passes 16 on
 * and finishes, so both screens close together.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class FindPwdByPhoneACT extends BaseActivity {

	private Context instance;
	private ProgressDialog progressDialog;
	private MyApplication application;
	private Button top_left;
	private Button top_right;
	private ImageView top_logo;
	private TextView top_title;
	private EditText phoneInput;
	/**
	 * Kept in a field because the confirmation callback needs the number after checkInputAndSub
	 * has returned.
	 */
	private String phoneNum;
	private DialogUtils dialogUtils;
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.find_pwd_byphone);
		dialogUtils = new DialogUtils(instance);
		application = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		top_logo = (ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		phoneInput = (EditText) findViewById(R.id.phone);
		top_logo.setVisibility(View.GONE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(getText(R.string.find_pwd));
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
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
	 * Three outcomes: empty input shows an alert and refocuses the field, a number accepted by
	 * isGoodNumber sends the request, and anything else shows a phone format error.
	 */
	protected void checkInputAndSub() {
		phoneNum = phoneInput.getText().toString();
		if (Tools.isEmpty(phoneNum)) {
			dialogUtils.showAlertDialog(R.string.error_generic_title,
					R.string.input_phone, null, null, -1, false);

			if (phoneInput.requestFocus()) {
				showKeyboard(phoneInput);
			}
		} else if (Tools.isGoodNumber(phoneNum)) {
			// Assigned before the task is queued, since hit and error both dismiss it.
			progressDialog = dialogUtils.showProgress(R.string.connecting,
					false);
			XMLRequestBodyers.SendCodeXML ssEmailsXML = new XMLRequestBodyers.SendCodeXML(instance);
			// The number goes into the tel field of the request body.
			ssEmailsXML.tel = phoneNum;
			XmlProtocol findVerificationEmailXmlProtocol = new XmlProtocol(
					HandlerFactory.creator(HandlerFactory.TYPE_BY_EMAIL,
							instance), "https://api.feedapp.example/api/real/user",
					ssEmailsXML.toXml().getBytes(), dialog, instance);
			// Queued on the application; the reply comes back through dialog.
			application.addTask(findVerificationEmailXmlProtocol.asTask(), Constants.TASKTYPE_GET);
		} else {
			this.dialogUtils.showAlertDialog(R.string.error_generic_title,
					R.string.error_phone, null, null, -1, false);
		}
	}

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
			// Reads the parsed user from the shared DataCreator; srsh_s3 decides success and
			// srsh_s4 carries the server's message.
			user = application.dataCreator.getUserInstance();
			if (user != null) {
				if (Tools.stringEquals(user.srsh_s3, "OK")) {
					dialogUtils.showAlertDialog(
							getString(R.string.forget_pswd),
							getString(R.string.send_vericode_byphone),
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
				// A null user shows the password recovery error.
				dialogUtils.showAlertDialog(R.string.error_generic_title,
						R.string.error_find_pswd, null, null, -1, false);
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
	 * The positive button moves on to code entry; the negative one only closes the dialog and
	 * keeps this screen.
	 */
	private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
			Intent intents = new Intent(instance, VerifyCodeACT.class);
			Bundle bundle = new Bundle();
			// The phone number is passed under the key "phone".
			bundle.putString("phone", phoneNum);
			intents.putExtras(bundle);
			// Request code 8 is the one onActivityResult checks for.
			startActivityForResult(intents, 8);
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
		}
	};

	private void showKeyboard(EditText input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onActivityResult(final int i, final int j, final Intent intent) {
		super.onActivityResult(i, j, intent);
		// Only request 8 returning result 16 closes this screen; any other result leaves it open
		// so the user can try again.
		if (i == 8 && j == 16) {
			// Passes 16 on so the screen that opened this one sees the same result.
			setResult(j);
			finish();
		}
	}
}
