/*
 * Turns player failure callbacks into a map of string report fields built from the failing song
 * and an error code. A single shared instance handles every callback; the code selects a readable
 * description prefix and, for the network and storage codes, adds a "pt" entry. Any exception text
 * is appended to the description, which is stored under "ehc".
 */
package com.zaltatro.fm.internalplayer.player;

import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.HashMap;

public class SongPlayErrListener implements ISongPlayErrListener{
	private static  SongPlayErrListener msErrListener = null;

	private SongPlayErrListener() {}

	/**
	 * The instance is created on the first call and returned unchanged on later calls.
	 */
	public static SongPlayErrListener getInstanse(){
		if(msErrListener == null ){
			msErrListener = new SongPlayErrListener();
		}
		return msErrListener;
	}

	@Override
	public void OnPlayerErr(int arg1, Song song, Exception e) {
		// The fields below read the song's name and id, so a null song is only logged and produces
		// no map.
		if(song == null){
			VoiceLog.error("info","播放出错回调的song实体为null");
			return;
		}
		
		// 设置上报的字段
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("a", "PlayFail");// 播放失败事件
		extra.put("b", "播放失败");// 播放失败
		extra.put("sap", "1");
		extra.put("sty", "音频");
		extra.put("sn", song.getName());
		extra.put("fs", "失败");
		extra.put("sh", String.valueOf(song.getId()));
		StringBuilder errCase = new StringBuilder();
		
		// Codes 589828 to 589833 also set "pt" to network playback. An unlisted code leaves the
		// description empty and adds no "pt".
		switch (arg1) {
		case 589825 : //准备文件
			errCase.append("播放音频文件准备时出现错误,如setDataSource(filePath);mPlayer.prepare();时出现错误:");
			break;
		case 589826 : //准备完成后 播放(不包括解码)
			errCase.append("开始播放后报错,准备完成之后,播放器出错(不包括解码):");
			break;
		case 589827 : //播放器开始后 出现解码错误
			errCase.append("播放时,解码出错:");
			break;
		case 589828 ://开始下载文件
			extra.put("pt", "网络播放");//播放类型
			errCase.append("播放网络歌曲开始缓冲时出错:");
			break;
		case 589830 ://获取文件长度
			extra.put("pt", "网络播放");//播放类型
				
			errCase.append("获取文件长度时出错:");
			break;	
		case 589829 ://文件下载失败
			extra.put("pt", "网络播放");//播放类型
			errCase.append("歌曲缓冲部分后出错无法继续缓冲:");
			break;
		case 589831 ://没有网络播放
			errCase.append("无网络连接:");
			extra.put("pt", "网络播放");//播放类型
			
			break;
		case 589833 :	      // 存储空间不足
			extra.put("pt", "网络播放");//播放类型
			
			errCase.append("存储空间不足:");
			break;
		case 589832 ://无SD卡
			extra.put("pt", "网络播放");//播放类型
			errCase.append("无SD卡:");
			break;
		}
		
		// For example, code 589827 with an exception gives "播放时,解码出错:" followed by e.toString();
		// with a null exception only the prefix remains.
		if(e != null){
			errCase.append(e.toString());			
		}

		extra.put("ehc", errCase.toString());
	}

}
