/*
 * Shows a paged list of apps in a pull-refresh list. initViews binds the views and starts a
 * background thread that loads NoteworthyItems from NoteworthyModel. The thread then posts message
 * 110 to uiHandler, whose setupAdapter builds the adapter and queues worker request 1 for the
 * first page. Worker request 1 replies with what 2, which replaces appList, and request 3 replies
 * with what 4, which appends to it. The adapter can queue request 7 to report an app click. Failed
 * loads are shown through showError in emptyLayout, whose click listener queues request 1 again.
 */
package com.zaltatro.fm.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.FmBaseFragmentActivity;
import com.zaltatro.fm.entry.NNAppEntity;
import com.zaltatro.fm.setting.adapter.NewNoteworthyAdapter;
import com.zaltatro.fm.setting.data.NoteworthyRepository;
import com.zaltatro.fm.setting.model.NoteworthyItem;
import com.zaltatro.fm.setting.model.NoteworthyModel;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.device.NetworkUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class NewNoteworthyActivity extends FmBaseFragmentActivity {

    private final static String TAG= NewNoteworthyActivity.class.getSimpleName();
    private ImageView backImage;
    private TextView titleText;
    /**
     * Points to this activity; set at the start of initViews and passed as the Context to the
     * repository, the model and the adapter.
     */
    private NewNoteworthyActivity context;
    private NoteworthyRepository repository;
    private NewNoteworthyAdapter adapter;
    private PullRefreshListViewTwo listView;
    /**
     * The same list instance is handed to the adapter, so it is changed only in the case 2 and
     * case 4 UI handlers, each followed by notifyDataSetChanged.
     */
    private List<NNAppEntity> appList;
    /**
     * Starts at 0 and each load-more request asks for the next page, so the first load-more asks
     * for page 1.
     */
    private int pageIndex = 0;
    /**
     * Used as the size of the first-page request and as the limit when deciding whether more pages
     * exist.
     */
    private int pageSize = 20;
    /**
     * Written in onDestroy and read by the item-loading thread, which checks it only once, before
     * loading.
     */
    private boolean destroyed = false; // 当前Activity是否销毁
    private NoteworthyModel model;
    /**
     * Replaced by the background thread's result before message 110 is posted, so the adapter
     * built in setupAdapter receives the loaded list, not this initial empty one.
     */
    private List<NoteworthyItem> noteworthyItems;
    private TextView emptyText;
    private View loadingView;
    private View emptyLayout;
    private TextView tipText;
    private TextView tipText2;
    private TextView tipText3;
    private ImageView tipImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newnoteworthy_fragment);
        initViews();
    }

    /**
     * Runs on the main thread from uiHandler after the items have loaded, and only then queues the
     * first page, so no page reply can arrive before the adapter exists.
     */
    private void setupAdapter(){
        // The adapter receives workerHandler. A what-7 message sent to it must carry an
        // Integer app id in obj.
        adapter = new NewNoteworthyAdapter(context, appList,noteworthyItems,workerHandler,context);
        listView.setAdapter(adapter);
        sendWorkerEmptyMessage(1);
    }
    
	@Override
	protected void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		Message nmsg = null;
        switch (msg.what) {
        // 加载精品应用列表
        case 1:
            nmsg = new Message();
            nmsg.what = 2;
            try {
                // Reset here so that a retry from emptyLayout also starts paging from the first
                // page again.
                pageIndex = 0;
                List<NNAppEntity> list = repository.getAppList(context, pageIndex, pageSize).nnAppEntity;
                // A null list and an empty list both answer HTTP_OK with a null obj, which case 2
                // shows as the empty text.
                if (list != null && list.size() > 0) {
                    nmsg.arg1 = HttpURLConnection.HTTP_OK;
                    nmsg.obj = list;
                    sendMessage(nmsg);
                } else {
                    nmsg.arg1 = HttpURLConnection.HTTP_OK;
                    nmsg.obj = null;
                    sendMessage(nmsg);
                }
            } catch (ApiException e) {
                nmsg.obj = e;
                nmsg.arg1 = e.getErrorCode();
                sendMessage(nmsg);
            }
            break;

        case 3:
            nmsg = new Message();
            nmsg.what = 4;
            try {
                // pageIndex is raised only after the request returns.
                // The literal 20 equals the default pageSize.
                nmsg.obj = repository.getAppList(context, pageIndex + 1, 20).nnAppEntity;
                // When getAppList throws, this line is skipped, so the next load-more asks for the
                // same page again.
                pageIndex++;
                if (nmsg.obj != null) {
                    nmsg.arg1 = HttpURLConnection.HTTP_OK;
                } else {
                    // 205 marks a null page; case 4 then re-enables pull-to-load so the user can
                    // try again.
                    nmsg.arg1 = 205;
                }

            } catch (ApiException e) {
                e.printStackTrace();
                nmsg.obj = e;
                nmsg.arg1 = e.getErrorCode();
            }

            // The reply is sent once, after the try/catch, so success, a null page and an
            // ApiException all answer with what 4.
            sendMessage(nmsg);

            break;
        case 7:
            try {
                // Only ApiException is caught, so a non-Integer obj throws ClassCastException.
                String result = repository.reportAppClick(context, (Integer) msg.obj);
                Log.e(TAG+"111", result);
            }
            catch (ApiException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
       handler.obtainMessage();
        
        switch (msg.what) {
        
        case 2:
            loadingView.setVisibility(View.INVISIBLE);
            listView.stopRefresh();
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                // A null obj means the first page had no apps. The list is hidden and the method
                // returns before the load-more flags or the adapter are touched.
                if (msg.obj==null) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    return;
				}
                List<NNAppEntity> list = (List<NNAppEntity>) msg.obj;
                // The whole list is replaced, not appended, because request 1 always fetches from
                // page 0.
                if (list != null && list.size() != 0) {
                    appList.clear();
                    appList.addAll(list);
                }
                // 处理加载更多标志
                if (appList.size() > 0 && appList.size() <= pageSize) {
                    listView.setNoMoreData(true);
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setNoMoreData(false);
                    listView.setPullLoadEnable(true);
                }
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.GONE);
            } else {
                // Failures write their tip into tipText inside emptyLayout.
                showError(msg, tipText);
            }
            break;

        // 加载更多精品应用的结果
        case 4:
            loadingView.setVisibility(View.INVISIBLE);
            if (msg.arg1 == HttpURLConnection.HTTP_OK) {

                List<NNAppEntity> list = (List<NNAppEntity>) msg.obj;
                if (list != null && list.size() > 0) {
                    // 处理加载更多标志
                    if (list.size() <= pageSize) {
                        listView.setNoMoreData(true);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    appList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
					// A null or empty page ends paging.
					listView.setNoMoreData(true);
                }
            } else if (msg.arg1 == 205) {
                // 加载更多
                listView.setPullLoadEnable(true);
            } else {
                showError(msg, tipText);
            }

            // Stopped after every outcome of case 4, while case 2 stops the refresh at its start.
            listView.stopLoadMore();
            break;
        }
    }

	private void initViews() {
        context = this;
        backImage = (ImageView) findViewById(R.id.common_title_back_image);
        titleText = (TextView) findViewById(R.id.common_title_txt);
        titleText.setText("精品应用");// 设置标题
        backImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
                
            }
        });
        
        listView = (PullRefreshListViewTwo) findViewById(R.id.fragment_newnoteworthy_listview);
        // 设置是否下拉刷新
        listView.setPullRefreshEnable(false);
        // 设置是否加载更多
        listView.setPullLoadEnable(false);
        emptyText = (TextView) findViewById(R.id.empty);
        emptyText.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.VISIBLE);
        emptyLayout = findViewById(R.id.empty_layout);
        tipText = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip);
        tipText2 = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip2);
        tipText3 = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip3);
        tipImage = (ImageView) emptyLayout.findViewById(R.id.my_refresh_img);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                //刷新点击事件 判断网络状态
                if (!NetworkUtil.isNetworkAvailable(context) ) {
                    // 无网络
                    Toast.makeText(context.getApplicationContext(), "网络连接不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    sendWorkerEmptyMessage(1);
                }
            }
        });
        
        this.repository = NoteworthyRepository.getInstance();
        
        this.model = new NoteworthyModel(context);
        noteworthyItems = new ArrayList<NoteworthyItem>();
        appList = new ArrayList<NNAppEntity>();
        
        // Loads the items off the main thread. The result reaches the UI only through message 110,
        // so setupAdapter runs on the main thread. After the single destroyed check, the message
        // is posted even if the activity is destroyed during loading.
        new Thread() {
            @Override
            public void run() {
                if (destroyed == true) {
                    return;
                }
                noteworthyItems = model.loadItems();

                Message message = new Message();
                message.what = 110;
                uiHandler.sendMessage(message);
            }
        }.start();
    }
    /**
     * Created while the activity is constructed, so a Handler built with no Looper argument is
     * bound to that thread's Looper.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 110:
                    setupAdapter();
                    break;
            }
        }
    };
    
    /**
     * Acts only when obj is an ApiException. With no network it shows the no-network tips and
     * icon. Otherwise it shows the exception message in textView, or a toast when textView is
     * null.
     */
    private void showError(Message msg,TextView textView) {
        if (msg != null && msg.obj != null)
        {
            if (msg.obj instanceof ApiException) {

                // With no network, the no-network string is written into textView and both extra
                // tip lines are shown with icon_tips.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    // 无网络
                    emptyLayout.setVisibility(View.VISIBLE);
                    tipText2.setVisibility(View.VISIBLE);
                    tipText3.setVisibility(View.VISIBLE);
                    tipImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_tips));
                    textView.setText(R.string.no_net_tips);
                } else {

                    ApiException exception = (ApiException) msg.obj;

                    // With a network and a view given, the exception's message is shown there with
                    // icon_nowifi and the extra tip lines hidden.
                    if (textView != null) {
                        tipText2.setVisibility(View.GONE);
                        tipText3.setVisibility(View.GONE);
                        tipImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_nowifi));
                        emptyLayout.setVisibility(View.VISIBLE);
                        textView.setText(exception.getErrorMessage());
                    } else {

                        exception.showError(context.getApplicationContext());
                    }
                }
            }

        }

    }

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that a loading thread that has not reached its check
		// returns without loading.
		destroyed = true;
		super.onDestroy();
	}
	
}
