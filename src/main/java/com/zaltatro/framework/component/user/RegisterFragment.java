/*
 * Drives a three-step phone flow inside a fragment: enter a phone number, enter an SMS code, then
 * either pick a nickname and password (type 1) or set a new password (type 2). onClick runs on the
 * UI thread, validates input and posts a numbered request with sendWorkerEmptyMessage.
 * handleWorkerMessage makes the network call off the UI thread and posts a numbered result back
 * with sendEmptyMessage, which onHandleMessage turns into panel switches and tips. The step field
 * is shared by click handling, result handling and the back button: results 13 and 4 move it
 * forward, and the back button moves it back. showTip hides its text again through that same
 * result path, and a countdown timer disables the resend button.
 */
package com.zaltatro.framework.component.user;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.framework.device.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zaltatro.fm.util.AppUtils;
/**
 * Acts as its own OnClickListener, so one onClick serves the back image, the Next button and the
 * resend button.
 */
public class RegisterFragment extends TrackedComponent implements OnClickListener
{

    // 显示的步骤
    private int step;
    // 页面的ROOT VIEW
    private View rootView3;
    // 第1步 布局相关
    private LinearLayout phoneLayout;
    private KGInputEditText phoneInput;

    // 第2步 布局相关
    private LinearLayout verifyLayout;
    private TextView sendCodeTipText;
    private KGInputEditText verifyCodeInput;
    private Button sendCodeButton;
    /**
     * Null until the first code is sent; recreated by result 13 and cancelled and cleared by the
     * back dialog and by onDestroy.
     */
    private CodeCountDownTimer codeTimer;

    // 第3步 输入用户名和密码时的布局
    private LinearLayout userInfoLayout;
    private KGInputEditText usernameInput;
    private KGInputEditText passwordInput;
    
    // 重置密码页面
    private LinearLayout resetPasswordLayout;
    private KGInputEditText resetPasswordInput;
    
    private ImageView backImage;
    private TextView titleText;
    private Button nextButton;
    private TextView tipText;
    private LinearLayout tipLayout;
    private EditText usernameTipView;
    private EditText passwordTipView;
    private LinearLayout userNameLayout;
    private LinearLayout passwordLayout;

    /**
     * One timer is shared by every showTip call; a java.util.Timer cannot schedule new tasks once
     * it has been cancelled, and it is cancelled in onDestroy and when leaving from step 0.
     */
    private Timer tipTimer = new Timer();

    public final int phoneLength = 11;

    public String placeholder = "";

    private static int sDefaultLimit = 61;
    int defaultLimit = sDefaultLimit;

    // 验证码倒计时
    private long countdownSeconds = -1;

    // 上次点击时间
    private long lastClickTime;

    private String nickname;
    private String password;
    private String phoneNumber;
    private String verifyCode;
    private String resetPassword;

    /**
     * Key-down BACK event that is dispatched to the host activity to act like a hardware back
     * press, both from step 0 and after a successful password reset.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    
    // 通过type的值确定是重置密码还是手机注册流程
    // type值:1-->注册；2-->找回密码
    private int type;
    
    /**
     * Set when a field's blur check runs, and cleared when the other field's check runs; the hint
     * views use these flags to decide whether the visible tip belongs to their field.
     */
    private boolean passwordChecked = false;
    private boolean nicknameChecked = false;
    
    // onDestroy()执行后不再处理界面消息
    private boolean paused;

    /**
     * Android needs a public no-argument constructor so it can recreate the fragment; all input
     * comes through getArguments instead.
     */
    public RegisterFragment()
    {
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The caller must supply an int under "type"; getInt returns 0 when the key is absent, and
    	// 0 matches neither title branch.
    	type = getArguments().getInt("type");
    	rootView3 = inflater.inflate(R.layout.register_layout_main, container, false);
        initViews(rootView3);
        
        return rootView3;
    }

