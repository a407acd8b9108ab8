/*
 * Holds overlay state in static fields backed by the "DrariVioHView" preferences file. That state
 * covers start, show and click counters, the flag, idlist and isShow strings, and the current
 * overlay item parsed from the cached "hview" XML. loadMsgData must run before the getters, since
 * several fields stay null until then. The class also builds an SSItem for the jump, decides by id
 * and version whether received data replaces the cache, and posts statistics on a background
 * thread.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * H浮层记录，数据，操作等等信息
 */
class HViewMsg {
	//缓存文件名
	private static String PREFERENCE_HVIEW_FILE_NAME = "DrariVioHView";
	
	//浮层信息记录
	private static int iStartNum = 0;//启动次数
	/**
	 * Incremented and saved by updateShowNum.
	 */
	private static int iShowNum = 0;//显示次数
	/**
	 * Together with iStartNum, this lets callers count launches since the overlay was last shown.
	 */
	private static int iLastShowNum = 0;//最后一次显示时的启动次数
	private static int iClickNum = 0;//点击次数
	
	/**
	 * Reset to false by loadMsgData. While true, updateClickNum leaves the click count unchanged.
	 */
	public static boolean isUpdateMsg = false;
	public static boolean isUpdateFlag = false;
	
	//浮层信息
	private static String flag, idlist, isShow;
	private static HViewItem hViewItem;
	
	private static String isUsed; //浮层是否可用
	
	//浮层操作监听
	public static HViewListener hViewListener = null;
	
	/**
	 * 读取原有数据
	 */
	public static void loadMsgData(Context context) {
		iStartNum = getIntHViewMsg(context, "startNum", 0);
		iShowNum = getIntHViewMsg(context, "showNum", 0);
		iLastShowNum = getIntHViewMsg(context, "lastShowNum", 0);
		iClickNum = getIntHViewMsg(context, "clickNum", 0);
		flag = getHViewMsg(context, "flag", "");
		// getHViewMsg also maps a stored empty string to these defaults.
		idlist = getHViewMsg(context, "idlist", "0"); //默认id为0
		isShow = getHViewMsg(context, "isShow", "no");
		isUsed = getHViewMsg(context, "isUsed", "");
		
		//解析数据
		hViewItem = null;
		String cacheList;
		// A failed or empty parse leaves hViewItem null, so the item getters fall back to "0" or
		// an empty string.
		try{
			cacheList = getHViewMsg(context, "hview", "");
			if(!cacheList.equals("")){
				hViewItem = renderList(context, cacheList);
			}
		}catch(Exception e){
			hViewItem = null;
			e.printStackTrace();
		}
		
		isUpdateMsg = false;
		isUpdateFlag = false;
	}

	/**
	 * 浮层监听事件，回调
	 */
	public static void setHViewListener(HViewListener l) {
		hViewListener = l;
	}
	/**
	 * 根据状态码运行监听回调
	 */
	public static void runHViewListener(Activity context, int statusCode) {
		if(hViewListener!=null) {
			hViewListener.onFinish(statusCode);
		}
	}
	
	/**
	 * 浮层是否可用
	 */
	public static String getIsUsed() {
		return isUsed;
	}
	public static void setIsUsed(Context context, String b) {
		setHViewMsg(context, "isUsed", b);
	}

	/**
	 * 获取启动计数
	 */
	public static int getStartNum() {
		return iStartNum;
	}
	
	/**
	 * 增加启动计数
	 */
	public static void updateStartNum(Context context) {
		iStartNum++;
		//缓存计数
		setIntHViewMsg(context, "startNum", iStartNum);
	}
	
	/**
	 * 获取显示计数
	 */
	public static int getShowNum() {
		return iShowNum;
	}
	
	/**
	 * 增加显示计数
	 */
	public static void updateShowNum(Context context) {
		iShowNum++;
		//缓存计数
		setIntHViewMsg(context, "showNum", iShowNum);
		// Records the current start count at display time, so a later start count minus this value
		// gives launches since the last show.
		iLastShowNum = iStartNum;
		//缓存最后一次显示时的启动计数
		setIntHViewMsg(context, "lastShowNum", iLastShowNum);
	}
	
