package com.quabemex.lomofilter;

/**
 * 濾鏡結果類
 *
 */
public class FilterResult{
	/**
	 * 原始图片
	 */
   public  String sourceImg = null;
	/**
	 * 濾鏡图片
	 */
   public  String filterImg = null;
	/**
	 * 濾鏡类型
	 */
   public  int filterType = 0;
	/**
	 * 濾鏡类型名称
	 */
   public  String filterName = null;
   
   
   
}
