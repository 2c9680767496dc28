/*
 * Shows the about screen with version text, underlined web, weibo and phone links, a more-apps
 * button and a check-update button in the top bar. Every click goes to one listener, which opens a
 * URL, dials, starts the recommendation screen, closes the screen or starts an update check.
 * checkUpdate posts a CheckUpd XML body through an XmlProtocol task on the application's task
 * pool. The dialog callback then dismisses the progress dialog and reads the parsed UpdData to
 * show either an update prompt or an up-to-date notice.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.UpdData;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;

import www.enjoysay.com.R;

public class AboutACT extends BaseActivity{
	TextView about_web;
	TextView about_tel;
	TextView about_weibo;
	Button top_left;
	Button top_right;
	ImageView top_logo;
	TextView top_title;
	TextView version;
	
	Dialog updDlg;
	
	//应用推荐按钮
	Button moreAppBtn;
	private DialogUtils dialogUtils;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		dialogUtils = new DialogUtils(this);
		initView();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_web:
				ZennoTecUtils.openUrl(getString(R.string.about_http), AboutACT.this);
				break;
			case R.id.about_weibo:
				ZennoTecUtils.openUrl(getString(R.string.about_weibo1), AboutACT.this);
				break;
			case R.id.about_tel:
				// Strips dashes and parentheses from the displayed number before dialling, so
				// "(12)3-4" becomes "1234".
				String tel = getString(R.string.about_tel1).replace("-", "")
						.replace("(", "").replace(")", "");
				Log.i("parser", "tel = " + tel);
				Hutils.call(
						tel,
						AboutACT.this);
				break;
			case R.id.more_btn:
				Intent intent = new Intent(AboutACT.this,AppRecommendACT.class);
				// Request code 1001; onActivityResult only calls the superclass, so the result is
				// not used here.
				startActivityForResult(intent, 1001);
				break;
			case R.id.left:
				finish();
				break;
			case R.id.right:
				checkUpdate();
				break;
			default:
				break;
			}
		}
	};
	
	private void initView(){
		top_left = (Button)findViewById(R.id.left);
		top_right = (Button)findViewById(R.id.right);
		top_logo = (ImageView)findViewById(R.id.logo);
		top_title = (TextView)findViewById(R.id.top_title);
		version = (TextView)findViewById(R.id.version);
		about_web = (TextView)findViewById(R.id.about_web);
		about_weibo = (TextView)findViewById(R.id.about_weibo);
		about_tel= (TextView)findViewById(R.id.about_tel);			
		
		// Background resource 0 removes the button backgrounds so the top-bar buttons show as
		// plain text.
		top_left.setBackgroundResource(0);
		top_left.setText(R.string.button_prev);
		top_right.setBackgroundResource(0);		
		top_right.setText(R.string.about_check_upd);
		top_logo.setVisibility(View.GONE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(R.string.about);
		
		String version_num = Hutils.getVersion(this);
		String pre = getString(R.string.version);
		String version_last= getString(R.string.version_last);
		// The version line joins the prefix string, the version from Hutils and the suffix string
		// with no separators.
		version.setText(pre+version_num+version_last);
		
		// Html.fromHtml with <u> underlines each link text so it reads as clickable.
		about_web.setText(Html.fromHtml("<u>"+getString(R.string.about_http)+"</u>"));
		about_weibo.setText(Html.fromHtml("<u>"+getString(R.string.about_weibo1)+"</u>"));
		about_tel.setText(Html.fromHtml("<u>"+getString(R.string.about_tel1)+"</u>"));
		
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
		about_web.setOnClickListener(clickListener);
		about_weibo.setOnClickListener(clickListener);
		about_tel.setOnClickListener(clickListener);
		
		moreAppBtn = (Button) findViewById(R.id.more_btn);
		moreAppBtn.setOnClickListener(clickListener);
	}
	private XmlProtocol col;
	
	private void checkUpdate(){
		XMLRequestBodyers.CheckUpdXML updXML = new XMLRequestBodyers.CheckUpdXML(this);
		// The returned dialog is kept in the field so hit and error can dismiss it through
		// dismissProgress.
		progressDialog = dialogUtils.showProgress(progressDialog, R.string.connecting,true);
		// The XML body is sent as the platform-default-charset bytes of toXml, and dialog receives
		// the hit or error callback when the task ends.
		col = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_CHECKUPD,this),
				"http://api.service.example/api/real/user", updXML.toXml().getBytes(),dialog,this);
		application.addTask(col.asTask(), Constants.TASKTYPE_GET);
	}
	
	/**
	 * This field initializer runs before onCreate, so dialog already exists when checkUpdate
	 * passes it to XmlProtocol.
	 */
	HDialog dialog = new HDialog() {

		@Override
		public void hit() {
			// Progress is closed first on every outcome; a null or not-OK UpdData shows nothing
			// further.
			dismissProgress();
			UpdData updata = creator.getUpdData();
			if (null != updata && updata.isOk()) {
				if (updata.has_upd) {
					String des = "";
					// Description lines are concatenated with no separator, so ["Fix A.", "Add
					// B."] gives "Fix A.Add B.".
					for (String str : updata.list_des) {
						des += str;
					}
					showUpdDialog(des);
				} else {
					showNoUpdDialog(getString(R.string.islatestversion));
				}
			}
		}

		public void error() {
			dismissProgress();
		}

		public void show() {
		}

		public void setPercent(int percent) {
		}
	};
	
	private void showUpdDialog(String des){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.is_update)
		.setMessage(des)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Reads the URL from creator again at click time rather than capturing it when the
				// dialog was built.
				String url = creator.getUpdData().url;
				Log.i("parser", "update url =  "+url);
				ZennoTecUtils.openUrl(url,AboutACT.this);
			}
		})
		.setNegativeButton(R.string.cancel, null);
		updDlg = b.create();
		updDlg.show();
	}
	
	private void showNoUpdDialog(String des){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.about_check_upd)
		.setMessage(des)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog updDlg = b.create();
		updDlg.show();
	}
	
	private void dismissProgress(){
		// The null check covers the case where no update check has shown a progress dialog yet.
		if(null != progressDialog)
			progressDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
