package com.gallatec.iptv.util;

import android.content.Context;
import android.os.Build;

import com.gallatec.iptv.view.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 崩溃处理：把未捕获的异常写入日志文件，再交给原来的处理者 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** MainActivity.initException 准备的日志文件夹 */
	public static final String LOG_DIR = "mnt/sdcard/gallatec_log/";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("time=" + time);
		pw.println("versionCode=" + IxroTroUtil.getVersionCode(mContext));
		pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
		ex.printStackTrace(pw);
		pw.close();
		File dir = new File(LOG_DIR);
		dir.mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			fos.write(writer.toString().getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			Logger.e("崩溃日志写入失败", e);
		}
	}
}
