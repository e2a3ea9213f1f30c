/*
 * Runs a login screen with two password modes that share one pair of input fields: a phone-number
 * mode and a name-based account mode, plus Sina Weibo and QZone authorization through ShareSDK.
 * Clicks are checked on the UI thread and turned into request codes for the worker thread.
 * handleWorkerMessage makes the network calls, fills currentUser, writes it to UserDao and
 * AppPreferences, then posts a result code back, and onHandleMessage turns that code into UI
 * changes. The static normalLogin flag picks which pair of SharedPreferences files holds the saved
 * accounts and their stored password digests, so the list, fill and save helpers all follow the
 * current mode. Picking a saved account fills both fields and marks the password as already
 * digested through storedPassword and passwordUnchanged.
 */
package com.zaltatro.framework.component.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.CloudCollection;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.db.dao.UserDao;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.views.KGInputEditText;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.framework.component.base.BaseWorkerFragmentActivity;
import com.zaltatro.framework.device.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.zaltatro.fm.util.AppUtils;
/**
 * Serves as its own click, touch and ShareSDK platform listener. The UI and worker message codes
 * below reuse the same integers, so a code's meaning depends on whether it is sent through
 * sendEmptyMessage (UI thread) or sendWorkerMessage (worker thread).
 */
public class LoginActivity extends BaseWorkerFragmentActivity implements View.OnClickListener, View.OnTouchListener, PlatformActionListener {
    /**
     * Each pair of files maps an account name to a value. The files without INFO hold the last
     * login time in milliseconds, and the INFO files hold the stored password string. The
     * kugou-prefixed pair is used while normalLogin is false, the other pair while it is true.
     */
    public static String loginUsersPrefName = "LOGINUSERS";
    public static String loginUsersInfoPrefName = "LOGINUSERSINFO";
    public static String kugouLoginUsersPrefName = "KUGOULOGINUSERS";
    public static String kugouLoginUsersInfoPrefName = "KUGOULOGINUSERSINFO";
    // true for the phone number login, false for the Kugou account login
    private static boolean normalLogin = true;
    /**
     * Set to true when the register or find-password fragment is pushed. While it is true, onClick
     * ignores every click. Within this class it is cleared only in onDestroy.
     */
    public static boolean fragmentOpen = false;

    // messages handled on the UI thread
    private static final int LoginSuccess = 0;
    private static final int LoginError = 1;
    private static final int LoginCancel = 2;
    private static final int ShowLoading = 3;
    private static final int PasswordMistake = 4;
    private static final int LoginRequestFail = 5;
    private static final int LoginNetWorkError = 6;
    private static final int LoginServerError = 7;
    /**
     * Posted by the timer task that showTipText and showTipResource schedule, 2000 ms after a tip
     * is shown.
     */
    private static final int HideTipLayout = 14;

    // messages handled on the worker thread
    private static final int ThirdPartyLoginRequest = 0;
    /**
     * Phone-number password login, chosen in onClick while normalLogin is true.
     */
    private static final int Login = 1;
    /**
     * Name-based password login, chosen in onClick while normalLogin is false.
     */
    private static final int LoginWithName = 2;

    /**
     * Taken from UserSession in onCreate. Each worker login branch calls setters on this object
     * and then inserts it through UserDao, so it must be non-null before any request reaches the
     * worker.
     */
    private User currentUser;
    private ImageView backImage;
    private View sinaLoginView;
    private View qqLoginView;
    private View loginLayout;
    private View loadingView;
    private View scrollView;
    private ImageView kugouLoginImage;
    private KGInputEditText usernameInput, passwordInput;
    private TextView titleText, loginButtonText, findPasswordText;
    private Button registerButton;
    private LoadingDialog loadingDialog;
    private RegisterFragment loginFragment;
    private LinearLayout registerLayout, tipLayout, usernameEditLayout, loginButtonLayout, passwordEditLayout, userListLayout;
    private ListView userListView;
    private UserListAdapter userAdapter;
    /**
     * One Timer for all tip-hiding tasks. Each tip schedules its own task, so two tips shown 1 s
     * apart post two hide messages, and the second tip is hidden 1 s after it appears.
     */
    private Timer timer = new Timer();
    private TextView tipText;
    /**
     * Shared by the login button and both social buttons, so the 2000 ms debounce spans all three.
     * For example, a QZone tap 1500 ms after a login tap returns without doing anything.
     */
    private long lastClickTime = 0;
    private boolean autoFilled = false;
    /**
     * Read by usernameWatcher. When the username text equals autoFillUsername, the password field
     * gets autoFillPassword. While it is null, no text matches, so every username edit clears the
     * password.
     */
    public String autoFillUsername = null;
    public String autoFillPassword = null;
    /**
     * Written on the worker thread and read by the LoginSuccess handler. A non-null value makes
     * that handler save the login time and this string for the typed account. The third-party
     * branch sets it to null so nothing is saved.
     */
    private String encryptedPassword;

