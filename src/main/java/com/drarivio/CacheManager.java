/*
 * Keeps a static map from app id to CacheItem, persisted as one "|"-joined string under a single
 * SharedPreferences key. loadCache rebuilds the map from that string, and addCacheItem merges new
 * records into it. updateCache drops entries whose used time plus MbappComm.cacheTime falls before
 * MbappComm.currentTime, remembers their picture names for isExpireImage, then rewrites the stored
 * string. Click state drives the grid's "new" badge and the new-app count that setNewNum pushes to
 * SSprite.
 */
package com.drarivio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 缓存管理类，操作缓存内容
 */
class CacheManager {
	
	private static String PREFERENCE_FILE_NAME = "DrariVioCache";
	
	//缓存列表数据记录
	private static Map<String, CacheItem> mapCacheMsg = new HashMap<String, CacheItem>();
	//缓存过期图片名字
	private static Set<String> setExpireMd5Msg = new HashSet<String>();
	
	/**
	 * The new-app count lives only in memory and is never written to preferences.
	 */
	private static int iNewNum = 0;

	
	/**
	 * 读取缓存内容
	 */
	public static void loadCache(Context context) {
		//清空现有记录
		mapCacheMsg.clear();
		
		// Stored text such as "a_100_0_1_x.png|b_200_1_1_y.png" yields two records, keyed "a" and
		// "b".
		String id_list = getIdListCache(context);
		//循环添加到缓存列表
		if(!id_list.equals("")) {
			// The pipe is escaped because split takes a regular expression.
			String[] list = id_list.split("\\|");
			String[] app_v;
			//循环列表
			for (int i=0;i<list.length;i++) {
				app_v = list[i].split("_");
				// Records with fewer than five fields are skipped and extra fields are ignored. A
				// repeated id keeps its last record.
				if(app_v.length>=5) {
					CacheItem cacheItem = new CacheItem();
					cacheItem.setId(app_v[0]);
					cacheItem.setUsedtime(app_v[1]);
					// Any value other than "1" leaves the item unclicked.
					if(app_v[2].equals("1")) {
						cacheItem.setClick(true);
					}
					cacheItem.setVersion(app_v[3]);
					cacheItem.setPicName(app_v[4]);
					mapCacheMsg.put(app_v[0], cacheItem);
				}
			}
		}
	}
	
