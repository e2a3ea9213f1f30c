/*
 * Loads one live room's details and shows them, and closes or leaves the room when a quit
 * broadcast arrives. onCreate reads the extras, wires the back and listener-count taps, registers
 * the receiver and queues the first LOAD. handleWorkerMessage makes the matching ChatApi call and
 * builds a result message that keeps the request's what, with arg1 200 or the error code.
 * onHandleMessage reads that result: it reports errors, finishes after QUIT and fills the texts
 * after a successful LOAD. roomInfo stays null until a load succeeds.
 */
package com.zaltatro.fm.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.chatroom.api.ChatApi;
import com.zaltatro.fm.chatroom.view.PresentSurfaceView;
import com.zaltatro.fm.common.FmBaseWorkerFragmentActivity;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.framework.component.base.ApiException;

/**
 * A live room (extras room_id, isAnchor): its title, topic and listeners, the way to its online
 * users and room menu, and the gift animation layer. The room's chat server cannot be had here,
 * so no chat or gift message arrives. Quitting from the room menu (quit.broadcast.action) closes
 * the room for its anchor and leaves it for a listener; signing in there
 * (login.broadcast.action) reloads the room.
 */
public class ChatRoomActivity extends FmBaseWorkerFragmentActivity {

	/**
	 * Each constant is the what of the worker request and also of its result message, which is how
	 * onHandleMessage tells a load from a quit.
	 */
	private static final int LOAD = 1;
	private static final int QUIT = 2;

	private int roomId;
	private boolean isAnchor;
	private RoomInfo roomInfo;
	private TextView titleText;
	private TextView topicText;
	private TextView listenersText;

	private final BroadcastReceiver roomReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action other than quit, so far only the login one, sends LOAD and reloads the
			// room.
			sendWorkerEmptyMessage("quit.broadcast.action".equals(intent.getAction()) ? QUIT : LOAD);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		// A missing room_id gives 0, and the room is still requested with that id.
		roomId = getIntent().getIntExtra("room_id", 0);
		isAnchor = getIntent().getBooleanExtra("isAnchor", false);
		titleText = (TextView) findViewById(R.id.common_title_txt);
		topicText = (TextView) findViewById(R.id.chat_room_topic);
		listenersText = (TextView) findViewById(R.id.onlineuers_num);
		((PresentSurfaceView) findViewById(R.id.chat_room_present)).init();
		findViewById(R.id.common_title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listenersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatRoomActivity.this, OnlineUsersActivity.class);
				intent.putExtra("room_id", roomId);
				// Before the first successful load roomInfo is null, so the users screen then gets
				// a null title.
				intent.putExtra("title", roomInfo == null ? null : roomInfo.title);
				intent.putExtra("isAnchor", isAnchor);
				intent.putExtra("mIsSeat", false);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter("quit.broadcast.action");
		filter.addAction("login.broadcast.action");
		// With RECEIVER_NOT_EXPORTED, broadcasts from other apps never reach this receiver.
		registerReceiver(roomReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		sendWorkerEmptyMessage(LOAD);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(roomReceiver);
		super.onDestroy();
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		// Reusing msg.what lets the result carry which request it answers.
		Message result = handler.obtainMessage(msg.what);
		try {
			if (msg.what == LOAD) {
				result.obj = ChatApi.getInstance().getRoomInfo(this, roomId);
			} else if (isAnchor) {
				ChatApi.getInstance().closeRoom(this, roomId);
			} else {
				ChatApi.getInstance().leaveRoom(this, roomId);
			}
			// 200 marks success; onHandleMessage compares arg1 with it.
			result.arg1 = 200;
		} catch (ApiException e) {
			result.arg1 = e.getErrorCode();
			result.obj = e;
		}
		sendMessage(result);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Errors are reported for both kinds of request, and a failed QUIT still finishes the
		// screen below.
		if (msg.arg1 != 200) {
			ApiException.handleError(this, msg);
		}
		if (msg.what == QUIT) {
			finish();
		} else if (msg.arg1 == 200) {
			roomInfo = (RoomInfo) msg.obj;
			titleText.setText(roomInfo.title);
			topicText.setText(roomInfo.topic);
			// For example, a listener_cnt of 12 reads "在线： 12人" ("online: 12 people").
			listenersText.setText("在线： " + roomInfo.listener_cnt + "人");
		}
	}
}
