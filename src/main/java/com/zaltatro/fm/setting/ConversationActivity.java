/*
 * Runs the feedback conversation: a list of user and developer replies from the library's default
 * conversation, plus a box and button to send a new reply. onCreate builds everything inside one
 * try block and closes the screen if any step throws. Sending adds the reply to the conversation
 * and calls syncReplies, whose listener refreshes ReplyAdapter; the adapter maps list rows onto
 * the reply list with a welcome row in front. After a send while the saveContact preference is
 * set, a one-time dialog offers to open ContactActivity.
 */
package com.zaltatro.fm.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.Keys;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.DialogHelper;
import com.zaltatro.framework.component.base.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Feedback conversation screen: a fixed welcome row followed by the replies from conversation.getReplyList().
 */
public class ConversationActivity extends BaseFragmentActivity {
	/**
	 * Set to the newest instance in onCreate; cleared in onDestroy while it still refers to that instance.
	 */
	public static ConversationActivity currentInstance;
	private static final String TAG = ConversationActivity.class.getName();
	private ListView replyList;
	private com.umeng.fb.FeedbackAgent feedbackAgent;
	private com.umeng.fb.model.Conversation conversation;
	private ReplyAdapter replyAdapter;
	private Button sendButton;
	EditText replyInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		currentInstance = this;
		try {
			feedbackAgent = new com.umeng.fb.FeedbackAgent(this);
			conversation = feedbackAgent.getDefaultConversation();
			replyList = (ListView) this.findViewById(R.id.umeng_fb_reply_list);
			replyAdapter = new ReplyAdapter(this);
			replyList.setAdapter(replyAdapter);
			// Runs after the adapter is attached, because the sync listener notifies replyAdapter.
			syncReplies();

			// 意见反馈和联系方式
			findViewById(R.id.umeng_fb_conversation_to_contact).setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					Intent contactActivity = new Intent();
					contactActivity.setClass(ConversationActivity.this, ContactActivity.class);
					ConversationActivity.this.startActivity(contactActivity);
					// overridePendingTransition exists from API level 5, hence the version check.
					if (Build.VERSION.SDK_INT > 4) {
						ConversationActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
					}
				}
			});

			findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 输入法隐藏
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					try {
						imm.hideSoftInputFromWindow(ConversationActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						// 没有焦点视图时忽略
					}
					ConversationActivity.this.finish();
					AppUtils.slideOutToRight(ConversationActivity.this);
				}

			});

			// replyInput is found before sendButton is assigned, but the watcher touches
			// sendButton only on later text changes, after onCreate has assigned it.
			replyInput = (EditText) findViewById(R.id.umeng_fb_reply_content);
			replyInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Selected state tracks whether the box is non-empty; clicks are accepted in
					// both states and checked in the send handler.
					if (TextUtils.isEmpty(s.toString())) {
						sendButton.setSelected(false);
					} else {
						sendButton.setSelected(true);
					}
				}
			});

			sendButton = (Button) findViewById(R.id.umeng_fb_send);
			sendButton.setSelected(false);
			sendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Input is trimmed first, so whitespace-only text counts as empty and shows
					// the prompt instead of sending.
					String replyContent = replyInput.getEditableText().toString().trim();
					if (TextUtils.isEmpty(replyContent)) {
						if(popupWindow!=null)
						popupWindow.dismiss();
						showToast("请输入要反馈的内容");
					} else {
						// The reply is added to the conversation before syncReplies, so the
						// refreshed list can include it.
						replyInput.getEditableText().clear();
						conversation.addUserReply(replyContent);
						syncReplies();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
						}
						showToast("感谢您的反馈");
						// The dialog appears only while saveContact is true and
						// showContactDialogKey is still false; setting that key right after means
						// it shows at most once.
						if(AppPreferences.getInstance().getSaveContact() && !AppPreferences.getInstance().getBoolean(Keys.showContactDialogKey, false)){
							DialogHelper.showAlertDialog(ConversationActivity.this, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent contactActivity = new Intent();
									contactActivity.setClass(ConversationActivity.this, ContactActivity.class);
									ConversationActivity.this.startActivity(contactActivity);
									if (Build.VERSION.SDK_INT > 4) {
										ConversationActivity.this.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
									}
								}
							}, "感谢您的反馈", getString(R.string.input_contact), "好的");
							AppPreferences.getInstance().putBoolean(Keys.showContactDialogKey, true);
						}
					}
				}
			});
		} catch (Exception e) {
			ConversationActivity.this.finish();
			AppUtils.slideOutToRight(this);
		}

	}

	@Override
	protected void onDestroy() {
		// Compare before clearing: a newer instance created before this one is destroyed has
		// already replaced the reference and must keep it.
		if (currentInstance == this) {
			currentInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ConversationActivity.this.finish();
		// Back ends with finish and the slide-out, like the title back button.
		AppUtils.slideOutToRight(this);
	}

	/**
	 * Builds a new listener on each call. Only onSendUserReply acts, refreshing the list when replies change.
	 */
	void syncReplies() {
		com.umeng.fb.model.Conversation.SyncListener replyListener = new com.umeng.fb.model.Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<com.umeng.fb.model.Reply> arg0) {
				replyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<com.umeng.fb.model.DevReply> arg0) {
			}
		};
		conversation.sync(replyListener);
	}

	/**
	 * Row 0 is the welcome message and row n shows reply n-1 of conversation.getReplyList(). For example, 3
	 * replies give 4 rows.
	 */
	class ReplyAdapter extends BaseAdapter {

		Context context;

		LayoutInflater inflater;

		public ReplyAdapter(Context ctx) {
			context = ctx;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			// Two layouts: type 1 for left-side rows and type 0 for right-side rows.
			return 2;
		}

		// 回复的时候，是右边显示的，而开发者的回复，是左边显示的。因此不只需要在左右两种状态的view之间切换，同时还需要将他们内部的子元素取出，设置内容。
		@Override
		public int getItemViewType(int position) {
			// Must agree with the layout choice in getView, or a recycled view from the wrong side
			// is reused. The welcome row and replies of type com.umeng.fb.model.DevReply go left.
			if (position == 0) {
				return 1;
			}
			// The index shift of one skips the welcome row, so position 3 reads reply 2.
			com.umeng.fb.model.Reply reply = conversation.getReplyList().get(position - 1);
			if (reply instanceof com.umeng.fb.model.DevReply) {
				return 1;
			} else {
				return 0;
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 has no reply, so reply stays null and the welcome branch below never
			// dereferences it.
			ReplyViewHolder holder = null;
			com.umeng.fb.model.Reply reply = null;
			if (position > 0) {
				reply = conversation.getReplyList().get(position - 1);
			}
			if (convertView == null) {
				// Layout is chosen only when inflating; a recycled view already has the matching
				// side because getItemViewType groups rows the same way.
				if (reply instanceof com.umeng.fb.model.DevReply || position == 0) {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item_left, null);
				} else {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item_right, null);
				}
				holder = new ReplyViewHolder();
				holder.dateText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentText = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				// The holder stored as the tag avoids repeated findViewById calls when the view is
				// recycled.
				convertView.setTag(holder);
			} else {
				holder = (ReplyViewHolder) convertView.getTag();
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The welcome date is the first time this row was shown: if the preference is empty it
			// is set to now and stored, so later displays show that same moment.
			if (position == 0) {
				String firstDateStr = AppPreferences.getInstance().getFirstIntoFb();
				if(TextUtils.isEmpty(firstDateStr)){
					firstDateStr = df.format(new Date());
					AppPreferences.getInstance().setFirstIntoFb(firstDateStr);
				}
				holder.dateText.setText(firstDateStr);
				holder.contentText.setText(getString(R.string.fb_welcome));
			} else {
				Date replyDate = reply.getDatetime();
				holder.dateText.setText(df.format(replyDate));
				holder.contentText.setText(reply.getContent());
			}
			return convertView;
		}

		@Override
		public int getCount() {
			List<com.umeng.fb.model.Reply> allReplies = conversation.getReplyList();
			// A null reply list still gives one row, for the welcome message.
			if (allReplies == null) {
				return 1;
			}
			return allReplies.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position > 0) {
				return conversation.getReplyList().get(position - 1);
			}
			// Row 0 has no reply object, so the boxed integer 0 is returned instead.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}

		class ReplyViewHolder {
			TextView dateText;
			TextView contentText;
		}
	}
}
