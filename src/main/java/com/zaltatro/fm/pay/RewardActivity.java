/*
 * Lets the user choose a tip amount and send it for the DJ id or record key taken from the intent.
 * onCreate wires the views and queues request 101. handleWorkerMessage runs the matching
 * RewardService call and passes its outcome on for onHandleMessage to render. The amount lives in
 * selectedAmount, which is set either by a preset cell or by OtherAmountDialog through
 * selectAmount, and is read when request 102 is built. The confirm button stays disabled from the
 * moment 102 is sent until its reply arrives.
 */
package com.zaltatro.fm.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.fm.djspace.entity.DJInfo;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.reward.RewardInfo;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.fm.views.layout.ExceptionLayout;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.zaltatro.fm.preference.AppPreferences;
/**
 * Screen for tipping a DJ or a program in 酷币. Request 101 loads the balance, preset amounts and
 * gifts, and request 102 sends the tip. Results come back through onHandleMessage.
 */
public class RewardActivity extends SwipeBackActivity implements
		View.OnClickListener, RewardCallback {

	private View noRewardedPersonView;
	private ExceptionLayout exceptionLayout;
	private View vipIconView;
	/**
	 * Holds "" when the intent has no djId. Empty picks the program hint and the play-page
	 * analytics event; non-empty picks the DJ hint and the DJ-room event, and shows the VIP icon.
	 */
	private String djId;
	private String recordKey;
	private TextView rewardedPersonView;
	private TextView djNameView;
	private TextView leftCashView;
	private ImageView djImageView;
	private DisplayImageOptions imageOptions;

	/**
	 * 金额
	 */
	private GridView rewardGridView;
	private RewardInfo rewardInfo;
	private RewardAmountAdapter rewardAdapter;
	/**
	 * Zero means nothing is chosen, so confirm refuses to send. It is reset to zero after a tip
	 * succeeds.
	 */
	private double selectedAmount;
	/**
	 * The custom-amount cell, stored when it is tapped so that selectAmount can write the chosen
	 * value into it.
	 */
	protected TextView selectedAmountView;
	private OtherAmountDialog otherAmountDialog;

	private GridView giftGridView;
	private GiftAdapter giftAdapter;
	private View confirmButton;

	/**
	 * Drops a trailing zero decimal: 12.0 shows as "12", 12.5 as "12.5".
	 */
	private DecimalFormat amountFormat;
	/**
	 * Created lazily on the first confirm, and shown only if the reply takes longer than 500 ms.
	 */
	private LoadingDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewrad_fragment);
		// Missing extras become "", so the later isEmpty checks and the service calls never
		// receive null.
		djId = getIntent().getStringExtra("djId");
		if (djId == null) {
			djId = "";
		}
		recordKey = getIntent().getStringExtra("recordkey");
		if (recordKey == null) {
			recordKey = "";
		}
		Log.e("z", recordKey);

		initViews();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_user_normal)
				.showImageForEmptyUri(R.drawable.img_user_normal)
				.showImageOnFail(R.drawable.img_user_normal).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		sendWorkerEmptyMessage(101);
	}

	private void initViews() {
		View titleRoot = findViewById(R.id.common_title_bar_root);
		View titleBar = titleRoot.findViewById(R.id.common_title_bar);
		titleRoot.findViewById(R.id.common_title_back_image)
				.setOnClickListener(this);
		titleBar.setBackgroundColor(getResources().getColor(R.color.lucky_red));
		TextView titleTxt = (TextView) titleRoot
				.findViewById(R.id.common_title_txt);
		titleTxt.setText("打赏");

		rewardGridView = (GridView) findViewById(R.id.gridview);
		// Starts empty; the preset amounts are set only once request 101 succeeds.
		rewardAdapter = new RewardAmountAdapter(this, null);
		rewardGridView.setAdapter(rewardAdapter);
		rewardGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell lets the user enter a custom amount
				if (position == 5) {
					selectedAmountView = (TextView) view;
					if (otherAmountDialog == null) {
						otherAmountDialog = new OtherAmountDialog(
								RewardActivity.this, RewardActivity.this);
					}
					otherAmountDialog.show();
					MobclickAgent.onEvent(RewardActivity.this,
							"V410_reward_other_amount");
				} else {
					// Only the cells currently laid out are cleared, because getChildCount counts
					// visible children.
					for (int i = 0; i < parent.getChildCount(); i++) {
						parent.getChildAt(i).setSelected(false);
					}
					view.setSelected(true);
					// The tapped position indexes straight into ku_coin_config, so cell order must
					// match that array.
					selectedAmount = rewardInfo.ku_coin_config[position];
				}
			}
		});

		djImageView = (ImageView) findViewById(R.id.img);
		vipIconView = findViewById(R.id.img_v);

		djNameView = (TextView) findViewById(R.id.dj_name);
		rewardedPersonView = (TextView) findViewById(R.id.rewarded_person);
		leftCashView = (TextView) findViewById(R.id.left_cash);
		TextView begHintView = (TextView) findViewById(R.id.beg_hint);
		if (!TextUtils.isEmpty(djId)) {
			begHintView.setText(R.string.dj_beg_hint);
		} else {
			begHintView.setText(R.string.pro_beg_hint);
		}

		confirmButton = findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);

		giftGridView = (GridView) findViewById(R.id.img_gridview);
		noRewardedPersonView = findViewById(R.id.no_rewarded_person);

		View contentView = findViewById(R.id.content);
		exceptionLayout = (ExceptionLayout) findViewById(R.id.exception_layout);
		exceptionLayout.setRefreshClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exceptionLayout.showLoading();
				sendWorkerEmptyMessage(101);
			}
		});
		exceptionLayout.setSiblingView(contentView);

		amountFormat = new DecimalFormat("#0.#");
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		// The reply reuses the request code. arg1 is HTTP_OK with the result in obj, or the
		// ApiException's error code with the exception itself in obj.
		Message dest = handler.obtainMessage();
		switch (msg.what) {
		case 101:
			dest.what = 101;
			try {
				dest.obj = RewardService.getInstance().getRewardInfo(this,
						djId, recordKey);
				dest.arg1 = HttpURLConnection.HTTP_OK;
			} catch (ApiException e) {
				dest.obj = e;
				dest.arg1 = e.getErrorCode();
			}
			break;
		case 102:
			dest.what = 102;
			// The service takes a list of DJs; here it gets one entry carrying only djId, which
			// may be empty when tipping a program.
			ArrayList<DJInfo> djInfoList = new ArrayList<DJInfo>();
			DJInfo djInfo = new DJInfo();
			djInfo.setDjId(djId);
			djInfoList.add(djInfo);
			try {
				dest.obj = RewardService.getInstance().reward(this, djInfoList,
						selectedAmount, recordKey);
				dest.arg1 = HttpURLConnection.HTTP_OK;
			} catch (ApiException e) {
				dest.obj = e;
				dest.arg1 = e.getErrorCode();
			}
			break;
		}
		sendMessage(dest);
	}

	/**
	 * Posted with a delay so the loading dialog appears only for slow replies.
	 */
	private Runnable showWaitDialogTask = new Runnable() {
		@Override
		public void run() {
			waitDialog.show();
		}
	};

	@Override
	protected void onHandleMessage(Message message) {
		// Cancels any pending show before dismissing, so a reply that arrives within 500 ms never
		// flashes the dialog.
		handler.removeCallbacks(showWaitDialogTask);
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		switch (message.what) {
		case 101:
			if (message.arg1 == HttpURLConnection.HTTP_OK) {
				rewardInfo = (RewardInfo) message.obj;
				leftCashView.setText("我的余额：" + rewardInfo.existing_ku_coin
						+ "酷币");
				rewardAdapter.setData(rewardInfo.ku_coin_config);

				if (rewardInfo.dj_gift != null
						&& rewardInfo.dj_gift.size() > 0) {
					if (giftAdapter == null) {
						giftAdapter = new GiftAdapter(RewardActivity.this,
								rewardInfo.dj_gift, imageOptions);
						giftGridView.setAdapter(giftAdapter);
					} else {
						giftAdapter.setData(rewardInfo.dj_gift);
					}

					// One column per gift, each 55 dp wide: three gifts give a 165 dp grid. With
					// no gifts, the grid and the empty-state view keep their previous visibility.
					giftGridView.setNumColumns(rewardInfo.dj_gift.size());
					giftGridView.getLayoutParams().width = DisplayUtil
							.dpToPx(55 * rewardInfo.dj_gift.size());

					giftGridView.setVisibility(View.VISIBLE);
					noRewardedPersonView.setVisibility(View.GONE);
				}
				ImageLoaderHelper.displayImage(rewardInfo.info.image_url,
						djImageView, imageOptions, this);
				djNameView.setText(rewardInfo.info.name);
				rewardedPersonView.setText(rewardInfo.gift_num + "人打赏");
				if (!TextUtils.isEmpty(djId)) {
					vipIconView.setVisibility(View.VISIBLE);
				}
				exceptionLayout.hideShowSibling();
			} else {
				exceptionLayout.handleMessage(message, true);
			}
			break;
		case 102:
			confirmButton.setEnabled(true);
			if (message.arg1 == HttpURLConnection.HTTP_OK) {
				// Any value other than -1 opens PayDialog with that value and the chosen amount.
				// Only -1 is treated as a completed tip.
				double remain = (Double) message.obj;
				if (remain != -1) {
					// Built on the first such reply and updated in place on later ones.
					if (rewardResultDialog == null) {
						rewardResultDialog = new PayDialog(this, remain,
								selectedAmount, true);
					} else {
						rewardResultDialog.update(remain, selectedAmount, true);
					}
					rewardResultDialog.show();
				} else {
					if (TextUtils.isEmpty(djId)) {
						MobclickAgent.onEvent(this,
								"V410_reward_from_play_page");
					} else {
						MobclickAgent.onEvent(this,
								"V410_reward_from_dj_room");
					}

					showToast(R.string.reward_success);
					// Reloads the balance and the tip count, then clears the amount so the next
					// confirm needs a fresh choice.
					sendWorkerEmptyMessage(101);
					selectedAmount = 0;
				}
			} else {
				// Passes false here, whereas a load failure passes true.
				exceptionLayout.handleMessage(message, false);
			}
			break;
		}
		super.onHandleMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back_image:
			finish();
			break;
		case R.id.confirm:
			// The login and amount checks come before the request, so a refused tap leaves the
			// button enabled.
			if (!AppPreferences.getInstance().getIsLogin()) {
				DjFollowApi.showToast(R.string.no_login_reward);
				return;
			}
			if (selectedAmount == 0) {
				ExceptionLayout.showErrorToast(getResources()
						.getText(R.string.no_bounty_selected).toString());
				return;
			}

			sendWorkerEmptyMessage(102);
			confirmButton.setEnabled(false);
			if (waitDialog == null) {
				waitDialog = new LoadingDialog(this);
			}
			// The wait dialog is created before this post, so the delayed task never finds it
			// null. Its text is set before the 500 ms delay runs out.
			handler.postDelayed(showWaitDialogTask, 500L);
			waitDialog.setContentText("请稍后。。。");

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("djId", djId);
		bundle.putString("recordkey", recordKey);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Overwrites the intent values; getString returns null for a key that is missing.
		if (bundle != null) {
			djId = bundle.getString("djId");
			recordKey = bundle.getString("recordkey");
		}
	}

	/**
	 * Callback from OtherAmountDialog. It relies on selectedAmountView having been set when the
	 * custom cell was tapped, which happens before the dialog opens.
	 */
	@Override
	public void selectAmount(double amount) {
		selectedAmount = amount;
		selectedAmountView.setText(amountFormat.format(selectedAmount) + "酷币");
		for (int i = 0; i < rewardGridView.getChildCount(); i++) {
			rewardGridView.getChildAt(i).setSelected(false);
		}
		selectedAmountView.setSelected(true);
	}

	private PayDialog rewardResultDialog;
}
