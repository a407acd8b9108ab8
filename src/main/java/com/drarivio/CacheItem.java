/*
 * Holds one cached app record: id, last-used time, version, picture name and a clicked flag. It
 * serializes the record to the underscore-joined string that CacheManager stores and reads back by
 * field position.
 */
package com.drarivio;

/**
 * 缓存列表的一条记录
 */
class CacheItem {
	private String id;
	private String usedtime;
	private String version;
	private String picName;
	private boolean isClick;
	
	/**
	 * Every field starts as an empty string, so getListString never writes "null".
	 */
	public CacheItem() {
		this.id = "";
		this.usedtime = "";
		this.version = "";
		this.picName = "";
		this.isClick = false;
	}
	
	/**
	 * 格式：id_使用记录_点击记录_版本号_图片名字
	 */
	public String getListString() {
		// For example, id "7", used time "1000", clicked, version "2" and picture "a.png" give
		// "7_1000_1_2_a.png". An underscore inside any field would shift the positions
		// CacheManager parses.
		return this.id+"_"+this.usedtime+"_"+(isClick?"1":"0")+"_"+this.version+"_"+this.picName;
	}

	public String getId() {
		return id;
	}

	public String getUsedtime() {
		return usedtime;
	}

	public String getVersion() {
		return version;
	}

	public String getPicName() {
		return picName;
	}

	public boolean getIsClick() {
		return isClick;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUsedtime(String usedtime) {
		this.usedtime = usedtime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}
	
	
}
