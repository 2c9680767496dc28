/*
 * Lets the user compose and post a moment of one of five kinds (picture, people, place, music or
 * plain thought) and queue it for upload. onCreate fills a MomentData from the launching intent,
 * initView wires the widgets, and initData shapes the screen for the share type. onResume then
 * redraws the avatars, place map and button labels through updateUI. Pickers for people and places
 * return through onActivityResult into the same momentData. The sync buttons, privacy toggle and
 * text watcher set flags that sendThought reads when it builds the request, queues it, broadcasts
 * the outcome and finishes.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.act.receiver.SendCacheData;
import com.zennotec.model.Constants;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.ItunesMusic;
import com.zennotec.model.WeiboPOJO;
import com.zennotec.parse.BaseHandler;
import com.zennotec.parse.Download;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.WeiboListData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.HFormFile;
import com.zennotec.po.People;
import com.zennotec.utils.AbstractTextWatcher;
import com.zennotec.utils.Base64Coder;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.GoogleMapHelper;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.utils.Tools;
import com.zennotec.utils.ViewUtils;
import com.zennotec.views.InOutFrameLayout;
import com.zennotec.views.InOutImageView;
import com.zennotec.views.listeners.LayoutChangedListener;
import com.zennotec.widget.AsyncImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import www.enjoysay.com.R;

public class ShareMomentACT extends BaseActivity {
	
	private View content;
	
	private View dummy;
	
	private InOutFrameLayout root;
	
	private View bottomHalf;
	
	private View thoughtBubble;
	
	private ImageView logo;
	
	private Button top_left;

	private Button top_right;
	
	private TextView top_title;

	private EditText editText;
	
	private TextView add_people_added_people;
	
	private ImageView authorPhoto;
	
	private ImageView photo;
	
	private ImageView addPeople1;
	
	private ImageView addPeople2;
	
	private ImageView addPeople3;
	
	private ImageView addPeople4;
	
	private View musicWrapper;
	
	private View musicSpinner;
	
	private AsyncImageView musicArtwork;
	
	private View musicProgress;
	
	private View privacyText;
	
	private ImageView musicPlayIndicator;
	
	private View addPeople;
	
	private Button addPeopleButton;
	
	private View addPlace;
	
	private Button addPlaceButton;
	
	private InOutImageView addPlaceMap;
	
	private View addPlaceMapFrame;
	
	private View addPlaceMapFrameIcon;
	
	private GoogleMapHelper googleMapHelper;
	
	private MyMediaPlayer mediaPlayer;
	
	private MyStateChangeHandler stateChangeHandler;
	
	private XmlProtocol listcol;
	
	private XmlProtocol col;
	
	private Context instance;
	
	private ImgProccess imgProccess;
	
	/**
	 * Assigned nowhere in the code shown here.
	 */
	String url;
	
	Button sina,tencent,renren,douban,sharing_private;
	
	protected MomentData momentData;
	
	/**
	 * Request code for the add/delete friends choice dialog; back.doPositiveClick uses it to tell
	 * that dialog from the back-press warning, which passes 13.
	 */
	protected final int ADD_DELETE_FRIEND = 10;
	
	private ZennoTecUtils zennoTecUtils;  //图片路径解析工具
	
	/**
	 * Holds at most one entry, the picture bytes read by the picture AsyncTask; it stays null if
	 * loading fails, and then sendThought refuses to post a picture moment.
	 */
	private HFormFile hfile[];  		//上传图片数据
	
	String sina_id,tencent_id,renren_id,douban_id,photo_name;
	
	int auth_sina,auth_tencent,auth_renren,auth_douban;
	
	/**
	 * View id of the last sync button tapped, kept so the network-list callback can act on that
	 * button once the list arrives.
	 */
	private int clickId;
	
	/**
	 * openweb is set when an authorisation page is opened in a browser, so onRestart knows to
	 * refetch the network list; is_first mirrors the stored first-fetch flag.
	 */
	boolean openweb = false,is_first;
	
	private ProgressDialog progressDialog;
	
	List<WeiboPOJO> weibolist = new ArrayList<WeiboPOJO>();
	
	/**
	 * Ids of the networks to sync to, created once in onCreate and appended to by each sendThought
	 * call.
	 */
	List<String> syn_weiboList;
	
	/**
	 * Per-network sync toggles; only synWeiboClick and the network-list callback switch them on,
	 * and only when the matching auth_* value is 1.
	 */
	boolean syn_sina = false,syn_tencent = false,syn_renren = false,syn_douban = false;
	
	/**
	 * Privacy toggle, 0 or 1, flipped by the sharing_private button and sent as the request's at
	 * field.
	 */
	int post_private = 0;
	
	/**
	 * Serializable state of the moment being composed, passed in and out of this activity and the
	 * people picker under the "share_moment" key.
	 */
	public static class MomentData implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public int shareType;
		
		public ArrayList<People> peoples;
		
		public FoursquarePlace place;
		
		public ItunesMusic music;
		
		public Set<?> networks = new LinkedHashSet<Object>();
		
		public String comment;
		
		public String pictureUri;
		
		/**
		 * Picture width and height, filled from the first two entries returned by
		 * getBitmapFromUriForShareMoment and copied into the request.
		 */
		public int pw;
		
		public int ph;
		
		public String uid;
		
		public final class Network {
			public static final int facebook = 0;
			public static final int foursquare = 1;
			public static final int tumblr = 2;
			public static final int twitter = 3;
		}
	}
	
	/**
	 * Share type codes; onCreate, goBack and the text watcher compare against the same values
	 * written as the literals 1, 2, 3 and 5.
	 */
	public class ShareType {
		public static final int PICTURE = 1;
		public static final int PEOPLE = 2;
		public static final int PLACE = 3;
		public static final int MUSIC = 4;
		public static final int THOUGHT= 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("ShareMonentAct","-----------<<<ShareMonentAct>>>--------------");
		instance = this;
		setContentView(R.layout.share_moment_activity);
		mediaPlayer = new MyMediaPlayer();
		momentData = new MomentData();
		stateChangeHandler = new MyStateChangeHandler();
		googleMapHelper = new GoogleMapHelper(this);
		zennoTecUtils = new ZennoTecUtils();
		imgProccess = new ImgProccess();
		
		// The incoming MomentData is kept if present, but its shareType is overwritten just below
		// by the "sharetype" extra, which defaults to 5 (THOUGHT).
		MomentData temp = (MomentData) getIntent().getSerializableExtra("share_moment");
		momentData = temp == null ? new MomentData() : temp;
		momentData.shareType = getIntent().getIntExtra("sharetype", 5);
		if (momentData.shareType == 2) {
			momentData.peoples = (ArrayList<People>) getIntent().getExtras().getSerializable("friend");
		}else if (momentData.shareType == 3) {
			// A null place extra leaves any place carried over in the incoming MomentData
			// untouched.
			FoursquarePlace place = (FoursquarePlace) getIntent().getExtras().getSerializable("place");
			if (place != null) {
				momentData.place = place;
			}
		}
		
		if (momentData.shareType == 1) {
			momentData.pictureUri = getIntent().getStringExtra("photo");
			isLomo = getIntent().getBooleanExtra("lomo_share", false);
		}
		// Must exist before any sendThought call, which appends to it.
		syn_weiboList =  new ArrayList<String>();
		// initView has to run first because initData writes into the views it looks up.
		initView();
		initData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// openweb is set by synWeiboClick when it sends the user to a browser to authorise; on
		// return the list is fetched again so the auth flags reflect the new state.
		if (openweb) {
			openweb = false;
			getWeiboList();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mediaPlayer.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/**判断有无uid,如果有直接用，如果没有返回登录界面注册或登录**/
		if (!Tools.isEmpty(HSetting.getUserUid(instance))) {
			updateUI();
			hideSoftKeyboard();
		}else {
			// Without a stored uid there is no account to post as, so the screen closes and the
			// sign-in screen opens.
			ShareMomentACT.this.finish();
			Intent intent = new Intent(this, SignInACT.class);
			startActivityForResult(intent,100);
		}
	}
	
	
/**------------------------初始化布局------------------------------------------------------------------**/
	private void initView() {
		initTopView(); //初始化顶部view
		add_people_added_people = (TextView) findViewById(R.id.add_people_added_people);
		editText = (EditText) findViewById(R.id.edit_text);
		addPeople = findViewById(R.id.add_people);
		addPeopleButton = (Button) findViewById(R.id.add_people_button);
		addPeople1 = (ImageView) findViewById(R.id.add_people_1);
		addPeople2 = (ImageView) findViewById(R.id.add_people_2);
		addPeople3 = (ImageView) findViewById(R.id.add_people_3);
		addPeople4 = (ImageView) findViewById(R.id.add_people_4);
		addPlace = findViewById(R.id.add_place);
		addPlaceButton = (Button) findViewById(R.id.add_place_button);
		addPlaceMap = (InOutImageView) findViewById(R.id.add_place_map);
		addPlaceMapFrame = findViewById(R.id.add_place_map_frame);
		addPlaceMapFrameIcon = findViewById(R.id.add_place_map_frame_icon);
		root = (InOutFrameLayout) findViewById(R.id.share_moment_root);
		authorPhoto = (ImageView) findViewById(R.id.share_moment_author);
		photo = (ImageView) findViewById(R.id.share_moment_photo);
		thoughtBubble = findViewById(R.id.share_moment_thought_bubble);
		privacyText = findViewById(R.id.privacy_text);
		bottomHalf = findViewById(R.id.share_moment_bottom_half);
		dummy = findViewById(R.id.dummy);
		content = findViewById(android.R.id.content);
		musicSpinner = findViewById(R.id.music_artwork_border);
		musicArtwork = (AsyncImageView) findViewById(R.id.music_artwork);
		musicWrapper = findViewById(R.id.music_artwork_wrapper);
		musicPlayIndicator = (ImageView) findViewById(R.id.play_button);
		sina = (Button) findViewById(R.id.sina);
		tencent = (Button) findViewById(R.id.tencent);
		renren = (Button) findViewById(R.id.renren);
		douban = (Button) findViewById(R.id.douban);
		musicProgress = findViewById(R.id.music_artwork_progress);
		sharing_private = (Button) findViewById(R.id.sharing_private);
		
		editText.addTextChangedListener(textWatcher);
		addPlace.setOnClickListener(clickListener);
		addPlaceButton.setOnClickListener(clickListener);
		addPlaceMap.setLayoutChangedListener(layoutChangeListener);
		addPeople.setOnClickListener(clickListener);
		addPeopleButton.setOnClickListener(clickListener);
		thoughtBubble.setOnClickListener(clickListener);
		// addPlace gets the same listener twice; the second call only replaces the first.
		addPlace.setOnClickListener(clickListener);
		musicWrapper.setOnClickListener(clickListener);
		sharing_private.setOnClickListener(clickListener);
		// The four network buttons share one listener, which tells them apart by view id.
		sina.setOnClickListener(synclick);
		tencent.setOnClickListener(synclick);
		renren.setOnClickListener(synclick);
		douban.setOnClickListener(synclick);
	}
	
	/**
	 * 初始化上部页面
	 */
	private void initTopView() {
		top_left = (Button) this.findViewById(R.id.left);
		top_right = (Button) this.findViewById(R.id.right);
		logo = (ImageView) this.findViewById(R.id.logo);
		logo.setVisibility(View.GONE);
		top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_left.setText(getText(R.string.button_prev));
		top_right.setText(getText(R.string.button_done));
		top_title.setText(getText(R.string.share_moment_qa_bar_text));
		// Resource 0 clears the buttons' backgrounds so only their text shows.
		top_left.setBackgroundResource(0);
		top_right.setBackgroundResource(0);
		top_left.setOnClickListener(clickListener);
		top_right.setOnClickListener(clickListener);
	}
	
	/**
	 * Runs once from onCreate and sets up the parts of the screen that depend on shareType; parts
	 * that change after picking people or a place are redrawn by updateUI.
	 */
	private void initData() {
		if (!Tools.isEmpty(momentData.comment)) {
			editText.setText(momentData.comment);
		}
		photo.setVisibility(View.GONE);  //默认都隐藏
		musicWrapper.setVisibility(View.GONE);
		top_title.setText(R.string.share_moment_post);
		switch (momentData.shareType) {
			case ShareType.PICTURE:
				photo.setVisibility(View.VISIBLE);
				photo.setOnClickListener(clickListener);
				
				// Decoding and reading the image file stay off the UI thread; publishProgress
				// hands the scaled bitmap back to onProgressUpdate, which runs on the UI thread.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Entries 0 and 1 of the returned array are read as Integer width and
							// height; if it is null or empty no thumbnail is made and
							// onProgressUpdate is never called, so no failure toast appears.
							Object[] obj = zennoTecUtils.getBitmapFromUriForShareMoment(instance, Uri.parse(momentData.pictureUri));
							photo_name = momentData.pictureUri;
							if (obj != null && obj.length > 0) {
								momentData.pw = (Integer) obj[0];
								momentData.ph = (Integer) obj[1];
								
								// Media-store content URIs and plain file paths need different
								// decoders to produce the thumbnail.
								if (photo_name.contains("content://media/")) {
									bitmap = ImgProccess.scaleImg(Uri.parse(momentData.pictureUri), 32, ShareMomentACT.this);
								}else {
									bitmap = ImgProccess.bitmapScale(momentData.pictureUri, 32);
								}
								publishProgress();
							}
							// The raw bytes are read even if the dimension lookup returned
							// nothing, so hfile can be set while no thumbnail is shown.
							byte[] mContent = zennoTecUtils.getBytesFromUri(instance,momentData.pictureUri);
							if (mContent != null) {
							    hfile = new HFormFile[1];
								hfile[0] = new HFormFile("photo_temp.jpg", mContent,"pic","image/jpg");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}
					
					@Override
					protected void onProgressUpdate(Void... values) {
						if (bitmap != null) {
							Log.i("parser", "bitmap != null bitmap = " + bitmap);
							photo.setImageBitmap(bitmap);
						}else {
							Toast.makeText(instance, R.string.loading_picture_failure, Toast.LENGTH_LONG).show();
						}
						super.onProgressUpdate(values);
					}
					
				}.execute();
				break;
			case ShareType.PEOPLE:
				editText.setHint(R.string.share_moment_note_hint);
				break;
			case ShareType.PLACE:
				editText.setHint(R.string.share_moment_note_hint);
				break;
			case ShareType.MUSIC:
				musicWrapper.setVisibility(View.VISIBLE);
				editText.setHint(R.string.compose_music_hint);
				String wbi = getIntent().getStringExtra("wbi"); //服务器上的dest路径
				String wbm = getIntent().getStringExtra("wbm"); //音频下载地址
				String singer_name = getIntent().getStringExtra("singer_name"); //歌手名
				String song_name = getIntent().getStringExtra("song_name"); //音乐名
				String surl = getIntent().getStringExtra("surl"); //原音频路径
				String icon = getIntent().getStringExtra("icon"); //图标路径
				String ana = getIntent().getStringExtra("ana");	  //专辑信息
				
				// The artwork URL is the server prefix joined to the icon path, the same value
				// later Base64-encoded into thumbnailUrl.
				if (!Tools.isEmpty(wbi) && !Tools.isEmail(icon)) {
					musicArtwork.setUrl(wbi + icon);
				} 
				
				if (!Tools.isEmpty(surl)) {
					File aacFile = new File("/sdcard/zennotec/aac/", Tools.subString(song_name)+ song_name);
					Log.d(tag, "photoFile:" + aacFile.exists() + ", len:" + aacFile.length());
					if (aacFile.exists()) { //是否已下载
						int len = (int) aacFile.length(); //音频文件大小
					}
				}
				// Text fields are Base64-encoded before they go into the request; previewUrl is
				// the plain download prefix joined to the source path.
				momentData.music = new ItunesMusic();
				momentData.music.artistName = Base64Coder.encodeString(singer_name);
				momentData.music.trackName = Base64Coder.encodeString(song_name);
				momentData.music.collectionName = Base64Coder.encodeString(ana);
				momentData.music.previewUrl = wbm+surl;  //带server路径
				momentData.music.thumbnailUrl = Base64Coder.encodeString(wbi+icon);//带server路径
				break;
			case ShareType.THOUGHT:
				top_title.setText(R.string.share_moment_thought);
				editText.setHint(R.string.compose_thought_hint);
				// The post button starts hidden for a thought and is shown by the text watcher
				// once the trimmed text is non-empty.
				top_right.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * 发表分享动态
	 */
	private void sendThought() {
		// A people moment whose list is non-null but empty (for example after the delete choice
		// cleared it) is posted as a thought instead.
		if (momentData.shareType == ShareType.PEOPLE) {
			if (momentData.peoples != null && momentData.peoples.size() <= 0) {
				momentData.shareType = ShareType.THOUGHT;
			}
		}
		String uid = HSetting.getUserUid(this);
		XMLRequestBodyers.PostMoment moment = new XMLRequestBodyers.PostMoment(this,uid,momentData.shareType,hfile);
		// The comment is sent Base64-encoded in field z.
		moment.z = Base64Coder.encodeString(editText.getText().toString());
		// Each enabled network adds its stored id; because syn_weiboList is never cleared, a
		// second call in the same activity would add the ids again.
		if (syn_sina) {
			sina_id = HSetting.getSinaId(instance);
			syn_weiboList.add(sina_id);
		}
		if (syn_tencent) {
			tencent_id = HSetting.getTencentId(instance);
			syn_weiboList.add(tencent_id);
		}
		if (syn_renren) {
			renren_id = HSetting.getRenrenId(instance);
			syn_weiboList.add(renren_id);
		}
		if (syn_douban) {
			douban_id = HSetting.getDoubanId(instance);
			syn_weiboList.add(douban_id);
		}
		moment.setWeiboList(syn_weiboList);
		//分享地点信息
		if (momentData.place != null) {
			moment.j = momentData.place.j;
			moment.w = momentData.place.w;
			moment.b = momentData.place.name;
			moment.wzid = momentData.place.id;
		}
		if (momentData.music != null) {
			moment.mu1 = momentData.music.trackName;
			moment.mu2 = momentData.music.previewUrl;
			moment.mu3 = momentData.music.artistName;
			moment.mu4 = momentData.music.thumbnailUrl;
			moment.mu5 = momentData.music.trackInfo;
			moment.mu6 = momentData.music.tracklen+"";
			moment.mu7 = momentData.music.collectionName;
		}
		/**图片信息**/
		moment.pw = momentData.pw;
		moment.ph = momentData.ph;
		moment.at = post_private;
		
		moment.peoples = momentData.peoples;
		SendCacheData sendData = new SendCacheData();
		sendData.setShareType(momentData.shareType);
		sendData.setSendInfo(moment.z);
		XmlProtocol xml = null;
		// Non-picture moments send their XML text as bytes; picture moments send the byte body
		// from toXmlBytes and are flagged as an upload, which needs the picture bytes in hfile.
		if(momentData.shareType != ShareType.PICTURE) {
			sendData.setSendData(moment.toXml().getBytes());
			xml = new XmlProtocol(new BaseHandler(this), "http://api.share-service.example/api/real/",
					moment.toXml().getBytes(),application.notifiDialog(), instance);
		}else{
			// No picture bytes means nothing to upload, so the method returns without queuing,
			// broadcasting or finishing and the user stays on the screen.
			if (hfile == null) {
				return;
			}
			sendData.setSendData(moment.toXmlBytes());
			xml = new XmlProtocol(new BaseHandler(this), "http://api.share-service.example/api/real/",
					moment.toXmlBytes(),application.notifiDialog(), instance);
			xml.upload(true);
		}
		// The same body is kept in a SendCacheData on the application's momentStack, then the
		// request is queued as a GET-type task.
		application.momentStack.push(sendData);
		application.addTask(xml.asTask(), Constants.TASKTYPE_GET);
		setResult(momentData.shareType);
		// A lomo-filtered picture also gets a copy saved to the gallery; failures there are only
		// printed so the post still completes.
		if (isLomo) {
			try {
				saveBitmap();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			isLomo = false;
		}
		// Result code 100 on this broadcast action means the moment was posted; goBack sends 101
		// on the same action when a picture share is abandoned.
		Intent inter = new Intent("www.zennotec.com.ScrawlActivity");
		inter.putExtra("RESULT", 100);
		sendBroadcast(inter);
		finish();
	}
	
	/**
	 * Copies the picture to /sdcard/zennotec/img-save/lomo<currentTimeMillis>.jpg and asks the
	 * media scanner to index it; a call made at 1700000000000 ms writes lomo1700000000000.jpg.
	 */
	private void saveBitmap() throws Exception {
		String momentFileName = "lomo"+System.currentTimeMillis();
		File momentFile = null;
		Log.e("ShareMent", "解析前 路径："+momentData.pictureUri+"\n====解析后====" + zennoTecUtils.getPath(instance,Uri.parse(momentData.pictureUri)));
		// pictureUri may be a plain path or a content URI; the path is tried first and, if no such
		// file exists, the URI is resolved to a path with getPath.
		momentFile = new File(momentData.pictureUri);
		// new File never returns null, so these checks come down to whether the file exists.
		if (null ==momentFile || !momentFile.exists()) {
			momentFile = new File(zennoTecUtils.getPath(instance,Uri.parse(momentData.pictureUri)));
		}
		if (null !=momentFile && momentFile.exists()) {
			String path = "/sdcard/zennotec/img-save/";
			File filePath = new File(path);
			// mkdirs creates the whole directory chain when it is missing.
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			File momentFileTemp = new File(filePath, momentFileName+".jpg");
			if (!momentFileTemp.exists()) {
				momentFileTemp.createNewFile();
			}
			// The whole file is read into memory and written out in one write.
			byte[] dataTemp = zennoTecUtils.readFile(momentFile.getPath());
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(momentFileTemp);
				outStream.write(dataTemp);
				outStream.flush();
			} finally {
				Tools.closeStream(outStream);
			}
			// Without this broadcast the copied file would not show in gallery apps until the next
			// media scan.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(momentFileTemp)));
		}else {
			Log.e("ShareMent", "路径无效"+momentData.pictureUri+"\n========"+zennoTecUtils.getPath(instance,Uri.parse(momentData.pictureUri)));
		}
	}
	
	/**
	 * Called from every onResume, so changes to people or place made in child activities are drawn
	 * again.
	 */
	private void updateUI() {
		updatePhoto();
		updatePlace();
		setDimensions(editText);
		addPlaceButton.setText(momentData.place != null ?
				getString(R.string.at_places_me,momentData.place.name) :
				getString(R.string.at_places));
	}
	
	/**更新地图**/
	private void updatePlace() {
		if (momentData.place != null) {
			// The dashed placeholder image is decoded only to read its size, which sets the size
			// of the requested map; it is recycled once the size is read.
			Bitmap dashedBox = BitmapFactory.decodeResource(getResources(), R.drawable.sharing_dashed_box);
			String mapUri = googleMapHelper.getPlacePageMapUrl(momentData.place, dashedBox.getWidth(), dashedBox.getHeight());
			Log.d(mapUri, "mapUri:" + mapUri);
			File f = new File(Constants.MAP_PLACE_PATH);
			// The map image downloads to the fixed MAP_PLACE_PATH, and placeDialog shows it when
			// the download completes.
			Download download = new Download(mapUri, f.toString(), placeDialog, instance);
			application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
			dashedBox.recycle();
		}
	}
	
	
	/**更新图片布局头像**/
	private void updatePhoto() {
		People people = new People();
		people.photoIp = HSetting.getUserPhotoIP(instance);
		people.photoName =HSetting.getUserPhotoName(instance);
		reqPhotoPic(people, authorPhoto);
		// All four slots are blanked first, so removed people do not leave old avatars behind.
		addPeople1.setImageResource(R.color.sharing_with_blank);
		addPeople2.setImageResource(R.color.sharing_with_blank);
		addPeople3.setImageResource(R.color.sharing_with_blank);
		addPeople4.setImageResource(R.color.sharing_with_blank);
		if (momentData.peoples != null && momentData.peoples.size() > 0) {
			int len = momentData.peoples.size();
			// Only the first four people get an avatar; with six people, slots 1 to 4 are filled
			// and the button reads the with_friends_me text with 6.
			for (int i=0; i<len; i++) {
				People p = momentData.peoples.get(i);
				if (i == 0) {
					this.reqPhotoPic(p, addPeople1);
				}else if (i == 1) {
					this.reqPhotoPic(p, addPeople2);
				}else if (i == 2) {
					this.reqPhotoPic(p, addPeople3);
				}else if (i == 3) {
					this.reqPhotoPic(p, addPeople4);
				}
				Log.i("parser", p.toString());
			}
			Log.i("parser", "momentData.peoples.size = " + momentData.peoples.size());
		}
		/**添加人**/		
		if (momentData.peoples != null) {
			if (momentData.peoples.size() == 1) {
				addPeopleButton.setText("同  "+momentData.peoples.get(0).mName);
			}else if(momentData.peoples.size() > 1) {
				addPeopleButton.setText(getString(R.string.with_friends_me, momentData.peoples.size()));
			}else {
				addPeopleButton.setText(getString(R.string.with_friends));
			}
		}else {
			addPeopleButton.setText(getString(R.string.with_friends));
		}
	}
	
	/**
	 * Shows a progress dialog and queues a request for the user's linked networks;
	 * weibolist_dialog receives the reply.
	 */
	public void getWeiboList() {
		progressDialog = dialogUtils.showProgress(R.string.connecting, false);
		String uid = HSetting.getUserUid(this);	
		XMLRequestBodyers.WeiboListXml xml = new XMLRequestBodyers.WeiboListXml(this);	
		xml.setUid(uid);
		listcol = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_WEIBOLIST, this), "http://api.share-service.example/api/real/user",xml.toXml().getBytes(), weibolist_dialog, this);		
		application.addTask(listcol.asTask(), Constants.TASKTYPE_GET);
	}
	
	/**
	 * Callback for the network-list request; show and setPercent do nothing.
	 */
	HDialog weibolist_dialog = new HDialog() {
		@Override
		public void show() {
		};

		@Override
		public void hit() {
			// A cancelled request is ignored.
			if (!listcol.isCancle()) {
				dismissProgress();
				WeiboListData data = null;
				try {
					data = (WeiboListData) creator.getWeiboListData();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (data.isOk()) {
					weibolist = data.getListdata();
					is_first = HSetting.getIsfirstGetWeiboList(instance);
					if (weibolist != null) {	
						for (int i = 0; i < weibolist.size(); i++) {
							WeiboPOJO pojo = weibolist.get(i);
							// Network ids "1", "2", "5" and "8" map to the sina, tencent, renren
							// and douban settings; each stores its auth flag, authorisation URL
							// and id, then reloads the auth flag into the field; oa must parse as
							// an int.
							if ("1".equals(pojo.getId())) {  //新浪
								HSetting.saveAuthSina(instance, Integer.parseInt(pojo.getOa()));
								HSetting.saveSinaUrl(instance, pojo.getUrl());
								HSetting.saveSinaId(instance, pojo.getId());
								auth_sina = HSetting.getAuthSina(instance);
							}else if ("2".equals(pojo.getId())) {  //腾讯
								HSetting.saveAuthTencent(instance, Integer.parseInt(pojo.getOa()));
								HSetting.saveTencentUrl(instance, pojo.getUrl());
								HSetting.saveTencentId(instance, pojo.getId());
								auth_tencent = HSetting.getAuthTencent(instance);
							}else if ("5".equals(pojo.getId())) {  //人人
								HSetting.saveAuthRenren(instance, Integer.parseInt(pojo.getOa()));
								HSetting.saveRenrenUrl(instance, pojo.getUrl());
								HSetting.saveRenrenId(instance, pojo.getId());
								auth_renren = HSetting.getAuthRenren(instance);
							}else if ("8".equals(pojo.getId())) {  //豆瓣
								HSetting.saveAuthDouban(instance, Integer.parseInt(pojo.getOa()));
								HSetting.saveDoubanUrl(instance, pojo.getUrl());
								HSetting.saveDoubanId(instance, pojo.getId());
								auth_douban = HSetting.getAuthDouban(instance);
							}
						}
					}
					/**第一次获取weibolist，获取之后点击相应微博，进行微博授权**/
					if (is_first)
					{
						HSetting.saveIsfirstGetWeiboList(instance, false);
						synWeiboClick(clickId);
					}
					/**同步微博**/
					if (auth_sina == 1 && clickId == R.id.sina) {
						sina.setBackgroundResource(R.drawable.sharing_facebook_on);
						syn_sina = true;
					}else if (auth_tencent == 1 && clickId == R.id.tencent) {
						tencent.setBackgroundResource(R.drawable.sharing_tumblr_on);
						syn_tencent = true;
					}else if (auth_renren == 1 && clickId == R.id.renren) {
						renren.setBackgroundResource(R.drawable.sharing_renren_on);
						syn_renren = true;
					}else if(auth_douban == 1 && clickId == R.id.douban){
						douban.setBackgroundResource(R.drawable.sharing_douban_on);
						syn_douban = true;
					}
				} else {
					Toast.makeText(instance,R.string.get_weibolist_failure, Toast.LENGTH_SHORT).show();
				}	
			}
		}

		@Override
		public void error() {
			dismissProgress();
			Toast.makeText(instance,R.string.net_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void setPercent(int arg0) {
		}
	};
	
	/**
	 * Posted by the layout listener so it runs after layout, when the map view's width is known;
	 * it shows the map view and hides the placeholder frame.
	 */
	private class MapRun implements Runnable {

		@Override
		public void run() {
			int width = addPlaceMap.getWidth() - addPlaceMap.getPaddingTop() - addPlaceMap.getPaddingBottom();
			int height = addPlaceMap.getLayoutParams().height - addPlaceMap.getPaddingLeft() - addPlaceMap.getPaddingRight();
			googleMapHelper.getPlacePageMapUrl(momentData.place, width, height, 15);
			addPlaceMap.setVisibility(View.VISIBLE);
			addPlaceMapFrame.setVisibility(View.INVISIBLE);
			addPlaceMapFrameIcon.setVisibility(View.INVISIBLE);
		}  	
	}
	
	/**
	 * 选择所要添加的人
	 */
	private void startPeopleSelectACT() {
		if (momentData.shareType == ShareType.PEOPLE) {
			setResultFinish(true);
		}else {
			Intent intent = new Intent(instance, PeopleSelectACT.class);
			// The current momentData goes with the request so the picker starts from the current
			// selection; the result comes back in onActivityResult under "friend".
			intent.putExtra("extra_request", REQUEST_PEOPLE);
			Bundle extras = new Bundle();
			extras.putSerializable("share_moment", momentData);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_PEOPLE);
		}
	}
	
/**------------Listener----------------------**/
	private AbstractTextWatcher textWatcher = new AbstractTextWatcher() {
		
		// Keeps momentData.comment equal to the trimmed text and, for thoughts or pictures that
		// failed to load, shows the post button only when there is text; "   " trims to "" and
		// hides it.
		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			momentData.comment = text;
			if (5 == momentData.shareType ||
					(momentData.shareType == ShareType.PICTURE  //图片与文字一起分享时，判断图片选择的是否有效，如果无效则同文字一样处理
					&& (hfile == null || hfile.length < 1 || hfile[0].getData() == null || bitmap == null))) {
				if (!Tools.isEmpty(text)) {
					top_right.setVisibility(View.VISIBLE);
				}else {
					top_right.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.add_people:  //选择分享的好友页面
			case R.id.add_people_button: 
				// With people already chosen, a two-item dialog offers add (index 0) or delete all
				// (index 1), handled in back.doPositiveClick.
				if (momentData.peoples != null && momentData.peoples.size() > 0) {
					Context context = new ContextThemeWrapper(instance, android.R.style.Theme_Light);
					String[] lables ={getString(R.string.add_friends),getString(R.string.delete_friends)};
					dialogUtils.showChoiceAlertDialog(-1, context, lables, back, ADD_DELETE_FRIEND);
				}else {
					startPeopleSelectACT();
				}
				break;
			case R.id.add_place: //选择分享的地点页面
			case R.id.add_place_button:	
				Log.d(tag, "shareType:" + momentData.shareType);
				if (momentData.shareType == ShareType.PLACE) {
					setResultFinish(true);
				}else {
					Intent intent = new Intent(instance, ComposePlaceActivity.class);
					// The chosen place comes back under "place" and is stored by onActivityResult.
					intent.putExtra("extra_request", REQUEST_PLACE);                                 
					startActivityForResult(intent, REQUEST_PLACE);
				}
				break;
			case R.id.share_moment_photo:
				Intent intents = new Intent(instance,ImageZoomACT.class);
				// photo_name holds the same pictureUri string, set by the picture AsyncTask.
				intents.putExtra("photo_name", photo_name);
				startActivity(intents);
				break;
			case R.id.left: //点击返回按钮
				goBack();
				break;
			case R.id.right: //点击发表按钮
				sendThought();
				break;
			case R.id.sharing_private:
				// Flips between 0 and 1; the button image and the privacy text follow the value.
				if (post_private == 0) {
					sharing_private.setBackgroundResource(R.drawable.sharing_private_on);
					privacyText.setVisibility(View.VISIBLE);
					post_private = 1;
				}else{
					sharing_private.setBackgroundResource(R.drawable.sharing_private_off);
					privacyText.setVisibility(View.GONE);
					post_private = 0;
				}
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener synclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The first-fetch flag is read from settings on each tap; while it is set the tap is
			// held in clickId and replayed after the network list arrives.
			is_first = HSetting.getIsfirstGetWeiboList(instance);
			clickId = v.getId();
			if (is_first) {
				getWeiboList();
			}else{
				synWeiboClick(v.getId());
			}
		}
	};
	
	private LayoutChangedListener layoutChangeListener = new LayoutChangedListener() {
		
		@Override
		public void onLayoutChanged(int l, int t, int r, int b) {
			// The map is drawn only when a place exists; posting defers MapRun until the current
			// layout pass ends.
			if (momentData.place != null) {
				addPlaceMap.post(new MapRun());
			}
		}
	};

	
	private DialogUtils.DialogCallBack back = new DialogUtils.DialogCallBack() {

		@Override
		public void doPositiveClick(DialogInterface dialog, int which, int resultCode) {
			// Code 10 comes from the add/delete friends dialog; any other code here (13 from
			// goBack's warning) means the user confirmed leaving.
			if (resultCode == ADD_DELETE_FRIEND) {   //上述要求选择之后
				switch (which) {
				case 0:
					startPeopleSelectACT();
					break;
				case 1:
					// Clearing leaves an empty, non-null list, which sendThought later turns into
					// a thought moment.
					momentData.peoples.clear();
					updatePhoto();
					break;

				default:
					break;
				}
				
			} else {
				setResultFinish(false);  
			}
		}

		@Override
		public void doNegativeClick(DialogInterface dialog, int resultCode,
				int requestCode) {

		}
	};
	
	/**
	 * Toggles one network: an enabled network is switched off; a disabled one is switched on if
	 * its stored auth value is 1, otherwise its authorisation URL opens and openweb makes
	 * onRestart refetch the list.
	 */
	private void synWeiboClick(int id){
		switch (id) {
		case R.id.sina:
			auth_sina = HSetting.getAuthSina(instance);
			if (!syn_sina) {
				if (auth_sina == 1) {
					sina.setBackgroundResource(R.drawable.sharing_facebook_on);
					syn_sina = true;
				}else{
					String sina_url = HSetting.getSinaUrl(instance);
					ZennoTecUtils.openUrl(sina_url,instance);
					openweb = true;
				} 
			}else {
				sina.setBackgroundResource(R.drawable.sharing_facebook_off);
				syn_sina = false;
			}
			break;
		case R.id.tencent:
			auth_tencent = HSetting.getAuthTencent(instance);
			if (!syn_tencent) {
				if (auth_tencent == 1) {
					tencent.setBackgroundResource(R.drawable.sharing_tumblr_on);
					syn_tencent = true;
				}else{
					String tencent_url = HSetting.getTencentUrl(instance);
					ZennoTecUtils.openUrl(tencent_url,instance);
					openweb = true;
				}
			}else {
				tencent.setBackgroundResource(R.drawable.sharing_tumblr_off);
				syn_tencent = false;
			}
			break;
		case R.id.renren:
			auth_renren = HSetting.getAuthRenren(instance);
			if (!syn_renren) {
				if (auth_renren == 1) {
					renren.setBackgroundResource(R.drawable.sharing_renren_on);
					syn_renren = true;
				}else{
					String renren_url = HSetting.getRenrenUrl(instance);
					ZennoTecUtils.openUrl(renren_url,instance);
					openweb = true;
				} 
			}else {
				renren.setBackgroundResource(R.drawable.sharing_renren_off);
				syn_renren = false;
			}
			break;
		case R.id.douban:
			auth_douban = HSetting.getAuthDouban(instance);
			if (!syn_douban) {
				if (auth_douban == 1) {
					douban.setBackgroundResource(R.drawable.sharing_douban_on);
					syn_douban = true;
				}else{
					String douban_url = HSetting.getDoubanUrl(instance);
					ZennoTecUtils.openUrl(douban_url,instance);
					openweb = true;
				} 
			}else {
				douban.setBackgroundResource(R.drawable.sharing_douban_off);
				syn_douban = false;
			}
			break;
		}
	}
	
	/**
	 * Shows the default avatar first, then either decodes a local contact's stored photo bytes or
	 * shows a cached copy of the remote photo, downloading it when no non-empty cached file
	 * exists.
	 */
	private void reqPhotoPic(People p, ImageView imageView) {
		imageView.setImageResource(R.drawable.people_friend_default);
		if (p.lable == People.PeopleType.LOCAL_CONTACT) {
			/**本地数据显示**/
			if (p.mPhoto != null) {
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(p.mPhoto, 0, p.mPhoto.length));
			}
		}else {
			if (!Tools.isEmpty(p.photoName)) {
				String server = p.photoIp;
				String name = p.photoName;
				// The cache file name comes from Tools.subString of the photo name, under a hidden
				// folder in the camera directory.
				String photoPath = "/sdcard/DCIM/Camera/.zennotec"+Tools.subString(name)+".jpg";
				File f = new File(photoPath);
				if (f != null && f.exists() && f.length() > 0) {
					imgProccess.showPhoto(f,imageView);
				}else{
					authorPhoto.setImageResource(R.drawable.people_friend_default);
					// The request asks the person's photo server for a 100x100 JPEG; PhotoDialog
					// shows the saved file once the download completes.
					String picPhotoUrl = "http://"+server+"/api/real/pic?f=jpg"
							+"&n="+name+"&w=100&h=100";
					Download download = new Download(picPhotoUrl, f.toString(), new PhotoDialog(f,imageView), instance);
					application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
				}
			}
		}
	}
	
	/**
	 * Download callback that, on completion, shows the downloaded file in the ImageView it was
	 * built with; errors and progress are ignored.
	 */
	private class PhotoDialog implements HDialog {
		
		File f;
		
		ImageView imageView;
		
		public PhotoDialog(File f,ImageView imageView) {
			this.f = f;
			this.imageView = imageView;
		}

		@Override
		public void error() {
		}
		
		@Override
		public void hit() {
			imgProccess.showPhoto(f,imageView);
		}

		@Override
		public void setPercent(int arg0) {
		};

		@Override
		public void show() {

		}  	
	}
	/**返回状态**/
	private void goBack() {
		// An abandoned picture share tells the scrawl screen with result 101.
		if (momentData.shareType == 1) {
			Intent intent = new Intent("www.zennotec.com.ScrawlActivity");
			intent.putExtra("RESULT", 101);
			sendBroadcast(intent);
		}
		// A thought with text asks for confirmation first (request code 13); an empty thought or
		// any other type returns at once.
		if (momentData.shareType == ShareType.THOUGHT) {
			if (Tools.isEmpty(editText.getText().toString().trim())) {
				setResultFinish(false);
			} else {
				dialogUtils.showAlertDialog(R.string.back_pressed_warning_title,
						R.string.back_pressed_warning_message_thought, null, back, 13, true);
			}
		} else {
			setResultFinish(false);
		}
	}
	/**设置返回信息及时候需要返回首页**/
	private void setResultFinish(boolean isBack){
		Intent intent = new Intent(); //返回到编辑页面
		Bundle b = new Bundle();
		b.putSerializable("share_moment", momentData);
		intent.putExtras(b);
		intent.putExtra("isback", isBack); //返回首页
		setResult(13, intent);
		ShareMomentACT.this.finish();
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back routes through goBack so drafts and broadcasts are handled; Menu opens MenuACT for
		// the current uid.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this,MenuACT.class);
			intent.putExtra("uid", HSetting.getUserUid(this));
			startActivity(intent);
		}
		return false;
	}
	
/**----------------------------------------------------------**/	
	
	private static final int REQUEST_PEOPLE = 2;
	
	private static final int REQUEST_PLACE = 3;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(tag, "onActivityResult reqCode:" + requestCode + ", resCode:" + resultCode);
		// A picker closed without data leaves momentData as it was; onResume then redraws from it.
		if (data != null) {
			Bundle b = data.getExtras();
			switch (requestCode) {
			case REQUEST_PEOPLE:
				if (b != null) {
					momentData.peoples = (ArrayList<People>) b.getSerializable("friend");
				}
				break;
			case REQUEST_PLACE:
				if (b != null) {
					momentData.place = (FoursquarePlace) b.getSerializable("place");
				}
				break;
			}
			return;
		}
	}
	
	/**
	 * Switches the artwork overlay between spinner, pause and play icons as the media player
	 * changes state; an error is shown the same way as completion.
	 */
	class MyStateChangeHandler implements MyMediaPlayer.StateChangeHandler {
		
		public void onStart() {
			musicSpinner.setVisibility(View.VISIBLE);
			musicPlayIndicator.setVisibility(View.GONE); // hide play icon when it's playing
		}
		
		@Override
		public void onPrepared() {
			musicSpinner.setVisibility(View.GONE);
			musicPlayIndicator.setVisibility(View.VISIBLE);
			musicPlayIndicator.setImageResource(R.drawable.music_id_hero_pause);
		}
		
		@Override
		public void onError() {
			onComplete();
		}
		
		@Override
		public void onComplete() {
			musicSpinner.setVisibility(View.GONE);
			musicPlayIndicator.setVisibility(View.VISIBLE);
			musicPlayIndicator.setImageResource(R.drawable.music_id_hero_play);
		}
	}
	
	/**
	 * Sizes the edit box's parent to the display width minus 40 pixels and the display height
	 * minus 300 dip; on a 480x800 display where dipToPx gives 450, that is 440 by 350.
	 */
	private void setDimensions(EditText editText) {
		View parent = (View) editText.getParent();
		ViewGroup.LayoutParams lp = parent.getLayoutParams();
		try {
			lp.width = ViewUtils.getDisplayWidth(this) - 2 * 20;
			lp.height = ViewUtils.getDisplayHeight(instance) - ViewUtils.dipToPx(instance, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set from the "lomo_share" extra for picture shares; when true, sendThought saves a gallery
	 * copy and resets it.
	 */
	private boolean isLomo = false;
	
	/**
	 * Callback for the place map download; a missing or empty map file is reported with the same
	 * toast as a download error.
	 */
	private HDialog placeDialog = new HDialog() {
		
		@Override
		public void show() {
		}
		
		@Override
		public void setPercent(int percent) {
		}
		
		@Override
		public void hit() {
			File f = new File(Constants.MAP_PLACE_PATH);
			if (f.exists() && f.length() > 0) {
				imgProccess.showPhoto(f,addPlaceMap);
				addPlaceMapFrame.setVisibility(View.GONE);
				addPlaceMapFrameIcon.setVisibility(View.GONE);
			} else {
				Toast.makeText(instance, R.string.place_failure, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void error() {
			Toast.makeText(instance, R.string.place_failure, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * The progress dialog exists only after getWeiboList has run, hence the null check.
	 */
	private void dismissProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	/**
	 * Thumbnail from the picture AsyncTask, also checked by the text watcher to tell whether the
	 * picture loaded.
	 */
	private Bitmap bitmap = null;
	@Override
	protected void onDestroy() {
		// The thumbnail is recycled and the media player released here because nothing else frees
		// them.
		if (bitmap !=null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		mediaPlayer.release();
		super.onDestroy();
	}
}
