/*
 * Handles a tap on the play notification. It starts MainActivity only when MainActivity.instance
 * is null, and then finishes itself right away in either case.
 */
package com.zaltatro.fm.play;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fm.common.FmBaseFragmentActivity;
import com.zaltatro.fm.main.MainActivity;

/**
 * 播放通知栏点击的入口，主页面不存在时启动主页面，然后结束自身
 */
public class PlayNotificationActivity extends FmBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.instance == null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean registerTimerReceiver() {
        // Returns false for the base class's timer-receiver hook.
        return false;
    }

}
