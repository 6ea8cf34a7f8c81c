/*
 * A WebView subclass whose one constructor only passes the Context on.
 */
package com.by.purchase.utils;

import android.content.Context;
import android.webkit.WebView;

public class ProgressWebView extends WebView {
	public ProgressWebView(Context context) {
		super(context);
	}
}
