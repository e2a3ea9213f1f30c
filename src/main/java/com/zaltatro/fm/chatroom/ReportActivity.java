/*
 * Collects a report about a room and its anchor: the intent extras name the target, the user types
 * a description capped at maxLength characters plus a contact, and the commit button queues
 * message 1. handleWorkerMessage answers message 1 by checking the network, calling
 * ReportService.report and posting message 2, whose arg1 holds 200 or an ApiException error code.
 * onHandleMessage turns message 2 into a success toast, a login prompt on 403 or the shared error
 * display. On success it schedules message 3 a second later to close the screen. initViews must
 * run before bindListeners, which uses the views it looks up.
 */
package com.zaltatro.fm.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.chatroom.service.ReportService;
import com.zaltatro.fm.common.FmBaseFragmentActivity;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.UserSession;

public class ReportActivity extends FmBaseFragmentActivity {

    public final String tag = ReportActivity.class.getSimpleName();
    /**
     * Character cap for the report text; it drives both the remaining-count label and the
     * truncation in afterTextChanged.
     */
    private int maxLength = 100;
    private EditText reportContent;
    private EditText contactWay;
    private Button commitButton;
    private int roomId;
    private String anchorId;
    private ReportService reportService;
    private TextView countText;
    private ImageView backButton;
    private Activity activity;
    private int reportType;
    private String anchorName;
    private String roomTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The launching intent must carry extras; a missing int key reads as 0 and a missing
        // string key as null.
        Bundle bundle = getIntent().getExtras();
        reportType = bundle.getInt("report");
        roomId = bundle.getInt("room_id");
        anchorId = bundle.getString("anchor_id");
        anchorName = bundle.getString("anchor_name");
        roomTitle = bundle.getString("room_title");
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        reportContent.addTextChangedListener(new TextWatcher() {

            // temp keeps the latest text passed to onTextChanged so afterTextChanged can test its
            // length against the cap.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到剩余字数 */
                int number = maxLength - s.length();
                // For example, 40 typed characters shows 60 remaining; the label is refreshed on
                // every edit.
                countText.setText(number + "字");
                editStart = reportContent.getSelectionStart();
                editEnd = reportContent.getSelectionEnd();
                // Over the cap, the character ending at the cursor is deleted and the shortened
                // text is written back to the field.
                if (temp.length() > maxLength) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    reportContent.setText(s);
                    reportContent.setSelection(tempSelection);
                }
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before anything is sent; each missing field gets
                // its own toast and stops the submit.
                if (TextUtils.isEmpty(reportContent.getText().toString())) {
                    Toast.makeText(activity, "请写下您的举报反馈说明",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contactWay.getText())) {
                    Toast.makeText(activity, "请输入联系方式（QQ或手机号）",
                            Toast.LENGTH_SHORT).show();

                } else
                    sendWorkerEmptyMessage(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        // activity is the Context used by the toasts, the network check and the login prompt.
        activity = this;
        backButton = (ImageView) findViewById(R.id.common_title_back_image);
        countText = (TextView) findViewById(R.id.tv_hasnum);
        reportContent = (EditText) findViewById(R.id.et_report_content);
        countText.setText(maxLength + "字");
        contactWay = (EditText) findViewById(R.id.et_contect_way);
        commitButton = (Button) findViewById(R.id.btn_report_activity_commit);
        reportService = new ReportService();
    }

    @Override
    protected void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        // Message 1 comes from the commit click, and it is always answered with message 2: arg1 is
        // 200 on success, or the exception's code with the exception itself in obj.
        switch (msg.what) {
            case 1:
                Message reportResultMsg = handler.obtainMessage();
                reportResultMsg.what = 2;
                try {
                    // Being offline goes through the same ApiException path as a failed call, so
                    // onHandleMessage sees one error shape.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        throw ApiException.noNetwork();
                    }
                    ReportService.getInstance().report(this, roomId, anchorId,
                            anchorName, roomTitle, reportType, reportContent.getText().toString(), contactWay.getText().toString());
                    // 200 is the success marker that onHandleMessage compares every result code
                    // against.
                    reportResultMsg.arg1 = 200;
                } catch (ApiException e) {
                    reportResultMsg.arg1 = e.getErrorCode();
                    reportResultMsg.obj = e;
                }
                sendMessage(reportResultMsg);
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2:
                // 403 means the user must log in; every other failure code is passed with the
                // message to ExceptionLayout.
                if (msg.arg1 == 200) {
                    Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
                    // Message 3 arrives about 1000 ms later and finishes the activity, leaving the
                    // success toast time to show.
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else if(msg.arg1 == 403){
                    UserSession.showLoginPrompt(activity, "登陆后才可以举报");
                } else
                    ExceptionLayout.handleMessageError(msg);
                break;
            case 3:
                finish();
        }
    }
}
