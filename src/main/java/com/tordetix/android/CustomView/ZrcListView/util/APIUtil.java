package com.tordetix.android.CustomView.ZrcListView.util;

import android.os.Build;

/**
 * 系统API版本号工具类
 *
 */
public class APIUtil {

	/**
	 * 当前系统是否支持指定的API版本号
	 * 
	 * @param apiNo
	 * @return 当前系统API版本号不低于apiNo时为true
	 */
	public static boolean isSupport(int apiNo) {
		// For example isSupport(11) is true on API 11 and every later level.
		return android.os.Build.VERSION.SDK_INT >= apiNo;
	}

}
