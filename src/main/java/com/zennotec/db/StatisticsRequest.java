/*
 * Sends three kinds of request to the same server endpoint and reacts to their replies. Each
 * method fills an XML body and wraps it in an XmlProtocol together with a response handler from
 * HandlerFactory and one of the HDialog callbacks below. It then queues the request through the
 * application's addTask. When a reply arrives, the callback's hit reads the parsed result from the
 * shared DataCreator and treats a srsh_s3 value of "OK" as success.
 */
package com.zennotec.db;

import android.content.Context;

import com.zennotec.HDialog;
import com.zennotec.MyApplication;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.ActAccountData;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.parse.pojo.StatisticsData;
import com.zennotec.parse.pojo.UploadPlaceData;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.Tools;

public class StatisticsRequest {

	Context context;
	MyApplication application;
	/**
	 * Holds only the most recent statistics request; each call to sendStatisticsData replaces it.
	 */
	private XmlProtocol senddatacol;

	DataCreator dataCreator;

	public StatisticsRequest(Context con) {

		context = con;
		application = (MyApplication) context.getApplicationContext();
		// Shared by all three callbacks, which read the parsed reply from it rather than from the
		// request object.
		dataCreator = Hutils.getDataCreator(context);
	}

	// 上传统计数据
	public void sendStatisticsData() {
		XMLRequestBodyers.StatisticsXML bodyer = new XMLRequestBodyers.StatisticsXML(
				context);
		// Runs before toXml(), so whatever it sets on the body becomes part of the serialised
		// request.
		Hutils.getStatisticsData(context, bodyer);

		senddatacol = new XmlProtocol(
				HandlerFactory.creator(HandlerFactory.TYPE_STATISTICS, context),
				"http://api.service.example/api/real/user",
				bodyer.toXml().getBytes(), dialog, context);
		application.addTask(senddatacol.asTask(), Constants.TASKTYPE_GET);
	}

	public void ActAccountReq() {

		XMLRequestBodyers.ActAccountXML bodyer = new XMLRequestBodyers.ActAccountXML(
				context);
		bodyer.setQcode(Hutils.getChannel(context));
		bodyer.setImei(Hutils.getIMEI(context));
		bodyer.setImsi(Hutils.getIMSI(context));
		XmlProtocol col = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_ACTACCOUNT, context),
				"http://api.service.example/api/real/user", bodyer.toXml()
						.getBytes(), actDialog, context);
		application.addTask(col.asTask(), Constants.TASKTYPE_GET);
	}
	
	public void uploadPlace(String tp) {

		XMLRequestBodyers.UploadPlaceJWXML bodyer = new XMLRequestBodyers.UploadPlaceJWXML(
				context);
		bodyer.setTp(tp);
		XmlProtocol col = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_UPLOADPLACE, context),
				"http://api.service.example/api/real/user", bodyer.toXml()
						.getBytes(), upDialog, context);
		application.addTask(col.asTask(), Constants.TASKTYPE_GET);
	}

	/**
	 * Field initialisers run before the constructor body. The callbacks read context, application
	 * and dataCreator only when invoked, and by then the constructor has set them.
	 */
	HDialog dialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			StatisticsData sData;
			try {
				// If the reply cannot be read, the method returns without saving any flag, so the
				// stored success value keeps its previous state.
				sData = dataCreator.getStatisticsData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// A reply other than OK likewise leaves the flag unchanged and skips the reset.
			if (Tools.stringEquals(sData.srsh_s3, "OK")) {
				HSetting.saveTJSuc(context, true);
				application.clear_G_S();
				// The reset also wipes this session's login time, which the online time at exit
				// is counted from.
				application.staLoginTime();
			}
		}

		@Override
		public void error() {
			// Unlike actDialog, a transport error here records failure explicitly.
			HSetting.saveTJSuc(context, false);
		}

		@Override
		public void setPercent(int val) {
		}
	};

	HDialog actDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			ActAccountData sData;
			try {
				sData = dataCreator.getActAccountData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Only success is recorded; a failed or non-OK reply saves nothing, so an earlier true
			// is kept.
			if (Tools.stringEquals(sData.srsh_s3, "OK")) {
				HSetting.saveJHSuc(context, true);
			}
		}

		@Override
		public void error() {
		}

		@Override
		public void setPercent(int val) {
		}
	};
	
	HDialog upDialog = new HDialog() {

		@Override
		public void show() {
		}

		@Override
		public void hit() {
			UploadPlaceData sData;
			try {
				sData = dataCreator.getUploadPlaceData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (Tools.stringEquals(sData.srsh_s3, "OK")) {
			}
		}

		@Override
		public void error() {
		}

		@Override
		public void setPercent(int val) {
		}
	};
	

}
