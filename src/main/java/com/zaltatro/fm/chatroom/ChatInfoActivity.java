/*
 * Shows live chat rooms as a two-column grid of cards, placed as the header of a pull-to-refresh
 * list and loaded in pages of 30. Resume, pull refresh, retry and load-more each send a code to
 * handleWorkerMessage. That method calls ChatApi and packs a result Message: what repeats the
 * code, arg1 is 200 or the ApiException error code, and obj is the list or the exception.
 * onHandleMessage switches on the same codes, replaces (100) or extends (101) chatInfos, hands it
 * to the adapter and sizes the grid from its row count. chatInfos is the list the grid adapter
 * shows, so click positions index straight into it.
 */
package com.zaltatro.fm.chatroom;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.chatroom.api.ChatApi;
import com.zaltatro.fm.chatroom.helper.ChatRoomEnterHelper;
import com.zaltatro.fm.djspace.adapter.ChatInfoAdapter;
import com.zaltatro.fm.djspace.adapter.LoadingAdapter;
import com.zaltatro.fm.entry.chat.ChatInfo;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
/**
 * 直播列表界面
 */
public class ChatInfoActivity extends SwipeBackActivity implements View.OnClickListener, PullRefreshListViewTwo.PullRefreshListener{
    private PullRefreshListViewTwo listView;
    private ExceptionLayout exceptionLayout;
    private GridView chatInfoGrid;
    private ChatInfoAdapter adapter;
    private List<ChatInfo> chatInfos;
    /**
     * Zero-based index of the last page fetched; each first-page load resets it to 0, and a
     * next-page request advances it only after it returns.
     */
    private int pageIndex;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_info);
        initViews();
    };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page every time the screen comes back to the front, not only on
        // creation.
        sendWorkerEmptyMessage(100);
    }

    private void initViews(){
        adapter = new ChatInfoAdapter(this, new ArrayList<ChatInfo>());
        listView = (PullRefreshListViewTwo)findViewById(R.id.content);
        // chatInfoGrid is still null here, so the grid inflates with no parent and no layout
        // params; the AbsListView params set below are what let it sit as a list header.
        chatInfoGrid = (GridView)(LayoutInflater.from(this).inflate(R.layout.chat_info_gridview, chatInfoGrid,false));
        listView.addHeaderView(chatInfoGrid);
        LoadingAdapter loadingAdapter = new LoadingAdapter();
        // The list itself only gets a LoadingAdapter; all room cards live in the header grid, and
        // the list supplies pull-refresh and load-more.
        listView.setAdapter(loadingAdapter);
        listView.setRefreshListener(this);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        chatInfoGrid.setLayoutParams(layoutParams);
        chatInfoGrid.setAdapter(adapter);
        chatInfoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes chatInfos, which is the list last passed to adapter.setData,
                // padding card included.
                final ChatInfo info = chatInfos.get(position);
                // The padding cards added in onHandleMessage never set room_id, so clicks on them
                // stop here.
                if(info.room_id==0){
                    return;
                }
                if(!NetworkUtil.isNetworkAvailable(ChatInfoActivity.this)){
                    Toast.makeText(ChatInfoActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }else if(NetworkUtil.isMobileNetwork(ChatInfoActivity.this)){
                    DialogHelper.showDataFlowWarning(ChatInfoActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PlaybackServiceManager.setMobileDataWarning(false);
                            ChatRoomEnterHelper.enterRoom(info.room_id,info.anchor.user_id);
                        }
                    });
                }else{
                    ChatRoomEnterHelper.enterRoom(info.room_id,info.anchor.user_id);
                }
                
            }
        });
        ((TextView)findViewById(R.id.common_title_txt)).setText("全部直播");
        findViewById(R.id.common_title_back_image).setOnClickListener(this);
        exceptionLayout = (ExceptionLayout)findViewById(R.id.exception_layout);
        exceptionLayout.setSiblingView(listView);
        exceptionLayout.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exceptionLayout.showLoading();
                sendWorkerEmptyMessage(100);
            }
        });
    }
    
    @Override
    protected void handleWorkerMessage(Message msg) {
        Message resultMsg = handler.obtainMessage();
        switch(msg.what){
            case 100:{
                resultMsg.what=100;
                try {
                    // A refresh always restarts at page 0, so later load-more calls continue from
                    // the fresh first page.
                    pageIndex = 0;
                    int pageCount = 30;
                    resultMsg.arg1=200;
                    resultMsg.obj = ChatApi.getInstance().getChatInfoList(this, pageIndex, pageCount);
                } catch (ApiException e) {
                    resultMsg.arg1=e.getErrorCode();
                    resultMsg.obj = e;
                }
            }
            break;
            case 101:{
                resultMsg.what=101;
                try {
                    resultMsg.arg1=200;
                    int pageCount = 30;
                    // The request asks for pageIndex+1, and pageIndex moves only after the call
                    // returns, so a failed request leaves it unchanged and the next load-more asks
                    // for the same page.
                    resultMsg.obj =  ChatApi.getInstance().getChatInfoList(this, pageIndex+1, pageCount);
                    pageIndex ++;
                } catch (ApiException e) {
                    resultMsg.arg1=e.getErrorCode();
                    resultMsg.obj = e;
                }
            }
            break;
        }
        sendMessage(resultMsg);
    } 

    
    @Override
    protected void onHandleMessage(Message msg) {
        // Each result, success or failure, first ends both pull animations and hides the error
        // view; failures then hand the message back to exceptionLayout.
        listView.stopLoadMore();
        listView.stopRefresh();
        exceptionLayout.hideShowSibling();
        switch(msg.what){
            case 100:{
                if(msg.arg1==200){
                    chatInfos = (List<ChatInfo>) msg.obj;
                    // loaded is the server count before padding, so the load-more checks below
                    // never count a padding card as a real room.
                    int loaded = chatInfos.size();
                    int remain = chatInfos.size()%2;
                    if(chatInfos.size()==0){
                        exceptionLayout.showNoDataTip("暂无直播");
                    }
                    // An odd count gets 2 - 1 = 1 padding card so the last row is full; e.g. 29
                    // rooms become 30 cards in 15 rows, while loaded stays 29 and load-more is
                    // turned off.
                    if(remain != 0){
                        for(int i=0;i<2-remain;i++){
                            ChatInfo info = new ChatInfo();
                            info.topic = "敬请期待更多精彩直播";
                            info.img_url = "default";
                            info.forecast = -1;
                            chatInfos.add(info);
                        }
                    }
                    adapter.setData(chatInfos);
                    chatInfoGrid.setVisibility(View.VISIBLE);
                    int height =0;
                    // Each row is 30dp, plus the image height scaled as itemWidth * 80 / 142, plus
                    // 18dp, with 10dp added once for the grid; after padding the size is always
                    // even here, and an empty result still gives 10dp.
                    if(chatInfos.size()%2 == 0){
                        height = chatInfos.size()/2 * (AppUtils.dpToPx(this, 30)+(int)(adapter.itemWidth/142f*80) +DisplayUtil.dpToPx(18))+DisplayUtil.dpToPx(10);
                    }else{
                        height = (chatInfos.size()/2 + 1) * (AppUtils.dpToPx(this, 30)+(int)(adapter.itemWidth/142f*80) +DisplayUtil.dpToPx(18))+DisplayUtil.dpToPx(10);
                    }
                    chatInfoGrid.getLayoutParams().height = height;
                    // With 0 rooms neither branch runs, so load-more keeps whatever setting it had
                    // before.
                    if(loaded>0&&loaded<30){
                        listView.setPullLoadEnable(false);
                    }else if(loaded>=30){
                        listView.setPullLoadEnable(true);
                    }
                }else{
                    exceptionLayout.handleMessage(msg,true);
                }
            }
            break;
            case 101:{
                if(msg.arg1==200){
                    List<ChatInfo> result = (List<ChatInfo>) msg.obj;
                    if(chatInfos!=null){
                        // Later pages are appended without padding. An odd total rounds up one
                        // row, so 7 cards give 4 rows, each as high as on the first page.
                        chatInfos.addAll(result);
                    }else{
                        chatInfos = result;
                    }
                    adapter.setData(chatInfos);
                    // An empty next page shows the list footer; load-more itself is not switched
                    // off here.
                    if(result.size()==0){
                        listView.setFooterShown(true);
                    }
                    int height =0;
                    if(chatInfos.size()%2 == 0){
                        height = (int) (chatInfos.size()/2 * (AppUtils.dpToPx(this, 30)+(int)(adapter.itemWidth/142f*80) +DisplayUtil.dpToPx(18))+DisplayUtil.dpToPx(10));
                    }else{
                        height = (int) ((chatInfos.size()/2 + 1) * (AppUtils.dpToPx(this, 30)+(int)(adapter.itemWidth/142f*80) +DisplayUtil.dpToPx(18))+DisplayUtil.dpToPx(10));
                    }
                    chatInfoGrid.getLayoutParams().height = height;
                }else{
                    exceptionLayout.handleMessage(msg,true);
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.common_title_back_image:{
                UmengEventReporter.getInstance().onEvent(this, "chatlist_back");
                finish();
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        sendWorkerEmptyMessage(100);       
    }

    @Override
    public void onPullStart() {
        
    }

    @Override
    public void onLoadMore() {
        sendWorkerEmptyMessage(101);
    }
}
