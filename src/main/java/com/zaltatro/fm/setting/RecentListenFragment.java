/*
 * Shows recently heard radio channels and programme episodes as one newest-first list with day
 * headers, and lets the user play a record, delete one, or delete a selection. Loading and
 * deleting go through the worker: loadMessage makes loadRecentRecords read both history tables and
 * post the merged list to handler3, which fills recentEntries and builds the adapter on first use.
 * Deletions edit recentEntries and the adapter in place first, then send the removed records to
 * handleWorkerMessage, which updates the database. The editMode flag is shared by the title bar,
 * bottom buttons and adapter, and updateEditMode keeps them in step.
 */
package com.zaltatro.fm.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.PlaylistDao;
import com.zaltatro.fm.db.dao.RadioHistoryDao;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.programinfo.PlayerEventHandler;
import com.zaltatro.fm.setting.adapter.RecentListenAdapter;
import com.zaltatro.fm.setting.adapter.RecentListenAdapter.OnSelectAllListener;
import com.zaltatro.fm.setting.adapter.RecentListenAdapter.RecentListenHolder;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.views.KGListView;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.RequestHeaders;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近收听界面
 */
public class RecentListenFragment extends TrackedComponent {
	/**
	 * The same key registers the play state listener in onActivityCreated and removes it in
	 * onDestroyView, so both calls must use this value.
	 */
	private String tag = RecentListenFragment.class.getSimpleName();
	
	/**
	 * Codes 1, 4, 5 and 6 are sent to the worker and read in handleWorkerMessage; codes 2 and 3
	 * are posted to handler3 by loadRecentRecords. Each code must stay distinct because both
	 * handlers branch on msg.what.
	 */
	private final int loadMessage = 1;
	private final int showListMessage = 2;
	private final int emptyMessage = 3;
	private final int deleteOneMessage = 4;
	private final int deleteBatchMessage = 5;
	private final int playRecordMessage = 6;
	
	private LinearLayout contentView;
	
	private RelativeLayout emptyView;
	
	private KGListView recentList;
	
	private ImageView backImage;
	
	private ImageView changeImage;
	
	private TextView rightText;
    
    LinearLayout bottomContainer;
   
    /**
     * Maps a list position to the relative-day label shown above it, only for the first entry of
     * each day. The adapter receives this same map, so buildDateHeaders clears and refills it
     * rather than replacing it.
     */
    private  HashMap<Integer, String> dateHeaders = new HashMap<Integer, String>();
    
    private SettingCallback listener;
    
    private PlayerEventHandler playStateListener;
    
    RecentListenAdapter adapter;
    
    /**
     * Null until the first load finishes; after that it is the list the adapter displays, and
     * every edit must happen on the UI thread followed by notifyDataSetChanged.
     */
    List<Entry<Long, Parcelable>> recentEntries;
    
    private boolean editMode = false;
    
    private Button cancelButton;
    
    private Button deleteButton;
    
    private boolean paused = false;
    
    /**
     * Holds -1 when no song is loaded or the player is idle, so it matches no record key and
     * clicking an episode then starts playback instead of only opening the player.
     */
    private int currentSongId; //当前播放的节目songID
    
