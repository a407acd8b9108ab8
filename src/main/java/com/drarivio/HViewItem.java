/*
 * Plain holder for one overlay entry, with every value stored as a string. These cover identity,
 * type, jump target details, content, show and installed flags, and version. The constructor calls
 * clear, so no field starts as null. HViewMsg copies its jump fields into an SSItem and compares
 * its id and version against a newly received item to decide whether cached data is stale.
 */
package com.drarivio;

class HViewItem {
	private String id, type, jumpType, content;
	//根据jumpType确定url，content等信息
	private String url, packageName, marketName, marketPackage;
	//flag表示此项的正反提示
	private String flag, idlist;
	//是否显示、是否安装应用及版本
	private String isShow, isSetup, version;
	
	public HViewItem() {
		this.clear();
	}
	
	/**
	 * Most fields reset to empty strings. idlist resets to "0" and isShow to "no", the same
	 * defaults HViewMsg.loadMsgData uses when nothing is stored.
	 */
	public void clear() {
		id = "";
		type = "";
		jumpType = "";
		content = "";
		url = "";
		packageName = "";
		marketName = "";
		marketPackage = "";
		flag = "";
		idlist = "0"; //默认id为0
		isShow = "no";
		isSetup = "";
		version = "";
	}
	
	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getMarketName() {
		return marketName;
	}

	public String getMarketPackage() {
		return marketPackage;
	}

	public String getFlag() {
		return flag;
	}

	public String getIdlist() {
		return idlist;
	}

	public String getIsShow() {
		return isShow;
	}

	public String getIsSetup() {
		return isSetup;
	}

	public String getVersion() {
		return version;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setMarketPackage(String marketPackage) {
		this.marketPackage = marketPackage;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setIdlist(String idlist) {
		this.idlist = idlist;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public void setIsSetup(String isSetup) {
		this.isSetup = isSetup;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
