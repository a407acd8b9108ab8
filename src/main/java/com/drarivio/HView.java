/*
 * Builds the overlay from HViewMsg's content, with Go and Close buttons. statusCode starts as
 * STATUS_CLOSE and becomes STATUS_CLICK only after Go records the click and performs the jump.
 * finish is overridden so that every way of ending, Back included, reports the code held at that
 * moment to HViewMsg.runHViewListener.
 */
package com.drarivio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The overlay screen that MbappSS.showHView starts: HViewMsg's content and its action. Finishing
 * tells the listener how it ended.
 */
public class HView extends Activity {
	public static final int STATUS_CLOSE = 10002; //关闭浮层
	public static final int STATUS_CLICK = 10003; //点击浮层并跳转
	
	private int statusCode = STATUS_CLOSE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = MbappComm.dp2px(this, 16);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFF263238);
		layout.setPadding(pad, pad, pad, pad);
		
		//浮层内容
		TextView content = new TextView(this);
		content.setText(HViewMsg.getContent());
		content.setTextColor(Color.WHITE);
		content.setTextSize(16);
		layout.addView(content);
		
		//跳转
		Button action = new Button(this);
		action.setText("Go");
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HViewMsg.updateClickNum(HView.this);
				MbappComm.onClick(HView.this, HViewMsg.getSSItem());
				// Must be set before finish, which reports whatever statusCode holds when it runs.
				statusCode = STATUS_CLICK;
				finish();
			}
		});
		layout.addView(action);
		
		//关闭
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		
		setContentView(layout);
	}

	@Override
	public void finish() {
		super.finish();
		// The listener hears the outcome when the screen is asked to close, not when it is later
		// destroyed.
		HViewMsg.runHViewListener(this, statusCode);
	}
}
