package com.gallatec.iptv.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotro.ott.xx.R;

public class CustomToast {
	/** 显示 popwindow_layout 样式的提示，约 duration 毫秒 */
	public static void showToast(Context context, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_layout, null);
		((TextView) view.findViewById(R.id.tvPop)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
