/*
 * Drives the form a DJ uses to create a live room, schedule one, or edit an existing room, chosen
 * by the int "from" extra. onCreate starts filling the form in one of three ways: a worker request
 * for DJ tags plus any existing room, a worker request for room info, or a RoomInfo extra handled
 * at once. The replies in onHandleMessage fill the fields and set the start button's Integer tag.
 * The tag then decides whether onClick queues a create, a save or a scheduled create, and each
 * worker reply comes back as what + 1. A cover picked from the album or camera goes through a crop
 * screen and an upload that sets coverUrl, which onClick requires before any submit.
 */
package com.zaltatro.fm.djspace.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.ScreenSize;
import com.zaltatro.fm.chatroom.ChatRoomActivity;
import com.zaltatro.fm.chatroom.api.ChatApi;
import com.zaltatro.fm.common.AntiInputPopLayout;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.djspace.service.DjRoomService;
import com.zaltatro.fm.djspace.entity.ModifyRoomData;
import com.zaltatro.fm.djspace.entity.creatdjl.CreateDJLivingObject;
import com.zaltatro.fm.djspace.entity.djtag.ChatRoomObject;
import com.zaltatro.fm.djspace.entity.djtag.DataObject;
import com.zaltatro.fm.djspace.entity.djtag.Tags;
import com.zaltatro.fm.djspace.view.DateTimePicker;
import com.zaltatro.fm.djspace.view.flowlayout.FlowLayout;
import com.zaltatro.fm.djspace.view.flowlayout.TagAdapter;
import com.zaltatro.fm.djspace.view.flowlayout.TagFlowLayout;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.util.ImageUtil;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.dialog.MenuDialog;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.ImageUploader;
import com.zaltatro.framework.device.UploadResult;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.imagecrop.CropImage;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.zaltatro.fm.util.StorageUtils;
/**
 * DJ直播创建、更改房间设置
 */
public class CreateDJLivingActivity extends SwipeBackActivity implements View.OnClickListener {
    public final String TAG = CreateDJLivingActivity.class.getSimpleName();

    /**
     * The cropped cover bitmap is written here as a JPEG before upload. CAMERA_IMAGE_PATH names
     * the same file, so the camera's full-size output is overwritten once a cropped cover is
     * saved.
     */
    public static final String COVER_IMAGE_PATH = StoragePaths.IMAGE_CACHE_DIR + "createdjliving.jpg";

    public static final String CAMERA_IMAGE_PATH = StoragePaths.IMAGE_CACHE_DIR + "createdjliving.jpg";

    private final int thumbSize = 160;
    private int fromType;//0：创建直播，1：房间设置
    private EditText roomNameEdit;//房间名称
    private ImageView coverImage;//封面
    private EditText topicEdit;//话题
    /**
     * Tag list from the server. Positions selected in tagLayout index into this list, so whenever
     * it is replaced tagAdapter is rebuilt from it too, as messages 106, 108 and 109 do.
     */
    private List<Tags> tags;
    private LayoutInflater inflater;
    private TagFlowLayout tagLayout;
    private TagAdapter tagAdapter;
    private TextView tagView;
    private EditText grabSeatEdit;//抢座价格
    private EditText ticketEdit;//门票价格
    private TextView forbiddenText;
    private DisplayImageOptions imageOptions;
    /**
     * Formats ticket prices for display with at most one decimal. For example, 12.0 shows as "12"
     * and 12.5 as "12.5".
     */
    private DecimalFormat priceFormat;
    private TextView startTimeText;//开始时间
    private DateTimePicker timePicker;
    /**
     * When filled from a loaded room these have the shapes yyyy-MM-dd and HH:mm. Message 101
     * builds its begin and end strings from them, and onClick compares them as text against the
     * server time.
     */
    private String beginDate;//时间选择器选择的日期
    private String beginClock;//时间选择器选择的开始时间
    private String endClock;//时间选择器选择的结束时间

    private DjRoomService roomService;

    private TextView titleText;//标题:创建直播和设置
    private Button startButton;//开启直播按钮

    private LoadingDialog uploadDialog;
    /**
     * Stays null until an upload succeeds or a loaded room supplies its image URL. onClick refuses
     * every submit while it is null.
     */
    private String coverUrl;
    /**
     * Set from the reply to message 105. Its server_time is the reference for the scheduled-start
     * check in onClick.
     */
    private ChatRoomObject chatRoom;

    /**
     * Read from the extras when fromType is 1, and replaced by the result of message 107 when that
     * request is made.
     */
    private RoomInfo roomInfo;
    private LoadingDialog loadingDialog;

    private ScrollView scrollView;
    private ExceptionLayout exceptionLayout;
    /**
     * Minute-precision start of a scheduled room, used only to build the start-time label in the
     * status 2 path.
     */
    private String beginDateTime;

