/*
 * Shows the promoted list as an auto-fitting grid under the sprite title and turns a tap into a
 * recorded click, a stats report and a jump. onCreate stops at once unless MbappSS allows the
 * grid. Otherwise it builds the views and only then publishes itself in the static appGridView, so
 * outside callers can reach updateIcons. onDestroy clears that reference if it still points here,
 * and locks the grid again in MbappSS when the activity is really finishing.
 */
package com.drarivio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The promoted apps in a grid, opened by MbappSS.showGrid. Icons downloaded by MbappSL on its own
 * thread reach the grid through BellsGridView's handler on the main thread.
 */
public class AppGridView extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Cleared in onDestroy only if it still refers to this instance, so an older screen being
	 * destroyed cannot unpublish a newer one.
	 */
	public static AppGridView appGridView = null;
	
	private AppGridViewAdapter adapter;
	BellsGridView bellsGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started without MbappSS having unlocked the grid, the activity ends before any view or
		// the static reference is set.
		if (!MbappSS.getInstance().isShowAppGridView()) {
			finish();
			return;
		}
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFF263238);
		int pad = MbappComm.dp2px(this, 10);
		
		//标题
		TextView title = new TextView(this);
		title.setText(MbappComm.spriteTitle);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(pad, pad, pad, pad);
		layout.addView(title);
		
		//应用网格
		adapter = new AppGridViewAdapter(this, MbappSS.getInstance().getSLList());
		GridView gridView = new GridView(this);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setColumnWidth(MbappComm.dp2px(this, 95));
		gridView.setSelector(MbappSL.getInstance().createListSelector(this));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		bellsGridView = new BellsGridView(this);
		// The handler is bound to the main looper, so a what=1 message sent from any thread ends
		// in notifyDataSetChanged on the UI thread; other what values are ignored.
		bellsGridView.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		bellsGridView.addView(gridView);
		bellsGridView.setNativieView(gridView);
		layout.addView(bellsGridView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(layout);
		
		appGridView = this;
	}
	
	/*
	 * called from MbappSL's download thread
	 */
	public void updateIcons() {
		bellsGridView.update();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SSItem item = (SSItem) adapter.getItem(position);
		CacheManager.clickGridApp(this, item.getId());
		// Redraws right after the click is recorded, so the tapped cell loses its new-app badge,
		// as GridTest checks.
		adapter.notifyDataSetChanged();
		MbappSL.getInstance().reportTj(this, item, "click");
		MbappComm.onClick(this, item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appGridView == this) {
			appGridView = null;
		}
		// isFinishing is false for a configuration-change destroy, so only a real close locks the
		// grid and a recreated grid screen is not ended by its own check.
		if (isFinishing()) {
			MbappSS.getInstance().lockAppGridView();
		}
	}
}
