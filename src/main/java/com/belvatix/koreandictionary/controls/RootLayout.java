/*
 * A LinearLayout that adds only constructors; its fields are declared, but nothing here assigns or
 * reads them, so it lays out like its parent.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class RootLayout extends LinearLayout {
	private View tabDic, footer;
	TabHost tabHost;
	int height;

	public RootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RootLayout(Context context) { super(context); }
}
