/*
 * A lazily created singleton that tracks the one sprite button currently resumed and the count of
 * list items not yet clicked. setList counts against CacheManager's click records and stores the
 * result. spriteButtonResume replaces the listener and pushes an update at once, and
 * spriteButtonPause drops it so later updates go nowhere.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * @ClassName: SSprite 
 * @Description: singleton pattern
 *  the sprite button: new app count and its listener
 */
class SSprite {
	private static SSprite sSprite = null;
	
	//the resumed button
	private SpriteButtonListener spriteButtonListener = null;
	
	public static synchronized SSprite getInstance() {
		if (sSprite == null) {
			sSprite = new SSprite();
		}
		return sSprite;
	}
	
	public void init(Activity activity) {
		MbappComm.initAppInfo(activity);
	}
	
	/*
	 * count the unclicked items
	 */
	public void setList(Context context, List<SSItem> sList) {
		// For example, three items of which one id has a click record give num=2; an empty list
		// gives 0.
		int num = 0;
		for (SSItem item : sList) {
			if (!CacheManager.isCacheClick(item.getId())) {
				num++;
			}
		}
		CacheManager.setNewNum(context, num);
	}
	
	/**
	 * Synchronized with resume and pause so the listener cannot be swapped between the null check
	 * and the call.
	 */
	public synchronized void updateView() {
		if (spriteButtonListener != null) {
			spriteButtonListener.onSpriteUpdate();
		}
	}
	
	public synchronized void spriteButtonResume(SpriteButtonListener sl) {
		spriteButtonListener = sl;
		updateView();
	}
	
	public synchronized void spriteButtonPause() {
		spriteButtonListener = null;
	}
	
	public void clickSpriteButton(Context context) {
		MbappSS.getInstance().showGrid(context);
	}
}
