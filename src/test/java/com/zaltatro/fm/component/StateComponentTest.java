package com.zaltatro.fm.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The system's storage broadcasts, as the app's state receiver gets them. */
@RunWith(RobolectricTestRunner.class)
public class StateComponentTest {

    @Test
    public void storageMountedAndRemovedAreToldToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        Uri card = Uri.parse("file:///storage/sdcard1");
        // (the test host registers manifest receivers by action alone, so the receiver is called as the system calls it)
        new StateComponent().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        assertEquals("SD卡已插入", ShadowToast.getTextOfLatestToast());
        new StateComponent().onReceive(app, new Intent(Intent.ACTION_MEDIA_REMOVED, card));
        assertEquals("SD卡已移除", ShadowToast.getTextOfLatestToast());
    }
}