	/**
	 * 获取最后一次显示时的启动计数
	 */
	public static int getLastShowNum() {
		return iLastShowNum;
	}
	
	/**
	 * 获取点击计数
	 */
	public static int getClickNum() {
		return iClickNum;
	}
	
	/**
	 * 增加点击计数
	 */
	public static void updateClickNum(Context context) {
		// Clicks are not counted while isUpdateMsg is set.
		if(!isUpdateMsg) {
			iClickNum++;
			//缓存计数
			setIntHViewMsg(context, "clickNum", iClickNum);
		}
	}
	
	/**
	 * 清空两个计数
	 */
	public static void clearNum(Context context) {
		// Only the stored values are zeroed. iShowNum and iClickNum keep their old values in
		// memory until loadMsgData runs again.
		setIntHViewMsg(context, "showNum", 0);
		setIntHViewMsg(context, "clickNum", 0);
	}
	
	/**
	 * 获得ID
	 */
	public static String getId() {
		// "0" with no overlay item matches the default idlist value.
		return (hViewItem==null)?"0":hViewItem.getId();
	}
	
	/**
	 * 获得IDlist
	 */
	public static String getIdlist() {
		return idlist;
	}
	public static void setIdlist(String list) {
		idlist = list;
	}
	
	/**
	 * 获得IDVersion
	 */
	public static String getIdVersion() {
		return (hViewItem==null)?"":hViewItem.getVersion();
	}
	
	/**
	 * 是否安装
	 */
	public static String getIsSetup() {
		return (hViewItem==null)?"":hViewItem.getIsSetup();
	}
	
	/**
	 * 是否显示
	 */
	public static boolean getIsShow() {
		// Only the exact string "yes" counts as shown. isShow is null until loadMsgData runs.
		return isShow.equals("yes");
	}
	
	/**
	 * 得到浮层正反标志
	 */
	public static String getFlag() {
		return flag;
	}
	
	/**
	 * 获取内容
	 */
	public static String getContent() {
		return (hViewItem==null)?"":hViewItem.getContent();
	}
	
	/**
	 * 返回执行跳转的应用消息
	 * 
	 * @return	返回MobCells服务器端返回的应用消息
	 */
	public static SSItem getSSItem() {
		// Without a parsed overlay there is no jump target.
		if(hViewItem==null) {
			return null;
		}
		SSItem item = new SSItem();
		item.setType(hViewItem.getType());
		item.setId(hViewItem.getId());
		item.setJumpType(hViewItem.getJumpType());
		item.setUrl(hViewItem.getUrl());
		item.setAppVersion(hViewItem.getVersion());
		item.setPackageName(hViewItem.getPackageName());
		item.setMarketName(hViewItem.getMarketName());
		item.setMarketPackage(hViewItem.getMarketPackage());
		
		return item;
	}
	
	/**
	 * 判断数据是否更新
	 * 
	 * @param item	服务器返回的浮层对象
	 * @return		是否更新数据
	 */
	public static boolean isUpdateCache(HViewItem item) {
		// Example: cached id "5" version "1" against new id "5" version "2" gives true. The same
		// id and version give false, a different id gives true, and a null item gives false.
		boolean isUpdate = false;
		if(item != null) {
			if(hViewItem==null) {
				isUpdate = true;
			} else {
				if(item.getId().equals(hViewItem.getId())) {
					if(!item.getVersion().equals(hViewItem.getVersion())) {
						isUpdate = true;
					}
				} else {
					isUpdate = true;
				}
			}
		}
		return isUpdate;
	}
	
	/**
	 * 解析xml数据
	 */
	public static HViewItem renderList(Context context, String xmlList){
		HViewItem item = null;
		if(!xmlList.equals("")){
			StringReader xml = new StringReader(xmlList);
			InputSource source = new InputSource(xml);
			try{
				ParseHViewXML handler = new ParseHViewXML(context);
				SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
				//禁止解析外部实体，不支持这些特性的解析器则忽略
				try{
					saxparserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxparserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}catch(Exception ignored){
				}
				SAXParser saxparser = saxparserfactory.newSAXParser();
				// Parse errors are caught below, and the method then returns null.
				saxparser.parse(source, handler);
				
				item = handler.getHViewItem();
			}catch(Exception e){
				item = null;
				e.printStackTrace();
			}
		}
		return item;
		
	}
	
