/*
 * A FrameLayout whose refresh sends empty message 1 to the public handler, which must be set first
 * or the call throws NullPointerException.
 */
package com.drarivio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BellsView extends FrameLayout {
	protected BellsView() {
		super(null);
	}

	protected BellsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Handler handler;

	public void refresh() {
		handler.sendEmptyMessage(1);
	}
}
