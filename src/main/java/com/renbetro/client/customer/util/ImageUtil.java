/*
 * Shared image-loader options that cache in memory and on disk, follow EXIF rotation and decode to
 * RGB_565, which halves memory against ARGB_8888 but drops alpha.
 */
package com.renbetro.client.customer.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtil {

	/**
	 * 图片显示选项：内存和磁盘缓存
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
}
