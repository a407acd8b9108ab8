/*
 * Singleton that starts the SDK. init stores the context and unit id and initialises SSprite and
 * MbappSL. initss then fills the app and device fields, replays the cached list on one thread and
 * fetches a fresh list on another; both parse through renderList into the shared mSLList. The
 * HView flow runs on HViewMsg state: loadHViewData posts ids and counters, stores the parsed
 * result and sets isUsed to "no" or "failed". showHView later reads isUsed to decide whether to
 * open HView or to call the listener with 10001 and fetch again. Two boolean flags record that the
 * grid or web view was requested, until the lock methods reset them.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * @ClassName: MbappSS 
 * @Description: singleton pattern
 *  Cells - Operation
 *  List - Operation
 */
class MbappSS {
	
	
	//*********************************************************************
	//*
	/*	Fields  */
	//*
	//*********************************************************************
	
	private static MbappSS				mbappSS = null;
	
	//Context
	private Context						sContext	= null;
	
	// The name of the file to store the ss settings
		private String 				PREFERENCE_FILE_NAME 		= "DrariVio";
	
	/*	Utility	*/
	private String 						mPackageName				= "";
	private String 						mVersionCode				= "";
	private String 						mChannel					= "";
	private String  					mLanguage					= "";
	private String  					mCountry						= "";

	private List<SSItem> 				mSLList 			= new ArrayList<SSItem>();
	
	private boolean						showAppGridView 			= false;
	private boolean						showWebView 				= false;
	
	//////////////////////////////////////////////////////////////////////
	//////Singleton 
	
	public static synchronized MbappSS getInstance() {
		// Creation happens inside the synchronized getInstance, so concurrent first calls still
		// share one instance.
		if (mbappSS == null) {
			mbappSS = new MbappSS();
	    }
	    return mbappSS;
	}
	
	public void init(Activity activity, String unitId) {
		
		// The Activity is kept as the stored context for as long as the singleton lives.
		sContext = activity;
		MbappComm.mUnitId = unitId;
		
		//init the sprite
		SSprite.getInstance().init(activity);
		
		//init the list
		MbappSL.getInstance().init(activity);
			
		//init cells
		initss(activity);

	}