    /**
     * Views are wired in initViews before currentUser is read. Both happen before any click can
     * reach the worker, because the worker branches depend on currentUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new_layout);
        initViews();
        currentUser = UserSession.getCurrentUser();
    }

    /**
     * The order matters here. setupUserList creates userAdapter before any setText call, because
     * the username watcher's onTextChanged calls updateArrowVisibility, which reads the adapter
     * count. The password watcher is attached only after the preference username is set, so that
     * first setText does not compare against storedPassword.
     */
    private void initViews() {
        loginLayout = findViewById(R.id.login_layout);
        loginLayout.requestFocus();
        titleText = (TextView) findViewById(R.id.common_title_txt);
        titleText.setText("\u767b\u5f55");
        backImage = (ImageView) findViewById(R.id.common_title_back_image);
        sinaLoginView = findViewById(R.id.login_sina);
        qqLoginView = findViewById(R.id.login_qq);
        kugouLoginImage = (ImageView) findViewById(R.id.login_kugou);
        usernameInput = (KGInputEditText) findViewById(R.id.login_username);
        // Phone mode starts with a numeric keyboard. switchToKugouLogin changes it to
        // TYPE_CLASS_TEXT and switchToNormalLogin changes it back.
        usernameInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput = (KGInputEditText) findViewById(R.id.login_password);
        loginButtonLayout = (LinearLayout) findViewById(R.id.login_btn);
        loadingView = findViewById(R.id.login_loading);
        loginButtonText = (TextView) findViewById(R.id.login_btn_text);
        findPasswordText = (TextView) findViewById(R.id.login_findpassword);
        registerButton = (Button) findViewById(R.id.login_registered);
        registerLayout = (LinearLayout) findViewById(R.id.register_ll);
        scrollView = findViewById(R.id.login_scrollView);
        tipLayout = (LinearLayout) findViewById(R.id.tipll);
        tipText = (TextView) findViewById(R.id.tip_text_view);
        userListLayout = (LinearLayout) findViewById(R.id.user_list_ll);
        passwordEditLayout = (LinearLayout) findViewById(R.id.passwd_edit_ll);
        usernameEditLayout = (LinearLayout) findViewById(R.id.username_edit_ll);
        findPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPasswordText.getPaint().setAntiAlias(true);
        // onTouch hides the keyboard on ACTION_DOWN anywhere in the scroll view.
        scrollView.setOnTouchListener(this);
        backImage.setOnClickListener(this);
        sinaLoginView.setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        kugouLoginImage.setOnClickListener(this);
        loginButtonLayout.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        setupUserList();
        usernameInput.getCleanIcon().setContentDescription(getString(R.string.accessibility_tips_loginpage_del_name));
        usernameInput.getCleanIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher would already clear the password unless the emptied name equals
                // autoFillUsername. Clearing it here covers that case too.
                usernameInput.setText("");
                autoFilled = false;
                passwordInput.setText("");
            }
        });
        usernameInput.getArrowIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password row and the inline account list take turns in the same space, so
                // this toggle always shows exactly one of them and flips the arrow image to match.
                if (userListLayout.getVisibility() == View.VISIBLE) {
                    passwordEditLayout.setVisibility(View.VISIBLE);
                    userListLayout.setVisibility(View.GONE);
                    usernameInput.getArrowIcon().setBackgroundResource(R.drawable.kg_ic_login_names_down);
                } else {
                    passwordEditLayout.setVisibility(View.GONE);
                    userListLayout.setVisibility(View.VISIBLE);
                    usernameInput.getArrowIcon().setBackgroundResource(R.drawable.kg_ic_login_names_up);
                }
            }
        });
        usernameInput.addTextWatcher(usernameWatcher);
        usernameInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // On focus, the side margins shrink from 30 dp to 15 dp, so the focused field
                // draws wider. The password field below does the same but keeps its 10 dp top
                // margin.
                if (hasFocus) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) usernameEditLayout.getLayoutParams();
                    lp.setMargins(AppUtils.dpToPx(LoginActivity.this, 15), 0, AppUtils.dpToPx(LoginActivity.this, 15), 0);
                    usernameEditLayout.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) usernameEditLayout.getLayoutParams();
                    lp.setMargins(AppUtils.dpToPx(LoginActivity.this, 30), 0, AppUtils.dpToPx(LoginActivity.this, 30), 0);
                    usernameEditLayout.setLayoutParams(lp);
                }
            }


        });
        passwordInput.getCleanIcon().setContentDescription(getString(R.string.accessibility_tips_loginpage_del_psw));
        passwordInput.setFocusChangeListener(new KGInputEditText.OnFocusChangeCallback() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) passwordEditLayout.getLayoutParams();
                    lp.setMargins(AppUtils.dpToPx(LoginActivity.this, 15), AppUtils.dpToPx(LoginActivity.this, 10), AppUtils.dpToPx(LoginActivity.this, 15), 0);
                    passwordEditLayout.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) passwordEditLayout.getLayoutParams();
                    lp.setMargins(AppUtils.dpToPx(LoginActivity.this, 30), AppUtils.dpToPx(LoginActivity.this, 10), AppUtils.dpToPx(LoginActivity.this, 30), 0);
                    passwordEditLayout.setLayoutParams(lp);
                }
            }
        });
        // Pre-fills the username from AppPreferences, which holds the nickname stored by the last
        // successful login. fillLastUser replaces it when exactly one account is saved for the
        // current mode.
        usernameInput.setText(AppPreferences.getInstance().getUsername());
        passwordInput.addTextWatcher(passwordWatcher);
        fillLastUser();
    }

    /**
     * Fills in the account and its stored password when only one account was saved.
     */
    private void fillLastUser() {
        // Setting the username first makes the watcher clear the password. The password set then
        // fires passwordWatcher against the old storedPassword, which can leave passwordUnchanged
        // false. So storedPassword is assigned after the text, and passwordUnchanged is forced to
        // true last, which means the worker sends the saved string without digesting it again.
        if (userAdapter != null && userAdapter.getCount() == 1) {
            String lastUsername = userAdapter.getUser(0);
            usernameInput.setText(lastUsername);
            passwordInput.setText(getSavedPassword(lastUsername));
            storedPassword = getSavedPassword(lastUsername);
            passwordUnchanged = true;
            autoFilled = true;
        }
    }

    /**
     * Dispatches every registered click. The social and login buttons share the debounce, a
     * network check comes before any request, and login requests are handed to the worker thread.
     */
    @Override
    public void onClick(View v) {
        if (fragmentOpen) {
            return;
        }

        switch (v.getId()) {
            case R.id.common_title_back_image:
                // normalLogin must be true before setupUserList and fillLastUser run, because both
                // read the preferences file chosen by that flag. In phone mode, back simply
                // finishes the activity.
                if (!normalLogin) {
                    normalLogin = true;
                    switchToNormalLogin();
                    // Both showUserListPopup and setupUserList build a new userAdapter from the
                    // phone-mode preferences. The one from setupUserList, called next, is the
                    // adapter left bound to the list.
                    showUserListPopup();
                    setupUserList();
                    fillLastUser();
                } else {
                    normalLogin = true;
                    finish();
                }
                break;
            case R.id.login_sina:
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Authorization starts only when a network is available. Its result arrives
                // through onComplete, onError or onCancel.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(R.string.no_network);
                    break;
                }
                Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                if (sinaWeibo == null) {
                    break;
                }
                sinaWeibo.setPlatformActionListener(this);
                // Sina Weibo is authorized with the "all" scope array, while QZone below uses the
                // no-argument authorize.
                sinaWeibo.authorize(new String[]{"all"});
                break;
            case R.id.login_qq:
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(R.string.no_network);
                    break;
                }
                Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
                if (qzone == null) {
                    break;
                }
                qzone.setPlatformActionListener(this);
                qzone.authorize();
                break;
            case R.id.login_kugou:
                // switchToKugouLogin clears both fields while the old mode is still active. The
                // flag is then set to false before the list is rebuilt, so the list and the
                // auto-fill read the kugou-prefixed files.
                switchToKugouLogin();
                normalLogin = false;
                setupUserList();
                fillLastUser();
                break;
            case R.id.login_registered:

                if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                    // fragmentOpen is set before the transaction so any click during the switch is
                    // ignored. The fragment is tagged with ChannelFragment's simple name, and
                    // onKeyDown looks it up by that tag.
                    fragmentOpen = true;
                    loginFragment = new RegisterFragment();
                    Bundle bundle = new Bundle();
                    // 1: register
                    bundle.putInt("type", 1);
                    loginFragment.setArguments(bundle);
                    // Same transaction as for registration; only the type argument differs.
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_layout, loginFragment, ChannelFragment.class.getSimpleName()).addToBackStack((String) null).commitAllowingStateLoss();
                } else {
                    showToast(R.string.no_network);
                }
                break;
            case R.id.login_findpassword:
                if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                    fragmentOpen = true;
                    loginFragment = new RegisterFragment();
                    Bundle bundle = new Bundle();
                    // 2: find password
                    bundle.putInt("type", 2);
                    loginFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.login_layout, loginFragment, ChannelFragment.class.getSimpleName()).addToBackStack((String) null).commitAllowingStateLoss();
                } else {
                    showToast(R.string.no_network);
                }
                break;
            case R.id.login_btn:
                // Debounced with the same lastClickTime as the social buttons. An offline tap
                // still resets the timer.
                if (System.currentTimeMillis() - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(R.string.no_network);
                    break;
                }
                // Trimming is used only for the empty checks. The worker reads the untrimmed field
                // text, so a password of only spaces is rejected here, but " abc " is sent with
                // its spaces.
                String username = usernameInput.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    showTipText("\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }
                String password = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showTipText("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
                    break;
                }
                // The mode flag picks the worker request. Both requests digest the password unless
                // it is still the stored one.
                if (normalLogin) {
                    sendWorkerEmptyMessage(Login);
                } else {
                    sendWorkerEmptyMessage(LoginWithName);
                }
                // The inline spinner and busy label stay until a result message resets them
                // through LoginSuccess, PasswordMistake, LoginNetWorkError, LoginServerError or
                // LoginRequestFail.
                loadingView.setVisibility(View.VISIBLE);
                loginButtonText.setText("\u767b\u5f55\u4e2d...");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Name mode uses a text keyboard, hides the registration, find-password, tip and social rows,
     * removes the login button's left margin, and changes the title and hint.
     */
    private void switchToKugouLogin() {
        registerLayout.setVisibility(View.GONE);
        findPasswordText.setVisibility(View.GONE);
        usernameInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        findViewById(R.id.account_logintip_ll).setVisibility(View.GONE);
        findViewById(R.id.other_login_ll).setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginButtonLayout.getLayoutParams();
        layoutParams.setMargins(AppUtils.dpToPx(this, 0), 0, 0, 0);
        loginButtonLayout.setLayoutParams(layoutParams);
        titleText.setText("\u9177\u72d7\u8d26\u53f7\u767b\u5f55");
        usernameInput.setHint("\u9177\u72d7\u8d26\u53f7\u767b\u5f55");
        usernameInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Reverses switchToKugouLogin: numeric keyboard, rows shown again, 15 dp margin, default title
     * and the user_hint_tip hint.
     */
    private void switchToNormalLogin() {
        registerLayout.setVisibility(View.VISIBLE);
        findPasswordText.setVisibility(View.VISIBLE);
        usernameInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        findViewById(R.id.account_logintip_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.other_login_ll).setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginButtonLayout.getLayoutParams();
        layoutParams.setMargins(AppUtils.dpToPx(this, 15), 0, 0, 0);
        loginButtonLayout.setLayoutParams(layoutParams);
        titleText.setText("\u767b\u5f55");
        usernameInput.setHint(getString(R.string.user_hint_tip));
        usernameInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Clears the static fragmentOpen, which would otherwise carry over to the next instance, and
     * detaches the watchers, focus callbacks, icon listeners and the adapter. The static
     * normalLogin is not touched here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentOpen = false;
        if (passwordInput != null) {
            passwordInput.addTextWatcher(null);
            passwordInput.setFocusChangeListener(null);
            passwordInput.setEditText(null);
        }
        passwordWatcher = null;
        if (usernameInput != null && usernameInput.getCleanIcon() != null)
            usernameInput.getCleanIcon().setOnClickListener(null);
        if (usernameInput != null && usernameInput.getArrowIcon() != null)
            usernameInput.getArrowIcon().setOnClickListener(null);
        if (usernameInput != null) {
            usernameInput.addTextWatcher(null);
            usernameWatcher = null;
            usernameInput.setFocusChangeListener(null);
        }
        if (usernameInput != null)
            usernameInput.setEditText(null);
        if (userAdapter != null) {
            userAdapter.release();
            userAdapter = null;
        }
        if (userListView != null)
            userListView.setOnItemClickListener(null);
    }

    /**
     * ShareSDK cancel and error both just post a tip to the UI thread. No loading view is showing
     * at that point, because loading starts only in onComplete.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        sendEmptyMessage(LoginCancel);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // The dialog is shown through the UI handler. The authorized Platform travels in msg.obj
        // to the worker, which reads its stored token and user id.
        sendEmptyMessage(ShowLoading);
        Message msg = Message.obtain();
        msg.what = ThirdPartyLoginRequest;
        msg.obj = platform;
        sendWorkerMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        sendEmptyMessage(LoginError);
    }

    /**
     * UI-thread half of the login flow. Every failure case except LoginError and LoginCancel
     * resets the dialog, spinner and button text that a request set up.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case LoginSuccess:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {

                }
                loadingView.setVisibility(View.GONE);
                loginButtonText.setText("\u767b\u5f55");
                // Runs only for password logins, because the third-party branch sets
                // encryptedPassword to null. The string is saved under the typed username, which
                // then appears first in getRecentUsers.
                if (encryptedPassword != null && usernameInput.getText().toString().length() > 0) {
                    saveLoginTime(usernameInput.getText().toString());
                    savePassword(usernameInput.getText().toString(), encryptedPassword);
                }
                AppPreferences.getInstance().setIsLogin(true);
                // Records whether this was a phone-mode login. It must come before normalLogin is
                // reset to true below, and saveLoginTime and savePassword above also depend on the
                // mode still being set.
                AppPreferences.getInstance().setIsFmUser(normalLogin);

                CloudCollection.getInstance().syncIfEnabled();

                setResult(RESULT_CANCELED);
                sendBroadcast(new Intent("com.zaltatro.fm.login.success"));
                normalLogin = true;

                // The collection merge runs on SettingTaskExecutor and does not wait for this
                // activity, which finishes right after scheduling it.
                SettingTaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("strong", "\u83b7\u53d6\u540e\u53f0\u6536\u85cf\u7684\u8282\u76ee\u5217\u8868");
                        ProgramCollectManager.getInstance().mergeWithServer();
                    }
                });

                finish();
                break;
            // These two come from the social authorization callbacks and only show a tip, since
            // nothing was marked as loading.
            case LoginError:
                showTipText("\u767b\u5f55\u5931\u8d25");
                break;
            case LoginCancel:
                showTipText("\u53d6\u6d88\u767b\u5f55");
                break;
            case LoginRequestFail:
                showToast("\u767b\u5f55\u5931\u8d25");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingView.setVisibility(View.GONE);
                loginButtonText.setText("\u767b\u5f55");
                break;
            case ShowLoading:
                // A new dialog is created each time and replaces the field. The dismiss calls in
                // the result cases act on the latest one.
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setLoading(true, "\u6b63\u5728\u767b\u5f55...");
                loadingDialog.setCanceledOnTouchOutside(false);
                try {
                    loadingDialog.show();
                } catch (Exception ex) {
                }
                break;
            case PasswordMistake:
                showTipText("\u5e10\u53f7\u4e0d\u5b58\u5728/\u5bc6\u7801\u9519\u8bef");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingView.setVisibility(View.GONE);
                loginButtonText.setText("\u767b\u5f55");
                break;
            case LoginNetWorkError:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {

                }
                loadingView.setVisibility(View.GONE);
                loginButtonText.setText("\u767b\u5f55");
                showTipResource(R.string.no_network);
                break;
            case LoginServerError:
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {

                }
                loadingView.setVisibility(View.GONE);
                loginButtonText.setText("\u767b\u5f55");
                showTipResource(R.string.server_error);
                break;
            case HideTipLayout:
                tipLayout.setVisibility(View.INVISIBLE);
                break;


            default:
                break;
        }

    }

    /**
     * Runs on the worker thread and reads the EditText text directly from here. Each branch ends
     * by posting exactly one UI message.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case Login:
                LoginRequester requester = new LoginRequester();
                Md5Digest digest = new Md5Digest();
                // a stored password is already digested
                if (!passwordUnchanged) {
                    encryptedPassword = digest
                            .digest(passwordInput.getText().toString());
                } else {
                    encryptedPassword = passwordInput.getText().toString();
                }
                // The phone login returns a Session. On failure, error code 1 becomes
                // LoginNetWorkError, 2 becomes LoginServerError, and any other code becomes
                // PasswordMistake.
                Session session = requester.login(usernameInput.getText().toString(), encryptedPassword);
                if (session.isSuccess()) {
                    UserInfoFetcher userInfoFetcher = new UserInfoFetcher();
                    // A second request loads the profile using the user id and session id from the
                    // login session.
                    UserInfoFetcher.UserInfo userInfo = userInfoFetcher.fetchUserInfo(session.getUserId(), session.getSessionId());
                    if (userInfo.isSuccess()) {
                        currentUser.setAppId(userInfo.getAppId());
                        currentUser.setUserId(userInfo.getKugouId());
                        currentUser.setUserName(userInfo.getNickname());
                        currentUser.setHeadUrl(userInfo.getLogoUrl());
                        currentUser.setSessionId(session.getSessionId());
                        currentUser.setSex(userInfo.getSex());
                        currentUser.setMail(userInfo.getMail());
                        currentUser.setMobile(userInfo.getMobile());
                        currentUser.setCreateTime(userInfo.getRegTime());
                        // The user is stored and mirrored into AppPreferences before LoginSuccess
                        // is posted, so the UI handler and the success broadcast run after these
                        // writes.
                        UserDao.getInstance().insertUser(currentUser);
                        AppPreferences.getInstance().setUsername(userInfo.getNickname());
                        AppPreferences.getInstance().setUserId(currentUser.getUserId());
                        AppPreferences.getInstance().setUserAppId(currentUser.getAppIdOrDefault());
                        AppPreferences.getInstance().setUserSessionId(currentUser.getSessionId());
                        AppPreferences.getInstance().setUserHeadUrl(currentUser.getHeadUrl());
                        sendEmptyMessage(LoginSuccess);
                    } else {
                        // getUserInfo fail
                        int error_code = userInfo.getErrorCode();
                        System.out.println("error_code=" + error_code);
                        // Profile errors use the same mapping as login errors: 1 network, 2
                        // server, anything else PasswordMistake.
                        if (error_code == 1) {
                            sendEmptyMessage(LoginNetWorkError);
                        } else if (error_code == 2) {
                            sendEmptyMessage(LoginServerError);
                        } else {
                            sendEmptyMessage(PasswordMistake);
                        }
                    }
                } else {
                    // login fail
                    int error_code = session.getErrorCode();
                    if (error_code == 1) {
                        sendEmptyMessage(LoginNetWorkError);
                    } else if (error_code == 2) {
                        sendEmptyMessage(LoginServerError);
                    } else {
                        sendEmptyMessage(PasswordMistake);
                    }
                }
                break;
            case ThirdPartyLoginRequest:
                Platform platform = (Platform) msg.obj;
                // 3: Sina Weibo, 1: QZone
                int code = 1;
                // Any platform name other than SinaWeibo keeps the default code 1.
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    code = 3;
                } else if (platform.getName().equals(QZone.NAME)) {
                    code = 1;
                }
                ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin();
                // Exchanges the platform's access token and platform user id for a session. Any
                // failure here or in the profile fetch becomes LoginRequestFail, with no error
                // code mapping.
                Session Thirdsession = thirdPartyLogin.thirdPartyLogin(code, platform.getDb().getToken(), platform.getDb().getUserId());
                if (Thirdsession.isSuccess()) {
                    UserInfoFetch userInfoFetch = new UserInfoFetch();
                    UserInfoFetcher.UserInfo userInfo = userInfoFetch.fetchUserInfo(Thirdsession.getUserId(), Thirdsession.getSessionId());
                    if (userInfo.isSuccess()) {
                        currentUser.setAppId(userInfo.getAppId());
                        currentUser.setUserId(userInfo.getKugouId());
                        // A ticket of exactly "False" keeps the server's nickname and logo. Any
                        // other value uses the platform's name and icon.
                        if (Thirdsession.getTicket().equals("False")) {
                            currentUser.setUserName(userInfo.getNickname());
                            currentUser.setHeadUrl(userInfo.getLogoUrl());
                        } else {
                            currentUser.setUserName(platform.getDb().getUserName());
                            currentUser.setHeadUrl(platform.getDb().getUserIcon());
                        }
                        currentUser.setSessionId(Thirdsession.getSessionId());
                        currentUser.setSex(userInfo.getSex());
                        currentUser.setMail(userInfo.getMail());
                        currentUser.setMobile(userInfo.getMobile());
                        currentUser.setCreateTime(userInfo.getRegTime());
                        // With ticket "True", the platform profile is also submitted to the
                        // server, and gender comes from the platform instead of the server. With
                        // "False", sex stays as the server reported it.
                        if (Thirdsession.getTicket().equals("True")) {
                            // push the platform's profile to the server
                            ProfileSubmit profileSubmit = new ProfileSubmit();
                            profileSubmit.submitProfile(Thirdsession.getUserId(), platform.getDb().getUserName(),
                                    platform.getDb().getUserIcon(), platform.getDb().getUserGender(), Thirdsession.getSessionId());
                            currentUser.setUserName(platform.getDb().getUserName());
                            currentUser.setHeadUrl(platform.getDb().getUserIcon());
                            currentUser.setSex(platform.getDb().getUserGender());
                        }
                        UserDao.getInstance().insertUser(currentUser);
                        AppPreferences.getInstance().setUsername(currentUser.getUserName());
                        AppPreferences.getInstance().setUserId(currentUser.getUserId());
                        AppPreferences.getInstance().setUserAppId(currentUser.getAppIdOrDefault());
                        AppPreferences.getInstance().setUserSessionId(currentUser.getSessionId());
                        AppPreferences.getInstance().setUserHeadUrl(currentUser.getHeadUrl());
                        // Marks this as a non-phone login, so AppPreferences records it that way.
                        // A null encryptedPassword makes LoginSuccess skip saving a login record.
                        normalLogin = false;
                        encryptedPassword = null;
                        sendEmptyMessage(LoginSuccess);
                    } else sendEmptyMessage(LoginRequestFail);
                } else {
                    sendEmptyMessage(LoginRequestFail);
                }
                break;
            case LoginWithName:
                // Same flow as Login but with the name-based requester. Here a failed profile
                // fetch goes straight to PasswordMistake, with no error code mapping.
                PasswordLoginRequester PasswordLoginRequester = new PasswordLoginRequester();
                Md5Digest md5Digest = new Md5Digest();
                // a stored password is already digested
                if (!passwordUnchanged) {
                    encryptedPassword = md5Digest
                            .digest(passwordInput.getText().toString());
                } else {
                    encryptedPassword = passwordInput.getText().toString();
                }
                Session psession = PasswordLoginRequester.loginWithPassword(usernameInput.getText().toString(), encryptedPassword);
                if (psession.isSuccess()) {
                    UserInfoFetcher.UserInfo pUserInfo = new UserInfoFetch().fetchUserInfo(psession.getUserId(), psession.getSessionId());
                    if (pUserInfo.isSuccess()) {
                        currentUser.setAppId(pUserInfo.getAppId());
                        currentUser.setUserId(pUserInfo.getKugouId());
                        currentUser.setUserName(pUserInfo.getNickname());
                        currentUser.setHeadUrl(pUserInfo.getLogoUrl());
                        currentUser.setSessionId(psession.getSessionId());
                        currentUser.setSex(pUserInfo.getSex());
                        currentUser.setMail(pUserInfo.getMail());
                        currentUser.setMobile(pUserInfo.getMobile());
                        currentUser.setCreateTime(pUserInfo.getRegTime());
                        UserDao.getInstance().insertUser(currentUser);
                        AppPreferences.getInstance().setUsername(pUserInfo.getNickname());
                        AppPreferences.getInstance().setUserId(currentUser.getUserId());
                        AppPreferences.getInstance().setUserAppId(currentUser.getAppIdOrDefault());
                        AppPreferences.getInstance().setUserSessionId(currentUser.getSessionId());
                        AppPreferences.getInstance().setUserHeadUrl(currentUser.getHeadUrl());
                        sendEmptyMessage(LoginSuccess);
                    } else {
                        sendEmptyMessage(PasswordMistake);
                    }
                } else {
                    // login fail
                    int error_code = psession.getErrorCode();
                    if (error_code == 1) {
                        sendEmptyMessage(LoginNetWorkError);
                    } else if (error_code == 2) {
                        sendEmptyMessage(LoginServerError);
                    } else {
                        sendEmptyMessage(PasswordMistake);
                    }
                }
                break;

            default:
                break;
        }

    }


    /**
     * Goes through the same login button click, so the fragmentOpen, debounce, network and empty
     * checks all apply.
     */
    public void autoLogin(String username, String password) {
        // The username must be set first, because its watcher clears the password. The password
        // then fires passwordWatcher, and unless it equals storedPassword it is digested on the
        // worker.
        usernameInput.setText(username);
        passwordInput.setText(password);
        loginButtonLayout.performClick();
    }

    public void clearPassword() {
        passwordInput.setText("");
    }

    /**
     * Every finish path, including the one after a successful login, plays the slide-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        AppUtils.slideOutToRight(this);
    }

    /**
     * Back goes to the first handler that applies: the open fragment when its step is above 0,
     * then switching name mode back to phone mode, then popping and removing the tagged fragment,
     * then the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                if (fragmentOpen && loginFragment.getStep() > 0) {
                    loginFragment.performBackClick();
                } else {
                    // Returning to phone mode consumes the key (flag stays true) and reloads the
                    // phone account list and fill.
                    if (!normalLogin) {
                        normalLogin = true;
                        switchToNormalLogin();
                        setupUserList();
                        fillLastUser();
                    } else
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            // The fragment is found by the same tag used when it was added,
                            // removed explicitly after the pop, and the key is reported as not
                            // handled.
                            getSupportFragmentManager().popBackStack();
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ChannelFragment.class.getSimpleName());
                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                            flag = false;
                        } else {
                            flag = super.onKeyDown(keyCode, event);
                        }
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * Returns false, so the scroll view still receives the touch after the keyboard is hidden.
     * This handler assumes InputMethodManager is available.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.login_scrollView:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    break;

                default:
                    break;
            }
        }
        return false;
    }

    /**
     * onTextChanged keeps the clean icon and the arrow in step with the text. afterTextChanged
     * clears the password for any name that is not autoFillUsername, so code that fills both
     * fields must set the name before the password.
     */
    private TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (!TextUtils.isEmpty(usernameInput.getText())) {
                usernameInput.getCleanIcon().setVisibility(View.VISIBLE);
            } else {
                usernameInput.getCleanIcon().setVisibility(View.GONE);
            }
            updateArrowVisibility();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each username edit also resets the arrow to its down image, which keeps it out of
            // step with the list when the list is open.
            if (editable.toString().equals(autoFillUsername)) {
                passwordInput.setText(autoFillPassword);
            } else {
                passwordInput.setText("");
                resetUserListArrow();
            }
        }
    };
    // true while the password field still holds the stored, already digested password
    private boolean passwordUnchanged = false;


    /**
     * Compares each edit against storedPassword. Deleting one character makes passwordUnchanged
     * false, so the worker digests the field. Retyping the exact stored string makes it true
     * again.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // storedPassword starts as "", so an empty field counts as unchanged. The empty
            // password is rejected in onClick before it matters.
            if (storedPassword.equals(s.toString())) {
                passwordUnchanged = true;
            } else {
                passwordUnchanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * The saved string last loaded from preferences. It is "" until an account is filled or
     * picked, and getSavedPassword also returns "" when nothing is stored.
     */
    private String storedPassword = "";


    /**
     * Puts the arrow back to its down image and re-checks whether the arrow should be visible at
     * all.
     */
    private void resetUserListArrow() {
        usernameInput.getArrowIcon().setBackgroundResource(R.drawable.kg_ic_login_names_down);
        updateArrowVisibility();
    }

    // the arrow is only shown when there is more than one saved account
    private void updateArrowVisibility() {
        // Needs userAdapter to be non-null. The username watcher calls this, so setupUserList must
        // run before any username text is set.
        if (userAdapter.getCount() > 1) {
            usernameInput.getArrowIcon().setVisibility(View.VISIBLE);
        } else {
            usernameInput.getArrowIcon().setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new adapter from the current mode's preferences and rebinds the list. The
     * row callback deletes one saved account, and tapping a row fills both fields from the saved
     * record.
     */
    private void setupUserList() {
        if (userListView == null) {
            userListView = (ListView) findViewById(R.id.login_user_listview);
        }
        final List<String> recentUsers = getRecentUsers();
        userAdapter = new UserListAdapter(this, recentUsers);
        userAdapter.setItemClickListener(new UserListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                String toDelete = recentUsers.get(i);
                String currentUser = usernameInput.getText() + "";
                if (toDelete.equals(currentUser)) {
                    usernameInput.setText("");
                    passwordInput.setText("");
                }
                // Removes the record from both preference files of the current mode, then drops
                // the row and recomputes the arrow and list height.
                removeLoginRecord(userAdapter.getUser(i));
                userAdapter.removeUser(i);
                updateArrowVisibility();
                updateUserListHeight();
                // With two saved accounts, deleting one leaves a count of 1. The remaining account
                // and its saved string are then filled, just as fillLastUser does.
                if (userAdapter.getCount() == 1) {
                    String lastUsername = userAdapter.getUser(0);
                    usernameInput.setText(lastUsername);
                    passwordInput.setText(getSavedPassword(lastUsername));

                    storedPassword = getSavedPassword(lastUsername);
                    passwordUnchanged = true;
                    autoFilled = true;
                }
                // The popup is closed once fewer than two accounts remain.
                if (userAdapter.getCount() < 2 && userPopup != null && userPopup.isShowing()) {
                    userPopup.dismiss();
                }
            }
        });
        userListView.setAdapter(userAdapter);
        userListView.setSelection(0);
        // Each fill step fires the username then the password watcher, so storedPassword and
        // passwordUnchanged are set after the text, as in fillLastUser.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String username = userAdapter.getUser(i);
                usernameInput.setText(username);
                passwordInput.setText(getSavedPassword(username));

                storedPassword = getSavedPassword(username);
                passwordUnchanged = true;
                autoFilled = true;
                // The list was visible when a row was tapped, so this click toggles it closed and
                // shows the password row again.
                usernameInput.getArrowIcon().performClick();
                usernameInput.getArrowIcon().setBackgroundResource(R.drawable.kg_ic_login_names_down);
                updateArrowVisibility();
            }
        });
        updateArrowVisibility();
        updateUserListHeight();
    }

    private PopupWindow userPopup;

    /**
     * The popup is created once with the first inflated layout, while a new layout is inflated on
     * each call. The adapter and listeners set up here match those in setupUserList.
     */
    private void showUserListPopup() {
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.kg_login_userlist_layout, null);

        if (userPopup == null) {
            userPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // setupUserList already set userListView in initViews, so this rebinds the activity's list
        // rather than the list view in the inflated layout.
        if (userListView == null) {
            userListView = (ListView) layout.findViewById(R.id.login_user_listview);
        }
        final List<String> recentUsers = getRecentUsers();
        userAdapter = new UserListAdapter(this, recentUsers);
        userAdapter.setItemClickListener(new UserListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                String toDelete = recentUsers.get(i);
                String currentUser = usernameInput.getText() + "";
                if (toDelete.equals(currentUser)) {
                    usernameInput.setText("");
                    passwordInput.setText("");
                }
                removeLoginRecord(userAdapter.getUser(i));
                userAdapter.removeUser(i);
                updateArrowVisibility();
                updateUserListHeight();
                if (userAdapter.getCount() == 1) {
                    String lastUsername = userAdapter.getUser(0);
                    usernameInput.setText(lastUsername);
                    passwordInput.setText(getSavedPassword(lastUsername));

                    storedPassword = getSavedPassword(lastUsername);
                    passwordUnchanged = true;
                    autoFilled = true;
                }
                if (userAdapter.getCount() < 2 && userPopup != null && userPopup.isShowing()) {
                    userPopup.dismiss();
                }
            }
        });
        userListView.setAdapter(userAdapter);
        userListView.setSelection(0);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String username = userAdapter.getUser(i);
                usernameInput.setText(username);
                passwordInput.setText(getSavedPassword(username));

                storedPassword = getSavedPassword(username);
                passwordUnchanged = true;
                autoFilled = true;
                usernameInput.getArrowIcon().performClick();
                usernameInput.getArrowIcon().setBackgroundResource(R.drawable.kg_ic_login_names_down);
                updateArrowVisibility();
            }
        });
        // Dismissing the popup resets the arrow image and visibility.
        userPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetUserListArrow();
            }
        });
        updateArrowVisibility();
        updateUserListHeight();

        userPopup.setTouchable(true);
        userPopup.setOutsideTouchable(true);
        // An empty background drawable together with outside touch enabled lets a tap outside
        // close the popup.
        userPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    /**
     * Removes the account's login time and stored password.
     */
    private void removeLoginRecord(String phone) {
        // Picks the files from the current mode, so deleting an account while in one mode never
        // touches the other mode's records. commit writes synchronously.
        SharedPreferences loginUsers;
        if (!normalLogin) {
            loginUsers = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersPrefName, 0);
        } else {
            loginUsers = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersPrefName, 0);
        }
        SharedPreferences.Editor prefsEditor = loginUsers.edit();
        prefsEditor.remove(phone);
        prefsEditor.commit();

        SharedPreferences loginUsersInfo;
        if (!normalLogin) {
            loginUsersInfo = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersInfoPrefName, 0);
        } else {
            loginUsersInfo = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersInfoPrefName, 0);
        }
        prefsEditor = loginUsersInfo.edit();
        prefsEditor.remove(phone);
        prefsEditor.commit();
    }

    /**
     * The timestamp is the sort key for getRecentUsers. Logging in again overwrites the same key,
     * so an account is never listed twice.
     */
    private void saveLoginTime(String phone) {
        SharedPreferences loginUsers;
        if (!normalLogin) {
            loginUsers = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersPrefName, 0);
        } else {
            loginUsers = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersPrefName, 0);
        }
        SharedPreferences.Editor prefsEditor = loginUsers.edit();
        prefsEditor.putLong(phone, System.currentTimeMillis());
        prefsEditor.commit();
    }

    /**
     * Stores the string the worker sent, which is either the digest of the typed password or the
     * saved string reused as is.
     */
    private void savePassword(String phone, String password) {
        SharedPreferences loginUsersInfo;
        if (!normalLogin) {
            loginUsersInfo = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersInfoPrefName, 0);
        } else {
            loginUsersInfo = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersInfoPrefName, 0);
        }
        SharedPreferences.Editor prefsEditor = loginUsersInfo.edit();
        prefsEditor.putString(phone, password);
        prefsEditor.commit();
    }

    /**
     * Static, so it reads the static normalLogin. It returns "" when nothing is stored for the
     * name.
     */
    public static String getSavedPassword(String username) {
        if (!normalLogin) {
            SharedPreferences preferences = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersInfoPrefName, 0);
            return preferences.getString(username, "");
        } else {
            SharedPreferences preferences = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersInfoPrefName, 0);
            return preferences.getString(username, "");
        }
    }

    /**
     * @return at most 10 saved accounts, the most recently used first
     */
    public static List<String> getRecentUsers() {
        // Reads the login-time file of the current mode. Its keys are account names.
        SharedPreferences preferences;
        if (!normalLogin) {
            preferences = KugouFMApplication.getAppContext().getSharedPreferences(kugouLoginUsersPrefName, 0);
        } else {
            preferences = KugouFMApplication.getAppContext().getSharedPreferences(loginUsersPrefName, 0);
        }


        // The cast assumes every value in the file is a Long, as saveLoginTime writes. The
        // comparator unboxes the values.
        Map<String, Long> loginUsers = (Map<String, Long>) preferences.getAll();
        List<Map.Entry<String, Long>> loginUserList = new ArrayList<Map.Entry<String, Long>>(loginUsers.entrySet());
        // Sorts newest first. For example, times {a:100, b:300, c:200} give b, c, a.
        Collections.sort(loginUserList, new Comparator<Map.Entry<String, Long>>() {
            public int compare(Map.Entry<String, Long> entry1, Map.Entry<String, Long> entry2) {
                return Long.compare(entry2.getValue(), entry1.getValue());
            }
        });

        List<String> recentUsers = new ArrayList<String>();
        // With 12 saved accounts, only the 10 newest are returned. The older two stay in
        // preferences.
        int userCount = loginUserList.size() < 10 ? loginUserList.size() : 10;
        for (int i = 0; i < userCount; i++) {
            recentUsers.add(loginUserList.get(i).getKey());
        }
        return recentUsers;
    }

    /**
     * Shows the text and schedules a hide 2000 ms later on the shared timer. The hide message is
     * posted only if the activity is not finishing.
     */
    private void showTipText(String text) {
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText(text);
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isFinishing())
                    sendEmptyMessage(HideTipLayout);
            }
        };
        timer.schedule(timerTask, 2000);
    }

    /**
     * Same as showTipText, but takes a string resource id.
     */
    private void showTipResource(int resId) {
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setText(resId);
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (!isFinishing())
                    sendEmptyMessage(HideTipLayout);
            }
        };
        timer.schedule(timerTask, 2000);
    }


    // the list is three rows high as soon as there is a saved account
    private void updateUserListHeight() {
        // With no saved accounts, the list keeps WRAP_CONTENT. With any accounts, the height is
        // fixed at three rows plus 3 px, whatever the count. For example, a 48 px row dimension
        // gives 147 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (userAdapter.getCount() > 0) {
            lp.height = getResources().getDimensionPixelSize(R.dimen.kg_love_login_list_height) * 3 + 3;
        }
        userListView.setLayoutParams(lp);
    }

}
