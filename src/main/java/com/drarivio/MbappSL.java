/*
 * Keeps the current SSItem list and supplies its icons. They are stored either as PNG files in a
 * folder on external storage or, when storage is not mounted, in an in-memory map keyed by picture
 * name. init chooses the mode by setting PIC_PATH. setList passes the list to SSprite and
 * downloads the missing icons, asking AppGridView to refresh after each one. getAppIconImageView
 * reads from whichever store holds the icon and otherwise uses a bundled asset.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class MbappSL {
	private static MbappSL mbappSL = null;
	/**
	 * Creates the single instance on first use. The method is synchronized so that concurrent
	 * first calls still share one object.
	 */
	public static synchronized MbappSL getInstance() {
		// 若对象没被创建，则创建此对象并返回；否则直接返回此对象。
		if (mbappSL == null) {
			mbappSL = new MbappSL();
		}
		return mbappSL;
	}
	
	/**
	 * Empty means in-memory mode. When set, the path ends in '/', so a picture name can be
	 * appended directly.
	 */
	private String PIC_PATH = "";
	private List<SSItem> mSSList = new ArrayList<SSItem>();
	
	private Hashtable<String, Bitmap> mImageCache = new Hashtable<String, Bitmap>();
	
	/**
	 * Must run before setList, or PIC_PATH stays empty and icons are kept only in memory.
	 */
	public void init(Activity sActivity) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PIC_PATH = Environment.getExternalStorageDirectory() + "/mbstph/"; //sdcard的mbstph文件夹
		} else {
			PIC_PATH = "";
		}
	}
	public void setList(Context context, List<SSItem> sList) {
		if (sList != null) {
			mSSList = sList;
		}
        SSprite.getInstance().setList(context, mSSList);
        // loadImage downloads on the calling thread, so setList blocks until every missing icon
        // has been fetched.
        loadImage();
	}
	public void loadImage() { 
		List<SSItem> ssList = mSSList; //setList may replace the list meanwhile
		if (!PIC_PATH.equals("")) {
			try {
				//以sdcard图片缓存模式：
				File cacheDirFile = new File(PIC_PATH);
				if (!cacheDirFile.exists()) {
					cacheDirFile.mkdirs();
				}
				for (int i = 0; i < ssList.size(); i++) {
					//判断文件是否存在
					File cacheFile = new File(PIC_PATH + ssList.get(i).getPicName());
					// Skips picture names that resolve outside the cache folder, such as ones
					// containing "../".
					if (!isInCacheDir(cacheFile)) {
						continue;
					}
					// A non-empty file counts as cached, while a zero-length file is downloaded
					// again.
					if (cacheFile.exists() && cacheFile.length() > 0) {
						continue;
					}
					try {
						Bitmap bm = downloadBitmap(ssList.get(i).getPicUrl());
						if (bm != null) {        		
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
							try {
								bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
								bos.flush();
							} finally {
								bos.close();
							}
							bm.recycle();
							System.gc();
							
							if (AppGridView.appGridView != null) {
								AppGridView.appGridView.updateIcons();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return;
			//以上是sdcard图片缓存模式
		} else {
			//以下是常规模式：
			try {
				for (int i = 0; i < ssList.size(); i++) {
					// A failed download leaves the name absent from the map, so the next loadImage
					// call retries it.
					if (mImageCache.containsKey(ssList.get(i).getPicName())) {
						continue;
					} else {
						try {
							Bitmap bm = downloadBitmap(ssList.get(i).getPicUrl());
							if (bm != null) {        		
								mImageCache.put(ssList.get(i).getPicName(), bm);					
							}
							if (AppGridView.appGridView != null) {
								AppGridView.appGridView.updateIcons();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return;
			//以上是常规模式
		}		
	}
	/**
	 * BitmapFactory returns null when the stream cannot be decoded, and callers skip such entries.
	 */
	private Bitmap downloadBitmap(String picUrl) throws IOException {
		InputStream is = new URL(picUrl).openStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
	public void clearImageCache() {
		//清除缓存文件
		File cacheDirFile = new File(PIC_PATH);
		if (cacheDirFile.exists()) {
			File[] fileArray = cacheDirFile.listFiles();  
	        for (File f : fileArray)   {
	            if (f.isFile())  {
	            	 if (CacheManager.isExpireImage(f.getName())) {
	            		 f.delete();    
	            	 }
	            	 
	            }
	        }
		}
	}
	public ImageView getAppIconImageView(Context sAtyContext, String picName) {
		File cacheFile = new File(PIC_PATH + picName);
		Bitmap sIconBitmap = null;
		ImageView itemIconImageView = new ImageView(sAtyContext);
		// A file on disk takes priority over the in-memory map.
		if (cacheFile.exists() && isInCacheDir(cacheFile)) {
			sIconBitmap = BitmapFactory.decodeFile(PIC_PATH + picName);
		}else if (mImageCache.containsKey(picName)) {
			sIconBitmap = mImageCache.get(picName);
		}
		if (sIconBitmap != null) {
			itemIconImageView.setImageBitmap(sIconBitmap);
		} else {
			itemIconImageView.setImageDrawable(ResourceManager.getAssetDrawable(sAtyContext,"mbappsl_apk_icon.png"));
		}
		
		return itemIconImageView;
	}
	
	private boolean isInCacheDir(File file) {
		try {
			// The trailing separator stops a sibling folder with the same prefix, such as mbstph2,
			// from matching.
			String base = new File(PIC_PATH).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * List中Item的selector
	 * 
	 * @param cxt
	 * @return
	 */
	public Drawable createListSelector(Context cxt) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable drawable = ResourceManager.getAssetDrawable(cxt, "mbappsl_list_sel.png");
		// StateListDrawable uses the first state set that matches, so the pressed entry must come
		// before the empty catch-all set.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, drawable);

		// listview的其他状态不使用drawable（相当于不使用selector）
		stateListDrawable.addState(new int[] {}, null);

		return stateListDrawable;
	}
	
	/**
	 * The market name is added only for app items whose jump type is 4, the market jump. A
	 * non-numeric jump type on an app item throws NumberFormatException.
	 */
	public void reportTj(Context context, SSItem sSSItem, String tjType) {
		Tj tj = new Tj();
		tj.put("type", tjType);
		tj.put("id", sSSItem.getId());
		tj.put("jump", sSSItem.getJumpType());
		if (sSSItem.getType().equalsIgnoreCase("app")) {
			if (Integer.parseInt(sSSItem.getJumpType(), 10) == 4) {
				tj.put("m", sSSItem.getMarketName());
			}
		}
		tj.reportTj(context);
	}
}
