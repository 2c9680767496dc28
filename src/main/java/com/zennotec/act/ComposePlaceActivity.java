/*
 * Lists places near the device location or matching typed search text, loads further pages when
 * the list footer is tapped, and passes the chosen place either back to the caller or on to
 * ShareMomentACT. A location first arrives from LocationHelper through locationHandler, and later
 * updates arrive from "LOCATION_BETTER" broadcasts. Both call pullData, while text changes call
 * serListMap, and both of those send their request through pullListData. Its reply reaches
 * lisMapDialog, which reads the parsed list from the application's data creator and hands it to
 * gotResult to refill the adapter. The shared flags isSearch, isFirst/isSearchFirst and
 * isMore/isSearchMore set the page offset, the handler's first-page mode and whether the footer
 * offers another page.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.adapter.ComposePlaceAdapter;
import com.zennotec.dialogs.SafeProgressDialog;
import com.zennotec.model.Constants;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.parse.ComposePlaceHandler;
import com.zennotec.parse.PullData;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.MFoursquarePlaceData;
import com.zennotec.utils.HBaseUtils;
import com.zennotec.utils.Tools;
import com.zennotec.utils.location.LocationHelper;

import java.util.List;

import www.enjoysay.com.R;

public class ComposePlaceActivity extends BaseActivity{
	protected static final String TAG = ComposePlaceActivity.class.getSimpleName();
	/**
	 * Progress dialog shown while a list or add-place request runs; cancelling it stops only the
	 * list request, through cancelListener.
	 */
	private SafeProgressDialog dialog;
	DialogInterface.OnCancelListener cancelListener;
	/**
	 * footer_layout is the list's permanent footer; foot, the tappable "more" row, sits inside it
	 * only while another page is expected.
	 */
	LinearLayout foot,footer_layout;
	ListView listView;
	private ProgressBar mProgressBar2;
	TextView more;
	MyApplication myApplication;
	ComposePlaceAdapter adapter;
	/**
	 * Last successful list reply; item clicks index its listPlace directly, which matches the rows
	 * because gotResult adds them in list order.
	 */
	MFoursquarePlaceData placeData;
	/**
	 * Handles of the requests in flight, kept so a newer request can cancel an older one and so
	 * callbacks can drop replies of cancelled requests.
	 */
	XmlProtocol lisMapProtocol,addPlaceProtocol;
	/**
	 * Taken from the "ctp" extra, defaulting to "3" in initData, and sent with every request body.
	 */
	private String ctp;
	HDialog lisMapDialog = new HDialog() {
		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			// The isCancle check drops replies from a request that was cancelled by the dialog's
			// cancel listener or replaced in pullListData.
			if (lisMapProtocol != null && !lisMapProtocol.isCancle())
			{
				placeData = myApplication.getDataCreator().getListMap();
				// Only the status "OK" counts as success; any other status shows a failure toast
				// and leaves the current rows as they were.
				if ("OK".equals(placeData.srsh_s3)){
					gotResult(placeData);
				}
				else
				{
					Toast.makeText(ComposePlaceActivity.this, R.string.loading_failure, 0).show();
				}
				dismissDialog();
			}
		}

		@Override
		public void show() {
		}

		@Override
		public void error() {
			dismissDialog();
			Toast.makeText(ComposePlaceActivity.this, R.string.loading_failure,
					0).show();
			// After a failed later page in the current mode, the footer is restored so the user
			// can tap "more" again; a failed first page leaves it unchanged.
			if (!isSearch) {
				if (!isFirst) {
					onLoadMoreComplete();
				}
			} else {
				if (!isSearchFirst) {
					onLoadMoreComplete();
				}
			}
		}
	};
	private boolean isStop;

	/**
	 * Receives the add-place reply; on status "OK" the first place of the reply goes to jumpACT as
	 * if it had been picked from the list, and on error only the dialog closes.
	 */
	HDialog addPlaceDialog = new HDialog() {
		@Override
		public void setPercent(int percent) {
		}

		@Override
		public void hit() {
			if (!addPlaceProtocol.isCancle()) {
				MFoursquarePlaceData addData = myApplication.getDataCreator().getListMap();
				if ("OK".equals(addData.srsh_s3)) {
					jumpACT(addData.listPlace.get(0));
				}
				dismissDialog();
			}
		}

		@Override
		public void show() {
		}

		@Override
		public void error() {
			dismissDialog();
		}
	};
	/**
	 * isSearch picks the mode; isFirst/isSearchFirst true means the next request of that mode asks
	 * for offset "0" and replaces the adapter; isMore/isSearchMore decide whether the footer
	 * offers another page.
	 */
	boolean isLocation = false;
	boolean isSearch = false;
	boolean isSearchFirst = true;
	boolean isFirst = true;
	boolean isSearchMore = true;
	boolean isMore = true;
	boolean initResult = true;
	private LocationBroadcastReceiver locationBroadcastReceiver;
	/**
	 * Moment data returned by ShareMomentACT and sent back to it on its next launch, so its state
	 * survives a round trip through this screen.
	 */
	private ShareMomentACT.MomentData mData;
	/**
	 * Set from the "isback" result extra; while true, the back key reopens ShareMomentACT instead
	 * of closing this screen.
	 */
	private boolean isBack;
	/**
	 * A value of 3 makes jumpACT return the place to the caller instead of opening ShareMomentACT.
	 */
	private int resultMoment;//分享到moment 的方式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_place_activity);
		resultMoment = getIntent().getIntExtra("extra_request", 0);
		// Views and the dialog are built before location starts, because a location result leads
		// to pullData and later gotResult, which use the list, adapter and dialog.
		initView();
		initData();
		initDialog();
		initLocationBroadcastReceiver();
		initLocation();
		// isStop is true only between onStop and onStart; the dialog stays up until the first list
		// reply or error closes it.
		if (!isStop) {
			dialog.show();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
		
	}
	@Override
	protected void onStart() {
		isStop = false;
		super.onStart();
	}
	private void dismissDialog()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	private void initLocation()
	{
		Log.i("locdebug", "初始化定位模块");
		// Results come back as messages on locationHandler: CONNECT_OK with coordinates in the
		// bundle, or CONNECT_FAILURE.
		LocationHelper location = new LocationHelper(this, locationHandler);
		location.startLocation();
	}
	private void initLocationBroadcastReceiver() {
		locationBroadcastReceiver = new LocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("LOCATION_BETTER");
		filter.addAction("LOCATION_ERROR");
		// Paired with delLocationBroadcastReceiver in onDestroy.
		registerReceiver(locationBroadcastReceiver, filter);
	}
	private void delLocationBroadcastReceiver() {
		unregisterReceiver(locationBroadcastReceiver);
	}
	private void initData() {
		ctp = getIntent().getStringExtra("ctp");
		if (ctp == null)
		{
			ctp = "3";
		}
	}
	private void initDialog() {
		cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (lisMapProtocol != null)
					lisMapProtocol.cancle();
			}
		};
		// Cancelable dialog; an add-place request keeps running when it is cancelled, because the
		// listener touches only lisMapProtocol.
		dialog = new SafeProgressDialog(this, null, getString(R.string.compose_place_loading), true,
				true, cancelListener);
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		footer_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.empty_main, null);
		foot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ref2, null);

		foot.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {

		    	LoadMore();
		    }
		});
				
		mProgressBar2 = (ProgressBar)foot.findViewById(R.id.refbar);
		mProgressBar2.setVisibility(View.GONE);
		more = (TextView)foot.findViewById(R.id.ref);
		// Added once and never removed; onLoadMoreComplete only swaps foot in and out of
		// footer_layout.
		listView.addFooterView(footer_layout);
		adapter = new ComposePlaceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		findViewById(R.id.right).setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE);
		Button prev_button = (Button) findViewById(R.id.left);
		prev_button.setBackgroundResource(0);
		prev_button.setText(R.string.cancel);
		prev_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView header = (TextView) findViewById(R.id.top_title);
		header.setVisibility(View.VISIBLE);
		header.setText(R.string.compose_place_qa_bar_text);
		editText = (EditText) findViewById(R.id.search_box);
		editText.setHint(R.string.compose_place_hint);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Any text change starts over: both modes return to their first page with paging
				// re-enabled.
				isSearchFirst = true;
				isFirst = true;
				isSearchMore = true;
				isMore = true;
				// Empty text goes back to the nearby list, but only once a location is known (both
				// coordinates nonzero); otherwise only a toast appears.
				if (Tools.isEmpty(s.toString()))
				{
					if (longitude != 0 && latitude != 0)
					{
						isSearch = false;
						pullData(longitude, latitude);
					}
					else
					{
						Toast.makeText(application.getApplicationContext(), R.string.location_error, 0).show();
					}
				}
				else
				{
					isSearch = true;
					searchKey = s + "";
					serListMap(s + "");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}
						
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FoursquarePlace fp = placeData.listPlace.get(position);
				// Category "2" marks the row that offers to create a place named after the current
				// search text; rows with other categories are picked directly.
				if ("2".equals(fp.category))
				{
					showAddPlaceDialog(editText.getText().toString());
				}
				else
				{
					jumpACT(fp);
				}
			}
			
		});
	}
	public void LoadMore(){
		
		
		   // The footer is disabled while the page loads, which blocks repeated taps, and
		   // onLoadMoreComplete enables it again.
		   foot.setEnabled(false);
		   mProgressBar2.setVisibility(View.VISIBLE);
		   more.setText(R.string.loading2);
			// After a first page the first-page flags are false, so the request here uses the
			// offset from the last reply.
			if (!isSearch) {
				pullData(longitude, latitude);
			} else {
				serListMap(searchKey);
			}
		
			
    }			
	/**
	 * After a reply, the "more" row goes back into footer_layout only while the current mode still
	 * expects pages; otherwise the footer is left empty.
	 */
	public void onLoadMoreComplete() {
		Log.d("parser",".............onLoadMoreComplete........" + "isSearch = " + isSearch + "isMore = "
				+ isMore + "isSearchMore = " + isSearchMore);
		mProgressBar2.setVisibility(View.INVISIBLE);
		more.setText(R.string.more);
		if (!isSearch) {
			if (!isMore) {
				footer_layout.removeAllViews();
			} else {
				footer_layout.removeAllViews();
				footer_layout.addView(foot);
			}
		} else {
			if (!isSearchMore) {
				footer_layout.removeAllViews();
			}else {
				footer_layout.removeAllViews();
				footer_layout.addView(foot);
				}
			}
			foot.setEnabled(true);
		}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			// Remembered so gotResult can scroll back here after it clears and refills the adapter
			// for a later page.
			currentFirstPos = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	};private int currentFirstPos;


	private EditText editText;
	/**
	 * 跳转到另一个页面
	 * @param fp
	 */
	private void jumpACT(FoursquarePlace fp) {
		// With resultMoment 3 the place goes back to the caller as result code 3 and this screen
		// closes; otherwise ShareMomentACT opens with the place, share type 3 and the saved moment
		// data, answering through onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("place", fp);
        if (3 == resultMoment) {
            setResult(3, intent);
            finish();
        } else{
            intent.setClass(this, ShareMomentACT.class);
            intent.putExtra("sharetype", 3);
            intent.putExtra("share_moment", mData);
            startActivityForResult(intent, 3);
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back reopens ShareMomentACT only after it returned with "isback" true; otherwise default
		// key handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isBack)
		{
			Intent intent = new Intent();
			intent.setClass(this, ShareMomentACT.class);
			intent.putExtra("sharetype", 3);
			intent.putExtra("share_moment", mData);
			startActivityForResult(intent, 3);
			isHandled = true;
		}
		if (!isHandled)
		{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3)
		{
			// A null result from ShareMomentACT closes this screen too; a non-null one keeps it
			// open with the returned moment data and back flag.
			if (data == null)
			{
				finish();
			}
			else
			{
				mData = (ShareMomentACT.MomentData) data.getSerializableExtra("share_moment");
				isBack = data.getBooleanExtra("isback", false);
			}
		}
		
	}
	private void showAddPlaceDialog(final String title)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.add_place, title)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface mdialog, int arg1) {
				if (mdialog != null)
				{
					mdialog.dismiss();
				}
				// The shared progress dialog is shown before the request starts; addPlaceDialog
				// closes it on reply or error.
				dialog.show();
				addPlace(title);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		}).create();
		alertDialog.show();
	}
   private void pullListData(XMLRequestBodyers.IXMLRequestBodyer bodyer)
   {
       // A request still running is cancelled first, so its callback sees isCancle() and drops its
       // reply, and only the newest request updates the list.
       if (lisMapProtocol != null &&  !lisMapProtocol.isStoped())
           lisMapProtocol.cancle();
       PullData pullData = new PullData(lisMapDialog, bodyer, lisMapProtocol, myApplication);
       ComposePlaceHandler handler = new ComposePlaceHandler(myApplication);
       
       // handler.isFirst() is called only when this request fetches the first page of the active
       // mode.
       if (!isSearch) {// 如果不是在搜索模式中，就做如下操作
   			if (isFirst) {// 如果是第一次加载就需要设置是第一次
   				handler.isFirst();
   			} 
   		}else {// 判断是否是在加载更多
   			if (isSearchFirst) {//搜索的内容第一次加载
   				handler.isFirst();
   			} 
   		}

       // The new protocol replaces lisMapProtocol, so the next call and the dialog's cancel
       // listener act on this request.
       lisMapProtocol = pullData.getLstmap(handler, "http://api.placeshare.example/api/real/");
   } 
	private void serListMap(String ser) {

	    // Resetting isFirst here means a later return to the nearby list starts from its first
	    // page.
	    isSearch = true;
		isFirst = true;
		myApplication = HBaseUtils.getGDApplication(this);
		
		if (longitude != 0 && latitude != 0)
		{
			XMLRequestBodyers.SerPlaceXML bodyer = new XMLRequestBodyers.SerPlaceXML(myApplication, ser, ctp, longitude, latitude);
			// The first page sends k1 "0"; a later page sends back the last reply's k1, and if
			// that reply had k1 "20" and l1 "45", 20 < 45 keeps isSearchMore true.
			// Integer.parseInt throws if either value is not numeric.
			if(isSearchFirst)
			{
				bodyer.k1 ="0";
			}
			else
			{
				MFoursquarePlaceData data = myApplication.getDataCreator().getListMap();
				bodyer.k1 = data.getK1();
				if (Integer.parseInt(data.getK1()) < Integer.parseInt(data.getL1())){
					isSearchMore = true;
				}
				else {
					isSearchMore = false;
				}
			}
			// Every list request, in either mode, sends g1 "20".
			bodyer.g1 = "20";
		    pullListData(bodyer);
			
		}
		else
		{
			Toast.makeText(application.getApplicationContext(), R.string.location_error, 0).show();
		}
	}
	private void pullData(double lo, double la) {
	     // Mirror of serListMap for the nearby list: it enters nearby mode and resets
	     // isSearchFirst so the next search starts from its first page.
	     isSearch = false;
		 isSearchFirst = true;
		 myApplication = HBaseUtils.getGDApplication(this);
		 XMLRequestBodyers.LstMapXML bodyer = new XMLRequestBodyers.LstMapXML(myApplication , ctp, lo, la);
			// Same offset rule as search: "0" for the first page, otherwise the last reply's k1,
			// with isMore true while k1 is below l1.
			if(isFirst)
			{
				bodyer.k1 ="0";
			}
			else
			{
				MFoursquarePlaceData data = myApplication.getDataCreator().getListMap();
				bodyer.k1 = data.getK1();
				if (Integer.parseInt(data.getK1()) < Integer.parseInt(data.getL1())){
					isMore = true;
				}
				else {
					isMore = false;
				}
			}
			bodyer.g1 = "20";
		    pullListData(bodyer);
	}
	private void addPlace(String placeName) {
		// myApplication is assigned only in pullData and serListMap, so it can still be null if no
		// list request has run.
		if (myApplication == null)
		{
			myApplication = HBaseUtils.getGDApplication(this);	
		}
		if (longitude != 0 && latitude != 0)
		{
			XMLRequestBodyers.AddPlaceXML bodyer = new XMLRequestBodyers.AddPlaceXML(myApplication, placeName, ctp, longitude, latitude);
			// A previous add-place request still running is cancelled, so addPlaceDialog drops its
			// reply.
			if (addPlaceProtocol != null && !addPlaceProtocol.isStoped())
				addPlaceProtocol.cancle();
			PullData pullData = new PullData(addPlaceDialog, bodyer,
					addPlaceProtocol, myApplication);

			ComposePlaceHandler handler = new ComposePlaceHandler(myApplication);
			handler.isFirst();
			addPlaceProtocol = pullData.getInfo(
					handler, "http://api.placeshare.example/api/real/");
		}
		else
		{
			Toast.makeText(application.getApplicationContext(), R.string.location_error, 0).show();
		}
	}
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
		// Besides closing the dialog, this cancels the add-place request, clears the list data
		// held by the data creator and unregisters the receiver registered in onCreate.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
        cancelListener = null;
        placeData = null;
        lisMapProtocol = null;
        if (addPlaceProtocol != null)
            addPlaceProtocol.cancle();
        if (myApplication != null && myApplication.dataCreator != null)
            myApplication.dataCreator.clearListMap();
        myApplication = null;
        listView = null;
        adapter = null;
        delLocationBroadcastReceiver();
    }
    
	private void gotResult(MFoursquarePlaceData placeData){
		List<FoursquarePlace> list = placeData.listPlace;
		Log.d("parser", "isSearch = " + isSearch + "isMore = " + isMore + "isSearchMore = " + isSearchMore);
		// A missing list ends paging in the current mode and only resets the footer; the adapter
		// keeps its rows.
		if(list == null)
		{
			if (!isSearch) {
				isMore = false;
			}
			else {
				isSearchMore = false;
			}
			onLoadMoreComplete();
			return;
		}
		if(!isSearch)
		{
			// The subtraction treats list as holding every page so far, since the adapter is
			// cleared and refilled from it below. For example, with 20 rows shown and a 35-place
			// list, 15 are new; below a page size of 20, that ends paging.
			if (isFirst && list.size() < Constants.num_per_page_place|| !isFirst && adapter != null && list.size() - adapter.getCount() < Constants.num_per_page_place)
			{
					isMore = false;	
			}
		}
		else 
		{
			if (isSearchFirst && list.size() < Constants.num_per_page_place || !isSearchFirst&& adapter != null && list.size()- adapter.getCount() < Constants.num_per_page_place) 
			{
				isSearchMore = false;		
			}
		}
		
       // The footer is updated before the rows are rebuilt.
       onLoadMoreComplete();
       adapter.clear();
		// A later page reuses the adapter and restores the scroll position; a first page installs
		// a new adapter and clears the first-page flag, so the next load asks for the next offset.
		if (!isSearch)
		{
			if (!isFirst)
			{
				adapter.notifyDataSetChanged();
				listView.setSelection(currentFirstPos);
			}
			else
			{
				adapter = new ComposePlaceAdapter(this);
				listView.setAdapter(adapter); 
				isFirst = false;
			}
		}
		else
		{
			if (!isSearchFirst) 
			{
				adapter.notifyDataSetChanged();
				listView.setSelection(currentFirstPos);
			}
			else 
			{
				adapter = new ComposePlaceAdapter(this);
				listView.setAdapter(adapter);
				isSearchFirst = false;
			}
		}
		// Category "2" becomes a CreatePlaceItem row; "0", "1" and any other value become
		// FoursquarePlaceItem rows.
		for (int i = 0; i < list.size(); i++) {
			FoursquarePlace fp = list.get(i);
			if ("0".equals(fp.category) || "1".equals(fp.category))
			{
				adapter.add(adapter.new FoursquarePlaceItem(fp));
			}
			else if ("2".equals(fp.category))
			{
				adapter.add(adapter.new CreatePlaceItem(fp));
			}
			else
			{
				adapter.add(adapter.new FoursquarePlaceItem(fp));
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it handles messages on the thread that
	 * constructs the activity.
	 */
	private Handler locationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what)
			{
			// A location failure closes the screen.
			case LocationHelper.CONNECT_FAILURE:
				Toast.makeText(ComposePlaceActivity.this, R.string.location_error, 0).show();
				dismissDialog();
				ComposePlaceActivity.this.finish();
				break;
			case LocationHelper.CONNECT_OK:
				// The fix carries coordinates in the bundle and starts the nearby list load.
				if (bundle != null)
				{
					latitude = bundle.getDouble(LocationHelper.LATITUDE);
					longitude = bundle.getDouble(LocationHelper.LONGITUDE);
					isLocation = true;
					pullData(longitude, latitude);
				}
				break;
			}
		}
	};
	/**
	 * 0.0 means no location yet; search, the empty-text path and addPlace check both coordinates
	 * against 0 before sending.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private class LocationBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each "LOCATION_BETTER" broadcast updates the location from its "w" and "j"
			// extras, which default to 0 when absent, and reloads the nearby list unless searching.
			isLocation = true;
			if ("LOCATION_BETTER".equals(intent.getAction()))
			{
				latitude = intent.getDoubleExtra("w", 0);
				longitude = intent.getDoubleExtra("j", 0);
				if (!isSearch)
				{
					isFirst = true;
					isMore = true;
					pullData(longitude, latitude);
				}
				Log.i("locdebug", "接受到定位广播信息 j = " + longitude + " w = " + latitude);
			}
			else
			{
				Toast.makeText(context, R.string.location_error, Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	/**
	 * Last non-empty search text, reused by LoadMore to fetch later search pages.
	 */
	String searchKey = "";
}
