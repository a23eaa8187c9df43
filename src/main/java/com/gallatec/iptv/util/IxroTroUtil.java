package com.gallatec.iptv.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import com.gallatec.iptv.view.Logger;

public class IxroTroUtil {
	/** 页面的设计宽度 (1280x720) */
	public static final float DESIGN_WIDTH = 1280f;

	/** 有线网卡 eth0 的 MAC 地址，没有时为 "" */
	public static String getMacAddress() {
		try {
			return formatMac(NetworkInterface.getByName("eth0"));
		} catch (SocketException e) {
			return "";
		}
	}

	/** 持有本机非回环 IPv4 地址的网卡的 MAC 地址 */
	public static String getLocalMacAddressFromIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return formatMac(ni);
					}
				}
			}
		} catch (SocketException e) {
			Logger.e("获取网卡地址失败", e);
		}
		return "";
	}

	/** WifiManager 连接信息中的 MAC 地址 */
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? "" : info.getMacAddress();
	}

	private static String formatMac(NetworkInterface ni) throws SocketException {
		byte[] mac = ni == null ? null : ni.getHardwareAddress();
		if (mac == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** 窗口与页面设计尺寸的比例 */
	public static float initDesignSize(Context context, int width, int height) {
		return width / DESIGN_WIDTH;
	}

	public static void setDisplay(Context context, float ratio) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		dm.density = ratio;
		dm.scaledDensity = ratio;
		dm.densityDpi = (int) (ratio * DisplayMetrics.DENSITY_DEFAULT);
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 安装下载的 APK */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
