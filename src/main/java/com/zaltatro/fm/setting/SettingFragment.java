/*
 * Drives a settings screen whose rows toggle stored preferences, open other screens, clear cached
 * audio and blur images, switch the stream-quality label and check for app updates. initViews
 * binds the rows and sends every click to onClick, and onActivityCreated fills in the version
 * label, the cache size and the stream label. Slow work goes out through sendWorkerEmptyMessage to
 * handleWorkerMessage, which reports back through sendEmptyMessage using the same what codes so
 * that onHandleMessage can update views and show toasts. A broadcast with the stream-change
 * action, whether this screen or another sends it, makes the receiver redraw the stream label. The
 * receiver is registered in onActivityCreated and removed in onDestroy.
 */
package com.zaltatro.fm.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.DownloadTaskDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.NetPlayControler;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.update.UpdateChecker;
import com.zaltatro.fm.update.UpdateManager;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.fm.views.LoadingDialog2;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.xg_push.PushHelper;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;

import java.io.File;

public class SettingFragment extends TrackedComponent implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;

    private RelativeLayout wifiLayout;
    private ToggleButton wifiToggle;
    private RelativeLayout pushLayout;
    private ToggleButton pushToggle;
    private LinearLayout playModelLayout;
    private TextView cacheSizeView;
    /**
     * Holds the last cache size shown, and onClick also reads it as state: the text "0M" means
     * there is nothing to clear. It stays null if measuring the cache fails.
     */
    private String cacheSizeText;
    private LinearLayout deleteCacheLayout;
    private LinearLayout aboutLayout;
    private LinearLayout copyrightLayout;
    private LinearLayout complaintLayout;

    private StreamChangeReceiver streamChangeReceiver;

    private LinearLayout quitLayout;

    private TextView streamTipText;
    private ImageView lowStreamImage;
    private ImageView highStreamImage;
    private boolean highStreamSelected;
    /**
     * A down-only back key event that the title's back arrow sends to the host activity, so the
     * arrow acts as the hardware back key would.
     */
    private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_BACK);

    private LinearLayout checkVersionLayout;// 检测新版本

    private ImageView checkVersionImage;// 检测新版本视图

    private TextView newestVersionText;// 已是最新版本；有最新版本

    private LoadingDialog checkingVersionDialog = null;// 检测版本正在检测的对话框
    private UpdateManager updateManager = UpdateManager.getInstance();// 升级管理器
    private UpdateChecker.UpdateInfo updateInfo = null;

    private final int msgNoNetwork = 65539;// 无网络连接

    private boolean hasNewVersion = false; // 是否有新版本

    private LoadingDialog2 loadingDialog;

    private final int msgCheckVersion = 65538;//开始检查更新

    private final int msgUpdateVersion = 65538;

    private long lastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        backImage = (ImageView) view.findViewById(R.id.common_title_back_image);

        titleText = (TextView) view.findViewById(R.id.common_title_txt);
        titleText.setText("设置");

        wifiLayout = (RelativeLayout) view.findViewById(R.id.setting_av_wifi_layout);
        wifiToggle = (ToggleButton) view.findViewById(R.id.setting_av_wifi_btn);
        // Each toggle starts from its stored preference. Later changes come only through the row
        // click handlers, not through the toggle itself.
        if (AppPreferences.getInstance().getWifiFlowOnSetting()) {
            wifiToggle.setChecked(true);
        } else {
            wifiToggle.setChecked(false);
        }

        pushLayout = (RelativeLayout) view.findViewById(R.id.push_layout);
        pushToggle = (ToggleButton) view.findViewById(R.id.push_btn);
        if (AppPreferences.getInstance().getPushSetting()) {
            pushToggle.setChecked(true);
        } else {
            pushToggle.setChecked(false);
        }

        playModelLayout = (LinearLayout) view.findViewById(R.id.play_model_ll);
        cacheSizeView = (TextView) view.findViewById(R.id.cache_size);

        deleteCacheLayout = (LinearLayout) view.findViewById(R.id.delete_cache_ll);
        aboutLayout = (LinearLayout) view.findViewById(R.id.aboutfm_ll);
        copyrightLayout = (LinearLayout) view.findViewById(R.id.setting_copyright_statement);
        complaintLayout = (LinearLayout) view.findViewById(R.id.setting_complaint_guidance);
        quitLayout = (LinearLayout) view.findViewById(R.id.quit_ll);

        streamTipText = (TextView) view.findViewById(R.id.stream_tip);

        checkVersionLayout = (LinearLayout) view.findViewById(R.id.check_version_ll);

        newestVersionText = (TextView) view.findViewById(R.id.is_newest_version);
        newestVersionText.setVisibility(View.VISIBLE);
        checkVersionImage = (ImageView) view.findViewById(R.id.check_version);
        checkVersionImage.setVisibility(View.GONE);

        // Listeners go on the row layouts, so a tap anywhere on a row is handled by onClick.
        checkVersionLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        pushLayout.setOnClickListener(this);
        deleteCacheLayout.setOnClickListener(this);
        playModelLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        copyrightLayout.setOnClickListener(this);
        complaintLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        quitLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from the update info the manager already holds. A version check replaces it
        // later.
        updateInfo = updateManager.getUpdateInfo();
        // Shows "new version" when the stored newest version code is greater than the installed
        // one. For example, a stored 12 against an installed 11 sets hasNewVersion.
        if (AppPreferences.getInstance().getNewVersionCode() > StorageUtils
                .getVersionCode(hostActivity)) {
            newestVersionText.setText("有最新版本");
            hasNewVersion = true;
        } else {
            newestVersionText.setText("已是最新版本");
        }

        try {
            // The figure shown is the sum of the program cache and blur cache directory sizes,
            // formatted as a single value. If this throws, the view keeps its layout text and
            // cacheSizeText stays null.
            cacheSizeText = FileUtils.formatFileSize(FileUtils
                    .getDirSize(new File(StoragePaths.PROGRAM_CACHE_DIR))
                    + FileUtils.getDirSize(new File(StoragePaths.BLUR_CACHE_DIR)));
            cacheSizeView.setText(cacheSizeText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateStreamModeText();

        // 注册音质改变广播
        if (streamChangeReceiver != null) {
            // Unregisters a receiver left from an earlier call before making a new one, so two
            // receivers never both redraw the label.
            hostActivity.unregisterReceiver(streamChangeReceiver);
        }
        streamChangeReceiver = new StreamChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.fm.quality.stream.change");
        hostActivity.registerReceiver(streamChangeReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name, so the analytics calls
        // stay paired over each resume and pause.
        com.umeng.analytics.MobclickAgent.onPageStart("SettingFragmentNew");
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("SettingFragmentNew");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering so that a second call does not unregister the
        // same receiver twice.
        if (streamChangeReceiver != null) {
            hostActivity.unregisterReceiver(streamChangeReceiver);
            streamChangeReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharesdk_low_stream:
                // Acts only when high quality is the one shown as selected, so tapping the low
                // option again does nothing. It saves the choice and broadcasts the change, and
                // the receiver then redraws the stream label.
                if (highStreamImage.getVisibility() == View.VISIBLE) {
                    lowStreamImage.setVisibility(View.VISIBLE);
                    highStreamImage.setVisibility(View.GONE);
                    highStreamSelected = false;
                    AppPreferences.getInstance().setStreamModel(
                            Keys.lowStreamKey);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent("com.zaltatro.fm.quality.stream.change");
                    hostActivity.sendBroadcast(intent);
                    showToast("已切换到省流量模式");
                }
                break;
            case R.id.sharesdk_high_stream:
                // Mirror of the low-stream case: it acts only when low quality is shown as
                // selected.
                if (lowStreamImage.getVisibility() == View.VISIBLE) {
                    lowStreamImage.setVisibility(View.GONE);
                    highStreamImage.setVisibility(View.VISIBLE);
                    highStreamSelected = true;
                    AppPreferences.getInstance().setStreamModel(
                            Keys.highStreamKey);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent("com.zaltatro.fm.quality.stream.change");
                    hostActivity.sendBroadcast(intent);
                    showToast("已切换到高音质模式");
                }
                break;
            case R.id.common_title_back_image:
                hostActivity.dispatchKeyEvent(backKeyEvent);
                break;
            case R.id.setting_av_wifi_layout:
                com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "setting_wifi_tip_count");
                // Turning the mobile-data reminder off goes through a confirm dialog and happens
                // only on confirm. In every other state, including a toggle that disagrees with
                // the stored setting, the row turns the reminder on at once.
                if (wifiToggle.isChecked() && AppPreferences.getInstance().getWifiFlowOnSetting()) {
                    ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                    dialog.setMessage("关闭后，使用流量播放和下载电台、节目将不再提醒");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The toggle, both stored flags and the playback service warning are
                            // changed together so they stay consistent.
                            wifiToggle.setChecked(false);
                            AppPreferences.getInstance().setWifiFlowOnSetting(false);
                            AppPreferences.getInstance().setWifiFlowOnPlay(false);
                            PlaybackServiceManager.setMobileDataWarning(false);
                        }
                    });
                    dialog.show();
                } else {
                    wifiToggle.setChecked(true);
                    AppPreferences.getInstance().setWifiFlowOnSetting(true);
                    AppPreferences.getInstance().setWifiFlowOnPlay(true);
                    PlaybackServiceManager.setMobileDataWarning(true);
                }
                break;
            case R.id.push_layout:
                // Turning push off needs confirmation, the same as the Wi-Fi row. Turning it back
                // on saves the setting and calls PushHelper.init right away.
                if (pushToggle.isChecked() && AppPreferences.getInstance().getPushSetting()) {
                    ConfirmDialog dialog = new ConfirmDialog(hostActivity);
                    dialog.setMessage("关闭后将不再收到任何推送");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppPreferences.getInstance().setPushSetting(false);
                            pushToggle.setChecked(false);
                            // Message 103 sends the device token to PushHelper.bindTokenSimple
                            // through handleWorkerMessage before the app unregisters from push.
                            sendWorkerEmptyMessage(103);
                            PushHelper.unregister(KugouFMApplication.getInstance2());
                        }
                    });
                    dialog.show();
                } else {
                    AppPreferences.getInstance().setPushSetting(true);
                    pushToggle.setChecked(true);
                    PushHelper.init(KugouFMApplication.getInstance2());
                }
                break;
            case R.id.play_model_ll:
                AcousticModelFragment fragment = new AcousticModelFragment();
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.activity_r2m_slide,
                        R.anim.activity_m2r_slide, R.anim.activity_r2m_slide,
                        R.anim.activity_m2r_slide);
                // Replaces whatever is in the third fragment container and adds the change to the
                // back stack, so back returns to this screen. commitAllowingStateLoss lets the
                // commit go ahead even after the activity state has been saved.
                transaction.replace(R.id.third_fragment_root,
                        fragment,
                        ChannelFragment.class.getSimpleName()).addToBackStack((String) null).commitAllowingStateLoss();
                break;
            case R.id.delete_cache_ll:
                com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "setting_clear_cache_count");
                // A null cacheSizeText is not equal to "0M", so a failed size measurement still
                // allows clearing.
                if (!"0M".equals(cacheSizeText)) {
                    sendWorkerEmptyMessage(1);
                } else {
                    // 没有缓存需要清除的提示
                    showToast("没有缓存需要清除！");
                }
                break;
            case R.id.check_version_ll:
                // Without a network the check stops here, before any dialog is created or any
                // worker message is sent.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    // 没有网络连接的时候
                    if (MainActivity.popupWindow != null) {
                        MainActivity.popupWindow.dismiss();
                    }
                    showToast(R.string.no_network);
                    return;
                }
                if (updateManager != null && updateManager.getState() == 4) {
                    // 若是该服务正在下载
                    showToast("酷FM正在下载");
                    return;
                }
                // 检测是否有新版本
                sendWorkerEmptyMessage(msgCheckVersion);
                // The dialog is created once and reused on later checks.
                if (checkingVersionDialog == null) {
                    checkingVersionDialog = new LoadingDialog(getActivity());
                    // 正在检测更新
                    checkingVersionDialog.setLoading(true, "正在检测更新...");
                    checkingVersionDialog.setCanceledOnTouchOutside(false);
                }
                try {
                    checkingVersionDialog.show();
                } catch (Exception e) {
                    // a failure to show the dialog is ignored
                }
                break;
            case R.id.quit_ll:
                // 关闭软件
                DialogHelper.showAlertDialog(hostActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hostActivity != null) {
                            // Closing is left to whatever receives this broadcast action. This
                            // screen only sends it after the user confirms.
                            Intent intent = new Intent("com.zaltatro.fm.music.click_action_close");
                            hostActivity.sendBroadcast(intent);
                        }
                    }
                }, "关闭酷FM", getString(R.string.quit_app_message), "确定");
                break;

            default:
                break;
        }
        // Runs after the first switch for every click, so any click that passes the window moves
        // lastClickTime forward. For example, a Wi-Fi tap at 10000 ms sets it to 10000, and an
        // about tap at 11500 ms is then ignored because only 1500 ms have passed.
        if (System.currentTimeMillis() - lastClickTime >= 2000) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.aboutfm_ll:
                    Intent birIntent = new Intent(hostActivity, AboutActivity.class);
                    hostActivity.startActivity(birIntent);
                    break;
                case R.id.setting_copyright_statement:
                    Intent intnt2 = new Intent(hostActivity, CopyrightActivity.class);
                    hostActivity.startActivity(intnt2);
                    break;
                case R.id.setting_complaint_guidance:
                    Intent intent = new Intent(hostActivity, GuidanceActivity.class);
                    hostActivity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // While a song is playing or paused, its own cache file and its download-task row
                // are kept and everything else is removed. Otherwise the whole program cache and
                // every download task are cleared.
                if (InternalPlaybackServiceUtil.isPlaying()
                        || InternalPlaybackServiceUtil.isPauseing()) {
                    Song song = InternalPlaybackServiceUtil.getPlayerSong();
                    FileUtils.deleteFilesExcept(StoragePaths.PROGRAM_CACHE_DIR,
                            NetPlayControler.getInstance().getCachePath(song), false);
                    DownloadTaskDao.deleteOtherKeys(hostActivity, song.getId());
                } else {
                    FileUtils.deleteFiles(StoragePaths.PROGRAM_CACHE_DIR, false);
                    DownloadTaskDao.deleteAll(hostActivity);
                }
                // Blur images are deleted in both branches.
                FileUtils.deleteFiles(StoragePaths.BLUR_CACHE_DIR, false);
                // 清除缓存信息更新
                sendEmptyMessage(1);
                break;

            case msgCheckVersion:
                try {
                    // If checkUpdate throws, the code reports no network and clears updateInfo,
                    // and break skips the normal result message. If it returns null, the normal
                    // message is still sent and onHandleMessage treats it as a connection failure.
                    updateInfo = updateManager.checkUpdate();
                } catch (ApiException e) {
                    e.printStackTrace();
                    sendEmptyMessage(msgNoNetwork);
                    updateInfo = null;
                    break;
                }
                sendEmptyMessage(msgCheckVersion);
                break;
            case 103:
                // Message 103 comes from confirming push off. It sends the stored device token to
                // PushHelper.bindTokenSimple.
                PushHelper.bindTokenSimple(AppPreferences.getInstance().getDeviceToken());
                break;
            default:
                break;
        }

    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 1:
                showToast("删除缓存成功");
                // Sets the text to the "0M" value that onClick checks, so a second clear right
                // away shows the nothing-to-clear toast and deletes nothing.
                cacheSizeText = "0M";
                cacheSizeView.setText(cacheSizeText);
                break;
            case msgCheckVersion:
                if (checkingVersionDialog != null) {
                    checkingVersionDialog.dismiss();
                }
                // 更新提示
                if (updateInfo != null) {
                    // The version label is updated from every successful check, whether or not a
                    // new version was found.
                    setHasNewVersion(updateInfo.isNewVersion());
                    if (updateInfo.isNewVersion()) {
                        // The upgrade dialog is shown only while the fragment is still attached.
                        // Choosing update starts the download in the update manager, and later
                        // checks then stop at the downloading check in onClick.
                        if (getActivity() != null) {
                            DialogHelper.showAlertDialogWithMode(hostActivity, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    updateManager.startDownload();
                                }

                            }, "升级到" + updateInfo.getVersionName() + "版本",
                                    updateInfo.getVersionInfo(), "更新",
                                    Gravity.CENTER | Gravity.LEFT);
                        }
                    } else {
                        if (MainActivity.popupWindow != null) {
                            MainActivity.popupWindow.dismiss();
                        }
                        showToast("当前为最新版本，无需更新");
                    }
                } else {
                    // A null updateInfo here means checkUpdate returned nothing without throwing.
                    if (MainActivity.popupWindow != null) {
                        MainActivity.popupWindow.dismiss();
                    }
                    showToast("连接失败，请稍后重试");
                }
                break;
            case msgNoNetwork:
                if (checkingVersionDialog != null) {
                    checkingVersionDialog.dismiss();
                }
                if (MainActivity.popupWindow != null) {
                    MainActivity.popupWindow.dismiss();
                }
                showToast(R.string.no_network);
                break;
        }

    }

    /**
     * Reads the stored stream model and sets the label to match. Smart mode and any unrecognised
     * value both show the same Wi-Fi text.
     */
    private void updateStreamModeText() {
        // 流量模式
        if (AppPreferences.getInstance().getStreamModel().equals(Keys.highStreamKey)) {
            VoiceLog.debug("mira", "高音质模式");
            streamTipText.setText("高音质模式-"
                    + hostActivity.getResources().getString(
                            R.string.high_stream_txt));
        } else if (AppPreferences.getInstance().getStreamModel().equals(Keys.lowStreamKey)) {
            VoiceLog.debug("mira", "低音质模式");
            streamTipText.setText("省流量模式-"
                    + hostActivity.getResources().getString(
                            R.string.low_stream_txt));
        } else if (AppPreferences.getInstance().getStreamModel()
                .equals(Keys.capacityStreamKey)) {
            VoiceLog.debug("mira", "智能模式");
            streamTipText.setText(R.string.setting_wifi);
        } else {
            streamTipText.setText(R.string.setting_wifi);
        }
    }

    /**
     * Listens only for the stream-change action. On that action it redraws the label from the
     * stored preference, not from the intent.
     */
    private class StreamChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.zaltatro.fm.quality.stream.change")) {
                updateStreamModeText();
            }
        }
    }

    /**
     * Keeps the flag and the label text in step. onHandleMessage calls it after each successful
     * check, and since it is public, code outside this fragment can call it too.
     */
    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
        if (hasNewVersion) {
            newestVersionText.setText("有最新版本");
        } else {
            newestVersionText.setText("已是最新版本");
        }
    }
}
