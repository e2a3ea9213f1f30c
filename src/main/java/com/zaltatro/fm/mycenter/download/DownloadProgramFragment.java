/*
 * Lists downloaded albums in a DownloadProgramAdapter and opens an album's detail screen on click.
 * Loading is split across two handlers keyed by what = 100. handleWorkerMessage fetches the groups
 * from DownloadManager into loadedGroups and posts a message whose arg1 is 200 on success or the
 * error code otherwise. onHandleMessage then copies the result into the list the adapter shows and
 * switches between the list, empty and loading pages. A reload is started by the first setup, a
 * tap on the empty page, or the refresh_download broadcast; loadedGroups, the hand-off between the
 * two handlers, is read and written only under the fragment's lock.
 */
package com.zaltatro.fm.mycenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.channel.ChannelFragment;
import com.zaltatro.fm.component.WeakReferenceReceiver;
import com.zaltatro.fm.entry.ChannelItem;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException2;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @info 已下载专辑
 */
public class DownloadProgramFragment extends BaseWorkerFragment {
    private static final String tag = DownloadProgramFragment.class.getSimpleName();
    private DownloadFragment callback;
    private PullRefreshListViewTwo listView;
    private DownloadProgramAdapter adapter;
    private DownloadProgramListFragment detailFragment;
    /**
     * The list instance handed to the adapter. Reloads clear and refill it in place, so the
     * adapter keeps showing the same object.
     */
    private List<List<ChannelItem>> groups;
    /**
     * Result of the last load, set by the worker and consumed by onHandleMessage, which sets it
     * back to null. Null means there is nothing new to apply.
     */
    private List<List<ChannelItem>> loadedGroups;
    private DownloadManager loader;
    /** 数据加载等待页面 */
    private View loadingLayout;
    /** 数据为空对应的页面 */
    private View emptyLayout;
    /** 空白页提示图片 */
    private ImageView tipImage;
    /** 空白页提示文字 */
    private TextView tipText;
    /**
     * Registered in initAdapter and unregistered in onDestroy.
     */
    private WeakReferenceReceiver<DownloadProgramFragment> downloadReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On restore with an existing rootView, it is returned instead of inflating a new layout,
        // and onActivityCreated then skips the setup already done.
        if (savedInstanceState != null && rootView != null) {
            return rootView;
        }
        return inflater.inflate(R.layout.fragment_download_program, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs on a fresh start, or on a restore that finds the views not yet bound
        // (listView is null).
        if (savedInstanceState == null || listView == null) {
            findViews();
            initAdapter();
            bindListeners();
            // Starts the first load of the album list on the worker.
            sendWorkerEmptyMessage(100);
        }
    }

    private void findViews() {
        listView = (PullRefreshListViewTwo) rootView.findViewById(R.id.fragment_download_program_listview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        tipImage = (ImageView) rootView.findViewById(R.id.tip_img);
        tipText = (TextView) rootView.findViewById(R.id.tip_txt);
    }

    private void initAdapter() {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        loader = DownloadManager.getInstance();
        groups = new ArrayList<List<ChannelItem>>();
        // false makes the adapter start without check boxes.
        adapter = new DownloadProgramAdapter(hostActivity, groups, false);
        listView.setAdapter(adapter);
        tipImage.setImageResource(R.drawable.collect_hint_icon);

        WeakReference<DownloadFragment> genericReference = new WeakReference<DownloadFragment>(
                (DownloadFragment) getParentFragment());
        // The parent fragment must be a DownloadFragment for the cast. With no parent the callback
        // is null, and onHandleMessage skips the icon updates.
        callback = genericReference.get();

        downloadReceiver = new WeakReferenceReceiver<DownloadProgramFragment>(this ) {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast only queues another worker load; the list is rebuilt when that load
                // posts back.
                referent.sendWorkerEmptyMessage(100);
            }
        };
        hostActivity.registerReceiver(downloadReceiver, new IntentFilter("com.zaltatro.fm.refresh_download"));
    }

