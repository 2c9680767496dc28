/*
 * Shows one picture full screen with touch viewing and lets the user save it as a JPEG. onCreate
 * reads the image URLs from the intent and derives a save file name from the high-resolution URL.
 * It then picks a touch-enabled ImageView by platform level and hands it to AsyncBigPictureTask
 * while a progress dialog shows. saveImage can only write something after a bitmap has arrived
 * through setBitmap; until then the save choice does nothing. Leaving the screen ends it, since
 * onStop calls finish.
 */
package com.zennotec.act;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennotec.image.BitmapCache;
import com.zennotec.task.AsyncBigPictureTask;
import com.zennotec.utils.IntentBuilder;
import com.zennotec.utils.Tools;
import com.zennotec.views.ImageTouchView;
import com.zennotec.views.TouchView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import www.enjoysay.com.R;

/**
 * 图片展示页面
 */

public class PhotoActivity extends BaseActivity {
	private LinearLayout photoLayout;
	ImageView view;
	TouchView touchView;
	ImageTouchView imageTouchView;
	private Bitmap mBitmap;
	public  ProgressDialog progress ;
	/**
	 * Static, so the screen size measured in onCreate is shared by every instance of this
	 * activity.
	 */
	private static int imgDisplayW;
	private static int imgDisplayH;
	Button btn_save;
	/**
	 * Name the image gets in the save folder; it stays empty when no high-resolution URL is given.
	 */
	private String fileName="";

	/**
	 * onCreate never reads the localUrl key and depends on highResUrl, which this intent leaves
	 * unset.
	 */
	public static Intent intentFor(Context context, String localUrl) {
		return new IntentBuilder(context, PhotoActivity.class)
				.withExtra("localUrl", localUrl).build();
	}

	public static Intent intentFor(Context context, String lowResUrl,
			String highResUlr) {
		return new IntentBuilder(context, PhotoActivity.class).withExtra(
				"lowResUrl", lowResUrl).withExtra("highResUrl", highResUlr)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		imgDisplayW = this.getWindowManager().getDefaultDisplay().getWidth();
		imgDisplayH = this.getWindowManager().getDefaultDisplay().getHeight();
		String localUrl, lowResUrl, highResUrl;
		Intent intent = getIntent();
		localUrl = (String) intent.getSerializableExtra("localUrl");
		lowResUrl = (String) intent.getSerializableExtra("lowResUrl");
		highResUrl = (String) intent.getSerializableExtra("highResUrl");
       Log.i("parser", "lowResUrl = " + lowResUrl + "highResUrl = " + highResUrl);
		// Without a high-resolution URL nothing is set up and the activity closes.
		if ( Tools.isEmpty(highResUrl)) {
			this.finish();
		}else{
			// Takes everything after the last '/' and adds .jpg, so "photos/p1" gives "p1.jpg".
			fileName=highResUrl.substring(highResUrl.lastIndexOf('/')+1,highResUrl.length())+".jpg";
			progress = dialogUtils.showProgress(R.string.loading_pic);
			// Cuts the URL at its first '.', wherever that falls, so "photos/p1.png" becomes
			// "photos/p1"; the task below then requests "photos/p1_max".
			int endP=highResUrl.indexOf(".");
			if (endP>0) {
				highResUrl=highResUrl.substring(0, endP);
			}
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		String sdkVersionString = Build.VERSION.SDK;
		// Build.VERSION.SDK is the API level as a string. Level 7 and up gets TouchView and older
		// levels get ImageTouchView, and either one is held in view as an ImageView.
		if (Integer.valueOf(sdkVersionString) >= 7) {
			touchView = new TouchView(this, imgDisplayW, imgDisplayH);
			view = touchView;
		}else{
			imageTouchView = new ImageTouchView(this, imgDisplayW, imgDisplayH);
			view = imageTouchView;
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 17));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoLayout.addView(view);
		new AsyncBigPictureTask(this, lowResUrl, highResUrl+"_max", view,
				BitmapCache.getInstance()).onExcute(R.color.black, 0, 0);
		// Any key event reaching the progress dialog closes the activity, and Back also dismisses
		// the dialog first. Returning false leaves the event unconsumed.
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
					dismissProgress();
				}	
				finish();
				return false;
			}
		});
		
		btn_save=(Button) findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				initStartDialog();

				
			}
		});
		
		
	}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
		Log.e(tag,"onDestroy");
		// Drops the drawable's callback and the image so the view no longer holds the picture once
		// the activity is gone.
		if (view != null && view.getDrawable() != null) {
			view.getDrawable().setCallback(null);
			  view.setImageDrawable(null);
		}
		progress = null;
		System.gc();
	}
	
	public void dismissProgress() {
		if (progress !=null) {
			progress.dismiss();
		}
	}
	
    //保存图片的对应BitMap
    public void setBitmap(Bitmap bitmap){
    	mBitmap=bitmap;
    }
    /**
     * Ends the activity whenever it stops being visible, so coming back to it needs a new launch.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	finish();	
    }
    
       /**
        * Offers Save and Cancel. Only the first item, index 0, calls saveImage; Cancel just closes
        * the list.
        */
       private void initStartDialog() {
            final CharSequence[] items = 
            {getString(R.string.button_save),
                    getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if(item== 0)
                    saveImage();
                }
         });
         AlertDialog alert = builder.create();
         alert.show();
     }
   
    
    /**
     * Writes mBitmap into the folder under fileName, and returns silently while no bitmap has been
     * set.
     */
    private void saveImage(){
        if(mBitmap==null)
        	return ;

        File dir=new File("/sdcard/zennotec/img-save/");
        if(!dir.exists())
        	dir.mkdirs();
         File destFile=new File(dir,fileName);
         // A non-empty file of the same name counts as already saved, so repeated taps only show a
         // toast instead of rewriting it.
         if(destFile.exists() && destFile.length()>0)
        	 Toast.makeText(this, R.string.pic_has_saved, Toast.LENGTH_SHORT).show();
         else{
         try {
        	 destFile.createNewFile();
  		      	} catch (IOException e) {
  		      		e.printStackTrace();
  		      	} 
         FileOutputStream fOut = null; 
          try { 
                 fOut = new FileOutputStream(destFile); 
         } catch (FileNotFoundException e) { 
                 e.printStackTrace(); 
         } 

         //将bitmap压缩到指定路径 
         mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
         // The media scanner is asked to scan the new file so it appears in galleries.
         MediaScannerConnection.scanFile(this, new String[]{destFile.getAbsolutePath()}, null, null);
         // The flush comes after compress has written the data. The success toast shows only if
         // flush does not throw, and close runs either way.
         try { 
          fOut.flush(); 
                  Toast.makeText(this, R.string.pic_saved_succeed, Toast.LENGTH_SHORT).show();
         } catch (IOException e) { 
                 e.printStackTrace(); 
         } 
         finally{
      	   try { 
  				fOut.close(); 
  			} catch (IOException e1) { 
  				e1.printStackTrace(); 
  			} 
         }
         }
    }
    

}
