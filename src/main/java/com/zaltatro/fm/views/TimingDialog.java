/*
 * Bottom sheet for choosing a sleep timer: five fixed durations, a play-until-finish option and a
 * cancel action. Callers set state through the setters before the dialog is first shown, because
 * onCreate reads the fields once to build the views, mark the current choice and decide whether
 * play-finish is offered. Setters called later touch the buttons only if they already exist.
 * Clicks start or stop timing in MainActivity's fragment when it is present, record the choice in
 * three AppPreferences keys (a seconds count, a start time and a play-finish id), notify the timer
 * listener on some paths, and dismiss.
 */
package com.zaltatro.fm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.Calendar;

public class TimingDialog extends Dialog {

	private Context context;
	private Button tenMinBtn, fiftyMinBtn, thirtyMinBtn, seventyMinBtn,
			ninetyMinBtn, cancelTimingBtn, playFinishBtn;
	/**
	 * Checked against the range 1 to 7200 to decide whether play-finish is offered. On the
	 * finishType 0 path, it is also the value the countdown's parsed seconds are subtracted from.
	 */
	private long endTimeMillis;
	/**
	 * 0 selects the remaining-time path of the play-finish click. Any other value selects the
	 * record-playback path or the wall-clock path.
	 */
	private int finishType;
	
	private View dividerView;
	/**
	 * Matched in onCreate against 600, 1800, 3000, 4200 and 5400 to mark one preset button.
	 */
	private int selectedSeconds;
	/**
	 * Stored as the play-finish preference when that option is chosen. onCreate later checks
	 * whether the stored value is above zero.
	 */
	private int finishId;
	/**
	 * Split on colons and parsed; the wall-clock path needs three integer parts.
	 */
	private String endClock;
	
	private TextView countdownText;
	

	private TimerSetListener timerListener;

