/*
 * Multi-select delete screen for downloaded programs, passed as a list of ChannelItem groups in
 * the "list" extra. createAdapter runs from the base onCreate, flattens the groups into programs
 * and sums totalSize; this class's onCreate then creates the manager and the selection map.
 * Selection arrives through onItemToggled from the adapter's SelectionListener and through the
 * select-all header. selectedPrograms is keyed by getType() as a string, and the running size adds
 * getUpdateTime() per item, kept within 0 to totalSize. Delete posts worker message 100; the
 * worker deletes through DownloadManager.deletePrograms, regroups the remaining items into rows of
 * three and posts them back for the UI thread to refill programGroups.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.framework.component.base.ApiException2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量删除下载的节目.
 */
public class DownloadDeleteProgramActivity extends DownloadDeleteBaseActivity {
    private DownloadManager manager;
    private Map<String, ChannelItem> selectedPrograms;
    private List<ChannelItem> programs;
    private List<List<ChannelItem>> programGroups;
    private long totalSize;
    private long selectedSize;
    
    @Override
    protected DownloadDeleteAdapter createAdapter() {
        // The extra and each inner list must be non-null, since both are iterated directly; null
        // items inside a group are skipped.
        programGroups = (List<List<ChannelItem>>) this.getIntent().getSerializableExtra("list");
        programs = new ArrayList<ChannelItem>();
        for (List<ChannelItem> list : programGroups) {
            for (ChannelItem channelItem : list) {
                if (channelItem != null) {
                    // totalSize sums getUpdateTime() over non-null items, the same quantity that
                    // onItemToggled adds and subtracts.
                    totalSize += channelItem.getUpdateTime();
                    programs.add(channelItem);
                }
            }
        }
        // The adapter receives the programGroups object itself, so later in-place refills of
        // programGroups show up in the adapter.
        return new DownloadProgramAdapter(this, programGroups, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // manager and selectedPrograms are created only after super.onCreate, so they are still
        // null while createAdapter and the base listeners are set up; they are first used in
        // user-triggered handlers.
        initData();
    }
    
    private void initData() {
        manager = DownloadManager.getInstance();
        selectedPrograms = new HashMap<String, ChannelItem>();
    }

    @Override
    protected void onSelectAllChanged(CompoundButton buttonView,
            boolean isChecked) {
        if(programGroups == null || adapter == null) {
            return;
        }
        
        // The count grows for each item visited, and the text written on the last step shows the
        // final count.
        int selectedCount = 0;
        for (List<ChannelItem> list : programGroups) {
            if (list == null) {
                continue;
            }
            
            for (ChannelItem channelItem : list) {
                if (channelItem == null) {
                    continue;
                }
                channelItem.selected = isChecked;
                // When checking, each item is put under its type key and the size is set to
                // totalSize. When unchecking, each item clears the map and zeroes the size, ending
                // in the same state as doing it once.
                if (isChecked) {
                    selectedPrograms.put(channelItem.getType() + "", channelItem);
                    selectedCount++;
                    selectedSize = totalSize;
                    updateSelectionText(selectedCount, selectedSize);
                } else {
                    selectedSize = 0;
                    selectedPrograms.clear();
                    updateSelectionText(0, 0);
                }
            }
        }
        
        ((DownloadProgramAdapter)adapter).refreshItems();
    }

    @Override
    protected void onItemToggled(Object item) {
        if(item != null && item instanceof ChannelItem) {
            ChannelItem channelItem = (ChannelItem) item;
            // The item's flag is flipped first so the branches below see the new state.
            channelItem.selected = !channelItem.selected;
            ((DownloadProgramAdapter)adapter).refreshItems();
            if(!channelItem.selected) {
                // Unchecking one item clears the select-all box without firing onSelectAllChanged.
                setSelectAllChecked(false);
                selectedPrograms.remove(channelItem.getType() + "");
                selectedSize -= channelItem.getUpdateTime();
            } else {
                selectedPrograms.put(channelItem.getType() + "", channelItem);
                // Compares map entries with the flattened item count; items sharing a type share
                // one key.
                if(selectedPrograms.size() == programs.size()) {
                    setSelectAllChecked(true);
                }
                
                selectedSize += channelItem.getUpdateTime();
            }
        }
        
        // For example, with a total of 50 and 45 selected, adding an item worth 10 gives 55, which
        // is clamped to 50.
        if (selectedSize < 0) {
            selectedSize = 0;
        } else if (selectedSize > totalSize) {
            selectedSize = totalSize;
        }
        
        updateSelectionText(selectedPrograms.size(), selectedSize);
        ((DownloadProgramAdapter)adapter).refreshItems();
    }

    @Override
    protected void onDeleteClick(View v) {
        // Message 100 is handled on the worker side in handleWorkerMessage.
        sendWorkerEmptyMessage(100);
        UmengEventReporter.getInstance().onEvent(this, "download_program_multi_delete");
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
        case 100:
            Message message = new Message();
            message.what = 100;
            try {
                // programs is reassigned on the worker thread to whatever deletePrograms returns,
                // which may be null.
                programs = manager.deletePrograms(this, programs);
                if (programs != null) {
                    // 按每组3个重新分组
                    List<List<ChannelItem>> groups = new ArrayList<List<ChannelItem>>();
                    List<ChannelItem> list = null;
                    // A new group starts at indices 0, 3, 6 and so on; for example, 7 items become
                    // groups of 3, 3 and 1.
                    for (int i = 0; i < programs.size(); i++) {
                        if (i % 3 == 0) {
                            list = new ArrayList<ChannelItem>();
                            groups.add(list);
                        }
                        list.add(programs.get(i));
                    }
                    // programGroups is refilled on the UI thread rather than replaced, keeping the
                    // same list object that was handed to DownloadProgramAdapter.
                    message.obj = groups;
                }
                // arg1 is 200 even when programs came back null, in which case obj stays null.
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
        case 100:
            if (msg.arg1 == 200) {
                if (msg.obj != null) {
                    // totalSize is recomputed from programs, which the worker already replaced
                    // with the remaining items.
                    programGroups.clear();
                    programGroups.addAll((List<List<ChannelItem>>) msg.obj);
                    totalSize = 0;
                    for (ChannelItem channelItem : programs) {
                        totalSize += channelItem.getUpdateTime();
                    }
                }
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                ((DownloadProgramAdapter)adapter).notifyDataSetChanged();
                // The selection text, map and size are reset only on success.
                updateSelectionText(0, 0);
                selectedPrograms.clear();
                selectedSize = 0;
            } else {
                ((ApiException2)msg.obj).showError(this);
            }
            // The refresh is broadcast after both outcomes; the screen closes when programs is
            // null or empty.
            sendBroadcast(new Intent("com.zaltatro.fm.refresh_download"));
            if (programs != null && programs.size() != 0) {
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
