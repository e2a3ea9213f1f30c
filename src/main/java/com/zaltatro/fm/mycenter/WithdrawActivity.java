/*
 * Turns gold coins into a cash withdrawal to an Alipay account. onCreate sends code 101, and
 * handleWorkerMessage fetches CashInfo through RewardService; onHandleMessage then builds one
 * radio button per cash option and shows the balance and tips. Checking an option stores its coin
 * count in selectedAmount. The confirm button checks the balance and the inputs and asks for
 * confirmation, then sends code 102, which calls applyWithdraw with that amount. On success the
 * balance is lowered and broadcast under refresh_mywealth_coin_data, and the wealth screen's
 * receiver updates its gold coin text from it.
 */
package com.zaltatro.fm.mycenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.cash.CashInfo;
import com.zaltatro.fm.pay.RewardService;
import com.zaltatro.fm.views.dialog.MessageDialog;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 提现
 */

public class WithdrawActivity extends SwipeBackActivity implements OnClickListener {

    /**
     * Null until the first code 101 load succeeds; both the confirm check and the code 102 result
     * read it.
     */
    private CashInfo cashInfo;
    /**
     * Coin count of the checked option, written by the group listener and read by the confirm
     * check and by the code 102 worker step.
     */
    private int selectedAmount;
    private RadioGroup cashLayout;
    private EditText aliIdInput;
    private ExceptionLayout exceptionLayout;
    private TextView cashNumView, tipsView;
    private DecimalFormat decimalFormat;
    private MessageDialog confirmDialog;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_fragment);
        initViews();
        // Code 101 loads the cash options; the refresh button of exceptionLayout sends it again.
        sendWorkerEmptyMessage(101);
    }

    private void initViews() {
        View root = findViewById(R.id.common_title_bar_root);
        root.findViewById(R.id.common_title_back_image).setOnClickListener(this);

        TextView titleText = (TextView) root.findViewById(R.id.common_title_txt);
        titleText.setText("提现");
        cashLayout = (RadioGroup) findViewById(R.id.cash_layout);
        cashNumView = (TextView) findViewById(R.id.cash_num);
        decimalFormat = new DecimalFormat("#0.00");
        cashLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // The tag holds the gold coin amount set in onHandleMessage, not the index, so
                // selectedAmount is a coin count. The cast requires every checkable child to carry
                // an Integer tag.
                selectedAmount = (Integer) checked.getTag();
            }

        });
        exceptionLayout = (ExceptionLayout) findViewById(R.id.exception_layout);
        View content = findViewById(R.id.content);
        exceptionLayout.setSiblingView(content);
        exceptionLayout.setRefreshClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWorkerEmptyMessage(101);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(this);
        aliIdInput = (EditText) findViewById(R.id.ali_id);
        nameInput = (EditText) findViewById(R.id.name);
        tipsView = (TextView) findViewById(R.id.tips);
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        Message response = handler.obtainMessage();
        switch (msg.what) {
            case 101: {
                response.what = 101;
                try {
                    response.obj = RewardService.getInstance().getCashInfo(this);
                    response.arg1 = 200;
                } catch (ApiException e) {
                    response.obj = e;
                    response.arg1 = e.getErrorCode();
                }
                break;
            }
            case 102: {
                response.what = 102;
                try {
                    // Copied into arg2 so onHandleMessage subtracts exactly the amount passed to
                    // applyWithdraw, even if another option is checked in the meantime.
                    int amount = selectedAmount;
                    response.arg2 = amount;
                    // The Alipay id and name are read from the inputs at this point, so these
                    // values are what get sent, not the id shown in the confirm dialog.
                    RewardService.getInstance().applyWithdraw(this, aliIdInput.getText().toString(),nameInput.getText().toString(), amount);
                    response.arg1 = 200;
                } catch (ApiException e) {
                    response.obj = e;
                    response.arg1 = e.getErrorCode();
                }
                break;
            }
            default:
                break;
        }
        // Unknown codes still send a message with what 0, which onHandleMessage's switch ignores.
        sendMessage(response);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                if (msg.arg1 == 200) {
                    cashInfo = (CashInfo) msg.obj;
                    // Both config arrays are read with the same index, so gold_coin_config needs
                    // at least as many entries as rmb_config.
                    int shis = cashInfo.rmb_config.length;
                    for (int index = 0; index < shis; index++) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_withdraw, cashLayout, false);
                        cashLayout.addView(radioButton);

                        // A one-pixel divider follows each of the first five buttons: with 6
                        // options the last one has none, and with 3 options every button gets one.
                        if (index < 5) {
                            View line = new View(this);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                            line.setBackgroundColor(getResources().getColor(R.color.linear));
                            line.setLayoutParams(params);
                            cashLayout.addView(line);
                        }

                        radioButton.setTag(index);
                        radioButton.setOnClickListener(this);
                        radioButton.setText(cashInfo.gold_coin_config[index] + "个金币=¥" + cashInfo.rmb_config[index]);
                        // This tag replaces the index tag set just above, so the group listener
                        // and the onClick tag check see the coin count, such as 100 for an option
                        // labelled with 100个金币.
                        radioButton.setTag(cashInfo.gold_coin_config[index]);

                        if (index == 0) {
                            // Checking the first button fires the group listener, so
                            // selectedAmount starts as the first option's coin count. This must
                            // come after the button is added to the group and tagged, or the
                            // listener would unbox a missing tag.
                            radioButton.setChecked(true);
                        }
                    }
                    // This format keeps DecimalFormat's default HALF_EVEN rounding, so a balance
                    // of 250.0 shows as "250".
                    cashNumView.setText(decimalFormat.format(cashInfo.existing_gold_coin).replace(".00", ""));
                    StringBuilder sb = new StringBuilder("提示：\n");
                    for (String str : cashInfo.tips) {
                        // Each tip is followed by 。 and a line break.
                        sb.append(str).append("。\n");
                    }
                    tipsView.setText(sb.toString());
                    exceptionLayout.hideShowSibling();
                } else {
                    exceptionLayout.handleMessage(msg, true);
                }
                break;
            }
            case 102: {
                if (msg.arg1 == 200) {
                    // Subtracts the amount carried in arg2, so 250 − 100 leaves 150, shown as
                    // "150".
                    cashInfo.existing_gold_coin = cashInfo.existing_gold_coin - msg.arg2;
                    cashNumView.setText(decimalFormat.format(cashInfo.existing_gold_coin).replace(".00", ""));
                    Toast.makeText(WithdrawActivity.this, R.string.withdraw_success, Toast.LENGTH_SHORT).show();
                    
                    Intent refreshIntent = new Intent();
                    // MyWealthActivity's receiver matches this action and reads the value with
                    // getDoubleExtra under the same key.
                    refreshIntent.putExtra("coin", cashInfo.existing_gold_coin);
                    refreshIntent.setAction("refresh_mywealth_coin_data");
                    sendBroadcast(refreshIntent);
                } else {
                    exceptionLayout.handleErrorMessage(msg);
                }
                break;
            }
            default:
                break;
        }
        super.onHandleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Any view with a tag, such as the option buttons, is marked selected on click.
        if (v.getTag() != null) {
            v.setSelected(true);
        }
        switch (v.getId()) {
            case R.id.common_title_back_image://返回键
                finish();
                break;
            case R.id.confirm://确定按钮
                MobclickAgent.onEvent(this, "V410_cash_application");
                // The check uses the checked option's coin count: 80 coins with a 100-coin option
                // shows 余额不足 and sends nothing.
                if (cashInfo.existing_gold_coin >= selectedAmount) {
                    if (!TextUtils.isEmpty(aliIdInput.getText())&&!TextUtils.isEmpty(nameInput.getText().toString())) {
                        // Built once, with a confirm button that sends code 102 and closes the
                        // dialog; the content is refreshed with the current Alipay id on every
                        // tap.
                        if (confirmDialog == null) {
                            confirmDialog = new MessageDialog(this);
                            confirmDialog.setSureButton(null, new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    sendWorkerEmptyMessage(102);
                                    confirmDialog.dismiss();
                                }
                            });

                        }
                        confirmDialog.setCancelable(true);
                        confirmDialog.setContent("您的支付宝账号是：\n\n" + aliIdInput.getText());
                        confirmDialog.show();
                    } else {
                        Toast.makeText(WithdrawActivity.this, "支付宝账号和姓名不能为空", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WithdrawActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
