/*
 * Robolectric tests that drive the game's Lua calls and check their effect on Android. The first
 * test walks the view tree to follow one embedded WebView through opening, loading, going back,
 * hiding, moving, deleting and replacement. The second reads the intents that the page, terms and
 * dialer calls start.
 */
package com.lanveria.app;

import static com.lanveria.engineddz.GameHost.event;
import static com.lanveria.engineddz.GameHost.eventCount;
import static com.lanveria.engineddz.GameHost.lua;
import static com.lanveria.engineddz.GameHost.startScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanveria.engineddz.GameTest;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.made.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class WebViewsTest extends GameTest {

	/**
	 * Depth-first walk: a WebView is collected without looking inside it, and any other group is
	 * searched child by child.
	 */
	private static void collect(View view, List<WebView> out) {
		if (view instanceof WebView) {
			out.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static List<WebView> webViews() {
		List<WebView> out = new ArrayList<WebView>();
		// Starting from the decor view finds a web view wherever it was added in the window.
		collect(AppActivity.mActivity.getWindow().getDecorView(), out);
		return out;
	}

	private static void embed(String json) {
		lua("call('NewWebView', '" + json + "')");
	}

	@After
	public void reset() {
		// Both are static, so without this reset a web view or feedback text from one test would
		// carry over into the next.
		EmbedWebView.instance.delView(null);
		FeedbackDAHelper.Feedback_InfoJson = "";
	}

	@Test
	public void embeddedWebViewOpensLoadsGoesBackShowsFeedbackHidesAndGoes() throws Exception {
		startScript("");
		String full = "{\"x\":10,\"y\":20,\"width\":200,\"height\":100,\"url\":\"\",\"tip\":\"\",\"context\":\"faq\"}";
		// A request without one of its keys opens nothing.
		embed(full.replace("\"x\":10,", ""));
		assertEquals(0, webViews().size());
		// The feedback HTML is stored before the view opens, because context "faq" with an empty
		// url loads that HTML instead of a page.
		lua("call('sendFeedbackInfo', '{\"faqhtml\":\"<p>faq</p>\",\"helphtml\":\"<p>help</p>\"}')");
		embed(full);
		WebView view = webViews().get(0);
		assertEquals("<p>faq</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		View inner = (View) view.getParent();
		// The position shows up as padding on the view's parent: x=10 gives left padding 10 and
		// y=20 gives top padding 20.
		assertEquals(10, inner.getPaddingLeft());
		assertEquals(20, inner.getPaddingTop());

		lua("call('SetWebViewUrl', '{\"url\":\"http://127.0.0.1:9/b.html\"}')");
		assertEquals("http://127.0.0.1:9/b.html", shadowOf(view).getLastLoadedUrl());

		lua("call('GoBackWebView')");
		// With no history the call answers State 0 and does nothing else.
		assertEquals(0, new JSONObject(event("GoBackWebViewUrl")).getInt("State"));
		shadowOf(view).setCanGoBack(true);
		lua("call('GoBackWebView')");
		// With history it goes back once and sends no second GoBackWebViewUrl event, so the count
		// stays at 1.
		assertEquals(1, eventCount("GoBackWebViewUrl"));
		assertEquals(1, shadowOf(view).getGoBackInvocations());

		lua("call('HideView')");
		assertEquals(View.GONE, view.getVisibility());
		lua("call('ShowView', '{\"context\":\"help\"}')");
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("<p>help</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		lua("call('ShowView', '{\"context\":\"faq\"}')");
		assertEquals("<p>faq</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

		EmbedWebView.instance.changeWebViewPosAndSize(1, 2, 100, 50);
		// Right padding is the screen width minus x plus width (1+100=101), and bottom padding is
		// the height minus 2+50=52.
		assertEquals(EmbedWebView.mScreenWidth - 101, inner.getPaddingRight());
		assertEquals(EmbedWebView.mScreenHeight - 52, inner.getPaddingBottom());

		lua("call('DelView')");
		// DelView destroys the view, hides it and removes it from the window.
		assertTrue(shadowOf(view).wasDestroyCalled());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, webViews().size());

		// A new web view takes the place of the one before.
		embed(full);
		embed(full.replace("\"url\":\"\"", "\"url\":\"http://127.0.0.1:9/a.html\""));
		// The second embed replaces the first instead of stacking on it, so one view remains,
		// showing the second request's url.
		assertEquals(1, webViews().size());
		assertEquals("http://127.0.0.1:9/a.html", shadowOf(webViews().get(0)).getLastLoadedUrl());
	}

	@Test
	public void pagesTermsAndDialerStartTheirIntents() {
		startScript("");
		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// Activities started during startScript are drained first, so each later
		// getNextStartedActivity sees only the call under test.
		while (app.getNextStartedActivity() != null) {
			// what the start opened
		}
		lua("call('openWebPage', '{\"url\":\"http://127.0.0.1:9/news.html\"}')");
		Intent page = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1:9/news.html", page.getDataString());

		lua("call('showTermsOfService')");
		Intent terms = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://www.gamestudio.example/mobile/termsofservice1.html", terms.getDataString());

		lua("call('autoDial', '{\"number\":\"10086\"}')");
		Intent dial = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		// Without a url or a number, neither call starts any activity.
		lua("call('openWebPage', '{}') call('autoDial', '{}')");
		assertNull(app.getNextStartedActivity());
	}
}
