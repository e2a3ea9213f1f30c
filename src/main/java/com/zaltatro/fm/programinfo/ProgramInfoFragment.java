/*
 * Shows the detail page of one program package: a header with cover, blurred background, host,
 * station, airing schedule and collect state, above a paged list of its episodes that can be
 * played, sorted, downloaded and shared. Work runs through two message paths: taps and lifecycle
 * callbacks post worker codes handled in handleWorkerMessage, which does the HTTP, JSON and
 * database work, and that code posts UI codes handled in onHandleMessage, which updates the views.
 * Both sides share showInfo, periodicalList, hasMore, nextPageUrl and sortOrder. The first page
 * replaces the list, load-more appends to it, and a sort reloads page one. When the first load
 * fails, the last cached response for the same key is parsed before any error layout appears, and
 * onDestroy detaches the listeners and handlers that onActivityCreated attached.
 */
package com.zaltatro.fm.programinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.api.ProgramCollectManager;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.dao.PeriodicalDao;
import com.zaltatro.fm.db.dao.PlaylistDao;
import com.zaltatro.fm.db.dao.ShowInfoDao;
import com.zaltatro.fm.db.dao.SongDao;
import com.zaltatro.fm.dialog.ShareManager;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.internalplayer.player.InternalPlaybackServiceUtil;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.ShowInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.setting.SettingTaskExecutor;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.BlurDrawableCache;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.DownloadQualityDialog;
import com.zaltatro.fm.views.LoadingDialog2;
import com.zaltatro.fm.views.ProgramInfoListViewNew;
import com.zaltatro.fm.views.ProgramInfoViewFlipper;
import com.zaltatro.fm.views.ProgramInfoListViewNew.OnRefreshListener;
import com.zaltatro.fm.views.RefreshListener;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;
import com.zaltatro.framework.imagecrop.ImageCropUtil;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目包详情
 */
