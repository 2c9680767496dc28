/*
 * Runs one HttpChannel request as an EventTask. Without data it performs a GET download. With data
 * it posts either through upload (multipart type) or through submit (UTF-8 XML type), depending on
 * the upload flag. The gzip flag is pushed to the channel on each run, so it must be set before
 * execution.
 */
package miriren.core.task;

import miriren.core.net.HttpChannel;

/**
 * HTTP任务处理
 * 
 *
 */
public class HttpTask extends EventTask {
	
	private HttpChannel mChannel;
	private byte[] mData;
	private boolean isUpload = false;
	private boolean isGZIP = false;
	public HttpTask(HttpChannel channel, ProgressListener listener) {
		super(listener);
		reset(channel, null);
	}
	
	public HttpTask(HttpChannel channel, byte[] utf8txt, ProgressListener listener) {
		super(listener);
		reset(channel, utf8txt);
	}
	
	/**
	 * Lets the same task be reused with another channel or body. Null data switches it to
	 * download.
	 */
	public void reset(HttpChannel channel, byte[] utf8txt) {
		mChannel = channel;
		mData = utf8txt;
	}
	
	protected void doTask(PercentListener listener) throws Exception {
		mChannel.setGZIP(isGZIP);
		if (mData == null) {
			mChannel.download();
		} else {
			if(isUpload){
				mChannel.upload(mData);
			}else{
				mChannel.submit(mData);
			}
				
		}
	}
	/**
	 * 设置是否使用gzip压缩方式
	 * @param b
	 */
	public void setGZIP(boolean b){
		isGZIP = b;
	}
	/**
	 * 是否使用gzip压缩方式获取数据
	 * @return
	 */
	public boolean isGZIP(){
		return isGZIP;
	}
	/**
	 * 是否使用上传方式
	 * @return
	 */
	public boolean isUpload(){
		return isUpload;
	}
	/**
	 * 设置是否使用上传方式
	 * @param b
	 */
	public void upload(boolean b){
		isUpload = b;
	}
}
