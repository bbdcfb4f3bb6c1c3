/*
 * Wraps android.util.Log so that verbose, debug, info, warning and error messages go out only
 * while the static DEBUG switch is on, tagging each with the simple class name of the object
 * passed in. It also writes one line of text to a file, either replacing or extending it, and
 * reports any file error through the same gated error method.
 */
package com.renbetro.client.customer.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p/> 日志工具 Log输出只在DEBUG模式下有效
 */
public final class LogUtil {

	/**
	 * Shared switch read by every logging method; while false, e, i, d, w and v do nothing, and
	 * that includes the error reports made by f.
	 */
	public static boolean DEBUG = false;

	/**
	 * Private, so only this class makes instances; f creates throwaway ones just to supply
	 * "LogUtil" as the tag.
	 */
	private LogUtil() {}

	/**
	 * 
	 * @param obj  obj.getClass().getSimpleName());
	 * @param info
	 */
	public static void e(Object obj, String info) {
		if (DEBUG) {
			// The tag is the runtime simple class name, so obj must be non-null while DEBUG is
			// true or getClass throws NullPointerException.
			Log.e(obj.getClass().getSimpleName(), info);
		}
	}

	/**
	 * 
	 * @param obj  obj.getClass().getSimpleName()
	 * @param info
	 */
	public static void i(Object obj, String info) {
		if (DEBUG) {
			Log.i(obj.getClass().getSimpleName(), info);
		}
	}

	/**
	 * 
	 * @param obj  obj.getClass().getSimpleName()
	 * @param info
	 */
	public static void d(Object obj, String info) {
		if (DEBUG) {
			Log.d(obj.getClass().getSimpleName(), info);
		}
	}

	/**
	 * 
	 * @param obj  obj.getClass().getSimpleName()
	 * @param info
	 */
	public static void w(Object obj, String info) {
		if (DEBUG) {
			Log.w(obj.getClass().getSimpleName(), info);
		}
	}

	/**
	 * 
	 * @param obj  obj.getClass().getSimpleName()
	 * @param info
	 */
	public static void v(Object obj, String info) {
		if (DEBUG) {
			Log.v(obj.getClass().getSimpleName(), info);
		}
	}
	
	/**
	 * 将日志写到文件
	 * @param filePath
	 * @param logStr
	 * @param override 为true时覆盖原文件,否则追加
	 */
	public static void f(String filePath,String logStr,boolean override){
		BufferedWriter writer = null;
		try {
			 // The second FileWriter argument is the append flag, so override true truncates the
			 // file and false writes after the existing content.
			 writer = new BufferedWriter(new FileWriter(filePath, !override));
			if(!override){
				writer.append(logStr);
			}else{
				writer.write(logStr);
			}
			// Every call ends its entry with the platform line separator.
			writer.newLine();
			
		} catch (FileNotFoundException e) {
			// File errors are only reported through e, so they disappear silently when DEBUG is
			// false.
			e(new LogUtil(), e.toString());
		} catch (IOException e) {
			e(new LogUtil(), e.toString());
			
		}finally{
			if(writer != null){
				try {
					// Flush before close so buffered text reaches the file.
					writer.flush();
					writer.close();
				} catch (Exception e) {
					e(new LogUtil(), e.toString());
					
				}
			}
		}
		
	}
	
}
