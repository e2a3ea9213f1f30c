/*
 * Screen where the user picks periodicals of one program to download. onCreate reads the list,
 * program name and key from intent extras, registers a download listener and posts message 1.
 * Message 1 builds the PeriodicalAdapter and disables select-all when every row is already
 * downloaded. The title-bar text opens a quality dialog showing the adapter's totals, and its
 * button builds songs for the selected positions and queues them. Message 21 then clears the
 * selection and totals and marks the queued rows as downloaded. Select-all and row taps both edit
 * the adapter's one selection list.
 */
package com.zaltatro.fm.programinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.internalplayer.player.PeriodicalInfo;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.play.playback.PlaybackManager;
import com.zaltatro.fm.songdownload.SongDownloadUtils;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.DownloadQualityDialog;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.device.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 程序期刊下载界面
 */
public class PeriodicalDownloadActivity extends FmBaseCommonTitleFragmentActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Key under which the download listener is registered and later unregistered.
     */
    private String TAG = PeriodicalDownloadActivity.class.getSimpleName();
    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;
    private PullRefreshListViewTwo listView;
    private View headerView;
    private CheckBox selectAllCheckBox;
    /**
     * Adapter positions index into this list too, since the adapter copies it in the same order.
     */
    private ArrayList<PeriodicalInfo> periodicalInfos;
    private String programName;
    /**
     * Stays 0 when the intent lacks the extra.
     */
    private int programKey;
    private PeriodicalAdapter adapter;
    private DownloadQualityDialog downloadDialog;
    /** 记录已下载的id */
    private Set<Integer> downloadedIds = new HashSet<Integer>();
    private SongDownloadMessageListener downloadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.periodical_download_layout);

        // Must follow setContentView, since the views are looked up in that layout.
        initViews();

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("periodicalInfoList")) {
            periodicalInfos = intent.getParcelableArrayListExtra("periodicalInfoList");
        }
        if (intent != null && intent.hasExtra("programname")) {
            programName = intent.getStringExtra("programname");
        }
        if (intent != null && intent.hasExtra("programkey")) {
            programKey = intent.getIntExtra("programkey", -1);
        }

        // The listener posts to this activity's handler; onDestroy unregisters it by TAG and
        // detaches the handler.
        downloadCallback = new SongDownloadMessageListener(handler);
        SongDownloadUtils.registerListener(TAG, downloadCallback);
        // The caller receives RESULT_FIRST_USER unless a later setResult changes it.
        setResult(Activity.RESULT_FIRST_USER);
        // Adapter setup runs later, from message 1 on the handler, not inline.
        sendEmptyMessage(1);
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.common_title_back_image);
        titleText = (TextView) findViewById(R.id.common_title_txt);

        rightText = (TextView) findViewById(R.id.commen_right_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("下载");

        listView = (PullRefreshListViewTwo) findViewById(R.id.list);
        // The header carries the select-all box and is added above the rows.
        headerView = LayoutInflater.from(this).inflate(R.layout.periodical_download_top_layout, null);
        selectAllCheckBox=(CheckBox)headerView.findViewById(R.id.check_box_top);
        listView.addHeaderView(headerView);
        listView.setHeaderEnabled(false);
        listView.setFooterShown(false);
        
        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // Tapping the header toggles the box through performClick, which fires onCheckedChanged.
        headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllCheckBox.performClick();
			}
		});
        selectAllCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (programName != null) {
                titleText.setText(programName);
            }
            if (periodicalInfos != null) {
                adapter = new PeriodicalAdapter(this, programKey, selectAllCheckBox);
                listView.setAdapter(adapter);
                adapter.setPeriodicals(periodicalInfos);
            }
            // Select-all is disabled only when every row's record key is among the downloaded ids;
            // the size test skips the loop when there are fewer ids than rows. Example: 3 rows
            // whose keys are all in a set of 4 ids disables it.
            if(adapter!=null){
            	Set<Integer> ids=adapter.getDownloadedIds();
            	if(ids!=null && ids.size()>=periodicalInfos.size()){
            		boolean needEnabled=false;
            		for(int i=0;i<periodicalInfos.size();i++){
            			 if(!ids.contains(periodicalInfos.get(i).getRecordKey())){
            				 needEnabled=true;
            				 break;
            			 }
            		}
            		if(!needEnabled){
            			selectAllCheckBox.setEnabled(false);
            		}
            	}
            }
            break;
        case  21:
        	// Clears the selection in place and zeroes both totals, then replaces the adapter's
        	// ids with downloadedIds, which the download button built from the adapter's ids plus
        	// every queued key, so those rows render disabled.
        	List<Integer> seletedPostions=adapter.getSelectedPositions();
            seletedPostions.clear();
            adapter.setSelectedPositions(seletedPostions);
            adapter.setTotalHighSize(0);
            adapter.setTotalLowSize(0);
            if(downloadedIds!=null){
            	adapter.setDownloadedIds(downloadedIds);
            }
            adapter.notifyDataSetChanged();
            // A select-all still checked at this point is disabled rather than unchecked.
            if(selectAllCheckBox.isChecked()){
            	selectAllCheckBox.setEnabled(false);
            }
        	break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_title_back_image:
            finish();
            AppUtils.slideOutToRight(PeriodicalDownloadActivity.this);
            break;
        case R.id.commen_right_text:
            // With nothing selected a toast is shown instead; the dialog lists the high total
            // first, then the low total.
            if (adapter != null && adapter.getSelectedPositions().size() > 0) {
                downloadDialog = DialogHelper.showMenuDialog(PeriodicalDownloadActivity.this,
                        "共" + FileUtils.formatFileSize(adapter.getTotalHighSize()),
                        "共" + FileUtils.formatFileSize(adapter.getTotalLowSize()),
                        downloadClickListener, true, true);
            } else {
                this.showToast("请选择要下载的期刊");
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        AppUtils.slideOutToRight(PeriodicalDownloadActivity.this);
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            if (downloadDialog != null){
                downloadDialog.dismiss();
            }
            boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(PeriodicalDownloadActivity.this);
            if (isNetworkAvailable) {
                // Quality stays 0 without a dialog; 1 reports the high-quality event, any other
                // value the standard one.
                int quality = 0;
                if (downloadDialog != null) {
                    quality = downloadDialog.getQuality();
                }

                if (quality == 1) {
                    UmengEventReporter.getInstance().onEvent(
                            PeriodicalDownloadActivity.this, "download_high_program_count");
                } else {
                    UmengEventReporter.getInstance().onEvent(
                            PeriodicalDownloadActivity.this, "download_standard_program_count");
                }

                List<Integer> seletedPostions=adapter.getSelectedPositions();
                ArrayList<Song> songs=new ArrayList<Song>();
                // Rebuilt as the adapter's ids plus every key queued below, for message 21 to
                // apply.
                downloadedIds.clear();
                downloadedIds.addAll(adapter.getDownloadedIds());
                if(periodicalInfos != null && periodicalInfos.size()>0){
                	// Selected positions index periodicalInfos directly; they count rows from 0
                	// and exclude the header.
                	for(int i:seletedPostions){
                		PeriodicalInfo info=periodicalInfos.get(i);
                		Song song=PlaybackManager.getInstance().buildSongWithQuality(info, quality);
                		songs.add(song);
                		downloadedIds.add(info.getRecordKey());
                	}
                	SongDownloadUtils.downloadSongs(songs);
                	if(downloadCallback!=null){
                		downloadCallback.setNotifyPending(true);
                	}
                }
            } else {
                showToast(R.string.no_network);
            }

        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning select-all on selects every row whose record key is not downloaded and sums both
        // totals. Turning it off leaves the selection empty and both totals at 0. As for a row tap,
        // a zero size counts as the other quality's size.
        if (adapter != null && periodicalInfos != null && periodicalInfos.size() > 0) {
            List<Integer> seletedPostions=adapter.getSelectedPositions();
            long size = 0, sizeLow = 0;
            seletedPostions.clear();
            Set<Integer> downloadIds=adapter.getDownloadedIds();
            adapter.setTotalHighSize(0);
            adapter.setTotalLowSize(0);
            if (isChecked) {
            	int len= periodicalInfos.size();
                for (int i=0;i<len;i++) {
                	if(downloadIds==null || !downloadIds.contains(periodicalInfos.get(i).getRecordKey())){
                		seletedPostions.add(i);
                		PeriodicalInfo periodicalInfo=periodicalInfos.get(i);
	                    // Example: high 0, low 200 adds 200 to both sums; high 500, low 200 adds
	                    // 500 and 200.
	                    size += periodicalInfo.getHighFileSize() == 0 ? periodicalInfo.getLowFileSize() : periodicalInfo.getHighFileSize();
	                    sizeLow += periodicalInfo.getLowFileSize() == 0 ? periodicalInfo.getHighFileSize() : periodicalInfo.getLowFileSize();
                	}
                }
            }
            // With the box unchecked both sums stay 0, so the totals are reset.
            adapter.setTotalLowSize(sizeLow);
            adapter.setTotalHighSize(size);
            adapter.notifyDataSetChanged();
        }
    }
    /**
	 * 重置全选按钮的状态
	 */
	public void resetSelectAll() {
		// Detaching the listener first keeps the uncheck from running onCheckedChanged, which
		// would clear the selection the adapter just edited.
		if (selectAllCheckBox != null && selectAllCheckBox.isChecked()) {
			selectAllCheckBox.setOnCheckedChangeListener(null);
			selectAllCheckBox.setChecked(false);
			selectAllCheckBox.setOnCheckedChangeListener(this);
		}
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Unregistering and dropping the handler stop download callbacks from posting to this
	        // finished screen.
	        SongDownloadUtils.unregisterListener(TAG);
	        if(downloadCallback!=null){
	        	downloadCallback.setHandler(null);
	        	downloadCallback=null;
	        }
	    }
}
