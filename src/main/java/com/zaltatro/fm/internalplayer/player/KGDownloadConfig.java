/*
 * Supplies download settings for one playback request wrapped in a ParamsWrapper. Network type is
 * read from a static string on InternalPlaybackService, and block size depends on the class id and
 * that network type. Every other setting is fixed, except the buffer block count, which can be
 * changed through setBufferBlockNum.
 */
package com.zaltatro.fm.internalplayer.player;

import com.zaltatro.downloader.DefaultDownloadSettings;
import com.zaltatro.downloader.NetType;
import com.zaltatro.fm.app.KugouFMApplication;

/**
 * 
 * @ClassName KGDownloadConfig
 * @explain 播放下载配置信息
 *
 */
public class KGDownloadConfig extends DefaultDownloadSettings{

	
	private ParamsWrapper paramsWrapper;
	public KGDownloadConfig(ParamsWrapper paramsWrapper){
		this.paramsWrapper = paramsWrapper;
	}

	@Override
	public NetType getNetType() {

		// Any other string, null included, maps to UNKNOWN; calling equals on the literal keeps
		// null from throwing.
		String type = InternalPlaybackService.sNetworkType;
		if("wifi".equals(type)){
			return NetType.WIFI;
		}else if("3G".equals(type)){
			return NetType.G3;
		}else if("2G".equals(type)){
			return NetType.G2;
		}else if("4G".equals(type)){
			return NetType.G4;
		}
		return NetType.UNKNOWN;
	}

	@Override
	public int getBlockSize() {
		
		// Worked cases: class id 1 on 2G gives 8 * 1024 = 8192 bytes; every other combination
		// keeps 32 * 1024 = 32768.
		int blockSize = 32 * 1024;
		if(paramsWrapper.getClassId() == 1){
			if(is2GNet()){
				blockSize = 8 * 1024;
			}else if(is3GNet()){
				
			}else if(isWifiNet()){
				
			}
			
		}
		
		return blockSize;
	}

	@Override
	public int getTaskNum() {
		//普通下载任务数量
		return 2;
	}

	@Override
	public boolean isCmwap() {
		return InternalPlaybackService.sCmwap;
	}

	@Override
	public long getRefreshInterval() {
		return 1000L;
	}


	@Override
	public boolean isRange() {
		return true;
	}

	@Override
	public boolean isBlock() {
		
		if(paramsWrapper.getClassId() == 1){
		}
		
		return  false;
	}

	@Override
	public int getBufferBlockNum() {
		//初始缓冲，当有3个Block 就开始播放
		return needBufferBlockNum;
	}

	

	@Override
	public boolean isNetworkAvalid() {
		return SystemUtil.isAvalidNetSetting(KugouFMApplication.getAppContext());
	}

	private boolean is2GNet(){
		return getNetType() == NetType.G2;
	}
	
	private boolean is3GNet(){
		return getNetType() == NetType.G3;
	}
	
	private boolean isWifiNet(){
		return getNetType() == NetType.WIFI;
	}
	
	private int needBufferBlockNum = 3;
	/**
	 * Replaces the default of 3 with no range check.
	 */
	public void setBufferBlockNum(int num){
		this.needBufferBlockNum = num;
	}
}
