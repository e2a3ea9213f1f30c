package com.zaltatro.fm.entry.danmaku;

/** One chat-message server of a live room: its address and port. */
public class SocketConnection {
	public String ip;
	public int port;
}
