/*
 * Turns an order JSON object into plain-text receipt lines and hands them to the printer. print
 * picks a layout by the order_type string: "16" selects the discount layout, using order_id if
 * present and id otherwise. "15" selects multiple vouchers, "1" selects lodging, and any other
 * value selects a single session. The text, the page_order number and the tiaoma barcode go to the
 * application's live printActivity if one exists, otherwise to a new PrintPreviewActivity through
 * intent extras. Each layout method catches its own JSON errors, so a missing field cuts the text
 * short instead of failing the print.
 */
package com.renbetro.client.customer.util;

import android.app.Activity;
import android.content.Intent;

import com.renbetro.client.customer.Print.PrintPreviewActivity;
import com.renbetro.client.customer.application.RenbetroApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印相关 工具类
 */
public class PrintUtils {
	/**
	 * Static synchronized, so concurrent calls are serialized on the PrintUtils class lock.
	 */
	public static synchronized void print(Activity activity,JSONObject jsonObject){
		try {
	    String text;
		// getString throws if order_type is missing, which jumps to the outer catch and nothing is
		// printed.
		if("16".equals(jsonObject.getString("order_type"))){
			try {
				// Probe only: the value is discarded, and an absent order_id throws into the catch
				// below, which switches to the id-based layout.
				jsonObject.getString("order_id");
				text = printDisscount(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				// Fallback for discount orders that carry "id" instead of "order_id".
				text = printDisscountId(jsonObject);
			}
				
        }else if("15".equals(jsonObject.getString("order_type"))){
        	text = printVouchers(jsonObject);
        }else if("1".equals(jsonObject.getString("order_type"))){
       	 text = printHotel(jsonObject);
        }else{
       	 text = printSingle(jsonObject);
        }
		 // When the application already holds a print screen, printing goes straight to it and no
		 // new activity is started.
		 if(RenbetroApplication.getInstance().printActivity != null )
         {
         	// page_order and tiaoma are read before print is invoked, so if either is missing the
         	// call throws and nothing prints.
         	RenbetroApplication.getInstance().printActivity.print(jsonObject.getString("page_order"),text,jsonObject.getString("tiaoma"));
         } else {
         	// Without a live print screen, the preview activity receives the order number, text
         	// and barcode as the extras orderNum, text and codebar.
         	Intent intent = new Intent(activity, PrintPreviewActivity.class);
				intent.putExtra("orderNum", jsonObject.getString("page_order"));
				intent.putExtra("text", text);
				intent.putExtra("codebar", jsonObject.getString("tiaoma"));
				activity.startActivity(intent);
         }
			} catch (JSONException e) {
		
			// Any JSON error in dispatch or in these reads ends the call with nothing printed and
			// no screen started.
			e.printStackTrace();
		}
	}
	 /*
	  * 单个场次
	  */
	 public static String printSingle(JSONObject jsonObject) {
	 	// Single-session layout: adult and child ticket counts plus one voucher number and
	 	// password.
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	try {
	 		// Use time joins usedtime_day and usedtime_hours_minute with one space.
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		sb.append("Order ID      "+ jsonObject.getString("order_id") + "\n");
	 		sb.append("********************************"+ "\n");
			sb.append("Product Name" + "\n");
	 		sb.append(jsonObject.getString("product_name") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Set Name          Num" + "\n");
	 		sb.append("Adult ticket       "+jsonObject.getString("adult_cnt") + "\n");
	 		sb.append("Child ticket       "+jsonObject.getString("child_cnt") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Voucher No.     Password" + "\n"); 
	 		sb.append(jsonObject.getString("serialno")+"     "+jsonObject.getString("secret") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		// Amount prints currency_name, a space, then const_clearing_money; for example "EUR"
	 		// and "12.50" give "EUR 12.50".
	 		sb.append("Amount           "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			// The final line carries no trailing newline.
			sb.append("Print Time  " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		// On a missing field, the text built so far is returned, ending at the last complete
	 		// line.
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
	 /*
	  * 住宿
	  */
	 public static String printHotel(JSONObject jsonObject) {
	 	// Lodging layout: room count from cnt and the check-in and check-out dates take the place
	 	// of ticket counts.
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	try {
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		sb.append("Order ID        "+ jsonObject.getString("order_id") + "\n");
	 		sb.append("********************************"+ "\n");
			sb.append("Product Name" + "\n");
	 		sb.append(jsonObject.getString("product_name") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Set Name            Num" + "\n");
	 		sb.append("Room Number         "+jsonObject.getString("cnt") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Check In        Check Out" + "\n"); 
	 		sb.append(jsonObject.getString("checkin_date")+"      "+jsonObject.getString("checkout_date") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Voucher No.     Password" + "\n"); 
	 		sb.append(jsonObject.getString("serialno")+"     "+jsonObject.getString("secret") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Amount             "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			sb.append("Print Time  " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
	 /*
	  * 购票单一
	  */
	 public static String printVoucher(JSONObject jsonObject) {
	 	// Single-voucher layout with one serial and password pair followed by the cnt quantity.
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	try {
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		sb.append("Order ID        "+ jsonObject.getString("order_id") + "\n");
	 		sb.append("********************************"+ "\n");
			sb.append("Product Name" + "\n");
	 		sb.append(jsonObject.getString("product_name") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Voucher No.       Password" + "\n"); 
	 		sb.append(jsonObject.getString("serialno")+"      "+jsonObject.getString("secret") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Number             "+jsonObject.getString("cnt") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Amount             "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			sb.append("Print Time   " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
	 /*
	  * 购票多张
	  */
	 public static String printVouchers(JSONObject jsonObject) {
	 	// Multi-voucher layout: secret and serialno are parallel JSON arrays, printed one pair per
	 	// line.
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	// index holds the serial count and sets where the reverse loop starts.
	 	int index = 0;
	 	try {
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		sb.append("Order ID        "+ jsonObject.getString("order_id") + "\n");
	 		sb.append("********************************"+ "\n");
			sb.append("Product Name" + "\n");
	 		sb.append(jsonObject.getString("product_name") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Voucher No.     Password" + "\n"); 
	 		// secrets needs at least as many entries as serialnos, otherwise getString throws and
	 		// the text stops at that row.
	 		JSONArray secrets = jsonObject.getJSONArray("secret");
			 JSONArray serialnos = jsonObject.getJSONArray("serialno");
			 index = serialnos.length();
			 // Walks from the last index down to 0, so serials ["A","B","C"] print as C, B, A.
			 for(int i = index-1;i >= 0 ;i--){
				 sb.append(serialnos.getString(i)+"     "+secrets.getString(i) + "\n");
			 }
	 		sb.append("--------------------------------"+ "\n");
	 		// cnt is read as its own field, not derived from the array length.
	 		sb.append("Number             "+jsonObject.getString("cnt") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Amount             "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			sb.append("Print Time   " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
	 
	 /**
	  * Discount layout with order_id: the gross consume_money, the customer_discount line, then
	  * the net const_clearing_money.
	  */
	 public static String printDisscount(JSONObject jsonObject) {
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	try {
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		sb.append("Order ID            "+ jsonObject.getString("order_id") + "\n");
	 		sb.append("********************************"+ "\n");
	 		sb.append("Voucher No.        Password" + "\n"); 
	 		// serialno and secret are single strings here, not arrays.
	 		sb.append(jsonObject.getString("serialno")+"        "+jsonObject.getString("secret") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Total Amount       "+jsonObject.getString("currency_name")+" "+jsonObject.getString("consume_money") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		// Printed as given, with no currency prefix.
	 		sb.append("Preferential       "+jsonObject.getString("customer_discount") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Amount             "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			sb.append("Print Time   " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
	 /**
	  * Same as the discount layout except that Order ID comes from "id" and there is no
	  * Preferential line.
	  */
	 public static String printDisscountId(JSONObject jsonObject) {
	 	StringBuilder sb = new StringBuilder();
	 	sb.append("--------------------------------"+ "\n");
	 	try {
	 		sb.append("Use Time       "+jsonObject.getString("usedtime_day")+" "+jsonObject.getString("usedtime_hours_minute") + "\n");
	 		// Reads "id" because print only reaches here when order_id is absent.
	 		sb.append("Order ID            "+ jsonObject.getString("id") + "\n");
	 		sb.append("********************************"+ "\n");
	 		sb.append("Voucher No.        Password" + "\n"); 
	 		sb.append(jsonObject.getString("serialno")+"        "+jsonObject.getString("secret") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Total Amount       "+jsonObject.getString("currency_name")+" "+jsonObject.getString("consume_money") + "\n");
	 		sb.append("--------------------------------"+ "\n");
	 		sb.append("Amount             "+jsonObject.getString("currency_name")+" "+jsonObject.getString("const_clearing_money") + "\n");
	 		sb.append("********************************"+ "\n"); 
			sb.append("Print Time   " + TimeUtil.getnowtime());
	 	} catch (JSONException e) {
	 		e.printStackTrace();
	 	}
	        return sb.toString();
	 }
}
