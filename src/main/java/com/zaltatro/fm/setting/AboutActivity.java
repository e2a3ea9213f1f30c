/*
 * Shows the about screen: version text, an optional build label, a user-agreement link, a QQ-group
 * link and a hidden team credit. initViews binds every view and listener once from onCreate, and
 * the other methods only change visibility on those fields. Tapping the agreement swaps the scroll
 * view for a web view and sets showingProtocol. The title-bar back and the hardware back key both
 * check that flag, so they swap back before they would leave. A double tap on the scroll view
 * toggles between the group row and the team row, tracked by qqGroupShown.
 */
package com.zaltatro.fm.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.debug.VoiceLog;

public class AboutActivity extends FmBaseCommonTitleFragmentActivity implements View.OnClickListener{
	private TextView versionText;
	private WebView webView;
	private TextView userProtocolText;
	private TextView qqGroupText;
	private TextView projectTeamText;
	private LinearLayout userProtocolLayout;
	private ScrollView scrollView;
	/**
	 * True while the agreement web view replaces the about content; onTitleBackClick and onKeyDown
	 * read it to choose between restoring the view and leaving.
	 */
	private boolean showingProtocol;
	private ImageView horseIcon;
	private TextView buildInfo;
	/**
	 * Starts true, so the first double tap hides the group row and shows the team row.
	 */
	private boolean qqGroupShown = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_fragment);
		initViews();
	}
	
	private TextView copyrightText;
	
	private void initViews() {
		setTitleText("关于酷FM");
		webView = (WebView) findViewById(R.id.id_webView);
		userProtocolLayout = (LinearLayout) findViewById(R.id.user_protocol_ll);
		userProtocolText = (TextView) findViewById(R.id.user_protocol);
		userProtocolText.setOnClickListener(this);
		versionText = (TextView) findViewById(R.id.about_version);
		versionText.setText(StorageUtils.getVersionName(this));
		copyrightText = (TextView) findViewById(R.id.copyright);
		qqGroupText = (TextView) findViewById(R.id.qq_group);
		qqGroupText.setOnClickListener(this);
		projectTeamText = (TextView) findViewById(R.id.project_team);
		horseIcon = (ImageView) findViewById(R.id.horse_icon);
		scrollView = (ScrollView) findViewById(R.id.about_fragment_scrollView);
		// The detector is fed every touch on the scroll view, and returning its result leaves any
		// touch it does not consume to the scroll view itself.
		final GestureDetector doubleTapDetector = new GestureDetector(this, doubleTapListener);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return doubleTapDetector.onTouchEvent(event);
			}
		});
		buildInfo = (TextView) findViewById(R.id.about_build);
		// The label is shown only when trace logging is on, but its text is set either way.
		if(VoiceLog.isTraceEnabled()){
			buildInfo.setVisibility(View.VISIBLE);
		}else{
			buildInfo.setVisibility(View.GONE);
		}
		buildInfo.setText("build_" + getResources().getString(R.string.build));
	}
	
	/** 
	    * 发起添加QQ群流程，呼起手Q客户端申请加群
	    *  
	    * @param key 加群用的key
	    * @return 返回true表示呼起手Q成功，返回false表示呼起失败 
	    */  
	    public boolean joinQqGroup(String key) {  
	        Intent intent = new Intent();  
	        // The key is appended as the last query value of an already percent-encoded inner URL,
	        // so it is passed on without further encoding.
	        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));  
	        // Any exception from startActivity, such as no activity resolving the intent, becomes
	        // a toast and a false result.
	        try {  
	            startActivity(intent);  
	            return true;  
	        } catch (Exception e) {  
	            // 未安装手Q或安装的版本不支持  
	        	this.showToast("您还没安装手机QQ(⊙ˍ⊙)");
	            return false;  
	        }  
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_protocol:
			// Set before the views swap, so back and onTitleBackClick restore instead of
			// finishing. The page is reloaded on every tap.
			showingProtocol = true;
			setTitleText("用户协议");
			userProtocolLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			userProtocolText.setVisibility(View.GONE);
			copyrightText.setVisibility(View.GONE);
			//加载协议内容
			webView.loadUrl("http://radio-site.example/protocol.html");
			break;
		case R.id.qq_group:
			joinQqGroup("LYN820kmEstS0hQAPvNKjSZJxxdXKr-e");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onTitleBackClick() {
		// Undo the agreement view if it is showing; otherwise leave the screen with a slide-out
		// exit animation.
		if(showingProtocol){
			setTitleText("关于酷FM");
			userProtocolLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			userProtocolText.setVisibility(View.VISIBLE);
			copyrightText.setVisibility(View.VISIBLE);
			showingProtocol = false;
		}else{
			finish();
			overridePendingTransition(0, R.anim.activity_m2r_slide);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			// Back while the agreement is shown restores the about view and consumes the key;
			// otherwise control falls through to default and the base class handles back.
			if(showingProtocol){
				setTitleText("关于酷FM");
				userProtocolLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				userProtocolText.setVisibility(View.VISIBLE);
				copyrightText.setVisibility(View.VISIBLE);
				showingProtocol = false;
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Assigned at field initialisation, before onCreate runs, so it already exists when initViews
	 * builds the detector from it.
	 */
	GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	if(qqGroupShown){
        		qqGroupText.setVisibility(View.GONE);
        		projectTeamText.setVisibility(View.VISIBLE);
        		horseIcon.setVisibility(View.GONE);
        		qqGroupShown = false;
        	}else{
        		projectTeamText.setVisibility(View.GONE);
        		qqGroupText.setVisibility(View.VISIBLE);
        		qqGroupShown = true;
        	}
            // Returning false marks the double tap as not handled, so the touch listener may hand
            // the event on to the scroll view.
            return false;
        }
    };
}