	/**
	 * 得到从MobCells管理后台设置的tjUrl
	 */
	private static String getTjUrl(Context context) {
		return getHViewSP(context).getString("tj_url", "");
	}
	
	/**
	 * 得到默认KEY
	 */
	public static String getSkey(Context context) {
		// A missing key and a stored empty string both fall back to the same fixed default.
		String skey = getHViewSP(context).getString("skey", "12345678");
		if(skey.equals("")) {
			skey = "12345678";
		}
		return skey;
	}
	
	/**
	 * 得到did
	 */
	public static String getDId(Context context) {
		String did = getHViewSP(context).getString("did", "12345678");
		if(did.equals("")) {
			did = "12345678";
		}
		return did;
	}
	
	/**
	 * 得到从MobCells管理后台设置的tjChannel
	 */
	private static String getTjChannel(Context context) {
		// A missing or empty channel falls back to a fixed default name.
		String ch = getHViewSP(context).getString("tj_channel", "googleplay");
		if(ch.equals("")) {
			ch = "googleplay";
		}
		return ch;
	}
	
	/**
	 * 浮层数据计数统计上报
	 */
    public static void reportTj(Context context, final Map<String, String> params) {
    	final String tjUrl = getTjUrl(context);
    	
    	// With no statistics URL configured, nothing is sent and params is left untouched.
    	if(!tjUrl.equals("")) {
    		//判断APP信息是否已经读取
    		if(MbappComm.mPackageName.equals("")) {
    			MbappComm.initAppInfo(context);
    		}
    		//完善上报参数
			params.put("ch", getTjChannel(context));
			params.put("p", MbappComm.mPackageName);
			params.put("v", MbappComm.mVersionCode);
			params.put("hl", MbappComm.mLanguage);
			params.put("re", MbappComm.mCountry);
			params.put("sdk", MbappComm.sdkVersion);
			params.put("skey", getSkey(context));
			params.put("did", getDId(context));
			params.put("uid", MbappComm.mUnitId);
			params.put("devid", DevicesId.id());
			params.put("osapi", ""+Build.VERSION.SDK_INT);
			
			//上报
			new Thread() {
    			@Override
    			public void run() {
    				try{
    					MbappComm.POST(tjUrl, params, new HttpResult());
    				}catch (Exception e){
    					e.printStackTrace();
    				}
    			}
    		}.start();
    	}
    	
    }
    
    
	/**
	 * 得到SharedPreferences对象
	 */
	private static SharedPreferences getSharedPreferences(Context context, String FILE_NAME) {
		return context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}
	/**
	 * 得到浮层的SharedPreferences对象
	 */
	private static SharedPreferences getHViewSP(Context context) {
		return getSharedPreferences(context, PREFERENCE_HVIEW_FILE_NAME);
	}
	
	/**
	 * 获取浮层缓存
	 */
	public static String getHViewMsg(Context context, String key, String defaultValue) {
		String value = getHViewSP(context).getString(key, defaultValue);
		// An empty stored string is treated as absent, so callers never see "" unless that is the
		// default.
		if(value.equals("")) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * 设置缓存
	 */
	public static void setHViewMsg(Context context, String key, String value) {
		// Null is saved as an empty string, which getHViewMsg reads back as the caller's default.
		if(value==null) {
			value = "";
		}
		getHViewSP(context).edit().putString(key, value).commit();
	}
	

	/**
	 * 获取int型缓存数据
	 */
	public static int getIntHViewMsg(Context context, String key, int defaultValue) {
		return getHViewSP(context).getInt(key, defaultValue);
	}

	/**
	 * 设置int型缓存
	 */
	public static void setIntHViewMsg(Context context, String key, int value) {
		getHViewSP(context).edit().putInt(key, value).commit();
	}
}
