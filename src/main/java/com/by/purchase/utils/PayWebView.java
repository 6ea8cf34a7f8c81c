/*
 * Keeps one lazily created instance and a host Activity set by DoInit, and uses that Activity to
 * show short toasts, to open a URL in whatever app handles ACTION_VIEW, and to find the window's
 * content FrameLayout. DoInit must run before the other methods. Otherwise getGameActivity logs an
 * error and returns null, and each caller then fails on that null. GetRootView caches the content
 * view on its first call, so it keeps that view even if DoInit later stores another Activity.
 */
package com.by.purchase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

public class PayWebView {
	public static final String checkAliOrderId 		= "http://pay-one.example/index.php/Pay/Alipaywap/";
	public static final String checkWeiXINOrderId 		= "http://pay-two.example/index.php/Pay/Order/order_1844943.php";
	public static final String paySuccessUrl 		= "http://pay-one.example/index.php/Pay/Alipaywap/returnUrl.php";
	public static final String payErrorUrl 			= "http://www.vendor.example/byalipayerror.html";
	public static final String payCancelUrl 		= "http://www.vendor.example";
	private static PayWebView mInstance 			= null;
	private static Activity  gameActivity 			= null;
	public static Boolean    	isInPaying          = false;
	public static Boolean 		isInLogining 		= false;
    
    private static FrameLayout _rootView            = null;
    private ProgressWebView    mWebView;
    private View myPayViewRoot;

	public static PayWebView getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new PayWebView();
		}
		return mInstance;
	}
	
	
	public void DoInit(Activity context)
	{
		gameActivity = context;
	}

	public Activity getGameActivity()
	{
		if(gameActivity == null)
		{
			Log.e("__", "____forget to call JNIUtil.DoInit(..) In onCreate function");
		}
		return gameActivity;
	}
    
    /**
     * The first call resolves android.R.id.content from the decor view and stores it; later calls
     * return the stored view without looking it up again.
     */
    public static FrameLayout GetRootView()
    {
        if (_rootView == null)
        {
            _rootView = getInstance().getGameActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        }
        
        return _rootView;
    }
	
	public void showToast(final String msg){
		Toast.makeText(getGameActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * The URL goes to the system as an ACTION_VIEW intent instead of loading inside the app;
	 * startActivity throws ActivityNotFoundException if no installed app handles the parsed Uri.
	 */
	public void payWebViewwx(final String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		getGameActivity().startActivity(it);
	}
}
