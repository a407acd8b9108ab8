/*
 * Gathers app and device identity, keeps key/value settings in two private SharedPreferences
 * files, and sends statistics over HTTP. initAppInfo fills the static m* fields from the
 * PackageManager and the current locale. reportTj runs initAppInfo lazily while mPackageName is
 * still empty, merges those fields with stored values such as skey, did and tj_channel into the
 * caller's map, and posts the map on a new thread to the stored tj_url. Stored market packages and
 * URL templates drive jumpMarket, while onClick routes an SSItem by its numeric jump type to a web
 * view, the browser or a market. GET and POST both use readLines to read response bodies.
 */
package com.drarivio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static-only helper. Every field is process-wide and shared by all callers, so the m* fields hold
 * real values only after initAppInfo has run.
 */
class MbappComm {
	/**
	 * Sent as the uid parameter by reportTj, and empty until something assigns it.
	 */
	public static String mUnitId = "";
	public static boolean isTestMode = false;
	
	/**
	 * Filled by initAppInfo. reportTj treats an empty mPackageName as the sign that initialization
	 * has not run yet.
	 */
	public static String mPackageName = "";
	public static String mVersionCode = "";
	public static String mChannel = "";
	public static String mLanguage = "";
	public static String mCountry = "";
	private static Map<String, String> mapAppVersion = new HashMap<String, String>();
	public static String spriteTitle = "Top New App";
	public static String spriteTips = "";
	public static String spriteFlag = "";
	public static boolean isShowUnreadTips = true;
	public static boolean isShowUnreadNums = true;
	public static String currentTime = "";
	public static String cacheTime = "";
	/**
	 * URL template whose placeholder token is replaced by the package id in jumpMarket. It is used
	 * when neither stored market package is installed.
	 */
	public static String defaultMarketProtocol = "market://details?id=dafei";
	/**
	 * Sent as the sdk parameter in every statistics report.
	 */
	public static String sdkVersion = "1.3";

	public static String getPackageName(Context sContext) {
        return sContext.getPackageName();
    }
    
