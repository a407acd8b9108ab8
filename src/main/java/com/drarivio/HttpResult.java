/*
 * Mutable holder for one HTTP call's status code, load start and end times and gzip flag.
 * clearCache resets all four to zero or false.
 */
package com.drarivio;

class HttpResult {
	public int statusCode;
	public long loadBeginTime;
	public long loadEndTime;
	public boolean isGzip;
	public HttpResult(){
		this.statusCode = 0;
		this.loadBeginTime = 0;
		this.loadEndTime = 0;
		this.isGzip = false;
	}
	public void clearCache(){
		this.statusCode = 0;
		this.loadBeginTime = 0;
		this.loadEndTime = 0;
		this.isGzip = false;
	}
}
