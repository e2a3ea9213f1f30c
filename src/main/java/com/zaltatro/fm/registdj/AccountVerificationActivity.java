/*
 * Runs the account verification step of the DJ application: the user enters a phone number, an SMS
 * code and, for a new account, a password and its confirmation. Cases in handleWorkerMessage make
 * the blocking service requests and report back by message id, and onHandleMessage handles those
 * ids and updates the views. Leaving the phone field checks whether the account exists, which
 * shows or hides the password rows and sets verifyState. Next verifies the code and, for a new
 * account, registers it. A phone-state lookup then decides whether to open the information form,
 * the audit status page or the DJ space.
 */
package com.zaltatro.fm.registdj;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.djspace.fragment.DjSpaceFragment;
import com.zaltatro.fm.entry.AuditEntity;
import com.zaltatro.fm.entry.PhoneStateEntity;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.ModelManager;
import com.zaltatro.fm.registdj.data.RegisterDjRepository;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.UserInfoRequest;
import com.zaltatro.framework.component.user.ResetRequester;
import com.zaltatro.framework.component.user.VerifyResult;
import com.zaltatro.framework.component.user.CodeVerifier;
import com.zaltatro.framework.component.user.RegisterResponse;
import com.zaltatro.framework.component.user.UserRegister;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import com.zaltatro.fm.preference.AppPreferences;
/**
 * @Description: 账号验证页面
 */
public class AccountVerificationActivity extends SwipeBackActivity implements View.OnClickListener {

