/*
 * Shows who is online in one chat room, 20 users per request, and hosts the room's title-bar
 * actions. These are share, a more menu with report, room settings and quit, and a report menu
 * that opens ReportActivity. Network work goes through handleWorkerMessage by code: 100 loads the
 * first user page, 101 the next page, 106 closes the room, 108 leaves it and 109 fetches room
 * info. Each result carries the same code in what, 200 or an ApiException error code in arg1, and
 * the data or exception in obj; onHandleMessage updates the views on those codes. roomInfo, filled
 * by code 109, is shared state: share and the more menu refuse to open until it is set, and room
 * settings and the report items read it.
 */
package com.zaltatro.fm.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.chatroom.adapter.OnlineUsersAdapter;
import com.zaltatro.fm.chatroom.api.ChatApi;
import com.zaltatro.fm.djspace.activity.CreateDJLivingActivity;
import com.zaltatro.fm.entry.chat.OnLineUsersInfo;
import com.zaltatro.fm.entry.chat.OnlineUserlist;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.dialog.MenuDialog;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.fm.share.ShareHelper;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.preference.AppPreferences;
/**
 * 在线用户列表
 */
public class OnlineUsersActivity extends SwipeBackActivity implements View.OnClickListener, PullRefreshListViewTwo.PullRefreshListener {
    private static final String TAG = OnlineUsersActivity.class.getSimpleName();
    private PullRefreshListViewTwo listView;
    private OnlineUsersAdapter adapter;
    private List<OnlineUserlist> onlineUsers;
    /**
     * Number of users asked for per request; a response shorter than this is treated as the last
     * page.
     */
    private int pageSize = 20;
    /**
     * Zero-based index of the last page appended to onlineUsers.
     */
    private int page = 0;
    private int roomId;
    private ChatApi chatRoomService;
    private TextView onlineCountText;
    private ExceptionLayout exceptionLayout;
    private ConfirmDialog loginDialog;
    private OnLineUsersInfo onlineInfo;
    /**
     * Filter value sent with every user request; nothing in this screen changes it from 0.
     */
    private int filter = 0;
    private ImageView backButton;
    private TextView titleText;
    private String roomTitle;
    private ImageView shareButton;
    private ImageView moreButton;
    private View reportItem;
    private View roomSetItem;
    private View quitItem;
    private View reportView;
    private View rubbishItem;
    private View politicsItem;
    private View vulgarItem;
    private View otherItem;
    private MenuDialog moreDialog;
    private MenuDialog reportDialog;
    private View moreView;
    private View moreCancelItem;

