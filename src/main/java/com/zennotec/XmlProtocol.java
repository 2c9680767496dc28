/*
 * Wraps an XML-over-HTTP request as a pool task: a Parser feeds the response to a SAX
 * DefaultHandler, and an inner HttpTask subclass runs it with this object as the progress
 * callback. The task keeps running only while the mRetry flag is set. Construction and reset set
 * that flag, and each pass clears it, so a run normally makes one attempt. cancle clears the flag
 * and makes the parser decline the connection. A failed attempt is dropped when the parser has a
 * usable cache and rethrown otherwise. reset swaps in a new parser and body so the same task
 * object can run again.
 */
package com.zennotec;

import android.content.Context;
import android.util.Log;

import com.zennotec.utils.Hutils;

import miriren.core.net.HttpXmlParser;
import miriren.core.task.EventTask;
import miriren.core.task.HttpTask;
import miriren.core.task.TaskPool;

import org.xml.sax.helpers.DefaultHandler;

public class XmlProtocol extends ActivityHandler{
	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	private Context mContext;

	public XmlProtocol(DefaultHandler mHandler, String url, HDialog dialog) {
		super(dialog);

		mParser = new Parser(mHandler,url);
		mTask = new HTask(mParser, this);
		mRetry = true;
		
	}

	public XmlProtocol(DefaultHandler mHandler, String url, byte[] bs, HDialog dialog,Context mContext) {
		super(dialog);
		Log.d("xml", "XmlProtocol handler:"+mHandler);
		mParser = new Parser(mHandler,url);
		mTask = new HTask(mParser, bs, this);
		mRetry = true;
		this.mContext = mContext;
	}
	
	public TaskPool.Task asTask() {
		return mTask;
	}

	/**
	 * Reads and clears the retry flag in one synchronized step, so each setRetry allows one more
	 * pass of the doTask loop.
	 */
	private boolean isRetry() {
		synchronized (this) {
			boolean rc = false;
			if (mRetry) {
				rc = true;
				mRetry = false;
			}
			return rc;
		}
	}

	private void setRetry() {
		synchronized (this) {
			mRetry = true;
		}
	}

	public boolean isStoped() {
		return !mRunning;
	}

	public void reset(DefaultHandler handler, String url) {
		reset(handler,url, null);
	}

	/**
	 * A null xml body, as passed by the two-argument reset, goes straight to the task; retry is
	 * set last so the next run attempts again with the new parser.
	 */
	public void reset(DefaultHandler handler, String url, byte[] xml) {
		mParser = new Parser(handler,url);
		mTask.reset(mParser, xml);
		setRetry();
	}

	/**
	 * The cancelled flag is read by onConnected; the retry flag is cleared under the same lock
	 * isRetry uses, so the loop starts no further pass.
	 */
	public void cancle() {
		mCancled = true;
		synchronized (this) {
			mRetry = false;
		}
	}

	public boolean isCancle() {
		return mCancled;
	}

	public void setCache(String fileName) {
		mParser.setCache(fileName);
	}

	public void delCache() {
		mParser.delCache();
	}

	public boolean useCache() {
		return mParser.useCache();
	}

	public void upload(boolean up) {
		mTask.upload(up);
	}
	
	
	public void gzip(boolean gzip) {
		mTask.setGZIP(gzip);
	}
	

	private class HTask extends HttpTask {
		public HTask(HttpXmlParser parser, EventTask.ProgressListener callback) {
			super(parser, callback);
		}
		
		public HTask(HttpXmlParser parser, byte[] xml, EventTask.ProgressListener callback) {
			super(parser, xml, callback);
		}

		/**
		 * Runs the request while a retry is pending; a failure is only
		 * rethrown when no cache is available.
		 */
		protected void doTask(EventTask.PercentListener percentListener) throws Exception {
			// mRunning backs isStoped; it is cleared both on normal exit and on the no-cache
			// failure path.
			mRunning = true;
			while (isRetry()) {
				mCancled = false;
				try {
					super.doTask(percentListener);
				} catch (Throwable t) {
					t.printStackTrace();
					// With a cache the error is swallowed, and the loop then ends unless retry was
					// set again meanwhile.
					if (!mParser.useCache()) {
						mRunning = false;
						throw new Exception("Net error & No cacke.");
					}

				}
			}
			mRunning = false;
		}
	}
	
	
	
	private boolean mCancled;
	private boolean mRunning;
	private boolean mRetry;
	private Parser mParser;
	private HttpTask mTask;


	private class Parser extends HttpXmlParser {
		private String mUrl;
		Parser(DefaultHandler handler,String url) {
			super(handler);
			Log.d("xml", "Parser handler:"+handler+" url = "+url);
			mUrl = url;
		}
		
		
		protected String getRange() {
			return null;
		}
		
		
		/**
		 * Declines the connection once cancle has been called.
		 */
		protected boolean onConnected(int totlen, String location) {
			return !isCancle();
		}
		/**
		 * Get Url, switching to CMWAP when not on Wi-Fi
		 */
		protected String url() {
			// Re-evaluated on every url call, so the CMWAP setting follows the current network: it
			// is on only when a CMWAP network is active and Wi-Fi is not.
			cmwap(Hutils.isCMWAP(mContext) && !Hutils.isWifi(mContext));
			return mUrl;
		}
	}
		private Object tag;
		
	

}
