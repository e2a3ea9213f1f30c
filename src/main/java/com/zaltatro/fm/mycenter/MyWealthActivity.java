/*
 * Shows the user's coin balances and a list of recharge options, and starts an Alipay recharge
 * when an option is tapped. handleWorkerMessage does the network and payment calls for codes 1, 4
 * and 103 and hands results through sendMessage to onHandleMessage as codes 2, 5 and 103, which
 * update the views. A successful load keeps the first WealthInfo in wealthInfo, and a tap keeps
 * the option in selectedRecharge. Both must be set before PayManager's success callback adds the
 * bought coins. A broadcast from the withdraw screen updates the gold coin text through a receiver
 * registered in onCreate and removed in onDestroy.
 */
package com.zaltatro.fm.mycenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.entry.Rechargephonebill;
import com.zaltatro.fm.entry.WealthInfo;
import com.zaltatro.fm.mycenter.adapter.WealthBillAdapter;
import com.zaltatro.fm.mycenter.api.WealthApi;
import com.zaltatro.fm.pay.PayInfoBuilder;
import com.zaltatro.fm.pay.core.PayManager;
import com.zaltatro.fm.pay.core.PayResult;
import com.zaltatro.fm.pay.weixin.WeixinPayTask;
import com.zaltatro.fm.util.UmengEventReporter;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.fm.views.dialog.PayTypeDialog;
import com.zaltatro.fm.views.dialog.PayTypeItem;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.LoginActivity;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.zaltatro.framework.device.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import com.zaltatro.fm.preference.AppPreferences;
public class MyWealthActivity extends SwipeBackActivity implements OnClickListener, OnItemClickListener {
    private PayTypeDialog payDialog;
    private ListView timeChangeList;
    private LinearLayout djWithdrawLayout;
    private WealthApi wealthManager;
    /**
     * bills is the list handed to billAdapter; onHandleMessage refills it with clear and addAll
     * and then calls notifyDataSetChanged, so this field keeps pointing at the same list.
     */
    private List<Rechargephonebill> bills;
    private TextView djCashView, kuCashView, coinView;
    private WealthBillAdapter billAdapter;
    /**
     * Set on each list tap and read both when a payment type is picked and when a payment
     * succeeds, so it always holds the last tapped option.
     */
    private Rechargephonebill selectedRecharge;
    /**
     * First entry of the last non-empty load; onPaySuccess adds bought coins to its
     * existing_ku_coin, so it stays null until a load succeeds.
     */
    private WealthInfo wealthInfo;
    private TextView withdrawText;
    private TextView rightText, titleText;
    private ImageView backImage;
    /**
     * Created by initPayManager on the first successful Alipay result and reused afterwards.
     */
    private PayManager payManager;
    private ConfirmDialog loginDialog;
    private View loadingLayout, emptyLayout;
    private RelativeLayout contentLayout;
    private DecimalFormat decimalFormat;
    private TextView tipText1,tipText2,tipText3;
    private ImageView refreshImage;    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wealth_fragment);
        // initListeners must follow initData, because it sets buttons on loginDialog, which
        // initData creates.
        initViews();
        initData();
        initListeners();
        // The receiver stays registered until onDestroy.
        registerCoinReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.common_title_back_image);
        titleText = (TextView) findViewById(R.id.common_title_txt);
        timeChangeList = (ListView) findViewById(R.id.time_change_list);
        timeChangeList.setOnItemClickListener(this);
        djWithdrawLayout = (LinearLayout) findViewById(R.id.dj_withdraw_cash_ll);
        contentLayout = (RelativeLayout)findViewById(R.id.my_wealth);
        rightText = (TextView) findViewById(R.id.commen_right_text);
        withdrawText = (TextView) findViewById(R.id.withdraw_cash_tv);
        kuCashView = (TextView) findViewById(R.id.my_ku_cash);
        djCashView = (TextView) findViewById(R.id.dj_cash);
        coinView = (TextView) findViewById(R.id.coin_tv);
        loadingLayout = findViewById(R.id.loading_layout);
        // The loading view is visible from the start and is hidden only when a code 2 result
        // reaches onHandleMessage.
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout = findViewById(R.id.empty_layout);
        // These tip views and refreshImage sit inside emptyLayout and are switched by showError
        // depending on network state.
        tipText1 = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip);
        tipText2 = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip2);
        tipText3 = (TextView) emptyLayout.findViewById(R.id.my_refresh_layout_textview_tip3);
        refreshImage = (ImageView) emptyLayout.findViewById(R.id.my_refresh_img);
        rightText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    private void initData() {
        loginDialog = new ConfirmDialog(this);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getResources().getString(R.string.my_wealth_fragment_bill));
        titleText.setText("我的财富");
        // Shared by all balance texts: FLOOR cuts toward negative infinity, so 12.349 becomes
        // "12.34". Callers strip ".00", so 30.0 shows as "30" while 0.5 stays "0.50".
        decimalFormat = new DecimalFormat("#0.00");
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // When logged out, djWithdrawLayout keeps the visibility given by the layout file. DJ
        // status 1 shows the withdraw row, and any other status hides it.
        if (AppPreferences.getInstance().getIsLogin()) {// 用户登录
            if (AppPreferences.getInstance().getDjStatus() == 1) {
                djWithdrawLayout.setVisibility(View.VISIBLE);
            } else {
                djWithdrawLayout.setVisibility(View.GONE);
            }
        }
        wealthManager = WealthApi.getInstance();
        bills = new ArrayList<Rechargephonebill>();
        billAdapter = new WealthBillAdapter(this, bills);
        timeChangeList.setAdapter(billAdapter);
        // Code 1 starts the first load in handleWorkerMessage.
        sendWorkerEmptyMessage(1);
    }

    private void initListeners() {
        emptyLayout.setOnClickListener(new OnClickListener() {//点击重新刷新
			@Override
			public void onClick(View v) {
				// Without a network the retry only shows a toast, keeps the empty view and sends
				// no request.
				if(!NetworkUtil.isNetworkAvailable(MyWealthActivity.this)){
	                 Toast.makeText(MyWealthActivity.this, "网络连接不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
	                 return;
				}	
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				sendWorkerEmptyMessage(1);
				UmengEventReporter.getInstance().onEvent(MyWealthActivity.this, "re_loading_count");
			}
		});
        loginDialog.setPositiveButton("登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                Intent intent = new Intent(MyWealthActivity.this, LoginActivity.class);
                // Request code 3 is matched in onActivityResult to reload the page after login.
                startActivityForResult(intent, 3);
            }
        });
        loginDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
    }

    // coin info receiver
    private void registerCoinReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_mywealth_coin_data");
        // Registered for the one refresh action only; unregisterCoinReceiver removes it in
        // onDestroy.
        registerReceiver(coinReceiver, filter);
    }

    private BroadcastReceiver coinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (action.equals("refresh_mywealth_coin_data")) {
                // WithdrawActivity sends the new gold coin balance under this key. A missing extra
                // gives 0, which shows as "0" after ".00" is stripped.
                double coin = intent.getDoubleExtra("coin", 0);
                djCashView.setText(decimalFormat.format(coin).replace(".00", ""));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                // Only result code 0 from the login screen triggers a reload; any other code
                // leaves the page as it is.
                if (resultCode == 0) {
                    sendWorkerEmptyMessage(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Closing through finish, as the back image does, hands 4098 to the caller as the result
        // code.
        setResult(4098);
        super.finish();
    }

    private void unregisterCoinReceiver() {
        if (coinReceiver != null)
            unregisterReceiver(coinReceiver);
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        // This message is sent after the switch for every code. For code 1 and for unknown codes
        // its what stays 0, which the switch in onHandleMessage ignores.
        Message response = handler.obtainMessage();
        // Code 1 comes from initData, the retry view and the login reload; code 4 comes from the
        // WeChat item and code 103 from the Alipay item.
        switch (msg.what) {
            case 1:
                // tmp is sent on its own so the load result reaches onHandleMessage as code 2. On
                // an ApiException, arg1 becomes the error code, so the 200 check there routes it
                // to showError.
                Message tmp = new Message();
                tmp.what = 2;
                try {
                    List<WealthInfo> waelthList =  wealthManager.getWealthInfo(MyWealthActivity.this);
                    VoiceLog.debug("mytest","我的财富页信息-->"+waelthList);
                    // A null list sends no code 2 message, so the loading view is left
                    // unchanged.
                    if (waelthList != null) {
                        // 200 is the success marker that onHandleMessage checks. Any other value
                        // is treated as an error.
                        tmp.arg1 = 200;
                        tmp.obj = waelthList;
                        sendMessage(tmp);
                    }
                } catch (ApiException e) {
                    tmp.obj = e;
                    tmp.arg1 = e.getErrorCode();
                    sendMessage(tmp);
                }
                break;
            case 4:
                response.what = 5;
                try {

                    // obj is the option stored by the WeChat item's listener. Its price, coin and
                    // free-coin settings become the payment order.
                    Rechargephonebill recharge = (Rechargephonebill) msg.obj;
                    String payInfo = PayInfoBuilder.getInstance().buildWeixinPayInfo(
                            MyWealthActivity.this, recharge.pay_rmb_config,
                            recharge.pay_ku_coin_config, recharge.pay_free_ku_icon_config);
                    WeixinPayTask mWxPayTask = new WeixinPayTask(MyWealthActivity.this);
                    Log.i("alipay",payInfo);
                    // A device without support gets an ApiException, answered as code 5 with its
                    // error code and shown by ApiException.handleError.
                    if (mWxPayTask.isSupported()) {
                        mWxPayTask.sendPayRequest(payInfo);
                    } else {
                        throw (ApiException.createUnsupportedError());
                    }
                } catch (ApiException e) {
                    response.obj = e;
                    response.arg1 = e.getErrorCode();
                } catch (JSONException e) {
                    // JSONObject错误
                    response.obj = ApiException.createParseError();
                    response.arg1 = 1;
                }
                break;
            case 103: {
                response.what = 103;
                String payInfo;
                try {
                    // obj is the option the Alipay item's listener read from selectedRecharge at
                    // click time.
                    Rechargephonebill recharge = (Rechargephonebill) msg.obj;
                    payInfo = PayInfoBuilder.getInstance().buildAlipayInfo(
                            MyWealthActivity.this, recharge.pay_rmb_config,
                            recharge.pay_ku_coin_config, recharge.pay_free_ku_icon_config);
                    PayTask mPayTask = new PayTask(
                            MyWealthActivity.this);
                    VoiceLog.debug("alipay", payInfo);
                    // arg2 is forwarded unchanged as the what of the message posted to
                    // PayManager's handler in onHandleMessage.
                    response.arg2 = PayManager.PAY_RESULT;
                    response.arg1 = 200;
                    // PayTask.pay waits for the Alipay flow and returns its result string, which
                    // onHandleMessage later passes on to PayManager's handler.
                    response.obj = mPayTask.pay(payInfo, true);
                } catch (ApiException e) {
                    response.obj = e;
                    response.arg1 = e.getErrorCode();
                }
                break;
            }
            default:
                break;
        }
        sendMessage(response);
    };

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case 2:
                // Every code 2 result, success or error, ends the loading state.
                loadingLayout.setVisibility(View.INVISIBLE);
                if (msg.arg1 == 200) {
                    if (msg.obj != null && msg.obj instanceof List<?>) {
                        List<WealthInfo> waelthList = (List<WealthInfo>) msg.obj;
                        // Every WealthInfo contributes its rechargephonebill list; two entries
                        // with 3 and 2 options give 5 rows, in that order.
                        List<Rechargephonebill> billList=new ArrayList<Rechargephonebill>();
                        for(int i=0;i<waelthList.size();i++){
                            billList.addAll(waelthList.get(i).rechargephonebill);
                        }
                        // An empty result hides the list, the withdraw row and the content.
                        if (waelthList != null&&waelthList.size()!=0) {
                            bills.clear();
                            bills.addAll(billList);
                            billAdapter.notifyDataSetChanged();
                            timeChangeList.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                            if (AppPreferences.getInstance().getIsLogin()) {// 用户登录
                                if (AppPreferences.getInstance().getDjStatus() == 1) {
                                    djWithdrawLayout.setVisibility(View.VISIBLE);
                                } else {
                                    djWithdrawLayout.setVisibility(View.GONE);
                                }
                            }
                            // Balances and the exchange rate come only from the first entry, while
                            // the options come from all entries.
                            wealthInfo=waelthList.get(0);
                            Log.e("wealthInfo.existing_ku_coin", ""+wealthInfo.existing_ku_coin);
                            kuCashView.setText(decimalFormat.format(wealthInfo.existing_ku_coin).replace(".00", ""));
                            djCashView.setText(decimalFormat.format(wealthInfo.existing_gold_coin).replace(".00", ""));
                            coinView.setText("选择购买酷币数量（1酷币="+decimalFormat.format(wealthInfo.proportion_for_rmb_2_kucoin).replace(".00", "")+"元）");
                        }else {
                            timeChangeList.setVisibility(View.GONE);
                            djWithdrawLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.GONE);
                        }
                        // Hidden in both the filled and the empty case, which also clears a retry
                        // view left by an earlier error.
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Failed loads arrive here with the error code in arg1 and the ApiException in
                    // obj; tipText1 receives the message.
                    showError(msg, tipText1);
                }
                break;
            case 5:
                // Code 5 only reports errors, so a result with arg1 200 shows nothing here.
                if (msg.arg1 != 200) {
                    ApiException.handleError(this, msg);
                }
                break;
            case 103:
                if (msg.arg1 == 200) {
                    if (payManager == null) {
                        initPayManager();
                    }
                        Message resultMessage = payManager.getHandler().obtainMessage();
                        // arg2 was set to PayManager.PAY_RESULT in handleWorkerMessage, and obj is
                        // the string returned by PayTask.pay, so PayManager's handler receives the
                        // raw Alipay result under that code.
                        resultMessage.what=msg.arg2;
                        resultMessage.obj=msg.obj;
                        payManager.getHandler().sendMessage(resultMessage);
                } else {
                    ApiException.handleError(this, msg);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Creates payManager and its callback. Only the success path changes state; the failure and
     * error paths show the same toast.
     */
    public void initPayManager() {
        payManager=new PayManager(this);
        payManager.setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onPaySuccess(PayResult data) {
                Toast.makeText(MyWealthActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                // Adds the paid and free coins of the last tapped option: 50 existing + 10 bought
                // + 5 free gives 65. This needs wealthInfo from a successful load and
                // selectedRecharge from onItemClick.
                wealthInfo.existing_ku_coin += selectedRecharge.pay_ku_coin_config
                        + selectedRecharge.pay_free_ku_icon_config;
                double totalCoin = wealthInfo.existing_ku_coin;
                // Formatted like the other balances, so 65.0 shows as "65".
                kuCashView.setText(decimalFormat.format(totalCoin).replace(
                        ".00", ""));
                MobclickAgent.onEvent(MyWealthActivity.this, "V410_wealth_recharge");
            }

            @Override
            public void onPayFailed(PayResult data) {
                Toast.makeText(MyWealthActivity.this, R.string.pay_fail,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayError(PayResult data) {
               
                Toast.makeText(MyWealthActivity.this, R.string.pay_fail,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_back_image://返回键
                finish();
                break;
            case R.id.commen_right_text://右侧按钮
                // Logged-in users with DJ status 1 get DjBillActivity and others get BillActivity;
                // logged-out users get nothing, though the event is logged in every case.
                if (AppPreferences.getInstance().getIsLogin()) {// 用户登录
                    if (AppPreferences.getInstance().getDjStatus() == 1) {
                        Intent it = new Intent(KugouFMApplication.getAppContext(), DjBillActivity.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(KugouFMApplication.getAppContext(), BillActivity.class);
                        startActivity(it);
                    }
                }
                MobclickAgent.onEvent(this, "V410_wealth_bill");
                break;
            case R.id.withdraw_cash_tv:
                // After a withdrawal, WithdrawActivity broadcasts the new gold balance back to
                // coinReceiver.
                Intent it = new Intent(KugouFMApplication.getAppContext(), WithdrawActivity.class);
                startActivity(it);
                MobclickAgent.onEvent(this, "V410_wealth_cash");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Kept in a field because the dialog is built once. Its listeners read
            // selectedRecharge at click time, so they use the latest tap, not the one that built
            // the dialog.
            selectedRecharge = billAdapter.getItem(position);
            // The dialog and its items are created on the first tap and reused for every later
            // tap.
            if (payDialog == null) {
                ArrayList<PayTypeItem> list = new ArrayList<PayTypeItem>();
                PayTypeItem aliPayItem = new PayTypeItem();
                aliPayItem.name = "支付宝支付";
                aliPayItem.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Code 103 makes handleWorkerMessage build the Alipay order and call
                        // PayTask.pay.
                        Message m = workerHandler.obtainMessage();
                        m.what = 103;
                        m.obj = selectedRecharge;
                        sendWorkerMessage(m);

                        payDialog.dismiss();
                    }
                };
                PayTypeItem wxPayItem = new PayTypeItem();
                wxPayItem.name = "微信支付";
                wxPayItem.clickListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message m = workerHandler.obtainMessage();
                        m.what = 4;
                        m.obj = selectedRecharge;
                        sendWorkerMessage(m);
                        payDialog.dismiss();
                        Toast.makeText(MyWealthActivity.this, "developing", Toast.LENGTH_SHORT).show();
                    }
                };
                // Only the Alipay item is added, so the dialog offers that single payment type.
                list.add(aliPayItem);
                payDialog = new PayTypeDialog(this, list);

            }
            payDialog.show();
    }
    
    /**
     * 显示错误面板
     * @param msg
     * @param tv
     */
    private void showError(Message msg,TextView tv) {
        // Only an ApiException changes the view; a null message or any other obj does nothing.
        if (msg != null && msg.obj != null && msg.obj instanceof ApiException) {// 错误
          //判断网络连接是否可用
            if (!NetworkUtil.isNetworkAvailable(MyWealthActivity.this)) {
            	emptyLayout.setVisibility(View.VISIBLE);
            	tipText2.setVisibility(View.VISIBLE);
            	tipText3.setVisibility(View.VISIBLE);
            	refreshImage.setBackgroundResource(R.drawable.icon_tips);
                DisplayUtil.resizeView(this, emptyLayout, 360);
                tv.setText(R.string.no_net_tips);                
                
            } else {
                ApiException exception = (ApiException) msg.obj;
                if (tv != null) {         
                	tipText2.setVisibility(View.GONE);
                	tipText3.setVisibility(View.GONE);
                	refreshImage.setBackgroundResource(R.drawable.icon_nowifi);
                	emptyLayout.setVisibility(View.VISIBLE);
                	tv.setText(exception.getErrorMessage());
                	DisplayUtil.resizeView(this, emptyLayout, 360);
                } else {
                    // Without a target TextView, the exception shows its own error and the empty
                    // view is left unchanged.
                    exception.showError(getApplicationContext());
                }
                //登录已过期
                if(exception.getErrorCode()==403){
                	
                	// Error code 403 also opens the login dialog, whose login button starts
                	// LoginActivity with request code 3. It also hides the content so only the
                	// empty view remains.
                	loginDialog.setMessage(R.string.session_time_out);
                	loginDialog.show();
                	djWithdrawLayout.setVisibility(View.GONE);
                	contentLayout.setVisibility(View.GONE);
                	timeChangeList.setVisibility(View.GONE);
                	DisplayUtil.resizeView(this, emptyLayout, 360);
                	
                }
            }
        }
    }
    
    /* 
     *销毁方法 
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerCoinReceiver in onCreate.
    	unregisterCoinReceiver();
    }

}
