/*
 * Lets the user write a post. onCreate inflates the theme layout, and init binds the header
 * buttons, text field, labels, people grid and sharing icons, sending every click to one listener.
 * Then onCreate fills the grid with seven People entries, three of which carry the bytes of a
 * center-cropped avatar. init reads the "theme" extra, so the launching Intent must carry extras;
 * when that extra is "theme_thought", the bottom panel is hidden. The people label opens a confirm
 * dialog whose positive answer with result code 0 shows the same in-progress toast as the other
 * sharing controls.
 */
package com.zennotec.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.adapter.GridPhotoAdapter;
import com.zennotec.po.People;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;
import com.zennotec.views.RoundedCornersImage;

import java.util.ArrayList;

import www.enjoysay.com.R;

/**
 * ******************************************
 * 
 * @Title: ThemeACT.java
 * @Package com.zennotec.act
 * @Description: 写说说
 *******************************************
 */
public class ThemeACT extends BaseActivity {
	private final String TAG = ThemeACT.class.getSimpleName();
	private DialogUtils dialogUtils;
	private Context instance;
	private Intent intent;

	private TextView topTitle;
	private RoundedCornersImage curr_photo;
	private EditText themeContent;
	private View bottom;
	private Button left, right, location_lable, people_lable;
	private TextView share_private_label;
	private ImageView sharing_private, sharing_foursquare, sharing_tumblr, sharing_twitter, sharing_facebook;
	private GridView peopleGridView;

	/* 进行截图加工操作 */
	private ImgProccess imgProccess;

	private LayoutInflater inflater;

	/* 获取用户选择的人 */
	private ArrayList<People> peoples;
	private GridPhotoAdapter gridPhotoAdapter;

	/* 添加人的结果码 */
	protected final int RESULT_ADD_PEOPLE = 0;
	private String peopleId;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Kept as a Context so the anonymous listeners and DialogUtils can use this activity after
		// onCreate.
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.theme);

		imgProccess = new ImgProccess();
		dialogUtils = new DialogUtils(instance);
		// Must be assigned before init(), because init reads the "theme" extra from this field.
		intent = getIntent();
		// init binds curr_photo, people_lable and peopleGridView, so it has to run before the
		// avatar and grid setup below or those fields are still null.
		init();
		//测试-当前人头像
		Bitmap headIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xxx);
		curr_photo.setImageBitmap(imgProccess.cropCenter(headIconBitmap));
		// 获取图片信息数据
		peoples = new ArrayList<People>();
		// Builds seven entries, and only indices 0, 1 and 2 get photo bytes; the other four keep
		// whatever mPhoto a new People has. The count of 3 passed to the label below matches those
		// three photo entries.
		for (int i = 0; i < 7; i++) {
			People people = new People();
			if (i == 0 || i == 1 || i == 2) {
				people.mPhoto = new ImgProccess().getByteFromBitmap(headIconBitmap);
			}
			peoples.add(people);
		}
		// The people_lable string resource is used as a format pattern and must accept one integer
		// argument, here 3.
		people_lable.setText(String.format(getString(R.string.people_lable), 3));
		GridPhotoAdapter gridPhotoAdapter = new GridPhotoAdapter(instance, inflater, peoples);
		// The grid draws its cells from peoples through GridPhotoAdapter, which also receives the
		// inflater obtained in onCreate.
		peopleGridView.setAdapter(gridPhotoAdapter);
	}

	private void init() {
		left = (Button) findViewById(R.id.left);
		right = (Button) findViewById(R.id.right);
		topTitle = (TextView) findViewById(R.id.top_title);
		findViewById(R.id.logo).setVisibility(View.GONE);
		topTitle.setVisibility(View.VISIBLE);

		left.setText(R.string.cancel);
		right.setText(R.string.confirm);
		// A null background leaves only the cancel and confirm text visible on the header buttons.
		left.setBackgroundDrawable(null);
		right.setBackgroundDrawable(null);

		curr_photo = (RoundedCornersImage) findViewById(R.id.curr_photo);
		themeContent = (EditText) findViewById(R.id.content);

		bottom = findViewById(R.id.bottom);
		location_lable = (Button) findViewById(R.id.location_lable);
		people_lable = (Button) findViewById(R.id.people_lable);
		peopleGridView = (GridView) findViewById(R.id.peopleGridView);

		share_private_label = (TextView) findViewById(R.id.share_private_label);
		sharing_private = (ImageView) findViewById(R.id.sharing_private);
		sharing_foursquare = (ImageView) findViewById(R.id.sharing_foursquare);
		sharing_tumblr = (ImageView) findViewById(R.id.sharing_tumblr);
		sharing_twitter = (ImageView) findViewById(R.id.sharing_twitter);
		sharing_facebook = (ImageView) findViewById(R.id.sharing_facebook);

		// All controls share clickListener, which tells them apart by view id.
		left.setOnClickListener(clickListener);
		right.setOnClickListener(clickListener);
		location_lable.setOnClickListener(clickListener);
		people_lable.setOnClickListener(clickListener);
		curr_photo.setOnClickListener(clickListener);

		sharing_private.setOnClickListener(clickListener);
		sharing_foursquare.setOnClickListener(clickListener);
		sharing_tumblr.setOnClickListener(clickListener);
		sharing_twitter.setOnClickListener(clickListener);
		sharing_facebook.setOnClickListener(clickListener);

		topTitle.setText(R.string.thought);
		// getExtras() is dereferenced directly, so this screen must be started with at least one
		// extra; only the exact value "theme_thought" hides the bottom panel.
		if (Tools.stringEquals(intent.getExtras().getString("theme"), "theme_thought"))
			bottom.setVisibility(View.GONE);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				ThemeACT.this.finish();
				break;
			case R.id.right:
				// The text is read only when confirm is pressed; for empty input the theme_isnull
				// toast is shown, and this branch does nothing further.
				String commentStr = themeContent.getText().toString();
				if (Tools.isEmpty(commentStr)) {
					Toast.makeText(instance, R.string.theme_isnull, Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.sharing_private:
				toastDevelop();
				break;
			case R.id.curr_photo:
				toastDevelop();
				break;
			case R.id.people_lable:
				// The dialog opens only while peopleId is empty by Tools.isEmpty; it is given
				// result code 0, which is the only code dialogCallBack's positive branch acts on.
				if (Tools.isEmpty(peopleId))
					dialogUtils.showAlertDialog("", getString(R.string.people_clear), null, dialogCallBack, 0, true);
				break;
			case R.id.location_lable:
				toastDevelop();
				break;
			case R.id.sharing_foursquare:
				toastDevelop();
				break;
			case R.id.sharing_tumblr:
				toastDevelop();
				break;
			case R.id.sharing_twitter:
				toastDevelop();
				break;
			case R.id.sharing_facebook:
				toastDevelop();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * resultCode is the value given to showAlertDialog; any code other than 0 only dismisses.
	 */
	private DialogUtils.DialogCallBack dialogCallBack = new DialogUtils.DialogCallBack() {
		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			switch (resultCode) {
			case 0:
				toastDevelop();
				break;
			default:
				break;
			}
			// Dismissed after the switch, so every positive click closes the dialog whatever the
			// code.
			dialog.dismiss();
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int which, int resultCode) {
			dialog.dismiss();
		}
	};

	/**
	 * Shared by all controls that have no behaviour yet.
	 */
	private void toastDevelop() {
		Toast.makeText(instance, "Developping...", Toast.LENGTH_SHORT).show();
	}
}
