/*
 * Standalone multi-select delete screen for the songs of one program; it does not use
 * DownloadDeleteBaseActivity. initData reads the program ("info"), its song list ("list") and a
 * sort flag ("sort", default true) from the intent, shows the empty view when no list is given,
 * and sets the sort icon. Item clicks flip Song.isChecked and update a running count and size. The
 * sort label reverses the list in place and swaps its icon. Delete posts worker message 2000. The
 * worker calls DownloadManager.deleteSongsAndReload, and the UI-side handler refills songs, resets
 * the counters, broadcasts a refresh and closes the screen when no songs remain.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.Collections;
import java.util.List;

/**
 * 批量删除下载的内容.
 */
public class DownloadProgramListDeleteActivity extends FmBaseCommonTitleFragmentActivity {

    private DownloadManager manager;
    private TextView fileCountText, selectedCountText;
    private Button deleteButton;
    private PullRefreshListViewTwo listView;
    private View loadingView;
    private View emptyView;
    private TextView sortTextView;
    private ImageView tipImage;
    private DownloadProgramListAdapter adapter;
    private List<Song> songs;
    private ChannelItem programInfo;
    /**
     * These totals are kept from click deltas alone, without a per-item selection map.
     */
    private long selectedSize;
    private int selectedCount;
    private Drawable sortDownIcon;
    private Drawable sortUpIcon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_program_list_delete);
        // initData uses the views found in initViews, and bindListeners relies on the data and
        // adapter set up in initData.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        listView = (PullRefreshListViewTwo) findViewById(R.id.activity_program_list_delete_listview);
        loadingView = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_layout);
        deleteButton = (Button) findViewById(R.id.download_delete_popup_button_delete);
        fileCountText = (TextView) findViewById(R.id.activity_program_list_delete_textview_file_count);
        selectedCountText = (TextView) findViewById(R.id.download_delete_popup_textview_count);
        tipImage = (ImageView) findViewById(R.id.tip_img);
        sortTextView = (TextView) findViewById(R.id.activity_program_list_delete_textview_sort);
    }

    private void initData() {
        Intent intent = getIntent();
        // programInfo must be present: getTitle is called on it directly, and its type scopes the
        // delete.
        programInfo = (ChannelItem) intent.getSerializableExtra("info");
        songs = (List<Song>) intent.getSerializableExtra("list");
        // When the extra is missing, the flag defaults to true.
        Boolean descSort = intent.getBooleanExtra("sort", true);
        VoiceLog.debug("mytest", ">>>>>>"+descSort);
        manager = DownloadManager.getInstance();
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // Concatenating with "" turns a null title into the text "null".
        setTitleText("" + programInfo.getTitle());
        setRightText("取消");
        // With no list, only the empty view is shown; the adapter stays null and the loading view
        // is left as it was.
        if (songs == null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            adapter = new DownloadProgramListAdapter(this, songs, true);
            listView.setAdapter(adapter);
            fileCountText.setText(songs.size() + "个文件");
        }
        tipImage.setImageResource(R.drawable.collect_hint_icon);
        sortUpIcon = getResources().getDrawable(R.drawable.sort_up);
        sortDownIcon = getResources().getDrawable(R.drawable.sort_down);
        // setCompoundDrawables draws a drawable only with the bounds already set, so each icon
        // gets its minimum size here.
        sortUpIcon.setBounds(0, 0, sortUpIcon.getMinimumWidth(), sortUpIcon.getMinimumHeight());
        sortDownIcon.setBounds(0, 0, sortDownIcon.getMinimumWidth(), sortDownIcon.getMinimumHeight());
        // true shows the up icon and false shows the down icon.
        if(!descSort){
            sortTextView.setCompoundDrawables(sortDownIcon, null, null, null);
        }else{
            sortTextView.setCompoundDrawables(sortUpIcon, null, null, null);
        }
    }
    
    private void bindListeners() {
        rightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleBackClick();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Offsets by whatever header rows the list view holds.
                int realPosition = position - listView.getHeaderViewsCount();
                Song song = songs.get(realPosition);
                if (song != null) {
                    song.isChecked = !song.isChecked;
                    adapter.notifyDataSetChanged();
                }

                // For example, checking songs of 10 and 20 bytes gives count 2 and size 30;
                // unchecking the first gives count 1 and size 20.
                if (!song.isChecked) {
                    selectedSize -= song.getFileSize();
                    selectedCount--;
                } else {
                    selectedSize += song.getFileSize();
                    selectedCount++;
                }
                // A negative size resets to 0; otherwise a negative count resets to 0.
                if (selectedSize < 0) {
                    selectedSize = 0;
                }else{
                    if(selectedCount < 0){
                        selectedCount = 0;
                    }
                }
                selectedCountText.setText("已选" + selectedCount + "个节目，" + "共" + FileUtils.formatFileSize(selectedSize));
                // A second redraw is posted 200 ms after the one above.
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });
        
        deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no list there is nothing to delete, so no worker message is sent.
                if (songs == null) {
                    showToast("列表为空");
                    return;
                }
                sendWorkerEmptyMessage(2000);
                UmengEventReporter.getInstance().onEvent(DownloadProgramListDeleteActivity.this, 
                        "download_program_list_multi_delete");
            }
        });
        
        sortTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(songs != null && songs.size() != 0){
                    // Index 0 is the left drawable; it is compared with the sortDownIcon object to
                    // decide which icon to show next.
                    Drawable d = ((TextView)v).getCompoundDrawables()[0];
                    if(d != null && d.equals(sortDownIcon)){
                        ((TextView)v).setCompoundDrawables(sortUpIcon, null, null, null);
                    }else{
                        ((TextView)v).setCompoundDrawables(sortDownIcon, null, null, null);
                    }
                    // Reversal changes only the order; each Song keeps its isChecked flag, so the
                    // running count and size stay valid.
                    Collections.reverse(songs);
                    adapter.notifyDataSetChanged();
                }else{
                    showToast("列表为空");
                }
            }
        });
    }
    
    @Override
    protected void onTitleBackClick() {
        super.onTitleBackClick();
        AppUtils.slideOutToRight(this);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super.onBackPressed, onTitleBackClick also plays the slide-out animation.
        onTitleBackClick();
    }
    
    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
        case 2000: 
            // The reply carries arg1 200 with the reloaded list in obj on success, or the error
            // code and the exception on failure.
            Message message = new Message();
            message.what = 2000;
            try {
                // Deletion is scoped by programInfo.getType(). The returned list refills songs in
                // place on the UI thread, and a null result leaves songs unchanged.
                message.obj = manager.deleteSongsAndReload(DownloadProgramListDeleteActivity.this, songs, programInfo.getType());
                message.arg1 = 200;
            } catch (ApiException2 e) {
                e.printStackTrace();
                message.arg1 = e.getErrorCode();
                message.obj = e;
            }
            sendMessage(message);
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
        case 2000:
            // Any arg1 other than 200 means obj holds the ApiException2.
            if (msg.arg1 == 200) {
                if (msg.obj != null) {
                    songs.clear();
                    songs.addAll((List<Song>) msg.obj);
                }
                Toast.makeText(DownloadProgramListDeleteActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                // Uses the same text format as an item click, with zero for both figures.
                selectedCountText.setText("已选" + 0 + "个节目，" + "共" + FileUtils.formatFileSize(0L));
                selectedCount = 0;
                selectedSize = 0;
            } else {
                ((ApiException2)msg.obj).showError(DownloadProgramListDeleteActivity.this);
            }
            // The redraw, file count and refresh broadcast happen after both outcomes.
            adapter.notifyDataSetChanged();
            fileCountText.setText(songs.size() + "个文件");
            this.sendBroadcast(new Intent("com.zaltatro.fm.refresh_download"));
            // Closes the screen when no songs remain.
            if (songs != null && songs.size() != 0) {
                return;
            } else {
                onTitleBackClick();
            }
            break;

        default:
            break;
        }
    }
}