	/**
	 * 更新缓存，判断是否时间过期
	 * 过期的记录从缓存列表中移除，其图片名字记入过期列表
	 */
	public static void updateCache(Context context) {
		//清空现有记录
		setExpireMd5Msg.clear();
		
		CacheItem item;
		// Removal goes through the iterator so entries can be dropped mid-loop without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<String, CacheItem>> it = mapCacheMsg.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CacheItem> entry =it.next();
			item = entry.getValue();
			
			long lCurrentTime = 0; //当前时间
			long lCacheTime = 0; //缓存过期时间
			long lUsedTime = 0; //缓存创建时间
			
			// An empty value counts as 0. A non-numeric value would throw NumberFormatException
			// from parseLong.
			if(!MbappComm.currentTime.equals("")) {
				lCurrentTime = Long.parseLong(MbappComm.currentTime, 10);
			}
			
			if(!MbappComm.cacheTime.equals("")) {
				lCacheTime = Long.parseLong(MbappComm.cacheTime, 10);
			}
			
			if(!item.getUsedtime().equals("")) {
				lUsedTime = Long.parseLong(item.getUsedtime(), 10);
			}
			
			// Example: used 1000, cache 500, current 1600 gives 1500 < 1600, so the entry expires.
			// At current 1500 it is kept, because the test is strict.
			if((lUsedTime+lCacheTime) < lCurrentTime) {
				setExpireMd5Msg.add(item.getPicName());
				it.remove();
			}
		}
		//更新缓存数据
		setCache(context);
	}
	
	/**
	 * 判断该图片的MD5是否属于过期MD5列表
	 */
	public static boolean isExpireImage(String picName) {
		return setExpireMd5Msg.contains(picName);
	}
	
	/**
	 * 保存缓存列表
	 */
	public static void setCache(Context context) {
		String idlist = "";
		Set<String> keyset = mapCacheMsg.keySet();
		// The join follows HashMap iteration order, not insertion order.
		for(String key : keyset) {
			if(!idlist.equals("")){
				idlist += "|";
			}
			idlist += mapCacheMsg.get(key).getListString();
		}
		setIdListCache(context, idlist);
	}
	
	/**
	 * 添加缓存列表记录
	 * 相同id的就更新记录
	 */
	public static void addCacheItem(String id, CacheItem item) {
		// For an existing id the passed item is not stored; its fields are copied in. The click
		// flag survives unless the version changed.
		if(mapCacheMsg.containsKey(id)) {
			updateCacheUsedtime(id, item.getUsedtime());
			updateCacheVersion(id, item.getVersion());
			updateCachePicName(id, item.getPicName());
		} else {
			mapCacheMsg.put(id, item);
		}
	}
	
	/**
	 * 在缓存列表内，该应用是不是已经点击过
	 */
	public static boolean isCacheClick(String id) {
		// Ids not in the map count as not clicked.
		return (mapCacheMsg.containsKey(id))?mapCacheMsg.get(id).getIsClick():false;
	}

	/**
	 * 更新缓存列表记录的使用时间
	 */
	private static void updateCacheUsedtime(String id, String usedtime) {
		if(mapCacheMsg.containsKey(id)) {
			mapCacheMsg.get(id).setUsedtime(usedtime);
		}
	}
	
	/**
	 * 更新点击状态
	 */
	public static void updateCacheClick(String id, boolean isClick) {
		if(mapCacheMsg.containsKey(id)) {
			boolean bclick = mapCacheMsg.get(id).getIsClick();
			if(bclick != isClick) {
				mapCacheMsg.get(id).setClick(isClick);
			}
		}
	}
	
	/**
	 * 得到最新应用数目
	 */
	public static int getNewNum() {
		return iNewNum;
	}
	
	/**
	 * 重新设置最新应用数目，并触发界面更新
	 */
	public static void setNewNum(Context context, int num) {
		iNewNum = num;
		//刷新view
		SSprite.getInstance().updateView();
	}
	
	/**
	 * 界面中的某应用被点击时的响应
	 */
	public static void clickGridApp(Context context, String id) {
		// Only the first click on an id lowers the count and saves. Repeat clicks change nothing.
		if(!isCacheClick(id)) {
			//更新缓存列表
			updateCacheClick(id, true);
			//设置最新应用数量
			iNewNum--;
			setCache(context);
		}
	}
	
	/**
	 * 更新版本号
	 */
	private static void updateCacheVersion(String id, String version) {
		if(mapCacheMsg.containsKey(id)) {
			String v = mapCacheMsg.get(id).getVersion();
			// The old version is compared before it is overwritten. A changed version resets the
			// click flag, so the app shows as new again.
			if(!version.equals(v)) {
				//更新点击状态
				updateCacheClick(id, false);
			}
			mapCacheMsg.get(id).setVersion(version);
		}
	}
	
	/**
	 * 更新缓存图片名字
	 */
	private static void updateCachePicName(String id, String picName) {
		if(mapCacheMsg.containsKey(id)) {
			mapCacheMsg.get(id).setPicName(picName);
		}
	}

	/**
	 * 得到SharedPreferences对象
	 */
	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * 得到本地缓存的列表id
	 */
	private static String getIdListCache(Context context) {
		return getSP(context).getString("click_id_list", "");
	}

	/**
	 * 设置本地缓存的idlist
	 */
	private static void setIdListCache(Context context, String idlist) {
		// commit writes synchronously before returning.
		getSP(context).edit().putString("click_id_list", idlist).commit();
	}

}
