/*
 * Shows the url extra in a full-screen WebView, but only while MbappSS allows it; otherwise it
 * finishes immediately. A real finish relocks it through lockWebView. A configuration-change
 * destroy leaves it unlocked for the recreated activity.
 */
package com.drarivio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Loads the "url" extra that MbappSS.showWebView hands on (jump type 1).
 */
public class Webview extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MbappSS.getInstance().isShowWebView()) {
			finish();
			return;
		}
		webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			MbappSS.getInstance().lockWebView();
		}
	}
}
