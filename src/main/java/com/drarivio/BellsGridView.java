/*
 * A FrameLayout holding a public view reference and a public Handler; refresh, update and
 * setNativieView each send empty message 1 to that handler.
 */
package com.drarivio;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

public class BellsGridView extends FrameLayout {
	public View nativeView;

	protected BellsGridView() {
		super(null);
	}

	protected BellsGridView(Context context) {
		super(context);
	}

	public static BellsGridView instance;

	public void refresh() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Must be assigned before any of these methods runs, otherwise sendEmptyMessage throws
	 * NullPointerException.
	 */
	public Handler handler;

	public void update() {
		handler.sendEmptyMessage(1);
	}

	public void setNativieView(View nativeView) {
		this.nativeView = nativeView;
		update();
	}
}
