/*
 * A Dialog that shows a caller-supplied view and applies the given cancel settings when it is
 * created. The view and flags are only stored by the constructors and are applied in onCreate.
 */
package com.selravel.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CommentDialog extends Dialog {
	public View view;
	public boolean isCancelable;
	public boolean isCanceledOnTouchOutside;
	public CommentDialog commentDialog;
	public CommentDialog(Context context, View view,
			boolean isCancelable, boolean isCanceledOnTouchOutside) {
		// Both constructors store the same three values and differ only in the theme resource
		// handed to Dialog; the extra cancel argument is not kept.
		super(context, 2131755402);
		this.view = view;
		this.isCancelable = isCancelable;
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}
	
	public CommentDialog(Context context, View view,
			boolean isCancelable, boolean isCanceledOnTouchOutside,
			boolean cancel) {
		super(context, 2131755212);
		this.view = view;
		this.isCancelable = isCancelable;
		this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
	}
	
	/**
	 * commentDialog is set only in onCreate, so before the dialog has first been created this does
	 * nothing.
	 */
	public void closed(){
		if (commentDialog != null){
			if (commentDialog.isShowing()){
				dismiss();
			}
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentDialog = this;
		// Applied here rather than in the constructor, so the stored flags take effect when the
		// dialog is first created.
		setCancelable(isCancelable);
		setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		setContentView(view);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
