/*
 * Hosts a full-screen WebView that shows a remote TV portal page and links it to native features
 * through this activity, registered as "invokeVideoObj". onCreate builds the start URL from the
 * screen size, device addresses and a stored UUID, starts a background upgrade check and loads the
 * page. The page then calls the JavaScript-interface methods to play videos, drive a small
 * carousel video overlay, start payments and ask to exit. Those calls arrive off the UI thread, so
 * carousel commands are queued to mCarouselHandler, and upgrade, download and page-transition
 * events go through their own handlers. Remote-control keys are sent back into the page as
 * boxEventHandler calls.
 */
package com.gallatec.iptv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.ixrotro.ott.xx.R;
import com.gallatec.iptv.entity.jsonUpgradeEntity;
import com.gallatec.iptv.util.CrashHandler;
import com.gallatec.iptv.util.CustomRequest;
import com.gallatec.iptv.util.IxroTroUtil;
import com.gallatec.iptv.util.Efkey;
import com.gallatec.iptv.util.FileUtil;
import com.gallatec.iptv.util.HttpUpGradeUtil;
import com.gallatec.iptv.util.RSADecrypt;
import com.gallatec.iptv.view.CarouselVideoView;
import com.gallatec.iptv.view.CustomToast;
import com.gallatec.iptv.view.Logger;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.cordova.Config;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

	/**
	 * The single channel back into the page: key events, carousel video names and the payment exit
	 * URL are all delivered by loading javascript: or page URLs on this view.
	 */
	public WebView mWebView;
	SharedPreferences mySharedPreferences;
	/**
	 * 轮播视频相关参数开始
	 */
	private int mCarouselW, mCarouselH, mCarouselL, mCarouselT;
	/**
	 * Set to null by the error listener after a playback error. The carousel handler and most
	 * entry points check for null, so one error turns the overlay off for the rest of this
	 * activity's life.
	 */
	private CarouselVideoView mCarouselVideoView;
	/**
	 * Half the gap between the window height and the WebView height, added to every top margin.
	 * For example, a 1080-pixel window with a 1000-pixel WebView gives an offset of 40.
	 */
	private int mHeightDiffer;
	private int mWindowWidth, mWindowHeight;
	/**
	 * Scale factor from IxroTroUtil.initDesignSize, used to turn the page's carousel coordinates
	 * into pixels.
	 */
	private float mAllViewDpi;
	private ImageView mCarouselImageBg;
	public ImageView mTransitImageBg;
	FrameLayout.LayoutParams mCarouselParams;
	public String mCarouselUrl;
	public String mCarouselName;
	/**
	 * Decrypted playlist used by the completion listener. It stays null until setCarouselUrlList
	 * receives a non-empty list.
	 */
	public String[] mCarouselUrlList;
	/**
	 * 轮播视频相关参数结束
	 */
	private String mIndexPageHtml;
	/**
	 * Stored when a payment order response arrives and loaded into the page when the payment
	 * activity returns back == 1.
	 */
	private String exitUrl;
	/**
	 * SharedPreferences 定义
	 */
	SharedPreferences.Editor editor;
	/**
	 * Created during field initialisation on the main thread, so dialog() runs on the UI thread
	 * even though UpgradeApp posts from a worker. Only what == 2 is acted on.
	 */
	Handler mUpgradeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				dialog();
				break;

			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Per-install identifier sent to the portal in the start URL.
	 */
	String UUID;

	public static MainActivity mInstance;
	public ImageView ErrorView;
	public String strMac;
	/**
	 * True only on the run that created and stored the UUID.
	 */
	public static boolean isFirst = false;
	/**
	 * 下载文件相关参数开始
	 */
	public jsonUpgradeEntity mUpEntity;
	public File dir;
	/**
	 * Written by the download thread and read by mDownHandler as the progress maximum and
	 * percentage divisor.
	 */
	public int fileSize;
	/**
	 * Running byte count, updated after every chunk written by down_file.
	 */
	public int downLoadFileSize;
	public String filename;
	public String fileEx;
	public String fileNa;
	public LinearLayout downLoadView;
	public TextView tv;
	public ProgressBar pb;
	/**
	 * Full path of the downloaded file, opened when message 2 arrives.
	 */
	public String mNewAppFile;
	/**
	 * 下载文件相关参数结束
	 */
	private String appId = "YOUR_APP_ID";
	private PopupWindow dialog_window;
	private View dialog_view;
	/**
	 * Request code for the payment activity, kept apart from CAROUSEL_BACK (24) so
	 * onActivityResult can tell the two returns apart.
	 */
	public final int DANGBEI_RESULT = 25;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webactivity);

		// Real pixel size, used both in the start-page query and to work out mAllViewDpi.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		mWindowHeight = dm.heightPixels;

		Config.init(this);
		// Must be set before initException and the IxroTroUtil calls below, which take mInstance
		// as their context.
		mInstance = this;
		initException();

		mySharedPreferences = getSharedPreferences("UUID", Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		// The UUID is generated once and kept in the "UUID" preferences, so later launches send
		// the same value.
		if (mySharedPreferences.getString("UUID", "").equals("")) {
			UUID = String.valueOf(java.util.UUID.randomUUID());
			editor.putString("UUID", UUID);
			editor.commit();
			isFirst = true;
		} else {
			UUID = mySharedPreferences.getString("UUID", "");
		}

		String macAddr = IxroTroUtil.getMacAddress();
		String lineAddr = IxroTroUtil.getLocalMacAddressFromIp(mInstance);
		String wifiAddr = IxroTroUtil.getLocalMacAddressFromWifiInfo(mInstance);
		// Produces pairs such as EPG_INFO_Width=1920&EPG_INFO=1080&macAddr=… ending in
		// ifloading=false. That marker stops onPageStarted and onPageFinished from showing the
		// transit image on this first load.
		String indexQuery = "EPG_INFO_Width" + "=" + mWindowWidth + "&" + "EPG_INFO" + "=" + mWindowHeight + "&" + "macAddr" + "=" + macAddr + "&"
				+ "lineAddr" + "=" + lineAddr + "&" + "wifiAddr" + "=" + wifiAddr + "&" + "uuid" + "=" + UUID + "&" + "ifloading=false";

		mAllViewDpi = IxroTroUtil.initDesignSize(mInstance, mWindowWidth, mWindowHeight);
		IxroTroUtil.setDisplay(mInstance, mAllViewDpi);

		// Paired with unregisterReceiver in onDestroy. Both must stay so the receiver is not
		// leaked.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		strMac = IxroTroUtil.getMacAddress();

		Intent mIntent = this.getIntent();// 获取启动时传递的值
		String url = mIntent.getStringExtra("url");// 获取传递值中的url参数，只认首页服务器上的页面
		String host = Uri.parse(getString(R.string.host_connect_url)).getAuthority();
		// A url extra replaces the default start page only when its host and port match
		// host_connect_url. It is then used as given, with no device query added. Anything else
		// falls back to the built URL.
		if (url != null && !url.equals("") && host.equals(Uri.parse(url).getAuthority())) {
			mIndexPageHtml = url;
		} else {
			mIndexPageHtml = getString(R.string.host_connect_url) + indexQuery;
		}
		Logger.e("首页地址--mIndexPageHtml:" + mIndexPageHtml);
		Log.e("com.edufuound.ott", mIndexPageHtml);
		// Target folder for upgrade packages. dialog() passes it to down_file with a trailing
		// slash.
		dir = this.getDir("apk", MODE_WORLD_READABLE);
		Logger.e("apk文件下载地址--dir.toString():" + dir.toString());

		/**
		 * 下载文件进度条
		 */
		downLoadView = findViewById(R.id.downLoadView);
		downLoadView.setVisibility(View.GONE);
		pb = findViewById(R.id.down_pb);
		tv = findViewById(R.id.tv);
		// UpgradeApp only starts a thread. This catch covers starting it, not errors inside the
		// upgrade check.
		try {
			UpgradeApp();
		} catch (Exception e) {
			CustomToast.showToast(mInstance, "更新出现问题。", 3000);
		}
		init();

		// Started after init, so the portal page is already loading behind the splash screen.
		showSplashAd();

	}

	/**
	 * 显示启动广告
	 */
	public void showSplashAd(){
		startActivity(new Intent(mInstance,SplashAdActivity.class));
	}

	public void showSplashVideoAd(){
		startActivity(new Intent(mInstance,VideoAdActivity.class));
	}

	/**
	 * 崩溃处理
	 */
	public void initException() {
		// Crash logging is set up only when external storage is mounted. Once the log folder holds
		// more than 3 files, the whole folder is handed to RecursionDeleteFile before the handler
		// starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(CrashHandler.LOG_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (FileUtil.getInstance().getFileCount(file) > 3) {
				FileUtil.getInstance().RecursionDeleteFile(file);
			}
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(getApplicationContext());
		}
	}

	/**
	 * Wires the carousel player and the WebView. Carousel fields must be bound here before any
	 * bridge method can queue carousel messages.
	 */
	public void init() {

		mTransitImageBg = findViewById(R.id.TransitImageBg);

		mCarouselVideoView = findViewById(R.id.CarouselVideoView);
		mCarouselImageBg = findViewById(R.id.CarouselImageBg);

		mCarouselVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Without a playlist the carousel stops after its current video.
				if (mCarouselUrlList == null) {
					return;
				}
				// Advances round-robin. With 3 URLs and index 2, the index becomes 3, which is
				// past the last index of 2, so it wraps to 0.
				mCarouselIndex++;
				if (mCarouselIndex > (mCarouselUrlList.length - 1)) {
					mCarouselIndex = 0;
				}
				playCarouselUrl(mCarouselUrlList[mCarouselIndex]);
				showCarouselName();
				playCarouseStart();
			}
		});

		// Returning true stops MediaPlayer from also calling the completion listener, which would
		// otherwise try to advance the playlist on a failed player.
		mCarouselVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CustomToast.showToast(mInstance, mInstance.getString(R.string.carousel_error), 3000);
				// Queued start, resize and show commands are cleared before the view is dropped.
				removeCarouselMessages();
				mCarouselVideoView.setVisibility(View.GONE);
				mCarouselVideoView.stopPlayback();
				mCarouselImageBg.setVisibility(View.GONE);
				mCarouselVideoView = null;
				return true;
			}
		});

		ErrorView = findViewById(R.id.error);
		ErrorView.setVisibility(View.GONE);
		/**
		 * 实例化
		 */
		mWebView = findViewById(R.id.mCordovaWebView);
		// Before KitKat, images are held back until onPageFinished turns loading on, so text
		// appears first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		// With the WebView unfocusable, remote keys reach onKeyDown and reach the page only
		// through boxEventHandler.
		mWebView.setFocusable(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(mIndexPageHtml);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// 弹窗提示
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is opened inside this WebView instead of an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				ErrorView.setBackgroundResource(R.drawable.ixrotro_error_page);
				ErrorView.setVisibility(View.VISIBLE);
				if (mCarouselVideoView != null) {
					mCarouselVideoView.stopPlayback();
					mCarouselVideoView.setVisibility(View.GONE);
				}
				showErrorPopupDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A new page restarts the playlist index, so names and URLs line up from the first
				// entry again.
				mCarouselIndex = 0;
				// Pages without the ifloading=false marker show the transit image while loading.
				// It is hidden again in onPageFinished.
				if (!url.contains("ifloading=false")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mTransitHandler.sendEmptyMessage(1);
						}
					}).start();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
					mWebView.getSettings().setLoadsImagesAutomatically(true);
				}
				if (!url.contains("ifloading=false")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mTransitHandler.sendEmptyMessage(2);
						}
					}).start();
				}
				super.onPageFinished(view, url);
			}
		});
		// Exposes every @JavascriptInterface method of this activity to the page under the name
		// invokeVideoObj.
		mWebView.addJavascriptInterface(this, "invokeVideoObj");
	}

	/*
	 * 解密页面传来的视频地址，连同超时时间交给播放页面
	 */
	@JavascriptInterface
	public void playVideo(String Base64str, int time) throws Exception {
		// The page sends an encrypted address. It is decrypted with RSADecrypt and passed on,
		// together with the page's timeout, as the "url" and "timeout" extras. Decryption errors
		// are thrown back to the bridge call.
		Intent intent = new Intent(mInstance, PlayerActivity.class);
		Bundle bundle = new Bundle();
		String videoPath = RSADecrypt.efunoxRSADecrypt(Base64str);
		Logger.e("转换过视频路径--" + videoPath);
		bundle.putString("url", videoPath);
		bundle.putInt("timeout", time);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@JavascriptInterface
	public void closeApp() {
		// Bridge calls run off the UI thread, and a PopupWindow must be shown on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showExitSystemPopupDialog();
			}
		});
	}

	/**
	 * Message 1 shows the transit image and message 2 hides it. Both come from the WebViewClient
	 * page callbacks.
	 */
	Handler mTransitHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mTransitImageBg.setVisibility(View.VISIBLE);
				break;
			case 2:
				mTransitImageBg.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			return false;
		}
	});

	public void UpgradeApp() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The installed version code and appId are sent to HttpUpGradeUtil. A null, empty
				// or "null" reply means no prompt.
				int appVersion = IxroTroUtil.getVersionCode(mInstance);
				HttpUpGradeUtil up = new HttpUpGradeUtil(mInstance, String.valueOf(appVersion), appId);
				String result = up.getUpgradeJson();
				if (!(result == null) && !(result.equals("")) &&!("null".equals(result)) ) {// 远程升级接口的json不为空
					Logger.e("升级接口的json--" + result);
					mUpEntity = new Gson().fromJson(result, jsonUpgradeEntity.class);
					// update_type is parsed as an integer. Only 0 means no upgrade; any other
					// value queues the download dialog.
					switch (Integer.valueOf(mUpEntity.update_type)) {
					case 0:
						break;
					default:
						mUpgradeHandler.sendEmptyMessage(2);
						break;
					}
				} else {
					Logger.e("升级接口的json--upgrade json is null ");
				}
			}
		}).start();
	}

	private String payOrderUrl = "http://pay.example/pay/dangbei/creteOrder.htm?";
	@JavascriptInterface
	public void payByDangBei(final String app_id, final String uid, final String product_code,final String exit_url){
		// A new Volley queue is created for each payment call.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		CustomRequest payOrderRequest = new CustomRequest(Request.Method.POST, payOrderUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The exit URL is remembered only once the order has been created, so
						// onActivityResult loads the one for this order.
						exitUrl = exit_url;
						try {
							JSONObject jsonObject = new JSONObject(response);
							String efun_trade_no = jsonObject.getString("tradeNum");
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,DangBeiPayActivity.class);
							// Maps the page's product code to the payment PID. An unmatched code
							// sends no PID extra.
							if(product_code.equals("0360001")){
								intent.putExtra("PID","341");
							}else if(product_code.equals("0360002")){
								intent.putExtra("PID","342");
							}else if(product_code.equals("0360003")){
								intent.putExtra("PID","343");
							}
							// The server's tradeNum is passed as "extra" so the payment can be
							// matched to this order.
							intent.putExtra("extra",efun_trade_no);
							startActivityForResult(intent, DANGBEI_RESULT);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}
		);
		// Sent as POST form fields on the order request.
		payOrderRequest.setParams("appid", app_id);
		payOrderRequest.setParams("uid", uid);
		payOrderRequest.setParams("product_code", product_code);
		mQueue.add(payOrderRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Every key goes to Efkey.dispatchKeyEvent first, whether or not it is handled below.
		Efkey.dispatchKeyEvent(event, mInstance);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_UP" + "')");
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_DOWN" + "')");
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_LEFT" + "')");
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_RIGHT" + "')");
			handled = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_SELECT" + "')");
			handled = true;
			break;
		// Back is consumed and sent to the page, so it never finishes the activity. Exiting goes
		// through the page calling closeApp.
		case KeyEvent.KEYCODE_BACK:
			mWebView.loadUrl("javascript:boxEventHandler('" + "KEY_BACK" + "')");
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shown from mUpgradeHandler once UpgradeApp finds a nonzero update_type.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mInstance);
		builder.setMessage(R.string.dialog_download_message);
		builder.setTitle(R.string.dialog_title);
		// A cancel button is added only when update_type is "1". Any other nonzero type shows just
		// the confirm button, so the dialog cannot be declined.
		if (mUpEntity.update_type.equals("1")) {
			// 当强制升级时只需要确定按钮
			builder.setNegativeButton(R.string.dialog_download_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		builder.setPositiveButton(R.string.dialog_download_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(mInstance, R.string.dialog_download_click_OK, Toast.LENGTH_SHORT).show();
				// Network and file I/O cannot run on the UI thread, so the download runs on its
				// own thread and reports through sendMsg.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							down_file(mUpEntity.down_url, dir.toString() + "/");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		builder.create().show();
	}

	public void down_file(String url, String path) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		// The last path segment becomes the local name. For example, a URL ending in a/b/app.apk
		// is saved as app.apk.
		filename = url.substring(url.lastIndexOf("/") + 1);
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		is = conn.getInputStream();
		// getContentLength returns -1 when the server gives no length. Anything not positive
		// aborts, because the progress bar and percentage divide by this value.
		fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			throw new RuntimeException("filesize is 0");
		} else if (is == null) {
			throw new RuntimeException("stream is null");
		}
		mNewAppFile = path + filename;
		fos = new FileOutputStream(mNewAppFile);
		byte buf[] = new byte[1024];
		downLoadFileSize = 0;
		// Message order is 0 once, then 1 for every 1024-byte chunk written, then 2 at end of
		// stream.
		sendMsg(0);
		do {
			int numread = is.read(buf);
			if (numread == -1) {
				sendMsg(2);
				break;
			}
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			sendMsg(1);
		} while (true);
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			Logger.e("下载文件异常--" + ex.getMessage(), ex);
		}
	}

	/**
	 * Built on the main thread with the default Looper, so the download thread's messages update
	 * the progress views on the UI thread.
	 */
	private Handler mDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!(Thread.currentThread().isInterrupted())) {
				switch (msg.what) {
				case 0:
					downLoadView.setVisibility(View.VISIBLE);
					pb.setMax(fileSize);
				// Case 0 falls through into case 1 on purpose, so the bar and label start at 0% as
				// soon as the maximum is set.
				case 1:
					pb.setProgress(downLoadFileSize);
					// The long multiply avoids int overflow on large files. For example, 512000 of
					// 2048000 bytes gives 51200000 / 2048000 = 25%.
					int result = (int) (downLoadFileSize * 100L / fileSize);
					tv.setText(result + "%");
					break;
				case 2:
					// The finished file is handed to IxroTroUtil.openFile.
					IxroTroUtil.openFile(mInstance, new File(mNewAppFile));
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(mInstance, error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts only a code. The sizes themselves are read from the shared fields when the handler
	 * runs.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		mDownHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// 清除home键广播
		unregisterReceiver(mHomeKeyEventReceiver);

		// Stops a pending resize message before the player is released.
		mCarouselHandler.removeMessages(CAROUSEL_SETWHLT);
		if (mCarouselVideoView != null) {
			mCarouselVideoView.stopPlayback();
			mCarouselVideoView.destroyDrawingCache();
			mCarouselVideoView = null;
		}
		// Lets MobclickAgent record the process ending before the WebView is destroyed.
		MobclickAgent.onKillProcess(mInstance);
		mWebView.destroyDrawingCache();
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@JavascriptInterface
	public String getBoxMacAddr() {
		// The address read once in onCreate.
		return strMac;
	}

	/**
	 * Carousel start
	 */
	public final int CAROUSEL_SETURL = 17;
	public final int CAROUSEL_START = 18;
	public final int CAROUSEL_PAUSE = 19;
	public final int CAROUSEL_STOP = 20;
	public final int CAROUSEL_SHOW = 21;
	public final int CAROUSEL_HIDE = 22;
	public final int CAROUSEL_SETWHLT = 23;
	public final int CAROUSEL_BACK = 24;
	/**
	 * Position to resume at after returning from full screen. It is set through
	 * setmCarouselPosition and used by onActivityResult.
	 */
	public int mCarouselPosition;
	/**
	 * Shared index into both mCarouselUrlList and mCarouselNames. It is reset on every page start.
	 */
	public int mCarouselIndex = 0;
	public String[] mCarouselNames;

	/**
	 * Runs every carousel command on the UI thread. Bridge methods only enqueue. Returning true
	 * when the view is null turns all commands queued after a playback error into no-ops.
	 */
	Handler mCarouselHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mCarouselVideoView == null) {
				return true;
			}

			// Recomputed for every message, because the WebView height can change after layout.
			mHeightDiffer = (mWindowHeight - mWebView.getHeight()) / 2;

			switch (msg.what) {
			case CAROUSEL_SETURL:
				try {
					mCarouselVideoView.setVideoURI(Uri.parse(String.valueOf(msg.obj)));
					// Only the first video's name is sent here. Later names come from
					// showCarouselName when the playlist advances.
					if (mCarouselIndex == 0) {
						mWebView.loadUrl("javascript:efunboxsetVideoName('" + mCarouselNames[0] + "')");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CAROUSEL_START:
				mCarouselVideoView.start();
				break;
			case CAROUSEL_PAUSE:
				mCarouselVideoView.pause();
				break;
			case CAROUSEL_STOP:
				mCarouselVideoView.stopPlayback();
				break;
			case CAROUSEL_SHOW:
				mCarouselImageBg.setVisibility(View.VISIBLE);
				mCarouselVideoView.setVisibility(View.VISIBLE);
				break;
			case CAROUSEL_HIDE:
				mCarouselImageBg.setVisibility(View.GONE);
				mCarouselVideoView.setVisibility(View.GONE);
				break;
			case CAROUSEL_SETWHLT:
				// First sizes the player one page unit larger than asked. With width 300 and scale
				// 1.5 the view gets (301 × 1.5) = 451 pixels instead of 450.
				mCarouselParams = new FrameLayout.LayoutParams(
						(int) ((mCarouselW + 1) * mAllViewDpi), (int) ((mCarouselH + 1) * mAllViewDpi));
				mCarouselParams.setMargins((int) ((mCarouselL + 1) * mAllViewDpi), (int) ((mCarouselT + 1) * mAllViewDpi) + mHeightDiffer, 0, 0);
				mCarouselVideoView.setLayoutParams(mCarouselParams);
				mCarouselImageBg.setLayoutParams(mCarouselParams);

				mCarouselVideoView.setmVideoHeight((int) ((mCarouselH + 1) * mAllViewDpi));
				mCarouselVideoView.setmVideoWidth((int) ((mCarouselW + 1) * mAllViewDpi));

				// 播放中则稍后恢复原尺寸，否则继续重试
				if (mCarouselVideoView.isPlaying()) {
					mCarouselImageBg.setVisibility(View.GONE);
					// Message 202 (23 + 179) restores the exact size 400 ms later. It is outside
					// the 17–25 command range, so it cannot clash with another code.
					mCarouselHandler.sendEmptyMessageDelayed(CAROUSEL_SETWHLT + 179, 400);
				} else {
					// Resends itself until playback is under way, so the resize repeats on every
					// turn of the message loop.
					mCarouselHandler.sendEmptyMessage(CAROUSEL_SETWHLT);
				}
				break;
			// Exact size: the same width of 300 at scale 1.5 now gives 450 pixels.
			case CAROUSEL_SETWHLT + 179:
				mCarouselParams = new FrameLayout.LayoutParams((int) (mCarouselW * mAllViewDpi), (int) (mCarouselH * mAllViewDpi));
				mCarouselParams.setMargins((int) (mCarouselL * mAllViewDpi), (int) (mCarouselT * mAllViewDpi) + mHeightDiffer, 0, 0);
				mCarouselVideoView.setLayoutParams(mCarouselParams);
				mCarouselImageBg.setLayoutParams(mCarouselParams);

				mCarouselVideoView.setmVideoHeight((int) (mCarouselH * mAllViewDpi));
				mCarouselVideoView.setmVideoWidth((int) (mCarouselW * mAllViewDpi));
				break;
			case CAROUSEL_BACK:
				break;
			}

			return true;
		}
	});

	@JavascriptInterface
	public void playCarouse(String strs) {
		// A null, empty or "null" address from the page hides the overlay instead of playing.
		if (strs == null || strs.equals("null") || strs.equals("") || strs.isEmpty()) {
			mCarouselHandler.sendEmptyMessage(CAROUSEL_HIDE);
		} else {
			try {
				mCarouselUrl = RSADecrypt.efunoxRSADecrypt(strs);
				Message msg = new Message();
				msg.what = CAROUSEL_SETURL;
				msg.obj = mCarouselUrl;
				mCarouselHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the completion listener with an already decrypted playlist entry, so no decryption
	 * happens here.
	 */
	public void playCarouselUrl(String strs) {
		if (strs == null || strs.equals("null") || strs.equals("") || strs.isEmpty()) {
			mCarouselVideoView.setVisibility(View.GONE);
		} else {
			try {
				mCarouselUrl = strs;
				Message msg = new Message();
				msg.what = CAROUSEL_SETURL;
				msg.obj = mCarouselUrl;
				mCarouselHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void playCarouseStart() {
		mCarouselHandler.sendEmptyMessage(CAROUSEL_START);
	}

	@JavascriptInterface
	public void playCarousePause() {
		mCarouselHandler.sendEmptyMessage(CAROUSEL_PAUSE);
	}

	@JavascriptInterface
	public void playCarouseStop() {
		mCarouselHandler.sendEmptyMessage(CAROUSEL_STOP);
	}

	@JavascriptInterface
	public void playCarouseHide() {
		mCarouselHandler.sendEmptyMessage(CAROUSEL_HIDE);
	}

	@JavascriptInterface
	public void playCarouseShow() {
		// The 500 ms delay gives the player time to take its position before it becomes visible.
		mCarouselHandler.sendEmptyMessageDelayed(CAROUSEL_SHOW, 500);
		if (mCarouselVideoView != null) {
			mCarouselVideoView.setFocusable(false);
		}
	}

	@JavascriptInterface
	public void playCarouseSetWH(int imageW, int imageH, int imageL, int imageT) {
		mCarouselH = imageH;
		mCarouselW = imageW;
		mCarouselL = imageL;
		mCarouselT = imageT;
		mCarouselHandler.sendEmptyMessage(CAROUSEL_SETWHLT);
	}

	@JavascriptInterface
	public void setCarouselUrlList(String strs) throws Exception {
		// Comma-separated encrypted entries, each decrypted in order so index i lines up with the
		// name list. An empty or "null" string keeps the previous list.
		if (strs != null && !strs.equals("null") && !strs.equals("")) {
			String[] tempStrs = strs.split(",");
			mCarouselUrlList = new String[tempStrs.length];
			for (int i = 0; i < tempStrs.length; i++) {
				mCarouselUrlList[i] = RSADecrypt.efunoxRSADecrypt(tempStrs[i]);
			}
		}
	}

	@JavascriptInterface
	public void setCarouselNameList(String strs) {
		if (strs != null && !strs.equals("null") && !strs.equals("")) {
			// Names are used as sent, not decrypted. An empty or "null" string keeps the previous
			// list.
			mCarouselNames = strs.split(",");
		}
	}

	/**
	 * CAROUSEL_STOP and CAROUSEL_BACK are not cleared.
	 */
	public void removeCarouselMessages() {
		mCarouselHandler.removeMessages(CAROUSEL_SETURL);
		mCarouselHandler.removeMessages(CAROUSEL_START);
		mCarouselHandler.removeMessages(CAROUSEL_SETWHLT);
		mCarouselHandler.removeMessages(CAROUSEL_SHOW);
		mCarouselHandler.removeMessages(CAROUSEL_HIDE);
		mCarouselHandler.removeMessages(CAROUSEL_PAUSE);
		mCarouselHandler.removeMessages(CAROUSEL_SETWHLT + 179);
	}

	@JavascriptInterface
	public void playToBig() {
		// Hands the current URL and position to PlayerActivity as a carousel, then pauses the
		// small player until the full-screen result comes back as CAROUSEL_BACK.
		if (mCarouselVideoView != null) {
			Intent intent = new Intent(mInstance, PlayerActivity.class);
			intent.putExtra("url", mCarouselUrl);
			intent.putExtra("isCarousel", true);
			intent.putExtra("position", mCarouselVideoView.getCurrentPosition());
			startActivityForResult(intent, CAROUSEL_BACK);
			mCarouselHandler.sendEmptyMessage(CAROUSEL_PAUSE);
		}
	}

	

	/* 从播放页面或支付页面返回后的接收数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from full screen reloads the carousel URL, seeks to mCarouselPosition and
		// resumes playback.
		if (requestCode == CAROUSEL_BACK && mCarouselVideoView != null) {
			showCarouselName();
			mCarouselVideoView.setVideoURI(Uri.parse(mCarouselUrl));
			mCarouselVideoView.seekTo(mCarouselPosition);
			mCarouselVideoView.start();
		}
		// Only a successful payment return with back == 1 sends the page to the stored exitUrl.
		if(requestCode == DANGBEI_RESULT && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			int back = bundle.getInt("back");
			if(back == 1){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(exitUrl);
					}
				});
			}
			bundle.getString("Out_trade_no");
		}
	}

	/* 把当前轮播视频的名称交给页面，名称列表没有这一项时不发 */
	private void showCarouselName() {
		if (mCarouselNames != null && mCarouselIndex < mCarouselNames.length) {
			mWebView.loadUrl("javascript:efunboxsetVideoName('" + mCarouselNames[mCarouselIndex] + "')");
		}
	}

	public void setmCarouselPosition(int carouselPosition) {
		mCarouselPosition = carouselPosition;
	}

	public void setmCarouselUrl(String carouselUrl) {
		mCarouselUrl = carouselUrl;
	}

	/* 弹出对话框退出应用程序 */
	public void showExitSystemPopupDialog() {
		// dialog_window is shared with the error popup. The listeners dismiss whichever popup was
		// built last.
		dialog_view = LayoutInflater.from(mInstance).inflate(R.layout.dialog_layout, null);
		dialog_view.setFocusable(true);
		ImageView exit = dialog_view.findViewById(R.id.dialog_exit);
		ImageView cancel = dialog_view.findViewById(R.id.dialog_cancel);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_window.dismiss();
				mInstance.finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_window.dismiss();
			}
		});
		dialog_window = new PopupWindow(dialog_view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		dialog_window.setFocusable(true);
		exit.setFocusable(true);
		cancel.setFocusable(true);
		// Focus starts on cancel, so an immediate select press keeps the app open.
		cancel.requestFocus();
		dialog_window.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
	}
	/*弹出错误页面返回dialog*/
	public void showErrorPopupDialog(){
		// Only an exit button is offered, and it gets focus, so select closes the app.
		dialog_view = LayoutInflater.from(mInstance).inflate(R.layout.error_dialog_layout, null);
		dialog_view.setFocusable(true);
		ImageView exit = dialog_view.findViewById(R.id.dialog_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_window.dismiss();
				mInstance.finish();
			}
		});
		dialog_window = new PopupWindow(dialog_view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		dialog_window.setFocusable(true);
		exit.setFocusable(true);
		exit.requestFocus();
		dialog_window.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS. A "reason" of homekey finishes this activity;
	 * recentapps does nothing.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					Log.e("gallatec","click home");
					MainActivity.this.finish();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 显示最近应用程序列表的广播
				}
			}
		}
	};
}
