/*
 * Plain holder for one list entry, filled attribute by attribute by ParseSSListXML and read by the
 * grid, the cache and the click handling. Getters return null only if a setter was passed null.
 * jumpType stays text and is parsed to a number only where it is compared.
 */
package com.drarivio;

/**
 * One promoted app or view of the list, held as strings. Every field starts non-null, as in
 * HViewItem.
 */
class SSItem {
	/**
	 * type is "app" or "view" as set by ParseSSListXML; jumpType is numeric text such as "2" or
	 * "4", and it decides how url is opened.
	 */
	private String id, type, name, jumpType, url;
	//图片地址及缓存名字
	private String picUrl, picName;
	//应用包名、版本及市场信息
	private String packageName, appVersion, marketName, marketPackage;

	/**
	 * An attribute missing from the XML leaves its field empty rather than null, which the
	 * parser's getType().equals check relies on.
	 */
	public SSItem() {
		id = "";
		type = "";
		name = "";
		jumpType = "";
		url = "";
		picUrl = "";
		picName = "";
		packageName = "";
		appVersion = "";
		marketName = "";
		marketPackage = "";
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getUrl() {
		return url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getPicName() {
		return picName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getMarketName() {
		return marketName;
	}

	public String getMarketPackage() {
		return marketPackage;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setMarketPackage(String marketPackage) {
		this.marketPackage = marketPackage;
	}
}
