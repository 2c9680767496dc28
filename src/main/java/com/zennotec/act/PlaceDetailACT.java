/*
 * Shows one place as a header with its address, phone, a map image and a visitor count, above a
 * list of ranked users. onCreate rebuilds a Moment.Place from the intent extras, adds the header
 * and a loading footer to the list, and calls getPlaceDetail. When that reply arrives, the header
 * is filled and the screen is shown. For the VISITOR type, users are then fetched page by page
 * through getSignedUserList, driven by onScroll; any other type lists the users that came with the
 * detail reply and drops the footer. pageId, isLoading and hasLoadAll are shared between the
 * scroll callback and the reply handlers and decide whether another page is requested.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDefaultDialog;
import com.zennotec.HDialog;
import com.zennotec.ReadySkip;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.Moment;
import com.zennotec.model.UserLeader;
import com.zennotec.parse.Download;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.PlaceData;
import com.zennotec.parse.pojo.SignedUserData;
import com.zennotec.utils.DialogUtils;
import com.zennotec.utils.GoogleAppHelper;
import com.zennotec.utils.GoogleMapHelper;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.widget.ItemAdapter;
import com.zennotec.widget.item.PlaceVistorItem;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import www.enjoysay.com.R;

public class PlaceDetailACT extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
		
	/**
	 * Only VISITOR changes behaviour in the detail reply; LOCAL and INIT both take the path that
	 * lists the users sent with the place detail.
	 */
	public static enum PlaceType{
		LOCAL, 
		VISITOR, 
		INIT};
	/**
	 * Page size for visitor requests and the step used to number ranks; a page with fewer users
	 * marks the end of the list.
	 */
	private static final int MAX_SIZE = 20;
	private Context instance;
	private Button top_left, top_right;
	private TextView top_title,more;
	private ImageView logo;
	private XmlProtocol placeCol;
	private LinearLayout placeLayout, addressLayout, phoneLayout, foot;
	private TextView placeContactTv, phoneTv, addressTv,vistorRankTv,vistorCountTv;
	private ImageView placeMapImg;
	private ProgressDialog progressDialog;
	private DialogUtils dialogUtils;
	private GoogleMapHelper googleMapHelper;
	private PlaceData placeData;
	private Moment.Place intent_place;

	
	
	private PlaceType placeType;
	
	private ListView placeList;
	
	/**
	 * Index of the next visitor page to request. It also offsets rank numbers in setListData and
	 * grows by one after each good page.
	 */
	private int pageId;
	
	private ItemAdapter adapter;
	private String ctp;

	private String homeid;
	
	private boolean isLoading;
	/**
	 * Set once a short page or the detail list has been shown; it stops onScroll from asking for
	 * more.
	 */
	private boolean hasLoadAll;
	/**
	 * Each Place field goes into its own extra under the field's name, and onCreate reads the same
	 * keys back; the enum travels as a Serializable extra. The phone field mo is not copied, so
	 * the phone shown later comes from the detail reply.
	 */
	public static Intent intentForPlace(Context context, Moment.Place place,
			String ctp, String homeid, PlaceType placeType) {
		Intent intent = new Intent(context, PlaceDetailACT.class);
		intent.putExtra("ctp", ctp);
		intent.putExtra("id", place.id);
		intent.putExtra("i", place.i);
		intent.putExtra("j", place.j);
		intent.putExtra("w", place.w);
		intent.putExtra("b", place.b);
		intent.putExtra("t", place.t);
		intent.putExtra("place_name", place.place_name);
		intent.putExtra("homeid", homeid);
		intent.putExtra("type", placeType);
		return intent;
	}
	
	
	/**
	 * List position 0 is the header view, so positions shift down by one to index the adapter, and
	 * a tap on the header counts as a tap on the first user. The footer's position falls past the
	 * adapter's count and is ignored. A user page opens only while ZennoTecUtils reports no click
	 * in progress, and the flag is set before opening, so a quick second tap does nothing.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position==0)
				position=1;
			if(position-1 < adapter.getCount() && adapter.getItem(position-1) instanceof PlaceVistorItem){
				PlaceVistorItem selectItem= (PlaceVistorItem) adapter.getItem(position-1);
				if (!ZennoTecUtils.isClicked()) {
					ZennoTecUtils.setClicked(true);
					ZennoTecUtils.viewUser(selectItem.getUser(), PlaceDetailACT.this);
				}
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_detail_view);
		instance = this;
		dialogUtils = new DialogUtils(instance);
		// The progress dialog and the hidden root view stay until the detail request answers.
		progressDialog = dialogUtils.showProgress(R.string.data_processing);
		hideRootView();
		placeList=(ListView)findViewById(R.id.place_list);
		placeList.setOnItemClickListener(itemClick);
		placeList.setOnScrollListener(this);
		top_left = (Button) findViewById(R.id.left);
		top_right = (Button) findViewById(R.id.right);
		logo = (ImageView) findViewById(R.id.logo);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setVisibility(View.VISIBLE);
		top_left.setVisibility(View.GONE);
		top_right.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		googleMapHelper = new GoogleMapHelper(this);
		intent_place = new Moment.Place();
		Intent intent = getIntent();
		intent_place.id = intent.getStringExtra("id");
		intent_place.j = intent.getStringExtra("j");
		intent_place.w = intent.getStringExtra("w");
		intent_place.b = intent.getStringExtra("b");
		intent_place.t = intent.getStringExtra("t");
		intent_place.i = intent.getStringExtra("i");
		intent_place.place_name=intent.getStringExtra("place_name");
		ctp=intent.getStringExtra("ctp");
		homeid=intent.getStringExtra("homeid");
		placeType=(PlaceType) intent.getSerializableExtra("type");
		if (placeType == PlaceType.LOCAL) {
			Log.e("place", "======LOCAL=======");
		}else if (placeType == PlaceType.VISITOR) {
			Log.e("place", "======VISITOR=======");
		}
		top_title.setText(intent_place.place_name);
		// Header and footer are added before setAdapter and count as list positions, which
		// itemClick and onScroll rely on.
		this.placeList.addHeaderView(initTopView());
		initFootView();
		this.placeList.addFooterView(foot);
		adapter=new ItemAdapter(instance);
		placeList.setAdapter(adapter);
		getPlaceDetail();
	}

	private View initTopView() {
		View layout_ = getLayoutInflater().inflate(R.layout.place_detail_title, null);
		placeLayout = (LinearLayout) layout_.findViewById(R.id.place_info_wrapper);
		phoneLayout = (LinearLayout) layout_.findViewById(R.id.place_phone);
		addressLayout = (LinearLayout) layout_.findViewById(R.id.place_address);
		addressLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		placeContactTv = (TextView) layout_.findViewById(R.id.place_contact);
		phoneTv = (TextView) layout_.findViewById(R.id.place_phone_body);
		addressTv = (TextView) layout_.findViewById(R.id.place_address_body);
		placeMapImg = (ImageView) findViewById(R.id.place_map);
		placeMapImg.setOnClickListener(this);
		vistorRankTv=(TextView)layout_.findViewById(R.id.leader_board_title);
		vistorCountTv=(TextView)layout_.findViewById(R.id.leader_board_count);
		layout_.findViewById(R.id.leader_board_list).setVisibility(View.GONE);
		return layout_;
	}

	/**
	 * Footer shown under the list while more visitor pages may come; it is removed once the last
	 * page is in.
	 */
	private void initFootView() {
		//底部区域
		foot=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.ref2, null);
		foot.setEnabled(false);
		more=(TextView) foot.findViewById(R.id.ref);
		more.setText(R.string.loading2);
	}
	
	/**
	 * Downloads a static map for the place's w and j values, sized by the map view's layout
	 * params, into a fixed file. On success the file is loaded into placeMapImg; a missing or
	 * empty file, or a download error, shows a failure toast. The download runs as a task queued
	 * on the application object.
	 */
	private void setMapImg(Moment.Place data) {
		HDialog dialog1 = new HDialog() {

			@Override
			public void show() {

			}

			@Override
			public void setPercent(int percent) {
				
			}

			@Override
			public void hit() {
				File data = new File(Constants.MAP_PLACE_PATH);
				if (data.exists() && data.length() > 0) {

					new ImgProccess().showImage(data, placeMapImg);
				} else {
					Toast.makeText(instance, R.string.place_failure,
							Toast.LENGTH_LONG).show();
				}

			}
			@Override
			public void error() {
				Toast.makeText(instance, R.string.place_failure,
						Toast.LENGTH_LONG).show();
			}
		};

// 设置map的长和宽跟随区域的长和宽
		int width = placeMapImg.getLayoutParams().width;
		int height = placeMapImg.getLayoutParams().height;

// 设置获取map的url
		String url = googleMapHelper.getPlacePageMapUrl(data.w,
				data.j, width, height);
		File local = new File(Constants.MAP_PLACE_PATH);
		Download download = new Download(url, local.toString(), dialog1,
				instance);
		application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
	}
	private void setTopViewData(Moment.Place data) {
		this.setMapImg(data);
		
		placeContactTv.setText(R.string.place_page_contact);
		vistorRankTv.setText(R.string.leader_border_title_sign);
		// Starts as the plural text for a count of 0; the real count replaces it once a detail or
		// visitor reply supplies l1.
		String locRanking="";
				locRanking = getResources().getQuantityString(
						R.plurals.leader_board_title_locals_count,
						0,
						NumberFormat.getIntegerInstance().format(
								0));

		// The address row shows the place name and is hidden when the name is null or blank; the
		// phone row below follows the same rule with mo.
		if (data != null && data.place_name != null
				&& !data.place_name.trim().equals("")) {
			addressTv.setText(data.place_name);
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		if (data != null && data.mo != null && !data.mo.trim().equals("")) {
			phoneTv.setText(data.mo);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
		// The divider shows only when both rows are still visible.
		if (phoneLayout.getVisibility() == View.VISIBLE
				&& addressLayout.getVisibility() == View.VISIBLE) {
			findViewById(R.id.place_divider).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.place_divider).setVisibility(View.GONE);
		}
		
		if (locRanking!=null) {
			vistorCountTv.setText(locRanking);
		}
		
	}
	
	/**
	 * Appends a page of users with rank text pageId * MAX_SIZE + i + 1, so with pageId 1 the first
	 * user is ranked 21. The last argument is true only for the very first user overall (pageId 0,
	 * i 0). Null or empty data adds nothing.
	 */
	private void setListData( List<UserLeader> data){
		if(data==null || data.size()<=0 )
			return ;
		
		for (int i = 0; i < data.size(); i++) {
			UserLeader user = data.get(i );
			PlaceVistorItem item=new PlaceVistorItem(new StringBuilder().append( pageId * MAX_SIZE + i + 1).toString(), user,pageId * MAX_SIZE + i==0);
			adapter.add(item);
 		}
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
		
	}
	
	
	

	/**
	 * Asks for the place detail once. A reply with a place dismisses the dialog, fills the header
	 * and shows the root view. A reply without a place only dismisses the dialog and leaves the
	 * screen hidden. A network error shows a toast and closes the activity.
	 */
	private void getPlaceDetail() {
		HDefaultDialog dialog=new HDefaultDialog() {
			
			@Override
			public void hit() {
				if (progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
				PlaceData data = creator.getPlaceData();
				if (data.place != null) {
					Moment.Place data_place = data.place;
					placeData = data;
					setTopViewData(data_place);
					showRootView();
					if (placeType==PlaceType.VISITOR) {
						getSignedUserList(0);
					} 
					else {
						// l1 carries the visitor count as decimal text, and Integer.valueOf throws
						// if it is not a number. The users sent with the detail are the whole
						// list, so the footer is removed and paging is switched off.
						int count=Integer.valueOf(data.l1);
						String nums=	getResources().getQuantityString(R.plurals.leader_board_title_locals_count,
										count	, NumberFormat.getIntegerInstance().format(count)); 
						if (nums!=null) {
							vistorCountTv.setText(nums);
						}
						setListData(placeData.users);
						placeList.removeFooterView(foot);
						hasLoadAll=true;
					}

				}
					
			}
			
			@Override
			public void error() {
				if (progressDialog != null && progressDialog.isShowing() )
					progressDialog.dismiss();
				Toast.makeText(instance, R.string.net_error, Toast.LENGTH_LONG).show();
				 finish();
			}
		};
		
		XMLRequestBodyers.PlaceXML xml=new XMLRequestBodyers.PlaceXML(this,
		                                      HSetting.getUserUid(this), intent_place, ctp);
	  ReadySkip api=   new ReadySkip(dialog,xml, placeCol, this);
	  api.getPlaceDetail();
		
	}
	
	/**
	 * Requests one page: g1 holds the page size and k1 the offset start * MAX_SIZE, so start 2
	 * asks for users from 40 on; w carries homeid.
	 */
	private void getSignedUserList(int start) {
		// isLoading stays true until a reply arrives. It keeps onScroll from starting overlapping
		// requests.
		isLoading=true;
		 HDialog dialog=new HDialog() {
				
			@Override
			public void show() {
	
			}

			@Override
			public void setPercent(int percent) {
				
			}

			@Override
			public void hit() {
				SignedUserData data = creator.getSignedUserData();
				if (data!=null && data.isOk()) {
					int count=Integer.valueOf(data.getL1());
					String nums=	getResources().getQuantityString(R.plurals.leader_board_title_locals_count,
										count	, NumberFormat.getIntegerInstance().format(count)); 
						if (nums!=null) {
							vistorCountTv.setText(nums);
						}
						setListData(data.getUserList());
						// pageId advances only here, after the rows were numbered with the old
						// value.
						pageId++;
						// A full page of MAX_SIZE users means more may follow and keeps the
						// footer; a shorter or missing list ends paging.
						if (data.getUserList()!=null && data.getUserList().size()>=MAX_SIZE) {
							hasLoadAll = false;
						} else {
							placeList.removeFooterView(foot);
							hasLoadAll = true;
						}
						isLoading = false;	
				}
				else{
					// A reply that is not OK clears the loading flag, so a later scroll asks for
					// the same page again.
					isLoading = false;
					Toast.makeText(instance, R.string.net_error, Toast.LENGTH_LONG).show();
				}
					
			}
			
			@Override
			public void error() {
				isLoading = false;
				// A network error also leaves the same page to be asked for again on a later scroll.
				Toast.makeText(instance, R.string.net_error, Toast.LENGTH_LONG).show();
			}
		};

		XMLRequestBodyers.SignedUserListXML xml = new XMLRequestBodyers.SignedUserListXML(this);
		xml.setG1(new StringBuilder().append(MAX_SIZE).toString());
		xml.setK1(new StringBuilder().append(start * MAX_SIZE).toString());
		xml.setW(homeid);
		xml.setUid(HSetting.getUserUid(this));
		ReadySkip api = new ReadySkip(dialog, xml, placeCol, this);
		 api.getSignedUserList();

	}
	

	/**
	 * The map image and address rows both open the map choice dialog, and the phone row dials mo.
	 * Neither does anything until the detail reply has set placeData with a place.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.place_map:
		case R.id.place_address:
			if (placeData != null && placeData.place!=null) {
				showChoiceDialog();
			}
			break;
		case R.id.place_phone:
			if (placeData != null&& placeData.place!=null) {
				GoogleAppHelper.startPhone(this, placeData.place.mo);
			}
			break;

		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes header and footer, so with one page of 20 users it is 22. A
		// request fires when first plus visible equals 21, that is, when the last user row is the
		// bottom visible row. The match is exact, so a view that also shows the footer does not
		// trigger it.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount - 1)
				&& !isLoading && !hasLoadAll) {
			getSignedUserList(pageId);
		}	
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		
	}

/**
 * Confirm opens a map at the place's w and j, parsed with Float.valueOf, and passes the place name
 * for both text arguments. w and j must be numeric text or the parse throws.
 */
private void showChoiceDialog() {
	new AlertDialog.Builder(this).setTitle(R.string.place_detail)
			.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (placeData != null && placeData.place!=null) {
						GoogleAppHelper.startMap(PlaceDetailACT.this, Float.valueOf(placeData.place.w) ,
								Float.valueOf(placeData.place.j), 
								placeData.place.place_name,placeData.place.place_name, 16);
					} else {
						Toast.makeText(instance, R.string.place_failure,
								Toast.LENGTH_LONG).show();

					}					
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
	}

}
