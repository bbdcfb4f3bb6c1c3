/*
 * Offers a null-or-empty test and a strict check that a string parses under a SimpleDateFormat
 * pattern.
 */
package com.renbetro.client.customer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 本类提供和字符串处理相关的方法
 */
public class StringUtil {
	
	public static boolean isEmpty(String str){
			// Whitespace-only strings count as non-empty.
			return str == null ||"".equals(str);
	}
	
	/**
	 * 判断参数str是否符合格式input
	 * @param str
	 * @param input eg : "yyyy-MM-dd"
	 * @return
	 */
	public static boolean isDate(String str,String input){
		boolean res = false;
		if(!isEmpty(str)){
			SimpleDateFormat sdf = new SimpleDateFormat(input);
			// Strict parsing rejects out-of-range fields, such as month 13 under "yyyy-MM-dd".
			sdf.setLenient(false);
			try {
				Date date = sdf.parse(str);
				if(date != null){
					res =  true;
				}
			} catch (ParseException e) {
				// A parse failure leaves res false after logging the stack trace.
				e.printStackTrace();
			}
		}
		return res;
	}
}
