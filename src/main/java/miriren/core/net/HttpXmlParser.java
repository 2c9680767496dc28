/*
 * Parses the response body with SAX into the supplied handler. When a cache name is set, the raw
 * bytes are first copied to name+".cache", parsed from that file, and then renamed to the name
 * itself. useCache can later parse that saved copy without any network access.
 */
package miriren.core.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * XML解析类，可设置缓存
 */
public abstract class HttpXmlParser extends HttpChannel {
	private String mCache = null;
	private DefaultHandler mHandler;

	/**
	 * @param handler
	 */
	public HttpXmlParser(DefaultHandler handler) {
		mHandler = handler;
	}

	protected final void onReceive(InputStream is) throws IOException, ParserConfigurationException, SAXException {
		if(mCache != null)
		{
			File path = new File(mCache).getParentFile();
			if(!path.exists()){
				path.mkdirs();
			}
			// The copy goes to a side file and replaces the old cache only after parse returns. A
			// parse exception skips the rename, so the previous cached file stays.
			RandomAccessFile cache = new RandomAccessFile(mCache+".cache", "rwd");
			cache.setLength(0);
			byte[] b=new byte[1024];
			int len;
			while ((len=is.read(b))!=-1) {
				cache.write(b, 0, len);
			}
			// Rewinds so the wrapped Input stream hands the parser the bytes just written, from
			// the start.
			cache.seek(0);
			is = new Input(cache);
		}
		// 初始化XML
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// The handlers read localName, which a parser fills only when namespace-aware.
		parserFactory.setNamespaceAware(true);
		try {
			// Turns off loading of external entities. A parser that rejects either feature name is
			// used without it.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持该特性时忽略
		}
		SAXParser saxParser = parserFactory.newSAXParser();
		//数据解析
		try {
			saxParser.parse(is, mHandler);
		} finally {
			is.close();
		}
		if(mCache != null)
		{
			File f = new File(mCache);
			if(f.exists()){
				f.delete();
			}
			File d = new File(mCache+".cache");
			d.renameTo(f);
		}
	}
	private class Input extends InputStream{
		private RandomAccessFile mRaf;
		public Input(RandomAccessFile f){
			mRaf = f;
		}
		@Override
		public int read() throws IOException {
			return mRaf!=null ? mRaf.read() : 0;
		}
		@Override
		public void close() throws IOException {
			if(mRaf!=null){
				mRaf.close();
			}
		}
	}
	/**
	 * Null or empty disables caching.
	 */
	public void setCache(String cacheFilename)
	{
		if("".equals(cacheFilename) || cacheFilename == null)
		{
			mCache = null;
		}else{
			mCache = cacheFilename;
		}
	}
	public void delCache(){
		if(mCache != null){
			File f = new File(mCache);
			if(f.exists()){
				f.delete();
			}
		}
	}
	/**
	 * Parses the cached file instead of fetching. mCache is cleared during the call so onReceive
	 * does not write it back over itself. Returns false when no cache file exists or parsing
	 * throws.
	 */
	public boolean useCache(){
		if(mCache != null){
			File f  = new File(mCache);
			if(f.exists()){
				try
				{
					String tmp = mCache;
					mCache = null;
					onReceive(new FileInputStream(f));
					mCache = tmp;
					return true;
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
