/*
 * Shows and edits a user's account settings: nickname, phone, birthday, a location flag, five
 * phone/email notification pairs, and the avatar and cover images. onCreate fills the views from
 * the settings string that HSetting holds, and it asks the server only when no stored copy exists.
 * Each server reply arrives in an HDialog callback that reads the parsed result from a
 * DataCreator. Every editable value is kept twice: an _init copy and a _result copy that the click
 * listeners change. On the back key, setupCommit sends only the fields whose two copies differ,
 * while image changes pass through onActivityResult and the shared uri field before setUserIcon or
 * setUserCover uploads them.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.SysCover;
import com.zennotec.parse.ChangeUserData;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.SettingData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.task.AsyncCovBaseTask;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import www.enjoysay.com.R;

/**
 * 设置界面
 */
public class SettingsACT extends BaseActivity {
	// xml初始化数据协议
	private XmlProtocol initDatacol;

	// xml设置用户信息的协议
	private XmlProtocol setupcol;

	// xml设置用户头像的协议
	private XmlProtocol setIconcol;

	// xml设置用户封面的协议
	private XmlProtocol setCovercol;

	/**
	 * Upload parts built by setUserIconFile or setCoverFile for the latest image upload. The array
	 * is replaced on each call, and it is empty when the image bytes could not be read.
	 */
	private HFormFile[] files;

	// 更改头像
	private static final int SET_PIC = 1;

	// 更改封面
	private static final int SET_COVER = 2;

	// 生日
	private static final int DLG_SETTINGS_BIRTHDAY = 4;
	/**
	 * Date picker built in onCreateDialog for DLG_SETTINGS_BIRTHDAY. It opens on the current
	 * temp_year, temp_month and temp_day values.
	 */
	private DatePickerDialog dpd;

	// 持有任务管理
	private MyApplication application;

	// 标题栏, 用于设置背景颜色
	RelativeLayout top_background;

	// 标题栏中间的标题
	TextView top_title;

	// 左上角的按钮
	Button top_left;

	// 右上角的按钮
	Button top_right;

	// LOGO
	ImageView top_logo;

	// 用户ID
	String uid;

	// _init 为xml返回的初始状态, _result为修改后的状态
	// 选中的头像或封面图片
	Uri uri = null;

	// 好友请求
	String frd_req_init, frd_req_result;
	// 朋友发布的文章
	String post_from_frd_init, post_from_frd_result;
	// 我的文章更新提醒
	String post_of_me_init, post_of_me_result;
	// 评论
	String comments_init, comments_result;
	// 感觉
	String emotion_init, emotion_result;

	// 设置是否选定位
	String setting_checked_init, setting_checked_result;

	// 用户名和电话
	String user_name_init, user_phone_init;

	// 生日,头像,封面
	RelativeLayout settings_birthday, settings_pic, settings_cover;

	// 好友请求
	Button frd_req_post, frd_req_phone;
	// 朋友发布的文章
	Button post_from_frd_post, post_from_frd_phone;
	// 我的文章更新提醒
	Button post_of_me_post, post_of_me_phone;
	// 评论
	Button comments_post, comments_phone;
	// 感觉
	Button emotions_post, emotions_phone;

	// 设置是否选定位
	Button settings_checked;

	// 用户名
	EditText settings_user_name;

	// 用户电话
	EditText settings_phone_num;

	// 生日
	TextView birthday_text;
	/**
	 * Birthday text as first shown, in the same M/D/YYYY form as birthday_text, or an empty string
	 * when no birthday is stored. setupCommit compares the label's current text against it.
	 */
	String birthday_init;
	/**
	 * Birthday parts passed to the date picker and read back from it. temp_month is zero-based
	 * (January is 0), as DatePicker expects, and a temp_year of 0 means no birthday is known yet.
	 */
	int temp_day, temp_month, temp_year;

	// zennotecUtils工具类
	ZennoTecUtils zennotecUtils;

	// 本地数据是否存在
	private boolean isExist;

	/**
	 * The activity itself, held as a Context for HSetting calls and for the request builders.
	 */
	private Context instance;

	private DialogUtils dialogUtils;

	// 加载进度
	private ProgressDialog progressDialog;

	// DataCreator,将服务器数据转换成实体类
	DataCreator dataCreator;

	// 是否仍在加载初始数据
	boolean isShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = SettingsACT.this;
		setContentView(R.layout.settings);
		zennotecUtils = new ZennoTecUtils();
		dialogUtils = new DialogUtils(this);
		dataCreator = Hutils.getDataCreator(this);
		application = (MyApplication) getApplication();
		// The uid extra identifies the user in the init request and in the avatar and cover
		// uploads.
		uid = getIntent().getStringExtra("uid");
		initView();