	public TimingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}						
	
	
	
	public void setEndClock(String endClock){
		this.endClock=endClock;
		if(playFinishBtn!=null){
			playFinishBtn.setEnabled(true);
		}
	}
	
	public void setFinishId(int finishId){
		this.finishId=finishId;
	}
	
	
	public void setCountdownView(TextView view){
		countdownText=view;		
	}
	
	public void setRemainingMillis(long millis){
		endTimeMillis=millis;
		
		// Values from 1 to 7200 inclusive show the button and the divider. Anything else,
		// including 0 and negative values, hides both and returns early. Only playFinishBtn is
		// null-checked, because onCreate finds the divider together with it.
		if(millis<=7200&&millis>=1){
			
		}else{
			if(playFinishBtn!=null){
				playFinishBtn.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
			return;
		}
		
		if(playFinishBtn!=null){
			dividerView.setVisibility(View.VISIBLE);
			playFinishBtn.setVisibility(View.VISIBLE);		
			playFinishBtn.setEnabled(true);
		}				
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_NEEDS_MENU_KEY is looked up by reflection
		try {
			// If the field lookup fails, only the flag is skipped.
			this.getWindow().addFlags(
					WindowManager.LayoutParams.class.getField(
							"FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		super.setCanceledOnTouchOutside(true);

		// The no-title feature must be requested before setContentView; Android rejects the
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timing_dialog_layout);

		// Anchors the window to the bottom at full width and content height with the custom
		// animation. The edited attributes take effect only when setAttributes is called.
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setWindowAnimations(R.style.mystyle);
		window.setAttributes(wl);

		cancelTimingBtn = (Button) findViewById(R.id.cancel_timing_txt);
		tenMinBtn = (Button) findViewById(R.id.ten_min_txt);
		fiftyMinBtn = (Button) findViewById(R.id.fifty_min_txt);
		thirtyMinBtn = (Button) findViewById(R.id.thirty_min_txt);
		seventyMinBtn = (Button) findViewById(R.id.seventy_min_txt);
		ninetyMinBtn = (Button) findViewById(R.id.ninty_min_txt);
		playFinishBtn = (Button) findViewById(R.id.play_finish);
		dividerView=findViewById(R.id.divider);

		// The products are the seconds each preset stores: 600, 3000, 1800, 4200 and 5400, which
		// are 10, 50, 30, 70 and 90 minutes. A value that matches none of them, such as 0, marks
		// no preset.
		if (selectedSeconds==(600*1)) {
			tenMinBtn.setSelected(true);
		} else if (selectedSeconds==(500*6)) {
			fiftyMinBtn.setSelected(true);
		} else if (selectedSeconds==(300*6)) {
			thirtyMinBtn.setSelected(true);
		} else if (selectedSeconds==4200) {
			seventyMinBtn.setSelected(true);
		} else if (selectedSeconds==(900*6)) {
			ninetyMinBtn.setSelected(true);
		} 

		// A stored play-finish choice takes priority over the preset, so only its button stays
		// marked. This applies only while some seconds are set.
		if (selectedSeconds > 0
				&& AppPreferences.getInstance().getIsSetPlayFinish() > 0) {
			playFinishBtn.setSelected(true);

			tenMinBtn.setSelected(false);
			fiftyMinBtn.setSelected(false);
			thirtyMinBtn.setSelected(false);
			seventyMinBtn.setSelected(false);
			ninetyMinBtn.setSelected(false);
			
		}

		// Both branches give the same result: the button and divider appear only when
		// endTimeMillis is from 1 to 7200, the same rule as setRemainingMillis.
		if (finishType == 0) {

			if (endTimeMillis < 1) {
				playFinishBtn.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}else if(endTimeMillis>7200){
				playFinishBtn.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			} else {
				playFinishBtn.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
			}

		} else {
			if(endTimeMillis<=7200&&endTimeMillis>=1){				
				playFinishBtn.setVisibility(View.VISIBLE);							
				dividerView.setVisibility(View.VISIBLE);
			}else{
				playFinishBtn.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
			
		}		

		bindClickListeners();
	}
	
	public void setFinishType(int finishType){		
		this.finishType=finishType;
	}


	/**
	 * Only clears the play-finish mark, and only when no play-finish is stored and the views
	 * exist. Marking a preset is left to onCreate.
	 */
	public void setSelectedSeconds(int sec) {
		selectedSeconds=sec;
		if (AppPreferences.getInstance().getIsSetPlayFinish() == 0
				&& playFinishBtn != null) {
			playFinishBtn.setSelected(false);
		}
	}
	
	public void setTimerListener(TimerSetListener listener){
		timerListener=listener;
	}
	
	
	
	private void bindClickListeners(){
		// Clears the timer. The fragment refreshes its timing view and stops its sleep timer and
		// both listeners, every mark is removed, and all three preferences go to 0 before the
		// listener is told.
		cancelTimingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.updateTimingView();
					MainActivity.myCenterFragment.cancelSleepTimer();
					MainActivity.myCenterFragment.stopPlayStateListener();
					MainActivity.myCenterFragment.stopVitamioListener();
				}

				tenMinBtn.setSelected(false);
				thirtyMinBtn.setSelected(false);
				fiftyMinBtn.setSelected(false);
				seventyMinBtn.setSelected(false);
				ninetyMinBtn.setSelected(false);
				playFinishBtn.setSelected(false);
				AppPreferences.getInstance().setChannelPlayColockSec(0);

				AppPreferences.getInstance().setSetTimingTime(0);

				AppPreferences.getInstance().setIsSetPlayFinish(0);
				
				
				if(isShowing()){
					dismiss();
				}
				if(timerListener!=null){
					timerListener.onTimerSet();
				}	
			}
		});

		tenMinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The fragment's timer restarts on every tap. Preferences and the listener change
				// only when this preset was not already marked, so a repeated tap keeps the stored
				// start time.
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.startSleepTimerMinutes(10);
				}

				if (!tenMinBtn.isSelected()) {
					
					 AppPreferences.getInstance().setSetTimingTime(Calendar.getInstance().getTimeInMillis());
					 
					 tenMinBtn.setSelected(true);
						fiftyMinBtn.setSelected(false);
						thirtyMinBtn.setSelected(false);
						seventyMinBtn.setSelected(false);
						ninetyMinBtn.setSelected(false);
						playFinishBtn.setSelected(false);

						// 600 seconds is ten minutes. Play-finish is reset to 0 so that onCreate
						// marks this preset next time.
						AppPreferences.getInstance().setChannelPlayColockSec(600);
						AppPreferences.getInstance().setIsSetPlayFinish(0);
						if(timerListener!=null){
							timerListener.onTimerSet();
						}										
				}
				
				if(isShowing()){
					dismiss();
				}
			}
		});

		// Same pattern for 50 minutes, stored as 3000 seconds.
		fiftyMinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.startSleepTimerMinutes(50);
				}

				if (!fiftyMinBtn.isSelected()) {
					tenMinBtn.setSelected(false);
					fiftyMinBtn.setSelected(true);
					thirtyMinBtn.setSelected(false);
					seventyMinBtn.setSelected(false);
					ninetyMinBtn.setSelected(false);
					playFinishBtn.setSelected(false);

					AppPreferences.getInstance().setChannelPlayColockSec(3000);

					AppPreferences.getInstance().setSetTimingTime(
							Calendar.getInstance().getTimeInMillis());

					AppPreferences.getInstance().setIsSetPlayFinish(0);
					if(timerListener!=null){
						timerListener.onTimerSet();
					}	
				}
				if(isShowing()){
					dismiss();
				}
			}
		});

		// Same pattern for 30 minutes, stored as 1800 seconds.
		thirtyMinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.startSleepTimerMinutes(30);
				}
				if (!thirtyMinBtn.isSelected()) {
					 AppPreferences.getInstance().setSetTimingTime(
					 Calendar.getInstance().getTimeInMillis());

					tenMinBtn.setSelected(false);
					fiftyMinBtn.setSelected(false);
					thirtyMinBtn.setSelected(true);
					seventyMinBtn.setSelected(false);
					ninetyMinBtn.setSelected(false);
					playFinishBtn.setSelected(false);

					AppPreferences.getInstance().setChannelPlayColockSec(1800);
		
					AppPreferences.getInstance().setIsSetPlayFinish(0);
					if(timerListener!=null){
						timerListener.onTimerSet();
					}	
				}
				if(isShowing()){
					dismiss();
				}
			}
		});

		// Same pattern for 70 minutes, stored as 4200 seconds.
		seventyMinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.startSleepTimerMinutes(70);
				}
				if (!seventyMinBtn.isSelected()) {
					tenMinBtn.setSelected(false);
					fiftyMinBtn.setSelected(false);
					thirtyMinBtn.setSelected(false);
					seventyMinBtn.setSelected(true);
					ninetyMinBtn.setSelected(false);
					playFinishBtn.setSelected(false);

					AppPreferences.getInstance().setSetTimingTime(
							Calendar.getInstance().getTimeInMillis());

						AppPreferences.getInstance().setChannelPlayColockSec(4200);
					AppPreferences.getInstance().setIsSetPlayFinish(0);
					if(timerListener!=null){
						timerListener.onTimerSet();
					}	
				}
				
				if(isShowing()){
					dismiss();
					}
				
			}
		});

		// Same pattern for 90 minutes, stored as 5400 seconds.
		ninetyMinBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.myCenterFragment != null) {
					MainActivity.myCenterFragment.startSleepTimerMinutes(90);
				}
				if (!ninetyMinBtn.isSelected()) {
					tenMinBtn.setSelected(false);
					fiftyMinBtn.setSelected(false);
					thirtyMinBtn.setSelected(false);
					seventyMinBtn.setSelected(false);
					ninetyMinBtn.setSelected(true);
					playFinishBtn.setSelected(false);

					AppPreferences.getInstance().setSetTimingTime(
							Calendar.getInstance().getTimeInMillis());

						AppPreferences.getInstance().setChannelPlayColockSec(5400);
					AppPreferences.getInstance().setIsSetPlayFinish(0);
					if(timerListener!=null){
						timerListener.onTimerSet();
					}	
				}
				if(isShowing()){
					dismiss();
			}
			}
		});

		playFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping while already marked skips everything here and only dismisses.
				if (!playFinishBtn.isSelected()) {
					if (finishType == 0) {
						// Remaining seconds are endTimeMillis minus the parsed countdown: 3600
						// with a countdown that parses to 600 stores 3000. The start time is
						// stored as 0, the play-state listener is started, and the timer listener
						// is not called.
						int remainTime = (int) (endTimeMillis - AppUtils
								.parseDurationSeconds(countdownText
										.getText().toString()));
						AppPreferences.getInstance().setIsSetPlayFinish(
								finishId);
						AppPreferences.getInstance().setChannelPlayColockSec(
								remainTime);
						AppPreferences.getInstance().setSetTimingTime(0);
						if (MainActivity.myCenterFragment != null) {
							MainActivity.myCenterFragment.startPlayStateListener();
							MainActivity.myCenterFragment.updateTimingView();
						}
					}
					else {
						VoiceLog.debug("penny", "isVodPlaying="+PlaybackServiceManager.isRecordPlayMode());
						// During record playback, the fragment's playback listener is started
						// instead of a sleep timer, and the start time is set to now.
						if (PlaybackServiceManager.isRecordPlayMode()) {
							// Without a countdown view nothing is stored and the dialog only
							// dismisses.
							if(countdownText!=null){
								// An end clock that parses to 1800 with a countdown that parses to
								// 1200 stores 600.
								int remainTime = (int) (AppUtils
										.parseDurationSeconds(endClock) - 
										AppUtils.parseDurationSeconds(countdownText
										.getText().toString()));
							
								AppPreferences.getInstance().setIsSetPlayFinish(
										finishId);
								AppPreferences.getInstance().setChannelPlayColockSec(
										remainTime);
								AppPreferences.getInstance().setSetTimingTime(
										java.util.Calendar.getInstance()
												.getTimeInMillis());
								if (MainActivity.myCenterFragment != null) {
									MainActivity.myCenterFragment.startVitamioListener();
									MainActivity.myCenterFragment.updateTimingView();
								}
							} else {
								if(isShowing()){
									dismiss();
								}
								return;
							}
						} else {							
							// Seconds from now until endClock (HH:mm:ss) today, or tomorrow once passed
							java.util.Calendar ca = java.util.Calendar
									.getInstance();
							long l = ca.getTimeInMillis();

							// A shorter or non-numeric endClock throws out of the click handler
							// before anything is stored.
							String[] s = endClock.split(":");
							ca.set(ca
									.get(java.util.Calendar.YEAR),
									ca.get(java.util.Calendar.MONTH),
									ca.get(java.util.Calendar.DAY_OF_MONTH),
									Integer.parseInt(s[0]),
									Integer.parseInt(s[1]),
									Integer.parseInt(s[2]));
							// Milliseconds are zeroed so the target falls exactly on its second,
							// no matter what the current millisecond is.
							ca.set(java.util.Calendar.MILLISECOND, 0);
							if (ca.getTimeInMillis() < l) {
								ca.add(java.util.Calendar.DAY_OF_MONTH, 1);
							}
							// For example, now 21:15:00.400 with endClock "22:00:00" gives 2699
							// seconds after integer division. A clock earlier than now is taken
							// as the next day.
							int remainTime = (int) ((ca.getTimeInMillis() - l) / 1000);
							// Only this path gives the fragment a second-based sleep timer.
							if (MainActivity.myCenterFragment != null) {
								MainActivity.myCenterFragment.startSleepTimerSeconds(
										remainTime);
							}
							AppPreferences.getInstance().setSetTimingTime(
									java.util.Calendar.getInstance()
											.getTimeInMillis());
							AppPreferences.getInstance().setChannelPlayColockSec(
									remainTime);
							AppPreferences.getInstance().setIsSetPlayFinish(
									finishId);
							if(timerListener!=null){
								timerListener.onTimerSet();
							}	
						}
					}

					// The marks are updated on every path through this branch that stores a timer.
					tenMinBtn.setSelected(false);
					fiftyMinBtn.setSelected(false);
					thirtyMinBtn.setSelected(false);
					seventyMinBtn.setSelected(false);
					ninetyMinBtn.setSelected(false);
					playFinishBtn.setSelected(true);

				}
				
				if(isShowing()){
					dismiss();
				}
			}
		});

		// A second close control, looked up here. It only dismisses and leaves every timer setting
		// untouched.
		Button cancelTxt = (Button) findViewById(R.id.cancel_txt);
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isShowing()){
				dismiss();
				}
			}
		});
	}

}
