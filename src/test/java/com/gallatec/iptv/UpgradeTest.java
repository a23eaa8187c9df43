package com.gallatec.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import iptvstub.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private StandInServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	private File startServer(int versionCode) throws Exception {
		File apk = File.createTempFile("new", ".apk");
		apk.deleteOnExit();
		byte[] bytes = new byte[5000];
		new Random(7).nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		server = new StandInServer(8080, apk, versionCode, "2").start();
		return apk;
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		File apk = startServer(2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivity(); // the splash ad
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		TestSupport.waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);

		File downloaded = new File(activity.getDir("apk", 0), apk.getName());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(downloaded), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
		assertEquals(View.VISIBLE, activity.downLoadView.getVisibility());
		assertEquals("100%", activity.tv.getText().toString());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		startServer(1);
		Robolectric.buildActivity(MainActivity.class).setup();
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