	private RegisterDjRepository accountManager;
	private KGInputEditText phoneInput, passwordInput, repasswordInput, verifyCodeInput;
	private LinearLayout passwordLayout, repasswordLayout, phoneInfoLayout, passwordBottom, bottomLine;
	private String phoneNumber, verifyCode;
	private PhoneStateEntity phoneState;
	private ImageView backImage;
	private TextView titleText, tipText;
	private Button nextButton, timeButton;
	private CodeCountdownTimer countDownTimer;
	/**
	 * Seconds left on the resend countdown, or -1 when no countdown is running; reset to -1 by
	 * onFinish and after a phone-state result.
	 */
	private long countdownSeconds = -1;
	/**
	 * leftByBack is set to 1 only by the back button, so focus loss during finish skips the phone
	 * check; verifyState stays 0 for a new account (password required, registration after the code
	 * check) and becomes 1 on id 252; noPass = 1 sends a rejected (-1) account to
	 * InformationActivity instead of AuditStateActivity.
	 */
	private int leftByBack, verifyState, noPass;
	/**
	 * Taken from UserSession in initData; its id is the lookup key when logged in with a bound
	 * phone, and id 5 fills it from the registration reply.
	 */
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_verification_fragment);
		initViews();
		initData();
		initListeners();
		// A saved number overrides the empty start and is put back into the field below, after
		// initViews has bound phoneInput.
		if (savedInstanceState != null) {
			this.phoneNumber = savedInstanceState.getString("phoneNumString");
		}
		// Read from the intent on every create; onRestoreInstanceState runs later and replaces it
		// with the saved value.
		noPass = getIntent().getIntExtra("no_pass", 0);
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneInput.setText(phoneNumber);
		}
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.common_title_back_image);
		titleText = (TextView) findViewById(R.id.common_title_txt);
		tipText = (TextView) findViewById(R.id.tip_txt);
		nextButton = (Button) findViewById(R.id.next_btn);
		timeButton = (Button) findViewById(R.id.time_txt);
		phoneInfoLayout = (LinearLayout) findViewById(R.id.dj_phone_info_ll);
		passwordLayout = (LinearLayout) findViewById(R.id.dj_password_ll);
		repasswordLayout = (LinearLayout) findViewById(R.id.dj_repassword_ll);
		bottomLine = (LinearLayout) findViewById(R.id.line_bottom);
		passwordBottom = (LinearLayout) findViewById(R.id.password_bottom);
		phoneInput = (KGInputEditText) findViewById(R.id.dj_phone);
		phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordInput = (KGInputEditText) findViewById(R.id.password_txt);
		repasswordInput = (KGInputEditText) findViewById(R.id.repassword_txt);
		verifyCodeInput = (KGInputEditText) findViewById(R.id.verify_code_txt);
		nextButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		timeButton.setEnabled(true);
		backImage.setOnClickListener(this);
		phoneInfoLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		repasswordLayout.setOnClickListener(this);
	}

	private void initData() {
		titleText.setText("账号验证");
		accountManager = RegisterDjRepository.getInstance();
		currentUser = UserSession.getCurrentUser();
		// Fetches the audit hint shown above the form; the result comes back as id 204.
		sendWorkerEmptyMessage(203);
	}

	private void initListeners() {
		phoneInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
			@Override
			public void onFocusChanged(View v, boolean isFocus) {
				// Losing focus captures the trimmed number and runs the format check (id 4),
				// except when leaving through the back button.
				if (!isFocus) {
					phoneNumber = phoneInput.getText().trim();
					if (leftByBack == 0) {
						sendEmptyMessage(4);
					}
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// "no_pass" is read back in onRestoreInstanceState and "phoneNumString" in onCreate.
		outState.putInt("no_pass", noPass);
		outState.putString("phoneNumString", phoneNumber);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			noPass = savedInstanceState.getInt("no_pass");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only noPass is refreshed; the typed phone number is kept.
			noPass = intent.getIntExtra("no_pass", 0);
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		// Requests an SMS code of type "6"; success sends nothing. Failure codes map to UI ids: 1
		// to 8 (no network), 2 to 7 (server busy), 252 and 14 pass through unchanged, and anything
		// else to 3; a 252 reply also switches the form to existing-account mode.
		case 1:
			VerifyResult bean = new ResetRequester().requestReset(phoneNumber, "6");
			if (!bean.isSuccess()) {
				int error_code = bean.getErrorCode();
				VoiceLog.debug("mytest", "发短信error_code-->" + error_code);
				if (error_code == 1) {
					sendEmptyMessage(8);
				}else if (error_code == 2) {
					sendEmptyMessage(7);
				}else if (error_code == 252) {
					sendEmptyMessage(252);
				}else if (error_code == 14) {
					sendEmptyMessage(14);
				}else {
					sendEmptyMessage(3);
				}
			}
			break;
		// A correct code queues the phone-state lookup (201) and, for a new account only, the
		// registration (254), in that order.
		case 100:
			VerifyResult req = new CodeVerifier().verifyCode(phoneNumber, "6", verifyCode);
			if (req.isSuccess()) {
				sendWorkerEmptyMessage(201);
				if (verifyState == 0) {
					sendWorkerEmptyMessage(254);
				}
			} else {
				int error_code = req.getErrorCode();
				VoiceLog.debug("mytest", "手机发短信error_code-->" + error_code);
				if (error_code == 1) {
					sendEmptyMessage(8);
				} else if (error_code == 2) {
					sendEmptyMessage(7);
				} else {
					sendEmptyMessage(102);
				}
			}
			break;
		// Looks up by the stored user id when logged in with a bound phone, otherwise by the typed
		// number. A non-null result goes out as 202 with arg1 = 200, an ApiException as 202 with
		// its error code, and a null result sends nothing.
		case 201:
			Message reMsg = new Message();
			reMsg.what = 202;
			try {
				if (AppPreferences.getInstance().getIsLogin() && AppPreferences.getInstance().isPhoneBound()) {
					phoneState = accountManager.getPhoneState(this, currentUser.getUserId());
				}else {
					phoneState = accountManager.getPhoneState(this, phoneInput.getText().toString());
				}
				VoiceLog.debug("mytest", "手机号码验证状态-->" + phoneState);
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
		// Same pattern as 201: a non-null audit entity is sent with arg1 = 200, an error with its
		// code, null is dropped.
		case 203:
			Message msgs = new Message();
			msgs.what = 204;
			try {
				AuditEntity auditEntity = accountManager.getAuditInfo(this);
				VoiceLog.debug("mytest", "账号验证页提示-->" + auditEntity);
				if (auditEntity != null) {
					msgs.arg1 = 200;
					msgs.obj = auditEntity;
					sendMessage(msgs);
				}
			} catch (ApiException e) {
				msgs.obj = e;
				msgs.arg1 = e.getErrorCode();
				sendMessage(msgs);
			}
			break;
		case 253:
			// Only queued by id 4 after DisplayUtil.isPhoneNumber accepts the number, so the
			// digits parse; an empty number is sent as 0.
			VerifyResult resultUserInfo = new UserInfoRequest().query(!TextUtils.isEmpty(phoneNumber)? Long.parseLong(phoneNumber):0L);
			int userStateInfo = resultUserInfo.getErrorCode();
			// On success, code 252 (existing account) hides the password rows and 0 shows them;
			// other success codes change nothing. Failure code 1 means no network, and any other
			// failure reports the server as busy.
			if (resultUserInfo.isSuccess()) { // 请求成功
				if (userStateInfo == 252) {
					sendEmptyMessage(252);
				}else if(userStateInfo == 0) {
					sendEmptyMessage(255);
				}
			} else {
				if (userStateInfo == 1) {
					sendEmptyMessage(8);
				} else {
					sendEmptyMessage(7);
				}
			}
			break;
		case 254:
			String ifarmPhoneNumString = NetworkUtil.getDeviceId();
			UserRegister params = new UserRegister();
			// The MD5 digest of the password is sent, not the typed text; the confirmation field
			// was already checked to match.
			String password = new Md5Digest().digest(passwordInput.getText().toString());
			// Registers with the phone, the verified code, the digest, an empty argument, type "2"
			// and the device id.
			RegisterResponse regInfo = params.register(phoneNumber, verifyCode, password, "", "2", ifarmPhoneNumString);
			// Success passes the response to id 5; failure status 1 maps to 8, 2 to 7, and
			// anything else to 6.
			if (regInfo.isSuccess()) {
				Message messge = Message.obtain();
				messge.what = 5;
				messge.obj = regInfo;
				sendMessage(messge);
			} else {
				int erroCode = regInfo.getStatus();
				if (erroCode == 1) {
					sendEmptyMessage(8);
				}else if(erroCode == 2){
					sendEmptyMessage(7);
				}else {
					sendEmptyMessage(6);
				}
			}
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case 8: // 没有网络
			showToast(R.string.no_network);
			break;
		case 7: // 服务器繁忙
			showToast(R.string.server_error);
			break;
		case 3:
			showToast(R.string.get_captcha_fail);
			break;
		case 6:
			showToast(R.string.reg_fail);
			break;
		case 102:
			showToast(R.string.captcha_fail);
			break;
		case 14:
			showToast(R.string.register_tip);
			break;
		case 255:
			passwordLayout.setVisibility(View.VISIBLE);
			repasswordLayout.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.VISIBLE);
			passwordBottom.setVisibility(View.VISIBLE);
			break;
		case 252:
			verifyState = 1;
			passwordLayout.setVisibility(View.GONE);
			repasswordLayout.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
			passwordBottom.setVisibility(View.GONE);
			break;
		case 5:
			// Only copies token, nickname, avatar, id and phone into currentUser; navigation is
			// decided separately by the 202 result.
			RegisterResponse regInfo = (RegisterResponse) msg.obj;
			currentUser.setSessionId(regInfo.getToken());
			currentUser.setUserName(regInfo.getNickname());
			currentUser.setHeadUrl(regInfo.getAvatar());
			currentUser.setUserId(""+regInfo.getUserId());
			currentUser.setMobile(phoneNumber);
			break;
		case 4:
			// A number that fails the format check gets a tip toast and no server lookup.
			if (!DisplayUtil.isPhoneNumber(phoneNumber)) {
				showToast(R.string.register_tip);
			}else {
				sendWorkerEmptyMessage(253);
			}
			break;
		case 202:
			// Routes by status. 0 opens InformationActivity with the phone. 1 closes this page,
			// opens DjSpaceFragment and records DJ status 1. -1 goes to the form again when noPass
			// is 1, otherwise to the audit page. -2 goes to the audit page. Any other status does
			// not navigate.
			if (msg.arg1 == 200) {
				if (msg.obj != null) {
					PhoneStateEntity bean = (PhoneStateEntity) msg.obj;
					if (bean.status == 0) {
						Intent intent = new Intent(KugouFMApplication.getAppContext(), InformationActivity.class);
						intent.putExtra("cell_phone", phoneNumber);
						VoiceLog.debug("mytest", "传过去的手机号码-->" + phoneNumber);
						startActivity(intent);
					}else if (bean.status == 1) {
						finish();
						DjSpaceFragment spaceFragment = new DjSpaceFragment();
						Bundle bundle = new Bundle();
						if (AppPreferences.getInstance().getIsLogin() && AppPreferences.getInstance().isPhoneBound()) {
							// With a bound login the space is keyed by user id and name; otherwise
							// only by the typed phone number.
							bundle.putString("DJ_ID", ""+currentUser.getUserId());
							bundle.putString("DJ_NAME", ""+currentUser.getUserName());
						}else {
							bundle.putString("DJ_ID", ""+phoneInput.getText().toString());
						}
						ModelManager.getInstance().startFragment(spaceFragment, DjSpaceFragment.class, bundle);
						showToast("该账户已认证，无需重新申请");
						AppPreferences.getInstance().setDjStatus(1);
					}else if (bean.status == -1) {
						if (noPass == 1) {
							Intent intent = new Intent(KugouFMApplication.getAppContext(), InformationActivity.class);
							intent.putExtra("no_pass", 1);
							intent.putExtra("cell_phone", phoneNumber);
							startActivity(intent);
						}else{
							Intent intent = new Intent(KugouFMApplication.getAppContext(), AuditStateActivity.class);
							intent.putExtra("phoneNumString", phoneNumber);
							startActivity(intent);
						}
					}else if (bean.status == -2) {
						Intent intent = new Intent(KugouFMApplication.getAppContext(), AuditStateActivity.class);
						intent.putExtra("phoneNumString", phoneNumber);
						startActivity(intent);
					}
					// Every non-null state result logs the analytics event and resets the resend
					// countdown, whether or not it navigated.
					MobclickAgent.onEvent(this, "V420_dj_settled_account_verification");
					if (countDownTimer != null) {
						countDownTimer.cancel();
						countDownTimer = null;
						countdownSeconds = -1;
						timeButton.setText("重新发送");
						timeButton.setEnabled(true);
						timeButton.setBackgroundColor(getResources().getColor(R.color.account_verification_bg));
						verifyCodeInput.setEnabled(true);
					}
				}
			} else {
				// Only error codes 0 (timeout) and 1 (server error) get a toast; other codes are
				// silent.
				if (msg.arg1 == 0) {
					showToast("网络连接超时，请稍后重试");
				} else if (msg.arg1 == 1) {
					showToast(getResources().getString(R.string.server_error));
				}
			}
			break;
		case 204:
			// A failed tip request changes nothing; an empty tip hides the view.
			if (msg.arg1 == 200) {
				AuditEntity bean = (AuditEntity) msg.obj;
				if (!TextUtils.isEmpty(bean.tip)) {
					tipText.setText(bean.tip);
				}else {
					tipText.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击手机号码
		case R.id.dj_phone_info_ll:
			phoneInput.getEditText().requestFocus();
			break;
		// 点击设置密码
		case R.id.dj_password_ll:
			passwordInput.getEditText().requestFocus();
			break;
		// 点击确认密码
		case R.id.dj_repassword_ll:
			repasswordInput.getEditText().requestFocus();
			break;
		// 重新发送
		case R.id.time_txt:
			// Both modes do the same thing: with a phone entered, focus and clear the code field
			// and start a 60-second countdown that ticks once a second.
			if (verifyState == 1) {
				if (!TextUtils.isEmpty(phoneInput.getText())) {
					verifyCodeInput.getEditText().setFocusable(true);
					verifyCodeInput.getEditText().requestFocus();
					verifyCodeInput.setText("");
					countDownTimer = null;
					countDownTimer = new CodeCountdownTimer(60 * 1000, 1000);
					countDownTimer.start();
				}
			}else {
				if (!TextUtils.isEmpty(phoneInput.getText())) {
					verifyCodeInput.getEditText().setFocusable(true);
					verifyCodeInput.getEditText().requestFocus();
					verifyCodeInput.setText("");
					countDownTimer = null;
					countDownTimer = new CodeCountdownTimer(60 * 1000, 1000);
					countDownTimer.start();
				}
			}
			// The code request is queued whether or not the phone field was empty.
			sendWorkerEmptyMessage(1);
			break;
			// 下一步
		case R.id.next_btn:
			// An existing account (verifyState 1) needs only phone and code. A new account also
			// needs a password and a confirmation that must be equal.
			if (verifyState == 1) {
				if (TextUtils.isEmpty(phoneInput.getText())) {
					showToast("手机号码不能为空");
					break;
				}else if (TextUtils.isEmpty(verifyCodeInput.getText())) {
					showToast("验证码不能为空");
					break;
				}
			}else {
				if (TextUtils.isEmpty(phoneInput.getText())) {
					showToast("手机号码不能为空");
					break;
				}else if (TextUtils.isEmpty(passwordInput.getText())) {
					showToast("设置密码不能为空");
					break;
				}else if (TextUtils.isEmpty(repasswordInput.getText())) {
					showToast("确认密码不能为空");
					break;
				}else if (TextUtils.isEmpty(verifyCodeInput.getText())) {
					showToast("验证码不能为空");
					break;
				}
				if (!passwordInput.getText().equals(repasswordInput.getText())) {
					showToast("两次密码不一致");
					break;
				}
			}
			verifyCode = verifyCodeInput.getText().toString();
			// The code must be exactly five characters. "12345" goes on to verification, while
			// "1234" or "123456" shows the captcha error.
			if (verifyCode != null && verifyCode.length() == 5) {
				sendWorkerEmptyMessage(100);
			}else {
				showToast(R.string.captcha_fail);
			}
			break;
		// 左上角返回按钮
		case R.id.common_title_back_image:
			// Set before finish so the focus-loss listener, which may fire while the page closes,
			// skips the phone check.
			leftByBack = 1;
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Cancelled so no tick or finish callback touches the views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	/** 倒计时验证码 */
	private class CodeCountdownTimer extends CountDownTimer {
		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			countdownSeconds = -1;
			timeButton.setText("重新发送");
			timeButton.setEnabled(true);
			timeButton.setBackgroundColor(getResources().getColor(R.color.account_verification_bg));
			verifyCodeInput.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeButton.setEnabled(false);
			// Integer division floors the time, so 59400 ms shows 59 seconds; a last tick under
			// 1000 ms gives 0 and restores the button before onFinish runs.
			countdownSeconds = millisUntilFinished / 1000;
			if (countdownSeconds < 1) {
				timeButton.setText("重新发送");
				timeButton.setEnabled(true);
				timeButton.setBackgroundColor(getResources().getColor(R.color.account_verification_bg));
				verifyCodeInput.setEnabled(true);
			}else {
				timeButton.setText(countdownSeconds + "秒后\n可重新发送");
				timeButton.setBackgroundColor(getResources().getColor(R.color.verification_bg));
				timeButton.setEnabled(false);
			}
		}
	}

}
