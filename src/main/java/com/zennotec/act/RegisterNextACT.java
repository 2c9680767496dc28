/*
 * Runs the second registration screen, which collects email, password, nickname, optional phone,
 * gender and birthday into the application-wide registerSession so the values outlive this
 * activity. On create it starts an AsyncLocationTask and a cover request. reqCovBaseCallBack reads
 * the cover result and then either reuses a cached image file or starts a download. onPause copies
 * the text fields into the session, and onResume's updateUI writes them back into the views. The
 * right top button validates the inputs and, if every check passes, starts RegisterACT for a
 * result; a FakeZennotecACT.REGISTER result is passed back to this screen's caller.
 */
package com.zennotec.act;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.MyApplication;
import com.zennotec.model.RegisterSession;
import com.zennotec.model.SysCover;
import com.zennotec.model.User;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.task.AsyncCovBaseTask;
import com.zennotec.task.AsyncDownCov;
import com.zennotec.task.AsyncLocationTask;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;

import java.io.File;

import www.enjoysay.com.R;

public class RegisterNextACT extends BaseActivity {
	private final String TAG = RegisterNextACT.class.getSimpleName();

	/**
	 * These codes are passed to showAlertDialog and come back to callBack, which uses them to
	 * choose the field to focus. REQUEST_NEXT_ACT is the request code for RegisterACT. RESULT_NAME
	 * has the same value 4 as DLG_SETTINGS_BIRTHDAY, but the two go through different paths and do
	 * not collide.
	 */
	private final int RESULT_EMAIL = 0, RESULT_PSWD = 1, RESULT_REGISTER = 2,
			REQUEST_NEXT_ACT = 3, RESULT_NAME = 4;

	private final int DLG_SETTINGS_BIRTHDAY = 4;

	public MyApplication application;

	private DialogUtils dialogUtils;

	private ZennoTecUtils zennoTecUtils;
	private User user;
	/**
	 * Current gender: 0 is male and 1 is female; any other value shows neither as selected.
	 * onCreate replaces the starting 2 with 0.
	 */
	private int sex = 2;
	private ProgressDialog progressDialog;
	private Context instance;
	private DatePickerDialog dpd;
	private HFormFile[] files;
	private SysCover sysCover;
	private RegisterSession registerSession;
	int topColor;

	/**
	 * Sends the cover request with k1 = 0 and g1 = 1 on an async task, so nothing is available
	 * when this returns.
	 */
	private void reqCovBase() {
		XMLRequestBodyers.GetSysCoverXML getSysCoverXML = new XMLRequestBodyers.GetSysCoverXML(
				instance);
		getSysCoverXML.k1 = 0;
		getSysCoverXML.g1 = 1;
		final AsyncCovBaseTask asyncCovBaseTask = new AsyncCovBaseTask(
				instance, getSysCoverXML.toXml());
		asyncCovBaseTask.execute();
	}

