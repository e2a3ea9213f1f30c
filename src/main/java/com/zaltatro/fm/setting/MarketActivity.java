/*
 * Hosts a web storefront page and lets its scripts start, pause, delete and install APK downloads
 * through a JavaScript bridge registered as "android". Bridge calls run off the main thread, so
 * every screen change (script callbacks, toasts) is posted to handler2, which is also the 200 ms
 * loop pushing download progress to the page. progressMap is the shared state: bridge calls and
 * startDownload seed entries, the download listener updates them, and pushDownloadProgress reports
 * and prunes them. The WebView client keeps market pages in this view and switches the layout
 * among loading, refresh and page states.
 */
package com.zaltatro.fm.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.downloader.CachedSongEntry;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.download.DownloadFileStore;
import com.zaltatro.framework.download.DownloadServiceClient;
import com.zaltatro.framework.download.DownloadStateListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 精品WebView Activity
 * 
 */
public class MarketActivity extends FmBaseWorkerFragmentActivity implements
		View.OnClickListener {

	private static final String LOG_TAG = "marketdev";

	private ImageView backButton;

	private TextView titleText;

	private WebView webView;

	private View loadingLayout;

	private View refreshLayout;

	private DownloadFileStore downloadManager;

	/**
	 * Maps a download URL to its last known percent (0 to 100); only keys present here are updated
	 * by the listener and reported to the page.
	 */
	private HashMap<String, Integer> progressMap;

	private String lastOpenedUrl;

	/**
	 * Set by the first received title and never reset, so only the first page title triggers
	 * showWebView.
	 */
	private boolean titleReceived;

	/**
	 * Self reference used where an Activity context is needed inside the bridge class.
	 */
	private MarketActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_market);
		initViews();
	}

	/**
	 * Runs on the main thread: 1 pushes progress, 2 toasts a download error with a name, 3 toasts
	 * a string resource id, 4 loads a javascript: URL into the page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pushDownloadProgress();
				break;
			case 2:
				String songName = (String) msg.obj;
				showToast(getString(R.string.market_download_err, songName));
				break;
			case 3:
				int messageId = msg.arg1;
				showToast(messageId);
				break;
			case 4:
				webView.loadUrl((String) msg.obj);
				break;
			}

		}
	};

	/**
	 * Methods exposed to page script; they run on the WebView bridge thread, which is why UI work
	 * is sent through handler2 instead of done here.
	 */
	public class AndroidMethodProvider {

		@JavascriptInterface
		public void initState(String urlJsonArray) {
			VoiceLog.debug(LOG_TAG, "urlJsonArray:" + urlJsonArray);
			try {
				JSONArray jsonArray = new JSONArray(urlJsonArray);
				int len = jsonArray.length();
				if (len > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < len; i++) {
						JSONObject urlJson = jsonArray.getJSONObject(i);
						String url = urlJson.getString("url");
						if (!TextUtils.isEmpty(url)) {
							url = url.replace("\\", "");
							// Single quotes are doubled so each URL stays one quoted literal in
							// the SQL "key in" list.
							sb.append("'").append(url.replace("'", "''")).append("'").append(",");
						}
					}
					// Drops the trailing comma; if every URL was empty the builder is empty, this
					// throws, and the catch ends the call without a reply.
					sb.deleteCharAt(sb.length() - 1);
					String selection = "key in ( " + sb.toString() + " )";
					List<CachedSongEntry> files = downloadManager.queryFile(
							selection, null);
					VoiceLog.debug(LOG_TAG, "files = " + files);
					VoiceLog.debug(LOG_TAG, "in1");
					if (files != null && files.size() > 0) {
						VoiceLog.debug(LOG_TAG, "in2");
						JSONArray progressJsonArray = new JSONArray();

						for (CachedSongEntry cached : files) {
							// status 下载完成 1; 未完成 0;
							// progress 进度
							JSONObject jobject = new JSONObject();
							int progress = 0;
							String key = cached.getKey();
							// Running tasks report live progress and are tracked so the loop keeps
							// pushing them; stopped ones use stored bytes, e.g. 512 of 2048 gives
							// 25.
							if (DownloadServiceClient.isTaskRunning(key)) {
								progress = DownloadServiceClient
										.getTaskProgress(key);
								putProgress(key, progress);
							} else {
								long totalSize = cached.getFileSize();
								long downloadSize = cached.getHaveRead();
								progress = totalSize > 0 ? (int) (downloadSize * 100 / totalSize)
										: 0;
							}

							jobject.put("progress", progress);
							jobject.put("url", cached.getKey());
							// State 5 in the store is reported to the page as status 1, anything
							// else as 0.
							if (cached.getState() == 5) {
								jobject.put("status", 1);
							} else {
								jobject.put("status", 0);
							}
							progressJsonArray.put(jobject);
						}
						String progressStr = progressJsonArray.toString();
						// org.json escapes "/" as "\/"; stripping backslashes keeps URLs plain
						// inside the single-quoted script string.
						progressStr = progressStr.replace("\\", "");
						handler2.obtainMessage(4, "javascript:initStateBack('"
								+ progressStr + "')").sendToTarget();
					}
					handler2.sendEmptyMessageDelayed(1, 200);
				}
			} catch (Exception e) {

			}
		}

		@JavascriptInterface
		public int startDownload(String urlJsonArray) {

			VoiceLog.debug(LOG_TAG, "startDownload");
			if (!StoragePaths.isSdCardMounted()) {
				showMessage(R.string.market_no_sdcard);
				return 0;
			}

			Context context = KugouFMApplication.getInstance();
			if (!NetworkUtil.isNetworkAvailable(context)) {
				showMessage(R.string.no_network);
				VoiceLog.debug(LOG_TAG, "startDownload-noNetWork");
				return 0;
			}

			try {
				JSONArray jsonArray = new JSONArray(urlJsonArray);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String url = json.getString("url");
					if (TextUtils.isEmpty(url))
						continue;

					url = url.replace("\\", "");

					// Entries already fully downloaded, with empty URLs or with a title resolving
					// outside the market directory are skipped.
					if (isDownloaded(url))
						continue;

					String title = json.getString("title");

					String fileName = StoragePaths.MARKET_DIR + title
							+ getFileExtension(url);
					if (!isInsideDir(StoragePaths.MARKET_DIR, fileName))
						continue;
					CachedSongEntry cachedFile = downloadManager
							.queryFileByKey(getApplicationContext(), url);
					VoiceLog.debug(LOG_TAG, "DownloadFile file = "
							+ cachedFile);

					int progress = 0;
					// A partial cached file seeds the starting percent, clamped to 0..100, so the
					// page does not drop back to 0 on resume.
					if (cachedFile != null
							&& new File(cachedFile.getFilePath()).exists()
							&& cachedFile.getFileSize() > 0) {
						progress = (int) (cachedFile.getHaveRead() * 100 / cachedFile
								.getFileSize());
						progress = Math.abs(progress);
						progress = Math.min(progress, 100);
					}
					putProgress(url, progress);
					// Class id 2 here is what the listener checks to ignore downloads started
					// elsewhere.
					DownloadServiceClient.startDownloadWithBlock(url, fileName,
							2, downloadListener);
					VoiceLog.debug(LOG_TAG, "resurl = " + url);
					VoiceLog.debug(LOG_TAG, "filepath = " + fileName);
					VoiceLog.debug(LOG_TAG,
							"paramswrapper.type_market = 2");
					handler2.sendEmptyMessageDelayed(1, 200);
				}
				return 1;
			} catch (Exception e) {

			}
			return 0;
		}

		@JavascriptInterface
		public void stopDownload(String param) {
			VoiceLog.debug(LOG_TAG, "stopDownload");
			try {
				JSONArray jsonArray = new JSONArray(param);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String url = json.getString("url");
					if (TextUtils.isEmpty(url))
						continue;
					url = url.replace("\\", "");
					DownloadServiceClient.pauseTask(url);
					removeProgress(url);
					handler2.obtainMessage(4, "javascript:stopApp('" + url + "')").sendToTarget();
				}
			} catch (Exception e) {

			}
		}

		@JavascriptInterface
		public void pauseDownload(String param) {
			VoiceLog.debug(LOG_TAG, "pauseDownload");
			try {
				JSONArray jsonArray = new JSONArray(param);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					String url = json.getString("url");
					if (TextUtils.isEmpty(url))
						continue;

					url = url.replace("\\", "");
					DownloadServiceClient.pauseTask(url);
					removeProgress(url);
					handler2.obtainMessage(4, "javascript:pauseApp('" + url + "')").sendToTarget();
				}
			} catch (Exception e) {

			}
		}

		@JavascriptInterface
		public int getState(String param) {
			VoiceLog.debug(LOG_TAG, "getState");
			int state = 1;
			try {
				JSONObject json = new JSONObject(param);
				String url = json.getString("url");
				VoiceLog.debug(LOG_TAG, "getState-url = " + url);
				if (!TextUtils.isEmpty(url)) {
					if (!isDownloaded(url))
						state = 0;
				}
			} catch (Exception e) {
			}
			return state;
		}

		@JavascriptInterface
		public void installApk(String param) {
			VoiceLog.debug(LOG_TAG, "installApk");
			try {

				JSONObject json = new JSONObject(param);
				String url = json.getString("url");

				if (!TextUtils.isEmpty(url)) {
					// Only rows in state 5 whose file still exists on disk are handed to the
					// installer.
					String selection = "key = ? AND state = ? ";
					String[] selectionArgs = {
							url,
							String.valueOf(5) };
					List<CachedSongEntry> downloadsFile = downloadManager
							.queryFile(selection, selectionArgs);
					if (downloadsFile != null && downloadsFile.size() > 0) {
						String fileName = downloadsFile.get(0).getFilePath();
						File file = new File(fileName);
						if (file.exists())
							StorageUtils.installApk(getApplicationContext(),
									fileName);
					}
				}
			} catch (Exception e) {
			}
		}

		@JavascriptInterface
		public void openApp(String pkgName) {
			try {
				Intent intent = null;
				PackageManager packageManager = getPackageManager();
				// getLaunchIntentForPackage returns null for a package with no launcher entry;
				// startActivity then throws and the catch ignores it.
				intent = packageManager.getLaunchIntentForPackage(pkgName);
				startActivity(intent);
			} catch (Exception e) {
			}
		}

		@JavascriptInterface
		public String getChannelId() {
			String channelId = StorageUtils.getMetaData(activity,
					"UMENG_CHANNEL");
			if (channelId == null || channelId.length() < 2)
				return "1";
			return channelId.substring(2);
		}

		@JavascriptInterface
		public void openUrl(String param) {
			if (!NetworkUtil.isNetworkAvailable(KugouFMApplication
					.getInstance())) {
				showMessage(R.string.no_network);
			} else {
				try {
					JSONObject json = new JSONObject(param);
					String url = json.getString("url");
					// Recorded before the browser is opened.
					lastOpenedUrl = url;
					openInBrowser(url);
				} catch (Exception e) {
				}
			}
		}

		@JavascriptInterface
		public int getSdkId() {
			VoiceLog.debug(LOG_TAG, "getSdkId");
			return Build.VERSION.SDK_INT;
		}

		@JavascriptInterface
		public void deleteFile(String param) {
			VoiceLog.debug(LOG_TAG, "deleteFile");
			try {
				JSONObject json = new JSONObject(param);
				String url = json.getString("url");
				url = url.replace("\\", "");
				DownloadServiceClient.pauseTask(url);
				removeProgress(url);
				CachedSongEntry file = downloadManager.queryFileByKey(getApplicationContext(), url);
				if (file != null) {
					long id = file.getId();
					String filepath = file.getFilePath();
					downloadManager.deleteFile(id);
					FileUtils.delete(filepath);
				}
				handler2.obtainMessage(4, "javascript:stopApp('" + url + "')").sendToTarget();
			} catch (Exception e) {
			}
		}

		@JavascriptInterface
		public int getVersion() {
			VoiceLog.debug(LOG_TAG, "getVersion");
			String packageName = getApplicationContext().getPackageName();
			try {
				return getApplicationContext().getPackageManager()
						.getPackageInfo(packageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			return 1;
		}
	}

	/**
	 * Binds views, creates the store and progress map, configures the WebView with scripts on and
	 * no cache, registers the bridge and loads the market URL with tab 0 selected.
	 */
	private void initViews() {
		activity = this;
		titleText = (TextView) findViewById(R.id.common_title_txt);
		backButton = (ImageView) findViewById(R.id.common_title_back_image);
		webView = (WebView) findViewById(R.id.market_webview);
		loadingLayout = findViewById(R.id.market_loading_layout);
		refreshLayout = findViewById(R.id.market_refresh_layout);

		titleText.setText("精品推荐");
		backButton.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);

		downloadManager = new DownloadFileStore();
		progressMap = new HashMap<String, Integer>();

		webView.setVerticalScrollBarEnabled(false);
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDefaultTextEncodingName("utf-8");
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Only the loading layout shows until onReceivedTitle or onPageFinished reveal the page or
		// the refresh prompt.
		showLoading();

		webView.setWebViewClient(new AppWebViewClient());
		webView.setWebChromeClient(new AppWebChromeClient(this));
		// The bridge must be registered before loadUrl so page script finds the "android" object
		// on first load.
		webView.addJavascriptInterface(new AndroidMethodProvider(), "android");
		webView.loadUrl(UrlPreference.getInstance().getMarketUrl() + "#&tab=0");

	}

	private void openInBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	private boolean isMarketPage(String url) {
		// Compares URL authorities case-insensitively; a market URL without an authority makes
		// every page count as foreign.
		String host = Uri.parse(UrlPreference.getInstance().getMarketUrl()).getAuthority();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getAuthority());
	}

	/**
	 * A download counts as complete only when the first row for the key has a positive size and
	 * read bytes equal to it.
	 */
	private boolean isDownloaded(String resurl) {

		String selection = "key = ? ";
		String[] selectionArgs = { resurl };
		List<CachedSongEntry> downloadsFile = downloadManager.queryFile(
				selection, selectionArgs);
		if (downloadsFile != null && downloadsFile.size() > 0) {
			CachedSongEntry file = downloadsFile.get(0);
			long downlodedSize = file.getHaveRead();
			long totalSize = file.getFileSize();
			if (totalSize > 0 && downlodedSize == totalSize) {
				return true;
			}
		}
		VoiceLog.debug(LOG_TAG, "Key=" + resurl);
		return false;
	}

	private DownloadStateListener downloadListener = new DownloadStateListener() {

		@SuppressLint("UseValueOf")
		@Override
		public void onProgressChanged(CachedSongEntry download, int state) {
			super.onProgressChanged(download, state);
			if (download.getClassId() != 2)
				return;
			String key = download.getKey();
			long downlodedSize = download.getHaveRead();

			long totalSize = download.getFileSize();

			if (progressMap.containsKey(key)) {
				int progress = 0;
				if (totalSize > 0)
					progress = (int) (downlodedSize * 100 / totalSize);
				// Clamps the computed percent to 0..100 before storing it.
				progress = Math.abs(progress);
				progress = Math.min(progress, 100);
				progressMap.put(key, new Integer(progress));
				if (progress == 100) {
					// 下载完成, 自动安装
					StorageUtils.installApk(getApplicationContext(),
							download.getFilePath());
				}
			}

			// State 4 drops the key from tracking whether or not it was tracked before.
			if (state == 4) {
				removeProgress(key);
			}
		};

		@Override
		public void onError(CachedSongEntry download, int error) {
			super.onError(download, error);
			if (download.getClassId() != 2)
				return;
			String key = download.getKey();
			removeProgress(key);
			// 通知出错处理
			try {
				key = key.replace("\\", "");
				handler2.obtainMessage(4, "javascript:notifyError('" + key + "')").sendToTarget();
				String songName = download.getFileName();
				if (!TextUtils.isEmpty(songName)
						&& songName.lastIndexOf(".") != -1)
					songName = songName.substring(0, songName.lastIndexOf("."));
				handler2.obtainMessage(2, songName).sendToTarget();
			} catch (Exception e) {
			}
		};
	};

	// 将下载进度推送给页面, 200ms 后再次刷新
	private synchronized void pushDownloadProgress() {
		if (!progressMap.isEmpty()) {
			JSONArray progressArray = new JSONArray();
			Iterator<String> iter = progressMap.keySet().iterator();
			while (iter.hasNext()) {
				try {
					String k = iter.next();
					int progress = progressMap.get(k);
					if (progress == 100) {
						iter.remove();
					}
					JSONObject json = new JSONObject();
					json.put("progress", progress);
					json.put("url", k);
					progressArray.put(json);
				} catch (Exception e) {
				}
			}

			String jsonStr = progressArray.toString();
			jsonStr = jsonStr.replace("\\", "");
			// Runs from handler2 on the main thread, so the page can be called directly here.
			webView.loadUrl("javascript:notifyProgress('" + jsonStr + "')");
			handler2.sendEmptyMessageDelayed(1, 200);
		}
	}

	@SuppressLint("UseValueOf")
	private synchronized void putProgress(String key, int progress) {
		if (!progressMap.containsKey(key)) {
			progressMap.put(key, new Integer(progress));
		}
	}

	private synchronized void removeProgress(String key) {
		progressMap.remove(key);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	class AppWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the store's own pages load in this view, which carries the "android" bridge;
			// a link to another site opens in the browser.
			if (isMarketPage(url)) {
				view.loadUrl(url);
			} else {
				try {
					openInBrowser(url);
				} catch (Exception e) {
				}
			}
			// Returning true in both branches means the WebView never loads the URL on its own.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			VoiceLog.debug(LOG_TAG, "onpagestarted");
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			VoiceLog.debug(LOG_TAG, "onpagefinished");
			Context context = KugouFMApplication.getInstance();
			if (!NetworkUtil.isNetworkAvailable(context)) {
				showRefresh();
			} else {
				showWebView();
			}
		}
	}

	class AppWebChromeClient extends WebChromeClient {

		private BaseFragmentActivity context;

		AppWebChromeClient(BaseFragmentActivity context) {
			this.context = context;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!titleReceived) {
				titleReceived = true;
				showWebView();
			}
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	private void showRefresh() {
		loadingLayout.setVisibility(View.INVISIBLE);
		refreshLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	private void showWebView() {
		loadingLayout.setVisibility(View.INVISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back_image:
			finish();
			break;
		// Retrying shows the loading layout again; onPageFinished decides what comes next.
		case R.id.market_refresh_layout:
			showLoading();
			webView.reload();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		// Back first steps through the page history and only leaves the activity when none is
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private String getFileExtension(String fileUrl) {
		// Every download is saved as an APK whatever its URL.
		return ".apk";
	}

	/**
	 * Both paths are canonicalized, so a title with "../" is judged where it really lands, e.g. a
	 * base /x/market/ with "../a.apk" gives /x/a.apk and is rejected.
	 */
	private boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as /x/market2 matching the base
			// /x/market.
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void showMessage(int id) {
		// Toasts must run on the main thread, so the resource id goes to handler2 as message 3.
		handler2.obtainMessage(3, id, 0).sendToTarget();
	}
}
