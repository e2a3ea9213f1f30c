/*
 * Multi-select delete screen for a flat list of Song objects passed in the "list" intent extra.
 * The base onCreate calls createAdapter, which reads that list; this class's onCreate then sums
 * the file sizes and handles item clicks. Each click flips Song.isChecked and updates
 * selectedSongs, keyed by song id, and a running selectedSize that is kept within 0 to totalSize.
 * Delete posts worker message 500. The worker calls DownloadManager.deleteSongs and posts the
 * result back as message 500, whose handler refills the list, resets the selection, broadcasts a
 * refresh and closes the screen when nothing is left.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.framework.component.base.ApiException2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载列表，多选删除.
 */
public class DownloadDeleteListActivity extends DownloadDeleteBaseActivity {

    private DownloadManager manager;
    private Map<String, Song> selectedSongs;
    private List<Song> songs;
    private long totalSize;
    private long selectedSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These private methods are this class's own; the base-class versions with the same names
        // already ran inside super.onCreate.
        initViews();
        
        setupList();
        
        bindListeners();
    }

    private void initViews() {
    }

    private void setupList() {
        manager = DownloadManager.getInstance();
        selectedSongs = new HashMap<String, Song>();
        // songs was set by createAdapter during super.onCreate, so it is available here; a null or
        // empty list leaves totalSize at 0.
        if(songs != null && songs.size() > 0) {
            for (Song song : songs) {
                if (song != null) {
                    totalSize += song.getFileSize();
                }
            }
        }
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Subtracts the select-all header the base class added; with one header, position
                // 1 maps to songs index 0.
                int realPosition = position - listView.getHeaderViewsCount();
                Song song = songs.get(realPosition);
                song.isChecked = !song.isChecked;
                if (!song.isChecked) {
                    // Unchecking one song clears the select-all box without firing
                    // onSelectAllChanged, which would otherwise uncheck every song.
                    setSelectAllChecked(false);
                    selectedSongs.remove(song.getId());
                    selectedSize -= song.getFileSize();
                } else {
                    selectedSongs.put(song.getId(), song);
                    // Select-all turns on when the map holds as many entries as the list; songs
                    // that share an id occupy one map entry.
                    if (selectedSongs.size() == songs.size()) {
                        setSelectAllChecked(true);
                    }
                    selectedSize += song.getFileSize();
                }
                
                // Keeps the figure within 0 to totalSize; for example, with a total of 100 and 90
                // selected, adding a 20-byte song gives 110, which is clamped to 100.
                if (selectedSize < 0) {
                    selectedSize = 0;
                } else if (selectedSize > totalSize) {
                    selectedSize = totalSize;
                }
                
                updateSelectionText(selectedSongs.size(), selectedSize);
                adapter.notifyDataSetChanged();
                
                // A second redraw is posted 200 ms after the immediate one.
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });
    }

    @Override
    protected DownloadDeleteAdapter createAdapter() {
        // Runs from the base onCreate, before this class's setupList reads songs to compute
        // totalSize.
        songs = (List<Song>) this.getIntent().getSerializableExtra("list");
        return new DownloadListAdapter(this, songs, true);
    }

    @Override
    protected void onSelectAllChanged(CompoundButton buttonView,
            boolean isChecked) {
        if(songs == null || adapter == null) {
            return;
        }
        
        // Every song takes the new state before the adapter is redrawn.
        for(Song song : songs) {
            song.isChecked = isChecked;
        }
        adapter.notifyDataSetChanged();
        if(isChecked) {
            for (Song song : songs) {
                if (song == null) {
                    continue;
                }
                selectedSongs.put(song.getId(), song);
            }
            // Selecting all sets the size straight to totalSize and the count to songs.size(),
            // without summing item by item.
            selectedSize = totalSize;
            updateSelectionText(songs.size(), selectedSize);
        } else {
            selectedSize = 0;
            updateSelectionText(0, 0);
            selectedSongs.clear();
        }
    }

    @Override
    protected void onItemToggled(Object item) {
    }

    @Override
    protected void onDeleteClick(View v) {
        // Message 500 is handled on the worker side in handleWorkerMessage.
        sendWorkerEmptyMessage(500);
    }
    
    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
        case 500:
            // The reply carries arg1 200 with the new list in obj (possibly null) on success, or
            // the error code in arg1 and the exception in obj.
            Message message = new Message();
            message.what = 500;
            try {
                // songs is refilled in place on the UI thread rather than replaced. A null result
                // leaves it unchanged.
                message.obj = manager.deleteSongs(this, songs);
                message.arg1 = 200;
            } catch (ApiException2 e) {
                e.printStackTrace();
                message.arg1 = e.getErrorCode();
                message.obj = e;
            }
            // The reply is consumed by case 500 in onHandleMessage.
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
        case 500:
            // Any arg1 other than 200 means obj holds the ApiException2.
            if (msg.arg1 == 200) {
                if (msg.obj != null) {
                    songs.clear();
                    songs.addAll((List<Song>) msg.obj);
                }
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                updateSelectionText(0, 0);
                selectedSongs.clear();
                selectedSize = 0;
            } else {
                ((ApiException2)msg.obj).showError(this);
            }
            
            // The redraw and the refresh broadcast happen after both success and error.
            adapter.notifyDataSetChanged();
            sendBroadcast(new Intent("com.zaltatro.fm.refresh_download"));
            // Closes the screen when the list is null or empty after the delete.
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