    /**
     * These patterns parse and format server times of the shape yyyy-MM-dd HH:mm:ss. The shorter
     * patterns cut such a value into its date, its minute-precision stamp or its clock part.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private SimpleDateFormat clockFormat = new SimpleDateFormat(
            "HH:mm");
    private SimpleDateFormat endClockFormat = new SimpleDateFormat(
            "HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_createdjliving);
        AntiInputPopLayout iputPopLayout = (AntiInputPopLayout) getWindow().getDecorView()
                .findViewById(R.id.creatdjliving_activity_root_irl);
        iputPopLayout.attachActivity(this);
        // The Intent must carry extras. Values of "from" other than 0 and 1 run neither setup
        // branch below.
        fromType = this.getIntent().getExtras().getInt("from");
        initViews();
        if (fromType == 0) {
            grabSeatEdit.setEnabled(true);
            ticketEdit.setEnabled(true);
            // Create mode waits for the tag list, and for any room the DJ already has, before the
            // form can be filled.
            sendWorkerEmptyMessage(105);//获取DJ标签
        } else if (fromType == 1) {
            // This has to come after initViews. The setOnClickListener call there makes the view
            // clickable again, so calling setClickable(false) earlier would have no lasting
            // effect.
            startTimeText.setClickable(false);
            grabSeatEdit.setEnabled(false);
            ticketEdit.setEnabled(false);
            int room_id = this.getIntent().getExtras().getInt("room_id");
            titleText.setText("房间设置");
            startButton.setText("保存");
            startButton.setTag(2);
            roomInfo = getIntent().getExtras().getParcelable("room_info");
            // When the RoomInfo extra already carries tags, message 109 fills the form from it
            // with no network call. Otherwise the room is fetched by id through message 107, with
            // the id carried in arg2.
            if (roomInfo.tags.size() > 0) {
                sendEmptyMessage(109);
            } else {
                exceptionLayout.showLoading();
                Message msg = workerHandler.obtainMessage();
                msg.what = 107;
                msg.arg2 = room_id;
                sendWorkerMessage(msg);
            }
        }
        // Listeners are attached last because they reference the views created in initViews.
        initListeners();
    }

    private void initListeners() {
        startTimeText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Keeps the button tag in step with the start-time label. In edit mode the tag is
                // always 2. In create mode, the immediate-start label "马上直播" gives tag 1 (create
                // and enter), and any scheduled time gives tag 3 (create and close).
                if (startTimeText.getText().toString().endsWith("马上直播")) {
                    if (fromType == 1) {//房间设置或者房间更新
                        startButton.setTag(2);
                        startButton.setText("保存");
                    } else {
                        startButton.setTag(1);
                        startButton.setText("开始直播");
                    }
                } else {
                    if (fromType == 1) {//房间设置或者房间更新
                        startButton.setTag(2);
                        startButton.setText("保存");
                    } else {
                        startButton.setTag(3);
                        startButton.setText("完成");
                    }
                }
            }
        });
        timePicker.setOnConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start type 0 means an immediate start. Any other type stores the picked date and
                // clocks in beginDate, beginClock and endClock, which message 101 and onClick
                // later read. Setting the label also fires the watcher above.
                if (timePicker.getStartType() == 0) {
                    startTimeText.setText("马上直播");
                    startButton.setText("开始直播");
                    startButton.setTag(1);
                } else {
                    startButton.setText("完成");
                    startButton.setTag(3);
                    beginDate = timePicker.getDate();
                    beginClock = timePicker.getBeginClock();
                    endClock = timePicker.getEndClock();

                    startTimeText.setText(timePicker.getDate() + " " + timePicker.getBeginClock() + "——" + timePicker.getEndClock());
                }
                timePicker.dismiss();
            }
        });
        ticketEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "v440_create_live_ticket");
            }
        });
        ticketEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                //删除“.”后面超过1位后面的数字
                if (s.toString().contains(".")) {
                    // Keeps one decimal place: for "12.34" the dot is at index 2, and 5 - 1 - 2 =
                    // 2 > 1, so the text becomes "12.3". setText re-enters this watcher with the
                    // shortened text, which then passes this check.
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        ticketEdit.setText(s);
                        ticketEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    ticketEdit.setText(s);
                    ticketEdit.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0". For example,
                // "05" becomes "0", while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        ticketEdit.setText(s.subSequence(0, 1));
                        ticketEdit.setSelection(1);
                        return;
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        grabSeatEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                //删除“.”后面超过1位后面的数字
                if (s.toString().contains(".")) {
                    // Applies the same one-decimal, lone-dot and leading-zero rules as the ticket
                    // field, plus an upper cap.
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        grabSeatEdit.setText(s);
                        grabSeatEdit.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    grabSeatEdit.setText(s);
                    grabSeatEdit.setSelection(2);
                }

                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        grabSeatEdit.setText(s.subSequence(0, 1));
                        grabSeatEdit.setSelection(1);
                        return;
                    }
                    //抢座金额最大值：100000
                } else if (!s.toString().equals("") && Double.valueOf(s.toString()) > 100000) {
                    // This runs only when the text is not a multi-character value starting with 0.
                    // A value such as 150000 is replaced by 100000, with the cursor moved to the
                    // end.
                    grabSeatEdit.setText("100000");
                    grabSeatEdit.setSelection(grabSeatEdit.getText().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Clicks on the cover and the start button, like the back arrow and the start-time label
        // set in initViews, all go to onClick, which tells them apart by view id.
        coverImage.setOnClickListener(this);
        startButton.setOnClickListener(this);
        grabSeatEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_grab_b");
                }
            }
        });
        topicEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_topic");
                }
            }
        });
        roomNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_room_name");
                }
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_room_tag");
                return false;
            }
        });
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        tagLayout = (TagFlowLayout) findViewById(R.id.tfl_createdjliving_roomtable);
        // The pattern "#0.#" always prints at least one integer digit and drops a zero fraction,
        // so 0 shows as "0".
        priceFormat = new DecimalFormat("#0.#");

        View root = findViewById(R.id.common_title_bar_root);
        root.findViewById(R.id.common_title_back_image).setOnClickListener(this);
        titleText = (TextView) root.findViewById(R.id.common_title_txt);
        startButton = (Button) findViewById(R.id.btn_createdjliving_start);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setContentText("加载中，请稍后……");
        roomNameEdit = (EditText) findViewById(R.id.et_createdjliving_roomname_txt);
        topicEdit = (EditText) findViewById(R.id.et_createdjliving_roomtopic_txt);
        grabSeatEdit = (EditText) findViewById(R.id.et_createdjliving_grabseat_txt);
        ticketEdit = (EditText) findViewById(R.id.et_createdjliving_ticket_txt);
        coverImage = (ImageView) findViewById(R.id.iv_createdjliving_cover_image);
        tags = new ArrayList<Tags>();
        tagLayout.setMaxSelectCount(1);//设置单选

        forbiddenText = (TextView) findViewById(R.id.tv_createdjliving_forbidden);
        forbiddenText.setVisibility(View.GONE);

        // Covers load scaled to the view's exact size in RGB_565, at two bytes per pixel, and are
        // cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        roomService = DjRoomService.getInstance();

        scrollView = (ScrollView) findViewById(R.id.sv_createdjliving);
        exceptionLayout = (ExceptionLayout) findViewById(R.id.exception_layout);
        exceptionLayout.setSiblingView(scrollView);
        // Retry repeats the request onCreate would make. In edit mode it always refetches the room
        // through message 107, even if the form was first filled from the extra through message
        // 109.
        exceptionLayout.setRefreshClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exceptionLayout.showLoading();
                if (fromType == 0) {
                    sendWorkerEmptyMessage(105);//获取DJ标签
                } else if (fromType == 1) {
                    int room_id = CreateDJLivingActivity.this.getIntent().getExtras().getInt("room_id");
                    Message msg = workerHandler.obtainMessage();
                    msg.what = 107;
                    msg.arg2 = room_id;
                    sendWorkerMessage(msg);
                }
            }
        });

        startTimeText = (TextView) findViewById(R.id.createdjliving_start_time);
        startTimeText.setOnClickListener(this);

        // The picker is created once here. onClick recreates it only if it has become null.
        timePicker = new DateTimePicker(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back_image://返回
                UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_back");
                finish();
                break;
            case R.id.iv_createdjliving_cover_image://添加封面
                UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_cover_img");
                showPhotoChooser();
                break;
            case R.id.createdjliving_start_time://选择开播时间
                // Opening the picker does not change the form by itself. Only its confirm listener
                // writes the label and the button tag.
                if (timePicker == null) {
                    timePicker = new DateTimePicker(this);
                }
                timePicker.show();
                break;

            case R.id.btn_createdjliving_start:
                // Checks run in a fixed order, and the first one that fails shows its toast and
                // leaves the switch without sending anything. Order: name, cover, topic, tag, seat
                // price, ticket price, network.
                if (TextUtils.isEmpty(roomNameEdit.getText().toString())) {
                    showToast("房间名称不能为空");
                    break;
                }
                if (coverUrl == null) {
                    showToast("请选择封面");
                    break;
                }
                if (TextUtils.isEmpty(topicEdit.getText().toString())) {
                    showToast("房间话题不能为空");
                    break;
                }
                if (tagLayout.getSelectedList().size() == 0) {
                    showToast("请选择房间标签");
                    break;
                }
                if (TextUtils.isEmpty(grabSeatEdit.getText().toString())) {
                    showToast("抢座金额不低于2酷币");
                    break;
                }
                // The seat price must be at least 2. For example, "1.5" is rejected and "2"
                // passes. The watcher has already capped it at 100000.
                if (!TextUtils.isEmpty(grabSeatEdit.getText().toString())
                        && Double.valueOf(grabSeatEdit.getText().toString()) < 2) {
                    showToast("抢座金额不低于2酷币");
                    break;
                }
                if (TextUtils.isEmpty(ticketEdit.getText().toString())) {
                    showToast("门票价格设置范围：0~9999");
                    break;
                }
                // The ticket price may be 0, which later gives is_charge 0, but not above 9999.
                // For example, "9999.5" is rejected.
                if (!TextUtils.isEmpty(ticketEdit.getText().toString())
                        && Double.valueOf(ticketEdit.getText().toString()) > 9999) {
                    showToast("门票价格设置范围：0~9999");
                    break;
                }
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(
                            this,
                            R.string.no_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // The button tag drives the whole submit flow. 1 creates the room and enters it as
                // anchor, 2 saves changes to an existing room, and 3 creates a scheduled room and
                // closes. Every setTag in this class passes one of these Integers, and
                // onHandleMessage reads the tag again.
                if ((int) startButton.getTag() == 1) {
                    sendWorkerEmptyMessage(101);//创建房间信息
                    UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_start");
                    loadingDialog.show();
                } else if ((int) startButton.getTag() == 2) {
                    sendWorkerEmptyMessage(103);//更新房间信息
                    loadingDialog.show();
                } else if ((int) startButton.getTag() == 3) {
                    String formatServerTime = null;
                    try {
                        // The server time (the device's while the DJ has no room yet) is cut to
                        // minute precision so it has the same shape as beginDate + " " + beginClock.
                        formatServerTime = minuteFormat.format(chatRoom == null ? new Date() : dateTimeFormat.parse(chatRoom.server_time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both sides are zero-padded strings in yyyy-MM-dd HH:mm order, so comparing
                    // them as text matches time order. For example, 09:30 sorts before 10:00 on
                    // the same day.
                    if ((beginDate + " " + beginClock).compareTo(formatServerTime) < 0) {
                        showToast("开播时间不合适，请重新选择");
                        break;
                    }
                    // A scheduled create queues the same message 101 as an immediate one. Message
                    // 101 reads the button tag again to set forecast.
                    sendWorkerEmptyMessage(101);//创建房间信息
                    UmengEventReporter.getInstance().onEvent(CreateDJLivingActivity.this, "creatliving_start");
                    loadingDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从相册中选取图片或者从相机中获得
     */
    private void showPhotoChooser() {
        // Each option cancels the sheet before starting its picker, so the sheet is gone when the
        // result returns to onActivityResult.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.photo_choose_layout, null);
        final MenuDialog sheet = MenuDialog.createMenuDialog(this, contentView);
        TextView cancel = (TextView) contentView.findViewById(R.id.cancel_txt);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sheet.cancel();
            }
        });
        TextView camera = (TextView) contentView.findViewById(R.id.camera_txt);
        TextView album = (TextView) contentView.findViewById(R.id.album_txt);
        album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sheet.cancel();
                pickFromAlbum();
            }
        });
        camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sheet.cancel();
                takePhoto();
            }
        });
        if (!sheet.isShowing()) {
            sheet.show();
        }
    }

    /**
     * 从相册中选取
     */
    private void pickFromAlbum() {
        Intent album = new Intent(Intent.ACTION_GET_CONTENT);
        album.setType("image/*");
        // If no installed app can handle the request, nothing is launched and no message is shown.
        if (StorageUtils.isIntentAvailable(this, album)) {
            startActivityForResult(album, 110);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // With EXTRA_OUTPUT set, the camera writes the photo to this file rather than into the
        // result Intent. That is why request 120 checks for the file and does not use data.
        FileUtils.createFile(CAMERA_IMAGE_PATH, 1);
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photo.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(CAMERA_IMAGE_PATH)));
        startActivityForResult(photo, 120);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancel, is ignored for all three request
        // codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110://相册
                    if (data != null) {
                        // Both sources end in the same crop request (130), with a square aspect
                        // ratio.
                        Intent intent = buildCropIntent(this);
                        intent.setData(data.getData());
                        startActivityForResult(intent, 130);
                    }
                    break;
                case 120://拍照
                    if (FileUtils.exists(CAMERA_IMAGE_PATH)) {
                        Intent intent = buildCropIntent(this);
                        intent.setData(Uri.fromFile(new File(CAMERA_IMAGE_PATH)));
                        startActivityForResult(intent, 130);
                    }
                    break;
                case 130://裁剪
                    if (data != null) {
                        Bitmap photo = null;
                        String action = null;
                        action = data.getAction();
                        // The crop screen returns the image in one of two ways. An empty action
                        // or "inline-data" means the bitmap is in the extras under "data". Any
                        // other action is read as a URI string for the image.
                        if (!TextUtils.isEmpty(action)
                                && !"inline-data".equals(action)) {
                            Uri uri = Uri.parse(action);
                            try {
                                photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            } catch (FileNotFoundException e) {
                                VoiceLog.debug(e.getMessage());
                            } catch (IOException e) {
                                VoiceLog.debug(e.getMessage());
                            }
                        } else {
                            Bundle extras = data.getExtras();
                            photo = (Bitmap) extras.get("data");
                        }
                        // The cropped image is shown at once, but coverUrl changes only when
                        // uploadCover succeeds. Until then a new cover counts for submit only if
                        // an older coverUrl already exists.
                        if (photo != null) {
                            Message msg = Message.obtain();
                            msg.arg1 = 1;
                            msg.what = 160;
                            msg.obj = photo;
                            sendWorkerMessage(msg);
                            showUploadDialog();
                            coverImage.setImageBitmap(photo);
                        }
                    } else {
                        showToast("图片不可用");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog is reused across uploads. Any exception from show is swallowed, so the upload
     * continues even if no dialog appears.
     */
    private void showUploadDialog() {
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(this);
        }
        uploadDialog.setLoading(true, "正在上传...");
        uploadDialog.setCanceledOnTouchOutside(false);
        try {
            uploadDialog.show();
        } catch (Exception e) {
        }
    }

    private Intent buildCropIntent(Context ctx) {
        Intent intent = new Intent(ctx, CropImage.class);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The output edge is a third of the screen width after 44 dp is taken off. For example, on
        // a 1080 px screen where 44 dp comes to 132 px, the edge is (1080 - 132) / 3 = 316 px.
        intent.putExtra("outputX", (ScreenSize.width - DisplayUtil.dpToPx(44F)) / 3);
        intent.putExtra("outputY", (ScreenSize.width - DisplayUtil.dpToPx(44F)) / 3);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        return intent;

    }

    /**
     * Handles messages sent with sendWorkerMessage: 101 create, 103 update, 105 DJ tags, 107
     * room info and 160 cover upload. Each one except 160 replies with what + 1 through
     * sendMessage.
     */
    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        Message m;
        switch (msg.what) {

            case 101://创建房间
                // arg1 starts at 0. It becomes 200 only on a non-null result, or an error code
                // when an exception is caught, and onHandleMessage reads 0 as a timeout.
                m = new Message();
                m.what = 102;
                int tag_id = 0;
                try {
                    // Because tagLayout allows one selection, these loops leave tag_id as the
                    // single selected position. With nothing selected it stays 0, but onClick
                    // blocks a submit that has no tag.
                    for (int i = 0; i < tagLayout.getSelectedList().size(); i++) {
                        for (Integer raw_id : tagLayout.getSelectedList()) {
                            tag_id = raw_id;
                        }
                    }
                    // With no network, an ApiException is thrown so the no-network error code
                    // reaches the catch below like any other API failure.
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        ChatRoomObject roomObject = new ChatRoomObject();
                        roomObject.title = roomNameEdit.getText().toString().trim();
                        roomObject.img_url = coverUrl;
                        roomObject.topic = topicEdit.getText().toString().trim();
                        // The selected position is turned into the server's tag id through the
                        // tags list. This relies on tags matching the list the adapter was built
                        // from.
                        roomObject.tag = tags.get(tag_id).id;
                        roomObject.price = Double.valueOf(grabSeatEdit.getText().toString());
                        roomObject.ticket_price = Double.valueOf(ticketEdit.getText().toString());

                        // is_charge follows the ticket price: for example, "0" gives 0 and "0.5"
                        // gives 1.
                        if (Double.valueOf(ticketEdit.getText().toString()) > 0) {
                            roomObject.is_charge = 1;
                        } else {
                            roomObject.is_charge = 0;
                        }

                        // The immediate-start label sends empty begin and end times with forecast
                        // 0.
                        if (startTimeText.getText().toString().equals("马上直播")) {
                            roomObject.forecast = 0;
                            roomObject.begin_time = "";
                            roomObject.end_time = "";

                        } else {
                            // Seconds are appended to match the server format. For example,
                            // beginClock "20:00" gives the time part "20:00:00".
                            roomObject.begin_time = beginDate + " " + beginClock + ":00";

                            // An end clock that is not after the start is taken as the next day.
                            // For example, 22:00 to 01:00 puts end_time on beginDate plus one day.
                            // Equal clocks, such as 20:00 to 20:00, give a 24-hour span.
                            if (endClock.compareTo(beginClock) <= 0) {
                                roomObject.end_time = CreateDJLivingActivity.addDays(beginDate, 1) + " " + endClock + ":00";
                            } else {
                                roomObject.end_time = beginDate + " " + endClock + ":00";
                            }
                            // Tag 1 here means the room goes live now, for example a status 2 room
                            // within 15 minutes of its start. Tag 3 marks the room as scheduled
                            // with forecast 1.
                            if ((int) startButton.getTag() == 1) {
                                roomObject.forecast = 0;
                            } else {
                                roomObject.forecast = 1;
                            }
                        }

                        CreateDJLivingObject dataObject = roomService.createRoom(CreateDJLivingActivity.this, roomObject);
                        // A null result leaves arg1 at 0, which onHandleMessage reports with the
                        // timeout toast.
                        if (dataObject != null) {
                            m.obj = dataObject;
                            m.arg1 = 200;
                        }

                    } else {
                        throw ApiException.noNetwork();
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    m.obj = e;
                    m.arg1 = e.getErrorCode();
                }
                sendMessage(m);
                break;
            case 103://更新房间
                m = new Message();
                m.what = 104;
                int update_tag_id = 0;
                try {
                    for (int i = 0; i < tagLayout.getSelectedList().size(); i++) {
                        for (Integer raw_id : tagLayout.getSelectedList()) {
                            update_tag_id = raw_id;
                        }
                    }
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        // When no new cover was uploaded, the room's existing image URL is sent
                        // again. This path is reached only with tag 2, which is set only while
                        // fromType is 1, when onCreate has read roomInfo.
                        if (coverUrl == null) {
                            coverUrl = roomInfo.img_url;
                        }

                        // The status and begin/end times are passed back as loaded from roomInfo,
                        // because edit mode disables the start-time label. Name, cover, topic, tag
                        // and both prices come from the form.
                        ModifyRoomData modifyRoomData = roomService.modifyRoom(CreateDJLivingActivity.this,
                                roomInfo.room_id,
                                roomNameEdit.getText().toString(),
                                coverUrl,
                                topicEdit.getText().toString(),
                                tags.get(update_tag_id).id,
                                roomInfo.status,
                                Double.valueOf(grabSeatEdit.getText().toString()),
                                Double.valueOf(ticketEdit.getText().toString()),
                                roomInfo.begin_time,
                                roomInfo.end_time);

                        if (modifyRoomData != null) {
                            m.obj = modifyRoomData;
                            m.arg1 = 200;
                        }
                    } else {
                        throw ApiException.noNetwork();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                    m.obj = e;
                    m.arg1 = e.getErrorCode();
                }
                sendMessage(m);
                break;
            case 105://获取DJ标签
                m = new Message();
                m.what = 106;
                try {
                    // The reply carries both the tag list and the DJ's existing chat room, if any.
                    // onHandleMessage case 106 uses both.
                    DataObject object = roomService.getDjTags(CreateDJLivingActivity.this);
                    if (object != null) {
                        m.obj = object;
                        m.arg1 = 200;
                    }

                } catch (ApiException e) {
                    e.printStackTrace();
                    m.obj = e;
                    m.arg1 = e.getErrorCode();
                }
                sendMessage(m);
                break;
            case 107://获取房间信息
                m = new Message();
                m.what = 108;
                // The room id arrives in arg2, as set by onCreate and by the retry listener.
                int room_id = msg.arg2;
                try {
                    m.obj = ChatApi.getInstance().getRoomInfo(CreateDJLivingActivity.this, room_id);
                    m.arg1 = 200;

                } catch (ApiException e) {
                    m.obj = e;
                    m.arg1 = e.getErrorCode();
                }
                sendMessage(m);
                break;
            case 160://上传封面
                Bitmap bitmap = (Bitmap) msg.obj;
                uploadCover(bitmap);
                break;
            default:
                break;
        }

    }

    /**
     * Parses a yyyy-MM-dd date, adds n whole days as milliseconds and formats the result the same
     * way. For n = 1 that adds 86,400,000 ms, so the next calendar date comes back.
     */
    public static String addDays(String s, int n) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date newDate2 = new Date(date.getTime() + (long) n * 24 * 60 * 60 * 1000);
        return sdf.format(newDate2);
    }

    /**
     * Handles messages sent with sendMessage: 102, 104, 106, 108 and 109, plus the upload codes
     * 24, 23, 7 and 6. The exception layout is hidden first so the form shows again after any
     * reply.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Hiding the exception layout first means that even an error reply shows the form again
        // before its toast or error view.
        exceptionLayout.hideShowSibling();
        switch (msg.what) {
            case 102:
                loadingDialog.dismiss();
                if (msg.arg1 == 200) {
                    // Tag 3 is left out here because it shows its own toast below. When the title
                    // is "房间设置" (an existing room opened in create mode), no toast appears for tag
                    // 1.
                    if ("创建直播".equals(titleText.getText().toString()) && (int) startButton.getTag() != 3) showToast("创建成功");
                    // Tag 1 opens the new room's chat screen as anchor and closes this screen. Tag
                    // 3 only closes it.
                    if ((int) startButton.getTag() == 1) {
                        CreateDJLivingObject dataObject = (CreateDJLivingObject) msg.obj;
                        Intent intent = new Intent(CreateDJLivingActivity.this, ChatRoomActivity.class);
                        intent.putExtra("room_id", dataObject.room_id);
                        intent.putExtra("isAnchor", true);//主播身份
                        startActivity(intent);
                        finish();
                    } else if ((int) startButton.getTag() == 3) {
                        showToast("创建成功");
                        finish();
                    }
                } else {
                    // Code 0 covers a null result or a caught parse failure. Code 1 shows the
                    // server-error string, and any other code goes to the exception layout.
                    if (msg.arg1 == 0) {
                        showToast("网络连接超时，请稍后重试");
                    } else if (msg.arg1 == 1) {
                        showToast(getResources().getString(R.string.server_error));
                    } else {
                        exceptionLayout.handleErrorMessage(msg);
                    }
                }
                break;
            case 104:
                loadingDialog.dismiss();
                if (msg.arg1 == 200) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (msg.arg1 == 0) {
                        showToast("网络连接超时，请稍后重试");
                    } else if (msg.arg1 == 1) {
                        showToast(getResources().getString(R.string.server_error));
                    } else {
                        exceptionLayout.handleErrorMessage(msg);
                    }
                }

                break;
            case 106:
                if (msg.arg1 == 200) {
                    final DataObject object = (DataObject) msg.obj;
                    // The list and adapter are replaced together so that selected positions keep
                    // matching tags.
                    tags = object.tags;
                    tagAdapter = new TagAdapter<Tags>(tags) {

                        @Override
                        public View getView(FlowLayout parent, int position, Tags t) {
                            tagView = (TextView) inflater.inflate(R.layout.djliving_lable, tagLayout, false);
                            tagView.setText(tags.get(position).name);
                            return tagView;
                        }
                    };
                    tagLayout.setAdapter(tagAdapter);

                    if (fromType == 0) {
                        chatRoom = object.chat_room;
                        // No room, or a room without an anchor, means a first creation: the form
                        // stays empty and the button is set to tag 1.
                        if (chatRoom == null || chatRoom.anchor_id == null) {
                            titleText.setText("创建直播");
                            startButton.setText("开始直播");
                            startButton.setTag(1);
                        } else {
                            // A forbidden DJ sees only the notice. The break leaves the whole
                            // switch, so no field is filled.
                            if (chatRoom.forbidden == 1) {
                                forbiddenText.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                break;
                            } else {
                                titleText.setText("房间设置");
                                if (chatRoom.title != null) {
                                    roomNameEdit.setText(chatRoom.title);
                                }
                                if (chatRoom.img_url != null) {
                                    // The existing cover counts as chosen, so onClick does not ask
                                    // for a new one.
                                    coverUrl = chatRoom.img_url;
                                    ImageLoaderHelper.displayImage(chatRoom.img_url, coverImage, imageOptions, this);
                                }
                                if (chatRoom.topic != null) {
                                    topicEdit.setText(chatRoom.topic);
                                }
                                if (!TextUtils.isEmpty(String.valueOf(chatRoom.tag))) {
                                    // The tag is matched by server id, and its position is
                                    // selected. With no match, nothing is selected.
                                    for (int i = 0; i < tags.size(); i++) {
                                        if (tags.get(i).id == chatRoom.tag) {
                                            tagAdapter.setSelectedList(new int[]{i});
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(String.valueOf(chatRoom.price))) {
                                    // The seat price is shown as the raw number text, so 5.0
                                    // appears as "5.0". The ticket price goes through priceFormat
                                    // and appears as "5".
                                    grabSeatEdit.setText(chatRoom.price + "");
                                }
                                if (!TextUtils.isEmpty(String.valueOf(chatRoom.ticket_price))) {
                                    ticketEdit.setText(priceFormat.format(chatRoom.ticket_price));
                                }
                                // Status 0 sets up an immediate start and status 2 sets up a
                                // scheduled one. For any other status the label and the tag are
                                // left as they were.
                                if (chatRoom.status == 0) {
                                    startTimeText.setText("马上直播");
                                    startButton.setText("开始直播");
                                    startButton.setTag(1);
                                } else if (chatRoom.status == 2) {
                                    try {
                                        // The stored begin and end times are cut into the same
                                        // date and clock shapes the time picker supplies, so
                                        // resubmitting through message 101 gives the same strings.
                                        beginDate = dateFormat.format(dateTimeFormat.parse(chatRoom.begin_time));
                                        beginClock = clockFormat.format(dateTimeFormat.parse(chatRoom.begin_time));
                                        endClock = endClockFormat.format(dateTimeFormat.parse(chatRoom.end_time));
                                        beginDateTime = minuteFormat.format(dateTimeFormat.parse(chatRoom.begin_time));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    startTimeText.setText(beginDateTime + "——" + endClock);
                                    long beginTime = 0;
                                    long serverTime = 0;
                                    try {
                                        beginTime = dateTimeFormat.parse(chatRoom.begin_time).getTime();
                                        serverTime = dateTimeFormat.parse(chatRoom.server_time).getTime();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // The window is 15 × 60 × 1000 = 900,000 ms either side of the
                                    // server time. For example, a start 10 minutes away lets the
                                    // DJ go live now with tag 1, while one an hour away stays a
                                    // scheduled save with tag 3.
                                    if (Math.abs(beginTime - serverTime) < 15 * 60 * 1000) {//开播时间与服务器时间相差15分钟内
                                        startButton.setText("开始直播");
                                        startButton.setTag(1);
                                    } else {
                                        startButton.setText("完成");
                                        startButton.setTag(3);
                                    }
                                }
                            }
                        }
                    } else if (fromType == 1) {
                        // This branch is reached only if message 106 arrives in edit mode. Edit
                        // mode always uses tag 2, and the cover URL is only displayed here, not
                        // stored in coverUrl.
                        titleText.setText("房间设置");
                        startButton.setText("保存");
                        startButton.setTag(2);
                        chatRoom = object.chat_room;
                        if (chatRoom != null && chatRoom.title != null) {
                            if (chatRoom.title != null) {
                                roomNameEdit.setText(chatRoom.title);
                            }
                            if (chatRoom.img_url != null) {
                                ImageLoaderHelper.displayImage(chatRoom.img_url, coverImage, imageOptions, this);
                            }
                            if (chatRoom.topic != null) {
                                topicEdit.setText(chatRoom.topic);
                            }
                            if (!TextUtils.isEmpty(String.valueOf(chatRoom.tag))) {
                                for (int i = 0; i < tags.size(); i++) {
                                    if (tags.get(i).id == chatRoom.tag) {
                                        tagAdapter.setSelectedList(new int[]{i});
                                    }
                                }
                            }
                            String grabSeat = chatRoom.price + "";
                            if (grabSeat.trim() != null) {
                                grabSeatEdit.setText(chatRoom.price + "");
                            }
                            String ticket = chatRoom.ticket_price + "";
                            if (ticket.trim() != null) {
                                ticketEdit.setText(priceFormat.format(chatRoom.ticket_price));
                            }
                        }
                    }
                } else {
                    exceptionLayout.handleErrorMessage(msg);

                }
                break;

            case 108:
                if (msg.arg1 == 200) {
                    // The fetched room replaces the RoomInfo extra, so later saves through message
                    // 103 use its status and times.
                    roomInfo = (RoomInfo) msg.obj;
                    tags = roomInfo.tags;
                    tagAdapter = new TagAdapter<Tags>(tags) {
                        @Override
                        public View getView(FlowLayout parent, int position, Tags t) {
                            tagView = (TextView) inflater.inflate(R.layout.djliving_lable, tagLayout, false);
                            tagView.setText(tags.get(position).name);
                            return tagView;
                        }
                    };
                    tagLayout.setAdapter(tagAdapter);
                    titleText.setText("房间设置");
                    startButton.setText("保存");
                    startButton.setTag(2);
                    if (roomInfo.title != null) {
                        roomNameEdit.setText(roomInfo.title);
                    }
                    if (roomInfo.img_url != null) {
                        // the room's cover counts before its image has loaded, as in the room-info path
                        coverUrl = roomInfo.img_url;
                        ImageLoaderHelper.displayImage(roomInfo.img_url, coverImage, imageOptions, this);
                    }
                    if (roomInfo.topic != null) {
                        topicEdit.setText(roomInfo.topic);
                    }
                    if (!TextUtils.isEmpty(String.valueOf(roomInfo.tag))) {
                        for (int i = 0; i < tags.size(); i++) {
                            if (tags.get(i).id == roomInfo.tag) {
                                tagAdapter.setSelectedList(new int[]{i});
                            }
                        }
                    }
                    String grabSeat = roomInfo.price + "";
                    if (grabSeat.trim() != null) {
                        grabSeatEdit.setText(roomInfo.price + "");
                    }
                    String ticket = roomInfo.ticket_price + "";
                    if (ticket.trim() != null) {
                        ticketEdit.setText(priceFormat.format(roomInfo.ticket_price));
                    }
                    if (!TextUtils.isEmpty(roomInfo.begin_time)) {
                        // For a value shaped yyyy-MM-dd HH:mm:ss, the last "-" is at index 7, so
                        // the cut ends at 10 and gives the date part. The clock cut runs from the
                        // first ":" minus 2 (index 11) up to the last ":" (index 16), giving
                        // HH:mm.
                        String subTime = roomInfo.begin_time.substring(0, roomInfo.begin_time.lastIndexOf("-") + 3);
                        //启播日期
                        beginDate = subTime;
                        beginClock = roomInfo.begin_time.substring(roomInfo.begin_time.indexOf(":") - 2, roomInfo.begin_time.lastIndexOf(":"));
                    }
                    if (!TextUtils.isEmpty(roomInfo.end_time)) {
                        String endTime = roomInfo.end_time;
                        // The label is written only when an end time exists. If only a begin time
                        // exists, beginDate and beginClock are set but the label is not.
                        endClock = endTime.substring(endTime.indexOf(":") - 2, endTime.lastIndexOf(":"));
                        startTimeText.setText(beginDate + " " + beginClock + "——" + endClock);
                    }
                } else {
                    exceptionLayout.handleErrorMessage(msg);
                }
                break;
            case 109:
                // Same filling as case 108, but from the RoomInfo extra read in onCreate, with no
                // network reply involved.
                tags = roomInfo.tags;
                tagAdapter = new TagAdapter<Tags>(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, Tags t) {
                        tagView = (TextView) inflater.inflate(R.layout.djliving_lable, tagLayout, false);
                        tagView.setText(tags.get(position).name);
                        return tagView;
                    }
                };
                tagLayout.setAdapter(tagAdapter);
                titleText.setText("房间设置");
                startButton.setText("保存");
                startButton.setTag(2);
                if (roomInfo.title != null) {
                    roomNameEdit.setText(roomInfo.title);
                }
                if (roomInfo.img_url != null) {
                    coverUrl = roomInfo.img_url;
                    ImageLoaderHelper.displayImage(roomInfo.img_url, coverImage, imageOptions, this);
                }
                if (roomInfo.topic != null) {
                    topicEdit.setText(roomInfo.topic);
                }
                if (!TextUtils.isEmpty(String.valueOf(roomInfo.tag))) {
                    for (int i = 0; i < tags.size(); i++) {
                        if (tags.get(i).id == roomInfo.tag) {
                            tagAdapter.setSelectedList(new int[]{i});
                        }
                    }
                }
                String grabSeat = roomInfo.price + "";
                if (grabSeat.trim() != null) {
                    grabSeatEdit.setText(roomInfo.price + "");
                }
                String ticket = roomInfo.ticket_price + "";
                if (ticket.trim() != null) {
                    ticketEdit.setText(priceFormat.format(roomInfo.ticket_price));
                }
                if (!TextUtils.isEmpty(roomInfo.begin_time)) {
                    String subTime = roomInfo.begin_time.substring(0, roomInfo.begin_time.lastIndexOf("-") + 3);
                    //启播日期
                    beginDate = subTime;
                    beginClock = roomInfo.begin_time.substring(roomInfo.begin_time.indexOf(":") - 2, roomInfo.begin_time.lastIndexOf(":"));
                }
                if (!TextUtils.isEmpty(roomInfo.end_time)) {
                    String endTime = roomInfo.end_time;
                    endClock = endTime.substring(endTime.indexOf(":") - 2, endTime.lastIndexOf(":"));
                    startTimeText.setText(beginDate + " " + beginClock + "——" + endClock);
                }
                break;
            // Codes 24, 23, 7 and 6 come only from uploadCover. Each one closes the dialog that
            // showUploadDialog opened when the upload was queued.
            case 24:
                uploadDialog.dismiss();
                showToast("上传封面成功");

                break;
            case 23:
                uploadDialog.dismiss();
                showToast("上传封面失败,请重新上传");
                break;

            case 7:
                uploadDialog.dismiss();
                showToast(R.string.server_error);
                break;
            case 6:
                uploadDialog.dismiss();
                showToast(R.string.no_network);
                break;
            default:
                break;

        }
    }

    /**
     * Runs from message 160, which is queued with sendWorkerMessage. It reports only through
     * UI messages: 24 on success, 23 on a missing bitmap, an ApiException or a null result, 7
     * on HTTP status 400 or above, and 6 on any other failure. coverUrl is set only on success.
     */
    private boolean uploadCover(Bitmap bitmap) {
        UploadResult data = null;
        boolean success = false;
        if (bitmap != null) {
            // The bitmap is saved as a JPEG to the shared cache file first, because the uploader
            // takes a file path rather than a bitmap.
            FileUtils.createFile(COVER_IMAGE_PATH, 1);
            ImageUtil.saveBitmap(bitmap, CreateDJLivingActivity.COVER_IMAGE_PATH, CompressFormat.JPEG);
            try {

                // The upload goes to the URL that UrlPreference returns from getUploadUserHeadUrl.
                // On success, the image URL in the result becomes coverUrl.
                data = ImageUploader.uploadImage(CreateDJLivingActivity.COVER_IMAGE_PATH,
                        UrlPreference.getInstance().getUploadUserHeadUrl());
            } catch (ApiException e) {
                e.printStackTrace();
                sendEmptyMessage(23);
                return false;
            }
            if (data != null) {
                if (data.getSuccess()) {
                    coverUrl = data.getImageUrl();
                    sendEmptyMessage(24);
                    success = true;
                } else if (data.getStatus() >= 400) {
                    sendEmptyMessage(7);
                } else {
                    sendEmptyMessage(6);
                }
            } else {
                sendEmptyMessage(23);
            }
        } else {
            sendEmptyMessage(23);
        }
        return success;
    }
}
