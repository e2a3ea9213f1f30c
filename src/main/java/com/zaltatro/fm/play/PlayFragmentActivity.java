/*
 * Runs the full-screen radio player: a pager of channel pages, prev/next buttons, a play/pause
 * toggle, a favorite toggle, a song-recognition panel with a lyric view and a share menu.
 * Selecting a page waits 700 ms on a background thread, points ChannelPlayer at that page's
 * channel, then posts radioChangeWhat so onHandleMessage starts playback and refreshes the title.
 * Pages 0 and pageCount-1 act as wrap pages: landing on one schedules a delayed, unanimated jump
 * to the matching inner page. PlayReceiver reacts to poll data, play-data refresh and
 * stream-quality broadcasts. The static instance field and the per-instance tag let an older
 * activity clean up without undoing a newer one's registrations.
 */
package com.zaltatro.fm.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.config.FmConstants;
import com.zaltatro.fm.config.PlaySettings;
import com.zaltatro.fm.favorite.FavoriteManager;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.manager.PlayManager;
import com.zaltatro.fm.play.page.LyricController;
import com.zaltatro.fm.play.page.PlayButtonController;
import com.zaltatro.fm.play.page.PlayDetailFragment;
import com.zaltatro.fm.play.page.PlayPageFragment;
import com.zaltatro.fm.play.page.PlayPagerAdapter;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.poll.PollManager;
import com.zaltatro.fm.setting.helper.SettingsHelper;
import com.zaltatro.fm.share.ShareManager;
import com.zaltatro.fm.util.AlarmDialog;
import com.zaltatro.fm.util.DeviceStateUtils;
import com.zaltatro.fm.views.Panel;
import com.zaltatro.fm.vitamio.player.ChannelPlayer;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.fm.vitamio.player.SongEntry;
import com.zaltatro.fm.vitamio.player.callback.PlayerCallback;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.zaltatro.fm.db.dao.RadioLocationDao;
/**
 * 每个fragment play页面
 */
