package com.zaltatro.fm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.setting.CancelUpdateActivity;
import com.zaltatro.fm.setting.SettingFragmentTest;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.standin.RadioApiServer;
import com.zaltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 设置 → 检测新版本 on an older install: the dialog, the package download with its notification, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void checkFromSettingsDownloadsAndInstalls() throws Exception {
        RadioApiServer server = StandIn.start();
        try {
            // the update manager lives as long as the process: this test's process starts anew
            java.lang.reflect.Field instance = UpdateManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            installed.versionCode = 0; // the server offers version 1
            installed.signatures = new Signature[] {new Signature("0a1b2c")};
            String apk = StoragePaths.APK_DIR + "v1";
            new File(apk).delete();
            // the system reads the downloaded archive as this app signed with the same key
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.signatures = new Signature[] {new Signature("0a1b2c")};
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);

            MainActivity main = SettingFragmentTest.openSettings();
            main.findViewById(R.id.second_fragment_root).findViewById(R.id.check_version_ll).performClick();
            Dialog dialog = null;
            for (int i = 0; i < 100 && dialog == null; i++) {
                SettingFragmentTest.settle(100);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest.isShowing() && latest.findViewById(R.id.sureBtn) != null) {
                    dialog = latest;
                }
            }
            assertNotNull(dialog);
            assertEquals("升级到1.0版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            assertEquals("有最新版本", ((TextView) main.findViewById(R.id.is_newest_version)).getText().toString());

            dialog.findViewById(R.id.sureBtn).performClick();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification progress = shadowOf(notifications).getNotification(1238123);
            assertNotNull(progress);
            assertEquals(CancelUpdateActivity.class.getName(),
                    shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

            Intent installer = null;
            for (int i = 0; i < 100 && installer == null; i++) {
                SettingFragmentTest.settle(100);
                installer = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(installer);
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals(apk, installer.getData().getPath());
            assertTrue(new File(apk).length() > 0);
            assertNull(shadowOf(notifications).getNotification(1238123));

            // the notification's page: 取消下载 ends the download and removes the notification
            CancelUpdateActivity cancel = Robolectric.buildActivity(CancelUpdateActivity.class,
                    shadowOf(progress.contentIntent).getSavedIntent()).setup().get();
            notifications.notify(1238123, progress);
            cancel.findViewById(R.id.cancelBtn).performClick();
            assertNull(shadowOf(notifications).getNotification(1238123));
            assertEquals("取消新版本下载", ShadowToast.getTextOfLatestToast());
            assertEquals(5, UpdateManager.getInstance().getState());
        } finally {
            server.stop();
        }
    }
}
