/*
 * Posts an XML request to the server API on a background thread and parses the reply stream with
 * GetSysCoverHandler, which is given the context and collects the results. Afterwards
 * onPostExecute calls reqCovBaseCallBack on a RegisterACT, RegisterNextACT, ZennotecACT or
 * SettingsACT host, checked in that order. The callback runs even when the post or parse fails,
 * because each exception is caught and printed.
 */
package com.zennotec.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zennotec.act.ZennotecACT;
import com.zennotec.act.RegisterACT;
import com.zennotec.act.RegisterNextACT;
import com.zennotec.act.SettingsACT;
import com.zennotec.parse.GetSysCoverHandler;
import com.zennotec.utils.Hutils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AsyncCovBaseTask extends AsyncTask<String, Void, String>{
	private final String TAG = AsyncCovBaseTask.class.getSimpleName();
	private Context mContext;
	private String xml;
	private Hutils hutils;
	
	public AsyncCovBaseTask(Context context,String xml) {
		this.mContext = context;
		this.xml = xml;
		this.hutils = new Hutils();
	}
	
	@Override
	protected String doInBackground(String... params) {
		InputStream is = null;
		// is stays null if post throws, which the finally block checks before closing.
		try {
			is = hutils.post(mContext, "http://api.service.example/api/real/", xml);
			DefaultHandler handler = new GetSysCoverHandler(mContext);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// 不解析外部实体
			try {
				// A parser that rejects either feature throws here; the error is printed and
				// parsing continues with the factory's defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Always null: results reach the app through the handler, and onPostExecute does not read
		// this value.
		return null;
	}
	@Override
	protected void onPostExecute(String result) {
		if((Activity)mContext instanceof RegisterACT){
			RegisterACT registerAct = (RegisterACT)mContext;
			registerAct.reqCovBaseCallBack();
		}else if((Activity)mContext instanceof RegisterNextACT){
			RegisterNextACT registerNextACT = (RegisterNextACT)mContext;
			registerNextACT.reqCovBaseCallBack();
		}else if((Activity)mContext instanceof ZennotecACT){
			ZennotecACT zennotecACT = (ZennotecACT)mContext;
			zennotecACT.reqCovBaseCallBack();
		}else if((Activity)mContext instanceof SettingsACT){
			SettingsACT zennotecACT = (SettingsACT)mContext;
			zennotecACT.reqCovBaseCallBack();
		}
		super.onPostExecute(result);
	}
}
