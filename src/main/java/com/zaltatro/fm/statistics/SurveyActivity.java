/*
 * Shows a web survey page in a WebView under a title bar, switching between a loading view, a
 * retry view and the page itself. onCreate inflates the layout, finds the views and configures the
 * WebView, which starts loading. It then shows the loading view until onPageFinished picks the
 * page or the retry view based on network availability. Tapping the retry view reloads the page,
 * and tapping back closes the screen. onDestroy releases the WebView.
 */
package com.zaltatro.fm.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.device.NetworkUtil;

public class SurveyActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {

	private View loadingLayout, refreshLayout, webLayout;
	private TextView titleText;
	private ImageView backButton;
	private Activity activity;
	private WebView webView;

	private PopupWindow popupWindow2;
	private final KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
			KeyEvent.KEYCODE_BACK);
	private TextView coverTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews, whose findViewById calls would otherwise
		// return null.
		setContentView(R.layout.fragment_survery);
		activity = this;
		initViews();
		setupWebView();
		showLoading();
		setupDisplay();
	}

	private void initViews() {

		titleText = (TextView) findViewById(R.id.common_title_txt);
		titleText.setText("用户调查");
		coverTitle = (TextView) findViewById(R.id.title_cover);
		loadingLayout = findViewById(R.id.find_psw_loading_layout);
		refreshLayout = findViewById(R.id.find_psw_refresh_layout);
		webLayout = findViewById(R.id.web_layout);
		refreshLayout.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.common_title_back_image);
		webView = (WebView) findViewById(R.id.webView);
		backButton.setOnClickListener(this);
	}

	private void setupWebView() {
		// JavaScript is enabled so the survey's scripts run. Their alert dialogs are shown as
		// toasts and confirmed at once, so the page never waits on a dialog.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				showToast(message);
				result.confirm();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView instead of being handed to another app.
				view.loadUrl(url);
				return true;
			}

			// Load errors are ignored here; the retry view appears only through the network check
			// in onPageFinished.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Without a network the retry view is shown in place of the page, offering a
				// reload.
				if (!NetworkUtil.isNetworkAvailable(KugouFMApplication
						.getInstance())) {
					showRefresh();
				} else {
					showWeb();
				}
			}
		});

		webView.loadUrl("http://survey.acme.example/default/index/i=820D79ADCD7D52DD4E189F15572807120146F4DF1ADD6365&from=mobile&skin=fm");
	}

	private void setupDisplay() {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		coverTitle.setVisibility(View.GONE);
	}

	/**
	 * After any show method exactly one of the three layouts is visible. The other two become
	 * INVISIBLE and keep their space.
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		webLayout.setVisibility(View.INVISIBLE);
	}

	private void showRefresh() {
		loadingLayout.setVisibility(View.INVISIBLE);
		refreshLayout.setVisibility(View.VISIBLE);
		webLayout.setVisibility(View.INVISIBLE);
	}

	private void showWeb() {
		loadingLayout.setVisibility(View.INVISIBLE);
		refreshLayout.setVisibility(View.INVISIBLE);
		webLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.find_psw_refresh_layout:
			// The loading view comes back first, and onPageFinished after the reload decides
			// between the page and the retry view.
			showLoading();
			webView.reload();
			break;
		case R.id.common_title_back_image:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (popupWindow2 != null && popupWindow2.isShowing()) {
			popupWindow2.dismiss();
			popupWindow2 = null;
		}
		// The WebView is destroyed only after the base class teardown and the popup dismissal.
		webView.destroy();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {

	}
}
