/*
 * Base for a single HTTP exchange whose details are left to subclasses: url() gives the target,
 * getRange() an optional byte range, onConnected() decides whether to read the body, and
 * onReceive() consumes it. download() issues a GET and submit()/upload() issue a POST. Each builds
 * its connection through getConnection(), which applies the proxy and gzip flags set beforehand by
 * cmwap() and setGZIP(). A response other than 200 raises IOException before any body is read.
 */
package miriren.core.net;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public abstract class HttpChannel {
	/**
	 * isCmwap 是否通过cmwap代理连接
	 */
	private boolean isCmwap = false;
	/**
	 * isGZIP 是否使用gzip压缩方式
	 */
	private boolean isGZIP = false;
	
	/**
	 * Fixed desktop browser identity, sent as User-Agent on every request built by getConnection.
	 */
	public static final String UserAgent = 
	"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322;"
	+" .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152;" +
			" .NET CLR 3.5.30729)";
	/**
	 * Sent as the Accept header on every request.
	 */
	public static final String ContentTypt = "image/gif, image/jpeg, image/pjpeg, image/pjpeg," +
			" application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument," +
			" application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel," +
			" application/vnd.ms-powerpoint, application/msword, */*";
	
	
	
	/**
	 * Request and response byte counts, assigned only by submit: httpUp is the length of the
	 * posted data and httpDown is the Content-Length reported for the response (-1 when the server
	 * gives none).
	 */
	protected long httpUp ;
	protected long httpDown ;
	
	
	
	
	/*
	 * 初始化httpConnection对象
	 */
	private HttpURLConnection getConnection() throws IOException
	{
		
		String url = url();
		
		Log.i("dawn", "url = "+url);
		 
		
	    HttpURLConnection c ;
	    
		if(isCmwap){
			 /**
			 * 代理服务ip地址
			 * Emulator do not use 10.0.0.172
			 * "http://10.0.0.172";
			 */
			 String pUrl = "http://10.0.0.172";
			 String urlt = url;
			 urlt = urlt.replace("http://", "");
			 int length ;
			 if(urlt.indexOf("/") == -1){
				 length = urlt.length();
			 }else {
				length =urlt.indexOf("/");
			 }
			 pUrl = pUrl+urlt.substring(length);
			 urlt = urlt.substring(0, length);
			 URL urll = new URL(pUrl);
			 
		     HttpURLConnection connection = (HttpURLConnection) urll.openConnection();
		     HttpURLConnection connection1 = (HttpURLConnection) urll.openConnection();

		      c = (HttpURLConnection) urll.openConnection();
		      
		      c.setRequestProperty("X-Online-Host", urlt);
		      // Both branches use the same limits: 100 seconds to connect and 120 seconds to read.
		      c.setConnectTimeout(100 * 1000);
		      c.setReadTimeout(120 * 1000);
		}else{
		     URL urll = new URL(url);
		     c = (HttpURLConnection) urll.openConnection();
		     c.setConnectTimeout(100 * 1000);
		     c.setReadTimeout(120 * 1000);
		}

	
	
        // The headers are applied only when url() returned a non-null value. A null URL already
        // fails when the URL object is built above, so in practice this block always runs.
        if(url != null)
        {
        	 
            //设置请求属性
	        c.setRequestProperty("Accept", ContentTypt);
            
            c.setRequestProperty("Accept-Language", "zh-CN");
            
            c.setRequestProperty("Referer", url);
            
            c.setRequestProperty("Charset", "UTF-8");
            
            c.setRequestProperty("User-Agent", UserAgent);
            
            c.setRequestProperty("Connection", "Keep-Alive");

			// Adds Accept-Encoding only when setGZIP(true) was called before this connection was
			// built.
			isGZIPStream(c);

        }
        return c;
	}
	/**
	 * 判断是否使用gzip
	 * @param c
	 */
	private void isGZIPStream(HttpURLConnection c){

		if(isGZIP)
			c.setRequestProperty("Accept-Encoding", "gzip");

	}
	/**
	 * 设置是否使用gzip方式下载
	 * @param flag
	 */
	public void setGZIP(boolean flag){
		isGZIP = flag;
	}
	/**
	 * 设置是否使用cmwap
	 * @param flag
	 */
	public void cmwap(boolean flag){
		isCmwap = flag;
	}
	/**
	 * 下载
	 * @throws Exception
	 */
	public void download() throws Exception 
	{
	     HttpURLConnection c = getConnection();
	      if(c == null)
	           return;

	      // A Range header is sent only when getRange returns a non-empty string. Any status
	      // except 200 is still treated as a failure.
	      c.setRequestMethod("GET");
	      String range = getRange();
	      if(range  != null && !"".equals(range))
	      {
	           c.setRequestProperty("Range", range);
	      }

	      c.connect();
		  
	      int code = c.getResponseCode();

	      if(code  != 200)
	      {
	           throw new IOException();
	      }

	      int len = c.getContentLength();
	      String type = c.getContentType();

	      // If onConnected returns false, the body is never read and the connection is simply
	      // disconnected.
	      if(onConnected(len, type))
	      {
	           InputStream stream = c.getInputStream();
	           onReceive(stream);

	           stream.close();
	      }

	      c.disconnect();
	}

	 /**
	  * 上传
	  * @param utf8txt
	  * @throws Exception
	  */
	 public void submit(byte[] utf8txt)throws Exception {
	      submit(utf8txt, "text/xml; charset=UTF-8");
	 }

	 /**
	  * 上传
	  * @param data
	  * @param type
	  * @throws Exception
	  */
	 public void submit(byte[] data, String type)
	                throws Exception {
	      HttpURLConnection c = getConnection();
	      if(c == null)
	           return;

	      // The body is written and flushed before the status is read. Content-Length is taken
	      // from the array, so data must not be null.
	      c.setRequestMethod("POST");
	      c.setRequestProperty("Content-Length",
	           String.valueOf(data.length));
	      c.setRequestProperty("Content-Type", type);
	      c.setDoOutput(true);
	      DataOutputStream ostream = new DataOutputStream(
	           c.getOutputStream());
	      ostream.write(data);
	      ostream.flush();
	      c.connect();

	      int code = c.getResponseCode();

	      if(code  != 200)
	           throw new IOException("code != 200  code = "+code);

	      // These counters are updated only after a 200 response, so a failed post leaves the
	      // previous values in place.
	      httpUp = data.length;
	      int len = c.getContentLength();
	      String dtype = c.getContentType();

	      if(onConnected(len, dtype))
	      {
	           InputStream stream = c.getInputStream();
	           
	           httpDown = c.getContentLength();
	           
			
			
		   Log.i("dawn","gzip -----isGZIP = " +isGZIP+ "-----"+c.getContentEncoding() + "c.getContentLength() = " + httpDown);	
	           // The stream is unwrapped with GZIPInputStream only when gzip was requested and the
	           // server's Content-Encoding is exactly "gzip". Otherwise the raw stream goes to
	           // onReceive.
	           if(isGZIP && GZIP.equals(c.getContentEncoding())){
				Log.i("dawn","gzip===============");	
	                GZIPInputStream gzipInputStream = new GZIPInputStream(stream);
				onReceive(gzipInputStream);
				gzipInputStream.close();
			}else{
				Log.i("dawn","no gzip===============");	
				onReceive(stream);
			}

	           stream.close();
	      }

	      c.disconnect();
	 }

	 /**
	  * 上传
	  * @param utf8txt
	  * @throws Exception
	  */
	 public void upload(byte[] utf8txt)
	                throws Exception {
		  String BOUNDARY = "--------------et567z";
	      String MULTIPART_FORM_DATA = "Multipart/form-data";
	      // The boundary appears only in the Content-Type header. The bytes are posted exactly as
	      // given, so any multipart framing must already be in utf8txt.
	      submit(utf8txt, MULTIPART_FORM_DATA+";boundary="+BOUNDARY);
	 }

	private static final String GZIP =	"gzip";
	
	/**
	 * Hooks called by download and submit, in this order: url while building the connection,
	 * getRange (GET only), onConnected with the reported length and type, then onReceive with the
	 * body stream.
	 */
	protected abstract String url();
	protected abstract String getRange();
	protected abstract boolean onConnected(int contentSize, String contentType);
	protected abstract void onReceive(InputStream stream) throws Exception;
}
