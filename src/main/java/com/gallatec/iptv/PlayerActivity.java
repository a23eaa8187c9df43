package com.gallatec.iptv;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.gallatec.iptv.view.CustomToast;
import com.ixrotro.ott.xx.R;

/** 全屏播放：url，timeout (秒，大于 0 时限制播放时长)，轮播放大时 isCarousel 与 position */
public class PlayerActivity extends Activity {
	private VideoView mVideoView;
	private ProgressBar mLoading;
	private boolean isCarousel;
	private int mTimeout;
	private final Handler mHandler = new Handler();

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			mVideoView.stopPlayback();
			CustomToast.showToast(PlayerActivity.this, "播放时间已到", 3000);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		mVideoView = findViewById(R.id.myVideoView);
		mLoading = findViewById(R.id.VideoViewLoading);

		Intent intent = getIntent();
		mTimeout = intent.getIntExtra("timeout", 0);
		isCarousel = intent.getBooleanExtra("isCarousel", false);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoading.setVisibility(View.GONE);
				if (mTimeout > 0) {
					mHandler.postDelayed(mTimeoutRunnable, mTimeout * 1000L);
				}
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CustomToast.showToast(PlayerActivity.this, "视频播放出错", 3000);
				finish();
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(intent.getStringExtra("url")));
		if (isCarousel) {
			mVideoView.seekTo(intent.getIntExtra("position", 0));
		}
		mVideoView.start();
	}

	/** 轮播放大后关闭时 (返回键或播放结束)，先把当前播放位置交给首页的轮播 */
	@Override
	protected void onPause() {
		if (isCarousel) {
			MainActivity.mInstance.setmCarouselPosition(mVideoView.getCurrentPosition());
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTimeoutRunnable);
		super.onDestroy();
	}
}
