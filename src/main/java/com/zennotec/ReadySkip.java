/*
 * Prepares and queues XML requests through one reusable XmlProtocol. Each call gives it a result
 * handler, a URL and the request body, then adds it to the application's GET task pool. An
 * instance is built with either a request body or an image-post body, and each request path reads
 * only its own body, so the matching constructor must be used. The HDialog is handed to the
 * protocol when it is first created.
 */
package com.zennotec;

import android.app.Activity;

import com.zennotec.model.Constants;
import com.zennotec.parse.BaseHandler;
import com.zennotec.parse.CommentsHandler;
import com.zennotec.parse.ZennotecMainHandler;
import com.zennotec.parse.MainRefreshVisableHandler;
import com.zennotec.parse.PlaceHandler;
import com.zennotec.parse.SignedUserListHandler;
import com.zennotec.parse.ValidFriendHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.parse.pojo.DataCreator;
import com.zennotec.utils.Hutils;

public class ReadySkip {

	private HDialog groupHD;
	private XMLRequestBodyers.IXMLRequestBodyer groupXML;
	/**
	 * Public and static, so one value is shared by every instance and used by each request method
	 * that takes no URL.
	 */
	public static String url="http://api.app.example/api/real/hom";
	private XmlProtocol col;
	private MyApplication appliction;
	/**
	 * Leaves postXML null, so only the doRequest-based methods may be used on this form.
	 */
	public ReadySkip(HDialog groupHD, XMLRequestBodyers.IXMLRequestBodyer groupXML,XmlProtocol col,Activity act) {
		this.groupHD = groupHD;
		this.groupXML = groupXML;
		this.col=col;
		this.appliction=((MyApplication) act.getApplication());
		this.dataCreator = Hutils.getDataCreator(act);
	}
	DataCreator dataCreator;
	private XMLRequestBodyers.PostImgBase postXML;

	/**
	 * Leaves groupXML null; use postMomentPostImg with this form.
	 */
	public ReadySkip(HDialog groupHD, XMLRequestBodyers.PostImgBase postXML,XmlProtocol col,Activity act) {
		this.groupHD=groupHD;
		this.postXML=postXML;
		this.col=col;
		this.appliction=((MyApplication) act.getApplication());
		this.dataCreator = Hutils.getDataCreator(act);
	}
	private XmlProtocol doRequest(String url, BaseHandler h) {
		// A col passed in or created earlier is reset with the new handler, URL and body instead
		// of being rebuilt. It is queued only when isStoped() is true; otherwise it is reset but
		// not queued again.
		if(col==null){
			col=new XmlProtocol(h, url, groupXML.toBytes(), groupHD,appliction);
		}else {
			col.reset(h, url, groupXML.toBytes());
		}
		if(col.isStoped())
			appliction.addTask(col.asTask(), Constants.TASKTYPE_GET);
		return col;
	}
	
	private XmlProtocol doRequestPostImg(String url, BaseHandler h) {
		if (col == null) {
			col = new XmlProtocol(h, url, postXML.toXmlBytes(), groupHD,
					appliction);
		} else {
			col.reset(h, url, postXML.toXmlBytes());
		}
		if(col.isStoped())
			appliction.addTask(col.asTask(), Constants.TASKTYPE_GET);
		// upload(true) is called after the queuing check on every image post.
		col.upload(true);
		return col;
	}

	/**
	 * home
	 */
	public XmlProtocol getHome() {
		// Same reuse and queuing as doRequest, using the static url and a ZennotecMainHandler.
		ZennotecMainHandler h=new ZennotecMainHandler(appliction);
		if(col==null){
			col=new XmlProtocol(h, url, groupXML.toBytes(), groupHD, appliction);
		}else {
			col.reset(h, url, groupXML.toBytes());
		}

		if(col.isStoped())
			appliction.addTask(col.asTask(), Constants.TASKTYPE_GET);
		return col;
	}
	
	/**
	 * 刷新home痕迹
	 */
	public XmlProtocol updateVisableMoment() {
		// Same pattern as getHome, with a MainRefreshVisableHandler.
		MainRefreshVisableHandler h=new MainRefreshVisableHandler(appliction);
		if(col==null){
			col=new XmlProtocol(h, url, groupXML.toBytes(), groupHD, appliction);
		}else {
			col.reset(h, url, groupXML.toBytes());
		}
		if(col.isStoped())
			appliction.addTask(col.asTask(), Constants.TASKTYPE_GET);
		return col;
	}

	/**
	 * 睡眠统计
	 */
	public XmlProtocol postSleep(String url, BaseHandler h) {
		// Sleep statistics, moment posts, and the list and single-moment fetches differ only in
		// the URL and handler their callers pass.
		return doRequest(url,h);
	}

	/**
	 * 分享朋友 ，分享粉丝
	 */
	public XmlProtocol postMoment(String url, BaseHandler h) {
		return doRequest(url, h);
	}

	public XmlProtocol postMomentPostImg(String url, BaseHandler h) {
		return doRequestPostImg(url, h);
	}

	/**
	 * 获取此刻分享列表
	 */
	public XmlProtocol getSeenIts(String url, BaseHandler h) {
		return doRequest(url, h);
	}

	/**
	 * 获取一条分享
	 */
	public XmlProtocol getMoment(String url, BaseHandler h) {
		return doRequest(url, h);
	}

	/**
	 * 添加评论
	 */
	public XmlProtocol sendComment() {
		// This method and the handler-specific ones below post to the static url with a new
		// handler built on the application.
		CommentsHandler commentsHandler = new CommentsHandler(appliction);
		return doRequest(url,commentsHandler);
	}

	/**
	 * 点击坐标获取地点
	 */
	public XmlProtocol getPlaceDetail() {
		PlaceHandler placeHandler = new PlaceHandler(appliction);
		return doRequest(url, placeHandler);
	}

	/**
	 * 创建真实个人亲友
	 */
	public XmlProtocol ValidFriend() {
		ValidFriendHandler validFriendHandler = new ValidFriendHandler(
				appliction);
		return doRequest(url, validFriendHandler);
	}

	/**
	 * 获取签到列表
	 */
	public XmlProtocol getSignedUserList() {
		SignedUserListHandler signedUserListHandler = new SignedUserListHandler(
				appliction);
		return doRequest(url, signedUserListHandler);
	}

	/**
	 * 退出应用
	 */
	public XmlProtocol getBaseData() {
		return doRequest(url, new BaseHandler(appliction));
	}

	public static final int DIALOGLOADING_KEY_1 = 0,
			DIALOGLOADING_KEY_2 = 1, DIALOGLOADING_KEY_3 = 2;

}
