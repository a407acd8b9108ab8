/*
 * Hashes the joined Build fields with MbappComm.getMD5, so devices reporting the same values share
 * one id.
 */
package com.drarivio;

import android.os.Build;

/**
 * 不需要Context的设备标识，由设备的硬件信息得出
 */
class DevicesId {
	public static String id() {
		return MbappComm.getMD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
	}
}
