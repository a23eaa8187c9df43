package com.gallatec.iptv;

import static com.gallatec.iptv.TestSupport.encrypt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixrotro.ott.xx.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final String FIRST = "http://localhost:8080/live/first-channel.m3u8?token=" + "0123456789".repeat(12);
	private static final String SECOND = "http://localhost:8080/live/second-channel.m3u8";
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).getNextStartedActivity(); // the splash ad
	}

	private ShadowVideoView carousel() {
		return shadowOf((VideoView) activity.findViewById(R.id.CarouselVideoView));
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private PlayerActivity player(Intent intent) {
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	@Test
	public void playVideoPlaysTheDecryptedUrlUntilTheTimeout() throws Exception {
		activity.playVideo(encrypt(FIRST), 30);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(FIRST, intent.getStringExtra("url"));
		assertEquals(30, intent.getIntExtra("timeout", 0));

		PlayerActivity player = player(intent);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.myVideoView));
		assertEquals(FIRST, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnPreparedListener().onPrepared(null);
		idle(29);
		assertFalse(player.isFinishing());
		idle(1);
		assertTrue(player.isFinishing());
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}

	@Test
	public void playerErrorSaysSoAndCloses() {
		PlayerActivity player = player(new Intent().putExtra("url", SECOND));
		shadowOf((VideoView) player.findViewById(R.id.myVideoView)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(player.isFinishing());
		assertTrue(ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void carouselErrorSaysSoAndHidesTheCarousel() throws Exception {
		activity.setCarouselNameList("Sports");
		activity.playCarouse(encrypt(SECOND));
		activity.playCarouseShow();
		idle(1);
		carousel().getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.CarouselVideoView).getVisibility());
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvPop);
		assertEquals(activity.getString(R.string.carousel_error), toast.getText().toString());

		activity.playCarouseShow();
		shadowOf(activity.mWebView).getWebViewClient().onReceivedError(activity.mWebView, -2, "host lookup", FIRST);
		assertEquals(View.VISIBLE, activity.ErrorView.getVisibility());
	}

	@Test
	public void aSingleClipWithoutListsEndsAndResumesAfterPlayToBig() throws Exception {
		activity.playCarouse(encrypt(FIRST));
		activity.playCarouseStart();
		idle(1);
		carousel().getOnCompletionListener().onCompletion(null);
		activity.playToBig();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(FIRST, carousel().getVideoURIString());
		assertEquals(ShadowVideoView.START, carousel().getCurrentVideoState());

		activity.setCarouselUrlList(encrypt(FIRST) + "," + encrypt(SECOND));
		activity.setCarouselNameList("News");
		carousel().getOnCompletionListener().onCompletion(null);
		idle(1);
		assertEquals(SECOND, carousel().getVideoURIString());
	}

	@Test
	public void carouselPlaysTheListInThePagesRectangleAndResumesAfterPlayToBig() throws Exception {
		activity.setCarouselUrlList(encrypt(FIRST) + "," + encrypt(SECOND));
		activity.setCarouselNameList("News,Sports");
		activity.playCarouse(encrypt(FIRST));
		activity.playCarouseSetWH(640, 360, 100, 50);
		activity.playCarouseShow();
		activity.playCarouseStart();
		idle(1);

		View view = activity.findViewById(R.id.CarouselVideoView);
		float ratio = activity.getWindowManager().getDefaultDisplay().getWidth() / 1280f;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals((int) (640 * ratio), params.width);
		assertEquals((int) (360 * ratio), params.height);
		assertEquals((int) (100 * ratio), params.leftMargin);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(FIRST, carousel().getVideoURIString());
		assertEquals(ShadowVideoView.START, carousel().getCurrentVideoState());
		assertEquals("javascript:efunboxsetVideoName('News')", shadowOf(activity.mWebView).getLastLoadedUrl());

		carousel().getOnCompletionListener().onCompletion(null);
		idle(1);
		assertEquals(SECOND, carousel().getVideoURIString());
		assertEquals("javascript:efunboxsetVideoName('Sports')", shadowOf(activity.mWebView).getLastLoadedUrl());

		((VideoView) view).seekTo(4000);
		activity.playToBig();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("isCarousel", false));
		assertEquals(4000, intent.getIntExtra("position", 0));
		ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		((VideoView) player.get().findViewById(R.id.myVideoView)).seekTo(9000);
		player.get().onBackPressed();
		player.pause();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals(9000, ((VideoView) view).getCurrentPosition());
		assertEquals(ShadowVideoView.START, carousel().getCurrentVideoState());

		Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread(() -> activity.playCarouse("")); // the page's calls come on a WebView thread
		bridge.setUncaughtExceptionHandler((thread, error) -> thrown[0] = error);
		bridge.start();
		bridge.join();
		idle(1);
		assertNull(thrown[0]);
		assertEquals(View.GONE, view.getVisibility());
	}
}