	/*
	 * initss
	 */
	public void initss(final Activity sActivity) {
	
		// Fetched once on the calling thread and captured by both loader threads, which read and
		// write the same "smartlist" key.
		final SharedPreferences sp = getSP(sActivity);
		
		//init utility
		mPackageName = MbappComm.getPackageName(sActivity);
		// These fields are set before either thread starts, so both request builders see them;
		// loadHViewData reads the same fields, so it relies on initss having run first.
		mVersionCode = MbappComm.getVersionCode(sActivity);
		mChannel = MbappComm.getCellsChannel(sActivity);
		mLanguage = MbappComm.getLanguage(sActivity);
		mCountry = MbappComm.getCountry(sActivity);
		
		//CacheManager load the cache list
		CacheManager.loadCache(sActivity);
		
		
		//set the old list
		Thread loadSSList = new Thread() {
			// Replays the last saved response so a list exists before the network answers;
			// renderList writes mSLList, which is then handed to MbappSL.
			public void run() {
				try {

					//get the old list
	    			String cacheList = sp.getString("smartlist", "");
	    			
	    			//render the old list
	    			if(!cacheList.equals("")) {

		    			renderList(sActivity, cacheList);
		    			// Passes the field, not the return value; if parsing threw, the field is
		    			// null at this point.
		    			MbappSL.getInstance().setList(sActivity, mSLList);
	    			}
	    			
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
			}
		};
		loadSSList.start();
		
		//get new list
		Thread loadSSxmlList = new Thread() {
			public void run() {
				try {

					//init
					HttpResult mHttpResult = new HttpResult();
					
				    // Parameters carry app and channel identity, locale, SDK version, the stored
				    // skey and did, the unit id, a device id and the OS API level.
				    Map<String, String> params = new HashMap<String, String>();
		    		params.put("p", mPackageName);
		    		params.put("v", mVersionCode);
		    		params.put("m", mChannel);
		    		params.put("hl", mLanguage);
		    		params.put("re", mCountry);	
		    		params.put("sdk", MbappComm.sdkVersion);	
		    		params.put("skey", MbappComm.getSkey(sActivity));
		    		params.put("did", MbappComm.getDId(sActivity));
		    		params.put("uid", MbappComm.mUnitId);
		    		params.put("devid", DevicesId.id());
		    		params.put("osapi", Build.VERSION.SDK_INT+"");
		    		
		    		// The timestamps around the POST give the elapsed time that is reported at the
		    		// end.
		    		mHttpResult.clearCache();
					mHttpResult.loadBeginTime = System.currentTimeMillis();
		    		
		    		// The base address can be overridden with the drarivio.server system property;
		    		// an empty returned string is treated as a failed request below.
		    		String strList = MbappComm.POST(System.getProperty("drarivio.server", "http://api.sdk-host.example") + "/cells/data.php", params, mHttpResult);
		    		
		    		mHttpResult.loadEndTime = System.currentTimeMillis();
		    		
					
					// There are three outcomes: a parsed list is saved and applied; a parse
					// failure falls back to the cache; an empty response also falls back to the
					// cache.
					if(!strList.equals("")) {
						
						List<SSItem> newList = renderList(sActivity, strList);
						
						// renderList returns null when parsing threw, so the raw XML is saved as
						// the new "smartlist" only after it parsed; the next start parses it
						// again.
						if (newList != null) {
							
							//save the list
		    		    	sp.edit().putString("smartlist", strList).commit();
		    		    	
		    		    	//set the list
		    		    	MbappSL.getInstance().setList(sActivity, newList);
		    		    	
		    		    	//update the cache
		    		    	CacheManager.updateCache(sActivity);
		    		    	
		    		    	//clear image cache
		    		    	MbappSL.getInstance().clearImageCache();
							
						} else // getSlList failed, get the old list
						{
							// Same cache replay as the startup thread, so a failed fetch still
							// leaves the last good list in place.
							String cacheList = sp.getString("smartlist", "");
					    	if(!cacheList.equals("")) {

					    		renderList(sActivity, cacheList);
					    		MbappSL.getInstance().setList(sActivity, mSLList);
					    	}
						}
						
					}
					else
					{
						//get xml list failed, get the old list
						String cacheList = sp.getString("smartlist", "");
				    	if(!cacheList.equals("")) {

				    		renderList(sActivity, cacheList);
				    		MbappSL.getInstance().setList(sActivity, mSLList);
				    	}
					}
					
					//report
					Tj t = new Tj();
					t.put("type", "initsdk");
					t.put("code", mHttpResult.statusCode+"");
					// Elapsed milliseconds, clamped to 0 if the end time is earlier than the
					// start; for example, begin 1000 and end 1350 give "350".
					t.put("time", (mHttpResult.loadEndTime >= mHttpResult.loadBeginTime ? mHttpResult.loadEndTime - mHttpResult.loadBeginTime : 0)+"");
					t.put("newnum", CacheManager.getNewNum()+"");
					t.reportTj(sActivity);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadSSxmlList.start();

		//HView
		HViewMsg.loadMsgData(sActivity);
		// Stored HView state is loaded first; the fetch is skipped while isUsed is "no", meaning
		// fetched data has not yet been taken by showHView.
		if(!HViewMsg.getIsUsed().equals("no")) {
			loadHViewData(sActivity);
		}
	}
	
	public void loadHViewData(final Activity sActivity) {
		
		// updateStartNum runs before the request is built, so the startNum sent below already
		// reflects it.
		HViewMsg.updateStartNum(sActivity);
		
		//get new list
		Thread loadMsg = new Thread() {
			public void run() {
				try {

					HttpResult httpResult = new HttpResult();
					
					//init
				    Map<String, String> hparams = new HashMap<String, String>();
				    hparams.put("p", mPackageName);
				    hparams.put("v", mVersionCode);
				    hparams.put("m", mChannel);
				    hparams.put("hl", mLanguage);
				    hparams.put("re", mCountry);	
				    hparams.put("sdk", MbappComm.sdkVersion);	
				    hparams.put("skey", HViewMsg.getSkey(sActivity));
				    hparams.put("did", HViewMsg.getDId(sActivity));
				    hparams.put("uid", MbappComm.mUnitId);
				    hparams.put("devid", DevicesId.id());
				    hparams.put("osapi", Build.VERSION.SDK_INT + "");
				    
				    // HView-specific fields: current id and version, install state, id list, and
				    // the start, show, last-show and click counters.
				    hparams.put("id", HViewMsg.getId());
				    hparams.put("idvs", HViewMsg.getIdVersion());
				    hparams.put("setup", HViewMsg.getIsSetup());
				    hparams.put("idlist", HViewMsg.getIdlist());
				    hparams.put("startNum", HViewMsg.getStartNum()+"");
				    hparams.put("showNum", HViewMsg.getShowNum()+"");
				    hparams.put("lastShowNum", HViewMsg.getLastShowNum()+"");
				    hparams.put("clickNum", HViewMsg.getClickNum()+"");
				    
				    // test=1 is added only when init was called with isTestMode true.
				    if(MbappComm.isTestMode)
				    	hparams.put("test", "1");
				    
				    httpResult.clearCache();
				    httpResult.loadBeginTime = System.currentTimeMillis();
				    
					String strHViewMsg = MbappComm.POST(System.getProperty("drarivio.server", "http://h.sdk-host.example") + "/h5/h5.php", hparams, httpResult);
					
					httpResult.loadEndTime = System.currentTimeMillis();
	    		
	    			HViewItem item = null; 
					
	    			// A parse exception is caught here so item becomes null; the flow then still
	    			// marks the state and sends the report.
	    			try {
						if (!strHViewMsg.equals("")) {
		    		    	
		    		    	item = HViewMsg.renderList(sActivity, strHViewMsg);
		    			  }
					} catch (Exception e) {
						item = null;
						e.printStackTrace();
					}
				
		    		//update idlsit
		    		if(item != null) {
		    			
		    			// On success, flag, idlist and isShow are stored and isUsed becomes "no",
		    			// so the next showHView can use them; any failure sets "failed", which
		    			// makes showHView fetch again.
		    			HViewMsg.isUpdateFlag = true;
		    			
		    			HViewMsg.setHViewMsg(sActivity, "flag", item.getFlag());
		    			HViewMsg.setHViewMsg(sActivity, "idlist", item.getIdlist());
		    			HViewMsg.setHViewMsg(sActivity, "isShow", item.getIsShow());
		    			
		    			// get data success
		    			HViewMsg.setIsUsed(sActivity, "no");
		    		}
		    		else {
		    			//get data failed
		    			HViewMsg.setIsUsed(sActivity, "failed");
		    		}
		    		
		    		//update cache
		    		if(HViewMsg.isUpdateCache(item)) {
		    			
		    			//update the message
		    			HViewMsg.isUpdateMsg = true;
		    			
		    			// The raw response is stored only when isUpdateCache accepts the item, and
		    			// the counters are cleared so they start again for the new content.
		    			HViewMsg.setHViewMsg(sActivity, "hview", strHViewMsg);
		    			
		    			//clear the nums
						HViewMsg.clearNum(sActivity);
		    		}
		    		
		    		
		    		Tj t = new Tj();
		    		t.put("type", "inithview");
					t.put("code", httpResult.statusCode+"");
					// id and idvs are reported only when parsing produced an item.
					if(item != null){
						t.put("id", item.getId());
						t.put("idvs", item.getVersion());
					}
					t.put("time", (httpResult.loadEndTime >= httpResult.loadBeginTime ? httpResult.loadEndTime - httpResult.loadBeginTime : 0)+"");
					t.reportHViewTj(sActivity);
					
	    		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		loadMsg.start();
	}

	
	/* 
	 * getSLList
	 */
	public List<SSItem> getSLList() {
		return mSLList;
	}
	
	
	/*
	 * renderList
	 */
	public synchronized List<SSItem> renderList (Context context, String xmlList)
	{
		// Empty input skips parsing and returns whatever mSLList already holds.
		if (! xmlList.equals("")) {

			// The method is synchronized on the instance, so the two loader threads never parse at
			// once; each successful parse replaces mSLList.
			StringReader xml = new StringReader(xmlList);
			InputSource source = new InputSource(xml);

			try {
						
					ParseSSListXML handler = new ParseSSListXML(context);
					SAXParserFactory saxParserFactory = SAXParserFactory
							.newInstance();

					// do not resolve external entities where the parser supports it
					try {
						// These are the standard SAX feature URIs; a parser that rejects them
						// throws, and that is ignored so parsing still goes ahead.
						saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
					}

					SAXParser saxParser;

					saxParser = saxParserFactory.newSAXParser();
					saxParser.parse(source, handler);

					//get the list
					mSLList = handler.getSLList();
							
							
			} catch (Exception e) {
					
					// Any parse failure leaves mSLList null, and callers treat the null return as
					// the failure signal.
					mSLList = null;
					e.printStackTrace();
			} 
				
		}
		return mSLList;
	}
	
	/**
	 * getSP
	 */
	public SharedPreferences getSP(Context context) {

		// recover the list
		return context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);

	}
	
	//////////////////////////////////////////////////////////////////////
	//////Funcs 
	
	public void showGrid(Context context, String spriteTitle) {
		// The title is stored in MbappComm before handing off to the one-argument showGrid.
		MbappComm.spriteTitle = spriteTitle;
		showGrid(context);
	}
	
	public void showGrid(Context context) {
	
		//set the value 
		showAppGridView = true;
		
		// showAppGridView is set before the activity starts; lockAppGridView clears it.
		Intent intent = new Intent();
        intent.setClass(context, AppGridView.class);
        context.startActivity(intent);
	}
	
	public void showHView(final Activity context, HViewListener l) {
		
		HViewMsg.setHViewListener(l);
		
		HViewMsg.loadMsgData(context);
		
		// "no" means fresh data is waiting. It is marked "yes" at once and HView opens only when
		// isShow is true and the app is not installed; otherwise the listener gets 10001 and a new
		// fetch starts.
		if(HViewMsg.getIsUsed().equals("no")) {
			
			HViewMsg.setIsUsed(context, "yes");
			
			if(HViewMsg.getIsShow() && HViewMsg.getIsSetup().equalsIgnoreCase("no")){

				//show the hview
				Intent intent = new Intent();
		        intent.setClass(context, HView.class);
		        context.startActivity(intent);
		        
		        //update the show num
				HViewMsg.updateShowNum(context);
			}
			else
			{
				HViewMsg.runHViewListener(context, 10001);
				
				//load data
				loadHViewData(context);
			}
			
		}else{
			// The data was already used or the last fetch failed; only the "failed" case starts
			// another fetch.
			HViewMsg.runHViewListener(context, 10001);
			
			if(HViewMsg.getIsUsed().equals("failed")) {
				//retry
				loadHViewData(context);
			}
		}
		
		
	}

	public void showWebView(Context context,Intent intent, String url) {
	
		//set the value 
		showWebView = true;
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);   

		// A caller may pass a prepared intent; its extras gain "url" and its target class is
		// replaced by Webview.
		if(intent == null)
			intent = new Intent();
		
		intent.putExtras(bundle);  
        intent.setClass(context, Webview.class);
        context.startActivity(intent);
	}
	
	public void spriteButtonResume(SpriteButtonListener sl) {
		
		SSprite.getInstance().spriteButtonResume(sl);
	}
	
	public void spriteButtonPause() {
		
		SSprite.getInstance().spriteButtonPause();
	}
	
	public void clickSpriteButton(Context context) {
		
		SSprite.getInstance().clickSpriteButton(context);
	}
	
	public boolean isShowAppGridView() {
		
		return showAppGridView;
	}
	
	/**
	 * The lock methods reset the request flags set by showGrid and showWebView.
	 */
	public void lockAppGridView() {
		
		showAppGridView = false;
	}
	

	public boolean isShowWebView() {
		
		return showWebView;
	}
	
	public void lockWebView() {
		
		showWebView = false;
	}
	
}
