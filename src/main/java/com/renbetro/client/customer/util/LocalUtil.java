/*
 * Maps the language of the current configuration's locale to a code string from "1" to "4".
 */
package com.renbetro.client.customer.util;

import android.content.Context;

import java.util.Locale;

public class LocalUtil {

    /**
     * 根据系统语言返回对应的语言编号，未知语言按英文处理
     * @param context
     * @return
     */
    public static String getSource(Context context) {
        String result = "";

        Locale locale = context.getResources().getConfiguration().locale;
        // getLanguage drops the region, so every Chinese variant yields "1".
        String language = locale.getLanguage();
        if("zh".equals(language)){
            result = "1";
        }else if("en".equals(language)){
            result = "2";
        }else if("vi".equals(language)){
            result = "3";
        }else if("th".equals(language)){
            result = "4";
        }else {
            result = "2";
        }
        return result;
    }
}
