/*
 * Provides shared helpers for an Android app: HTTP GET and POST, reading raw text resources,
 * device, network and screen queries, location, file writes, intent and message helpers, and usage
 * statistics. Every HTTP helper connects directly unless the preferred APN is "cmwap" and Wi‑Fi is
 * off; in that case it sends the request to a fixed proxy address and puts the real host in an
 * X-Online-Host header. Location state is static and shared: initLa_Lo sets locationManager and
 * registers a one-shot listener, and getLatitudeOrLongitude later reads currentLocation into
 * lat_lon. Statistics are stored in a content provider as "prefix.count" strings; updateStatistics
 * increments them, and getStatisticsData gathers them into a StatisticsXML that statisticsSend
 * uploads about once a day.
 */
package com.zennotec.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zennotec.MyApplication;
import com.zennotec.act.ZennotecACT;
import com.zennotec.db.ZennoTecContentProvider;
import com.zennotec.db.StatisticsRequest;
import com.zennotec.model.Constants;
import com.zennotec.model.Friend;
import com.zennotec.model.Lomo;
import com.zennotec.model.User;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import www.enjoysay.com.R;

public class Hutils {
	/**
	 * Instance tag; only spliceXML logs with it, and the other methods log under literal tags.
	 */
	private final String TAG = Hutils.class.getSimpleName();
	public static final String icon_path = "/sdcard/zennotec/.icon/";// 存放缓存头像的目录
	public static final String icon_path_big = "/sdcard/DCIM/Camera/.big";
	
	
	/**
	 * Shared two-slot array, latitude then longitude. getLatitudeOrLongitude returns this same
	 * instance, so a caller's array changes when the listener writes a later fix into it.
	 */
	private static double[] lat_lon = new double[2];
	/**
	 * Set only by initLa_Lo. Until then getLatitudeOrLongitude hits a null dereference inside its
	 * try block and returns null.
	 */
	private static LocationManager locationManager;
	/**
	 * Last known fix, filled either by the initLa_Lo listener or by the last-known-location lookup
	 * in getLatitudeOrLongitude; once it is non-null, that lookup is skipped.
	 */
	private static Location currentLocation;
	
	/**
	 * getLocation uses this when it is non-null and otherwise builds a default Criteria for each
	 * call.
	 */
	private Criteria criteria = null;

    /**
     * Casts the activity's Application to MyApplication, so a ClassCastException follows if the
     * app is set up with any other Application class.
     */
    public static DataCreator getDataCreator(Activity activity) {
        MyApplication app = (MyApplication) activity.getApplication();
        return app.getDataCreator();
    }
	
