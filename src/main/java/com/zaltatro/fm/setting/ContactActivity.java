/*
 * Lets the user view and save contact details kept in the feedback library's user info under the
 * key plain. onCreate reads the stored contact and last-update time, prefilling the field only
 * when the saveContact preference is false, and focuses an empty field with the keyboard. Save
 * with text writes plain, city and network into the contact map, stores it back, clears the
 * saveContact preference and closes. Back, the back button and save all end in finish plus a
 * slide-out, and onDestroy hides the keyboard once more.
 */
package com.zaltatro.fm.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fm.R;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.framework.component.base.BaseFragmentActivity;
import com.zaltatro.framework.device.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseFragmentActivity {

	private ImageView backButton;
	private TextView saveButton;
	private EditText contactInput;
	private TextView updateTimeText;
	private com.umeng.fb.FeedbackAgent feedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_contact);

		feedbackAgent = new com.umeng.fb.FeedbackAgent(this);

		backButton = (ImageView) this.findViewById(R.id.umeng_fb_back);
		saveButton = (TextView) this.findViewById(R.id.umeng_fb_contact_save);
		contactInput = (EditText) this.findViewById(R.id.umeng_fb_contact_info);
		updateTimeText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
		// A NullPointerException from getUserInfo() or getContact() returning null skips the rest of this block. The
		// field stays empty, but the click listeners below are still attached.
		try {
			com.umeng.fb.model.UserInfo contactInfo = feedbackAgent.getUserInfo();
			Map<String, String> contact = contactInfo.getContact();
			String contactText = contact.get("plain");
			// With saveContact true the stored contact is not shown, though it still decides below
			// whether the keyboard opens.
			if(!AppPreferences.getInstance().getSaveContact()){
				contactInput.setText(contactText);
			}
			long updateLong = feedbackAgent.getUserInfoLastUpdateAt();
			// Non-positive times hide the label; otherwise it shows the localized prefix followed
			// by the date in the default date-time format.
			if (updateLong > 0) {
				Date updateDate = new Date(updateLong);
				String text = getResources().getString(R.string.umeng_fb_contact_update_at);
				updateTimeText.setText( text + SimpleDateFormat.getDateTimeInstance().format(updateDate));
				updateTimeText.setVisibility(View.VISIBLE);
			}else{
				updateTimeText.setVisibility(View.GONE);
			}
			// Only when no contact is stored is the field focused and the soft keyboard toggled,
			// so the user can type at once.
			if(TextUtils.isEmpty(contactText)){
				contactInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(2, 0);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboardAndClose();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					com.umeng.fb.model.UserInfo contactInfo = feedbackAgent.getUserInfo();
					// A missing user info or contact map is replaced with a new one, so the put
					// calls below have a target.
					if (contactInfo == null) {
						contactInfo = new com.umeng.fb.model.UserInfo();
					}
					Map<String, String> contact = contactInfo.getContact();
					if (contact == null)
						contact = new HashMap<String, String>();
					String contactText = contactInput.getEditableText().toString();
					// Empty input shows a toast and returns, so the screen stays open. Every other
					// path, including an exception, reaches hideKeyboardAndClose and closes.
					if (TextUtils.isEmpty(contactText)) {
						Toast.makeText(ContactActivity.this, "请输入联系信息", 2000).show();
						return;
					} else {
						contact.put("plain", contactText);
						// City is the province and city strings joined with no separator.
						contact.put("city", AppPreferences.getInstance().getProvince()+AppPreferences.getInstance().getCity());
						contact.put("network", NetworkUtil.getNetworkType(ContactActivity.this));
					}
					contactInfo.setContact(contact);
					feedbackAgent.setUserInfo(contactInfo);
					// Clearing the flag makes later opens prefill the field and stops
					// ConversationActivity from offering its contact dialog.
					AppPreferences.getInstance().setSaveContact(false);
					Toast.makeText(ContactActivity.this, "联系信息保存成功", 2000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideKeyboardAndClose();
			}
		});
	}

	@SuppressLint("NewApi")
	void hideKeyboardAndClose() {
			// 输入法隐藏
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				imm.hideSoftInputFromWindow(ContactActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				// 没有焦点视图时忽略
			}
			ContactActivity.this.finish();
			AppUtils.slideOutToRight(ContactActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Back ends like the other close paths, with finish followed by AppUtils.slideOutToRight.
		super.onBackPressed();
		ContactActivity.this.finish();
		AppUtils.slideOutToRight(this);
	}
	
	@Override
	protected void onDestroy() {
		// 输入法隐藏
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.hideSoftInputFromWindow(ContactActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			// 没有焦点视图时忽略
		}
		super.onDestroy();
	}
}
