package com.gallatec.iptv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ixrotro.ott.xx.R;

/**
 * Stand-in for the ad service's splash screen: the ad service is not part of this project, so
 * activity_splash shows a plain placeholder where its ad would be, and the screen closes after a few seconds.
 */
public class SplashAdActivity extends Activity {
	public static final int SHOW_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SHOW_TIME);
	}
}