    public static String getVersionCode(Context sContext) {
        PackageManager sPManager = sContext.getPackageManager();
        PackageInfo sPInfo = null;
        try {
                sPInfo = sPManager.getPackageInfo(sContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        // versionCode is turned into its decimal string, so 42 becomes "42".
        return sPInfo.versionCode + "";
    }
    
    /**
     * Reads the DRARIVIO_CHANNEL meta-data string from the manifest. Any exception, including one
     * caused by absent meta-data, is swallowed and leaves the empty string, but the Bundle lookup
     * itself can still return null when only that key is missing.
     */
    public static String getCellsChannel(Context sContext) {
        String DRARIVIO_CHANNEL = "";
        try {
                ApplicationInfo ai = sContext.getPackageManager().getApplicationInfo(
                                sContext.getPackageName(), PackageManager.GET_META_DATA);
                DRARIVIO_CHANNEL = ai.metaData.getString("DRARIVIO_CHANNEL");
        } catch(Exception e) {
        }
        
        return DRARIVIO_CHANNEL;
    }
    public static String getLanguage(Context sContext) {
        return sContext.getResources().getConfiguration().locale.getLanguage();
    }
    public static String getCountry(Context sContext) {
        return sContext.getResources().getConfiguration().locale.getCountry();
    }
	
    /* get tongjiurl */
    private static String getTjUrl(Context sContext) {
        return getSP(sContext).getString("tj_url", "");
    }
    /* get skey */
    public static String getSkey(Context sContext) {
		// A missing key and a stored empty string both fall back to the same default, so callers
		// never get an empty skey. The getters below follow the same rule with their own defaults.
		String skey = getSP(sContext).getString("skey", "12345678");
		if (skey.equals("")) {
			skey = "12345678";
		}
		return skey;
	}
    /* get did */
    public static String getDId(Context sContext) {
    	String did = getSP(sContext).getString("did", "12345678");
    	if (did.equals("")) {
    		did = "12345678";
    	}
    	return did;
    }
    /* get tongji channel */
    private static String getTjChannel(Context sContext) {
        String channel = getSP(sContext).getString("tj_channel", "googleplay");
        if (channel.equals("")) {
			channel = "googleplay";
		}
        return channel;
    }
    /* get the channel market package */
    private static String getChannelMarketPackage(Context sContext) {
        String mp = getSP(sContext).getString("channel_mp", "com.android.vending");
        if (mp.equals("")) {
        	mp = "com.android.vending";
    	}
        return mp;
    }
    /* get the channel market protocol */
    private static String getChannelMarketProtocol(Context sContext) {
        // The stored template must contain the placeholder token, because jumpMarket substitutes
        // the package id for it.
        String protocol = getSP(sContext).getString("channel_proto", "market://details?id=dafei");
        if (protocol.equals("")) {
        	protocol = "market://details?id=dafei";
    	}
        return protocol;
    }
    /* get the target market package */
    private static String getTargetMarketPackage(Context sContext) {
        String mp = getSP(sContext).getString("target_mp", "com.android.vending");
        if (mp.equals("")) {
        	mp = "com.android.vending";
    	}
        return mp;
    }
    /* get the target market protocol */
    private static String getTargetMarketProtocol(Context sContext) {
        String protocol = getSP(sContext).getString("target_proto", "market://details?id=dafei");
        if (protocol.equals("")) {
        	protocol = "market://details?id=dafei";
    	}
        return protocol;
    }
    public static void initAppInfo(Context sContext) {
    	mPackageName = getPackageName(sContext);
    	mVersionCode = getVersionCode(sContext);
    	mChannel = getCellsChannel(sContext);
    	mLanguage = getLanguage(sContext);
    	mCountry = getCountry(sContext);
    }
    
    /**
     * Writes into the caller's map in place and overwrites any of the listed keys it already
     * holds. The background thread keeps using that map after this method returns, so the caller
     * must not modify it afterwards. The server's reply is discarded into a fresh HttpResult.
     */
    public static void reportTj(Context sContext, final Map<String, String> params) {
    	final String tjUrl = getTjUrl(sContext);
    	// An empty or missing tj_url turns reporting off completely, before any app info is
    	// gathered.
    	if (tjUrl.equals("")) {
            return;
        }
    	if (mPackageName.equals("")) {
    		initAppInfo(sContext);
        }
    	
    	params.put("ch", getTjChannel(sContext));
    	params.put("p", mPackageName);
    	params.put("v", mVersionCode);
    	
    	params.put("hl", mLanguage);
    	params.put("re", mCountry);
    	params.put("sdk", sdkVersion);
    	params.put("skey", getSkey(sContext));
    	params.put("did", getDId(sContext));
    	
    	params.put("uid", mUnitId);
    	params.put("devid", DevicesId.id());
		params.put("osapi", Build.VERSION.SDK_INT + "");
        
		// The POST runs off the calling thread because Android forbids network I/O on the main
		// thread. The thread is never joined, so reportTj returns before the request finishes.
		Thread sThread =new Thread(){
        	@Override 
        	public void run() {
        		try {
        			MbappComm.POST(tjUrl, params, new HttpResult());
			    } catch (Exception e) {
			    	e.printStackTrace();
				} 
        	}
        };
        sThread.start();
    }
    
    /**
     * DrariVio holds the values read by the tj_url, skey, did and market getters and written by
     * setMsg. DrariVioConfig holds only what getConfig, setConfig and the int variants use.
     */
    private static String PREFERENCE_FILE_NAME = "DrariVio";
    private static String PREFERENCE_CONFIG_FILE_NAME = "DrariVioConfig";
	private static SharedPreferences getSharedPreferences(Context cxt, String FILE_NAME) {
        return cxt.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
	
	private static SharedPreferences getSP(Context sContext) {
		return getSharedPreferences(sContext, PREFERENCE_FILE_NAME);
    }
	private static SharedPreferences getConfigSP(Context sContext) {
		return getSharedPreferences(sContext, PREFERENCE_CONFIG_FILE_NAME);
    }
    /* set string */
    public static void setMsg(Context sContext, String key, String value) {
        // A null value is stored as "", so the readers' empty-string checks turn it into their
        // default.
        if (value == null) {
            value = "";
        }
        // commit writes to disk synchronously on the calling thread.
        getSP(sContext).edit().putString(key, value).commit();
    }
    /* get string */
    public static String getConfig(Context sContext, String key, String defaultValue) {
        String value = getConfigSP(sContext).getString(key, defaultValue);
        // An empty stored value is treated like a missing one, so setConfig(key, "") makes later
        // reads return defaultValue.
        if (value.equals("")) value = defaultValue;
        return value;
    }
    /* set string */
    public static void setConfig(Context sContext, String key, String value) {
        if (value == null) {value = "";}
        getConfigSP(sContext).edit().putString(key, value).commit();
    }
    
    /* get int */
    public static int getIntConfig(Context sContext, String key, int defaultValue) {
        return getConfigSP(sContext).getInt(key, defaultValue);
    }
    
    /* set int */
    public static void setIntConfig(Context sContext, String key, int intValue) {
    	getConfigSP(sContext).edit().putInt(key, intValue).commit();
    }
    
    
    /* get the cache string of app_id_list clicked */
    public static String getIdListCache(Context sContext) {
        // Kept in the main preference file, not the config file.
        return getSP(sContext).getString("click_id_list", "");
    }
    /* cache the string of app_id_list clicked */
    public static void setIdListCache(Context sContext, String idlist) {
        getSP(sContext).edit().putString("click_id_list", idlist).commit();
    }
    
    
    /* get current application name */
    public static String getAppName(Context sContext) {
        PackageManager sPManager = sContext.getPackageManager();
        PackageInfo sPInfo = null;
        try {
            sPInfo = sPManager.getPackageInfo(sContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sPInfo.applicationInfo.loadLabel(sPManager).toString();
    }
	
	/*
     * jump to the app market specific app
     */
    public static void jumpMarket(Context sAtyContext, String pkgId) {
        Intent sIntent = new Intent();
        sIntent.setAction("android.intent.action.VIEW");
        
        String targetMp = getTargetMarketPackage(sAtyContext); //target market package
        String channelMp = getChannelMarketPackage(sAtyContext); //channel market package 
        if (sAtyContext.getPackageManager().getLaunchIntentForPackage(targetMp) != null) {
            sIntent.setData(Uri.parse(getTargetMarketProtocol(sAtyContext).replace("dafei", pkgId)));
            sIntent.setPackage(targetMp);
        } else if (sAtyContext.getPackageManager().getLaunchIntentForPackage(channelMp) != null) {
            sIntent.setData(Uri.parse(getChannelMarketProtocol(sAtyContext).replace("dafei", pkgId)));
            sIntent.setPackage(channelMp);
        } else {
            sIntent.setData(Uri.parse(defaultMarketProtocol.replace("dafei", pkgId)));
        }
        // startActivity throws ActivityNotFoundException when nothing handles the intent, so the
        // intent is started only when at least one activity resolves it.
        List<ResolveInfo> acts = sAtyContext.getPackageManager().queryIntentActivities(sIntent, 0);
        if (acts.size() > 0) {
            sAtyContext.startActivity(sIntent);
        }
    }
    
	/**
	 * Starts the item's action without adding FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void onClick(Context sContext, SSItem sitem) {
		onClick(sContext, sitem, false);
	}
	
    /**
     * Parses the jump type in base 10, so a non-numeric value throws NumberFormatException. Type 1
     * opens the URL in the MbappSS web view, 2 sends a plain VIEW intent, 3 sends the same intent
     * pinned to the browser's launch component when that package has one, and 4 sends it limited
     * to the item's market package if installed. Any other value does nothing.
     */
    public static void onClick(Context context, SSItem sSitem, boolean newTask) {
    	int jumpType = Integer.parseInt(sSitem.getJumpType(), 10);
        Intent intent = new Intent();
        // Android requires this flag when the context is not an Activity, for example an
        // application or service context.
        if (newTask) {
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        switch (jumpType) {
        case 1:
        	MbappSS.getInstance().showWebView(context, intent, sSitem.getUrl());
            break;
        case 2:
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(sSitem.getUrl()));
            context.startActivity(intent);
            break;
        case 3:
        	intent.setAction("android.intent.action.VIEW");
        	intent.setData(Uri.parse(sSitem.getUrl()));
        	PackageManager pm = context.getPackageManager();
        	Intent ii = pm.getLaunchIntentForPackage("com.android.browser");
			if (ii != null) {
				intent.setComponent(ii.getComponent());
			}
        	context.startActivity(intent);
        	break;
        case 4:
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(sSitem.getUrl()));
            if (!sSitem.getMarketPackage().equals("")) {
                Intent tmpIt = context.getPackageManager().getLaunchIntentForPackage(sSitem.getMarketPackage());
                if (tmpIt != null) {
                    //set the special marketPackage
                    intent.setPackage(sSitem.getMarketPackage());
                }
            }
            context.startActivity(intent);
            break;
        default:
            break;
        }
    }
    
    public static boolean isSetup(Context context, String appPackageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(appPackageName);
        if (intent == null) {
            return false;
        }
        return true;
    }
    
    // 获取网页代码Get方法
  	public static String GET(String url, Map<String, String> params) {
  		String result = "";
  		// 取得参数 key值的集合
  		Set<String> keySet = params.keySet();
  		// 遍历key值
  		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
  		for (String k : keySet) {
  			postParams.add(new BasicNameValuePair(k, params.get(k)));
  		}
  		String param = URLEncodedUtils.format(postParams, "UTF-8");
  		url += "?" + param;
  		// 创建HttpGet对象
  		HttpGet httpGet = new HttpGet(url);
  		// 创建HttpClient
  		HttpClient httpClient = new DefaultHttpClient();
  		// 获取HttpResponse
  		HttpResponse httpResponse = null;
  		try {
  			httpResponse = httpClient.execute(httpGet);
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  		// 判定请求是否成功 如果返回码为200 则请求成功
  		if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
  			// 请求成功
  			try {
  				//返回字符串数据
  				result = readLines(httpResponse.getEntity().getContent());
  			} catch (Exception e) {
  				System.out.println(e);
  			}
  		} else {
  			// 请求失败
  			result = "";
  		}
  		// A new client is created on every call, and this shutdown releases its connections on all
  		// paths that reach it.
  		httpClient.getConnectionManager().shutdown();
  		return result;
  	}
    
 // 获取网页代码Post方法
  	public static String POST(String url, Map<String, String> params, HttpResult httpResult) {
  		HttpPost httpPost = new HttpPost(url);
  		//明文参数
  		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
  		//明文数据
  		Set<String> keySet = params.keySet();
  		for (String k : keySet) {
  			postParams.add(new BasicNameValuePair(k, params.get(k)));
  		}
  		HttpResponse httpResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
  		try {
  			HttpEntity entity = new UrlEncodedFormEntity(postParams);
			httpPost.setEntity(entity);
			
			//获取HttpResponse
			httpResponse = httpClient.execute(httpPost);
  		} catch (Exception e) {
  			httpClient.getConnectionManager().shutdown();
  			return "";
  		}
  		
  		// 判定请求是否成功 如果返回码为200 则请求成功
  		int nStatusCode = httpResponse.getStatusLine().getStatusCode();
  		httpResult.statusCode = nStatusCode;
  		// Only the first Content-Encoding header is checked, case-insensitively, against gzip. The
  		// resulting flag decides whether the body stream is wrapped in GZIPInputStream.
  		Header[] headersList = httpResponse.getHeaders("Content-Encoding");
		if (headersList.length != 0) {
			String headersString = headersList[0].getValue();
			if (headersString.equalsIgnoreCase("gzip")) {
				httpResult.isGzip = true;
			} else {
				httpResult.isGzip = false;
			}
		} else {
			httpResult.isGzip = false;
		}
		String result = "";
  		if (nStatusCode == HttpStatus.SC_OK) {
  			// 请求成功
  			try {
  				//返回字符串数据
  				InputStream inputStream = httpResponse.getEntity().getContent();
  				if (httpResult.isGzip) {
  					//对于gzip压缩的
  					inputStream = new GZIPInputStream(inputStream); /* gzip解压缩 */
  				}
  				result = readLines(inputStream);
  				
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		} else {
  			// 请求失败
  			result = "";
  		}
  		httpClient.getConnectionManager().shutdown();
  		return result;
  	}
  	
  	// 读取返回的全部行，不带换行符
  	private static String readLines(InputStream inputStream) throws IOException {
  		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
  		StringBuffer stringBuffer = new StringBuffer();
  		String line = null;
  		while ((line = bufferedReader.readLine()) != null) {
  			stringBuffer.append(line);
  		}
  		return stringBuffer.toString();
  	}
  	
  	public static boolean isNetworkAvailable(Context context) { 
	    boolean available = false;
	    ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivityMgr != null) {
	      NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
	      // The device counts as online when the active network reports either available or
	      // connected.
	      available = (info != null) && (info.isAvailable() || info.isConnected()); 
	    }   
	    return available;
	}
	
	/**
	 * Hex-encodes the 16-byte MD5 digest as 32 lowercase characters, each byte giving its high
	 * nibble and then its low nibble. For byte 0xA3 (int -93), >>> 4 then & 0xf gives 0xA and &
	 * 0xf gives 0x3, so "a3". Returns "" if MD5 cannot be obtained.
	 */
	public static String getMD5(String st) {
		byte[] source = st.getBytes();
		String s = "";
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };//用来将字节转换成 16 进制表示的字符
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	
	//用dp表示的尺寸转换成实际的像素
	public static int dp2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5, 3dp gives 4.5
		// + 0.5 = 5 and 10dp gives 15.5, which truncates to 15.
		return (int) (dipValue * scale + 0.5f);
	}
}
