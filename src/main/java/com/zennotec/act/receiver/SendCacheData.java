/*
 * Serializable payload for one moment post that failed to send; it is stored inside each cache
 * file and sent again by the send service.
 */
package com.zennotec.act.receiver;

import java.io.Serializable;

/**
 * 说说发送不成功  缓存数据
 */
public class SendCacheData implements Serializable{

	private static final long serialVersionUID = 1L;

	private int notifyId;
	
	private String sendInfo;
	
	/**
	 * A value of 1 makes the service send the payload as an upload.
	 */
	private int shareType;
	
	/**
	 * Request body passed as is to XmlProtocol.
	 */
	private byte[] sendData;

	public int getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public String getSendInfo() {
		return sendInfo;
	}

	public void setSendInfo(String sendInfo) {
		this.sendInfo = sendInfo;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public byte[] getSendData() {
		return sendData;
	}

	public void setSendData(byte[] sendData) {
		this.sendData = sendData;
	}
}
