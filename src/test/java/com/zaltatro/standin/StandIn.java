package com.zaltatro.standin;


import com.zaltatro.fm.preference.UrlPreference;

import java.io.IOException;

/**
 * Starts the stand-in server on a free loopback port and points the app's URL settings at it
 * (each UrlPreference key with the path its resource default has under the server).
 */
public final class StandIn {

    private static final String[][] URL_KEYS = {
            {"jsonrpc_url", ""}, {"image_url", "/image"}, {"play_url", "/play"}, {"backup_play_url", "/backup"},
            {"song_info_url", "/song_info"}, {"playback_intelli_url", "/intelli"}, {"kugou_statistics_url", "/stat"},
            {"oauth_url", ""}, {"fm_login_url", ""}, {"login_url", ""}, {"captcha_url", ""},
            {"check_captcha_url", ""}, {"reset_password_url", ""}, {"modify_user_info_url", ""},
            {"upload_user_head_url", ""}, {"register_url", ""}, {"userinfo_url", ""}, {"kugou_userinfo_url", ""},
            {"submit_userinfo_url", ""}, {"cloud_collect_old_url", "/cloud/v1"}, {"cloud_collect_new_url", "/cloud/v2"},
            {"get_twodays_program_list_url", ""}, {"program_list_url", ""}, {"program_info_url", ""},
            {"collect_program_url", ""}, {"cancel_collect_program_url", ""}, {"collect_all_program_url", ""},
            {"bind_device_url", ""}, {"unbind_device_url", ""}, {"channel_vod_url", ""}};

    private StandIn() {
    }

    /** Call inside a Robolectric test, after the application exists. */
    public static RadioApiServer start() throws IOException {
        return start(0);
    }

    /** On the given port: RadioApiServer.DEFAULT_PORT also answers the URLs the app takes from resources only. */
    public static RadioApiServer start(int port) throws IOException {
        RadioApiServer server = new RadioApiServer(port).start();
        UrlPreference prefs = UrlPreference.getInstance();
        for (String[] key : URL_KEYS) {
            prefs.putString(key[0], server.getBaseUrl() + key[1]);
        }
        return server;
    }
}
