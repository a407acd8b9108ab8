/*
 * Lets the host learn how the overlay ended; HView passes its STATUS_CLICK or STATUS_CLOSE code.
 */
package com.drarivio;

/**
 * 浮层结束时的回调，由宿主应用实现
 */
public interface HViewListener {
	void onFinish(int statusCode);
}
