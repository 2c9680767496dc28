/*
 * Logcat wrapper gated on a marker file on external storage. i creates the file when it is
 * missing, and once it exists, logs to logcat and appends the message plus CRLF to the file. d, w
 * and e only log to logcat when their file already exists and never write to it.
 */
package com.zennotec.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HLog {

	public static void i(String tag,String msg){
		File hLogFile = new File("/sdcard/HLog.txt");
		if(!hLogFile.exists()){
			try {
				hLogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(hLogFile.exists()){
			Log.i(tag, msg);
			try {
				writeLog(hLogFile,msg+"\r\n");
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens in append mode and closes after each message, so every call reopens the file; the
	 * bytes use the platform default charset.
	 */
	private static void writeLog(File file, String msg) throws InterruptedException,IOException {
		FileOutputStream outputStream = new FileOutputStream(file, true);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 1024);
		byte[] bytes = msg.getBytes();
		bufferedOutputStream.write(bytes);
		bufferedOutputStream.close();
	}

	public static void d(String tag,String msg){
		File hLogFile = new File("/sdcard/HLog.txt");
		// Nothing is logged, not even to logcat, until the file exists, for example after a first
		// i call.
		if(hLogFile.exists()){
			Log.d(tag, msg);
		}
	}


	public static void w(String tag,String msg){
		File hLogFile = new File("sdcard/HLog.txt");
		if(hLogFile.exists()){
			Log.w(tag, msg);
		}
	}

	public static void e(String tag,String msg){
		File hLogFile = new File("sdcard/HLog.txt");
		if(hLogFile.exists()){
			Log.e(tag, msg);
		}
	}

}