    private void bindListeners() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the empty page lets the next load result decide again which page to show.
                v.setVisibility(View.GONE);
                sendWorkerEmptyMessage(100);
            }
        });

        adapter.setListener(new DownloadDeleteAdapter.SelectionListener() {
            @Override
            public void onItemSelected(Object item) {
                // instanceof already rejects null, so any selection that is not a ChannelItem is
                // ignored.
                if (item != null && item instanceof ChannelItem) {
                    ChannelItem info = (ChannelItem) item;
                    // One detail fragment is reused across clicks, and each click gives it the
                    // tapped album as its "info" argument.
                    if (detailFragment == null) {
                        detailFragment = new DownloadProgramListFragment();
                    }
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("info", info);
                    detailFragment.setArguments(arguments);

                    FragmentManager fragmentMgr = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentMgr.beginTransaction();
                    transaction.setCustomAnimations(R.anim.activity_r2m_slide,
                            R.anim.activity_m2r_slide, R.anim.activity_r2m_slide,
                            R.anim.activity_m2r_slide);
                    // Adding the transaction to the back stack lets Back return to this list,
                    // using the reverse slide animations.
                    transaction
                            .replace(R.id.third_fragment_root, detailFragment,
                                    ChannelFragment.class.getSimpleName()).addToBackStack(null)
                            .commit();

                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射将 Fragment 的内部字段置空
        try {
            // The field is looked up by name on the support Fragment class. If Fragment declares
            // no field "mChildFragmentManager", detaching throws a RuntimeException.
            Field listenersField = Fragment.class.getDeclaredField("mChildFragmentManager");
            listenersField.setAccessible(true);
            listenersField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the try/catch keep destroy from failing when the receiver was never
        // created or is no longer registered.
        if (downloadReceiver != null) {
            try {
                hostActivity.unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                VoiceLog.error("DownloadProgramFragment", "try-catch:Receiver not registered");
                e.printStackTrace();
            }
            downloadReceiver = null;
        }
        if (emptyLayout != null) {
            emptyLayout.setOnClickListener(null);
        }

        if (adapter != null) {
            // Clearing the listener turns frame clicks in the adapter into no-ops after destroy.
            adapter.setListener(null);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
        case 100: // 更新数据列表
            synchronized (this) {
                // Only a finished load replaces the data. A message with nothing pending just
                // redraws the current list.
                if (loadedGroups != null) {
                    if (groups == null) {
                        groups = new ArrayList<List<ChannelItem>>();
                    } else {
                        groups.clear();
                    }
                    // The groups are copied into the adapter's own list rather than assigned, so
                    // the adapter sees them. The load result is then dropped.
                    groups.addAll(loadedGroups);
                    loadedGroups = null;
                    System.gc();
                }
            }
            // 刷新专辑列表
            adapter.notifyDataSetChanged();
            // arg1 is 200 only on success; otherwise the error text goes onto the empty page's
            // tip.
            if (msg.arg1 != 200) {
                showErrorMessage(msg);
            }

            // 判断是否显示数据为空的页面
            if (groups == null || groups.size() == 0) {
                // An empty list shows the empty page, hides the loading page and hides the parent's
                // right icon. Otherwise the empty and loading pages are hidden and the icon is shown.
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                if (callback != null)
                    callback.setRightIconVisible(false);
            } else {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (callback != null)
                    callback.setRightIconVisible(true);
            }
            break;

        default:
            break;
        }
    }

    private void showErrorMessage(Message msg) {
        // Only an ApiException2 carried in obj has a message to show; any other message leaves the
        // tip text as it is.
        if (msg != null && msg.obj != null && msg.obj instanceof ApiException2) {
            ApiException2 exception = (ApiException2) msg.obj;
            tipText.setText(exception.getErrorMessage());
        }
    }

    @Override
    protected void handleWorkerMessage(Message workerMsg) {
        switch (workerMsg.what) {
        case 100:
            VoiceLog.debug(tag, "获取列表--->");
            // 获得数据列表
            Message msg = new Message();
            msg.what = 100;
            try {
                // The load runs outside the lock, so only the hand-off to loadedGroups is
                // synchronized.
                List<List<ChannelItem>> result = loader.loadPrograms(hostActivity);
                synchronized (this) {
                    loadedGroups = result;
                }

                msg.arg1 = 200;
            } catch (ApiException2 e) {
                e.printStackTrace();
                synchronized (this) {
                    // A failed load hands over an empty list, so the screen shows the empty page
                    // with the error text.
                    loadedGroups = new ArrayList<List<ChannelItem>>();
                }
                msg.obj = e;
                msg.arg1 = e.getErrorCode();
            }
            sendMessage(msg);
            break;

        default:
            break;
        }

    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    public List<List<ChannelItem>> getGroups() {
        return groups;
    }
}
