package com.zennotec.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import www.enjoysay.com.R;

/**
 * Screen that offers two ways to recover a password; each way is opened for a result so a finished
 * recovery can close this screen too.
 */
public class ForgetPwdWaysACT extends BaseActivity{
	RelativeLayout find_pwd_byphone;
	RelativeLayout find_pwd_byemail;
	Button top_left;
	ImageView top_logo;
	TextView top_title;
	Button top_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasswordways);
		initView(); 		
	}
	
	private void initView() {
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		top_logo=(ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);

		find_pwd_byphone=(RelativeLayout) findViewById(R.id.find_pwd_byphone);
		find_pwd_byemail=(RelativeLayout) findViewById(R.id.find_pwd_byemail);

		top_left.setBackgroundResource(0);
		top_left.setText(getText(R.string.button_prev));

		top_right.setVisibility(View.GONE);
		top_logo.setVisibility(View.GONE);
		top_title.setVisibility(View.VISIBLE);
		top_title.setText(getText(R.string.find_pwd));

		find_pwd_byphone.setOnClickListener(clickListener);
		find_pwd_byemail.setOnClickListener(clickListener);
		top_left.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_pwd_byphone:
				Intent intent = new Intent();
				intent.setClass(ForgetPwdWaysACT.this, FindPwdByPhoneACT.class);
				// Request code 8 is matched in onActivityResult; keep both values in step.
				startActivityForResult(intent,8);
				break;
			case R.id.find_pwd_byemail:
				Intent intent1 = new Intent();
				intent1.setClass(ForgetPwdWaysACT.this, FindPwdByEmailACT.class);
				startActivityForResult(intent1, 8);
				break;
			case R.id.left:
				finish();
				break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* 屏蔽menu键 */
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning false consumes nothing, so the menu key gets no default handling here.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 16 from either recovery screen means done, so this chooser closes as well;
		// any other result leaves it open.
		if(requestCode == 8 && resultCode == 16){
			finish();
		}
	}
}