public class ProgramInfoFragment extends TrackedComponent implements OnClickListener,OnItemClickListener,
	OnRefreshListener, RefreshListener,ImageLoadingListener{

	// 工作线程消息
	private static final int GET_PROGRAM_INFO = 1;
	/**
	 * Worker-side codes, read only by handleWorkerMessage; their values may repeat the UI-side
	 * codes below because each set is read by its own handler.
	 */
	private static final int SET_COLLECT = 2;
	private static final int GET_MORE_PERIODICAL = 3;
	private static final int FIND_RECENT_LISTEN = 4;
	private static final int SORT_PERIODICAL = 10;
	private static final int GO_LIVE_DETAIL = 100;
	private static final int PLAY_PERIODICAL = 101;
	private static final int PLAY_ALL = 102;
	/**
	 * Posted from the recent-listen tip when the remembered episode is not among the loaded pages;
	 * its handler fetches that episode's full list through playRecordList.
	 */
	private static final int PROGRAM_ANOTHER_AC = 20481;

	// UI线程消息
	private static final int SET_HEADER = 1;
	/**
	 * UI-side codes, read only by onHandleMessage. SET_HEADER is never posted by name: the worker
	 * posts GET_PROGRAM_INFO, and its value 1 arrives here as SET_HEADER.
	 */
	private static final int HANDLE_NO_NETWORK = 3;
	private static final int HANDLE_SEVER_ERROR = 4;
	private static final int SHOW_TIP = 5;
	private static final int PROGRAM_NOT_EXIST = 6;
	private static final int HANDLE_NETWORK_ERROR = 7;
	/**
	 * Not the same as HANDLE_SEVER_ERROR (4): this code drives the first-load cache fallback and
	 * the full-page error layout, while code 4 only stops the list spinners and shows a toast.
	 */
	private static final int HANDEL_SERVER_ERROR = 8;
	private static final int DATA_REFRESH = 9;
	private static final int HANDLE_LOAD_MORE_FAIL = 10;
	private static final int PERIODICAL_SORT_UPDATE = 11;
	private static final int HANDLE_SORT_FAIL = 12;
	private static final int HIDE_TIP = 14;
	private static final int FILTER_ITEM_CLICK = 17;
	private static final int LOAD_BLUR_IMG_CACHE = 18;
	private static final int HANLDE_DOWNLOAD_COMPLETE = 21;
	private static final int ACTION_CHANGE_SONG = 321;
	/**
	 * Its handler only moves focus to the program name and changes no visibility.
	 */
	private static final int HIDE_FUNCTION_STACK = 8888;

	/**
	 * Key under which the play-state listener is added and removed; onDestroy nulls it only after
	 * the removal call has used it.
	 */
	private String tag = ProgramInfoFragment.class.getSimpleName();
	
	/**
	 * Both back buttons dispatch this event to the host activity, so the page closes through the
	 * activity's own back handling.
	 */
	private final KeyEvent backKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	
	private ProgramInfoListViewNew listView;
	private ProgramInfoAdapter listAdapter;
	
	private View headView;
	private ShowInfo showInfo;
	//全部节目列表
	private ArrayList<PeriodicalInfo> periodicalList;
	/**
	 * Copy of periodicalList taken after each successful first-page parse, from the network or the
	 * cache; later sorts and load-more calls leave it unchanged.
	 */
	private List<PeriodicalInfo> cachedPeriodicalList;
	private LinearLayout tipLayout;
	private TextView recentListenerTipText,introduceText,broadcastTimeText, programNameText,headSortText,
			 				  headCatalogueText, headDownloadText;
	private TextView programNameDis;
	private ImageView deleteImage;
	private LinearLayout loadingLayout, refreshLayout;
	private LinearLayout serverErrorTipLayout;
	private LinearLayout programNotExistLayout;
	private LinearLayout functionStackLayout;
	private ImageView playImage;
	private TextView sortText, catalogueText, downloadText;
	private ImageView collectImage;
	private ImageView collectImageDis;
	private RelativeLayout titleLayoutDis;
	/**
	 * 1 when the program is collected, 0 otherwise. onResume reads it from the database, and each
	 * tap flips it locally before the remote update is posted.
	 */
	private int collectState;
	private ImageView headPlayImage, headShareImage;
	private ImageView backImage, backImageDis, shareImageDis;
	private RoundedImageView programImage;
	private ImageView bgView; // 头部模糊背景图
	private Bitmap srcBitmap;
	private TextView programDjText, producersText;
	
	/**
	 * Replaced by the "key" argument in initArguments or by setProgramKey; it also forms the cache
	 * keys for the JSON response and the blurred header.
	 */
	private int programKey = 9;
	/**
	 * Page size sent with the first-page and sort requests. parseRecords compares the record count
	 * with a literal 20, so the two values must change together.
	 */
	private final int pageSize = 20;
	/**
	 * URL of the next page from the last parsed response; load-more fetches it, and playback
	 * stores it as the continuation of the queue.
	 */
	private String nextPageUrl;
	/**
	 * Either "desc" or "asc". A sort tap flips it before the request, and each failure path of
	 * that request flips it back exactly once.
	 */
	private String sortOrder = "desc";

	/**
	 * Decides whether pull-to-load-more stays enabled; every parseRecords call recomputes it.
	 */
	private boolean hasMore;
	/**
	 * Shared by onItemClick (500 ms window) and onClick (1000 ms window). A button tapped 800 ms
	 * after a list item is ignored, while an item tapped 800 ms after a button goes through.
	 */
	private long lastClickTime;
	/**
	 * Index of the item last started from this page, or -1 for none; tapping that same index again
	 * opens the player instead of restarting the episode.
	 */
	private int lastClickedPosition = -1;

	private PlayerEventHandler playStateHandler;
	private DownloadMessageListener downloadHandler;
	
	private LinearLayout liveLayout, baseInfoLayout;
	private TextView liveNameText;
	private View livePlayingView;
	/**
	 * Filled by parseShowInfo only when the program reports is_live == 1; the live row uses it to
	 * open the station's stream.
	 */
	private RadioEntry liveEntry = new RadioEntry();

	private DownloadQualityDialog downloadDialog;
	/**
	 * Position of the row whose download button opened the quality dialog; the confirm callback
	 * reads it later, so it must still index periodicalList at that point.
	 */
	private int downloadIndex;
	/**
	 * Row view that is marked as downloading once a quality is confirmed.
	 */
	private View pendingDownloadView;

	// 下载音质选择弹窗的确认回调
	private OnClickListener downloadDialogListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The dialog is dismissed before the network check, so it closes even when no download
			// can start.
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			if (NetworkUtil.isNetworkAvailable(hostActivity)) {
				int quality;
				if (downloadDialog != null) {
					quality = downloadDialog.getQuality();
				} else {
					quality = 0;
				}
				// Quality 1 is reported as a high-quality download; 0, which is also used when
				// there is no dialog, and any other value are reported as standard.
				if (quality == 1) {
					UmengEventReporter.getInstance().onEvent(hostActivity, "download_high_program_count");
				} else {
					UmengEventReporter.getInstance().onEvent(hostActivity, "download_standard_program_count");
				}
				// The bounds check covers a list that shrank while the dialog was open, for
				// example after a sort returned fewer records.
				if (downloadIndex < periodicalList.size()) {
					PeriodicalInfo periodical = periodicalList.get(downloadIndex);
					SongDownloadUtils.startDownload(PlaybackManager.getInstance().buildSongWithQuality(periodical, quality));
					// The row is marked as downloading at once with state 1, and the whole list is
					// rebound 500 ms later so it reflects the new download state.
					Message message = new Message();
					message.what = HANLDE_DOWNLOAD_COMPLETE;
					sendMessageDelayed(message, 500);
					if (pendingDownloadView != null) {
						listAdapter.updateDownloadState(pendingDownloadView, 1, quality);
					}
				}
			} else {
				showToast(R.string.no_network);
			}
		}
	};

	
	public ProgramInfoFragment() {
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VoiceLog.debug(tag, "######onCreate--->");
	}
	
	/**
	 * Starts true and turns false on the first onPause, so onResume refreshes download states only
	 * when an already shown page comes back.
	 */
	private boolean resumed = true;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VoiceLog.info(tag, "######onCreateView--->");
		// The inflated view is kept when the view is recreated, so the fields bound to it in
		// onActivityCreated stay valid.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.program_info_layout, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		VoiceLog.debug(tag, "######onActivityCreated--->");

		// Order matters. programKey must be read before initHeadView builds the adapter with it,
		// and initMainViews must find listView before initHeadView adds the header to it.
		initArguments();
		initMainViews();
		initHeadView();
		// Covers show the large default drawable while loading, for an empty URL and on failure,
		// and are cached both in memory and on disk.
		bigImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_program_big)
				.showImageForEmptyUri(R.drawable.default_program_big).showImageOnFail(R.drawable.default_program_big).cacheOnDisk(true).cacheInMemory(true).build();
		playStateHandler = new PlayerEventHandler(handler);
		downloadHandler = new DownloadMessageListener(handler);			
		InternalPlaybackServiceUtil.addPlayStateListener(tag, playStateHandler);
		SongDownloadUtils.registerListener(ProgramInfoFragment.class.getSimpleName(), downloadHandler);
		// Without a network the error path runs at once, and that path first tries the cached
		// response (see HANDLE_NETWORK_ERROR in onHandleMessage).
		if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
			Log.d("strong", "program info net is  not work");
			sendEmptyMessage(HANDLE_NETWORK_ERROR);
		} else {
			Log.d("strong", "program info net ok ui requst");
			// Any pending fetch is dropped first, so repeated creation queues only one request,
			// sent after 400 ms.
			workerHandler.removeMessages(GET_PROGRAM_INFO);
			workerHandler.sendEmptyMessageDelayed(GET_PROGRAM_INFO, 400);
		}
		((MainActivity)hostActivity).setHideRequested(true);
		// Listeners are attached last, once every view and the adapter exist.
		bindListeners();
	}
	
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
        // Request code 1 belongs to the batch-download screen opened by the download_txt button.
        // On return the list is rebound so rows show any new download states.
        switch (requestCode) {  
        case 1:  
				Message msg = new Message();
				msg.what = HANLDE_DOWNLOAD_COMPLETE;
				sendMessage(msg);
				break;
        }  
    }
	
	private void initArguments() {
		Bundle bundle = getArguments();
		// When "key" is absent, programKey keeps its initial value.
		if(bundle.containsKey("key")){
			programKey = bundle.getInt("key");
		}
	}



	/**
	 * The _dis views live in the page layout rather than in the list header and mirror header
	 * controls, so both sets share the one onClick.
	 */
	private void initMainViews() {
		serverErrorTipLayout = (LinearLayout) rootView.findViewById(R.id.server_error_tip_ll);
		
		programNotExistLayout = (LinearLayout) rootView.findViewById(R.id.program_not_exit);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		refreshLayout = (LinearLayout) rootView.findViewById(R.id.refresh_layout);
		refreshLayout.setOnClickListener(this);
		
		listView = (ProgramInfoListViewNew) rootView.findViewById(R.id.all_list);
		
		functionStackLayout = (LinearLayout) rootView.findViewById(R.id.function_stack);
		playImage = (ImageView) rootView.findViewById(R.id.play_img);
		catalogueText = (TextView) rootView.findViewById(R.id.catalogue_txt);
		downloadText = (TextView) rootView.findViewById(R.id.download_txt);
		sortText = (TextView) rootView.findViewById(R.id.sort_txt);
		backImageDis = (ImageView) rootView.findViewById(R.id.back_image_dis);
		shareImageDis = (ImageView) rootView.findViewById(R.id.share_img_dis);
		programNameDis = (TextView) rootView.findViewById(R.id.program_name_dis);
		collectImageDis = (ImageView) rootView.findViewById(R.id.collect_img_dis);
		titleLayoutDis = (RelativeLayout) rootView.findViewById(R.id.title_rl_dis);
		
	}

	private void initHeadView() {
		// The header is inflated only once; the adapter is created here with the programKey read
		// just before.
		if (headView == null) {
			headView = LayoutInflater.from(hostActivity).inflate(R.layout.program_info_head_view, null);			
		}
		backImage = (ImageView) headView.findViewById(R.id.back_image);
		bgView = (ImageView) headView.findViewById(R.id.bg_view);
		programImage = (RoundedImageView) headView.findViewById(R.id.program_img);
		programDjText = (TextView) headView.findViewById(R.id.program_dj);
		producersText = (TextView) headView.findViewById(R.id.producers);
		
		broadcastTimeText = (TextView) headView.findViewById(R.id.broadcast_time);
		programNameText = (TextView) headView.findViewById(R.id.program_name);
		programNameText.setSelected(true);
		introduceText = (TextView) headView.findViewById(R.id.introduce_txt);
		collectImage = (ImageView) headView.findViewById(R.id.collect_img);
		headSortText = (TextView) headView.findViewById(R.id.sort_txt);
		headPlayImage = (ImageView) headView.findViewById(R.id.play_img);
		headCatalogueText = (TextView) headView.findViewById(R.id.catalogue_txt);
		headDownloadText = (TextView) headView.findViewById(R.id.download_txt);
		headShareImage = (ImageView) headView.findViewById(R.id.share_img);
		
		
		liveLayout = (LinearLayout) headView.findViewById(R.id.zhiboing_ll);
		liveNameText = (TextView) headView.findViewById(R.id.zhibo_name);
		livePlayingView = headView.findViewById(R.id.zhiboing_playing);
		// The cover gets 4 dp rounded corners and no border.
		programImage.setCornerRadius((float) AppUtils.dpToPx(hostActivity, 4));
		programImage.setBorderWidth((float) AppUtils.dpToPx(hostActivity, 0));
		
		tipLayout = (LinearLayout) headView.findViewById(R.id.tip_ll);
		tipLayout.setVisibility(View.GONE);
		recentListenerTipText = (TextView) headView.findViewById(R.id.recent_listener_tip);
		deleteImage = (ImageView) headView.findViewById(R.id.delete_img);
		baseInfoLayout = (LinearLayout) headView.findViewById(R.id.baseinfo_ll);
		listAdapter = new ProgramInfoAdapter(hostActivity,programKey);
		
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		listView.addHeaderView(headView);
		listView.setAdapter(listAdapter);
		
		backImage.setOnClickListener(this);
		
		// The default drawable fills the background until a blurred cover arrives; onDestroy
		// recycles this bitmap.
		srcBitmap = ImageCropUtil.decodeBitmap(hostActivity, R.drawable.default_program);
		bgView.setImageBitmap(srcBitmap);
		
	}

	
	private void bindListeners() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// Pull-to-refresh stays off and load-more starts on; each data update then enables or
		// disables load-more according to hasMore.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setRefreshListener(this);
		// The adapter sends row download taps to this onClick, where the download_img and
		// download_text cases read the row's ItemTag.
		listAdapter.setClickListener(this);
		deleteImage.setOnClickListener(this);
		collectImage.setOnClickListener(this);
		collectImageDis.setOnClickListener(this);
		titleLayoutDis.setOnClickListener(this);
		headSortText.setOnClickListener(this);
		headPlayImage.setOnClickListener(this);
		headCatalogueText.setOnClickListener(this);
		headDownloadText.setOnClickListener(this);
		headShareImage.setOnClickListener(this);
		playImage.setOnClickListener(this);
		catalogueText.setOnClickListener(this);
		downloadText.setOnClickListener(this);
		sortText.setOnClickListener(this);
		programImage.setOnClickListener(this);
		baseInfoLayout.setOnClickListener(this);
		recentListenerTipText.setOnClickListener(this);
		backImageDis.setOnClickListener(this);
		shareImageDis.setOnClickListener(this);
		programNameDis.setOnClickListener(this);
	}

	public int getProgramKey(){
		return programKey;
	}
	
	public int updateCollectState(int programKey) {
		// Reads the local collect table, never showInfo.isCollect, sets both collect icons and
		// their accessibility text, and returns the 1 or 0 stored in collectState.
		if (isCollected(programKey) == 1) {
			collectImage.setImageResource(R.drawable.program_already_collector);
			collectImageDis.setImageResource(R.drawable.program_already_collector_dis);
			collectImage.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_cancel_collect));
			collectImageDis.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_cancel_collect));
			return 1;
		} else {
			collectImage.setImageResource(R.drawable.program_not_collector);
			collectImageDis.setImageResource(R.drawable.program_not_collector_dis);
			collectImage.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_collect));
			collectImageDis.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_collect));
			return 0;
		}
	}
	
	private int isCollected(int key) {
		// 1 when the DAO reports the key as collected, else 0.
		if (ShowInfoDao.getInstance().existsCollected(key)) {
			return 1;
		} else {
			return 0;
		}
	}

	public void setCollectRemote(int type) {
		// Runs on the worker for SET_COLLECT: 1 collects the current showInfo, and any other value
		// removes it from the collection.
		if (type == 1) {
			ProgramCollectManager.getInstance().setCollect(showInfo, true);
		} else {
			ProgramCollectManager.getInstance().setCollect(showInfo, false);
		}
	}
	private void showProgramDialog(Context context) {
		// Builds the info dialog entirely from showInfo, so a program must already be loaded. The
		// channel row and the airing row are hidden when their text is empty.
		View view = LayoutInflater.from(context).inflate(R.layout.program_info_dialog_layout, null);
		final LoadingDialog2 dialog = LoadingDialog2.create(context, view);
		Button yesBtn = (Button) view.findViewById(R.id.delete_btn);
		
		TextView titleTxt = (TextView) view.findViewById(R.id.title_txt);
		titleTxt.setText(showInfo.getShowName());
		TextView zhuchiTxt = (TextView) view.findViewById(R.id.zhuchi_txt);
		zhuchiTxt.setText(showInfo.getShowDj());
		LinearLayout versioner = (LinearLayout) view.findViewById(R.id.versioner);
		TextView versionUser = (TextView) view.findViewById(R.id.version_user);
		if (TextUtils.isEmpty(showInfo.getChannelName())) {
			versioner.setVisibility(View.GONE);
		} else {
			versioner.setVisibility(View.VISIBLE);
			versionUser.setText(showInfo.getChannelName());
		}
		
		LinearLayout updateLayout = (LinearLayout) view.findViewById(R.id.update_ll);
		TextView updateTime = (TextView) view.findViewById(R.id.update_time);
		String update = parseBroadcastText(showInfo);
		if (TextUtils.isEmpty(update)) {
			updateLayout.setVisibility(View.GONE);
		} else {
			updateLayout.setVisibility(View.VISIBLE);
			updateTime.setText(update);
		}
		
		TextView labelTxt = (TextView) view.findViewById(R.id.label_txt);
		StringBuffer taglist = new StringBuffer();
		// Each tag is followed by a space, so ["a","b"] becomes "a b ".
		for(int i=0; i<showInfo.getTagNames().size(); i++){
			taglist.append(showInfo.getTagNames().get(i)+" ");
		}
		labelTxt.setText(taglist.toString());
		
		TextView introduceTxt = (TextView) view.findViewById(R.id.introduce_txt);
		introduceTxt.setText(showInfo.getShowDescrible());
		TextView copyright = (TextView) view.findViewById(R.id.copyright);
		// The default text stays untappable; only when site_name is present is it replaced and
		// given a click listener.
		String copyrightTxt = "本节目版权归FM电台所有";
		if(!TextUtils.isEmpty(showInfo.getVersionName())){
			copyrightTxt = "本节目版权归" + showInfo.getVersionName() +"所有";
			copyright.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap does nothing when site_url is empty; otherwise the URL opens through
					// an ACTION_VIEW intent.
					if (!TextUtils.isEmpty(showInfo.getSiteUrl())) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(showInfo.getSiteUrl());
						intent.setData(content_url);
						hostActivity.startActivity(intent);
					}
				}
			});
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(copyrightTxt);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// The underline covers the whole text, including the untappable default.
		builder.setSpan(underlineSpan, 0, copyrightTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		copyright.setText(builder);
		
		yesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// 如果弹窗没有显示，则显示弹窗
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	public void setProgramKey(int key){
		// Switches the page to another program in place, fetching after 300 ms without removing an
		// already queued fetch; without a network only a toast appears.
		programKey = key;
		if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
			showToast(R.string.no_network);
		} else {
			workerHandler.sendEmptyMessageDelayed(GET_PROGRAM_INFO, 300);
		}
	}
	
	private void parseShowInfo(String response) throws JSONException {

		// An empty or null body returns without touching any state. When no "records_info"
		// arrives, periodicalList stays as it was, and the first load treats a null list as a
		// server error.
		if (response == null || response.length() == 0) {
			return;
		}
		JSONObject json = new JSONObject(response);
		if (json.has("record_play_info")) {
			JSONObject showInfoJson = json.getJSONObject("record_play_info");
			if (showInfo == null) {
				showInfo = new ShowInfo();
			}
			showInfo.setKey(programKey);
			// getInt and getString throw JSONException for missing keys, so a partial
			// "record_play_info" stops the parse and the caller takes its error path.
			showInfo.setIsCollect(showInfoJson.getInt("is_collect"));
			showInfo.setRecordAmount(showInfoJson.getInt("record_amount"));
			showInfo.setIsLive(showInfoJson.getInt("is_live"));
			showInfo.setShowModifyAt(showInfoJson.getString("record_play_modify_at"));
			showInfo.setShowName(showInfoJson.getString("record_play_name"));
			showInfo.setChannelKey(showInfoJson.getInt("channel_key"));
			showInfo.setLocationName(showInfoJson.getString("location_name"));
			showInfo.setShowDescrible(showInfoJson.getString("record_play_decription"));
			showInfo.setShowDj(showInfoJson.getString("record_play_dj"));
			showInfo.setCategoryName(showInfoJson.getString("category_name"));
			showInfo.setVersionName(showInfoJson.getString("site_name"));
			showInfo.setChannelName(showInfoJson.getString("channel_name"));
			showInfo.setImgUrl(showInfoJson.getString("record_play_image_url"));
			showInfo.setSiteUrl(showInfoJson.getString("site_url"));
			
			JSONArray jsonArray = showInfoJson.getJSONArray("record_play_tag_names");
			List<String> tagNames = new ArrayList<String>();
			for(int i = 0; i < jsonArray.length(); i++){
				tagNames.add(jsonArray.getString(i));
			}
			showInfo.setTagNames(tagNames);
			
			// The schedule fields are optional; when absent, a reused showInfo keeps its earlier
			// values.
			if(showInfoJson.has("play_time_week")){
				JSONArray weeksArray = showInfoJson.getJSONArray("play_time_week");
				ArrayList<Integer> weekList = new ArrayList<Integer>();
				for(int i = 0; i < weeksArray.length(); i++){
					weekList.add(weeksArray.getInt(i));
				}
				showInfo.setBrocastWeeks(weekList);
			}
			if(showInfoJson.has("play_time_start")){
				showInfo.setPlayStartTime(showInfoJson.getString("play_time_start"));
			}
		}
		if (showInfo.getIsLive() == 1) {
			// For live programs liveEntry gets the image URL, the program name, the channel key as
			// its id and the channel name as its title, ready for the live row.
			liveEntry.setExtra(showInfo.getImgUrl());
			liveEntry.setDescription(showInfo.getShowName());
			liveEntry.setId((long) showInfo.getChannelKey());
			liveEntry.setTitle(showInfo.getChannelName());
		}
		
		if (json.has("records_info")) {
			JSONObject recordsJSON = json.getJSONObject("records_info");
			// The list is cleared rather than replaced, so the same object keeps being handed to
			// the adapter and to playback.
			if (periodicalList == null) {
				periodicalList = new ArrayList<PeriodicalInfo>();
			} else {
				periodicalList.clear();
			}
			// Passed on as a string because parseRecords also parses the raw load-more and sort
			// bodies.
			parseRecords(recordsJSON.toString());
		}
	}
	
	private void parseRecords(String response) throws JSONException{
		// Appends one PeriodicalInfo per record to periodicalList; callers that want a fresh page
		// clear the list first. periodicalList and showInfo must already exist.
		JSONObject json = new JSONObject(response);
		JSONArray recordsJSONArray = json.getJSONArray("records");
		// First estimate: a short page means the end, so 20 records give true and 13 give false.
		if (recordsJSONArray.length() < 20) {
			hasMore = false;
		} else {
			hasMore = true;
		}

		for (int i = 0; i < recordsJSONArray.length(); i++) {
			JSONObject recordJSON = recordsJSONArray.getJSONObject(i);
			PeriodicalInfo periodical = new PeriodicalInfo();
			periodical.setRecordPlayKey(programKey);
			periodical.setRecordPlayName(showInfo.getShowName());
			// The opt getters turn missing fields into "" or 0 instead of stopping the parse.
			periodical.setRecordName(recordJSON.optString("record_title"));
			periodical.setRecordCreatedAt(recordJSON.optString("record_created_at"));
			String sendUrl=recordJSON.optString("record_image_url");
			// An episode without its own image falls back to the program cover.
			if(AppUtils.isEmpty(sendUrl)){
				periodical.setRecordImageUrl(showInfo.getImgUrl());
			}else {
				periodical.setRecordImageUrl(sendUrl);
			}
			periodical.setUserCount(AppUtils.formatPlayCount(recordJSON.optInt("user_acount")));
			periodical.setShowImgUrl(showInfo.getImgUrl());
			periodical.setShowDj(showInfo.getShowDj());
			periodical.setRecordFileUrl(recordJSON.optString("record_file_url"));
			periodical.setFileLowUrl(recordJSON.optString("file_low_url"));
			periodical.setRecordKey(recordJSON.optInt("record_key"));
			periodical.setIsNew(recordJSON.optInt("is_new"));
			periodical.setBitrate(recordJSON.optInt("record_file_bitrate"));
			periodical.setFileType(recordJSON.optString("record_file_type"));
			periodical.setFileDuration(recordJSON.optString("record_file_duration"));
			if (recordJSON.has("file_m4a_url")) {
				periodical.setFileM4aUrl(recordJSON.optString("file_m4a_url"));
			}
			if (recordJSON.has("file_size")) {
				periodical.setHighFileSize(recordJSON.optLong("file_size"));
			}
			if (recordJSON.has("file_size_low")) {
				periodical.setLowFileSize(recordJSON.optLong("file_size_low"));
			}
			periodical.record_number = recordJSON.optString("record_number");
			
			periodicalList.add(periodical);
		}
		if(json.has("next_page_url")){
			nextPageUrl = json.optString("next_page_url");
			VoiceLog.debug("devtag", "NEXT_PAGE_URL="+nextPageUrl);
			// Worked: record_amount 40 with pages of 20. After the second page the size is 40, so
			// hasMore becomes false even though that page was full; with 45 it stays true until a
			// 5-record page arrives.
			if(TextUtils.isEmpty(nextPageUrl)||periodicalList.size()==showInfo.getRecordAmount()){
				hasMore = false;
			}
		}else{
			hasMore = false;
		}
	}
	
	private int findPlayingIndex(List<PeriodicalInfo> periodicalArray) {
		// Returns the position in periodicalList of the record whose key equals the player song id
		// parsed as an int. It returns 0 when no song is loaded and the list size when nothing
		// matches, for example 3 for three unmatched items.
		int index = 0;
		if (InternalPlaybackServiceUtil.getPlayerSong() != null) {
			int playingKey = Integer.parseInt(InternalPlaybackServiceUtil.getPlayerSong().getId());
			for (PeriodicalInfo periodical : periodicalList) {
				if (periodical.getRecordKey() == playingKey) {
					return index;
				}
				index++;
			}
		} else {
			return index;
		}
		return index;
	}
	
	private PeriodicalInfo getRecentListenInfo(){
		// Returns the newest TYPE_RECENT_LISTEN row for this program, ordered by mRecentTime, or
		// null. It reads the database and is called from the worker (FIND_RECENT_LISTEN) and from
		// the tip tap.
		final String typeSelection = "mType = ? AND recordPlayKey = ? ";
		final String defOrder = "mRecentTime DESC ";
		String[] arg = new String[] { String.valueOf(PeriodicalInfo.TYPE_RECENT_LISTEN), String.valueOf(programKey)};
		List<PeriodicalInfo> infos = PeriodicalDao.query(hostActivity, typeSelection, arg,defOrder);
		PeriodicalInfo recentInfo = null;
		if(infos != null && infos.size() > 0){
			recentInfo = infos.get(0);
		}
		return recentInfo;
	}
	
	@Override
	public void onResume() {
		// Reloaded from the database on each resume, so collect changes made on other pages show
		// here.
		collectState = updateCollectState(programKey);
		super.onResume();
		// Skipped on the first resume; later resumes rebind the list so downloads finished
		// elsewhere appear.
		if (!resumed) {
			Message message = new Message();
			message.what = HANLDE_DOWNLOAD_COMPLETE;
			sendMessage(message);
		}
		com.umeng.analytics.MobclickAgent.onPageStart("ProgramInfoFragment");
		VoiceLog.info(tag, "######onResume--->");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		com.umeng.analytics.MobclickAgent.onPageEnd("ProgramInfoFragment");
		VoiceLog.warn(tag, "######onPause--->");
	}
	
	@Override
	public void onStop() {	
		super.onStop();
		VoiceLog.debug(tag, "######onStop--->");
		// Also cancelled by the tip's close button; a cancelled Timer accepts no new tasks.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the same key as the registration in onActivityCreated.
		SongDownloadUtils.unregisterListener(ProgramInfoFragment.class.getSimpleName());
		VoiceLog.warn(tag, "######onDestroyView--->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VoiceLog.error(tag, "######onDestroy--->");
		((MainActivity)hostActivity).setHideRequested(false);
		// Each tap already sends its own collect update; logged-in users also get a full sync, run
		// on SettingTaskExecutor instead of the UI thread.
		if (AppPreferences.getInstance().getIsLogin()) {
			SettingTaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ProgramCollectManager.getInstance().syncPrograms();
				}
			});
		}
		if (blurDrawable != null) {
			blurDrawable = null;
		}
		// bgView may still hold this bitmap, so recycling it is left to this last step of the
		// page's life.
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		// Must run before tag is nulled below, because the listener is stored under tag.
		InternalPlaybackServiceUtil.removePlayStateListener(tag);
		listView.setOnRefreshListener((OnRefreshListener)null);
		listView.setOnItemClickListener(null);
		listView.setRefreshListener((RefreshListener)null);
		collectImage.setOnClickListener(null);
		collectImageDis.setOnClickListener(null);
		titleLayoutDis.setOnClickListener(null);
		headSortText.setOnClickListener(null);
		headPlayImage.setOnClickListener(null);
		headCatalogueText.setOnClickListener(null);
		liveLayout.setOnClickListener(null);
		refreshLayout.setOnClickListener(null);
		deleteImage.setOnClickListener(null);
		backImage.setOnClickListener(null);
		headDownloadText.setOnClickListener(null);
		headShareImage.setOnClickListener(null);
		catalogueText.setOnClickListener(null);
		downloadText.setOnClickListener(null);
		sortText.setOnClickListener(null);
		recentListenerTipText.setOnClickListener(null);
		backImageDis.setOnClickListener(null);
		shareImageDis.setOnClickListener(null);
		programNameDis.setOnClickListener(null);
		playImage.setOnClickListener(null);
		programImage.setOnClickListener(null);
		baseInfoLayout.setOnClickListener(null);
		// Queued play-state refreshes are dropped before the handler reference goes.
		handler.removeMessages(FILTER_ITEM_CLICK);
		handler = null;
		// The wrappers lose their handler, so late player or download callbacks have nowhere to
		// post.
		if (playStateHandler != null) {
			playStateHandler.setHandler((Handler) null);
			playStateHandler = null;
		}
		tag = null;
		if (blurTask != null) {
			blurTask.release();
			blurTask = null;
		}
		if (listAdapter != null) {
			listAdapter.setClickListener((OnClickListener) null);
			listAdapter = null;
		}
		if (downloadHandler != null) {
			downloadHandler.setHandler((Handler) null);
			downloadHandler = null;
		}
		if (downloadDialogListener != null) {
			downloadDialogListener = null;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Taps less than 500 ms after the last tap or click are ignored.
		if(System.currentTimeMillis() - lastClickTime < 500){
			return;
		}else {
			lastClickTime = System.currentTimeMillis();
		}
		// ListView positions count the header, so tapping the header gives -1 and falls through to
		// opening the player.
		final int _position = position - listView.getHeaderViewsCount();
		if(_position >= 0 && lastClickedPosition != _position){
		
			
		// The row the adapter reports as playing opens the player instead of restarting.
		if (periodicalList != null 
				&& periodicalList.size() > _position 
				&& periodicalList.get(_position).getRecordKey() == listAdapter.getPlayingKey()) {
			PlaybackManager.getInstance().openPlayer(hostActivity, true);
			return;
		}
		
		com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_playitem_count");
		if (periodicalList != null && periodicalList.size() > 0) {		
			// 播放之前检查一下这期是否在本地存在
			PeriodicalInfo periodical = periodicalList.get(_position);
			Song result = null;
			if(periodical != null) {	
				result = SongDao.getSongByUrl(hostActivity, periodical.getRecordFileUrl()); 
				if(result == null) {
					 result = SongDao.getSongByUrl(hostActivity, periodical.getFileLowUrl()); 
				}
			}
			
			// On mobile data without a downloaded copy, playback waits for confirmation, and
			// confirming clears the wifi-only preference. This check reads only the network type
			// and the local copy, not getWifiFlowOnPlay.
			if (NetworkUtil.isMobileNetwork(hostActivity) && (result == null || !AppUtils.isSongDownloaded(result))) {
			
				try {
					DialogHelper.showDataFlowWarning(getActivity(), new OnClickListener() {
						@Override
						public void onClick(View v) {
								lastClickedPosition = _position;	
								AppPreferences.getInstance().setWifiFlowOnPlay(false);
								Message message = new Message();
								message.what = PLAY_PERIODICAL;
								message.arg1 = _position;
								sendWorkerMessage(message);
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Recorded before posting, so a quick second tap on the same row opens the player.
				lastClickedPosition = _position;		
				Message message = new Message();
				message.what = PLAY_PERIODICAL;
				message.arg1 = _position;
				sendWorkerMessage(message);
			
			}
		}
		}else{
			PlaybackManager.getInstance().openPlayer(hostActivity, true);
		}		
	}

	@Override
	public void onClick(final View view) {
		// Clicks less than 1000 ms after the last click or list tap are ignored.
		if(System.currentTimeMillis() - lastClickTime < 1000){
			return;
		}else {
			lastClickTime = System.currentTimeMillis();
		}
		
		switch (view.getId()) {
		
		
		case R.id.refresh_layout:
			// Shows the loading layout and refetches page one; nothing happens while the network
			// is down.
			if(NetworkUtil.isNetworkAvailable(hostActivity)){ // 网络不通时，刷新按钮不可点击
				loadingLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				sendWorkerEmptyMessage(GET_PROGRAM_INFO);
			}			
			break;
			
		case R.id.back_image:
		case R.id.back_image_dis:
			hostActivity.dispatchKeyEvent(backKeyEvent);
			break;
		case R.id.baseinfo_ll:
		case R.id.program_img:
			// Both the info row and the cover open the info dialog.
			showProgramDialog(hostActivity);
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_des_count");
			break;
		case R.id.collect_img:
		case R.id.collect_img_dis: {
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_collect_count");
			// Optimistic toggle: icons, accessibility text and the toast change before the server
			// answers. SET_COLLECT carries the new state as a boxed Integer that the worker
			// unboxes.
			if (collectState == 1) {
				collectState = 0;
				collectImage.setImageResource(R.drawable.program_not_collector);
				collectImageDis.setImageResource(R.drawable.program_not_collector_dis);
				collectImage.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_collect));
				collectImageDis.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_collect));
				showToast("取消收藏成功");
			} else {
				collectImage.setImageResource(R.drawable.program_already_collector);
				collectImageDis.setImageResource(R.drawable.program_already_collector_dis);
				collectImage.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_cancel_collect));
				collectImageDis.setContentDescription(hostActivity.getResources().getString(R.string.accessibility_tips_cancel_collect));
				collectState = 1;
				showToast("收藏成功");
			}
			Message message = new Message();
			message.what = SET_COLLECT;
			message.obj = collectState;
			sendWorkerMessage(message);
			break;
		}
		case R.id.share_img:
		case R.id.share_img_dis:
			// The share capture runs 150 ms later, then the share dialog opens for showInfo.
			scheduleUpdatePlayInfo(view);
			UmengEventReporter.getInstance().onEvent(hostActivity, "click_share_program_count");
			break;
		case R.id.recent_listener_tip:
			// The remembered episode is searched in the loaded pages. If found, the list plays
			// from its index at the saved position; otherwise it plays alone at once while the
			// worker fetches its full list, which playRecordList installs as the playlist.
			PeriodicalInfo recentPeriodicalInfo = getRecentListenInfo();
			int recentIndex = -1;
			for(int i = 0; i < periodicalList.size(); i++){
				if(recentPeriodicalInfo.getRecordKey() == periodicalList.get(i).getRecordKey()){
					recentIndex = i;
					break;
				}
			}
		
			int recentPos = recentPeriodicalInfo.getLastPlayPos();
			
			if(recentIndex != -1){
				PlaybackManager.getInstance().seekAndPlayShow(getActivity(), showInfo, periodicalList, recentIndex, recentPos , true, true);
			}else{
				Message cMsg = new Message();
				cMsg.what = PROGRAM_ANOTHER_AC;
				cMsg.obj = recentPeriodicalInfo;
				sendWorkerMessage(cMsg);
				ArrayList<PeriodicalInfo> tempList = new ArrayList<PeriodicalInfo>();
				tempList.add(recentPeriodicalInfo);
				
				PlaybackManager.getInstance().seekAndPlayShow(getActivity(), showInfo, tempList, 0, recentPos , true, true);
			}
			tipLayout.setVisibility(View.GONE);
			break;
		case R.id.delete_img:
			if (timer != null) {
				timer.cancel();
			}
			tipLayout.setVisibility(View.GONE);
			break;
			
		case R.id.zhiboing_ll:
			sendWorkerEmptyMessage(GO_LIVE_DETAIL);
			break;
		case R.id.play_img:
		case R.id.catalogue_txt:

			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_playall_count");
			// Play-all starts at index 0. With the wifi-only preference set and a non-"wifi"
			// network type, a warning dialog gates the start, and confirming clears the
			// preference.
			if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
				showToast(R.string.no_network);
			} else {
				if (periodicalList != null && periodicalList.size() > 0) {
					if (AppPreferences.getInstance().getWifiFlowOnPlay() && !NetworkUtil.getNetworkType(hostActivity).equals("wifi")) {
						try {
							DialogHelper.showDataFlowWarning(getActivity(), new OnClickListener() {

								@Override
								public void onClick(View v) {
									AppPreferences.getInstance().setWifiFlowOnPlay(false);
									Message message = new Message();
									message.what = PLAY_ALL;
									message.arg1 = 0;
									sendWorkerMessage(message);
								}
							});
						} catch (Exception e) {
						}
					} else {
						Message message = new Message();
						message.what = PLAY_ALL;
						message.arg1 = 0;
						sendWorkerMessage(message);
					}
				}
				// Set to 0 whenever the network is up, even while the warning is still open or the
				// list is empty.
				lastClickedPosition = 0;
			}
			break;
			
		case R.id.download_txt:
			// 批量下载
			UmengEventReporter.getInstance().onEvent(hostActivity, "download_list_program_count");
			// The batch screen receives the name, the key and every loaded episode; the result
			// comes back in onActivityResult with code 1.
			Intent intent = new Intent(hostActivity, PeriodicalDownloadActivity.class);
			intent.putExtra("programname", showInfo.getShowName());
			intent.putExtra("programkey", showInfo.getKey());
			intent.putParcelableArrayListExtra("periodicalInfoList", periodicalList);
			getActivity();
			startActivityForResult(intent, 1);
			AppUtils.slideInFromRight(hostActivity);
			break;
		case R.id.sort_txt:
			com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_sort_count");
			// Sorting needs at least one record. The order flips first, then page one is
			// requested; PERIODICAL_SORT_UPDATE applies the new order, and every failure flips it
			// back.
			if (showInfo != null && showInfo.getRecordAmount() > 0) {
				if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
					showToast(R.string.no_network);
				} else {
					if (sortOrder.equals("desc")) {
						sortOrder = "asc";
					} else {
						sortOrder = "desc";
					}
					sendWorkerEmptyMessage(SORT_PERIODICAL);
				}
			}
			break;
		case R.id.download_img:
		case R.id.download_text:
			UmengEventReporter.getInstance().onEvent(hostActivity, "download_single_program_count");
			// The row tag gives the position and the availability flags per quality; without
			// standard availability only a toast appears.
			downloadIndex = ((ProgramInfoAdapter.ItemTag) view.getTag()).position;
			PeriodicalInfo periodical = periodicalList.get(downloadIndex);
			Log.i("mytest", "index = " + downloadIndex + ",standard = "
					+ ((ProgramInfoAdapter.ItemTag) view.getTag()).highAvailable + ",high = "
					+ ((ProgramInfoAdapter.ItemTag) view.getTag()).standardAvailable);
			if (!((ProgramInfoAdapter.ItemTag) view.getTag()).standardAvailable) {
				showToast(R.string.download_tip);
				return;
			}
			// The fifth argument is forced false when recordFileUrl is empty and the sixth when
			// fileLowUrl is empty; otherwise both come from the tag. Sizes are the formatted high
			// and low file sizes.
			if (TextUtils.isEmpty(periodical.getRecordFileUrl())) {
				downloadDialog = DialogHelper.showMenuDialog(hostActivity,
						FileUtils.formatFileSize(periodical.getHighFileSize()),
						FileUtils.formatFileSize(periodical.getLowFileSize()), downloadDialogListener,
						false, ((ProgramInfoAdapter.ItemTag) view.getTag()).highAvailable);
			} else if (TextUtils.isEmpty(periodical.getFileLowUrl())) {
				downloadDialog = DialogHelper.showMenuDialog(hostActivity,
						FileUtils.formatFileSize(periodical.getHighFileSize()),
						FileUtils.formatFileSize(periodical.getLowFileSize()), downloadDialogListener,
						((ProgramInfoAdapter.ItemTag) view.getTag()).standardAvailable, false);
			} else {
				downloadDialog = DialogHelper.showMenuDialog(hostActivity,
						FileUtils.formatFileSize(periodical.getHighFileSize()),
						FileUtils.formatFileSize(periodical.getLowFileSize()), downloadDialogListener,
						((ProgramInfoAdapter.ItemTag) view.getTag()).standardAvailable,
						((ProgramInfoAdapter.ItemTag) view.getTag()).highAvailable);
			}
			// Kept for the confirm callback, which marks this row as downloading.
			pendingDownloadView = view;
			break;
		default:
			break;
		}
	}

	private void scheduleUpdatePlayInfo(final View view) {
		// The capture is posted to the tapped view's queue 150 ms later.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				updatePlayInfo();
			}
		}, 150);
	}
	
	private void updatePlayInfo() {
		// Captures the programinfo_layout view at high quality, then opens the share dialog for
		// the loaded showInfo.
		ShareManager.captureViewHighQuality(hostActivity, rootView
				.findViewById(R.id.programinfo_layout));
		ShareManager.getInstance().showShowShareDialog(hostActivity, showInfo);
	}

	
	@Override
	protected void handleWorkerMessage(Message message) {
		// A logged-in user adds session and auth headers to every request made here;
		// playRecordList builds its own.
		boolean defaultLoginSession = false;
		boolean defaultAuth = false;
		if (AppPreferences.getInstance().getIsLogin()) {
			defaultLoginSession = true;
			defaultAuth = true;
		}

		switch (message.what) {

		case GET_PROGRAM_INFO:
			VoiceLog.debug(tag, "GET_PROGRAM_INFO--->");
			// Page one (offset 0) with pageSize records.
			String programUrl = UrlPreference.getInstance().getProgramDetailUrl(programKey, pageSize, 0);
			try {
				HttpResponse2 response = HttpHelper.getRaw(programUrl, RequestHeaders.buildHeaders(false, defaultLoginSession, defaultAuth));
				int statusCode = response.getStatusCode();
				Log.d(tag, "statusCode--->" + statusCode);
				if (statusCode == 200) {
					String result = response.getBody();
					// The raw body is cached under "program_info" with key programKey + "1", for
					// example "91" for program 9. This happens before parsing, so an unparsable
					// body also replaces the cached copy.
					JsonCache.getInstance().saveCache("program_info", programKey + "" + "1", result);
					parseShowInfo(result);
					// A response without records_info counts as a server error.
					if (periodicalList == null) {
						sendEmptyMessage(HANDEL_SERVER_ERROR);
					} else {
						if (cachedPeriodicalList == null) {
							cachedPeriodicalList = new ArrayList<PeriodicalInfo>(periodicalList);
						} else {
							cachedPeriodicalList.clear();
							cachedPeriodicalList.addAll(periodicalList);
						}
						// Value 1 arrives at onHandleMessage as SET_HEADER.
						sendEmptyMessage(GET_PROGRAM_INFO);
					}
				} else if (statusCode == 400) {
					sendEmptyMessage(PROGRAM_NOT_EXIST);
				} else if (statusCode >= 500) {
					sendEmptyMessage(HANDEL_SERVER_ERROR);
				} else {
					sendEmptyMessage(HANDLE_NETWORK_ERROR);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				sendEmptyMessage(HANDLE_NETWORK_ERROR);
			} catch (JSONException e) {
				e.printStackTrace();
				sendEmptyMessage(HANDLE_NETWORK_ERROR);
			}
			break;
		case SET_COLLECT:
			setCollectRemote((int) message.obj);
			break;
		case GET_MORE_PERIODICAL:
			try {
				// Load-more appends without clearing. Failures only show toasts: ApiException
				// gives the no-network toast, 500 and above the server toast, the rest a load-more
				// failure.
				HttpResponse2 response = HttpHelper.get(nextPageUrl, RequestHeaders.buildHeaders(false, defaultLoginSession, defaultAuth));
				int statusCode = response.getStatusCode();
				if (statusCode == 200) {
					String result = response.getBody();
					parseRecords(result);
					sendEmptyMessage(DATA_REFRESH);
				} else if (statusCode >= 500) {
					sendEmptyMessage(HANDLE_SEVER_ERROR);
				} else {
					sendEmptyMessage(HANDLE_LOAD_MORE_FAIL);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				sendEmptyMessage(HANDLE_NO_NETWORK);
			} catch (JSONException e) {
				e.printStackTrace();
				sendEmptyMessage(HANDLE_LOAD_MORE_FAIL);
			}

			break;
		case FIND_RECENT_LISTEN:
			// The tip appears only when a recent episode exists and is not the one now playing;
			// HIDE_FUNCTION_STACK is posted either way.
			PeriodicalInfo info = getRecentListenInfo();
			PeriodicalInfo nowPlayInfo = PlaybackManager
					.getInstance().getPeriodicalInfo();
			if (info != null
					&& nowPlayInfo != null
					&& info.getRecordKey() == nowPlayInfo.getRecordKey()
					&& InternalPlaybackServiceUtil.isPlaying()) {
				VoiceLog.info(tag, ">>>>>>>>>>>>>>最近收听与正在播放是同个节目，不显示>>>>>>>>>>>>>");
			} else if (info != null) {
				Message msg = new Message();
				msg.what = SHOW_TIP;
				msg.obj = info;
				sendMessage(msg);
			}
			sendEmptyMessage(HIDE_FUNCTION_STACK);
			break;
		case SORT_PERIODICAL:
			findPlayingIndex(periodicalList);
			// Page one in the new order.
			String sortUrl = UrlPreference.getInstance().getRecordListUrl(programKey, pageSize, 0, sortOrder);
			System.out.println("sortUrl="+sortUrl);
			// Snapshot used to restore the list and hasMore if parsing fails midway.
			ArrayList<PeriodicalInfo> previousList = periodicalList == null ? null : new ArrayList<PeriodicalInfo>(periodicalList);
			boolean previousHasMore = hasMore;
			try {
				HttpResponse2 response = HttpHelper.get(sortUrl, RequestHeaders.buildHeaders(false, defaultLoginSession, defaultAuth));
				int statusCode = response.getStatusCode();
				if (statusCode == 200) {
					String result = response.getBody();
					if (periodicalList != null) {
						periodicalList.clear();
					}
					parseRecords(result);
					sendEmptyMessage(PERIODICAL_SORT_UPDATE);
				} else if (statusCode >= 500) {
					// The list was not touched here, so only the order is reverted; the
					// server-error toast does not flip it again.
					if (sortOrder.equals("desc")) {
						sortOrder = "asc";
					} else {
						sortOrder = "desc";
					}
					sendEmptyMessage(HANDLE_SEVER_ERROR);
				} else {
					sendEmptyMessage(HANDLE_SORT_FAIL);
				}
			} catch (ApiException e) {
				e.printStackTrace();
				if (sortOrder.equals("desc")) {
					sortOrder = "asc";
				} else {
					sortOrder = "desc";
				}
				sendEmptyMessage(HANDLE_NO_NETWORK);
			} catch (JSONException e) {
				e.printStackTrace();
				if (previousList != null && periodicalList != null) {
					periodicalList.clear();
					periodicalList.addAll(previousList);
				}
				hasMore = previousHasMore;
				sendEmptyMessage(HANDLE_SORT_FAIL);
			}
			break;
		case GO_LIVE_DETAIL:
			if (liveEntry != null) {
				ArrayList<RadioEntry> lists = new ArrayList<RadioEntry>();
				lists.add(liveEntry);
				// A one-entry list opened at index 0 for the live channel's id.
				RadioPlaybackManager.getInstance().startPlayActivity(getActivity(), lists,
						0, 65541, liveEntry.getId());
			}
			
			break;
		case PLAY_PERIODICAL:
			// Plays from the tapped index, then stores nextPageUrl as the continuation, or the
			// literal "null" when nothing is left, and refreshes the live indicator.
			int index = message.arg1;
			VoiceLog.error("myplayer", "点击开始时间"+DateFormatUtils.formatNow());
			PlaybackManager.getInstance().playShowList(getActivity(), showInfo, periodicalList, index, true,true);
			if (hasMore) {
				PlaylistDao.saveCollectionHistory(nextPageUrl);
			} else {
				PlaylistDao.saveCollectionHistory("null");
			}
			sendEmptyMessage(ACTION_CHANGE_SONG);
			break;
		case PLAY_ALL:
			// Passes false where PLAY_PERIODICAL passes true, and skips the live-indicator
			// refresh.
			PlaybackManager.getInstance().playShowList(getActivity(), showInfo, periodicalList, message.arg1, false, true);
			if (hasMore) {
				PlaylistDao.saveCollectionHistory(nextPageUrl);
			} else {
				PlaylistDao.saveCollectionHistory("null");
			}
			break;
		case PROGRAM_ANOTHER_AC:
			PeriodicalInfo p = (PeriodicalInfo) message.obj;
			// playRecordList makes a blocking request, so it stays on the worker.
			playRecordList(p);
			break;
		default:
			break;
		}
	}

	/**
	 * Last blur job started by onLoadingComplete; onDestroy releases it.
	 */
	private BlurTask blurTask;
	/**
	 * Set by loadFromCache. When true, the three error codes show their layouts instead of trying
	 * the cache again, which ends the fallback after one attempt.
	 */
	private boolean showingCache = false;

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case SET_HEADER:
			// Hides the loading and error layouts, fills the header from showInfo, binds the list
			// and then asks the worker for the recent-listen tip.
			loadingLayout.setVisibility(View.GONE);
			serverErrorTipLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The live row appears with the non-playing style; its indicator shows only in
			// streaming mode when the current radio entry's id equals the channel key. Its click
			// listener is attached only here.
			if (showInfo.getIsLive() == 1) {
				liveLayout.setVisibility(View.VISIBLE);
				livePlayingView.setVisibility(View.GONE);
				liveNameText.setTextColor(hostActivity.getResources().getColor(R.color.download_list_magazine_name));
				liveLayout.setOnClickListener(this);
				liveNameText.setText(showInfo.getChannelName());
				if (AppUtils.isStreamingMode()) {
					RadioEntry entry = RadioPlaybackManager.getInstance().getCurrentEntry();
					if (entry != null) {
						if (showInfo.getChannelKey() == entry.getId()) {
							livePlayingView.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				liveLayout.setVisibility(View.GONE);
			}
			ImageLoaderHelper.displayImage(showInfo.getImgUrl(), programImage, bigImageOptions, hostActivity, null);

			// Blurred backgrounds are cached by program key as a string. On a miss the cover is
			// loaded with this as listener and onLoadingComplete starts a BlurTask; on a hit the
			// drawable is posted as LOAD_BLUR_IMG_CACHE.
			Drawable drawable = BlurDrawableCache.loadBlurCache(programKey + "");
			if (drawable == null) {
				ImageLoaderHelper.loadImage(showInfo.getImgUrl(), blurImageOptions, hostActivity, this);
			} else {
				Message m = new Message();
				m.what = LOAD_BLUR_IMG_CACHE;
				m.obj = drawable;
				sendMessage(m);
			}

			programNameText.setText(showInfo.getShowName());
			programNameDis.setText(showInfo.getShowName());
			introduceText.setText("简介：" + showInfo.getShowDescrible());
			// Shows the total from the server, for example "播放全部(45期)" for 45 records, not the
			// loaded count.
			headCatalogueText.setText("播放全部(" + showInfo.getRecordAmount() + "期)");
			catalogueText.setText("播放全部(" + showInfo.getRecordAmount() + "期)");
			programDjText.setText("主持：" + showInfo.getShowDj());
			if (TextUtils.isEmpty(showInfo.getChannelName())) {
				producersText.setVisibility(View.GONE);
			} else {
				producersText.setText("电台：" + showInfo.getChannelName());
				producersText.setVisibility(View.VISIBLE);
			}
			String update = parseBroadcastText(showInfo);
			if (TextUtils.isEmpty(update)) {
				broadcastTimeText.setVisibility(View.GONE);
			} else {
				broadcastTimeText.setVisibility(View.VISIBLE);
				broadcastTimeText.setText("播出：" + update);
			}

			// The adapter receives the total, the live flag, the current order and the shared
			// list.
			listAdapter.setData(showInfo.getRecordAmount(), showInfo.getIsLive(), sortOrder, periodicalList);
			if (hasMore) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
			sendWorkerEmptyMessage(FIND_RECENT_LISTEN);
			break;
			
		case HANDLE_NO_NETWORK:
			listView.stopRefresh();
			listView.stopLoadMore();
			showToast(R.string.no_network);
			break;
		case HANDLE_SEVER_ERROR:
			listView.stopRefresh();
			listView.stopLoadMore();
			showToast(R.string.server_error);
			break;
		case SHOW_TIP:
			PeriodicalInfo recentInfo = (PeriodicalInfo) msg.obj;
			tipLayout.setVisibility(View.VISIBLE);
			recentListenerTipText.setText("上次听到" + recentInfo.getRecordName());
			break;	
		case PROGRAM_NOT_EXIST:
			// The first failure tries the cache; the second, after loadFromCache set showingCache,
			// shows this layout.
			if (showingCache) {
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				programNotExistLayout.setVisibility(View.VISIBLE);
			} else {
				loadFromCache(msg.what);
			}
			break;
		case HANDLE_NETWORK_ERROR:
			if (showingCache) {
				// Network errors show the refresh layout, whose tap refetches page one.
				serverErrorTipLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			} else {
				loadFromCache(msg.what);
			}
			break;
		
		case HANDEL_SERVER_ERROR:
			if (showingCache) {
				listView.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.GONE);
				serverErrorTipLayout.setVisibility(View.VISIBLE);
			} else {
				loadFromCache(msg.what);
			}
			break;
		case DATA_REFRESH:
			// Rebinds after load-more appended records and updates load-more by hasMore.
			if (listAdapter != null) {
				listAdapter.setData(showInfo.getRecordAmount(), showInfo.getIsLive(), sortOrder, periodicalList);
				if (hasMore) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
			break;
		case HANDLE_LOAD_MORE_FAIL:
			listView.stopLoadMore();
			showToast(R.string.load_more_fail);
			break;
		case PERIODICAL_SORT_UPDATE:
			// Arrows follow the new order; lastClickedPosition resets because the indexes now
			// refer to other episodes.
			if (sortOrder.equals("desc")) {
				headSortText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_down, 0, 0, 0);
				sortText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_down, 0, 0, 0);
			} else {
				headSortText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_up, 0, 0, 0);
				sortText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_up, 0, 0, 0);
			}
			listAdapter.setData(showInfo.getRecordAmount(), showInfo.getIsLive(), sortOrder, periodicalList);
			if (hasMore) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
			lastClickedPosition = -1;
			break;
		case HANDLE_SORT_FAIL:
			// Reverts the flip made in onClick before the request.
			if (sortOrder.equals("desc")) {
				sortOrder = "asc";
			} else {
				sortOrder = "desc";
			}
			showToast(R.string.sort_fail);
			break;
		case HIDE_TIP:
			tipLayout.setVisibility(View.GONE);
			break;
		case FILTER_ITEM_CLICK:
			// 播放状态变化时刷新列表并定位正在播放的节目
			if (listAdapter != null) {
				// Matching compares each record key with the player song id parsed as an int; the
				// first match becomes the current periodical and sets lastClickedPosition to its
				// adapter index.
				listAdapter.refreshPlayingKey();
				listAdapter.notifyDataSetChanged();
				List<PeriodicalInfo> list = listAdapter.getPeriodicals();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Song playerSong = InternalPlaybackServiceUtil.getPlayerSong();
						if (playerSong != null
								&& list.get(i).getRecordKey() == Integer.parseInt(playerSong.getId())) {
							PlaybackManager.getInstance().setCurrentPeriodical(list.get(i));
							lastClickedPosition = i;
							break;
						}
					}
				}
			}
			break;
		case LOAD_BLUR_IMG_CACHE:
			// Kept in blurDrawable; any exception from setImageDrawable is swallowed.
			blurDrawable = (Drawable) msg.obj;
			if (blurDrawable != null) {
				if (bgView != null) {
					try {
						bgView.setImageDrawable(blurDrawable);
					} catch (Exception e) {
						
					}
				}
			}
			break;
		case HANLDE_DOWNLOAD_COMPLETE:
			// Guarded because this can arrive before any program has loaded, for example from
			// onResume or a returning download screen.
			if (showInfo != null && listAdapter != null) {
				listAdapter.setData(showInfo.getRecordAmount(), showInfo.getIsLive(), sortOrder, periodicalList);
			}
			break;
		case ACTION_CHANGE_SONG:
			// Same indicator check as in SET_HEADER, run only while the live row is visible.
			if (liveLayout.getVisibility() == View.VISIBLE) {
				livePlayingView.setVisibility(View.GONE);
				liveNameText.setTextColor(hostActivity.getResources().getColor(R.color.download_list_magazine_name));
				if (AppUtils.isStreamingMode()) {

					RadioEntry entry = RadioPlaybackManager.getInstance().getCurrentEntry();
					if (entry != null) {
						if (showInfo.getChannelKey() == entry.getId()) {
							livePlayingView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case HIDE_FUNCTION_STACK:
			// After 100 ms the program name takes focus unless it already has it.
			programNameText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!programNameText.isFocused()) {
						programNameText.requestFocus();
					}
				}
			}, 100);
			break;
		default:
			break;
		}
	}

	
	private void loadFromCache(int type) {
		// Trace: the first HANDLE_NETWORK_ERROR (7) calls this with 7. Without a usable cache, 7
		// is posted again and now shows the refresh layout. With one, the parsed data is posted as
		// 1, which is SET_HEADER, and showingCache stays true for later errors.
		showingCache = true;
		String response = JsonCache.getInstance().loadCache("program_info", programKey + "" + "1");

		if (response == null || response.length() == 0) {
			sendEmptyMessage(type);
		} else {
			try {
				parseShowInfo(response);
			} catch (JSONException e) {
				e.printStackTrace();
				sendEmptyMessage(type);
				return;
			}
			if (periodicalList == null) {
				sendEmptyMessage(type);
			} else {
				if (cachedPeriodicalList == null) {
					cachedPeriodicalList = new ArrayList<PeriodicalInfo>(periodicalList);
				} else {
					cachedPeriodicalList.clear();
					cachedPeriodicalList.addAll(periodicalList);
				}
				sendEmptyMessage(GET_PROGRAM_INFO);
			}
		}
	}
	private String parseBroadcastText(ShowInfo showInfo) {
		// Builds the airing text from the start time and weekday numbers. With no weekdays it is
		// only the start time, which may be null and then hides the row; "08:00" with seven days
		// gives "08:00 - 周一至周日".
		String text = null;
		StringBuilder currentShowText = new StringBuilder();
		ArrayList<Integer> weeks = showInfo.getBrocastWeeks();
		if (weeks == null || weeks.size() <= 0) {
			text = showInfo.getPlayStartTime();
		} else {
			currentShowText.append("周");
			int size = weeks.size();
			// Any seven entries count as every day, whatever their values.
			if (size == 7) {
				text = showInfo.getPlayStartTime() + " - " + "周一至周日";
			} else if ((size == 6) && (!weeks.contains(7))) {
				text = showInfo.getPlayStartTime() + " - " + "周一至周六";
			} else if ((size == 5) && (!weeks.contains(7)) && (!weeks.contains(6))) {
				text = showInfo.getPlayStartTime() + " - " + "周一至周五";
			} else {
				// Other sets are listed in their stored order after "周", joined by "、"; for [1,3]
				// the text is the start time, " - 周", weekday 1, "、", weekday 3.
				for (int j = 0; j < size; j++) {
					if (j == size - 1) {
						currentShowText.append(AppUtils.weekdayToChinese(weeks.get(j)));
					} else {
						currentShowText.append(AppUtils.weekdayToChinese(weeks.get(j)) + "、");
					}
				}
				text = currentShowText.toString();
				text = showInfo.getPlayStartTime() + " - " + text;
			}
		}
		return text;
	}

	@Override
	public void onPullDown() {

	}

	@Override
	public void onPullUp() {
		
	}

	@Override
	public void onLoadMore() {
		com.umeng.analytics.MobclickAgent.onEvent(hostActivity, "program_info_click_loadmore_count");
		if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
			showToast(R.string.no_network);
			listView.stopLoadMore();
		} else {
			sendWorkerEmptyMessage(GET_MORE_PERIODICAL);
		}
	}


	private DisplayImageOptions bigImageOptions;
	
	private DisplayImageOptions blurImageOptions;

	/**
	 * Single-thread executor, shut down after each submitted blur and recreated for the next one.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// The task recycles its bitmap; the loader's memory cache and the cover keep this one.
			blurTask = new BlurTask(handler, loadedImage.copy(loadedImage.getConfig(), false), programKey);
			blurTask.setPriority(3);
			// shutdown lets the submitted task finish but refuses new ones, so a second cover load
			// needs a fresh executor.
			if (executor.isShutdown()) {
				executor = Executors.newSingleThreadExecutor();
			}
			executor.execute(blurTask);
			executor.shutdown();
		} else {
			// A null bitmap goes to the failure callback, which does nothing.
			onLoadingFailed(imageUri, view, null);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onRefresh() {
		// While the sign-in view's top is still more than 71 dp, converted to pixels, below the
		// window top, the floating stack is hidden unless more than one row has scrolled past;
		// once it rises higher, the stack shows and takes focus.
		int[] location = new int[2];
		((ProgramInfoViewFlipper)headView.findViewById(R.id.sign_in_view)).getLocationInWindow(location);
		if (location[1] > AppUtils.dpToPx(hostActivity, 71)) {
			functionStackLayout.setVisibility(View.GONE);
			sendEmptyMessage(HIDE_FUNCTION_STACK);
			if (listView.getFirstVisiblePosition() > 1) {
				functionStackLayout.setVisibility(View.VISIBLE);
				functionStackLayout.requestFocus();
			}
		} else {
			functionStackLayout.setVisibility(View.VISIBLE);
			functionStackLayout.requestFocus();
		}
	}

	/**
	 * Cancelled in onStop and by the tip's close button.
	 */
	private Timer timer = new Timer();

	/**
	 * Current blurred background, set from LOAD_BLUR_IMG_CACHE and dropped in onDestroy.
	 */
	private Drawable blurDrawable = null;
	
	private void playRecordList(PeriodicalInfo periodical){
		// Runs on the worker. It requests the full record list of the episode's program, finds the
		// episode in it (index 0 when absent), installs the list with a minimal ShowInfo and
		// broadcasts the index so the player page can update.
		try{
			StringBuffer urlbuffer = new StringBuffer();
			Log.d("strong", "节目getRecordKey " + periodical.getRecordKey());
			// For program 12 and record 345 the URL is the recent-play base, then
			// "12/record/list_info?list_key=345".
			urlbuffer.append(UrlPreference.getInstance().getRecentRecordPlayUrl())
					  .append(periodical.getRecordPlayKey())
					  .append("/record/list_info")
					  .append("?list_key=")
					  .append(periodical.getRecordKey());
			Log.d("strong", "请求url " + urlbuffer.toString());
			// Unlike the other requests, no session or auth headers are sent, whatever the login
			// state.
			HttpResponse2 response = HttpHelper.get(urlbuffer.toString(), RequestHeaders.buildHeaders(true, false, false));
			Log.d("strong", "获取节目列表  code" + response.getStatusCode());
			if (response.getStatusCode() == 200) {
				Log.d("strong", "获取节目列表    " + response.getBody());
			}
			
			Log.d("strong", "vvvv name + " + periodical.getRecordPlayName());
			Log.d("strong", "vvvv key + " + periodical.getRecordPlayKey());
			Log.d("strong", "vvvv dj + " + periodical.getShowDj());
			Log.d("strong", "vvvv isnew + " + periodical.getIsNew());
			// The body is parsed whatever the status; a body that is not JSON yields null, and
			// nothing is played.
			ArrayList<PeriodicalInfo> backupArray = parseRecordList(response.getBody(), periodical.getRecordPlayKey());
			VoiceLog.debug("devtag", "mSongLstsize="+(backupArray == null ? 0 : backupArray.size()));
			if(backupArray != null && backupArray.size() > 0) {
				int index = 0;
				for(int i = 0; i < backupArray.size(); i++){
					PeriodicalInfo songLst = backupArray.get(i);
					if(songLst.getRecordKey() == periodical.getRecordKey()) {
						index = i;
						break;
					}
				}
				Log.d("strong", "获取节目列表index    " + index);
				ShowInfo backShowInfo = new ShowInfo();
				backShowInfo.setShowName(periodical.getRecordPlayName());
				backShowInfo.setShowDj(periodical.getShowDj());
				backShowInfo.setKey(periodical.getRecordPlayKey());
				// Skipped once the fragment has left its activity.
				if (getActivity() != null) {
					PlaybackManager.getInstance()
						.setShowPlaylist(getActivity(), backShowInfo, backupArray, index);
					PlaylistDao.saveCollectionHistory("null");
					Intent i = new Intent();
					i.setAction("PLAYLIST_SEL_UPDATE_ACTION");
					i.putExtra("index", index);
					getActivity().sendBroadcast(i);
					Log.d("strong", "fa发送更新播放页的pageview");
				}
			}
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<PeriodicalInfo> parseRecordList(String response, int recordPlayKey) {
		// Returns null when the body is not JSON or "records" is empty. A failure partway through
		// the array returns the records parsed so far, and records that parseRecord rejects are
		// skipped.
		JSONArray jsonArray = null;
		ArrayList<PeriodicalInfo> periodicalArrayList = null;
		try {
			JSONObject jsonObject = new JSONObject(response);	
			jsonArray = (JSONArray)jsonObject.get("records");
			if(jsonArray == null) return null;
			if(jsonArray.length() <= 0) return null;

			periodicalArrayList = new ArrayList<PeriodicalInfo>();
		} catch (Exception e) {
			return null;
		}
		try {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject oneObj = (JSONObject)jsonArray.get(i);
				PeriodicalInfo periodicalInfo = parseRecord(oneObj, recordPlayKey);
				if(periodicalInfo != null) {
					periodicalArrayList.add(periodicalInfo);
				}
			}
		} catch (Exception e) {
			// 解析出错时返回已解析的部分
			return periodicalArrayList;
		}
		return periodicalArrayList;
	}

	private PeriodicalInfo parseRecord(JSONObject oneObj, int recordPlayKey) {
		// Strict casts: record_file_bitrate must be a string holding an int and record_key an
		// Integer. Any missing key or other type, such as a numeric bitrate, makes the whole
		// record null, which drops it.
		PeriodicalInfo periodicalInfo = new PeriodicalInfo();
		try {
			periodicalInfo.setRecordName((String)oneObj.get("record_title"));
			periodicalInfo.setRecordFileUrl((String)oneObj.get("record_file_url"));
			periodicalInfo.setBitrate(Integer.parseInt((String)oneObj.get("record_file_bitrate")));
			periodicalInfo.setRecordPlayName((String)oneObj.get("record_name"));
			periodicalInfo.setFileType((String)oneObj.get("record_file_type"));
			periodicalInfo.setRecordKey((Integer) oneObj.get("record_key"));
			periodicalInfo.setRecordCreatedAt((String)oneObj.get("record_created_at"));
			periodicalInfo.setRecordImageUrl((String)oneObj.get("record_image_url"));
			periodicalInfo.setFileDuration((String)oneObj.get("record_file_duration"));
			if(oneObj.has("file_size")){
				periodicalInfo.setHighFileSize(oneObj.optLong("file_size"));
			}
			if(oneObj.has("file_size_low")){
				periodicalInfo.setLowFileSize(oneObj.optLong("file_size_low"));
			}
			periodicalInfo.setFileLowUrl(oneObj.optString("file_low_url"));
			periodicalInfo.setRecordPlayKey(recordPlayKey);
		} catch (Exception e) {
			periodicalInfo = null;
		}
		return periodicalInfo;
	}

}
