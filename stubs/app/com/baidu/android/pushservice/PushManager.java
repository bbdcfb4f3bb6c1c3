// Stand-in for the push service's PushManager (com.baidu.android.pushservice). It registers
// nowhere: it only keeps the tags the app sets for this device.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final Set<String> sTags = new LinkedHashSet<String>();

    public static synchronized void setTags(Context context, List<String> tags) {
        sTags.addAll(tags);
        Log.d(TAG, "tags " + sTags);
    }

    public static synchronized void delTags(Context context, List<String> tags) {
        sTags.removeAll(tags);
        Log.d(TAG, "tags " + sTags);
    }
}
