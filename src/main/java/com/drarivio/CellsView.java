/*
 * Draws the sprite button: a background that darkens when pressed, the title, and a red badge with
 * the new-app count. Clicks go to MbappSS to open the grid. The host registers the view through
 * updateCellsView, and each what=1 message on BellsView's main-thread handler reads the current
 * spriteTitle and CacheManager count instead of values carried by the message.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sprite button a host puts in its layout: the sprite title and the number of new apps.
 * Updates come from SSprite, often on background threads, and reach the view through
 * BellsView's handler on the main thread.
 */
public class CellsView extends BellsView implements SpriteButtonListener, View.OnClickListener {
	TextView titleView;
	TextView numView;

	public CellsView(Context context) {
		this(context, null);
	}

	public CellsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = MbappComm.dp2px(context, 8);
		
		//按钮背景，按下时变深
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF0D47A1));
		background.addState(new int[] {}, new ColorDrawable(0xFF1E88E5));
		setBackground(background);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		layout.addView(titleView);
		
		//新应用数目
		numView = new TextView(context);
		numView.setTextColor(Color.WHITE);
		numView.setBackgroundColor(0xFFE53935);
		numView.setPadding(pad / 2, 0, pad / 2, 0);
		layout.addView(numView);
		addView(layout);
		
		// Values are read when the message is handled, not when it is sent, so several quick
		// updates all show the latest title and count.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					titleView.setText(MbappComm.spriteTitle);
					int num = CacheManager.getNewNum();
					numView.setText(String.valueOf(num));
					// For example, num=3 with unreadnums set to yes shows "3"; num=0, or any other
					// flag value, hides the badge.
					numView.setVisibility((num > 0 && MbappComm.isShowUnreadNums) ? VISIBLE : GONE);
				}
			}
		};
		setOnClickListener(this);
	}

	/**
	 * Hands this view to MbappSS.spriteButtonResume so that later sprite updates reach it.
	 */
	public void updateCellsView() {
		MbappSS.getInstance().spriteButtonResume(this);
	}

	@Override
	public void onSpriteUpdate() {
		refresh();
	}

	@Override
	public void onClick(View v) {
		MbappSS.getInstance().clickSpriteButton(getContext());
	}
}
