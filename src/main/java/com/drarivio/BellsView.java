package com.drarivio;

import android.os.Handler;
import android.widget.FrameLayout;

public class BellsView extends FrameLayout {
	protected BellsView() {
		super(null);
	}

	public Handler handler;

	/**
	 * Posts message 1; handler must be assigned before this is called.
	 */
	public void refresh() {
		handler.sendEmptyMessage(1);
	}
}