	/**
	 * Reads the cover result held in application.dataCreator. Only a non-null result whose srsh_s3
	 * equals "OK" goes on to reqCovPic; every other case shows the same failure toast.
	 */
	public void reqCovBaseCallBack() {
		sysCover = application.dataCreator.getSysCover();
		if (sysCover != null) {
			// 封面信息获取成功，下载封面
			if (Tools.stringEquals(sysCover.srsh_s3, "OK")) {
				reqCovPic();

			} else {
				Toast.makeText(instance, R.string.reg_cov_failure,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(instance, R.string.reg_cov_failure,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载封面
	 */
	private void reqCovPic() {
		System.gc();
		// Only the first cover set is used, so covSets must hold at least one entry. tps must be a
		// decimal integer, or parseInt throws NumberFormatException.
		SysCover.CovSet covSet = sysCover.covSets.get(0);
		String covName = covSet.covName;
		topColor = Integer.parseInt(covSet.tps);
		application.registerSession.cid = covSet.cid;
		File imgs = new File("/sdcard/DCIM/Camera/.zennotec",
				Tools.subString(covName) + ".jpg");
		// A cached file counts only when it exists and is non-empty, so a zero-length file is
		// downloaded again. Top color and cover name reach the session only on this branch; the
		// cid is stored in both branches.
		if (imgs.exists() && imgs.length() > 0) {
			// 设置背景颜色和封面
			application.registerSession.topColor = topColor;
			application.registerSession.sys_covername = Tools
					.subString(covName);
			Log.i("parser",
					"register next act cover name = " + Tools.subString(covName));
		} else {
			// 下载图片
			String url = "http://"
					+ covSet.ip
					+ "/api/real/pic?f=jpg&n="
					+ covSet.covName
					+ "&w="
					+ ViewUtils.getDisplayWidth(instance)
					+ "&h="
					+ ViewUtils.getDisplayWidth(instance);

			// Downloads to the same path checked above, so a later run finds the cached file.
			AsyncDownCov asyncTask = new AsyncDownCov(instance, url,
					imgs.toString(), covSet.cid);
			asyncTask.execute();
		}
	}

	private EditText phone_number, email_address, password, nike;

	private TextView birthday, male, female;
	private Button top_left, top_right;

	int temp_year, temp_month, temp_day;// 记录上次设置时间并传递到dialog中

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_next);
		instance = this;
		dialogUtils = new DialogUtils(this);
		zennoTecUtils = new ZennoTecUtils();
		application = (MyApplication) getApplication();
		registerSession = application.registerSession;
		// Reuses the session the application already holds, so values entered earlier survive
		// recreating this screen.
		if (registerSession == null) {
			registerSession = new RegisterSession();
			application.registerSession = registerSession;
		}
		initView();
		AsyncLocationTask asyncLocationTask = new AsyncLocationTask(this);
		asyncLocationTask.execute();

		// Writes gender 0 into the session on every create, before onResume's updateUI reads it
		// back.
		setGender(0);
		reqCovBase();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		birthday = (TextView) findViewById(R.id.birthday);
		male = (TextView) findViewById(R.id.male);
		female = (TextView) findViewById(R.id.female);
		phone_number = (EditText) findViewById(R.id.phoneNumber);
		email_address = (EditText) findViewById(R.id.email_address);
		password = (EditText) findViewById(R.id.password);
		nike = (EditText) findViewById(R.id.nike);
		top = (RelativeLayout) findViewById(R.id.top);

		top_left.setVisibility(View.GONE);
		top_right.setBackgroundResource(0);
		top_right.setText(R.string.button_next);

		birthday.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		male.setOnClickListener(clickListener);
		female.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.birthday:
				// 4 is the value of DLG_SETTINGS_BIRTHDAY, the id that onCreateDialog turns into
				// the date picker.
				showDialogInner(4);
				break;
			case R.id.male:
				// Tapping the gender that is already selected does nothing.
				if (sex != 0)
					setGender(0);
				break;
			case R.id.female:
				if (sex != 1)
					setGender(1);
				break;

			case R.id.right:
				jumpRegistNext();
				break;
			}

		}
	};

	private void showKeyboard(EditText edittext) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_SETTINGS_BIRTHDAY:
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String day, month;
					if (dayOfMonth < 10) {
						day = "0" + dayOfMonth;
					} else {
						day = "" + dayOfMonth;
					}
					temp_day = dayOfMonth;
					// monthOfYear is zero-based, as DatePicker reports it. It is stored unchanged
					// so the picker reopens on the same date; only the saved string adds one. For
					// example, 1990, 0, 5 is saved as "1990-01-05".
					temp_month = monthOfYear;
					temp_year = year;
					int temp = monthOfYear + 1;
					if (temp < 10) {
						month = "0" + temp;
					} else {
						month = "" + temp;
					}
					application.registerSession.birthday = year + "-" + month
							+ "-" + day;
					updateBirthdayUI();

				}
			};
			int year, month, day;
			// temp_year stays 0 until a date is picked, so the first dialog opens on 1 January
			// 1990.
			if (temp_year != 0) {
				year = temp_year;
				month = temp_month;
				day = temp_day;
			} else {
				year = 1990;
				month = 0;
				day = 1;
			}
			dpd = new DatePickerDialog(this, mDateSetListener, year, month, day);
			dialog = dpd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void setGender(int tempSex) {

		// The selected option gets a gray background with white text, and the other gets a clear
		// background with gray text.
		if (tempSex == 1) {
			male.setBackgroundColor(getResources().getColor(R.color.clear));
			male.setTextColor(getResources().getColor(R.color.gray));
			female.setBackgroundColor(getResources().getColor(R.color.gray));
			female.setTextColor(getResources().getColor(R.color.white));
		} else if (tempSex == 0) {
			female.setBackgroundColor(getResources().getColor(R.color.clear));
			female.setTextColor(getResources().getColor(R.color.gray));
			male.setBackgroundColor(getResources().getColor(R.color.gray));
			male.setTextColor(getResources().getColor(R.color.white));
		} else {
			male.setBackgroundColor(getResources().getColor(R.color.clear));
			male.setTextColor(getResources().getColor(R.color.gray));
			female.setBackgroundColor(getResources().getColor(R.color.clear));
			female.setTextColor(getResources().getColor(R.color.gray));
		}
		sex = tempSex;
		application.registerSession.gender = tempSex;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only FakeZennotecACT.REGISTER is handled. It is passed back to the caller and this screen closes.
		// Other codes leave the screen open.
		switch (resultCode) {
		case FakeZennotecACT.REGISTER:
			setResult(resultCode, intent);
			finish();
			break;
		}
	}

	public void updateUI() {
		updateBirthdayUI();
		// Runs on every resume, so session values overwrite whatever the views show; an empty
		// session value shows as empty text.
		setGender(application.registerSession.gender);
		phone_number
				.setText(Tools.isEmpty(application.registerSession.phone) ? ""
						: application.registerSession.phone);
		password
				.setText(Tools
						.isEmpty(application.registerSession.password) ? ""
						: application.registerSession.password);
		email_address
				.setText(Tools
						.isEmpty(application.registerSession.emailAddress) ? ""
						: application.registerSession.emailAddress);
		nike.setText(Tools.isEmpty(application.registerSession.name) ? ""
				: application.registerSession.name);
	}

	private void updateBirthdayUI() {
		// Expects the yyyy-MM-dd string written by onDateSet and shows it as MM/dd/yyyy, so
		// "1990-01-05" becomes "01/05/1990".
		if (application.registerSession.birthday != null) {
			String[] birthdayTxt = application.registerSession.birthday
					.split("-");
			birthday.setText(birthdayTxt[1] + "/" + birthdayTxt[2] + "/"
					+ birthdayTxt[0]);
		}
	}

	private void jumpRegistNext() {

		String emailStr = email_address.getText().toString();
		String pstwdStr = password.getText().toString();
		String nikeStr = nike.getText().toString();
		// Checks stop at the first failure, in this order: email empty or without '@', password
		// empty, password under six characters, nickname empty. The phone is never checked. For
		// example, a@b with password 12345 fails on length and passes RESULT_PSWD.
		if (Tools.isEmpty(emailStr) || !emailStr.contains("@")) {
			dialogUtils.showAlertDialog(R.string.input_email_info_lable,
					R.string.input_email_info, null, callBack, RESULT_EMAIL,
					false);
		} else if (Tools.isEmpty(pstwdStr)) {
			dialogUtils.showAlertDialog(R.string.input_regist_lable,
					R.string.input_regist_psd_notnull, null, callBack,
					RESULT_PSWD, false);
		} else if (pstwdStr.length() < 6) {
			dialogUtils.showAlertDialog(R.string.input_regist_lable,
					R.string.input_regist_psd_true, null, callBack, RESULT_PSWD,
					false);
		} else if (Tools.isEmpty(nikeStr)) {
			dialogUtils.showAlertDialog(R.string.input_name_lable,
					R.string.input_name, null, callBack, RESULT_NAME, false);
		} else {
			// The session is filled here only after every check passes, just before RegisterACT
			// starts.
			application.registerSession.emailAddress = emailStr;
			application.registerSession.password = pstwdStr;
			application.registerSession.name = nikeStr;
			application.registerSession.phone = phone_number.getText()
					.toString();
			Intent activity = new Intent(instance, RegisterACT.class);
			startActivityForResult(activity, REQUEST_NEXT_ACT);
		}
	}

	private DialogUtils.DialogCallBack callBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which,
				int resultCode) {
			// The positive button moves focus to the field that failed and asks for the soft
			// keyboard only if focus was taken.
			switch (resultCode) {

			case RESULT_EMAIL:
				if (email_address.requestFocus()) {
					showKeyboard(email_address);
				}
				break;
			case RESULT_PSWD:
				if (password.requestFocus()) {
					showKeyboard(password);
				}
				break;
			case RESULT_NAME:
				if (nike.requestFocus()) {
					showKeyboard(nike);
				}
				break;
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which,
				int resultCode) {
			dialog.dismiss();
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Saving here lets updateUI restore the typed values when the screen resumes, for example
		// after returning from RegisterACT.
		application.registerSession.password = password.getText().toString();
		application.registerSession.emailAddress = email_address.getText()
				.toString();
		application.registerSession.phone = phone_number.getText().toString();
		application.registerSession.name = nike.getText().toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key returns false without calling super, so the default menu key handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
