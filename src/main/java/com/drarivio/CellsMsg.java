/*
 * Public entry point that forwards configuration lookups unchanged to MbappComm.getConfig.
 */
package com.drarivio;

import android.app.Activity;

/**
 * 外部调用获取配置信息类
 */
public class CellsMsg {
	
	public static String getConfig(Activity activity, String key, String defaultValue) {
		return MbappComm.getConfig(activity, key, defaultValue);
	}
}
