/*
 * Game activity that, once created, stores itself in a static field and then hands itself to the
 * download helper's and the payment helper's init calls.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.by.purchase.utils.PayWebView;
import com.mitatix.classes.download.BYDownloadUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity appActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivity = this;
		BYDownloadUtils.getInstance().DoInit(this);
		PayWebView.getInstance().DoInit(this);
	}
}