public class PlayFragmentActivity extends FmBaseCommonTitleFragmentActivity implements
        MediaPlayer.OnCompletionListener, ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Set in onCreate; onDestroy clears it only while it still points to that activity, so a newer
	 * instance created before the old one is destroyed keeps the reference.
	 */
	public static PlayFragmentActivity instance = null;

    /**
     * The identity hash gives each activity instance its own listener key, so onDestroy removes
     * only the listener this instance added to ChannelPlayer.
     */
    private final String tag = PlayFragmentActivity.class.getSimpleName() + "@" + System.identityHashCode(this);

	private PlayPagerAdapter pagerAdapter = null;
	private PlayViewPager viewPager = null;
	private ViewGroup pagerRoot = null;
	private ImageView playImage = null;
	private ImageView nextButton = null;
	private ImageView prevButton = null;
	private ImageView moreButton = null;
	private ImageView titleBackImage = null;

	private PlayButtonController playController = null;

	/** 用于播放控制的管理器 */
	private PollManager pollManager = PollManager.getInstance();
	private PlayManager playManager = PlayManager.getInstance();

	/**
	 * This value must differ from 276, the page jump message, because both are cases in
	 * onHandleMessage.
	 */
	private final int radioChangeWhat = 0x00010001;
	/**
	 * Read from the "play" extra in registerPlayReceiver; autoPlayCurrent does nothing unless it
	 * is true.
	 */
	private boolean autoPlay = false;
	private boolean playAlarmMusic = false;
	private boolean directlyInto = false;

	private PlayReceiver receiver = null;

	/**
	 * Read once from the adapter in setupViews and not refreshed afterwards; the edge-jump logic
	 * treats positions 0 and pageCount-1 as wrap pages.
	 */
	private int pageCount = 0;

	// 监听player
	private PlayerListener playerListener;

	// 歌词按钮
	private ImageView lyricImage;

	private LyricController lyricController = null;

	/**
	 * Makes onWindowFocusChanged call autoPlayCurrent only on the first gain of focus.
	 */
	private boolean firstFocus = true;
	private boolean playStopped = false;

	private String channelTitle = "";
	/**
	 * Volatile because the delayed channel-switch thread in onPageSelected reads it after
	 * sleeping, while the UI thread keeps updating it.
	 */
	private volatile int currentPage = 0;
	private boolean pageJumping = false;
	private TextView artistText, songName;
	private ImageView dot1, dot2;
	private View panelContent;
	private Panel songPanel;
	private Button panelHandle;
	private View collectView;
	private ImageView hasCollectIcon , noCollectIcon ;
	private TextView collectText ,moreText;
	private AudioManager audioManager;
	private ImageView playingAnim;

	// 点击时间限制
	private long lastClickTime;
	/**
	 * Shared by the play button (500 ms gap) and the lyric panel (1000 ms gap), so a play tap also
	 * blocks a panel tap for a second. lastChangeTime throttles prev/next to one change per 800
	 * ms.
	 */
	private long lastPlayClickTime = 0;
	private long lastChangeTime = 0;
	
			
    /**
     * Assigned only when the lyric panel is clicked.
     */
    FragmentManager fragmentManager = null; 
    FragmentTransaction fragmentTransaction = null;
    
	/**
	 * Creates the page: restores the saved play list when MainActivity has no instance, inflates
	 * the layout, registers the receiver, builds the views, then acts on the intent extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MainActivity.instance == null) {
			PlayManager.getInstance().loadSavedList();
			PlayManager.getInstance().setFromMain(false);
		} else {
	        if (pagerAdapter != null) {
	            pagerAdapter.notifyDataSetChanged();
	        } 
		}
		
		// Must come before bindViews and setupViews, which look up views from this layout.
		setContentView(R.layout.fragment_play);
		instance = this;

		// Also copies the "play" extra into autoPlay before the views are set up.
		registerPlayReceiver();
		bindViews();
		setupViews();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		VoiceLog.debug("jordan", " play onvreate.....");

		// The flag is looked up by reflection so this runs on platforms where the field is absent;
		// both exceptions are ignored and the window flags stay unchanged.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignore since this field won't exist in most versions of Android
		} catch (IllegalAccessException e) {
		}

		// 是否播放闹钟电台
		playAlarmMusic = getIntent().getBooleanExtra("playAlarmMusic", false);
		// A "channel_key" extra restarts playback; setupViews has already run, so resetPlayback
		// can show the loading spinner.
		if (getIntent().hasExtra("channel_key")) {
			VoiceLog.debug("jordan", " play oncreate has channel_key.....");
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
			resetPlayback();
		}
		// Alarm launches stop the current playback and register a listener whose onPlayStop
		// unregisters SettingsHelper.
		if (playAlarmMusic) {
			initPlayer();
		}
		if (getIntent().getBooleanExtra("directlyinto", false)) {
		}
	}

	/**
	 * 停止播放并注册播放监听
	 */
	private void initPlayer() {
		ChannelPlayer.stop();
		playerListener = new PlayerListener();
		// playerListener is only assigned here, and onDestroy removes the listener and unregisters
		// SettingsHelper only when it is non-null.
		ChannelPlayer.addListener(tag, playerListener);
		SettingsHelper.getInstance(PlayFragmentActivity.this, this).register();
	}

	/**
	 * 设置播放的电台名称
	 *
	 * @param title
	 */
	public void setChannelTitle(String title) {
		// A null or empty title falls back to a default label. The equals check skips setTitleText
		// when the title is unchanged; channelTitle starts as "", so the first non-empty title is
		// always applied.
		if (TextUtils.isEmpty(title)) {
			title = "直播电台";
		}
		if (!channelTitle.equals(title)) {
			channelTitle = title;
			setTitleText(channelTitle);
		}
	}

	/**
	 * 注册播放所需广播
	 */
	private void registerPlayReceiver() {
		autoPlay = getIntent().getBooleanExtra("play", false);
		// The null check keeps the receiver to a single registration; onDestroy unregisters it and
		// sets it back to null.
		if (receiver == null) {
			receiver = new PlayReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.fm.poll.newdatas");
			filter.addAction("com.zaltatro.fm.playdata.complete.refresh");
			filter.addAction("com.zaltatro.fm.quality.stream.change");
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 绑定需要使用到的view
	 */
	private void bindViews() {
		viewPager = (PlayViewPager) findViewById(R.id.view_pager);
		pagerRoot = (ViewGroup) findViewById(R.id.play_pager_root);
		playImage = (ImageView) findViewById(R.id.play_img_id);
		prevButton = (ImageView) findViewById(R.id.play_prev);
		nextButton = (ImageView) findViewById(R.id.play_next);
	}

	/**
	 * 初始化views
	 */
	private void setupViews() {
		RadioEntry entry = PlayManager.getInstance().getCurrentRadio();
		if (entry != null) {
			setChannelTitle(entry.getTitle());
		}
		pagerAdapter = new PlayPagerAdapter(getSupportFragmentManager(), this);
		pageCount = pagerAdapter.getCount();
		// The listener is attached only after setCurrentItem, so placing the pager on the saved
		// index fires no onPageSelected and switches no channel.
		currentPage = PlayManager.getInstance().getCurrentIndex();
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
		viewPager.setCurrentItem(playManager.getCurrentIndex(), false);
		// Swipe scrolling is turned off through PlayViewPager; pagerRoot forwards its touches to
		// the pager in onTouch.
		viewPager.setScrollEnabled(false);
		viewPager.setOnPageChangeListener(this);
		pagerRoot.setOnTouchListener(this);
		playImage.setOnClickListener(this);
		
		titleBackImage = (ImageView) findViewById(R.id.play_title_back_image);
		if (titleBackImage != null) {
		    titleBackImage.setOnClickListener(this);
        }
		playingAnim = (ImageView) findViewById(R.id.playing_anim);
		// Gets the pause and play drawables, the loading view with its rotation animation, and the
		// playing animation view; playback state is shown through this controller.
		playController = new PlayButtonController(playImage, this, R.drawable.item_play_pause, R.drawable.item_play_play,
				0, 0, (ImageView) findViewById(R.id.loading), R.anim.play_bar_loading_rotate, playingAnim);
		lyricController = new LyricController(this, workerHandler);
		if (autoPlay) {
			Log.i("playfragment", "set auto play");
		}
		VoiceLog.debug("morgan", "mCount = " + pageCount);
		// With exactly three pages, the prev and next buttons are hidden.
		if (pageCount == 3) {
			viewPager.setScrollEnabled(false);
			prevButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
		}
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		songPanel = (Panel) findViewById(R.id.distinguishSong);
		panelHandle = (Button) findViewById(R.id.panelHandle);
		//收缩的view
		artistText = (TextView) findViewById(R.id.play_song_artist);
		songName = (TextView) findViewById(R.id.play_song_name);
		//扩展后的view
		
		panelContent = findViewById(R.id.panelContent);
		lyricImage = (ImageView) findViewById(R.id.lyric_image);
		moreButton = (ImageView) findViewById(R.id.play_more);
		dot1 = (ImageView) findViewById(R.id.play_dot_1);
		dot2 = (ImageView) findViewById(R.id.play_dot_2);
		
		panelContent.setOnClickListener(this);
		panelContent.setClickable(false);
		moreButton.setOnClickListener(this);
		
		// The panel starts closed and the auto-open flag is armed; PlayReceiver opens the panel
		// once when a song arrives, then clears the flag.
		songPanel.setOpen(false , true);
		KugouFMApplication.getInstance().putObject(FmConstants.SONG_PANEL_AUTO_OPEN, true);
		
		collectView = findViewById(R.id.play_collect);
		collectView.setOnClickListener(this);
		hasCollectIcon = (ImageView) findViewById(R.id.play_has_collect_icon);
		noCollectIcon = (ImageView) findViewById(R.id.play_no_collect_icon);
		// The collect icons mirror the favorite state of the current radio; with no radio they
		// keep their layout state.
		if (entry != null) {
			if (FavoriteManager.getInstance().isFavorite(entry.getId())) {
			    hasCollectIcon.setVisibility(View.VISIBLE);
			    noCollectIcon.setVisibility(View.INVISIBLE);
			} else {
			    hasCollectIcon.setVisibility(View.INVISIBLE);
			    noCollectIcon.setVisibility(View.VISIBLE);
			}
        }
		collectText = (TextView) findViewById(R.id.text_collect);
		moreText = (TextView) findViewById(R.id.text_more);
		collectText.setOnClickListener(this);
		moreText.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs autoPlayCurrent once, on the first focus gain; later focus changes are ignored.
		if (firstFocus && hasFocus) {
			firstFocus = false;
			autoPlayCurrent();
		}
	}

	/**
	 * 重新开始播放,关闭播放器再起
	 */
	private void resetPlayback() {
		// Clears playStopped, releases the player and starts it again. The controller null check
		// allows calls before setupViews has created it.
		playStopped = false;
		ChannelPlayer.release();
		if (playController != null) {
			playController.showLoading();
		}
		ChannelPlayer.play();
	}

	/**
	 * 根据情况进行自动播放
	 */
	private void autoPlayCurrent() {
		// Does nothing without a play list or without autoPlay. If the player is idle, wifi shows
		// loading and plays, and other networks toggle through the controller. If the player is
		// playing or loading, it returns early when the current page's radio id equals
		// PlayManager's current channel key; a null entry or a different id falls through to
		// ChannelPlayer.play(). Example: playing key 5 with page id 5 returns; page id 7 calls
		// play().
		if (playManager.hasPlayList()) {
			VoiceLog.debug("riley", "re fresh");
			if (autoPlay) {
				VoiceLog.debug("playfragment", "auto play");
				// Wifi is detected by comparing NetworkUtil's type string with "wifi"; every other
				// value takes the mobile branch.
				if (NetworkUtil.getNetworkType(KugouFMApplication.getInstance()).equals("wifi")) {
					VoiceLog.debug("playfragment", "auto play wifi");
					if (!ChannelPlayer.isPlaying() && !ChannelPlayer.isLoading()) {
						playController.showLoading();
					} else {
						if (ChannelPlayer.isPlaying()) {
							RadioEntry entry = getCurrentPlayPage().getRadioEntry();
							if (entry == null) {
							} else if (entry.getId() != playManager.getCurrentChannelKey()) {
							} else
								return;
						} else if (ChannelPlayer.isLoading()) {
							RadioEntry entry = getCurrentPlayPage().getRadioEntry();
							if (entry == null) {
							} else if (entry.getId() != playManager.getCurrentChannelKey()) {
							} else
								return;
						}
					}
					ChannelPlayer.play();
				} else {
					if (!ChannelPlayer.isPlaying() && !ChannelPlayer.isLoading()) {
						VoiceLog.debug("playfragment", "auto play 2g/3g toggle");
						playController.toggle(this);
					}else{
						if(ChannelPlayer.isLoading()){
							VoiceLog.debug("playfragment", "a setLoading");
							playController.showLoading();
							RadioEntry entry = getCurrentPlayPage().getRadioEntry();
							if (entry == null) {
							} else if (entry.getId() != playManager.getCurrentChannelKey()) {
							} else
								return;
						}else if (ChannelPlayer.isPlaying()) {
							RadioEntry entry = getCurrentPlayPage().getRadioEntry();
							if (entry == null) {
							} else if (entry.getId() != playManager.getCurrentChannelKey()) {
							} else
								return;
						}
						ChannelPlayer.play();
					}
				}
			} else {
				Log.i("playfragment", "no auto play");
			}
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		int what = msg.what;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(final int position) {
				// Every selection closes the song panel and re-arms its auto-open flag.
				songPanel.setOpen(false , true);
				KugouFMApplication.getInstance().putObject(FmConstants.SONG_PANEL_AUTO_OPEN, true);

				// Skips all work when the pager reports the page already recorded in currentPage.
				if (currentPage != position) {
					RadioEntry entry = getCurrentPlayPage().getRadioEntry();
					if (entry != null) {
						if (FavoriteManager.getInstance().isFavorite(entry.getId())) {
                            hasCollectIcon.setVisibility(View.VISIBLE);
                            noCollectIcon.setVisibility(View.INVISIBLE);
						} else {
                            hasCollectIcon.setVisibility(View.INVISIBLE);
                            noCollectIcon.setVisibility(View.VISIBLE);
						}
					}
					// 滑到最左边的页面时跳回倒数第二页
					if (0 == position && currentPage == 1) {
						pageJumping = true;
						Message msg = handler.obtainMessage();
						msg.what = 276;
						msg.arg1 = pageCount - 2;
						// Removing pending 276 messages first leaves at most one jump queued; it
						// runs after 600 ms.
						handler.removeMessages(276);
						handler.sendMessageDelayed(msg, 600);
					}
					// 滑到最右边的页面时跳回第一页
					if (position == pageCount - 1 && currentPage == pageCount - 2) {
						pageJumping = true;
						Message msg = handler.obtainMessage();
						msg.what = 276;
						msg.arg1 = 1;
						handler.removeMessages(276);
						handler.sendMessageDelayed(msg, 600);
					}
					// 当翻页状态,不需要切换电台针刷新调整currentPage
					if (pageJumping) {
						pageJumping = false;
					} else {
						currentPage = position;
						if (PlayManager.getInstance().hasPlayList()) {
							// The channel changes only when the selected page's channel differs
							// from the one ChannelPlayer holds.
							if (getCurrentPlayPage().getChannel() != ChannelPlayer.getCurrentChannel()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// After 700 ms the switch proceeds only if currentPage
											// still equals this position; a later selection makes
											// this thread drop out.
											Thread.sleep(700);
											if (currentPage == position) {

												// Points the player at the page and the current play
												// data, stops any playback still running, then posts
												// radioChangeWhat so onHandleMessage starts playback
												// and updates the views.
												ChannelPlayer.setPlayPosition(currentPage, -1, -1L);
												ChannelPlayer.setPlayData(PlayManager.getInstance().getPlayData());
												// 上一次的播放还在,需要关闭
												if ((ChannelPlayer.isLoading() || ChannelPlayer.isPlaying())) {
													ChannelPlayer.stop();
												}
												Message msg = Message.obtain();
												msg.arg1 = position;
												msg.what = radioChangeWhat;
												sendMessage(msg);
											}
										} catch (Exception e) {
                                            // Any failure, including an interrupted sleep, is
                                            // logged and the switch is abandoned.
                                            VoiceLog.error("curplay error",e.getMessage());
										}
									}
								}).start();
							}
						}
					}
				}
	}
	
	public void hidePanel(){
		if(songPanel!=null){
			songPanel.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showPanel(){
		if(songPanel!=null){
			songPanel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Item 0 highlights the first dot and item 1 the second; any other value leaves both
	 * unchanged.
	 */
	public void updateDots(int item){
		if(dot1==null || dot2==null){
			return;
		}
		if(item == 0){
			dot1.setImageResource(R.drawable.dot_checked);
			dot2.setImageResource(R.drawable.dot_unchecked);
		}else if(item ==1){
			dot1.setImageResource(R.drawable.dot_unchecked);
			dot2.setImageResource(R.drawable.dot_checked);
		}
	}

	/**
	 * Dispatches clicks on the back image, play, prev, next, collect, more and lyric-panel views,
	 * each with its own time guard.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_title_back_image:
		    PlaySettings.getInstance().setMenuOpened(false);
	        finish();
	        break;
		case R.id.play_img_id: {

			if (PlayManager.getInstance().hasPlayList()) 
				if (lastPlayClickTime ==0 || System.currentTimeMillis() - lastPlayClickTime > 500) {
					if (!ChannelPlayer.isPlaying()) {
						pollManager.refresh();
					}
					playController.toggle(this);
					lastPlayClickTime = System.currentTimeMillis();
					MobclickAgent.onEvent(this, "playButtonToggle");
				}
			break;
		}
		case R.id.play_prev: {
			// Taps within 800 ms of the last change are ignored. Otherwise the current page's
			// inner page is reset to 0 and any fake drag is ended. The pager then animates one
			// step, which reaches onPageSelected; an exception from setCurrentItem is swallowed.
			if (lastChangeTime != 0 && (System.currentTimeMillis()-lastChangeTime)<800) {
            } else {
	            PlayPageFragment f = getCurrentPlayPage();
	            if (f != null) {
	                f.setCurrentPage(0, false);
	            }
	            lastChangeTime = System.currentTimeMillis();
	            if(viewPager.isFakeDragging()){
	                viewPager.endFakeDrag();
	            }
	            try {
	                viewPager.setCurrentItem(currentPage - 1, true);
	            } catch (Exception e) {
	            }
	            MobclickAgent.onEvent(this, "playButtonChangeRadio", "previous");
            }
			break;
		}
		case R.id.text_collect:
		case R.id.play_collect:
			// Collect and more share lastClickTime: collect needs 1000 ms and more needs 2000 ms
			// since either was last accepted. Example: collect at t, then more at t+1500 is
			// ignored.
			if(System.currentTimeMillis() - lastClickTime >= 1000) {
				lastClickTime = System.currentTimeMillis();
				toggleCollect();
				MobclickAgent.onEvent(this, "playCollect");
			}
			break;
		case R.id.play_next:
			if (lastChangeTime != 0 && (System.currentTimeMillis()-lastChangeTime)<800) {
            } else {
                
                PlayPageFragment f = getCurrentPlayPage();
                if (f != null) {
                    f.setCurrentPage(0, false);
                }
                lastChangeTime = System.currentTimeMillis();
                
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                try {
                    viewPager.setCurrentItem(currentPage + 1, true);
                } catch (Exception e) {
                }
                MobclickAgent.onEvent(this, "playButtonChangeRadio", "next");
            }

			break;
		case R.id.play_more: // 更多
		case R.id.text_more:
			if(System.currentTimeMillis() - lastClickTime >= 2000) {
				lastClickTime = System.currentTimeMillis();
				playingAnim.clearAnimation();
				// Clears the playing animation, then opens the share menu 150 ms later through the
				// tapped view.
				scheduleMoreMenu(v);
				MobclickAgent.onEvent(this, "playButtonMore");
			}
			break;
		case R.id.panelContent:
			// Uses the play button's timestamp, so a panel tap within one second of any play or
			// panel tap is ignored.
			if (System.currentTimeMillis() - lastPlayClickTime < 1000) {
				return;
			}
			lastPlayClickTime = System.currentTimeMillis();
			if (!NetworkUtil.isNetworkAvailable(this)) {
		        showToast(R.string.no_network);
				return;
			}
			
			RadioEntry entry = getCurrentPlayPage().getRadioEntry();
			if (entry != null) {
				this.fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
		        fragmentTransaction.setCustomAnimations(R.anim.lrc_transform_in, R.anim.lrc_transform_out,
		        		R.anim.lrc_transform_in, R.anim.lrc_transform_out);
		        
		        // The lyric fragment replaces the menu container's content and goes onto the back
		        // stack, which the BACK key pops in onKeyDown. commitAllowingStateLoss lets the
		        // commit proceed even after the activity state has been saved.
		        LrcFragment lrcFragment = LrcFragment.newInstance(entry);
		        fragmentTransaction.replace(R.id.play_menu_container, lrcFragment).addToBackStack((String) null);
		        fragmentTransaction.commitAllowingStateLoss();
		        MobclickAgent.onEvent(this, "showLrc", Build.MODEL);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// Delayed edge jump without animation; the resulting onPageSelected sees pageJumping false
		// and records the new page.
		case 276:
			int page = msg.arg1;
			viewPager.setCurrentItem(page, false);
			break;
		case radioChangeWhat:
			// Wifi starts playback directly; other networks show stopped and hand the decision to
			// the controller's toggle. The title is then refreshed from PlayManager's current
			// radio.
			if (NetworkUtil.getNetworkType(KugouFMApplication.getInstance()).equals("wifi")) {
				playController.showLoading();
				ChannelPlayer.play();
			} else {
				playController.showStopped();
				playController.toggle(this);
			}
			// The fake-drag check only decides whether a slide-change analytics event is sent.
			if(viewPager.isFakeDragging()){
                MobclickAgent.onEvent(this, "playSlideChangeRadio");
            }

			RadioEntry entry = PlayManager.getInstance().getCurrentRadio();
			if (entry != null) {
				setChannelTitle(entry.getTitle());
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playController != null) {
			playController.pause();
		}
		if (lyricController != null) {
			lyricController.pause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Playback can change while the activity is paused, so the button is resynced from
		// ChannelPlayer's playing, loading or stopped state.
		super.onResume();
		if (playController != null) {
			playController.resume();
			if (ChannelPlayer.isPlaying()) {
				playController.showPlaying();
			} else if (ChannelPlayer.isLoading()) {
				playController.showLoading();
			} else {
				playController.showStopped();
			}
		}
		if (lyricController != null) {
			lyricController.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver. It clears the static instance only if it is still this
		// activity, and removes this instance's player listener by tag. SettingsHelper is
		// unregistered only when a listener was added and this is still the newest instance.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		boolean newest = instance == this;
		if (newest) {
			instance = null;
		}
		if (playerListener != null) {
			ChannelPlayer.removeListener(tag);
			if (newest) {
				SettingsHelper.unregister();
			}
		}
	}

	/**
	 * 接收轮询数据、播放数据刷新和码流切换的广播
	 */
	private class PlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Poll data applies only when the current page exists and its radio id equals
			// PlayManager's current channel key. It updates the detail fragment's program info and
			// the song panel. With no song or an empty name, the panel shows gray placeholders, is
			// not clickable and shows the no-lyric icon. With a song, it turns purple and
			// clickable.
			if ("com.zaltatro.fm.poll.newdatas".equals(action)) {
				if (!isFinishing()) {
					if (getCurrentPlayPage() == null) {
						return;
					}
					RadioEntry entry = getCurrentPlayPage().getRadioEntry();
					if (entry == null) {
						return;
					}
					if (entry.getId() != playManager.getCurrentChannelKey()) {
						return;
					}
					if (getCurrentPlayPage() != null) {
						PlayDetailFragment mDetailFragment = getCurrentPlayPage().getDetailFragment();
						if (mDetailFragment != null) {
							mDetailFragment.setProgramInfo(entry.getProgramInfo());
						}
					}
					SongEntry songEntry = entry.getSong();
					if (songEntry == null || TextUtils.isEmpty(songEntry.getSongName())) {
						panelHandle.setBackgroundResource(R.drawable.distinguish_not_song);
						artistText.setText("智能识曲");
						songName.setText(getString(R.string.no_song));
						artistText.setTextColor(getResources().getColor(R.color.gray3));
						songName.setTextColor(getResources().getColor(R.color.gray3));

						panelContent.setClickable(false);
						lyricImage.setImageResource(R.drawable.lyric_none);
					}else{
						panelHandle.setBackgroundResource(R.drawable.distinguish_song);
						artistText.setText("智能识曲："+songEntry.getSingerName());
						songName.setText(songEntry.getSongName());
						artistText.setTextColor(getResources().getColor(R.color.light_purple));
						songName.setTextColor(getResources().getColor(R.color.light_purple));
						
						//用户不是手动关闭,则第一次打开时展开面板
						if(!KugouFMApplication.getInstance().hasObject(FmConstants.SONG_PANEL_AUTO_OPEN)||KugouFMApplication.getInstance().getObject(FmConstants.SONG_PANEL_AUTO_OPEN).equals(true)){
							songPanel.setOpen(true , true);
							KugouFMApplication.getInstance().putObject(FmConstants.SONG_PANEL_AUTO_OPEN, false);
						}
						panelContent.setClickable(true);
						lyricImage.setImageResource(R.drawable.lyric_show);
					}
					
				}
			}

			if ("com.zaltatro.fm.playdata.complete.refresh".equals(action)) {
				Log.i("playfragment", "come braodcast refresh");
				// A play-data refresh is ignored while a call is in progress.
				if (!DeviceStateUtils.isCalling(context)) {
					autoPlayCurrent();
				}
			}
			// 码流切换
			if ("com.zaltatro.fm.quality.stream.change".equals(action)) {
				// A stream-quality change restarts playback only when it is playing or loading.
				if (ChannelPlayer.isPlaying() || ChannelPlayer.isLoading()) {
					resetPlayback();
				}
			}
		}
	}

	private class PlayerListener extends PlayerCallback {

		@Override
		public void onProgress(int percent) {
		}

		@Override
		public void onPlayStart() {
		}

		@Override
		public void onPlayPause() {
		}

		@Override
		public void onPlayStop() {
			// When playback stops, SettingsHelper is unregistered.
			SettingsHelper.unregister();
		}

		@Override
		public void onError() {
		}

		@Override
		public void onSeek(int progress) {
		}

		@Override
		public void onBuffering() {
		}

	}

	    /**
	     * 获取当前的播放页面
	     */
	    private PlayPageFragment getCurrentPlayPage() {
	        // Gets the fragment through instantiateItem for the pager's current item. PlayReceiver
	        // null-checks the result; onPageSelected, onClick, toggleCollect and showMoreMenu
	        // dereference it directly.
	        return (PlayPageFragment) pagerAdapter.instantiateItem(
	                viewPager, viewPager.getCurrentItem());
	    }
	    
	    @Override
	    public boolean onMenuOpened(int featureId, Menu menu) {
	        PlaySettings.getInstance().setMenuOpened(true);
	        return super.onMenuOpened(featureId, menu);
	    }
	    
		/**
		 * BACK with a back stack pops the lyric fragment and returns false. Without one, it marks
		 * the menu closed and falls through into default, which calls super. The volume keys
		 * adjust the music stream with UI and sound and consume the event.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					break;
				} else {
					PlaySettings.getInstance().setMenuOpened(false);
				}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			    result = true;
			    break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                result = true;
			    break;
			}
			return result;
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return super.onOptionsItemSelected(item);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    return super.onCreateOptionsMenu(menu);
		}

	    /**
	     * Only on wifi does completion rerun autoPlayCurrent.
	     */
	    @Override
	    public void onCompletion(MediaPlayer mp) {
	        if (NetworkUtil.getNetworkType(PlayFragmentActivity.this).equals("wifi")) {
	            autoPlayCurrent();
	        }
	    }
	    
	    @Override
	    protected void onNewIntent(Intent intent) {
	        VoiceLog.debug("life", "PlayfragmentActivity onNewIntent");
	        super.onNewIntent(intent);
	        // setIntent makes later getIntent calls see the new extras.
	        setIntent(intent);
	        // For the alarm action, a dialog asks before playing unless a call is active or the
	        // screen is locked; in that case the alarm radio plays directly.
	        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.zaltatro.fm.alarmclock")) {
	        	if(!DeviceStateUtils.isCalling(this) && !DeviceStateUtils.isScreenLocked(this)){
	        		VoiceLog.debug("casey", "PlayActivity onNewIntent showDialog");
	        		AlarmDialog.show(this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playAlarmRadio();
						}
					}, null);
	        	}else{
	        		VoiceLog.debug("casey", "PlayActivity onNewIntent playAlarmRadio");
	        		playAlarmRadio();
	        	}
	        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(FmConstants.SHORTCUT_CHANNEL)) {
	        	//播放快捷电台
	            playShortcutChannel(intent.getLongExtra(FmConstants.SHORTCUT_CHANNEL, 1L));
	        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(FmConstants.ACTION_PLAY_CHANNEL)) {
	        	VoiceLog.debug("jordan", "PlayfragmentActivity onNewIntent");
	            playShortcutChannel(intent.getIntExtra("channel_key", -1));
	        }
	    }
	    
	    /**
	     * Loads the alarm channel into PlayManager, then finishes and relaunches this activity
	     * with "play" and "playAlarmMusic". The new onCreate therefore calls initPlayer, and
	     * autoPlay is set.
	     */
	    private void playAlarmRadio(){
	    	loadAlarmChannel();
            Intent play = new Intent(PlayFragmentActivity.this, PlayFragmentActivity.class);
            play.putExtra("play", true);
            play.putExtra("playAlarmMusic", true);
            finish();
            startActivity(play);
	    }
	    
	    private void loadAlarmChannel(){
	    	ArrayList<RadioEntry> entries = RadioLocationDao.getInstance().queryByKey(PlaySettings.getInstance().getAlarmChannelKey());
	    	// Needs queryByKey to return at least one entry; on an empty list, get(0) throws
	    	// IndexOutOfBoundsException.
	    	VoiceLog.debug("casey", "闹钟电台 "+entries.get(0).getTitle());
	    	PlayManager.getInstance().setRadioList(entries, 0 ,1 , 0L);
	    }

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	// Every touch on pagerRoot is forwarded to the pager, and its result is returned as
	    	// handled or not.
	    	return viewPager.dispatchTouchEvent(event);
	    }
	    
	    /**
	     * Replaces PlayManager's list with the one queried channel and rebinds the adapter. It
	     * then finishes and starts PlayFragmentNewActivity with "play", "playShortcutMusic" and
	     * the key as "channel_key".
	     */
	    private void playShortcutChannel(long playKey) {
	        loadChannel(playKey);

	        if (pagerAdapter != null) {
	            viewPager.setAdapter(pagerAdapter);
	            pagerAdapter.notifyDataSetChanged();
	        } 
	        
	        Intent play = new Intent(PlayFragmentActivity.this, PlayFragmentNewActivity.class);
	        play.putExtra("play", true);
	        play.putExtra("playShortcutMusic", true);
	        play.putExtra("channel_key", playKey);
	        finish();
            startActivity(play);
	    }
	    
	    private void loadChannel(long playKey){
	        ArrayList<RadioEntry> entries = RadioLocationDao.getInstance().queryByKey(playKey);
	        PlayManager.getInstance().setRadioList(entries, 0 ,1 , 0L);
	    }
	    
	    private void toggleCollect(){
	    	// Flips the current radio's favorite state, swaps the two icons and shows the matching
	    	// toast; with no radio entry nothing changes.
	    	RadioEntry mRadioEntry = getCurrentPlayPage().getRadioEntry();
	    	if (mRadioEntry != null) {
                if (FavoriteManager.getInstance().isFavorite(mRadioEntry.getId())) {
                	FavoriteManager.getInstance().setFavorite(mRadioEntry, false);
                	hasCollectIcon.setVisibility(View.INVISIBLE);
                	noCollectIcon.setVisibility(View.VISIBLE);
                	showToast("已取消收藏");
                } else {
                	FavoriteManager.getInstance().setFavorite(mRadioEntry, true);
                	hasCollectIcon.setVisibility(View.VISIBLE);
                	noCollectIcon.setVisibility(View.INVISIBLE);
                	
                	showToast("收藏成功");
                }
            }
	    	
	    }
	    
	    private void scheduleMoreMenu(View v){
	    	v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showMoreMenu();
				}
			}, 150);
	    }
	    
	    private void showMoreMenu(){
    		// ShareManager is initialised with the root layout before every show, then shown for
    		// the current page's radio.
    		ShareManager.init(this, findViewById(R.id.fragment_play_layout));
            RadioEntry mRadioEntry = getCurrentPlayPage().getRadioEntry();
            ShareManager.getInstance().show(this, mRadioEntry);
	    }
}
