/*
 * Robolectric checks that starting AppActivity publishes it in the static field and gives it to
 * both helpers. They also check that PayWebView's toast, view-intent and root-view calls act on
 * that activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.by.purchase.utils.PayWebView;
import com.mitatix.classes.download.BYDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void startHandsTheActivityToBothHelpers() {
		assertSame(activity, AppActivity.appActivity);
		assertSame(activity, BYDownloadUtils.getInstance().getGameActivity());
		assertSame(activity, PayWebView.getInstance().getGameActivity());
	}

	@Test
	public void payWebViewWorksOnTheGameActivity() {
		PayWebView pay = PayWebView.getInstance();
		pay.showToast("支付成功");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		// Opening the success url is expected to start an ACTION_VIEW activity whose data is
		// exactly that url.
		pay.payWebViewwx(PayWebView.paySuccessUrl);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(PayWebView.paySuccessUrl), view.getData());

		// The root view must be the activity's content frame itself, the same object findViewById
		// returns.
		assertSame(activity.findViewById(android.R.id.content), PayWebView.GetRootView());
	}
}
