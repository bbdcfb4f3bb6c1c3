/*
 * Formats a numeric string to exactly two decimal places; null or empty input is returned
 * unchanged.
 */
package com.renbetro.client.customer.util;

/**
 * 数字处理类
 */
public class NnmbericUtil {
	
	/**
	 * 保留两位小数 如果小于两位数则补零
	 * 
	 * @param source
	 * @return
	 */
	public static String keepTwoDecimal(String source) {
		String temp = source;
		
		if(!StringUtil.isEmpty(source)){
			Double sour = Double.parseDouble(source);
		   temp =	String.format("%.2f",sour);
		
		}
		return temp;
	}

}