    /**
     * Looks up every view once and wires all listeners; every later method relies on these fields,
     * so this must run before onResume or any click.
     */
    private void initViews(View root)
    {
        titleText = (TextView)root.findViewById(R.id.common_title_txt);
        if (type == 1) {
        	titleText.setText("验证手机号码");
        } else if (type == 2) {
        	titleText.setText("手机找回密码");
        }
        backImage = (ImageView)root.findViewById(R.id.common_title_back_image);
        backImage.setOnClickListener(this);
        nextButton = (Button)root.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        sendCodeButton = (Button)root.findViewById(R.id.time_txt);
        sendCodeButton.setOnClickListener(this);
        tipText = (TextView)root.findViewById(R.id.tip_txt);
        tipLayout = (LinearLayout)root.findViewById(R.id.tip_txt_ll);
    	sendCodeTipText = (TextView)root.findViewById(R.id.send_code_tip);
        phoneInput = (KGInputEditText)root.findViewById(R.id.phone_txt);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput = (KGInputEditText)root.findViewById(R.id.verify_code_txt);
        phoneLayout = (LinearLayout)root.findViewById(R.id.phonell);
        verifyLayout = (LinearLayout)root.findViewById(R.id.verifyll);
        userInfoLayout = (LinearLayout)root.findViewById(R.id.userinfoll);
        passwordInput = (KGInputEditText)root.findViewById(R.id.password_txt);
        usernameInput = (KGInputEditText)root.findViewById(R.id.username_txt);
        passwordTipView = (EditText)root.findViewById(R.id.passwdtip);
        usernameTipView = (EditText)root.findViewById(R.id.usernametip);
        resetPasswordLayout = (LinearLayout)root.findViewById(R.id.resetPassWordll);
        resetPasswordInput = (KGInputEditText)root.findViewById(R.id.reset_password_txt);
        
        userNameLayout = (LinearLayout)root.findViewById(R.id.user_name_ll);
        passwordLayout = (LinearLayout)root.findViewById(R.id.passwd_ll);
        
        // Every input follows the same pattern: on focus its container's side margins shrink from
        // 40dp to 20dp, which widens the box, and on blur they return to 40dp.
        resetPasswordInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    LayoutParams params = (LayoutParams)resetPasswordLayout.getLayoutParams();
                    params.setMargins(AppUtils.dpToPx(hostActivity, 20), 0, AppUtils.dpToPx(hostActivity, 20), 0);
                    resetPasswordLayout.setLayoutParams(params);
                } else
                {
                    LayoutParams params = (LayoutParams)resetPasswordLayout.getLayoutParams();
                    params.setMargins(AppUtils.dpToPx(hostActivity, 40), 0, AppUtils.dpToPx(hostActivity, 40), 0);
                    resetPasswordLayout.setLayoutParams(params);
                }
            }
        });
        phoneInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
    		@Override
    		public void onFocusChanged(View v, boolean hasFocus) {
    			if (hasFocus) {
    		        LayoutParams params = (LayoutParams) phoneLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 20), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 20), 0);
    		        phoneLayout.setLayoutParams(params);
    			} else {
    		        LayoutParams params = (LayoutParams) phoneLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 40), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 40), 0);
    		        phoneLayout.setLayoutParams(params);
    			}
    		}
    	});
        verifyCodeInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
    		@Override
    		public void onFocusChanged(View v, boolean hasFocus) {
    			if (hasFocus) {
    		        LayoutParams params = (LayoutParams) verifyLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 20), 0, AppUtils.dpToPx(hostActivity, 20), 0);
    		        verifyLayout.setLayoutParams(params);
    			} else {
    		        LayoutParams params = (LayoutParams) verifyLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 40), 0, AppUtils.dpToPx(hostActivity, 40), 0);
    		        verifyLayout.setLayoutParams(params);
    			}
    		}
    	});
        usernameInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
    		@Override
    		public void onFocusChanged(View v, boolean hasFocus) {
    			if (hasFocus) {
    		        LayoutParams params = (LayoutParams) userNameLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 20), 0, AppUtils.dpToPx(hostActivity, 20), 0);
    		        userNameLayout.setLayoutParams(params);
    			} else {
    		        LayoutParams params = (LayoutParams) userNameLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 40), 0, AppUtils.dpToPx(hostActivity, 40), 0);
    		        userNameLayout.setLayoutParams(params);
    		        
    				// The nickname is checked as soon as the field loses focus:
    				// StorageUtils.calculateLength must lie between 4 and 20 inclusive, so a
    				// length of 3 shows a tip and 20 passes. The flag is set even when the
    				// nickname is valid.
    				nickname = usernameInput.getText().toString();
                	if (TextUtils.isEmpty(nickname)) {
                		showTip(R.string.kg_reg_toast_no_nickname);
                	} else if (StorageUtils.calculateLength(nickname) > 20 || StorageUtils.calculateLength(nickname) < 4) {
                		showTip(R.string.kg_reg_toast_nickname_err);
                	}
                	nicknameChecked = true;
    		        passwordChecked = false;
    			}
    		}
    	});
        // Each hint view is visible only while its matching field is empty.
        passwordInput.addTextWatcher(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					passwordTipView.setVisibility(View.GONE);
				} else {
					passwordTipView.setVisibility(View.VISIBLE);
				}
			}
		});
        usernameInput.addTextWatcher(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					usernameTipView.setVisibility(View.GONE);
				} else {
					usernameTipView.setVisibility(View.VISIBLE);
				}
			}
		});
        passwordInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
    		@Override
    		public void onFocusChanged(View v, boolean hasFocus) {
    			if (!hasFocus) {
    		        LayoutParams params = (LayoutParams) passwordLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 40), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 40), 0);
    		        passwordLayout.setLayoutParams(params);
    		        
    		        // The same password rules as the Next button, checked on blur: length 6 to 16
    		        // by calculateLength, and ASCII letters and digits only.
    		        password = passwordInput.getText().toString();
                	if (TextUtils.isEmpty(password)) {
                		showTip(R.string.kg_reg_toast_pwd_err);
                	} else if (StorageUtils.calculateLength(password) > 16 || StorageUtils.calculateLength(password) < 6) {
                		showTip(R.string.kg_reg_toast_pwd_err);
                	} else if (!isAlphanumeric(password)) {
                		showTip(R.string.kg_reg_toast_pws_err_chart);
                	}
                	passwordChecked = true;
    		        nicknameChecked = false;
    			} else {
    		        LayoutParams params = (LayoutParams) passwordLayout.getLayoutParams();
    		        params.setMargins(AppUtils.dpToPx(hostActivity, 20), AppUtils.dpToPx(hostActivity, 10), AppUtils.dpToPx(hostActivity, 20), 0);
    		        passwordLayout.setLayoutParams(params);
    			}
    		}
    	});
        // When this hint view takes focus, it passes focus on to the real password input; it hides
        // the tip only if the password check produced the last tip.
        passwordTipView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (passwordChecked) {
						tipLayout.setVisibility(View.INVISIBLE);
						passwordChecked = false;
						nicknameChecked = false;
					}
					passwordInput.getEditText().setFocusable(true);
					passwordInput.getEditText().requestFocus();
				}
			}
		});
        usernameTipView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (nicknameChecked) {
						tipLayout.setVisibility(View.INVISIBLE);
						nicknameChecked = false;
						passwordChecked = false;
					}
					usernameInput.getEditText().setFocusable(true);
					usernameInput.getEditText().requestFocus();
				}
			}
		});
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	// Runs on every resume, whatever the current step, so focus goes back to the phone input.
    	phoneInput.getEditText().setFocusable(true);
        phoneInput.getEditText().requestFocus();
    }

    @Override
    public void onClick(View v)
    {
    	// Ignores any click within 2000 ms of the last accepted click, across all three buttons,
    	// so a double tap cannot post two requests. For example, clicks at 0 ms and 1500 ms give
    	// one action.
    	if ((System.currentTimeMillis() - lastClickTime) < 2000)
        {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId())
        {
            case R.id.next_btn:
                if (step == 0) {
                	// Only a minimum of 11 characters after trimming is checked here; the server
                	// rejects an invalid number with error 103, which shows the same tip.
                	phoneNumber = phoneInput.getText().toString().trim();
                    if (phoneNumber == null || phoneNumber.length() < 11) {
                    	showTip(R.string.register_tip);
                		return;
                	}
                	sendWorkerEmptyMessage(1);
                }
                else if (step == 1) {
                	verifyCode = verifyCodeInput.getText().toString();
                	// The code must be exactly 5 characters. Worker message 8 is the verify
                	// request, while UI message 8 means no network: the two handlers number their
                	// messages independently.
                	if (verifyCode == null || verifyCode.length() != 5) {
                		showTip(R.string.wirte_vcode);
                		return;
					}
                	sendWorkerEmptyMessage(8); // 判断验证码是否正确
                } 
                else if (step == 2) {
                	// Checks run in a fixed order and stop at the first failure, so only one tip
                	// shows: empty password, empty nickname, password length, password characters,
                	// nickname length.
                	if (type == 1) {	// 注册页面
                    	nickname = usernameInput.getText().toString();
                    	password = passwordInput.getText().toString();
                    	if (TextUtils.isEmpty(password)) {
                    		showTip(R.string.kg_reg_toast_pwd_err);
                    		return;
                    	}
                    	if (TextUtils.isEmpty(nickname)) {
                    		showTip(R.string.kg_reg_toast_no_nickname);
                    		return;
                    	}
                    	if (StorageUtils.calculateLength(password) > 16 || StorageUtils.calculateLength(password) < 6) {
                    		showTip(R.string.kg_reg_toast_pwd_err);
                    		return;
                    	}
                    	if (!isAlphanumeric(password)) {
                    		showTip(R.string.kg_reg_toast_pws_err_chart);
                    		return;
                    	}
                    	if (StorageUtils.calculateLength(nickname) > 20 || StorageUtils.calculateLength(nickname) < 4) {
                    		showTip(R.string.kg_reg_toast_nickname_err);
                    		return;
                    	}
                    	sendWorkerEmptyMessage(15);
                	} else {	// 找回密码时的页面
                		// Reset uses the same password rules as registration, but there is no
                		// nickname.
                		resetPassword = resetPasswordInput.getText().toString();
                		if (TextUtils.isEmpty(resetPassword)) {
                    		showTip(R.string.kg_reg_toast_pwd_err);
                    		return;
                    	}
                		if (StorageUtils.calculateLength(resetPassword) > 16 || StorageUtils.calculateLength(resetPassword) < 6) {
                    		showTip(R.string.kg_reg_toast_pwd_err);
                    		return;
                    	}
                		if (!isAlphanumeric(resetPassword)) {
                    		showTip(R.string.kg_reg_toast_pws_err_chart);
                    		return;
                    	}
                		sendWorkerEmptyMessage(12);
                	}
                }
                break;
            case R.id.common_title_back_image:
                // Leaving from the first step stops pending tip hides, simulates back, and clears
                // LoginActivity.fragmentOpen.
                if (step == 0) {
                	if (tipTimer != null) {
                		tipTimer.cancel();
                	}
                	hostActivity.dispatchKeyEvent(backKeyEvent);
                	LoginActivity.fragmentOpen = false;
                } else if (step == 1) {
                	// Leaving the code step needs confirmation; only the dialog's confirm callback
                	// stops the countdown, shows the phone panel again and resets step to 0.
                	DialogHelper.showAlertDialog(hostActivity, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (codeTimer != null) {
								codeTimer.cancel();
								codeTimer = null;
							}
							phoneLayout.setVisibility(View.VISIBLE);	
							verifyLayout.setVisibility(View.GONE);
			            	sendCodeTipText.setVisibility(View.INVISIBLE);
							step = 0;
							if (type == 1) {
								titleText.setText("验证手机号码");
							} else if (type == 2) {
								titleText.setText("手机找回密码");
							}
						}
					}, "提示", hostActivity.getString(R.string.sendcode), "确定");
                	
                } else if (step == 2)
                {
                	// Going back from step 2 shows the code panel again without sending a new code
                	// or restarting the countdown.
                	step = 1;
                	titleText.setText("填写验证码");
                	phoneLayout.setVisibility(View.GONE);
                	userInfoLayout.setVisibility(View.GONE);
                	verifyLayout.setVisibility(View.VISIBLE);	
                	resetPasswordLayout.setVisibility(View.GONE);
                	tipLayout.setVisibility(View.GONE);
                	sendCodeTipText.setVisibility(View.VISIBLE);
                	
                	// Masks the number as its first 3 digits, four stars, then everything from
                	// index 7, so 13812345678 becomes 138****5678; substring(7) needs at least 8
                	// characters, which the step-0 length check ensures.
                	sendCodeTipText.setText("我们已向号码" + phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7) + "发送了一条验证短信");
                }
                break;
            case R.id.time_txt:  // 重新获取验证码
                // A resend uses the same worker request as step 0, so a successful resend also
                // goes through result 13 and restarts the countdown.
                sendWorkerEmptyMessage(1);
                break;
        }
    }

    /**
     * Lets the host check which panel is showing, from 0 to 2.
     */
    public int getStep()
    {
        return step;
    }

    public void performBackClick()
    {
        // Sends a host back press through onClick, so the 2000 ms debounce and the step-specific
        // back handling both apply.
        backImage.performClick();
    }

    /**
     * 在后台执行网络请求
     */
    @Override
    protected void handleWorkerMessage(Message msg) 
    {
    	// Touches no views and reports each outcome as a UI message code. It reads phoneNumber,
    	// verifyCode, password, nickname and resetPassword, which onClick sets before posting.
    	switch (msg.what)
        {
	        case 1: // 获取验证码
	        	ResetRequester resetRequester = new ResetRequester();
	        	VerifyResult resetResult = null;
	        	// The SMS purpose is "1" for registration and "5" for reset. Success leads to 13;
	        	// errors map 1 to no network, 2 to server error, 252 and 103 pass through, and any
	        	// other code gives 3.
	        	if (type == 1) {
	        		resetResult = resetRequester.requestReset(phoneNumber, "1");
	        	} else if (type == 2) {
	        		resetResult = resetRequester.requestReset(phoneNumber, "5");
	        	}
        		if (resetResult.isSuccess() == true) {
        			sendEmptyMessage(13);
        		} else {
        			int errCode = resetResult.getErrorCode();
        			System.out.println("code=" + errCode);
        			if (errCode == 1) {
        				sendEmptyMessage(8);
        			} else if (errCode == 2) {
        				sendEmptyMessage(7);
        			} else if (errCode == 252) {
        				sendEmptyMessage(252);
        			} else if (errCode == 103) {
        				sendEmptyMessage(103);
        			} else {
        				sendEmptyMessage(3);
        			}
        		}
	            break;
	        case 8: // 验证输入的验证码是否正确
	        	CodeVerifier verifier = new CodeVerifier();
	        	// Any type other than 2 counts as registration here. Success leads to 4, and
	        	// errors other than 1 and 2 give 5.
	        	String smsType = type == 2 ? "5" : "1";
	        	VerifyResult verifyResult = verifier.verifyCode(phoneNumber, smsType, verifyCode);
        		if (verifyResult.isSuccess() == true) {
        			sendEmptyMessage(4);
        		} else {
        			int errCode = verifyResult.getErrorCode();
        			if (errCode == 1) {
        				sendEmptyMessage(8);
        			} else if (errCode == 2) {
        				sendEmptyMessage(7);
        			} else {
        				sendEmptyMessage(5);
        			}
        		}
	            break;
	        case 12: // 重置密码
	        	// Reads the resetPassword string field before the local ResetPassword object
	        	// declared on the next line shadows that name. The digest is what gets sent.
	        	String encryptResetPasswd = new Md5Digest().digest(resetPassword);
	        	ResetPassword resetPassword = new ResetPassword();
	        	VerifyResult resetPasswdResult = resetPassword.resetPassword(phoneNumber, verifyCode, encryptResetPasswd);
        		if (resetPasswdResult.isSuccess() == true) {
        			// Success reuses number 12 as the UI code for a completed reset.
        			sendEmptyMessage(12);
        		} else {
        			int errCode = resetPasswdResult.getErrorCode();
        			if (errCode == 1) {
        				sendEmptyMessage(8);
        			} else if (errCode == 2) {
        				sendEmptyMessage(7);
        			} else {
        				sendEmptyMessage(16);
        			}
        		}
	        	break;
	        case 15: // 注册时发送请求
	        	String deviceId = NetworkUtil.getDeviceId();
	        	UserRegister register = new UserRegister();
	        	// Only the Md5Digest result of the password is sent; the plain password stays in
	        	// the field for the auto-login after success.
	        	String encryptPwd = new Md5Digest().digest(password);
	        	RegisterResponse response = register.register(phoneNumber, verifyCode, encryptPwd, nickname, "2", deviceId);
        		if (response.isSuccess() == true) {
        			sendEmptyMessage(6);
        		} else {
        			// Registration failures read getStatus instead of getErrorCode; 1 and 2 map as
        			// they do for the other requests, and anything else gives 2.
        			int errCode = response.getStatus();
        			if (errCode == 1) {
        				sendEmptyMessage(8);
        			} else if (errCode == 2) {
        				sendEmptyMessage(7);
        			} else {
        				sendEmptyMessage(2);
        			}
        		}
	        	break;
        }
    }

    /**
     * 在界面线程处理请求结果
     */
    @Override
	protected void onHandleMessage(Message msg)
    {
    	// Set only in onDestroy, so results that arrive after destruction are dropped.
    	if (paused)
        {
            // 暂停后不再处理
            return;
        }
    	super.onHandleMessage(msg);
    	switch (msg.what)
        {
            // Posted by showTip's timer two seconds after a tip: it hides the tip, and on the code
            // step it puts the masked SMS notice back in its place.
            case 14:
            	tipLayout.setVisibility(View.INVISIBLE);
            	if (step == 1) {
            		tipLayout.setVisibility(View.GONE);
                	sendCodeTipText.setVisibility(View.VISIBLE);
                	sendCodeTipText.setText("我们已向号码" + phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7) + "发送了一条验证短信");
            	}
                break;
            case 13: // 手机号有效
            	// Reached after a first send and after a resend alike: it shows the code panel
            	// again, clears the typed code and starts a new 60-second countdown with 1-second
            	// ticks.
            	step = 1;
            	tipLayout.setVisibility(View.GONE);
            	sendCodeTipText.setVisibility(View.VISIBLE);
            	sendCodeTipText.setText("我们已向号码" + phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7) + "发送了一条验证短信");
            	phoneLayout.setVisibility(View.GONE);
            	verifyLayout.setVisibility(View.VISIBLE);
            	verifyCodeInput.getEditText().setFocusable(true);
            	verifyCodeInput.getEditText().requestFocus();
            	verifyCodeInput.setText("");
            	titleText.setText("填写验证码");
            	codeTimer = null;
            	codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
            	codeTimer.start();
            	break;
            case 12: // 重置密码成功
            	try {
            		// Hiding the keyboard is best effort; getCurrentFocus returns null when no
            		// view has focus, and the catch swallows the exception that follows.
            		InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(hostActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {}
            	// Assumes the host activity is a LoginActivity; the flag and the stored password
            	// are cleared before the simulated back press.
            	LoginActivity.fragmentOpen = false;
            	((LoginActivity) hostActivity).clearPassword();
            	showToast(R.string.reset_passwd_success);
            	// 发送返回键事件
            	hostActivity.dispatchKeyEvent(backKeyEvent);
            	break;
            case 6: // 注册成功
            	// Passes the phone number and the plain password, not the digest, to the host's
            	// auto-login.
            	LoginActivity.fragmentOpen = false;
            	((LoginActivity)hostActivity).autoLogin(phoneNumber, password);
                break;
            case 3:
            	showTip(R.string.get_captcha_fail);
                break;
            case 4: // 验证码校验成功
            	// The new panel depends on type: type 1 shows the nickname and password form, and
            	// any other type shows the reset-password input.
            	step = 2;
            	if (sendCodeTipText.getVisibility() == View.VISIBLE) {
            		sendCodeTipText.setVisibility(View.INVISIBLE);
            	}
				verifyLayout.setVisibility(View.GONE);
				if (type == 1) {	// 注册的步骤
					titleText.setText("填写资料");
					passwordInput.getEditText().setFocusable(true);
					passwordInput.getEditText().requestFocus();
					userInfoLayout.setVisibility(View.VISIBLE);
				} else {
					titleText.setText("重设密码");
					resetPasswordInput.getEditText().setFocusable(true);
					resetPasswordInput.getEditText().requestFocus();
					resetPasswordInput.setText("");
					resetPasswordLayout.setVisibility(View.VISIBLE);
				}
                break;
            case 103: // 手机号无效
            	showTip(R.string.register_tip);
                break;
            case 252: // 手机号已注册
            	showTip(R.string.user_existed);
                break;
            case 2: // 注册失败的逻辑
            	showTip(R.string.reg_fail);
                break;
            case 5: // 验证码无效
            	showTip(R.string.reg_toast_passwd_err);
                break;
            case 7: // 服务器异常
            	showTip(R.string.server_error); 
            	break;
            case 8: // 无网络
            	showTip(R.string.no_network);
            	break;
        }
    }

    @Override
	public void onStop()
    {
        super.onStop();
        // Clears the flag whenever the fragment stops, not only when it is closed through the back
        // paths above.
        LoginActivity.fragmentOpen = false;
    }

    @Override
	public void onDestroy()
    {
        super.onDestroy();
        // Set before the timers are cancelled, so no UI message is handled after this point.
        paused = true;
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        if (tipTimer != null) {
            tipTimer.cancel();
        }
    }

    /**
     * 显示验证消息，2秒后隐藏
     * @param resId 提示文字的资源ID
     */
    private void showTip(int resId) {
    	// Each call shows its tip and schedules its own hide. Two tips 1.5 s apart each schedule a
    	// message 14, so the first hide at 2 s removes the second tip after only 0.5 s.
    	sendCodeTipText.setVisibility(View.GONE);
    	tipLayout.setVisibility(View.VISIBLE);
    	tipText.setText(resId);
    	
    	TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread; it posts the hide message only while the activity is
				// alive.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				sendEmptyMessage(14);
			}
		};
		tipTimer.schedule(task, 2000);
    }
    
    /**
	 * 验证密码是否只由数字和字母组成
	 */
	public boolean isAlphanumeric(String password) {
		// Because of the * quantifier an empty string also matches, so callers check for empty
		// input first; "abc123" matches and "abc_123" does not.
		String reg = "^[0-9a-zA-Z]*$";
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(password);
		return m.matches();
	}

    /**
     * Created in result 13 with 60000 ms and a 1000 ms interval; while it counts down, the resend
     * button is disabled and shows the seconds left.
     */
    private class CodeCountDownTimer extends CountDownTimer 
    {

		public CodeCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// -1 marks that no countdown is running; at the end the button is enabled again.
			countdownSeconds = -1;
			sendCodeButton.setText("重新发送");
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.register_right);
            verifyCodeInput.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
            // Integer division truncates, so 59980 ms shows 59; a last tick below 1000 ms gives 0
            // and enables the button before onFinish does the same.
            countdownSeconds = millisUntilFinished / 1000;
            if (countdownSeconds < 1)
            {
                sendCodeButton.setText("重新发送");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setBackgroundResource(R.drawable.register_right);
                verifyCodeInput.setEnabled(true);
            } else
            {
                sendCodeButton.setText(countdownSeconds + "秒后\n可重新发送");
                sendCodeButton.setBackgroundResource(R.drawable.register_right);
                sendCodeButton.setEnabled(false);
            }
		}
    	
    }
}