	/**
	 * 获取头像资源
	 */
	public static InputStream getIcon(String actionUrl, Context con)throws Exception {
		URL url;
		HttpURLConnection conn = null;
		url = new URL(actionUrl);
		if(isCMWAP(con) && !isWifi(con)) {
			// 通过CMWAP代理访问，原主机放入X-Online-Host
			String urlt = url.toString();
			String pUrl = "http://10.0.0.172";
			urlt = urlt.replace("http://", "");  
			int length = urlt.indexOf("/")==-1?urlt.length():urlt.indexOf("/");
			pUrl = pUrl + urlt.substring(length);
			urlt = urlt.substring(0, length);
			URL urll = new URL(pUrl);
			HttpURLConnection connection = (HttpURLConnection)urll.openConnection();
			conn = (HttpURLConnection) urll.openConnection();
			
			conn.setRequestProperty("X-Online-Host", urlt);
			// 200 * 500 = 100,000 ms connect timeout. This branch sets no read timeout, unlike the
			// direct branch, which uses 30 s for both.
			conn.setConnectTimeout(200 * 500);
		}else {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);     // 请求超时时间
			conn.setReadTimeout(30 * 1000);        // 读取数据超时时间
		}
		
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/octet-stream;charset=UTF-8");
		// getResponseCode is what actually sends the request. Any status other than 200, redirects
		// included, becomes a RuntimeException, and the body is never read.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			return is;
		}else {
			throw new RuntimeException("url Error!");
		}
	}
	
	/**
	 * Writes the bitmap as PNG; the quality value of 100 does not affect lossless PNG. An
	 * IOException is only printed, so the caller cannot tell whether the file was written.
	 */
	public static void writeBitmap(Bitmap photo, File sdCard) {
		FileOutputStream outStreamz;
		try {
			outStreamz = new FileOutputStream(sdCard);
			photo.compress(Bitmap.CompressFormat.PNG, 100, outStreamz);
			outStreamz.flush();
			outStreamz.close();
			if(photo.isRecycled()){
				photo.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole file into memory in 1 KB chunks. Files larger than available memory fail,
	 * and a missing file throws FileNotFoundException to the caller.
	 */
	public static byte[] read(File file) throws Exception{  
		  
		Log.i("trace", "input file  = " + file.toString());
        // 输入流  
		FileInputStream inStream = new FileInputStream(file);  
  
        // 字节数组输出流  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
          
        // 缓存  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        // 读取，每次读取buffer.length个字节  
        while ((len = inStream.read(buffer)) != -1) {  
            outStream.write(buffer, 0, len);  
        }  
          
        // 关闭流  
        outStream.close();  
        inStream.close();  
          
        return outStream.toByteArray();  
    } 
	
	
	/**
	 * 读取版本号
	 * 
	 * @return
	 */
	private static String version;

	/**
	 * Reads res/raw/version once and keeps the trimmed text in the static version field, so later
	 * calls return it without reading the resource again. If reading fails the method returns "",
	 * and version stays null, so the next call tries again.
	 */
	public static String getVersion(Context mContext) {
		//不用每次都读取文件，如果读取过了，直接返回版本号

		if (version!=null)
			return version;

 		InputStream is = mContext.getResources().openRawResource(R.raw.version);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String str = "";
		
		byte b;
		try {
			while (true) {
				// Reads one byte per call and stops at the end-of-stream value, which the cast
				// keeps as -1.
				b = (byte) is.read();
				
				if (b != -1) {
					baos.write(b);
				} else {
					break;
				}
			}
			// ByteArrayOutputStream.toString decodes with the platform default charset. trim then
			// drops a trailing newline in the resource.
			str = baos.toString();
			str = str.trim();
			
			//赋值版本号
			
			version = str;
			
			is.close();
			baos.close();

		} catch (Exception ex) {

			ex.printStackTrace();
			str = "";
		}

		return str;
	}
	
	/**
	 * 读取内部版本号函数
	 * 
	 */
	public static String getInnerBuildVersion(Context mContext) {
		
 		// Same byte-by-byte read as getVersion, but for res/raw/inner_build_vertion and with no
 		// caching, so every call re-reads the resource. On an exception it returns whatever str
 		// held, which is "" unless the failure came after decoding.
 		InputStream is = mContext.getResources().openRawResource(R.raw.inner_build_vertion);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String str = "";
		
		
		byte b;
		try {
			while (true) {
				b = (byte) is.read();
				
				if (b != -1) {
					baos.write(b);
				} else {
					break;
				}
			}
			str = baos.toString();
			str = str.trim();

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return str;
	}
	
	/**
	 * 拨打电话的函数，传进来的一个电话参数
	 * 
	 * @param tel
	 */
	public static void call(String tel, Context con) {
		// ACTION_CALL places the call directly instead of opening the dialer, which needs the
		// CALL_PHONE permission. The number is inserted into the tel: URI without any encoding.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		con.startActivity(intent);
	}
	
	/**
	 * 获取渠道
	 */
	public static String getChannel(Context mContext){
		 // Returns the trimmed text of res/raw/hll, or "" if reading fails before the string is
		 // decoded.
		 InputStream is = mContext.getResources().openRawResource(R.raw.hll);
		 String str = "";
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 byte b;
		 try{
			 while(true){
				 b=(byte)is.read();
				 if(b!=-1){
					 baos.write(b);
				 }else{
					 break;
				 }
			 }
			 str=baos.toString();
			 str=str.trim();
			
			 is.close();
			 baos.close();
		 }catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 
		 return str;
	}

	/**
	 * //获取型号
	 */
	public static String getMODEL(){
		// Replaces every space in the device model with "_", so "A B C" becomes "A_B_C", which
		// keeps the value usable as a single token.
		String logo = Build.MODEL.toString();
		if(logo == null){
			logo = "";
		}else{
			logo = logo.replace(" ", "_");
		}
		return logo;
	}

	public static boolean isWifi(Context mContext) {
		try {
			// Reports true only when there is an active network and its type is Wi‑Fi. No
			// connection, or any exception such as a missing service, gives false.
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public static boolean isCMWAP(Context con) {
        // Reads the apn column of the preferred-APN row. Only the exact, case-sensitive value
        // "cmwap" gives true.
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");

        Cursor mCursor = con.getContentResolver().query(uri, new String[] {"apn"}, null, null, null);
        // A null cursor means the APN table could not be queried; it is treated as not cmwap, so
        // callers connect directly.
        if (mCursor == null) {
        	return false;
        }
        mCursor.moveToFirst();

        if (mCursor.isAfterLast()) {
        }
        boolean ISCMWAP = true;
        try {
        	// An empty cursor throws here because there is no current row, and a null apn throws
        	// at equals. Both are caught and give false, and the finally block closes the cursor
        	// in each case.
        	String netStr = mCursor.getString(0);
        	ISCMWAP = netStr.equals ("cmwap");

        } catch (Exception ex) {
           ex.printStackTrace();
           return false;
        }  finally {
        	if (mCursor != null) {
        		mCursor.close();
        	}
        }
        return ISCMWAP;
	}
	
	/**
	 * Returns the raw APN name of the preferred row. Unlike isCMWAP, it has no null, empty-row or
	 * exception handling around the query.
	 */
	public static String getNetString(Context con) {
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");

        Cursor mCursor = con.getContentResolver().query(uri, new String[] {"apn"}, null, null, null);
        mCursor.moveToFirst();
        return mCursor.getString(0);
	}
	
	public static View getContentView(Activity activity){
		// The child of android.R.id.content is the root view passed to setContentView. getChildAt
		// returns null if no content has been set yet.
		ViewGroup group=(ViewGroup) activity.findViewById(android.R.id.content);
		return group.getChildAt(0);
	}
	
	/**---------------------------------------
	 *            获得屏幕高度
	 * ---------------------------------------
	 */
	public static int getDisplayHeight(Context con) {
		// Pixel height of the current display metrics, which follows the current orientation;
		// getDisplayWidth below works the same way.
		DisplayMetrics metric = con.getResources().getDisplayMetrics();
		
		return metric.heightPixels;
	}
	
	public static int getDisplayWidth(Context con) {
		DisplayMetrics metric = con.getResources().getDisplayMetrics();
		
		return metric.widthPixels;
	}
	
	/**---------------------------------------
	 *            Get the IMSI
	 * ---------------------------------------
	 * @return	return imsi
	 */
	public static String getIMSI(Context con) {
		// Subscriber ID (IMSI) from TelephonyManager, which needs phone-state permission; null,
		// for example with no SIM, is turned into "".
		TelephonyManager mTelephonyMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE); 
		String IMSI = mTelephonyMgr.getSubscriberId(); 
		
		
		if (IMSI == null)
			IMSI = "";
		return IMSI;
	}

	/**---------------------------------------
	 *           获得SIM卡序列号
	 * ---------------------------------------
	 * @return
	 */
	public static String getIMEI(Context con) { 
		// Returns the SIM card serial number (ICCID) from getSimSerialNumber, not a device
		// identifier; null becomes "".
		TelephonyManager mTelephonyMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE); 
		
		String IMEI = mTelephonyMgr.getSimSerialNumber(); 
		
		if (IMEI == null)
			IMEI = "";
		return IMEI;
	}
	
	/**
	 * 获得经纬度
	 * @param con
	 * @return
	 */
	public static double[] getLatitudeOrLongitude(Context con){
		// Returns the shared lat_lon array, or null when no fix is known. The con argument is not
		// used.
		double[] result = null;
		try{
			List<String> provider_s = locationManager.getAllProviders();
			// The last-known lookup runs only while currentLocation is null and the GPS provider
			// exists. The network provider is consulted only inside that branch, after GPS
			// returned null, so a device without a GPS provider gets no fallback here.
			if(currentLocation == null && provider_s!=null && provider_s.contains(LocationManager.GPS_PROVIDER)){
				currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(currentLocation == null && provider_s!=null && provider_s.contains(LocationManager.NETWORK_PROVIDER)){
					currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			
			if(currentLocation != null){
				lat_lon[0] = currentLocation.getLatitude();
				lat_lon[1] = currentLocation.getLongitude(); 
				result = lat_lon;
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return result;
	}
	
	/**
	 * 获得经纬度
	 * @param con
	 * @return
	 */
	public Location getLocation(Context con){
		
		// Returns null with a toast only when neither fine nor coarse location permission is
		// granted; either one is enough to go on.
		if ((con.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED)
		&&  (con.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED)
				)
		{
			Toast.makeText(con, "没有定位权限", Toast.LENGTH_SHORT).show();
			return null;
		}
		
		
		LocationManager locationManager =(LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
	
		Criteria currentCriteria = criteria;
		if (currentCriteria == null)
			currentCriteria = new Criteria();
		Location tmp=null;
		// The true flag limits the choice to enabled providers. With none enabled, providerName is
		// null and the method returns null without a lookup.
		String providerName = locationManager.getBestProvider(currentCriteria, true);
		if(providerName != null){
			Looper.getMainLooper();
			Log.i("trace", "tag last know location provider = " + providerName);
			tmp=locationManager.getLastKnownLocation(providerName);
		}
		return tmp;
	}	
	
	
	/**
	 * 初始化位置监听，收到一次位置后即取消监听
	 * @param con
	 */
	
	public static void initLa_Lo(Context con){
		// Registers for updates from one provider, preferring network over GPS. A zero minimum
		// time and distance ask for the first update as soon as possible. requestLocationUpdates
		// without a Looper argument has to run on a thread that has a Looper, such as the main
		// thread.
		locationManager = (LocationManager)con.getSystemService(Context.LOCATION_SERVICE);
		String provider = null;
	    List<String> providerList = locationManager.getAllProviders();
	    if(providerList.contains(LocationManager.NETWORK_PROVIDER)){
	    	provider = LocationManager.NETWORK_PROVIDER;
	    }else if(providerList.contains(LocationManager.GPS_PROVIDER)){
	    	provider = LocationManager.GPS_PROVIDER;
	    }
	    if(provider != null){
	    locationManager.requestLocationUpdates(provider, 0, 0,
	      new LocationListener() {
	       @SuppressWarnings("deprecation")
		@Override
	       public void onLocationChanged(Location location) {
	        Log.d("trace", "Got New Location of provider:"
	            + location.getProvider());
	          
	          // When a fix already exists, the new location replaces it and is copied into
	          // lat_lon. For the very first fix only currentLocation is set, and lat_lon is filled
	          // later when getLatitudeOrLongitude reads it.
	          if (currentLocation != null) {
	        	  	Log.d("trace", "It's a better location");
	        	    currentLocation = location;
	        	    
	        	    lat_lon[0] = currentLocation.getLatitude();
	        	    lat_lon[1] = currentLocation.getLongitude();
	        	    
	        	    Log.d("trace", "lat_lon = "+lat_lon[0]+" "+lat_lon[1]);
		          } else {
		           Log.d("trace", "It's first location");
		           currentLocation = location;
		          }
	         
	         // Unregisters after the first callback, so each initLa_Lo call yields at most one
	         // fix.
	         locationManager.removeUpdates(this);
	       }
	    
		       @Override
		       public void onProviderDisabled(String provider) {
		    
		       }
		    
		       @Override
		       public void onProviderEnabled(String provider) {
		    
		       }
		    
		       @Override
		       public void onStatusChanged(String provider, int status, Bundle extras) {
		    
		       }
		      });
	    }
	}

	/**
	 * HTTP POST 请求.
	 * 
	 * @param actionUrl
	 *            上传数据的ＵＲＬ
	 * @param xml
	 *            上传的ｘｍｌ文件数据
	 * @return 返回值InputStream 服务器端返回的信息以ＸＭＬ的格式字符串带回
	 */
	public InputStream post(Context con, String actionUrl, String xml) {
		// Logs the full URL and request body at debug level before sending.
		Log.d("Hutils", "post actionUrl:" + actionUrl+", xml:"+xml);
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection conn = null;
			if(isCMWAP(con) && !isWifi(con)) {
				String urlt = url.toString();

				String pUrl = "http://10.0.0.172";
				urlt = urlt.replace("http://", "");

				int length = urlt.indexOf("/")==-1?urlt.length():urlt.indexOf("/");
				pUrl = pUrl + urlt.substring(length);
				urlt = urlt.substring(0, length);
                URL urll = new URL(pUrl);
				HttpURLConnection connection = (HttpURLConnection)urll.openConnection();
				conn = (HttpURLConnection) urll.openConnection();

				conn.setRequestProperty("X-Online-Host", urlt);
				conn.setConnectTimeout(200 * 500);
			}else {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30 * 1000);     // 请求超时时间
				conn.setReadTimeout(30 * 1000);        // 读取数据超时时间
			}
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/octet-stream" + ";charset=" + "UTF-8");
			// Content-Length is the UTF-8 byte count, not the character count; a single CJK
			// character counts as 3 bytes, so a body of "中" declares length 3.
			conn.setRequestProperty("Content-Length", String.valueOf(xml.getBytes("UTF-8").length));
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write((xml.getBytes("UTF-8")));
			outStream.flush();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				return is;
			} else {	
				throw new RuntimeException("url Error!");
			}
		} catch (Exception e) {
			// Every failure, the non-200 RuntimeException included, is wrapped in a new
			// RuntimeException. Callers therefore see only unchecked exceptions, and the returned
			// stream is theirs to close.
			throw new RuntimeException(e);
		}
	}

	public String inputStream2String(InputStream is) {
		// Decodes with the platform default charset and appends lines without separators, so
		// "a\nb" becomes "ab". An IOException part-way through returns the text read so far, and
		// the stream is always closed.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line );
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}


	/**
	 * Writes the stream into the file at fPath and returns the byte count. Like
	 * writeFileFromStream, it closes the caller's input stream.
	 */
	public int writeFile(InputStream is, String fPath) throws IOException {	
		File file = new File(fPath);	
		return writeFileFromStream(is, file);
	}
	
	/**
	 * 向file文件中写入InputStream流中的数据
	 * @param is 输入流
	 * @param file 写入目的文件
	 * @return
	 * @throws IOException
	 */
	private int writeFileFromStream(InputStream is, File file) 
	 		throws FileNotFoundException, IOException {
		// Copies the stream in 1 KB chunks and returns the total number of bytes. An IOException
		// while reading or writing deletes the partial file and rethrows. The finally block also
		// deletes the file when nothing was written, so an empty body leaves no file and returns
		// 0. Both streams are closed here, so the caller must not reuse the input stream.
		OutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = 0;
		int total = 0;
		
		try {
			while ((len = is.read(buffer)) != -1) {
				total += len;
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			if (file.exists()) file.delete();
			throw e;
		} finally {	
			if (total == 0 && file.exists())
				file.delete();
			
			os.flush();
			os.close();
			is.close();
		}
		
		return total;
	}
	
	
	/**
	 * Returns the tail of the URL from its last "/" onward, keeping the slash: ".../a/b.png" gives
	 * "/b.png". With no slash, substring(-1) throws and the result is null; a null url also gives
	 * null.
	 */
	public static String getImgFlag(String url){
		String imgFlag;
		try {
			int i = url.lastIndexOf("/");
			imgFlag = url.substring(i);
			
		} catch (Exception e) {
			e.printStackTrace();
			imgFlag = null;
		}
		return imgFlag;
	}
	


	/**
	 * Downloads to fPath + "_max" and moves the file to fPath only when the bytes written equal
	 * the Content-Length header. Otherwise it returns -1 and leaves the temporary file in place. A
	 * response without Content-Length reports -1, so the download is never moved to fPath. A
	 * non-200 status throws before anything is written.
	 */
	public int getImgFromServer(URL url, Context con, String fPath) throws Exception{
		HttpURLConnection conn;
		
		if(isCMWAP(con) && !isWifi(con)) {
			String urlt = url.toString();
			String pUrl = "http://10.0.0.172";
			urlt = urlt.replace("http://", ""); 
			
			int length = urlt.indexOf("/")==-1?urlt.length():urlt.indexOf("/");
			
			pUrl = pUrl + urlt.substring(length);
			urlt = urlt.substring(0, length);
			URL urll = new URL(pUrl);
			HttpURLConnection connection = (HttpURLConnection)urll.openConnection();
			conn = (HttpURLConnection) urll.openConnection();
			
			conn.setRequestProperty("X-Online-Host", urlt);
			conn.setConnectTimeout(200 * 500);
			// 500000 ms read timeout, that is 500 s, on the proxy path, against 40 s on the direct
			// path.
			conn.setReadTimeout(500000);			// 读取数据超时时间
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
		}else {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30* 1000);     // 请求超时时间
			conn.setReadTimeout(40* 1000);        // 读取数据超时时间
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
		}
			
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("URL response code != 200");
			}
			conn.connect();

			//write the data into the file
			int resultLen = conn.getContentLength();
			int flen;
			
			try {
				flen = writeFile(conn.getInputStream(), fPath + "_max");
			} catch (Exception e) {
				throw e;
			} finally{
				// Disconnects whether the write succeeds or throws, after writeFile has already
				// closed the input stream.
				conn.disconnect();
			}
			
			// Example: a header of 2048 with 2048 bytes written renames the file and returns 2048,
			// while 2000 bytes written returns -1. With a header of 0 and an empty body,
			// writeFileFromStream has deleted the file, so the rename fails quietly and 0 is
			// returned.
			if (resultLen != flen) {
				flen = -1;
			} else {
				File file = new File(fPath + "_max");
				file.renameTo(new File(fPath));
			}
			
			return flen;
	}
	
	public static DataCreator getDataCreator(Context con){
		
		
		// Reaches MyApplication through the application context, so any Context works, not only an
		// Activity.
		return ((MyApplication)con.getApplicationContext()).getDataCreator();
	}
	
	/**
	 * 
	 * 用于把user实体对象放到intent中传输
	 * 
	 * @param intent
	 * @param user
	 */
	public void intentPutSerializable(Intent intent,User user){
		// Stores the user under the "user" key in a new Bundle; putExtras merges it with extras
		// already in the intent. The receiver reads it back with getSerializable("user").
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		
	}
	
	/**
	 * 
	 * 把uid和name设置到用户实体中
	 * 
	 * @param user
	 * @param uid
	 * @param name
	 */
	public void intentPutUidAndNameToUser(User user,String uid,String name){
		// Changes the given User in place; nothing is put into an intent here.
		user.uid = uid;
		user.username = name;
	}
	
	
	/**
	 * 
	 * 把uid、name和feedType放入intent中
	 * 
	 * 
	 * @param intent
	 * @param uid
	 * @param name
	 */
	public void intentPutUidAndName(Intent intent,String uid,String name){
		
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		// feedType is always MIXED here, whatever the caller passes.
		intent.putExtra("feedType", ZennotecACT.FeedType.MIXED);
	}
	
	/**
	 * 
	 * 把uid、name和state封装于intent中
	 * 
	 * 
	 * @param intent
	 * @param uid
	 * @param name
	 * @param state
	 */
	public void intentPutUidAndNameState(Intent intent,String uid,String name,int state){
		// The keys "uid", "name" and "state" must match what the receiving screen reads.
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		intent.putExtra("state", state);
	}
	
	 /**
     * 
     * 根据手机号码发送短信
     * 
     * @param context
     * @param tel
     * @param body
     */
    public void sendSMS(Context context, String tel,String body) {
    	
    	// Nothing is sent when tel is empty according to Tools.isEmpty. The null sent and delivery
    	// intents mean the caller gets no success or failure report.
    	if (!Tools.isEmpty(tel)) {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(tel, null, body, null, null);
		}
    }
	
	/**
	 * 
	 * 根据邮件发送邮件
	 * 
	 * @param context
	 * @param emailReciver
	 * @param emailBody
	 */
	public void sendEmail(Context context,String emailReciver, String emailBody){
		
		Intent email = new Intent(android.content.Intent.ACTION_SEND);

		email.setType("plain/text");

		// EXTRA_EMAIL takes an array of addresses, so the single receiver is wrapped in one. The
		// subject comes from the email_subject string resource.
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {emailReciver});

		email.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));

		email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

		// context.startActivity throws if no installed app handles ACTION_SEND with this type.
		context.startActivity(email);

		
	}
	
	/**
	 * 
	 * 拼接ｘｍｌ，将好友信息写入ｘｍｌ文件
	 * 
	 * @param xmlHeard
	 * @param friends
	 * @throws Exception
	 */
	public void spliceXML(String xmlHeard,ArrayList<Friend> friends) throws Exception {
		// Builds a <c> document: the caller's header text, then one <v> entry per friend with a
		// Base64 name, one phone number and one email. The result is written to
		// Constants.BACKUP_XML_PATH, and any failure, including from writefile, goes to the
		// caller.
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		
		xml.append("<c>");
		xml.append(xmlHeard);
		int size = friends.size();
		for (int i = 0; i < size; i++) {
			
			Friend f = friends.get(i);
			String[] phones = f.phoneNum;
			// A friend whose phone array is null is skipped entirely. A friend whose numbers are
			// all empty is still written, with an empty <m>.
			if ( null == phones) {
				continue;
			}
			
			String phone = "";
			for (int j = 0; j < phones.length; j++) {
				if (!Tools.isEmpty(phones[j])) {
					// Keeps only the first non-empty number and removes its spaces, so "138 0000"
					// becomes "1380000".
					phone = phones[j].replace(" ","") ;
					break;
				}
			}
			
			String[] emails = f.emails;
			String email = "";
			if (null != emails) {
				for (int j = 0; j < emails.length; j++) {
					if (!Tools.isEmpty(emails[j])) {
						email = emails[j];
						break;
					}
				}
			}
			xml.append("<v>");
			xml.append("<n>").append(Base64Coder.encodeString(f.ni)).append("</n>");
			xml.append("<m>").append(phone).append("</m>");
			xml.append("<e>").append(email).append("</e>");
			xml.append("</v>");
		}
		xml.append("</c>");
		
		Log.d(TAG, "xml:" + xml.toString());
		new ZennoTecUtils().writefile(xml.toString().getBytes(), new File(Constants.BACKUP_XML_PATH));
	}
	

	
	
	/**
	 * 
	 * 检查ｓｄ卡
	 * 
	 * 
	 * @param context
	 * @return
	 */
	public boolean isHasSDCard(Context context){
		// getExternalStorageState returns MEDIA_MOUNTED only for writable storage, so read-only or
		// removed storage gives the toast and false.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, R.string.sdcard_exception, Toast.LENGTH_LONG).show();
			
			 return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 对于背景图／头像图相对ｓｄ卡根目录的资源路径。加上ip首装上一个完整路径返回
	 * 
	 */
	public static String getImageUrl(String ip,String ns){
		// Plain concatenation with no separator added, so either ip must end with "/" or ns must
		// start with one.
		return ip+ns;
	}
	
	 /**
	  * Each counter is stored as "prefix.count", and the part after the first '.' is incremented.
	  * For example, "0.41" splits into prefix "0." and "41" and becomes "0.42". With no '.',
	  * indexOf is -1, so the prefix is "" and "41" becomes "42". A non-numeric count throws
	  * NumberFormatException. The update has no selection, so it applies to every row behind
	  * URI_G_S, and when the query returns no rows nothing changes.
	  */
	 public static final void updateStatistics(Context ctt,String col)
	    {        
	        //给该column加1
	        ContentResolver r = ctt.getContentResolver();
	        Cursor c=r.query(ZennoTecContentProvider.URI_G_S, new String[]{col}, null, null, null);
	        String s ;
	        if (c.moveToNext()){
	            
	            s=c.getString(c.getColumnIndex(col));
	            c.close();
	            String num = s.substring(s.indexOf('.')+1);
	            
	            String pre_fix = s.substring(0,s.indexOf('.')+1);                                                
	            Log.i("out","last_num"+col+" = " +num);
	            
	            ContentValues cv = new ContentValues();
	            cv.put(col, pre_fix+(Integer.valueOf(num)+1));
	            r.update(ZennoTecContentProvider.URI_G_S, cv, null, null);
	        }        
	    }
	 /**
	  * 统计次数查询
	  */
		public static final String queryStatistics(Context context,String col){
			// Returns the count part after the first '.' of the first row, or "" when there are no
			// rows.
			ContentResolver r = context.getContentResolver();
			String num = "";
			Cursor c=r.query(ZennoTecContentProvider.URI_G_S, new String[]{col}, null, null, null);
			String s ;
			if (c.moveToNext()){
			    
			    s=c.getString(c.getColumnIndex(col));
			    c.close();
			    
			    num = s.substring(s.indexOf('.')+1);
			    
			}
		return num;

		}
		/**
		 * 整理统计数据的方法
		 */
		public static final void getStatisticsData(Context context,XMLRequestBodyers.StatisticsXML xml){
			// Reads 18 counters plus 11 filter counters (lomo_zer to lomo_ten, types 0 to 10) and
			// copies them into the given StatisticsXML. A filter is added to the Lomo list only
			// when its count is above 0, and its count is queried again for setNum.
			// Integer.parseInt throws on "" here, so a missing statistics row makes this method
			// fail.
			List<Lomo> lomos = new ArrayList<Lomo>();
			
			String pc = queryStatistics(context, "comment_click");	   
			String fe = queryStatistics(context, "frd_edit");
			String af  = queryStatistics(context, "add_frd");
			String zx = queryStatistics(context, "logout");
			String mea = queryStatistics(context, "message_active");
			String gaz = queryStatistics(context, "round_head");
			String gmi = queryStatistics(context, "music_icon");
			String fa = queryStatistics(context, "frd_head");
			String mt = queryStatistics(context, "message_notice");
			String ft = queryStatistics(context, "frd_notice");
			String sti = queryStatistics(context, "online_time");
			String ext = queryStatistics(context, "exit");
			String hd = queryStatistics(context, "to_slip");
			String qf = queryStatistics(context, "invite_frd");
			String pz = queryStatistics(context, "take_photo");
			String fm = queryStatistics(context, "menu_click");
			String set = queryStatistics(context, "setting");
			String scraw = queryStatistics(context, "scraw");
			
			

			if (Integer.parseInt(queryStatistics(context, "lomo_zer")) > 0) { //经典
				Lomo lomo = new Lomo();
				lomo.setType(0);
				lomo.setName("Classic");
				lomo.setNum(queryStatistics(context, "lomo_zer"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_fir")) > 0) { //希望
				Lomo lomo = new Lomo();
				lomo.setType(1);
				lomo.setName("hope");
				lomo.setNum(queryStatistics(context, "lomo_fir"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_sec")) > 0) {//专业
				Lomo lomo = new Lomo();
				lomo.setType(2);
				lomo.setName("Pro");
				lomo.setNum(queryStatistics(context, "lomo_sec"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_thi")) > 0) {//黑白
				Lomo lomo = new Lomo();
				lomo.setType(3);
				lomo.setName("B&W");
				lomo.setNum(queryStatistics(context, "lomo_thi"));
				lomos.add(lomo);	
			}	
			
			if (Integer.parseInt(queryStatistics(context, "lomo_for")) > 0) { //沙滩
				Lomo lomo = new Lomo();
				lomo.setType(4);
				lomo.setName("Sand");
				lomo.setNum(queryStatistics(context, "lomo_for"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_fif")) > 0) {//海滨
				Lomo lomo = new Lomo();
				lomo.setType(5);
				lomo.setName("Ocean");
				lomo.setNum(queryStatistics(context, "lomo_fif"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_six")) > 0) {//迷雾
				Lomo lomo = new Lomo();
				lomo.setType(6);
				lomo.setName("Dusk");
				lomo.setNum(queryStatistics(context, "lomo_six"));
				lomos.add(lomo);	
			}	
			
			if (Integer.parseInt(queryStatistics(context, "lomo_sev")) > 0) { //妙尔
				Lomo lomo = new Lomo();
				lomo.setType(7);
				lomo.setName("Hebson");
				lomo.setNum(queryStatistics(context, "lomo_sev"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_eig")) > 0) {//阁楼
				Lomo lomo = new Lomo();
				lomo.setType(8);
				lomo.setName("Loft");
				lomo.setNum(queryStatistics(context, "lomo_eig"));
				lomos.add(lomo);	
			}
			if (Integer.parseInt(queryStatistics(context, "lomo_nin")) > 0) {//墨
				Lomo lomo = new Lomo();
				lomo.setType(9);
				lomo.setName("Ink");
				lomo.setNum(queryStatistics(context, "lomo_nin"));
				lomos.add(lomo);	
			}	
			if (Integer.parseInt(queryStatistics(context, "lomo_ten")) > 0) {//标准
				Lomo lomo = new Lomo();
				lomo.setType(10);
				lomo.setName("Normal");
				lomo.setNum(queryStatistics(context, "lomo_ten"));
				lomos.add(lomo);	
			}	
	
			// The 18 general counters go into xml as the raw strings queryStatistics returned,
			// unparsed, so empty values are possible here.
			xml.setPc(pc);
			xml.setFe(fe);
			xml.setAf(af);
			xml.setZx(zx);
			xml.setMea(mea);
			xml.setGaz(gaz);
			xml.setGmi(gmi);
			xml.setFa(fa);
			xml.setMt(mt);
			xml.setFt(ft);
			xml.setSti(sti);
			xml.setExt(ext);
			xml.setHd(hd);
			xml.setQf(qf);
			xml.setPz(pz);
			xml.setFm(fm);
			xml.setSet(set);
			xml.setScraw(scraw);
			xml.setLomos(lomos);
			
			
		}
		
		/**
		 * 
		 *
		 *  按每天发送统计数据方法
		 *
		 * @param con
		 */
	    public static void statisticsSend(Context con){
		 
	        // Sends right away when the last upload is not marked successful in HSetting.
	        // Otherwise it sends only after at least one day has passed since the saved time. In
	        // both cases the current time is saved before sending, so a failed send waits only for
	        // the success flag check.
	        long last_time = HSetting.getPreTime(con);
	        long current_time = new Date().getTime();
	        long minus_time = 0;

	        minus_time = current_time - last_time;
	        // 1000*60*60*24 = 86,400,000 ms, which still fits in int arithmetic before widening to
	        // long. The == or > test below is the same as >=.
	        long day_time = 1000*60*60*24;
	        Log.i("xml", "Tongji_success:"+HSetting.getTJSuc(con));
	        if (HSetting.getTJSuc(con) == false){
	        	StatisticsRequest req = new StatisticsRequest(con);
	        	HSetting.savePreTime(con, current_time);
	            req.sendStatisticsData();
	        }else if (minus_time == day_time || minus_time > day_time){
	        	StatisticsRequest req = new StatisticsRequest(con);
	        	HSetting.savePreTime(con, current_time);
	            req.sendStatisticsData();
	        }
	 
	    }
	    public static void ActAccountSend(Context con){
	    	// Creates a new StatisticsRequest for each call and passes the work to ActAccountReq;
	    	// UploadPlaceSend below does the same with uploadPlace(tp).
	    	StatisticsRequest req = new StatisticsRequest(con);
	        req.ActAccountReq();
	       
	    }
	    public static void UploadPlaceSend(Context con,String tp){
	    	StatisticsRequest req = new StatisticsRequest(con);
	        req.uploadPlace(tp);
	       
	    }
	    
	    
}
