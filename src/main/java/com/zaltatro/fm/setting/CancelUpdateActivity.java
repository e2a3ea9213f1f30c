/*
 * Presents a two-button dialog while the app update downloads, reusing the common dialog layout
 * for its title, message and buttons. The sure button only closes it. The cancel button removes
 * the download notification, calls finishDownload on the shared UpdateManager, shows a toast and
 * closes.
 */
package com.zaltatro.fm.setting;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.update.UpdateManager;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

public class CancelUpdateActivity extends BaseFragmentActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcommon_dialog_layout);
		
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText("提示");
		
		TextView message = (TextView) findViewById(R.id.dialog_content);
		message.setText("正在下载酷FM");
		
		Button btn = (Button) findViewById(R.id.sureBtn);
		btn.setOnClickListener(this);
		btn.setText("知道了");
		
		// The same local variable is reused for the second button once the first has been wired.
		btn = (Button) findViewById(R.id.cancelBtn);
		btn.setOnClickListener(this);
		btn.setText("取消下载");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			//取消通知
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// cancel only removes a notification this app posted under this same id.
			nm.cancel(1238123);
			UpdateManager.getInstance().finishDownload();
			Toast.makeText(this, "取消新版本下载", Toast.LENGTH_SHORT).show();
			finish();
			return;
		case R.id.sureBtn:
			finish();
			return;
		default:
			return;
		}
	}
}