		// Order matters here. initView must run first because setSetting writes into the views it
		// looks up. setSetting must run before getInitSettingData because it sets isExist, which
		// decides whether the server is asked at all.
		setSetting();
		getInitSettingData();
	}

	/**
	 * initView : 初始化view ,开始获取服务器中用户数据
	 */
	private void initView() {
		// This progress dialog covers the initial load. Its dismiss listener, set at the end of
		// this method, finishes the activity while isShowing is still true.
		progressDialog = dialogUtils.showProgress(progressDialog,
				R.string.connecting, true);
		settings_checked = (Button) findViewById(R.id.settings_checked);
		frd_req_phone = (Button) findViewById(R.id.frd_req_phone);
		frd_req_post = (Button) findViewById(R.id.frd_req_post);
		post_from_frd_phone = (Button) findViewById(R.id.post_from_frd_phone);
		post_from_frd_post = (Button) findViewById(R.id.post_from_frd_post);
		post_of_me_phone = (Button) findViewById(R.id.post_of_me_phone);
		post_of_me_post = (Button) findViewById(R.id.post_of_me_post);
		comments_phone = (Button) findViewById(R.id.comments_phone);
		comments_post = (Button) findViewById(R.id.comments_post);
		emotions_phone = (Button) findViewById(R.id.emotions_phone);
		emotions_post = (Button) findViewById(R.id.emotions_post);

		settings_birthday = (RelativeLayout) findViewById(R.id.settings_birthday);
		settings_pic = (RelativeLayout) findViewById(R.id.settings_pic);
		settings_cover = (RelativeLayout) findViewById(R.id.settings_cover);
		settings_user_name = (EditText) findViewById(R.id.settings_name);
		settings_phone_num = (EditText) findViewById(R.id.settings_phone_num);

		birthday_text = (TextView) findViewById(R.id.birthday_text);

		top_logo = (ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);
		// In the title bar, the title is shown, the left button and the logo are hidden, and the
		// right button becomes a plain text About button with its background removed.
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(R.string.settings_title);

		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		top_left.setVisibility(View.GONE);
		top_logo.setVisibility(View.GONE);
		top_background = (RelativeLayout) findViewById(R.id.top);

		top_right.setText(R.string.about);
		top_right.setBackgroundResource(0);
		top_right.setOnClickListener(clickListener);
		// clickListener handles navigation and the dialogs. btn_listener handles the toggle
		// buttons, which change only the _result states.
		settings_birthday.setOnClickListener(clickListener);
		settings_pic.setOnClickListener(clickListener);
		settings_cover.setOnClickListener(clickListener);
		birthday_text.setOnClickListener(clickListener);

		settings_checked.setOnClickListener(btn_listener);
		frd_req_post.setOnClickListener(btn_listener);
		frd_req_phone.setOnClickListener(btn_listener);
		post_from_frd_phone.setOnClickListener(btn_listener);
		post_from_frd_post.setOnClickListener(btn_listener);
		post_of_me_phone.setOnClickListener(btn_listener);
		post_of_me_post.setOnClickListener(btn_listener);
		comments_phone.setOnClickListener(btn_listener);
		comments_post.setOnClickListener(btn_listener);
		emotions_phone.setOnClickListener(btn_listener);
		emotions_post.setOnClickListener(btn_listener);

		// Dismissal finishes the activity only while isShowing is true, which is the initial
		// loading phase. isShowing is cleared when stored data are used or when the init reply
		// arrives, so later dismissals of this dialog leave the screen open.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isShowing) {
					finish();
				}
			}
		});
	}

	/**
	 * getInitSettingData : 执行联网获取用户信息任务
	 */
	private void getInitSettingData() {
		// isExist is true when setSetting found a stored settings string. In that case no request
		// is sent and the loading dialog is closed at once. isShowing is cleared first so the
		// dismiss listener does not finish the activity.
		if (!isExist) {
			XMLRequestBodyers.InitSettingDataXML xml = new XMLRequestBodyers.InitSettingDataXML(
					this);
			xml.setUid(uid);

			// The reply is parsed by the handler that HandlerFactory creates, and the result is
			// then delivered to initDataDialog.
			initDatacol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_INIT_SETTING_DATA, this),
					"http://api.socialapp.example/api/real/user", xml.toXml().getBytes(),
					initDataDialog, SettingsACT.this);
			application.addTask(initDatacol.asTask(), Constants.TASKTYPE_GET);
		} else {
			isShowing = false;
			dismissProgress();
		}
	}

	/**
	 * setSetting : 初始化从本地获取到的用户信息(没有刷新之前)
	 */
	private void setSetting() {
		// sharePreference获取用户信息
		String setting = HSetting.getSetting(instance);
		// When Tools.isEmpty rejects the stored string, isExist stays false and every _init and
		// _result field stays null until the server reply fills them.
		if (!Tools.isEmpty(setting)) {
			// 用户信息存在标志
			isExist = true;
			// 实例化用户信息实体
			SettingData sd = new SettingData();
			// 分离出用户信息
			sd.splitSetting(sd, setting);
			// splitSetting fills sd from the stored string before the views are populated from it.
			initLocalData(sd);
		}
	}

	/**
	 * initLocalData : 用用户信息初始化界面和各项初始状态
	 * 
	 * @param settingData
	 *            : 用户信息
	 */
	private void initLocalData(SettingData settingData) {
		// A location of "0" shows the unchecked box. Any other value, null included, shows the
		// checked box.
		if ("0".equals(settingData.getLocation())) {
			settings_checked.setBackgroundResource(R.drawable.settings_unchecked);
		} else {
			settings_checked.setBackgroundResource(R.drawable.settings_checked);
		}
		user_name_init = settingData.getNi();
		// A missing mobile number becomes an empty string, so setupCommit compares the EditText's
		// text with "" and never with null.
		if (!Tools.isEmpty(settingData.getMo())) {
			user_phone_init = settingData.getMo();
		} else {
			user_phone_init = "";
		}
		settings_user_name.setText(user_name_init);
		settings_phone_num.setText(user_phone_init);
		// The stored birthday is read as year-month-day split on '-'. For example, "1990-3-5"
		// gives year 1990, month 3 and day 5, shown as "3/5/1990". Integer.parseInt throws
		// NumberFormatException on a part that is not a number.
		if (!Tools.isEmpty(settingData.getBi())) {
			// dateParts[0] = year, [1] = month, [2] = day
			String[] dateParts = settingData.getBi().split("-");
			temp_year = Integer.parseInt(dateParts[0]);
			temp_month = Integer.parseInt(dateParts[1]);
			temp_day = Integer.parseInt(dateParts[2]);
			birthday_text.setText(new StringBuilder().append(temp_month)
					.append("/").append(temp_day).append("/").append(temp_year).toString());
			// birthday_init is built exactly like the label, so an untouched birthday compares
			// equal in setupCommit.
			birthday_init = new StringBuilder().append(temp_month).append("/")
					.append(temp_day).append("/").append(temp_year).toString();
			// The month becomes zero-based after display: month 3 is kept as 2 for the
			// DatePickerDialog.
			temp_month -= 1;
		} else {
			birthday_init = "";
		}
		// Each notification pair is drawn from its 0-3 code. The same code then seeds both the
		// _init and the _result copy below.
		setBtnState(frd_req_phone, frd_req_post, settingData.getAfs());
		setBtnState(post_from_frd_phone, post_from_frd_post,
				settingData.getFfs());
		setBtnState(post_of_me_phone, post_of_me_post, settingData.getMts());
		setBtnState(comments_phone, comments_post, settingData.getMps());
		setBtnState(emotions_phone, emotions_post, settingData.getEs());
		// The init and result copies start equal, and the listeners change only the _result copy.
		// A difference therefore means the user changed that setting.
		setting_checked_init = settingData.getLocation();
		setting_checked_result = settingData.getLocation();
		frd_req_init = settingData.getAfs();
		frd_req_result = settingData.getAfs();
		post_from_frd_init = settingData.getFfs();
		post_from_frd_result = settingData.getFfs();
		post_of_me_init = settingData.getMts();
		post_of_me_result = settingData.getMts();
		comments_init = settingData.getMps();
		comments_result = settingData.getMps();
		emotion_init = settingData.getEs();
		emotion_result = settingData.getEs();
	}

	/**
	 * setBtnState ; 根据服务器数据,设置按钮的选中状态, 传递2个view的引用
	 * 
	 * @param phone_btn
	 *            :电话按钮
	 * @param email_btn
	 *            :电子邮件按钮
	 * @param id
	 *            :选中的种类
	 */
	private void setBtnState(Button phone_btn, Button email_btn, String id) {
		// Codes: 0 is both off, 1 is both on, 2 is phone on and email off, and 3 is phone off and
		// email on. Any other value, null included, leaves both backgrounds unchanged.
		if ("0".equals(id)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_off);
			email_btn.setBackgroundResource(R.drawable.settings_email_off);
		} else if ("1".equals(id)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_on);
			email_btn.setBackgroundResource(R.drawable.settings_email_on);
		} else if ("2".equals(id)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_on);
			email_btn.setBackgroundResource(R.drawable.settings_email_off);
		} else if ("3".equals(id)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_off);
			email_btn.setBackgroundResource(R.drawable.settings_email_on);
		}
	}

	/*
	 * 0:off_off 1:on_on 2:on_off 3:off_on
	 */
	/**
	 * setPhoneBtn : 手机按钮被点击后,根据当前状态设置按钮样式, 并返回设置后的中间状态
	 * 
	 * @param phone_btn
	 *            : 电话按钮
	 * @param state
	 *            : 修改前的0，1，2，3中的一种状态
	 * @return : 经过修改后的中间状态
	 */
	private String setPhoneBtn(Button phone_btn, String state) {
		// Flips only the phone half of the code and keeps the email half: 0 becomes 2, 1 becomes
		// 3, 2 becomes 0, and 3 becomes 1. For example, state "3" (email only) turns the phone on
		// and returns "1". An unknown or null state changes nothing and returns null, which the
		// caller stores back into its _result field.
		String result_state = null;
		if ("0".equals(state)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_on);
			result_state = "2";
		} else if ("1".equals(state)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_off);
			result_state = "3";
		} else if ("2".equals(state)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_off);
			result_state = "0";
		} else if ("3".equals(state)) {
			phone_btn.setBackgroundResource(R.drawable.settings_phone_on);
			result_state = "1";
		}
		return result_state;
	}

	/*
	 * 0:off_off 1:on_on 2:on_off 3:off_on
	 */
	/**
	 * setEmailBtn : 电子邮件按钮被点击后,根据当前状态设置按钮样式, 并返回设置后的中间状态
	 * 
	 * @param email_btn
	 *            : 电子邮件按钮
	 * @param state
	 *            : 修改前的0，1，2，3中的一种状态
	 * @return : 经过修改后的中间状态
	 */
	private String setEmailBtn(Button email_btn, String state) {
		// Flips only the email half and keeps the phone half: 0 becomes 3, 1 becomes 2, 2 becomes
		// 1, and 3 becomes 0. For example, state "2" (phone only) turns email on and returns "1".
		// An unknown state returns null.
		String result_state = null;
		if ("0".equals(state)) {
			email_btn.setBackgroundResource(R.drawable.settings_email_on);
			result_state = "3";
		} else if ("1".equals(state)) {
			email_btn.setBackgroundResource(R.drawable.settings_email_off);
			result_state = "2";
		} else if ("2".equals(state)) {
			email_btn.setBackgroundResource(R.drawable.settings_email_on);
			result_state = "1";
		} else if ("3".equals(state)) {
			email_btn.setBackgroundResource(R.drawable.settings_email_off);
			result_state = "0";
		}
		return result_state;
	}

	/**
	 * setupCommit : 根据修改前与修改后的数据, 比较并联网通知服务器端更新数据
	 */
	/*
	 * 检查哪些状态改了，放入XML
	 */
	private void setupCommit() {
		// 未取得初始状态时不提交
		if (setting_checked_result == null)
			return;
		// Only the fields set on this XML are sent. Each setter below runs only for a value that
		// differs from its _init copy, so the request carries just the changes.
		XMLRequestBodyers.SettingXML xml = new XMLRequestBodyers.SettingXML(
				this);
		// These values are read from the views at commit time. The birthday label holds M/D/YYYY
		// text or is empty.
		String user_name_result = settings_user_name.getText().toString();
		String user_phone_result = settings_phone_num.getText().toString();
		String birthday_result = birthday_text.getText().toString();
		// An empty nickname stops the commit with an alert, and nothing is sent.
		if (user_name_result == null || "".equals(user_name_result)) {
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(R.string.nike_not_null)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			alert.show();
			return;
		}
		if (!user_name_result.equals(user_name_init))
			xml.setNi(user_name_result);// 昵称
		if (!user_phone_result.equals(user_phone_init))
			xml.setMo(user_phone_result);// 移动电话

		String birthday;
		// A changed, non-empty birthday is turned from the label's M/D/YYYY into year-month-day.
		// parseInt drops leading zeros, so "3/05/1990" becomes "1990-3-5", the form that
		// initLocalData reads back.
		if (!birthday_result.equals(birthday_init)
				&& birthday_result != null && !birthday_result.equals("")) {
			String[] s = birthday_result.split("/");
			birthday = new StringBuilder()
					.append(Integer.parseInt(s[2]))
					.append("-")
					.append(Integer.parseInt(s[0]))
					.append("-")
					.append(Integer.parseInt(s[1]))
					.toString();
			xml.setBirthday(birthday); // 生日
		}

		// setting_checked_result was checked for null at the top. The other _result fields are
		// assigned together with it in initLocalData.
		if (!setting_checked_result.equals(setting_checked_init))
			xml.setCs(setting_checked_result);// 设置选定位

		if (!frd_req_result.equals(frd_req_init))
			xml.setAfs(frd_req_result); // 好友请求

		if (!post_from_frd_result.equals(post_from_frd_init))
			xml.setFfs(post_from_frd_result); // 朋友发布的文章

		if (!post_of_me_result.equals(post_of_me_init))
			xml.setMts(post_of_me_result); // 我的文章更新提醒

		if (!comments_result.equals(comments_init))
			xml.setMps(comments_result); // 评论

		if (!emotion_result.equals(emotion_init))
			xml.setEs(emotion_result); // 感觉

		// When every value equals its initial copy, nothing is sent and no progress dialog
		// appears.
		if (user_name_result.equals(user_name_init)
				&& user_phone_result.equals(user_phone_init)
				&& birthday_result.equals(birthday_init)
				&& setting_checked_result.equals(setting_checked_init)
				&& frd_req_result.equals(frd_req_init)
				&& post_from_frd_result.equals(post_from_frd_init)
				&& post_of_me_result.equals(post_of_me_init)
				&& comments_result.equals(comments_init)
				&& emotion_result.equals(emotion_init)) {
			return;
		}
		// Message 0 shows the progress dialog before the request is queued. setupDialog sends
		// message 1 to close it.
		mHandler.sendEmptyMessage(0);
		setupcol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_SETTING_DATA, this),
				"http://api.socialapp.example/api/real/user", xml.toXml().getBytes(), setupDialog,
				SettingsACT.this);
		application.addTask(setupcol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * setupDialog : 将设置后的服务器返回数据解析, 更新本地的用户信息
	 */
	HDialog setupDialog = new HDialog() {

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			// The progress dialog closes first, then the parsed reply is read. If parsing throws,
			// the method returns with no toast and the activity stays open.
			mHandler.sendEmptyMessage(1);
			SettingData settingData;
			String result;
			String err_result;
			try {
				settingData = dataCreator.getSettingData();
				result = settingData.srsh_s3;
				err_result = settingData.srsh_s4;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// On OK, only the nickname, birthday and phone are saved locally through
			// saveSettingData. The activity finishes whether the result is OK or not.
			if (Tools.stringEquals(result, "OK")) {
				// 更新用户信息
				saveSettingData(settingData);
				Toast.makeText(SettingsACT.this, R.string.upd_success,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// On failure, the text held in srsh_s4 of the reply is shown as the toast.
				Toast.makeText(SettingsACT.this, err_result,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		public void error() {
			// A network error closes the progress dialog, shows a toast and leaves the screen.
			mHandler.sendEmptyMessage(1);
			Toast.makeText(SettingsACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
			finish();
		}

	};

	/**
	 * initDataDialog : 针对第一次加载进来的页面, 初始化联网获取时候的提示框
	 */
	HDialog initDataDialog = new HDialog() {

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			SettingData settingData;
			mHandler.sendEmptyMessage(1);
			// Clearing isShowing marks the initial load as done, so the dismiss listener no longer
			// finishes the activity.
			isShowing = false;
			try {
				settingData = dataCreator.getSettingData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String result = settingData.srsh_s3;
			// On OK, the reply is saved with HSetting.saveSetting and drawn through initLocalData,
			// and isRefresh makes onDestroy flag a refresh. Any other result leaves the _result
			// fields null, so setupCommit returns at its null check.
			if (Tools.stringEquals(result, "OK")) {
				isRefresh = true;
				HSetting.saveSetting(settingData.toString(), instance);
				initLocalData(settingData);
			}

		}

		@Override
		public void error() {
			// A failed initial load finishes the activity, since the settings cannot be shown.
			mHandler.sendEmptyMessage(1);
			finish();
			Toast.makeText(SettingsACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * onKeyDown : 重写返回键, 设置用户是否进行了改变
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back commits any changes before the default back handling in super.onKeyDown runs.
		// setupCommit itself decides whether anything is sent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setupCommit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * clickListener : 对除了推送和用户勾选之外的点击事件监听
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The title bar's right button opens AboutACT.
			case R.id.right:
				Intent intent = new Intent(SettingsACT.this, AboutACT.class);
				startActivity(intent);
				break;
			// Both the birthday row and its label open the date picker.
			case R.id.settings_birthday:
			case R.id.birthday_text:
				showDialogInner(DLG_SETTINGS_BIRTHDAY);
				break;
			// The avatar row and the cover row share initStartDialog, and the id passed in selects
			// the avatar or cover request codes.
			case R.id.settings_pic:
				initStartDialog(SET_PIC);
				break;
			case R.id.settings_cover:
				initStartDialog(SET_COVER);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * btn_listener : 对推送方式和定位勾选按钮的点击事件监听
	 */
	View.OnClickListener btn_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.settings_checked:
				// The location flag toggles between "0" and "1". Any other value is left as it is.
				if ("0".equals(setting_checked_result)) {
					setting_checked_result = "1";
					settings_checked.setBackgroundResource(R.drawable.settings_checked);
				} else if ("1".equals(setting_checked_result)) {
					setting_checked_result = "0";
					settings_checked.setBackgroundResource(R.drawable.settings_unchecked);
				}
				break;
			// Each phone or email button passes its pair's current _result code through
			// setPhoneBtn or setEmailBtn and keeps the code returned.
			case R.id.frd_req_phone:
				frd_req_result = setPhoneBtn(frd_req_phone, frd_req_result);
				break;
			case R.id.frd_req_post:
				frd_req_result = setEmailBtn(frd_req_post, frd_req_result);
				break;
			case R.id.post_from_frd_phone:
				post_from_frd_result = setPhoneBtn(post_from_frd_phone,
						post_from_frd_result);
				break;
			case R.id.post_from_frd_post:
				post_from_frd_result = setEmailBtn(post_from_frd_post,
						post_from_frd_result);
				break;
			case R.id.post_of_me_phone:
				post_of_me_result = setPhoneBtn(post_of_me_phone,
						post_of_me_result);
				break;
			case R.id.post_of_me_post:
				post_of_me_result = setEmailBtn(post_of_me_post,
						post_of_me_result);
				break;
			case R.id.comments_phone:
				comments_result = setPhoneBtn(comments_phone, comments_result);
				break;
			case R.id.comments_post:
				comments_result = setEmailBtn(comments_post, comments_result);
				break;
			case R.id.emotions_phone:
				emotion_result = setPhoneBtn(emotions_phone, emotion_result);
				break;
			case R.id.emotions_post:
				emotion_result = setEmailBtn(emotions_post, emotion_result);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initStartDialog : 初始化里面 两个Dialog,其中之一带有从服务器获取封面的功能
	 */
	// 选择联网获取封面
	private void initStartDialog(final int id) {
		// Both branches check external storage before acting. Item indexes follow the items array,
		// so the last entry (cancel) matches no branch and only closes the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == SET_PIC) {
			final CharSequence[] items = {
					getString(R.string.camare),
					getString(R.string.local), // 选择文件
					getString(R.string.cancel) };
			builder.setTitle(R.string.set_pic);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(SettingsACT.this,
								getString(R.string.sdcard_exception),
								Toast.LENGTH_LONG).show();
					} else {
						if (item == 0) {
							// The request codes keep avatar and cover apart: TAKE_PHOTO_PICTURE
							// and GRIDACT_PHOTO are for the avatar, TAKE_PICTURE and GRIDACT for
							// the cover. In this branch id is SET_PIC, so the avatar codes are
							// chosen, and onActivityResult dispatches on them.
							zennotecUtils.startImageCapture(SettingsACT.this,
									id == SET_PIC ? Constants.TAKE_PHOTO_PICTURE : Constants.TAKE_PICTURE);
						} else if (1 == item) {
							Intent intent = zennotecUtils.openFileImageGridACT();
							startActivityForResult(intent,
									id == SET_PIC ? Constants.GRIDACT_PHOTO : Constants.GRIDACT);
						}
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			final CharSequence[] items = { getString(R.string.camare),
					getString(R.string.local), // 选择文件
					getString(R.string.change_cover),
					getString(R.string.cancel) };
			builder.setTitle(R.string.set_cov);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Toast.makeText(SettingsACT.this,
								getString(R.string.sdcard_exception),
								Toast.LENGTH_LONG).show();
					} else {
						if (item == 0) {
							// Here id is SET_COVER, so the ternaries pick the cover request codes.
							zennotecUtils.startImageCapture(SettingsACT.this,
									id == SET_PIC ? Constants.TAKE_PHOTO_PICTURE : Constants.TAKE_PICTURE);
						} else if (1 == item) {
							Intent intent = zennotecUtils.openFileImageGridACT();
							startActivityForResult(intent,
									id == SET_PIC ? Constants.GRIDACT_PHOTO : Constants.GRIDACT);
						} else if (2 == item) {
							// The third entry asks the server for a system cover instead of
							// uploading a picture.
							reqCovBase();
						}
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	public void reqCovBase() {
		// A new progress dialog replaces the field. reqCovBaseCallBack closes it when invoked.
		progressDialog = dialogUtils.showProgress(R.string.get_syscover);
		XMLRequestBodyers.GetSysCoverXML sysCoverXML = new XMLRequestBodyers.GetSysCoverXML(
				instance);
		sysCoverXML.k1 = 0;
		sysCoverXML.g1 = 1;
		// This request runs in AsyncCovBaseTask, not through the application's task queue.
		new AsyncCovBaseTask(instance, sysCoverXML.toXml()).execute();
	}

	public void reqCovBaseCallBack() {
		// The progress dialog from reqCovBase closes before the result is read, so each failure
		// path shows only a toast.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// The parsed reply comes from the application's DataCreator, not from this activity's
		// dataCreator field.
		SysCover sysCover = application.dataCreator.getSysCover();

		if (sysCover != null) {
			if (Tools.stringEquals(sysCover.srsh_s3, "OK")) {
				Log.i("parser", "coversets.size = " + sysCover.covSets.size());
				// The last cover set is chosen; with three sets, index 2 is used. The list must
				// hold at least one entry for this index to exist.
				SysCover.CovSet covSet = sysCover.covSets
						.get(sysCover.covSets.size() - 1);
				String cid = covSet.cid;
				changeCoverSys(cid);
			} else
				Toast.makeText(instance, R.string.reg_cov_failure,
						Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(instance, R.string.reg_cov_failure,
					Toast.LENGTH_SHORT).show();
	}

	private void changeCoverSys(String cid) {
		progressDialog = dialogUtils.showProgress(R.string.update_syscover);
		XMLRequestBodyers.ChangeCoverSysXML xml = new XMLRequestBodyers.ChangeCoverSysXML(
				instance);
		xml.setCid(cid);
		// The uid here comes from HSetting, not from the intent extra. The reply goes to
		// coverDialog, the same callback used for an uploaded cover.
		xml.setUid(HSetting.getUserUid(instance));
		XmlProtocol setCovsyscol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_COVER,
				this), "http://api.socialapp.example/api/real/user", xml.toXml().getBytes(),
				coverDialog, SettingsACT.this);
		application.addTask(setCovsyscol.asTask(), Constants.TASKTYPE_GET);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_SETTINGS_BIRTHDAY:
			// The picker opens on the current temp_* values. With no birthday (temp_year 0), it
			// starts at 1 January 1990, month index 0 being January.
			this.dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Days below 10 get a leading zero in the label. Picking 5 March 1990 gives
					// monthOfYear 2 and the text "3/05/1990", while temp_month keeps the
					// zero-based 2.
					String day = dayOfMonth < 10 ? "0" + dayOfMonth : ""
							+ dayOfMonth;
					temp_day = dayOfMonth;
					temp_month = monthOfYear;
					temp_year = year;
					birthday_text.setText(new StringBuilder()
							.append(monthOfYear + 1).append("/").append(day)
							.append("/").append(year).toString());
				}
			}, temp_year != 0 ? temp_year : 1990,
					temp_year != 0 ? temp_month : 0, temp_year != 0 ? temp_day
							: 1);
			return dpd;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * setUserIcon : 获取的用户头像文件设置上传
	 */
	public void setUserIcon() {
		// files is built from the uri field that onActivityResult sets, so uri must be assigned
		// first. An unreadable image yields an empty array, and the request is still sent.
		files = setUserIconFile();
		// Message 0 shows the progress dialog, and iconDialog sends message 1 to close it.
		mHandler.sendEmptyMessage(0);
		XMLRequestBodyers.ChangeUserIconXML xml = new XMLRequestBodyers.ChangeUserIconXML(this, files);
		xml.setUid(uid);
		setIconcol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_ICON, this), "http://api.socialapp.example/api/real/user",
				xml.toXmlBytes(), iconDialog, this);
		setIconcol.upload(true);
		application.addTask(setIconcol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * iconDialog : 设置用户头像时候的回调, 根据回调得到的xml数据完成本地的更新和显示.
	 */
	HDialog iconDialog = new HDialog() {

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {

		}

		@Override
		public void hit() {
			if (progressDialog.isShowing()) {
				mHandler.sendEmptyMessage(1);
			}
			ChangeUserData changeUserIconData = null;
			try {
				changeUserIconData = dataCreator.getChangeUserData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String result = changeUserIconData.srsh_s3;
			// On OK, the icon's ip and ns values are saved through HSetting. isRefresh is set so
			// onDestroy flags the application for a refresh, and the activity stays open.
			if (Tools.stringEquals(result, "OK")) {
				isRefresh = true;
				HSetting.saveUserPhotoIP(changeUserIconData.getUsericon().ip,
						SettingsACT.this);
				HSetting.saveUserPhotoName(changeUserIconData.getUsericon().ns,
						SettingsACT.this);
				Toast.makeText(SettingsACT.this, R.string.upd_success,
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(SettingsACT.this, R.string.upd_failure,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error() {
			if (progressDialog.isShowing()) {
				mHandler.sendEmptyMessage(1);
			}
			Toast.makeText(SettingsACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Messages from the network callbacks: 0 shows the connecting progress dialog and 1 closes it.
	 * The Handler posts to the looper of the thread that creates the activity, which is the main
	 * thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The returned dialog replaces the field, so later dismissals and isShowing checks
				// act on it.
				progressDialog = dialogUtils.showProgress(progressDialog,
						R.string.connecting, false);
				break;

			case 1:
				dismissProgress();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * coverDialog : 设置用户封面时候的回调, 根据回调得到的xml数据完成本地的更新和显示.
	 */
	HDialog coverDialog = new HDialog() {

		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			if (progressDialog.isShowing())
				mHandler.sendEmptyMessage(1);
			ChangeUserData changeUserCoverData = null;
			try {
				changeUserCoverData = dataCreator.getChangeUserData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String result = changeUserCoverData.srsh_s3;
			// On OK, the cover's ip and ns values are saved, and isRefresh is set for onDestroy.
			if (Tools.stringEquals(result, "OK")) {
				isRefresh = true;
				HSetting.saveUserCoverIP(
						changeUserCoverData.getUsercover().ip,
						SettingsACT.this);
				HSetting.saveUserCoverName(
						changeUserCoverData.getUsercover().ns,
						SettingsACT.this);
				// The top color arrives as text. Integer.parseInt throws NumberFormatException if
				// it is not a decimal integer, and this method does not catch it.
				int color = Integer.parseInt(changeUserCoverData.getTopColor());
				Log.i("parser", "color = " + color + "top_background = "
						+ top_background);
				// The color is saved for later screens and applied at once to this screen's title
				// bar through ViewUtils.setTop.
				HSetting.saveTopBackGround(SettingsACT.this, color);
				ViewUtils.setTop(color, top_background);
				Toast.makeText(SettingsACT.this, R.string.upd_success,
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(SettingsACT.this, R.string.upd_failure,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void error() {
			if (progressDialog.isShowing())
				mHandler.sendEmptyMessage(1);
			Toast.makeText(SettingsACT.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Set by a successful init, icon or cover reply, and read by refresh from onDestroy. A
	 * settings commit on its own does not set it.
	 */
	boolean isRefresh = false;

	/**
	 * setUserCover : 获取的用户封面文件设置上传
	 */
	public void setUserCover() {
		// Mirrors setUserIcon, but the bytes come from setCoverFile and the reply goes to
		// coverDialog.
		files = setCoverFile();
		mHandler.sendEmptyMessage(0);
		XMLRequestBodyers.ChangeUserCoverXML xml = new XMLRequestBodyers.ChangeUserCoverXML(this, files);
		xml.setUid(uid);
		setCovercol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_CHANGE_USER_COVER, this), "http://api.socialapp.example/api/real/user",
				xml.toXmlBytes(), coverDialog, this);
		setCovercol.upload(true);
		application.addTask(setCovercol.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * onDestroy : 关闭进度框,并设置刷新标志
	 */
	@Override
	protected void onDestroy() {
		// Any progress dialog still shown is closed. Then refresh passes isRefresh on to the
		// application.
		super.onDestroy();
		// 关闭进度框
		dismissProgress();

		refresh();
	}

	/**
	 * getCoverForGrid : 保存来自设置封面的GridView的文件Uri
	 * 
	 * @param cover
	 *            : Uri转换值
	 */
	private void getCoverForGrid(Uri cover) {
		// Stores the gallery Uri as text and records that the cover did not come from the camera.
		HSetting.saveCovUriForGrid(cover.toString(), this);
		HSetting.saveCaptureCover(false, this);
	}

	/**
	 * getCoverForTakePicture : 获取来自设置封面照相功能的Uri
	 */
	private Uri getCoverForTakePicture() {
		// The camera writes to a fixed path from Constants, so the Uri is rebuilt from that path
		// and not read from the result intent. The stored grid Uri is set to an empty string.
		Uri cover = Uri.parse(Constants.TAKE_CAMARO_COVER_PATH);
		HSetting.saveCovUriForGrid("", this);
		return cover;
	}

	/**
	 * getPhotoFroGrid : 保存来自设置照片的GridView的文件Uri
	 * 
	 * @param photo
	 *            : Uri转换值
	 */
	private void getPhotoFroGrid(Uri photo) {
		// Stores the gallery Uri of the avatar as text and records that it did not come from the
		// camera.
		HSetting.savePhotoUriForGrid(photo.toString(), this);
		HSetting.saveCapturePhoto(false, this);
	}

	/**
	 * getPhotoForTakePicture : 获取来自设置用户头像照相功能的Uri
	 */
	private Uri getPhotoForTakePicture() {
		// As for the cover, the avatar photo is taken from a fixed path in Constants, and the
		// stored grid Uri is set to an empty string.
		Uri photo = Uri.parse(Constants.TAKE_CAMARO_PHOTO_PATH);
		HSetting.savePhotoUriForGrid("", this);
		return photo;
	}

	/**
	 * onActivityResult : 当启动其他Activity返回时,执行的方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A cancelled pick leaves uri as it was and uploads
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Constants.TAKE_PHOTO_PICTURE:
				uri = getPhotoForTakePicture();
				break;
			case Constants.TAKE_PICTURE:
				uri = getCoverForTakePicture();
				break;
			case Constants.GRIDACT_PHOTO:
				// Gallery results carry the chosen Uri in the intent's data, and it is stored
				// before the upload starts.
				uri = data.getData();
				getPhotoFroGrid(uri);
				break;
			case Constants.GRIDACT:
				uri = data.getData();
				getCoverForGrid(uri);
				break;
			default:
				break;
			}
			// An upload starts only when uri is set, and the request code decides avatar or cover.
			// Any other request code uploads nothing, even if uri still holds an earlier pick.
			if (uri != null) {
				if (requestCode == Constants.TAKE_PHOTO_PICTURE || requestCode == Constants.GRIDACT_PHOTO) {
					setUserIcon(); // 上传服务器
				} else if (requestCode == Constants.TAKE_PICTURE || requestCode == Constants.GRIDACT) {
					setUserCover();
				}
			}
		}
	}

	/**
	 * setUserIconFile : 将头像文件装入HFormFile[]数组并返回
	 */
	private HFormFile[] setUserIconFile() {
		List<HFormFile> hForms = new ArrayList<HFormFile>();
		// A null uri, an IOException or null bytes all leave the list empty, which gives a
		// zero-length array.
		if (uri != null) {
			try {
				byte[] mContent = zennotecUtils.getBytesFromUriForPhoto(this, uri);
				if (mContent != null)
					hForms.add(new HFormFile("photo_temp.jpg", mContent, "pho",
							"image/jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The list is copied into an array of its own size, holding zero or one element.
		int size = hForms.size();
		HFormFile[] files = new HFormFile[size];
		for (int i = 0; i < size; i++) {
			files[i] = hForms.get(i);
		}
		return files;
	}

	/**
	 * setCoverFile : 将封面文件装入HFormFile[]数组并返回
	 */
	private HFormFile[] setCoverFile() {
		List<HFormFile> hForms = new ArrayList<HFormFile>();
		byte[] mContent = null;
		if (uri != null) {
			try {
				// The cover is read first with getBytesFromPic from the Uri's text. If that yields
				// null or throws, getBytesFromUri is tried next.
				mContent = zennotecUtils.getBytesFromPic(this, uri.toString());
				Log.d("SettingsACT", "setCover mContent:"
						+ (mContent != null ? mContent.length : 0));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (mContent == null) {
				try {
					mContent = zennotecUtils.getBytesFromUri(instance, uri);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// At most one part is added, under the form name "cov" with a JPEG content type.
			if (mContent != null)
				hForms.add(new HFormFile("cover_temp.jpg", mContent, "cov",
						"image/jpg"));
		}

		int size = hForms.size();
		HFormFile[] files = new HFormFile[size];
		for (int i = 0; i < size; i++) {
			files[i] = hForms.get(i);
		}
		return files;
	}

	/**
	 * saveSettingData : 将设置后的数据存储到本地
	 * 
	 * @param data
	 *            : 待存储的数据
	 */
	private void saveSettingData(SettingData data) {
		// Writes the nickname, birthday and phone from the server reply. The birthday is stored in
		// the reply's own form, and the notification codes are not written here.
		HSetting.saveUserName(data.getNi(), this);
		HSetting.saveUserBirth(data.getBi(), this);
		HSetting.saveUserPhone(data.getMo(), this);
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		if (isRefresh) {
			// Only raises the application's needRefreshFlag; this method never lowers it.
			application.needRefreshFlag = MyApplication.ReFreshFlag.REFRESH;
		}
	}

	private void dismissProgress() {
		// Tolerates a null progressDialog, so it can be called from onDestroy and from message 1
		// alike.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
