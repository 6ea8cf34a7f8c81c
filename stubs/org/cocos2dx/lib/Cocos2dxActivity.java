/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project: an Activity
 * whose static getContext() returns the running activity, set in onCreate. Nothing else.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Unlike the engine's class, this only records the activity; it loads no native library or GL
 * view.
 */
public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
