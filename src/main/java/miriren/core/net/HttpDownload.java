/*
 * Reads the response body in chunks of mBufferSize bytes (1024 by default) into one reused buffer,
 * passing each chunk and its valid length to received.
 */
package miriren.core.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载基类
 * 
 *
 */
 
public abstract class HttpDownload extends HttpChannel {
	
	private int mBufferSize = 1024;

	public HttpDownload()
	{
	}
	
	public HttpDownload(int bufs)
	{
		mBufferSize = bufs;
	}

	protected abstract void received(byte[] buffer, int size);

	protected final void onReceive(InputStream is) throws IOException  {
		byte[] buf = new byte[mBufferSize];
		int size;
		while ((size = is.read(buf)) != -1) {
			received(buf, size);
		}
	}
}
