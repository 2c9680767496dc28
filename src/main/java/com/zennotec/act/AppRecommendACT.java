/*
 * Shows recommended apps fetched over the network, each marked as installed or not. onCreate
 * builds the views, snapshots installed packages into pinfo, shows a progress dialog and queues
 * the request. The outcome arrives through the dialog field's HDialog callbacks: hit() fills the
 * adapter and error() closes the screen. The isShowing flag ties the progress dialog to those
 * callbacks.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.parse.AppRecommendHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.AppRecommend;
import com.zennotec.parse.pojo.AppRecommendData;
import com.zennotec.parse.pojo.AppRecommentSortData;
import com.zennotec.widget.ItemAdapter;
import com.zennotec.widget.item.AppRecommendItem;

import java.util.List;

import www.enjoysay.com.R;

public class AppRecommendACT extends BaseActivity {
	
	private ListView recommendList ;
	private ItemAdapter adapter ;
	private TextView emptyTv ;
	private Button leftBtn ;
	private ProgressDialog progressDialog ;
    List<PackageInfo> pinfo;
    /**
     * While true, any dismissal of the progress dialog finishes the activity; only hit() clears
     * it.
     */
    boolean isShowing = true ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend_act);
		
		recommendList= (ListView) findViewById(R.id.recommend_list);
		adapter = new ItemAdapter(AppRecommendACT.this);
		recommendList.setAdapter(adapter);
		emptyTv = (TextView) findViewById(R.id.empty_tv);
		leftBtn = (Button) findViewById(R.id.left);
		leftBtn.setText(R.string.about);
		leftBtn.setBackgroundDrawable(null);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 查询是否存在已安装 
        PackageManager packageManager = getPackageManager();
        // Taken once before the request, so isInstallApk can scan it for every item that hit()
        // adds.
        pinfo = packageManager.getInstalledPackages(8);
        
		findViewById(R.id.right).setVisibility(View.GONE);
		findViewById(R.id.right_v).setVisibility(View.GONE);
		findViewById(R.id.logo).setVisibility(View.GONE) ;
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.app_recommend);
		
		progressDialog = dialogUtils.showProgress(progressDialog,R.string.data_processing, true);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isShowing) {
					finish();
				}
			}
		});
		getRecommendList();
	}
	
	private void getRecommendList(){
		XMLRequestBodyers.AppRecommendXml xml = new XMLRequestBodyers.AppRecommendXml(AppRecommendACT.this);
		xml.setPi("2") ;
		XmlProtocol actcol = new XmlProtocol(new AppRecommendHandler(AppRecommendACT.this),
				"http://web.recommend-service.example/rdmapp.action", xml.toXml().getBytes(), 
				dialog,AppRecommendACT.this);
		application.addTask(actcol.asTask(), Constants.TASKTYPE_GET);
	}
	
	/**
	 * Created with the instance, so it exists when onCreate calls getRecommendList and hands it to
	 * XmlProtocol.
	 */
	private HDialog dialog = new HDialog(){

		@Override
		public void error() {
			// Because isShowing is still true, this dismissal also finishes the activity through
			// the dismiss listener.
			dismissProgress();
			emptyTv.setVisibility(View.GONE);
			Toast.makeText(AppRecommendACT.this, 
					R.string.net_error, Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void hit() {
			// Cleared first so the dismissProgress call below does not end the activity.
			isShowing = false ;
			dismissProgress();
			emptyTv.setVisibility(View.GONE);
			AppRecommendData data = application.dataCreator.getRecommendData() ;
			if(data != null && data.isOk()) {
				
				List<AppRecommentSortData> sortList = data.getRecommendSortList() ;
				AppRecommendItem item ;
				if(sortList != null && sortList.size() > 0) {
					
					// Flattens all categories into one list: for example, categories of three and
					// four apps add seven items, each tagged by isInstallApk(getW()).
					for(int i = 0 ; i < sortList.size() ; i ++) {
						AppRecommentSortData sort = sortList.get(i) ;
						List<AppRecommend> recommendList = sort.getRecommentList() ;
						for(int j = 0 ; j < recommendList.size() ; j ++) {
							AppRecommend recommend = recommendList.get(j) ;
							item = new AppRecommendItem(recommend,isInstallApk(recommend.getW()));
							adapter.add(item) ;
						}
					}
					
				}else {
					// No categories, so the adapter is emptied and the empty-state text is shown.
					adapter.clear();
					emptyTv.setVisibility(View.VISIBLE);
				}
				adapter.setNotifyOnChange(true);
				adapter.notifyDataSetChanged();
				
			}else if(data != null) {
				// A not-ok response shows srsh_s4 only when srsh_r3 equals "MESSGAE"; the screen
				// stays open either way.
				if(data.srsh_r3.equals("MESSGAE")) {
					Toast.makeText(AppRecommendACT.this, 
							data.srsh_s4, Toast.LENGTH_LONG).show();
				}	
			}else {
				Toast.makeText(AppRecommendACT.this, 
						R.string.net_error, Toast.LENGTH_LONG).show();
				finish();
			}
		}

		@Override
		public void setPercent(int persent) {
		}

		@Override
		public void show() {
		}
		
	};
	
	/**
	 * Guarded so either callback can call it when the dialog is absent or already dismissed.
	 */
	private void dismissProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
	/*判断应用是否安装*/
	public Boolean isInstallApk(String name)
    {
        // Matches label text, not package names: a label "Music Player HD" matches the name "Music
        // Player", and the first hit stops the scan.
        Boolean isInstallApk = false;
        for (PackageInfo pack : pinfo)
        {
            if (getPackageManager().getApplicationLabel(pack.applicationInfo).toString().contains(name))
            {
            	isInstallApk = true;
                break;
            }
        }
        return isInstallApk;

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
