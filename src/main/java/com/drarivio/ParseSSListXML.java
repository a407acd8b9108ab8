/*
 * A SAX handler that turns the server's list XML into SSItem objects and writes side data as it
 * goes. The attributes of ret go to messages stored through MbappComm.setMsg or to MbappComm's
 * static fields. Each c element becomes a config entry, and each a or v element creates an item
 * plus a cache record. An m element after an a may redirect that item to a url or a store. Side
 * effects stay even if the document later proves malformed, and getSLList returns null until
 * startDocument has run.
 */
package com.drarivio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ClassName: ParseSSListXML  
 * Description: Parsing the list xml, in the shape ParseHViewXML reads 
 */
class ParseSSListXML extends DefaultHandler{

	private Context context 				= null;
	
	private List<SSItem> mSLList 			= null;
	
	private SSItem sSItem 					= null;

	public ParseSSListXML(Context c) {
		super();
		context = c;
	}
	
	public List<SSItem> getSLList() {
		return mSLList;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list per document, so reusing the handler never mixes two answers.
		mSLList = new ArrayList<SSItem>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		if (qName.equalsIgnoreCase("ret"))
		{
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.getQName(i);
				String value = attributes.getValue(i);
				
				if (name.equalsIgnoreCase("tj")) {
					MbappComm.setMsg(context, "tj_url", value);
				} else if (name.equalsIgnoreCase("ch")) {
					MbappComm.setMsg(context, "tj_channel", value);
				} else if (name.equalsIgnoreCase("skey")) {
					MbappComm.setMsg(context, "skey", value);
				} else if (name.equalsIgnoreCase("did")) {
					MbappComm.setMsg(context, "did", value);
				} else if (name.equalsIgnoreCase("time")) {
					// ret is the root element, so its time is stored before any item's cache
					// record reads it as usedtime.
					MbappComm.currentTime = value;
				} else if (name.equalsIgnoreCase("cache")) {
					MbappComm.cacheTime = value;
				} else if (name.equalsIgnoreCase("title")) {
					MbappComm.spriteTitle = value;
				} else if (name.equalsIgnoreCase("tips")) {
					MbappComm.spriteTips = value;
				} else if (name.equalsIgnoreCase("flag")) {
					MbappComm.spriteFlag = value;
				} else if (name.equalsIgnoreCase("unreadtips")) {
					// Any value other than yes, in any case, turns the flag off.
					MbappComm.isShowUnreadTips = value.equalsIgnoreCase("yes");
				} else if (name.equalsIgnoreCase("unreadnums")) {
					MbappComm.isShowUnreadNums = value.equalsIgnoreCase("yes");
				}
			}
		}
		//config
		else if (qName.equalsIgnoreCase("c"))
		{
			// A missing key or value attribute passes null to setConfig; InitTest shows that an
			// empty value later reads back as the caller's default.
			MbappComm.setConfig(context, attributes.getValue("key"), attributes.getValue("value"));
		}
		//app or view
		else if (qName.equalsIgnoreCase("a") || qName.equalsIgnoreCase("v"))
		{
			// sSItem keeps pointing at the latest a or v element until the next one, which is how
			// a following m element reaches the item it modifies.
			sSItem = new SSItem();
			sSItem.setType(qName.equalsIgnoreCase("a") ? "app" : "view");
			
			for (int i = 0; i < attributes.getLength(); i++) {
				String name = attributes.getQName(i);
				String value = attributes.getValue(i);
				
				if (name.equalsIgnoreCase("id")) {
					sSItem.setId(value);
				} else if (name.equalsIgnoreCase("name")) {
					sSItem.setName(value);
				} else if (name.equalsIgnoreCase("pic")) {
					sSItem.setPicUrl(value);
				} else if (name.equalsIgnoreCase("vs")) {
					sSItem.setAppVersion(value);
				} else if (name.equalsIgnoreCase("package")) {
					sSItem.setPackageName(value);
				} else if (name.equalsIgnoreCase("jump")) {
					sSItem.setJumpType(value);
				} else if (name.equalsIgnoreCase("url")) {
					sSItem.setUrl(value);
				}
			}
			//图片名字为图片地址的MD5
			sSItem.setPicName(MbappComm.getMD5(sSItem.getPicUrl()));
			mSLList.add(sSItem);
			
			//添加缓存列表记录
			CacheItem cacheItem = new CacheItem();
			cacheItem.setId(sSItem.getId());
			cacheItem.setUsedtime(MbappComm.currentTime);
			cacheItem.setVersion(sSItem.getAppVersion());
			cacheItem.setPicName(sSItem.getPicName());
			// The record carries this load's time and the item's version; InitTest shows that
			// CacheManager keeps an earlier click for the same version but resets it when the
			// version changes.
			CacheManager.addCacheItem(sSItem.getId(), cacheItem);
		}
		else if (qName.equalsIgnoreCase("m"))
		{
			// only for apps that are not installed and do not already jump to a url
			if (sSItem != null && sSItem.getType().equals("app") && !MbappComm.isSetup(context, sSItem.getPackageName())
					&& Integer.parseInt(sSItem.getJumpType(), 10) != 4) {
				
				String marketUrl = attributes.getValue("url");
				String marketName = attributes.getValue("market");
				String marketPackage = attributes.getValue("p");
				// Missing attributes become empty strings so the equals checks below never meet
				// null.
				marketUrl = (marketUrl == null) ? "" : marketUrl;
				marketName = (marketName == null) ? "" : marketName;
				marketPackage = (marketPackage == null) ? "" : marketPackage;
				
				Intent localIntent = new Intent("android.intent.action.VIEW");
				localIntent.setData(Uri.parse(marketUrl));
				List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(localIntent, 0);
				// Nothing changes unless some activity can view the url. Then an empty p means a
				// plain url, and a non-empty p must also be launchable before the item switches to
				// the store.
				if (acts.size() > 0) {
					if (marketPackage.equals("")) {
						//it's url
						sSItem.setJumpType("4");
						sSItem.setUrl(marketUrl);
						sSItem.setMarketName("list");
					} else if (context.getPackageManager().getLaunchIntentForPackage(marketPackage) != null) {
						//it's market
						sSItem.setJumpType("4");
						sSItem.setUrl(marketUrl);
						sSItem.setMarketName(marketName);
						sSItem.setMarketPackage(marketPackage);
					}
				}
			}
		}
	}
}
