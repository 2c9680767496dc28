/*
 * Shows the profile of a user who is not yet a friend and lets the viewer send, accept or reject a
 * friend request. onCreate builds a Friend from a Serializable extra or from the uid, name and
 * state extras that intentFor writes, then queues a lookup request. Its callback, addFrdDialog,
 * replaces friend with the parsed Friend from application.dataCreator, sets the list adapter,
 * starts the cover and photo downloads and picks the header controls from friend.state. Button
 * taps call submit, which stores the chosen action in the state field before queuing a commit
 * request; dialog reads that field back when the reply arrives.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.Moment;
import com.zennotec.parse.AddFrdHandler2;
import com.zennotec.parse.Download;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.helpers.OverlayPlayer;

import java.io.File;

import www.enjoysay.com.R;

public class NonFriendACT extends BaseLiaisonActivity
{
	private final String TAG = NonFriendACT.class.getSimpleName();
	/**
	 * isAddFriend becomes true only after a successful add request, and it decides the result code
	 * returned when leaving with Back.
	 */
	private boolean isIncoming, isOutgoing, isAddFriend;
	private View headerView;
	private ListView mListView;
	private ZennoTecAdapter listAdapter;
	private String nickName, uid;
	private ProgressDialog progressDialog;
	private Intent gIntent;
	private ImageView userPhoto, coverImage;
	private View progressBar, acceptRejectWrapper;
	private TextView acceptFriend, rejectFriend, addFriend, addingInfo;
	private TextView commonFriends, statusText, topTitle;
	private File covFile, photoFile;
	private Button right;
	private Context instance;
	private Friend friend;
	private int topColor;
	private ImgProccess imgProccess;
	/**
	 * Looked up in onStart, so it is null until then; both callbacks check it before recoloring
	 * the title bar.
	 */
	RelativeLayout top;
	
	/**
	 * Packs the extras that onCreate reads when no serialized Friend is passed. state must be a
	 * decimal string, because Integer.valueOf throws NumberFormatException on anything else; it is
	 * stored as an Integer extra to match the getIntExtra call in onCreate.
	 */
	public static Intent intentFor(Context context, String uid, String name, String state, boolean isIncoming, boolean isOutgoing)
	{
		Intent intent = new Intent(context, NonFriendACT.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		intent.putExtra("state", Integer.valueOf(state));
		intent.putExtra("isIncoming", isIncoming);
		intent.putExtra("isOutgoing", isOutgoing);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.not_friend);
		imgProccess = new ImgProccess();
		
		gIntent = getIntent();
		
		// A full Friend in the "friend" extra takes precedence; intentFor never sets it, so
		// intents built by intentFor always take the fallback below.
		friend = (Friend) gIntent.getSerializableExtra("friend");
		if (friend == null)
		{
			// No Friend passed in; build one from the intent extras
			friend = new Friend();
			friend.ni = gIntent.getStringExtra("name");
			friend.uid = gIntent.getStringExtra("uid");
			friend.state = gIntent.getIntExtra("state", 0);
		}
		nickName = friend.ni;
		uid = friend.uid;
		Log.d(TAG, "uid:" + uid + ", name:" + nickName + ", state:" + friend.state);
		
		isIncoming = gIntent.getBooleanExtra("isIncoming", false);
		isOutgoing = gIntent.getBooleanExtra("isOutgoing", false);
		// initView writes nickName into the title, so it must run after nickName is assigned
		// above.
		initView();

		// topColor stays 0 unless the Friend carries a color string, which parseInt reads as a
		// decimal int.
		if (friend.topColor != null)
			topColor = Integer.parseInt(friend.topColor);
		Log.i("parser", "topcolor = " + topColor);

		progressBar.setVisibility(View.VISIBLE);
		// Only fuid is set here and the body comes from toXml(); submit instead sets f and uses
		// addFrdCommitXml().
		XMLRequestBodyers.AddFrdXML xml = new XMLRequestBodyers.AddFrdXML(instance);
		xml.fuid = uid;

		// AddFrdHandler2 handles the reply and addFrdDialog is told through hit or error; hit then
		// reads the parsed Friend back from application.dataCreator.
		XmlProtocol server = new XmlProtocol(new AddFrdHandler2(this), "http://api.chat-service.example/api/real/", xml.toXml().getBytes(), addFrdDialog, instance);
		application.addTask(server.asTask());
		progressDialog = dialogUtils.showProgress(progressDialog, R.string.data_processing, false);
	}
	/**
	 * Wires the title bar and the list header. The header is added here, before any adapter
	 * exists; the adapter is only set in addFrdDialog.hit.
	 */
	private void initView()
	{
		findViewById(R.id.left).setVisibility(View.GONE);
		right = (Button) findViewById(R.id.right);
		findViewById(R.id.logo).setVisibility(View.GONE);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(clickListener);

		mListView = (ListView) findViewById(R.id.list_view);
		headerView = getLayoutInflater().inflate(R.layout.not_friend_cover_row, null);
		mListView.addHeaderView(headerView);

		acceptFriend = (TextView) headerView.findViewById(R.id.cover_accept_friend);
		rejectFriend = (TextView) headerView.findViewById(R.id.cover_reject_friend);
		addFriend = (TextView) headerView.findViewById(R.id.cover_add_friend);
		addingInfo = (TextView) headerView.findViewById(R.id.cover_adding_info);
		commonFriends = (TextView) headerView.findViewById(R.id.cover_common_friends);
		statusText = (TextView) headerView.findViewById(R.id.cover_status_text);
		acceptRejectWrapper = headerView.findViewById(R.id.cover_accept_reject_wrapper);
		progressBar = headerView.findViewById(R.id.progressbar);
		progressBar.setVisibility(View.VISIBLE);
		userPhoto = (ImageView) headerView.findViewById(R.id.cover_user_photo);
		coverImage = (ImageView) headerView.findViewById(R.id.cover_image);
		// reqCovPic and reqPhotoPic later read coverImage's width and height to size their
		// download requests; those read 0 until layout has run.
		setDimensions(coverImage);
		acceptFriend.setOnClickListener(clickListener);
		rejectFriend.setOnClickListener(clickListener);
		addFriend.setOnClickListener(clickListener);
		topTitle.setText(nickName);

		// Placeholder until reqPhotoPic finds or downloads the real photo.
		userPhoto.setImageResource(R.drawable.people_friend_default);
	}

	@Override
	public boolean isMixedFeed()
	{
		return false;
	}
	/**
	 * Returns RESULT_OK only when an add request succeeded during this visit. setResult must come
	 * before super.onBackPressed, which finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		if (isAddFriend)
			setResult(Activity.RESULT_OK);
		else
			setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
		Log.e(TAG, "===========dd============");
	}
	/**
	 * Callback for the initial profile lookup; show and setPercent do nothing, and only hit and
	 * error act.
	 */
	private HDialog addFrdDialog = new HDialog()
	{

		public void show()
		{
			
		}

		public void setPercent(int per)
		{
			
		}

		public void hit()
		{
			dismissProgress();
			progressBar.setVisibility(View.GONE);
			// Replaces the Friend built in onCreate with the server's copy. When the reply status
			// is not "OK" a toast is shown, but the setup below still runs.
			friend = application.dataCreator.getFriend();
			if (friend == null || !Tools.stringEquals(friend.srsh_s3, "OK"))
				Toast.makeText(instance, R.string.fiend_get_failure, Toast.LENGTH_SHORT).show();

			if (friend.topColor != null)
				topColor = Integer.parseInt(friend.topColor);

			if (top != null)
				ViewUtils.setTop(topColor, top);
			// Passes flag 3, no overlay player and the inherited creator to the base adapter.
			listAdapter = new NotFriendAdapter(instance, 3, null, creator);
			mListView.setAdapter(listAdapter);
			reqCovPic();
			reqPhotoPic();
			initData();
		}

		// On a network failure the Friend from onCreate is kept, so the header is filled from
		// intent data. No adapter is set on this path, so initData skips appending results.
		public void error()
		{
			dismissProgress();
			progressBar.setVisibility(View.GONE);

			if (friend.topColor != null)
				topColor = Integer.parseInt(friend.topColor);

			if (top != null)
				ViewUtils.setTop(topColor, top);
			reqCovPic();
			reqPhotoPic();
			initData();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Fills the list and picks header controls from friend.state: 3 shows the add button, 2 shows
	 * accept and reject, 1 shows a pending notice with friend.fc. Any other value leaves the
	 * header as initView set it, and both callbacks have already hidden the progress bar.
	 */
	private void initData()
	{
		if (friend != null)
		{
			// listAdapter is still null when only the error path has run.
			if (listAdapter != null)
				listAdapter.appendResult(friend.res);

			Log.d(TAG, "st:" + friend.state);
			if (friend.state == 3)
				addFriend();
			else if (friend.state == 2)
			{
				addingInfo.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				commonFriends.setVisibility(View.GONE);
				acceptRejectWrapper.setVisibility(View.VISIBLE);
			}
			else if (friend.state == 1)
			{
				// pending_friend is formatted with friend.fc here but without arguments in
				// dialog.hit.
				statusText.setText(getString(R.string.pending_friend, friend.fc));
				statusText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onStart()
	{
		// onStart runs after onCreate, so the color applied here is the one parsed from the
		// incoming Friend; the callbacks apply it again once the server's Friend arrives.
		super.onStart();
		top = (RelativeLayout) findViewById(R.id.top);
		if (top != null)
			ViewUtils.setTop(topColor, top);
	}
	/**
	 * Header for state 3: shows the add button and the notify_multiple_moments text with
	 * friend.fc, and hides the progress bar.
	 */
	private void addFriend()
	{
		addingInfo.setText(getString(R.string.cover_adding_info_male, nickName));
		addFriend.setVisibility(View.VISIBLE);
		commonFriends.setVisibility(View.VISIBLE);
		commonFriends.setText(getString(R.string.notify_multiple_moments, friend.fc));
		progressBar.setVisibility(View.GONE);

		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(clickListener);
	}
	// Makes the cover's parent square, as wide as the display
	private void setDimensions(ImageView imageview)
	{
		View parent = (View) imageview.getParent();
		android.view.ViewGroup.LayoutParams layoutparams = parent.getLayoutParams();
		try
		{
			layoutparams.width = ViewUtils.getDisplayWidth(this);
			layoutparams.height = ViewUtils.getDisplayWidth(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Add, accept and reject map to action codes 0, 1 and 2 for submit. The title bar's right
	 * button opens the common-friends list for this uid and nickname.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				case R.id.cover_user_photo:
					intent = PhotoActivity.intentFor(instance, friend.photoIp, friend.photoName);
					startActivity(intent);
					break;
				case R.id.cover_add_friend:
					submit(0);
					break;
				case R.id.cover_accept_friend:
					submit(1);
					break;
				case R.id.cover_reject_friend:
					submit(2);
					break;
				case R.id.right:
					intent = new Intent(instance, CommonFriendsListACT.class);
					hutils.intentPutUidAndName(intent, uid, nickName);
					startActivity(intent);
					break;
			}
		}
	};
	/**
	 * Last action passed to submit; dialog.hit reads it to know which request a reply answers. It
	 * is separate from friend.state, which holds the relationship.
	 */
	int state;
	/**
	 * Sends the action as field f together with the target uid, using the commit body and the
	 * HandlerFactory add-friend handler. The reply goes to dialog.
	 */
	private void submit(int state)
	{
		progressDialog = dialogUtils.showProgress(progressDialog, R.string.connecting, false);

		this.state = state;
		XMLRequestBodyers.AddFrdXML xml = new XMLRequestBodyers.AddFrdXML(instance);
		xml.f = state;
		xml.fuid = friend.uid;

		XmlProtocol server = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_ADD_FRIENDS, instance), "http://api.chat-service.example/api/real/", xml.addFrdCommitXml().getBytes(), dialog, instance);
		application.addTask(server.asTask());
	}
	/**
	 * Callback for submit. Its local Friend shadows the field, so the reply's status never
	 * replaces the profile already on screen.
	 */
	private HDialog dialog = new HDialog()
	{
		public void show()
		{
			
		}

		public void setPercent(int per)
		{

		}
		public void hit()
		{
			progressBar.setVisibility(View.GONE);
			dismissProgress();
			Friend friend = application.dataCreator.getFriend();
			if (friend != null)
				if (Tools.stringEquals(friend.srsh_s3, "OK"))
				{
					// Case 0 keeps the screen open with a pending notice and sets isAddFriend, so
					// Back returns RESULT_OK.
					switch (state)
					{
						case 0:
							addFriend.setVisibility(View.GONE);
							commonFriends.setVisibility(View.GONE);
							statusText.setText(getString(R.string.pending_friend));
							statusText.setVisibility(View.VISIBLE);
							isAddFriend = true;
							break;
						// Accept starts ZennotecACT and falls through to case 2, so this screen
						// finishes after an accept as well as a reject.
						case 1:
							Intent intent = new Intent(instance, ZennotecACT.class);
							startActivity(intent);
						case 2:
							finish();
							break;
					}
				}
				else
					Toast.makeText(instance, friend.srsh_s4, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(instance, R.string.invite_failure, Toast.LENGTH_SHORT).show();
		}

		public void error()
		{
			progressBar.setVisibility(View.GONE);
			dismissProgress();
			Toast.makeText(instance, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses a cached file named Tools.subString(covName) plus ".jpg" when it exists. Otherwise it
	 * queues a download sized to coverImage's current size, so a 720x720 cover asks for
	 * w=720&h=720, and CovDialog shows the file when it is done. Nothing happens when covName is
	 * empty.
	 */
	private void reqCovPic()
	{
		int w = coverImage.getWidth();
		int h = coverImage.getHeight();
		String url;
		if (!Tools.isEmpty(friend.covName))
		{
			covFile = new File("/sdcard/DCIM/Camera/.zennotec", Tools.subString(friend.covName) + ".jpg");
			// Existence alone counts as cached here; showCov then meets a zero-length file with a
			// failure toast.
			if (!covFile.exists())
			{
				url = "http://" + friend.coverIp + "/api/real/pic?f=jpg&n=" + friend.covName + "&w=" + w + "&h=" + h;
				Download download = new Download(url, covFile.toString(), new CovDialog(), instance);
				application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
			}
			else
				showCov();
		}

	}
	/**
	 * Works like reqCovPic but requests half the cover's size, for example 360x360 for a 720x720
	 * cover. It also treats a zero-length cached file as missing and downloads it again.
	 */
	private void reqPhotoPic()
	{
		int w = coverImage.getWidth() / 2;
		int h = coverImage.getHeight() / 2;
		String url;
		if (!Tools.isEmpty(friend.photoName))
		{
			photoFile = new File("/sdcard/DCIM/Camera/.zennotec", Tools.subString(friend.photoName) + ".jpg");
			if (photoFile.exists() && photoFile.length() > 0)
				showPhoto();
			else
			{
				url = "http://" + friend.photoIp + "/api/real/pic?f=jpg&n=" + friend.photoName + "&w=" + w + "&h=" + h;
				Log.e(TAG, url);
				Download download = new Download(url, photoFile.toString(), new PhotoDialog(), instance);
				application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
			}
		}
	}
	/**
	 * Download callback for the profile photo. On error it shows the network and photo-failure
	 * messages joined by a comma.
	 */
	private class PhotoDialog implements HDialog
	{

		public void show()
		{

		}

		public void setPercent(int per)
		{

		}

		public void hit()
		{
			showPhoto();
		}

		public void error()
		{
			String errorInfo = instance.getString(R.string.net_error) + "," + instance.getString(R.string.reg_photo_failure);
			Toast.makeText(instance, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Decodes covFile and scales it to coverImage's current size. A zero-length file gets a
	 * failure toast, and decode or resize exceptions are only printed. covFile must already be set
	 * by reqCovPic.
	 */
	public void showCov()
	{

		if (covFile.length() <= 0)
		{
			Toast.makeText(instance, R.string.reg_cov_failure, Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				Bitmap bit = imgProccess.showImage(covFile, null);
				bit = imgProccess.resizeImage(bit, coverImage.getWidth(), coverImage.getHeight());
				coverImage.setImageBitmap(bit);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	/**
	 * photoFile must already be set by reqPhotoPic. An empty file gets a toast; otherwise
	 * ImgProccess puts the image into userPhoto.
	 */
	public void showPhoto()
	{
		if (photoFile.length() <= 0)
		{
			Toast.makeText(instance, R.string.reg_photo_failure, Toast.LENGTH_SHORT).show();

		}
		else
			imgProccess.showPhoto(photoFile, userPhoto);

	}
	private void dismissProgress()
	{
		// Does nothing when no progress dialog was ever created.
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	/**
	 * Feed adapter for this screen's list. The emotion picker, clock and refresh hooks are left
	 * empty, and getListView returns mListView.
	 */
	private class NotFriendAdapter extends ZennoTecAdapter
	{

		public NotFriendAdapter(Context context, int flag, OverlayPlayer overlayPlayer, DataCreator creator)
		{
			super(context, flag, overlayPlayer, creator);
		}

		@Override
		void toggleEmotionPicker(Moment moment, View triggerButton)
		{
			
		}

		@Override
		void updateClock()
		{
			
		}

		@Override
		void onClickRefreshButton()
		{
			
		}

		@Override
		ListView getListView()
		{
			return mListView;
		}
	}

	/**
	 * Download callback for the cover; on error it shows the network and cover-failure messages
	 * joined by a comma.
	 */
	private class CovDialog implements HDialog
	{

		public void show()
		{

		}

		public void setPercent(int per)
		{

		}

		public void hit()
		{
			showCov();
		}

		public void error()
		{
			String errorInfo = instance.getString(R.string.net_error) + "," + instance.getString(R.string.reg_cov_failure);
			Toast.makeText(instance, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