    /**
     * A no-argument Handler runs on the Looper of the thread that built this fragment. The worker
     * posts the loaded records here, so recentEntries, adapter and view change on that thread.
     */
    private Handler handler3 = new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == showListMessage) {
    			// The adapter holds this same list instance, so after the first load it is refilled
    			// in place (here, on the UI thread) and never replaced.
    			List<Entry<Long, Parcelable>> loaded = (List<Entry<Long, Parcelable>>) msg.obj;
    			if(recentEntries == null) {
    				recentEntries = loaded;
    			} else {
    				recentEntries.clear();
    				recentEntries.addAll(loaded);
    			}
    			// Headers are rebuilt before the adapter is created or notified, because the
    			// adapter reads dateHeaders when it draws rows.
    			buildDateHeaders();
    			contentView.setVisibility(View.VISIBLE);
    			emptyView.setVisibility(View.GONE);
    			if(adapter == null) {
    				adapter = new RecentListenAdapter(RecentListenFragment.this.getActivity(), recentEntries, dateHeaders);
    				adapter.setSelectAllListener(new OnSelectAllListener() {
						
						@Override
						public void onAllSelectedChanged(boolean flag) {
							// The flag is true when every row is checked, so the title text then
							// offers to cancel the selection instead of selecting all.
							if(flag) {
								rightText.setText("取消");
							} else {
								rightText.setText("全选");
							}
						}
					});
    				recentList.setFooterEnabled(true);
    				recentList.setFooterDividersEnabled(false);
    				recentList.setAdapter(adapter);
    				changeImage.setVisibility(View.VISIBLE);
    			} else {
    				// While in edit mode updateEditMode keeps the icon hidden, so a reload must
    				// not show it again.
    				if(!editMode) {
    					changeImage.setVisibility(View.VISIBLE);
    				}
    				adapter.notifyDataSetChanged();
    			}
    		} else if(msg.what == emptyMessage) {
    			// The list and adapter are left as they are; only the visible container switches
    			// to the empty view.
    			contentView.setVisibility(View.GONE);
    			emptyView.setVisibility(View.VISIBLE);
    			changeImage.setVisibility(View.GONE);
    		}
    	}
    };
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent_listen, container, false);
		bindViews(view);
		bindListeners(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The current song id is read once here, and later changes arrive as message 17 in
		// onHandleMessage. The listener wraps the inherited handler and is detached in
		// onDestroyView.
		loadCurrentSongId();
		playStateListener = new PlayerEventHandler(handler);
		InternalPlaybackServiceUtil.addPlayStateListener(tag, playStateListener);
		sendWorkerEmptyMessage(loadMessage); //从数据库加载最近收听记录
	}
	
	/**
	 * Paused and buffering songs count as current, so returning to a paused episode opens the
	 * player without restarting it. Integer.parseInt throws NumberFormatException if the song id
	 * is not a decimal integer.
	 */
	private void loadCurrentSongId() {
        Song song = InternalPlaybackServiceUtil.getPlayerSong();
        if (song != null && (InternalPlaybackServiceUtil.isPlaying() || InternalPlaybackServiceUtil.isBuffering() || InternalPlaybackServiceUtil.isPauseing())) {
            currentSongId = Integer.parseInt(song.getId());
        } else {
            currentSongId = -1;
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause form a pair under the same page name for
		// analytics.
		MobclickAgent.onPageStart("RecentListenFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
       	MobclickAgent.onPageEnd("RecentListenFragment");
	}
	
	private void bindViews(View view) {
		backImage = (ImageView) view.findViewById(R.id.common_title_back_image);
		recentList = (KGListView) view.findViewById(R.id.recent_list);
		TextView txtTitle = (TextView) view.findViewById(R.id.common_title_txt);
		txtTitle.setText("最近收听");
		rightText = (TextView) view.findViewById(R.id.commen_right_text);
		rightText.setText("全选");
		changeImage = (ImageView) view.findViewById(R.id.common_title_change_image);
		changeImage.setContentDescription(getString(R.string.accessibility_tips_recent_batch_del));
		changeImage.setImageResource(R.drawable.recent_listen_del);
	    // The tag is a Boolean that updateEditMode casts to boolean, so it must be set before that
	    // method first runs. True means a delete-all emptied the list and the edit icon must stay
	    // hidden after edit mode ends.
	    changeImage.setTag(false);
	    
	    bottomContainer = (LinearLayout) view.findViewById(R.id.bottom_container);
		contentView = (LinearLayout) view.findViewById(R.id.content_view);
		emptyView = (RelativeLayout) view.findViewById(R.id.emtpy_view);
		cancelButton = (Button) view.findViewById(R.id.btn_cancle);
		deleteButton = (Button) view.findViewById(R.id.btn_delete);
		
	}
	
	private void bindListeners(View view) {
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast summarises the newest record, or says there is none. It is sent
				// only once a load has produced recentEntries, while the back stack is always
				// popped.
				Intent intent = new Intent("com.zaltatro.fm.recent.listening.record");
				if(recentEntries != null){
					if (recentEntries.size()<=0){
						intent.putExtra("recentListening_recordResult","暂无最近收听记录");
					}else{
						// Index 0 is the newest record because loadRecentRecords sorts by
						// descending time.
						Parcelable parcelable = recentEntries.get(0).getValue();
						if(parcelable instanceof RadioEntry){
							RadioEntry radioEntry = (RadioEntry) parcelable;
							intent.putExtra("recentListening_recordResult",radioEntry.getTitle()+" "+radioEntry.getDescription());
						}else if(parcelable instanceof PeriodicalInfo){
							PeriodicalInfo periodicalInfo = (PeriodicalInfo) parcelable;
							intent.putExtra("recentListening_recordResult", periodicalInfo.getRecordPlayName()+" "
									+periodicalInfo.getRecordName());
						}
					}
					getActivity().sendBroadcast(intent);
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		changeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode opens only when the adapter has at least one row to select.
				if(adapter != null && adapter.getCount() > 0) {
					MobclickAgent.onEvent(getActivity(), "recent_listen_edite");
					editMode = true;
					updateEditMode();
				}
			}
		});
		
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter != null && adapter.getCheckedPositions() != null) {
					Set<Integer> set = adapter.getCheckedPositions();
					// Everything counts as selected only when the checked set is non-empty and as
					// large as the list. For example, with 3 rows and {0, 2} checked, the else
					// branch adds 0, 1 and 2, and the set ignores duplicates, giving {0, 1, 2} and
					// the label switches to cancel.
					if(set.size() > 0 && set.size() == recentEntries.size()) {
						rightText.setText("全选");
						set.clear();
						adapter.notifyDataSetChanged();
					} else {
						rightText.setText("取消");
						if(recentEntries != null) {
							for(int i = 0; i < recentEntries.size(); i ++) {
								set.add(i);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		recentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position,
					long arg3) {
				if(editMode) {
					// In edit mode a row click only forwards to that row's checkbox, so selection
					// follows the same path as tapping the box itself.
					RecentListenAdapter.RecentListenHolder holder = (RecentListenHolder) view.getTag();
					holder.checkBox.performClick();
				} else {
					List<Entry<Long, Parcelable>> list=adapter.getEntries();
					System.out.println(list);
					if(adapter!=null&&adapter.getEntry(position)!=null){
						Parcelable parcelable=adapter.getEntry(position);
						// 进入频道或者节目详情
						MobclickAgent.onEvent(getActivity(), "recent_entry_program_channel");
				        if(parcelable instanceof RadioEntry) {
				        	/* 播放频道时也需要传入播放的频道列表 */
				        	ArrayList<RadioEntry> radioEntryLst = new ArrayList<RadioEntry>();
				        	for (int i = 0; i < adapter.getEntries().size(); i++) {
				        		Parcelable p = adapter.getEntries().get(i).getValue();
				        		if (p instanceof RadioEntry) {
				        			radioEntryLst.add((RadioEntry) p);
				        		}
				        	}		        	
                            
				        	int index=-1;
                            if (radioEntryLst!=null&&radioEntryLst.size()>0){
                                for(int i=0;i<radioEntryLst.size();i++){
                                	 if(radioEntryLst.get(i).getId()==((RadioEntry)parcelable).getId()){
                                		 index=i;
                                	 }
                                }
                            }
				        	
				        	// If the clicked channel is already the current record, only the
				        	// player page opens. Playback is started when it is not playing.
				        	if(PlaybackServiceManager.isRecordPlayMode()) {
								ChannelRecordFile channelRecordFile = PlaybackServiceManager.getCurrentRecord();
								if(channelRecordFile!=null){
									long channelId = channelRecordFile.getId();
									if(((RadioEntry)parcelable).getId() == channelId) {
										Intent intent = new Intent(hostActivity,
												PlayFragmentNewActivity.class);
										hostActivity.startActivity(intent);
										AppUtils.slideInFromRight(hostActivity);
										if(!PlaybackServiceManager.isPlaying()){
						    				PlaybackServiceManager.startPlayback();
						    			}
										return;
									}
								}
							} 
				        	// Reached when not in record play mode or when a different channel is
				        	// current; it starts the channel list at index and passes the clicked
				        	// id.
				        	RadioPlaybackManager.getInstance().startPlayActivity(getActivity(), radioEntryLst,index,0,((RadioEntry)parcelable).getId());
				        } else if(parcelable instanceof PeriodicalInfo) {
							final PeriodicalInfo periodicalInfo = ((PeriodicalInfo) parcelable);

				        	// A match with the current song only reopens the player. Otherwise
				        	// playback starts at once with a one-item list from the saved
				        	// position, while the worker fetches the full episode list in
				        	// playPeriodical and swaps it in afterwards.
				        	if(currentSongId == periodicalInfo.getRecordKey()){
								PlaybackManager.getInstance().openPlayer(hostActivity, false);
				        	} else {
				        		Message msg = new Message();
					        	msg.what = playRecordMessage;
					        	msg.obj = (PeriodicalInfo) parcelable;
					        	sendWorkerMessage(msg);				        	
				        		int startPos = periodicalInfo.getLastPlayPos();
				        		List<PeriodicalInfo> periodicalInfos = new ArrayList<PeriodicalInfo>();
				        		periodicalInfos.add(periodicalInfo);
				        		ShowInfo showInfo = new ShowInfo();
				        		showInfo.setShowName(periodicalInfo.getRecordPlayName());
				        		showInfo.setShowDj(periodicalInfo.getShowDj());
				        		showInfo.setKey(periodicalInfo.getRecordPlayKey());
				        		PlaybackManager.getInstance().seekAndPlayShow(getActivity(), showInfo, periodicalInfos, 0, startPos, true,false);
                                PlaylistDao.saveCollectionHistory("null");
				        	}
				        }
					}					
				}
			}
		});
		
		recentList.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					final int position, long arg3) {
				// The entry is read before removal so its value can still go to the worker.
				// Removing the last row clears the list and shows the empty view without
				// rebuilding headers. The UI updates first, then deleteOneMessage updates the
				// database.
				DialogHelper.showAlertDialog(getActivity(), new OnClickListener() {
					@Override
					public void onClick(View view) {
						if(recentEntries != null) {
							Entry<Long, Parcelable> entry = recentEntries.get(position);
							if(recentEntries.size() > 1) {
								recentEntries.remove(position);
								buildDateHeaders();
							} else {
								recentEntries.clear();
								contentView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
							Message msg = new Message();
							msg.what = deleteOneMessage;
							msg.obj = entry.getValue();
							sendWorkerMessage(msg);
						}
					}
				}, "提示", "是否删除该条记录", "确定");
				return true;
			}
		});

		// Edit mode is left only when a listener exists, because updateEditMode calls it without a
		// check.
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View view) {
				if (listener != null) {
					editMode = false;
                    updateEditMode();
				}
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The delete runs before updateEditMode so that the tag set by a delete-all is
				// seen when the icon's visibility is chosen.
				deleteSelectedEntries();
				if (listener != null) {
					editMode = false;
                    updateEditMode();
				}
			}
		});
	}
	
	/**
	 * With every row checked, the worker gets a copy of the list, the shown list empties, and the
	 * tag keeps the edit icon hidden. With an empty list and nothing checked, the sizes also match
	 * (0 == 0), so this path runs on an empty copy.
	 */
	private void deleteSelectedEntries() {
		if(recentEntries != null && adapter != null && adapter.getCheckedPositions()!= null) {
			if(recentEntries.size() == adapter.getCheckedPositions().size()) {
			    changeImage.setVisibility(View.GONE);
			    changeImage.setTag(true);
				contentView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// The worker deletes each record of a copy; the list the adapter shows empties here,
				// on the UI thread.
				Message msg = new Message();
				msg.what = deleteBatchMessage;
				msg.obj = new ArrayList<Entry<Long, Parcelable>>(recentEntries);
				recentEntries.clear();
				adapter.notifyDataSetChanged();
				sendWorkerMessage(msg);
			    
			} else {
				if(adapter.getCheckedPositions().size() > 0) {
					// Rows are split by checked position. For example, 4 rows with {1, 3} checked
					// keep rows 0 and 2 and send rows 1 and 3 for deletion. The checked set is
					// cleared because positions shift once rows are removed.
					List<Entry<Long, Parcelable>> tempList = new ArrayList<Entry<Long, Parcelable>>();
					List<Entry<Long, Parcelable>> removeList = new ArrayList<Entry<Long, Parcelable>>();
					for(int i = 0; i < recentEntries.size(); i ++) {
						if(!adapter.getCheckedPositions().contains(i)) {
							tempList.add(recentEntries.get(i));
						} else {
							removeList.add(recentEntries.get(i));
						}
					}
					recentEntries.clear();
					recentEntries.addAll(tempList);
					tempList.clear();
					adapter.getCheckedPositions().clear();
					buildDateHeaders();
					adapter.notifyDataSetChanged();
					Message msg = new Message();
					msg.what = deleteBatchMessage;
					msg.obj = removeList;
					sendWorkerMessage(msg);
				} else {
					Toast.makeText(getActivity(), "请选择要删除的记录", 300).show();
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement SettingCallback, listener stays null, and the
		// cancel and delete buttons then cannot leave edit mode.
		if(activity instanceof SettingCallback) {
			listener=(SettingCallback) activity;
		}
	}
	
	/**
	 * Entering edit mode calls onRefresh and slides the bottom bar up from one bar height below to
	 * its place over 350 ms. Leaving it calls onStateChanged(true), chooses the icon's visibility
	 * from its tag and resets the tag to false. The adapter gets the new mode either way.
	 */
	public void updateEditMode() {
		if (editMode) {
			listener.onRefresh();
			bottomContainer.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(350);
			bottomContainer.startAnimation(animation);
			rightText.setVisibility(View.VISIBLE);
			changeImage.setVisibility(View.GONE);
		} else {
			bottomContainer.setVisibility(View.GONE);
			listener.onStateChanged(true);
			rightText.setVisibility(View.GONE);
			if((boolean) changeImage.getTag()) {
				changeImage.setVisibility(View.GONE);
			} else {
				changeImage.setVisibility(View.VISIBLE);
			}
			changeImage.setTag(false);
		}
		if (adapter != null) {
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		// The callback learns the screen is closing. Setting the handler to null stops any player
		// event that arrives afterwards from reaching this fragment.
		if(listener!=null) {
			listener.onStateChanged(false);
		}
		InternalPlaybackServiceUtil.removePlayStateListener(tag);
		if (playStateListener != null) {
			playStateListener.setHandler(null);
			playStateListener = null;
		}
		super.onDestroyView();
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		// Runs in the worker. For deleteBatchMessage the list is either a copy or removeList,
		// never recentEntries, so clearing it afterwards leaves the displayed rows untouched.
		if(msg.what == loadMessage) {
			loadRecentRecords();
		} else if(msg.what == deleteOneMessage) { //删除一条历史记录
			removeEntry((Parcelable) msg.obj);
		} else if(msg.what == deleteBatchMessage) {
			List<Entry<Long, Parcelable>> removeList = (List<Entry<Long, Parcelable>>) msg.obj;
			for(int i = 0; i < removeList.size(); i ++) {
				removeEntry((Parcelable) removeList.get(i).getValue());
			}
			removeList.clear();
		} else if(msg.what == playRecordMessage) {
			playPeriodical((PeriodicalInfo)msg.obj);
		}
	}
	
	@Override
	protected void onHandleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 17: { // 刷新当前播放的节目ID
				Song song = InternalPlaybackServiceUtil.getPlayerSong();
				// Without a current song the previous id is kept and not reset to -1.
				if (song != null) {
					currentSongId = Integer.parseInt(song.getId());
				}
			}
			break;
        }
	}
	
	/**
	 * Requests the episode list of the record's show from the recent-record base URL, built as
	 * base + play key + "/record/list_info?list_key=" + record key. The body is parsed whatever
	 * the status code; a body without a usable "records" array yields null and nothing changes.
	 * Only ApiException is caught here.
	 */
	private void playPeriodical(PeriodicalInfo info){
		try {
			StringBuffer url = new StringBuffer();
			Log.d("RecentPlay", "节目getRecordKey "+info.getRecordKey());
			url.append(UrlPreference.getInstance().getRecentRecordPlayUrl()).append(info.getRecordPlayKey()).append("/record/list_info").append("?list_key=").append(info.getRecordKey());
			Log.d("RecentPlay", "请求url "+url.toString());
			HttpResponse2 response = HttpHelper.get(url.toString(), RequestHeaders.buildHeaders(true, false, false));
			Log.d("RecentPlay", "获取节目列表  code"+response.getStatusCode());
			if(response.getStatusCode() == 200) {
				Log.d("RecentPlay", "获取节目列表    "+response.getBody());
			}
			Log.d("RecentPlay", "vvvv name + "+info.getRecordPlayName());
			Log.d("RecentPlay", "vvvv key + "+info.getRecordPlayKey());
			Log.d("RecentPlay", "vvvv dj + "+info.getShowDj());
			Log.d("RecentPlay", "vvvv isnew + "+info.getIsNew());
			ArrayList<PeriodicalInfo> mSongLst = parsePeriodicalList(response.getBody(),info.getRecordPlayKey());
			VoiceLog.debug("RecentList", "mSongLstsize="+(mSongLst != null ? mSongLst.size() : 0));
			if(mSongLst!=null&&mSongLst.size()>0){
				int index=0;
				for (int i = 0; i < mSongLst.size(); i++) {
					// The index falls back to 0 when the clicked episode is missing from the
					// fetched list.
					if(mSongLst.get(i).getRecordKey()==info.getRecordKey()){
						index=i;
						break;
					}
				}
				Log.d("RecentPlay", "获取节目列表index    "+index);
				ShowInfo showInfo = new ShowInfo();
				showInfo.setShowName(info.getRecordPlayName());
        		showInfo.setShowDj(info.getShowDj());
        		showInfo.setKey(info.getRecordPlayKey());
        		Activity activity = getActivity();
        		// The request may finish after the fragment has detached, so the activity is
        		// checked before the playlist is replaced and the index is broadcast.
        		if(activity!=null){
        			PlaybackManager.getInstance().setShowPlaylist(activity, showInfo, mSongLst, index);
                    PlaylistDao.saveCollectionHistory("null");
                    
                    Intent playlistChange = new Intent();
	                playlistChange.setAction("PLAYLIST_SEL_UPDATE_ACTION");
	                playlistChange.putExtra("index", index);
	                activity.sendBroadcast(playlistChange);
	                Log.d("RecentPlay", "fa发送更新播放页的pageview");
        		}
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any missing field or value of the wrong type makes get or the cast throw, and the record
	 * becomes null. The bitrate arrives as a string and is parsed, while record_key must be a JSON
	 * integer. The two file sizes are optional and set only when present.
	 */
	private PeriodicalInfo parsePeriodical(JSONObject json, int key) {
		PeriodicalInfo info = new PeriodicalInfo();
		try {
			info.setRecordName((String) json.get("record_title"));
			info.setRecordFileUrl((String) json.get("record_file_url"));
			info.setBitrate(Integer.parseInt((String) json.get("record_file_bitrate")));
			info.setRecordPlayName((String) json.get("record_name"));
			info.setFileType((String) json.get("record_file_type"));
			info.setRecordKey((Integer) json.get("record_key"));
			info.setRecordCreatedAt((String) json.get("record_created_at"));
			info.setRecordImageUrl((String) json.get("record_image_url"));
			info.setFileDuration((String) json.get("record_file_duration"));
			if (json.has("file_size")) {
				info.setHighFileSize(json.optLong("file_size"));
			}
			if (json.has("file_size_low")) {
				info.setLowFileSize(json.optLong("file_size_low"));
			}
			info.setFileLowUrl(json.optString("file_low_url"));
			info.setRecordPlayKey(key);
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
	
	/**
	 * Returns null for invalid JSON, a missing "records" key (get throws) or an empty array. In
	 * the loop, records that parse to null are skipped and the loop continues, but an element that
	 * is not an object throws and ends it.
	 */
	private ArrayList<PeriodicalInfo> parsePeriodicalList(String json, int key) {
		JSONArray jsonArray;
		ArrayList<PeriodicalInfo> mSongLst;
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = (JSONArray)jsonObject.get("records");
			if (jsonArray == null) {
				return null;
			}
			if (jsonArray.length() <= 0) {
				return null;
			}
			mSongLst = new ArrayList<PeriodicalInfo>();
		} catch (Exception e) {
			return null;
		}
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				PeriodicalInfo info = parsePeriodical((JSONObject)jsonArray.get(i), key);
				if(info!=null){
					mSongLst.add(info);
				}
			}
		} catch (Exception e) {
			// 解析出错时返回已解析的部分
		}
		return mSongLst;
	}
	
	/**
	 * A channel is not deleted but rewritten with type 0. loadRecentRecords reads only type "2",
	 * so the channel drops out of this list while its row stays. An episode is deleted by its
	 * record key.
	 */
	private void  removeEntry(Parcelable parcelable) {
		if (parcelable instanceof RadioEntry) {
			saveRadioEntry((RadioEntry) parcelable);
		} else if (parcelable instanceof PeriodicalInfo) {
			deletePeriodical((PeriodicalInfo) parcelable);
		}	
	}
	
	private void deletePeriodical(PeriodicalInfo info) {
		PeriodicalDao.delete(hostActivity, "recordKey =? ",
				new String[] { String.valueOf(info.getRecordKey()) });
	}

	private void saveRadioEntry(RadioEntry e) {
		RadioHistoryDao radioHistoryDao=RadioHistoryDao.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("key", e.getId());
		cv.put("name", e.getTitle());
		cv.put("img_url", e.getExtra());
		cv.put("add_time", e.getUpdateTime());
		cv.put("type", 0);
		cv.put("hz", e.getTag());
		radioHistoryDao.update(cv, "key =? ",
				new String[] { String.valueOf(e.getId()) });
	}
	
	/**
	 * Reads up to 50 channels and 50 episodes, each newest first, and merges them into a map keyed
	 * by time. Two records with the same timestamp keep only the one put last, so an episode
	 * replaces a channel. The result holds at most 100 entries.
	 */
	private void loadRecentRecords() {
		HashMap<Long, Parcelable> map = new HashMap<Long, Parcelable>();

		RadioHistoryDao radioHistoryDao=RadioHistoryDao.getInstance();
		List<RadioEntry> radioEntries = radioHistoryDao.query("type =? ",
				new String[]{"2"}, "add_time DESC ", 50);
		List<PeriodicalInfo> recentPeriodicals = 
				PeriodicalDao.queryWithLimit(hostActivity, "mType =? ",
						new String[] {String.valueOf(PeriodicalInfo.TYPE_RECENT_LISTEN)}, "mRecentTime DESC", 50);
		int size = ((recentPeriodicals != null) ? recentPeriodicals.size() : 0) ;
		int size2 = (radioEntries != null ? radioEntries.size() : 0);
		if(size == 0 && size2 == 0) {
			handler3.sendEmptyMessage(emptyMessage);
		} else {
			if(radioEntries != null && radioEntries.size() > 0) {
				for (RadioEntry entry : radioEntries) {
					map.put(entry.getUpdateTime(), entry);
				}
			}
			if(recentPeriodicals != null && recentPeriodicals.size() > 0) {
				for(PeriodicalInfo periodicalInfo : recentPeriodicals) {
					map.put(periodicalInfo.getmRecentTime(), periodicalInfo);
				}
			}
			List<Entry<Long, Parcelable>> loaded = new ArrayList<Map.Entry<Long,Parcelable>>(map.entrySet());
			// 按时间倒序
			Collections.sort(loaded, new Comparator() {
				public int compare(Object arg0, Object arg1) {
					 return compareEntries((Entry<Long, Parcelable>) arg0, (Entry<Long, Parcelable>) arg1);
				}
				public int compareEntries(Entry<Long, Parcelable> e1,
						Entry<Long, Parcelable> e2) {
					// Orders entries newest first by the sign of the difference. For example, keys
					// 1000 and 3000 give r = 2000 > 0 and a result of 1, so 1000 sorts after 3000.
					long l1 = e1.getKey();
					long l2 = e2.getKey();
					long r = l2 - l1;
					return r > 0 ? 1 : (r < 0 ? -1 : 0);
				}
				
			});
			handler3.obtainMessage(showListMessage, loaded).sendToTarget();
		}
	}
	
	/**
	 * Walks the newest-first list and gives each day label to the first position that produces it.
	 * For example, entries from today, today and yesterday give {0: today's label, 2: yesterday's
	 * label}. Must run on the UI thread because the adapter shares the map.
	 */
	public void buildDateHeaders() {
		dateHeaders.clear();
		for(int i = 0; i < recentEntries.size(); i ++) {
			String date = DateFormatUtils.formatRelativeDay(new Date(recentEntries.get(i).getKey().longValue()));
			if(!dateHeaders.containsValue(date)) {
				dateHeaders.put(i, date);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		paused = true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads from the database, so on first display both onActivityCreated and
		// onStart send loadMessage. Because handler3 refills the existing list, a repeated load
		// replaces the rows instead of duplicating them.
		sendWorkerEmptyMessage(loadMessage);
	}
	
}
