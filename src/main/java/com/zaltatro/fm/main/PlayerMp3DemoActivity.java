/*
 * Sets up a demo screen with a URL label and play, stop and next buttons, builds fixed channel and
 * song records once in initViews, and routes every button press through the single onClick. The
 * play branch stops PlaybackServiceManager if it is playing, sets cctvChannel as its current
 * channel and starts it, while next does the same stop-then-play steps on
 * InternalPlaybackServiceUtil with aacFileSong. All media objects are fields filled before any
 * click can arrive, so onClick never sees them null.
 */
package com.zaltatro.fm.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.vitamio.player.ChannelFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;

/**
 * Demo screen for two separate players. Play and stop drive PlaybackServiceManager, and next drives
 * InternalPlaybackServiceUtil, so stop never halts what next started.
 */
public class PlayerMp3DemoActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled once in initViews and never read by onClick, so changing its text does not change
	 * what plays.
	 */
	private TextView textUrl;
	private Button playButton;
	private Button stopButton;
    private Button nextButton;

	/**
	 * Channel records built in initViews; cctvChannel is the one handed to PlaybackServiceManager
	 * by the play button.
	 */
	ChannelFile testChannel;
	ChannelFile cctvChannel;
	
	/**
	 * Song records built in initViews; next always passes aacFileSong, so each press restarts that
	 * same song rather than stepping through these.
	 */
	Song unknownDjSong;
	Song aacFileSong;
	Song aacFileSong2;
	Song aacFileSong3;
	Song aacFileSong4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, otherwise Android throws when
		// setContentView has already run.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playermp3_demo);
		// Must run after setContentView, because findViewById searches the inflated layout and
		// would return null views, failing at setOnClickListener.
		initViews();
	}

	private void initViews() {
		textUrl = (TextView) findViewById(R.id.text_url);
		playButton = (Button) findViewById(R.id.btn_play);
		stopButton = (Button) findViewById(R.id.btn_stop);
		nextButton = (Button) findViewById(R.id.btn_next);
		// The activity is the single listener for all three buttons; onClick tells them apart by
		// view id.
		playButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

        textUrl.setText("http://fmtest.example/media1/M01/00/00/CgEQN1ULimaAccd9AKTZlcz5N0A9477189");

        testChannel = new ChannelFile();
        testChannel.setId(99999L);
        testChannel.setName("测试mp3");
        // No separator is inserted here, so the path is valid only if StoragePaths.ROOT_DIR
        // already ends with one.
        testChannel.setUrl(StoragePaths.ROOT_DIR+"Test.mp3");
        testChannel.setDescription("测试mp3");

        cctvChannel = new ChannelFile();
        cctvChannel.setId(105L);
        cctvChannel.setName("央广中国之声");
        cctvChannel.setUrl("http://fmtest.example/playback1/M06/00/03/CgERAVVHHoWAK8nQAOSj11npInY3608049");
        cctvChannel.setDescription("央广中国之声");

        unknownDjSong = new Song();
        unknownDjSong.setId("T1VcVnBXJT1R47IVrK");
        unknownDjSong.setSinger("未知DJ");
        unknownDjSong.setUrl("http://data7.songs.example/T1VcVnBXJT1R47IVrK.mp3");
        unknownDjSong.setName("央广中国之声");
        unknownDjSong.setSong_img_url("http://img1.cache.netease.com/catchpic/3/31/31AFC862370BD2869B756A1D8E6E9DEA.jpg");

        aacFileSong = new Song();
        aacFileSong.setId("CgERAVVHHoWAK8nQAOSj11npInY3608049");
        aacFileSong.setSinger("241.aac");
        aacFileSong.setUrl("http://fmtest.example/playback1/M06/00/03/CgERAVVHHoWAK8nQAOSj11npInY3608049");
        aacFileSong.setName("241.aac");
        aacFileSong.setSong_img_url("http://img1.cache.netease.com/catchpic/3/31/31AFC862370BD2869B756A1D8E6E9DEA.jpg");

        aacFileSong2 = new Song();
        aacFileSong2.setId("CgERAlUZUlaALru0BVOa6-qKql88024451");
        aacFileSong2.setSinger("示例DJ");
        aacFileSong2.setUrl("http://fmtest.example/media4/M00/93/DA/CgERAlUZUlaALru0BVOa6-qKql88024451");
        aacFileSong2.setName("AAC-1测试");
        aacFileSong2.setSong_img_url("http://img1.cache.netease.com/catchpic/3/31/31AFC862370BD2869B756A1D8E6E9DEA.jpg");

        aacFileSong3 = new Song();
        aacFileSong3.setId("CgERAlUbOI-AKGjDAG7WagYz6R40169846");
        aacFileSong3.setSinger("示例DJ2");
        aacFileSong3.setUrl("http://fmtest.example/media3/M00/93/D2/CgERAlUbOI-AKGjDAG7WagYz6R40169846");
        aacFileSong3.setName("AAC-2测试");
        aacFileSong3.setSong_img_url("http://img1.cache.netease.com/catchpic/3/31/31AFC862370BD2869B756A1D8E6E9DEA.jpg");

        // The only song that also sets bit rate, extension and show name; the others leave those
        // at Song's defaults.
        aacFileSong4 = new Song();
        aacFileSong4.setId("CgERAlUeUnGANUrMA5AG2MRVkRM8139589");
        aacFileSong4.setSinger("测试员给mSong5");
        aacFileSong4.setBitRate(128000);
        aacFileSong4.setExtName("aac");
        aacFileSong4.setShowName("哈哈哈");
        aacFileSong4.setUrl("http://fmtest.example/media4/M00/93/DB/CgERAlUeUnGANUrMA5AG2MRVkRM8139589");
        aacFileSong4.setName("AAC-3测试");
        aacFileSong4.setSong_img_url("http://img1.cache.netease.com/catchpic/3/31/31AFC862370BD2869B756A1D8E6E9DEA.jpg");
	}

	@Override
	public void onClick(View v) {
		// Views with any other id match no case and do nothing.
		switch (v.getId()) {
		case R.id.btn_play:
			// Stop any current channel first so setChannel switches on a stopped player. startPlayback()
			// must follow setChannel to pick up cctvChannel.
			if (PlaybackServiceManager.isPlaying()) {
				PlaybackServiceManager.stop();
			}
			PlaybackServiceManager.setCurrentChannel(cctvChannel);
			PlaybackServiceManager.startPlayback();
			break;
		case R.id.btn_stop:
			// The isPlaying check makes a press while idle a no-op instead of calling stop on an
			// idle player.
			if (PlaybackServiceManager.isPlaying()) {
				PlaybackServiceManager.stop();
			}
			break;
            case R.id.btn_next:
                // Same stop-then-play order for the internal player; a running channel is
                // left alone.
                if ( InternalPlaybackServiceUtil.isPlaying() ){
                    InternalPlaybackServiceUtil.stop();
                }
                InternalPlaybackServiceUtil.playMusic(aacFileSong);
                break;
		}
	}
}
