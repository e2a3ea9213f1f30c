/*
 * Shows the DJ audit status for a phone number received as the "phoneNumString" extra. On create
 * and on each new intent, worker case 100 fetches the phone state, and case 101 fills the views. A
 * rejected state (-1) shows the reason and a re-apply button. An in-review state (-2) shows a
 * notice and hides that button. State 1 only records the DJ status. Re-apply reopens
 * AccountVerificationActivity with no_pass = 1, which sends a rejected account to the information
 * form rather than back here.
 */
package com.zaltatro.fm.registdj;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.entry.PhoneStateEntity;
import com.zaltatro.fm.registdj.data.RegisterDjRepository;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;

import com.zaltatro.fm.preference.AppPreferences;
/**
 * @Description: 审核状态页面
 */
public class AuditStateActivity extends SwipeBackActivity implements View.OnClickListener {

	private ImageView backImage;
	private TextView titleText, tipText;
	private Button reAuditButton;
	private TextView stateTitle;
	private TextView stateDetail;
	private RegisterDjRepository accountManager;
	private PhoneStateEntity phoneState;
	private String phoneNumber;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_state);
		phoneNumber = getIntent().getStringExtra("phoneNumString");
		VoiceLog.debug("mytest", "传过来的手机号码-->" + phoneNumber);
		initViews();
		initData();
		initExtras();
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.common_title_back_image);
		titleText = (TextView) findViewById(R.id.common_title_txt);
		tipText = (TextView) findViewById(R.id.tip_txt);
		reAuditButton = (Button) findViewById(R.id.re_audit);
		stateTitle = (TextView) findViewById(R.id.audit_state_text1);
		stateDetail = (TextView) findViewById(R.id.audit_state_text2);
		backImage.setOnClickListener(this);
		reAuditButton.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		phoneNumber = intent.getStringExtra("phoneNumString");
		// A new intent replaces the number and refreshes the state, so a reused instance never
		// shows the previous number's result.
		sendWorkerEmptyMessage(100);
	}

	private void initData() {
		titleText.setText("审核状态");
		currentUser = UserSession.getCurrentUser();
		accountManager = RegisterDjRepository.getInstance();
		sendWorkerEmptyMessage(100);
	}

	private void initExtras() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "cell_phone", not the intent key. onRestoreInstanceState runs after onCreate
		// has already queued the first lookup, so the restored value is used only by later
		// requests.
		outState.putString("cell_phone", phoneNumber);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			phoneNumber = savedInstanceState.getString("cell_phone");
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case 100:
			Message reMsg = new Message();
			reMsg.what = 101;
			try {
				// A logged-in user with no number is looked up by user id. Otherwise the number is
				// used, including when it is empty and the user is logged out.
				if (AppPreferences.getInstance().getIsLogin()) {
					if (TextUtils.isEmpty(phoneNumber)) {
						phoneState = accountManager.getPhoneState(this, currentUser.getUserId());
					}else {
						phoneState = accountManager.getPhoneState(this, phoneNumber);
					}
				}else {
					phoneState = accountManager.getPhoneState(this, phoneNumber);
				}
				VoiceLog.debug("mytest", "手机号码验证状态-->" + phoneState);
				// A null state sends nothing, leaving the screen with its layout defaults.
				if (phoneState != null) {
					reMsg.arg1 = 200;
					reMsg.obj = phoneState;
					sendMessage(reMsg);
				}
			} catch (ApiException e) {
				reMsg.obj = e;
				reMsg.arg1 = e.getErrorCode();
				sendMessage(reMsg);
			}
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case 101:
			if (msg.arg1 == 200) {
				if (msg.obj != null) {
					PhoneStateEntity bean = (PhoneStateEntity) msg.obj;
					// Rejected: fail icon, re-apply button, and the refusal reason if present,
					// otherwise the detail line is hidden.
					if (bean.status == -1) {
						VoiceLog.debug("mytest", "审核页手机状态=" + bean.status);
						tipText.setText(getResources().getString(R.string.no_pass));
						Drawable drawable = getResources().getDrawable(R.drawable.icon_fail);
						// setCompoundDrawables draws nothing unless the drawable has bounds, so
						// they are set to its minimum size first.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
						tipText.setCompoundDrawables(drawable, null, null, null);
						reAuditButton.setVisibility(View.VISIBLE);
						stateTitle.setText(getResources().getString(R.string.audit1));
						if (!TextUtils.isEmpty(bean.refuse_reason)) {
							stateDetail.setText("原因：" + bean.refuse_reason);
							stateDetail.setTextColor(getResources().getColor(R.color.download_list_belong_program));
						}else {
							stateDetail.setVisibility(View.GONE);
						}
					}else if (bean.status == -2) {
						tipText.setText(getResources().getString(R.string.in_review));
						Drawable drawable = getResources().getDrawable(R.drawable.icon_time_audit);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
						tipText.setCompoundDrawables(drawable, null, null, null);
						reAuditButton.setVisibility(View.GONE);
						stateTitle.setText(getResources().getString(R.string.audit));
						stateDetail.setText(getResources().getString(R.string.phone_notify));
						stateDetail.setTextColor(getResources().getColor(R.color.download_list_magazine_name));
					}else if (bean.status == 1) {
						AppPreferences.getInstance().setDjStatus(1);
					}
				}
			} else {
				// Error code 0 shows a timeout toast and 1 a server error toast; other codes are
				// silent.
				if (msg.arg1 == 0) {
					showToast("网络连接超时，请稍后重试");
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.server_error));
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击重新认证
		case R.id.re_audit:
			// no_pass = 1 makes the verification page open InformationActivity for a rejected
			// account instead of returning here.
			Intent intent = new Intent(KugouFMApplication.getAppContext(), AccountVerificationActivity.class);
			intent.putExtra("no_pass", 1);
			startActivity(intent);
			break;
		case R.id.common_title_back_image:
			finish();
			break;
		}
	}

}
