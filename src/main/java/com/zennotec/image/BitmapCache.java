/*
 * Caches decoded Bitmaps by key in one shared instance, holding them through soft references so
 * the VM can reclaim them under memory pressure. getBitmap tries the map first. On a miss, or when
 * the reference has been cleared, it decodes the file named by key under a fixed directory,
 * downsampled against the screen width, and stores the result. A cleared reference lands on the
 * queue carrying its key, and cleanCache drains the queue to drop those entries before each insert
 * and in clearCache.
 */
package com.zennotec.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zennotec.utils.ViewUtils;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {

	
	private static BitmapCache bitmapCache;
	 // 软引用，用于存放静态数据Bitmap
	 private Hashtable<String, MySoftRef> hashRefs = new Hashtable<String, MySoftRef>();
	 
	 // 存放软引用的变量
	 private ReferenceQueue<Bitmap> refQueue = new ReferenceQueue<Bitmap>();
	 
    // 单例模式保证只创建一个对象
    public static BitmapCache getInstance() {  
        // Built on the first call; later calls return the same object.
        if(bitmapCache==null) { 
        	bitmapCache = new BitmapCache();      	  
        	Log.e("Bitmap", "新建BitmapCache实例");
        } 
        return bitmapCache;  
    } 
    
    // 将bitmap根据key，添加到cache中
    private void addCacheBitmap(Bitmap bmp, String key) {
    	cleanCache();
    	 
    	MySoftRef ref = new MySoftRef(bmp, refQueue, key);    	
    	hashRefs.put(key, ref);
    }
    
    // 从cache中获取bitmap
    public Bitmap getBitmap(String key, Context context) {
     		    
    	Bitmap bmp = null;
    	
    	// An entry can hold a cleared reference, in which case get() returns null and the file is
    	// read again.
    	if ( hashRefs.containsKey(key) ){
    		MySoftRef ref = hashRefs.get(key);
    		bmp = ref.get();
    	}
    	
    	// 如果Bitmap失效，再检查本地
    	if ( bmp == null ) {
    		bmp = getBmpByKey(key, context);   		
    		if ( bmp != null  ) {
    			addCacheBitmap(bmp, key);     			
    		}    		
    	}
    	    	
    	return bmp;
    }
    
    // 从本地获取bitmap
	public Bitmap getBmpByKey(String key, Context context) {
		
		Bitmap bitmap = null;
    	// 本地图片文件路径
		File file = new File("/sdcard/DCIM/Camera/.zennotec", key);		
		File fileParent = new File(file.getParent());
		// A lookup creates the directory when it is missing, even if no file is found.
		if (!fileParent.isDirectory()) {
			fileParent.mkdirs();
		}
		
		
		Boolean flag = file.exists();
		
		
		// 打开文件
		if (flag && file.length()>0) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				
				/*
				 * inJustDecodeBounds 属性让你解码该位图的边界，而不是为它分配存储空间，让你获得长宽。
				 * inPurgeable 属性为真的时候，当内存充足时，java会保留住bitmap对象，
				 * 当系统内存不足时，就会覆盖掉你的bitmap对象 让你不必担心溢出
				 */
			    opt.inJustDecodeBounds = true;
			    opt.inPurgeable = true;
			    // This pass fills only outWidth and outHeight and allocates no pixels.
			    BitmapFactory.decodeFile(file.toString(), opt);
			    
			    int screenWidth = ViewUtils.getDisplayWidth( context );
			    int orgWidth = 0;
			    int screenInSample = 0;
			    // Target width: keys containing "_max" aim at half the screen width. Others aim at
			    // 144000 / screenWidth, so a 720 px screen gives 200, and a 1600 px wide file then
			    // samples at 1600 / 200 = 8. A result below 1 becomes 1.
			    if ( key.contains("_max") ) {    // 是否大图
			    	orgWidth = screenWidth / 2;     // 设置最大宽度
			    } else {
			    	
			    	int pixel = 150 * 960;
			    	orgWidth = pixel / screenWidth;
			    	
			    }
			    screenInSample = opt.outWidth / orgWidth; 		    
			    if ( screenInSample < 1) {
			    	screenInSample = 1;
			    }
			    
			    Log.e("BitmapCache", ""+screenInSample+"================");
			    
			    opt.inSampleSize = screenInSample;				    
			    opt.inJustDecodeBounds = false;			    		    
			    bitmap = BitmapFactory.decodeFile(file.getPath(), opt);
			    	
							
			} catch (Exception e) {
				Log.e("ImgProccess ===> line:418", e.toString());
			}finally{
				// If the sampled decode threw or returned null, this retries a full-size decode
				// without options.
				if (null==bitmap) {
					bitmap = BitmapFactory.decodeFile(file.toString());	
				}
				
			}
					
		}
		
		if ( bitmap != null ) {
			Log.e("BItmapCache", "" + bitmap.getWidth()+"================"+bitmap.getHeight());
		}
					
		return bitmap;
	}
	   
    // 请除已经被回收的软引用对象
    private void cleanCache() {
    	MySoftRef ref = null;
    	// poll() does not block, and it returns each reference the GC has cleared; its _key names
    	// the map entry to drop.
    	while((ref = (MySoftRef)refQueue.poll()) != null) {
    		hashRefs.remove(ref._key);
    	}
    }
    
    // 清除cache，释放资源
    public void clearCache() {
    	Log.e("BItmapCache", "========清空软引用========");
    	cleanCache();
    	hashRefs.clear();
    	System.gc();
    	System.runFinalization();    	
    }
    
    /**
     * A soft reference that remembers its key, so a queued reference can be traced back to its map
     * entry.
     */
    private class MySoftRef extends SoftReference<Bitmap> {
    	private String _key = null;
    	
    	public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
    		super(bmp, q);
    		_key = key;
    	}
    }
}
