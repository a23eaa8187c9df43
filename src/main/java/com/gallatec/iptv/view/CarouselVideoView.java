package com.gallatec.iptv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** 轮播视频：按页面给出的尺寸显示 */
public class CarouselVideoView extends VideoView {
	private int mVideoWidth;
	private int mVideoHeight;

	public CarouselVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			setMeasuredDimension(mVideoWidth, mVideoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setmVideoWidth(int videoWidth) {
		mVideoWidth = videoWidth;
		requestLayout();
	}

	public void setmVideoHeight(int videoHeight) {
		mVideoHeight = videoHeight;
		requestLayout();
	}
}
