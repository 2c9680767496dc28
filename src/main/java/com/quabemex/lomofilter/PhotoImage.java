package com.quabemex.lomofilter;

import java.io.Serializable;

/**
 * 图片及其濾鏡结果
 *
 */
public class PhotoImage implements Serializable{
	/**
	 * Fixed serialization id; changing it makes previously serialized PhotoImage instances
	 * unreadable.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * reque/responce paramName
	 */
	 public static String photoKey = "photo";
	/**
	 * 图片路径
	 */
	private String potoImg = null;
	/**
	 * 濾鏡结果
	 */
	private FilterResult result = null;
	
	/**
	 * 获取濾鏡结果
	 * @return
	 */
	public FilterResult getFilterResult(){
		return result;
	}
	/**
	 * 设置濾鏡结果
	 * @param result
	 */
	public void setFilterResult(FilterResult result){
		this.result = result;
	}
	/**
	 * 获取图片路径
	 * @return
	 */
	public String getPhoto(){
		return potoImg;
	}
	/**
	 * 设置图片路径
	 * @param potoImg
	 */
	public void setPhoto(String potoImg){
		this.potoImg = potoImg;
	}
}
