package com.zaltatro.fm.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;

public class GuidanceActivity extends FmBaseCommonTitleFragmentActivity implements View.OnClickListener{
	private WebView webView;
	private TextView rightText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initViews();
	}
	
	private void initViews() {
		setTitleText("版权保护投诉指引");
		setRightText("下载");
		rightText = (TextView) findViewById(R.id.commen_right_text);
		rightText.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.id_webView);
		//加载投诉指引内容
		webView.loadUrl("http://radio-site.example/complaint.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commen_right_text:
			// Only the right title text is registered with this listener, so the default branch
			// has nothing to handle.
			Uri uri = Uri.parse("http://radio-site.example/download/complaint.docx");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);   
			break;
		default:
			break;
		}
	}
}
