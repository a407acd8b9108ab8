/*
 * Static entry points that set MbappComm.isTestMode and pass setup, HView display and pausing to
 * the MbappSS singleton. init must run before showHView, because it stores the context and unit id
 * that later requests read.
 */
package com.drarivio;

import android.app.Activity;

/**
 * @ClassName: DrariVio 
 * Description: DrariVio API implement
 */
public class DrariVio {

	public static void init(Activity activity, String unitId)
	{
		MbappComm.isTestMode = false;
		MbappSS.getInstance().init(activity, unitId);
	}
	
	public static void init(Activity activity, String unitId, boolean isTestMode)
	{
		MbappComm.isTestMode = isTestMode;
		MbappSS.getInstance().init(activity, unitId);
	}

	public static void showHView(Activity activity, HViewListener l) {
		
		MbappSS.getInstance().showHView(activity, l);

	}
	
	public static void onResume(Activity activity, CellsView cellsView)
	{
		if(cellsView != null)
		{
			cellsView.updateCellsView();
		}
	}
	
	public static void onPause(Activity activity)
	{
		MbappSS.getInstance().spriteButtonPause();
	}
}
