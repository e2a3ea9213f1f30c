/*
 * Forwards two broadcast actions to a ChannelFragment. A play action refreshes the fragment's
 * adapter. A location change dismisses the switch popup, looks up the category for the stored
 * province (北京 if none is stored) and, when a category is found, marks it and reloads the
 * channels.
 */
package com.zaltatro.fm.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.fm.db.dao.CategoryDao2;
import com.zaltatro.fm.preference.AppPreferences;

public class ChannelFragmentReceive extends BroadcastReceiver {

    private ChannelFragment fragment;

    public ChannelFragmentReceive(ChannelFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Drops the fragment reference so the receiver no longer holds it.
     */
    public void clearFragment() {
        fragment = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.zaltatro.fm.voice.play".equals(action)) {
            fragment.refreshAdapter();
        } else if ("com.zaltatro.fm.locatinchange".equals(action)) { // 位置切换
            if (fragment.getSwitchPopup() != null) {
                fragment.getSwitchPopup().dismiss();
            }
            String prvs = AppPreferences.getInstance().getUserProvince();
            if (TextUtils.isEmpty(prvs)) {
                prvs = "北京";
            }
            // The looked-up category may be null; the block below then skips, and the null
            // category stays set on the fragment.
            fragment.setCategory(CategoryDao2.getInstance().queryByName(prvs));
            if (fragment.getCategory() != null) {
                // The name gets 台 appended, the type is set to 1 and the from-database flag is
                // set, all before loadChannels runs so the load sees them.
                fragment.getCategory().setCategoryName(fragment.getCategory().getCategoryName() + "台");
                fragment.getCategory().setType(1);
                fragment.setFromDb(true);
                fragment.loadChannels();
            }
        }
    }
}
