/*
 * Collects report parameters in a HashMap, where a repeated key overwrites the earlier value. It
 * then sends the same map through either MbappComm.reportTj or HViewMsg.reportTj.
 */
package com.drarivio;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报的参数集合
 */
class Tj {
	private Map<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void reportTj(Context context) {
		MbappComm.reportTj(context, params);
	}

	public void reportHViewTj(Context context) {
		HViewMsg.reportTj(context, params);
	}
}
