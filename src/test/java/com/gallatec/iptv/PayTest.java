package com.gallatec.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

import iptvstub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String EXIT_URL = "http://localhost:8080/epg/paid.html";
	private StandInServer server;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		server = new StandInServer(8080, null, 0, "0").start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "8080");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivity(); // the splash ad
	}

	@After
	public void stop() {
		DangBeiPayActivity.setPaidForTest(false);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Orders through the page's call, runs the pay screen and hands its result back as the system does. */
	private Intent pay() throws Exception {
		activity.payByDangBei("app1", "user7", "0360002", EXIT_URL);
		Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		ShadowActivity payScreen = shadowOf(Robolectric.buildActivity(DangBeiPayActivity.class, started[0]).setup().get());
		shadowOf(activity).receiveResult(started[0], payScreen.getResultCode(), payScreen.getResultIntent());
		return started[0];
	}

	@Test
	public void orderOpensThePayScreenAndOnlyPaidLoadsTheExitUrl() throws Exception {
		String page = shadowOf(activity.mWebView).getLastLoadedUrl();
		Intent intent = pay();
		assertEquals(DangBeiPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("342", intent.getStringExtra("PID"));
		assertEquals("app1-user7-0360002-1", intent.getStringExtra("extra"));
		assertEquals(page, shadowOf(activity.mWebView).getLastLoadedUrl());

		DangBeiPayActivity.setPaidForTest(true);
		assertEquals("app1-user7-0360002-2", pay().getStringExtra("extra"));
		assertEquals(EXIT_URL, shadowOf(activity.mWebView).getLastLoadedUrl());
	}
}
