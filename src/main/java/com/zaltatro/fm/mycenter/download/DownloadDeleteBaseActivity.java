/*
 * Builds the shared multi-select delete screen. onCreate inflates the layout, finds the views,
 * gets the list adapter from the subclass through createAdapter, adds a select-all header row and
 * then wires the listeners. Subclasses receive select-all changes, item toggles from the adapter's
 * SelectionListener and delete clicks through three abstract hooks. They report results back
 * through updateSelectionText and setSelectAllChecked. createAdapter runs inside setupList, before
 * bindListeners attaches the listener to the adapter. Anything a subclass sets in its own onCreate
 * after super.onCreate is therefore not yet set when createAdapter runs.
 */
package com.zaltatro.fm.mycenter.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseCommonTitleFragmentActivity;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.views.PullRefreshListViewTwo;

public abstract class DownloadDeleteBaseActivity extends FmBaseCommonTitleFragmentActivity{
    private String tag = DownloadDeleteBaseActivity.class.getSimpleName();
    protected PullRefreshListViewTwo listView;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private Button deleteButton;
    private TextView selectedCountView;
    protected DownloadDeleteAdapter adapter;
    
    /**
     * Kept in a field so setSelectAllChecked can detach and reattach this same listener object.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSelectAllChanged(buttonView, isChecked);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_delete);
        // initViews must come first because setupList uses listView and selectAllView, and
        // bindListeners needs the adapter that setupList creates.
        initViews();
        setupList();
        bindListeners();
    }
    
    private void initViews() {
        listView = (PullRefreshListViewTwo) findViewById(R.id.activity_download_delete_listview);
        // The row is inflated with no parent because it is added to the list as a header row, not
        // into the activity layout.
        selectAllView = LayoutInflater.from(this).inflate(R.layout.download_delete_select_all, null);
        selectAllCheckBox = (CheckBox) selectAllView.findViewById(R.id.download_select_all_checkbox);
        deleteButton = (Button) findViewById(R.id.download_delete_popup_button_delete);
        selectedCountView = (TextView) findViewById(R.id.download_delete_popup_textview_count);
    }

    private void setupList() {
        setTitleText("下载列表");
        setRightText("取消");
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // The header takes list position 0, so positions reported by the list view are offset by
        // getHeaderViewsCount for adapter items.
        listView.addHeaderView(selectAllView);
    }
    
    protected abstract DownloadDeleteAdapter createAdapter();

    private void bindListeners() {
        rightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleBackClick();
            }
        });
        
        selectAllView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Changing the checkbox in code fires checkedChangeListener, so a tap on the row
                // and a tap on the box both end in onSelectAllChanged.
                selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            }
        });
        
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        
        adapter.setListener(new DownloadDeleteAdapter.SelectionListener() {
            
            @Override
            public void onItemSelected(Object item) {
                onItemToggled(item);
            }
        });
        
        deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onDeleteClick(v);
            }
        });
    }
    
    protected abstract void onSelectAllChanged(CompoundButton buttonView,
            boolean isChecked);
    
    protected abstract void onItemToggled(Object item);

    /**
     * 设置全选框状态，不触发全选回调.
     */
    protected void setSelectAllChecked(boolean checked) {
        // Without detaching, a single item toggle that updates the box would run
        // onSelectAllChanged and select or clear every item.
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setChecked(checked);
        selectAllCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }
    
    protected abstract void onDeleteClick(View v);
    
    @Override
    protected void onTitleBackClick() {
        super.onTitleBackClick();
        AppUtils.slideOutToRight(this);
    }
    
    @Override
    public void onBackPressed() {
        // Runs super.onBackPressed first, then onTitleBackClick, which also plays the slide-out
        // animation.
        super.onBackPressed();
        onTitleBackClick();
    }
    
    protected void updateSelectionText(int count, long size) {
        // For example, count 3 shows 3 in the text, followed by the total size as formatted by
        // FileUtils.formatFileSize.
        selectedCountView.setText("已选" + count + "个节目，" + "共" + FileUtils.formatFileSize(size));
    }
}