    private View reportCancelItem;
    private RoomInfo roomInfo;
    /**
     * From the isAnchor extra; an anchor sees room settings instead of report and is told that
     * quitting closes the broadcast.
     */
    private boolean isAnchor;
    private ConfirmDialog quitDialog;
    /**
     * From the mIsSeat extra; used only to pick the quit confirmation text for non-anchors.
     */
    private boolean isSeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlineusers);
        // The launching intent must carry extras, because room_id, isAnchor and mIsSeat are read
        // from getExtras() without a null check; a missing key reads as 0 or false.
        roomId = getIntent().getExtras().getInt("room_id");
        if (getIntent().getStringExtra("title") != null) {
            roomTitle = getIntent().getStringExtra("title");
        }
        isAnchor = getIntent().getExtras().getBoolean("isAnchor");
        isSeat = getIntent().getExtras().getBoolean("mIsSeat");

        // initViews must run before the requests and setListeners, since both the result handlers
        // and the listeners use the views and dialogs it builds; room info (109) is requested
        // before the first user page (100).
        initViews();
        sendWorkerEmptyMessage(109);
        sendWorkerEmptyMessage(100);
        setListeners();
    }

    private void setListeners() {
        reportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OnlineUsersActivity.this, "chatroom_report");
                // 未登录展示提示框，登陆展示举报窗口
                if (AppPreferences.getInstance().getIsLogin()) {
                    moreDialog.dismiss();
                    reportDialog.show();
                } else {
                    // This replaces the default login prompt set in initViews, and the new text
                    // stays for any later show of loginDialog.
                    loginDialog.setMessage("登录后才可以举报");
                    loginDialog.show();
                }
            }
        });

        // 房间设置跳转到直播界面
        roomSetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(OnlineUsersActivity.this, "chatroom_room_set");
                // Opens CreateDJLivingActivity with from = 1 and the current roomInfo; this item
                // shows only to a logged-in anchor, and the menu opens only once roomInfo is
                // loaded.
                Intent intent = new Intent(OnlineUsersActivity.this, CreateDJLivingActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("room_id", roomId);
                intent.putExtra("room_info", roomInfo);
                startActivity(intent);
                moreDialog.dismiss();
            }
        });

        // 退出直播间提示框
        quitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                if (isAnchor) {
                    quitDialog.setMessage("退出房间则关闭直播");
                    quitDialog.show();
                } else if (isSeat) {
                    quitDialog.setMessage("退出房间则离开座位");
                    quitDialog.show();
                } else {
                    quitDialog.setMessage("您确认要退出房间？");
                    quitDialog.show();
                }
                MobclickAgent.onEvent(OnlineUsersActivity.this, "chatroom_quit");
            }
        });

        // 更多中的取消
        moreCancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                MobclickAgent.onEvent(OnlineUsersActivity.this, "chatroom_more_cancle");
            }
        });

        rubbishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report codes 0 to 3 follow the four report items in order; roomInfo is set by
                // now because the report menu opens only from the more menu, which waits for
                // roomInfo.
                Intent intent = new Intent(OnlineUsersActivity.this, ReportActivity.class);
                intent.putExtra("report", 0);
                intent.putExtra("room_id", roomId);
                intent.putExtra("anchor_id", roomInfo.anchor.user_id);
                intent.putExtra("anchor_name", roomInfo.anchor.nick_name);
                intent.putExtra("room_title", roomInfo.title);
                startActivity(intent);
                reportDialog.dismiss();
            }
        });

        politicsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineUsersActivity.this, ReportActivity.class);
                intent.putExtra("report", 1);
                intent.putExtra("room_id", roomId);
                intent.putExtra("anchor_id", roomInfo.anchor.user_id);
                intent.putExtra("anchor_name", roomInfo.anchor.nick_name);
                intent.putExtra("room_title", roomInfo.title);
                startActivity(intent);
                reportDialog.dismiss();
            }
        });

        vulgarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineUsersActivity.this, ReportActivity.class);
                intent.putExtra("report", 2);
                intent.putExtra("room_id", roomId);
                intent.putExtra("anchor_id", roomInfo.anchor.user_id);
                intent.putExtra("anchor_name", roomInfo.anchor.nick_name);
                intent.putExtra("room_title", roomInfo.title);
                startActivity(intent);
                reportDialog.dismiss();
            }
        });

        otherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlineUsersActivity.this, ReportActivity.class);
                intent.putExtra("report", 3);
                intent.putExtra("room_id", roomId);
                intent.putExtra("anchor_id", roomInfo.anchor.user_id);
                intent.putExtra("anchor_name", roomInfo.anchor.nick_name);
                intent.putExtra("room_title", roomInfo.title);
                startActivity(intent);
                reportDialog.dismiss();

            }
        });

        reportCancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.onlineusers_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.onlineusers_title_txt);
        if (!TextUtils.isEmpty(roomTitle)) {
            titleText.setText(roomTitle);
        }
        onlineCountText = (TextView) findViewById(R.id.onlineuers_num);
        onlineCountText.setVisibility(View.INVISIBLE);
        listView = (PullRefreshListViewTwo) findViewById(R.id.onlineusers_listview);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a first page with a full pageSize of users turns it on.
        listView.setPullLoadEnable(false);
        listView.setRefreshListener(this);
        // onlineUsers is still null when the adapter is built; the list is created a few lines
        // down and reaches the adapter through setData once the first page loads.
        adapter = new OnlineUsersAdapter(this, onlineUsers);
        listView.setAdapter(adapter);
        chatRoomService = ChatApi.getInstance();
        onlineUsers = new ArrayList<OnlineUserlist>();
        exceptionLayout = (ExceptionLayout) findViewById(R.id.online_exception_layout);
        exceptionLayout.setSiblingView(listView);
        exceptionLayout.setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads both the user list and the room info, since either request may
                // have failed into this error view.
                exceptionLayout.showLoading();
                sendWorkerEmptyMessage(100);
                sendWorkerEmptyMessage(109);
            }
        });
        moreButton = (ImageView) findViewById(R.id.onlineusers_more);
        shareButton = (ImageView) findViewById(R.id.onlineusers_share);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        loginDialog = new ConfirmDialog(this);
        loginDialog.setMessage(R.string.dj_comment_login_tip);
        loginDialog.setPositiveButton("登录", new View.OnClickListener() {
            public void onClick(View v) {
                loginDialog.dismiss();
                // The login result comes back to onActivityResult, which does not check this
                // request code 100.
                startActivityForResult(new Intent(OnlineUsersActivity.this, LoginActivity.class), 100);
                AppUtils.slideInFromRight(OnlineUsersActivity.this);
            }
        });
        loginDialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        // 更多
        moreView = LayoutInflater.from(this).inflate(R.layout.chatroom_more, null);
        reportItem = moreView.findViewById(R.id.chatroom_more_dialog_report);
        roomSetItem = moreView.findViewById(R.id.chatroom_more_dialog_roomset);
        quitItem = moreView.findViewById(R.id.chatroom_more_dialog_quit);
        moreCancelItem = moreView.findViewById(R.id.chatroom_more_dialog_cancle);
        moreDialog = MenuDialog.createMenuDialog(this, moreView);

        // 举报
        reportView = LayoutInflater.from(this).inflate(R.layout.chatroom_report, null);
        rubbishItem = reportView.findViewById(R.id.chatroom_report_dialog_rubbish);
        politicsItem = reportView.findViewById(R.id.chatroom_report_dialog_politics);
        vulgarItem = reportView.findViewById(R.id.chatroom_report_dialog_vulgar);
        otherItem = reportView.findViewById(R.id.chatroom_report_dialog_other);
        reportCancelItem = reportView.findViewById(R.id.chatroom_report_dialog_cancle);
        reportDialog = MenuDialog.createMenuDialog(this, reportView);

        // 退出房间
        quitDialog = new ConfirmDialog(this);
        quitDialog.setTitle("提示");
        quitDialog.setPositiveButton("退出房间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quitRoom finishes this screen and broadcasts the quit action before the dialog
                // is dismissed.
                quitRoom();
                quitDialog.dismiss();
            }
        });
        quitDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, a cancelled login included: it broadcasts the
        // login action and reloads the first user page.
        sendBroadcast(new Intent("login.broadcast.action"));
        sendWorkerEmptyMessage(100);
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        Message resultMsg = handler.obtainMessage();
        switch (msg.what) {
            case 100: {
                resultMsg.what = 100;
                try {
                    // page is reset only after the request returns, so a failed refresh keeps the
                    // old paging position; a null response becomes arg1 205 with no obj, which
                    // onHandleMessage sends to the error view.
                    OnLineUsersInfo info = chatRoomService.getOnlineUsers(this, roomId, pageSize, 0, filter);
                    page = 0;
                    if (info != null) {
                        resultMsg.obj = info;
                        resultMsg.arg1 = 200;
                    } else {
                        resultMsg.arg1 = 205;
                    }
                    break;
                } catch (ApiException e) {
                    resultMsg.arg1 = e.getErrorCode();
                    resultMsg.obj = e;
                }
            }
                break;
            case 101: {
                resultMsg.what = 101;
                try {
                    // page advances before the call and is stepped back if the request throws.
                    page++;
                    OnLineUsersInfo info = chatRoomService.getOnlineUsers(this, roomId, pageSize, page, filter);
                    if (info != null) {
                        resultMsg.obj = info;
                        resultMsg.arg1 = 200;
                    } else {
                        resultMsg.arg1 = 205;
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    page--;
                    resultMsg.arg1 = e.getErrorCode();
                    resultMsg.obj = e;
                }
            }
                break;
            case 106: {
                resultMsg.what = 106;
                try {
                    // Close and leave report only success or the error; on 200, onHandleMessage
                    // returns to MainActivity.
                    chatRoomService.closeRoom(this, roomId);
                    resultMsg.arg1 = 200;
                } catch (ApiException e) {
                    resultMsg.obj = e;
                    resultMsg.arg1 = e.getErrorCode();
                }
            }
                break;
            case 108: {
                resultMsg.what = 108;
                try {
                    chatRoomService.leaveRoom(this, roomId);
                    resultMsg.arg1 = 200;
                } catch (ApiException e) {
                    resultMsg.obj = e;
                    resultMsg.arg1 = e.getErrorCode();
                }
            }
                break;
            case 109: {
                resultMsg.what = 109;
                try {
                    // The room info fills roomInfo, which share, the more menu and the report
                    // items wait for.
                    resultMsg.obj = chatRoomService.getRoomInfo(this, roomId);
                    resultMsg.arg1 = 200;
                } catch (ApiException e) {
                    resultMsg.obj = e;
                    resultMsg.arg1 = e.getErrorCode();
                }
            }
                break;
        }
        sendMessage(resultMsg);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // The error view is hidden and the refresh animation stopped before either the
                // success or the failure path.
                exceptionLayout.hideShowSibling();
                listView.stopRefresh();
                if (msg.arg1 == 200) {
                    onlineInfo = (OnLineUsersInfo) msg.obj;
                    if (onlineInfo != null) {
                        // The count shows the server's total, which can differ from the number of
                        // users held in the list.
                        onlineCountText.setText("在线： " + onlineInfo.total + "人");
                        onlineCountText.setVisibility(View.VISIBLE);
                        List<OnlineUserlist> temp = onlineInfo.user_list;
                        if (onlineUsers == null) {
                            onlineUsers = new ArrayList<OnlineUserlist>();
                        }
                        // A first-page result replaces the list contents rather than appending, so
                        // a refresh never duplicates users.
                        onlineUsers.clear();
                        onlineUsers.addAll(temp);
                        adapter.setData(onlineUsers);
                        listView.setVisibility(View.VISIBLE);
                        // Footer and load-more follow the page size of 20: 12 users show the end
                        // footer and stop loading, 0 users show neither, and a full 20 hide the
                        // footer and allow another page.
                        if ((temp.size() > 0 && (temp.size()) < pageSize)) {
                            listView.setFooterShown(true);
                            listView.setPullLoadEnable(false);
                        } else if (temp.size() == 0) {
                            listView.setFooterShown(false);
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setFooterShown(false);
                            listView.setPullLoadEnable(true);
                        }
                        exceptionLayout.hideShowSibling();

                    } else {
                        onlineCountText.setText("在线： " + onlineInfo.total + "人");
                        onlineCountText.setVisibility(View.VISIBLE);
                    }
                } else {
                    exceptionLayout.handleMessage(msg, true);
                }
                break;
            case 101:
                // Load-more failures go to handleErrorMessage rather than handleMessage, and by
                // then the worker has already stepped page back.
                listView.stopLoadMore();
                if (msg.arg1 == 200) {
                    if (msg.obj != null) {
                        OnLineUsersInfo temp = (OnLineUsersInfo) msg.obj;
                        if (onlineUsers == null) {
                            onlineUsers = new ArrayList<OnlineUserlist>();
                        }
                        List<OnlineUserlist> users = temp.user_list;
                        // A full page keeps load-more on and a short one turns it off; e.g. a
                        // 7-user page is appended and ends loading, while an empty page only shows
                        // the footer.
                        if (users != null && users.size() > 0) {
                            if (users.size() < pageSize) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            onlineUsers.addAll(users);
                        } else {
                            listView.setFooterShown(true);
                        }
                        // The count text still uses onlineInfo.total from the last first-page
                        // load, not the total from this page's response.
                        onlineCountText.setText("在线： " + onlineInfo.total + "人");
                    }
                    if (adapter == null) {
                        adapter = new OnlineUsersAdapter(this, onlineUsers);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(onlineUsers);
                    }
                } else {
                    exceptionLayout.handleErrorMessage(msg);
                }
                break;
            case 106:
                if (msg.arg1 == 200) {
                    // On a successful close or leave, the quit dialog is dismissed if it is still
                    // open, and the app goes to MainActivity.
                    if (quitDialog.isShowing()) {
                        quitDialog.dismiss();
                    }
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    exceptionLayout.handleMessage(msg, true);
                }
                break;

            case 108:
                if (msg.arg1 == 200) {
                    if (quitDialog.isShowing()) {
                        quitDialog.dismiss();
                    }
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    exceptionLayout.handleMessage(msg, true);
                }
                break;
            case 109:
                if (msg.arg1 == 200) {
                    roomInfo = (RoomInfo) msg.obj;
                    // The server title replaces the intent title shown at start.
                    titleText.setText(roomInfo.title);
                } else {
                    exceptionLayout.handleMessage(msg, true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onlineusers_back:
                finish();
                break;
            case R.id.onlineusers_share:
                if (roomInfo != null) {
                    share();
                    MobclickAgent.onEvent(this, "chatroom_share");
                } else {
                    Toast.makeText(this, "正在加载，请稍后", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.onlineusers_more:
                // Logged-in anchors see room settings instead of report; everyone else, including
                // anyone logged out, sees report and not room settings.
                if (AppPreferences.getInstance().getIsLogin()) {
                    if (isAnchor) {
                        roomSetItem.setVisibility(View.VISIBLE);
                        reportItem.setVisibility(View.GONE);
                    } else {
                        roomSetItem.setVisibility(View.GONE);
                        reportItem.setVisibility(View.VISIBLE);
                    }
                } else {
                    roomSetItem.setVisibility(View.GONE);
                    reportItem.setVisibility(View.VISIBLE);
                }

                if (roomInfo != null) {
                    moreDialog.show();
                    MobclickAgent.onEvent(this, "chatroom_more");
                } else {
                    Toast.makeText(this, "正在加载，请稍后", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void share() {
        ShareHelper.init(this, findViewById(R.id.activity_onlineusers));
        // The live flag passed to ShareHelper is true only when roomInfo.status equals 2.
        boolean isLive = roomInfo != null && roomInfo.status == 2;
        ShareHelper.getInstance().shareRoom(this, true, roomInfo, roomId, isLive);
    }

    private void quitRoom() {
        // The screen is finished first and then the quit action is broadcast to any registered
        // receiver.
        finish();
        sendBroadcast(new Intent("quit.broadcast.action"));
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
