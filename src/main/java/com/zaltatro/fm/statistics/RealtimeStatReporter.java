/*
 * Sends realtime channel and playback statistics to a logging endpoint. reportRealtime and
 * reportSongPlay each build a request, run it through RequestExecutor with a StatResponseHandler
 * and let the handler fill a StatResult. That result is discarded, so callers learn nothing of the
 * outcome. StatRequest assembles a long query of device, network, user, location and event fields.
 * AltStatRequest reuses that query for another endpoint, and PlaybackStatRequest appends a
 * play-progress value to it. Every request reads device data through the shared context field.
 */
package com.zaltatro.fm.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.internalplayer.player.Song;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.PlayDataPreference;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;
import com.zaltatro.framework.device.StateBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 实时统计上报
 */
public class RealtimeStatReporter {

	protected Context context;

	public RealtimeStatReporter(Context context) {

		this.context = null;
		this.context = context;
	}

	/**
	 * Requests go to the /001 endpoint by default. When the channel record play preference is set,
	 * the same query goes to /003 instead. Any ApiException raised in the try block is printed and
	 * swallowed.
	 */
	public void reportRealtime(String categoryId, float bufferTime,
			String eventStatus) {

		BaseRequest request = null;
		try {
			request = new StatRequest(categoryId, bufferTime, eventStatus);
			if (PlayDataPreference.getInstance().getChannelRecordPlay()) {
				request = new AltStatRequest(categoryId, bufferTime, eventStatus);
			}
			ResponseListener handler = new StatResponseHandler();
			StatResult result = new StatResult();
			RequestExecutor.execute(request, handler);
			handler.parseResult(result);

		} catch (ApiException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * 节目播放统计
	 * 
	 * @param song
	 * @param playProgress
	 * @param eventStatus
	 */
	public void reportSongPlay(Song song,float playProgress,String eventStatus)
	{
		BaseRequest request = null;
		try {
			
			// Only an event status of P, in either case, keeps playProgress as the pt value and
			// sends bt as 0. Any other status moves the value into bt and sends pt as 0. For
			// example, status B with 3.5 sends bt=3.5 and pt=0.0.
			float bufferTime = 0;if(eventStatus.equalsIgnoreCase("P")) {bufferTime = 0;playProgress = playProgress;} else {bufferTime = playProgress;playProgress= 0;};
			// With a null song the url stays empty and is sent as an empty url parameter.
			// Otherwise it is a slash-separated path of show id, record id, show name and record
			// name, which StatRequest later URL-encodes as a whole, slashes included.
			String url = "";
			if(song!=null)
			{
				url+="record_play_key/"+song.getShowId();
				url+="/record_key/"+song.getId();
				url+="/record_play_name/"+song.getShowName();
				url+="/record_name/"+song.getName();
			}
			
			// The path built above takes the place of the category id in StatRequest's url field.
			request = new PlaybackStatRequest(url, bufferTime,playProgress, eventStatus);
			ResponseListener handler = new StatResponseHandler();
			StatResult result = new StatResult();
			RequestExecutor.execute(request, handler);
			handler.parseResult(result);

		} catch (ApiException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Posts to the /002 endpoint and adds pt, the play progress, after every parameter that
	 * StatRequest builds.
	 */
	private class PlaybackStatRequest extends StatRequest {

		private float playProgress;
		
		public PlaybackStatRequest(String categoryId, float bufferTime,float playProgress, String eventStatus) {
			super(categoryId, bufferTime, eventStatus);
			
			this.playProgress = playProgress;
		}
		
		@Override
		public String getUrl() {
			return UrlPreference.getInstance().getLogStatisticsUrl() + "/002";
		}
		
		
		@Override
		public String buildPath() {
			
		
			
			StringBuilder pathBuilder = new StringBuilder();
			// The parent path ends with the ev parameter, so pt is always the last parameter.
			pathBuilder.append(super.buildPath());
			pathBuilder.append("&pt=").append(playProgress);
			
			return pathBuilder.toString();
		}
		
		
	}
	
	
	
	/**
	 * Differs from StatRequest only in its endpoint suffix; its query is identical.
	 */
	private class AltStatRequest extends StatRequest {
		public AltStatRequest(String categoryId, float bufferTime,String eventStatus) {
			super(categoryId, bufferTime, eventStatus);
		}
		
		@Override
		public String getUrl() {
			return UrlPreference.getInstance().getLogStatisticsUrl() + "/003";
		}
		
	}
	
	
	private class StatResponseHandler extends ResultCallback<StatResult> {

		private byte[] responseData;

		@Override
		public void setResponseData(byte[] responseData) {

			this.responseData = responseData;
		}

		@Override
		public void parseResult(StatResult response) {

			// Without bytes nothing is set; with bytes, success is marked and the decoded text is
			// stored.
			if (responseData != null) {
				response.setSuccess(true);
				String responseContent = null;
				try {
					responseContent = new String(responseData, "UTF-8");

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();

				}

				response.setResponse(responseContent);

				VoiceLog.debug("mof", "实时统计上报 " + responseContent);

			}

		}

	}

	/**
	 * 实时统计上报请求
	 */

	public class StatRequest extends BaseRequest {

		/**
		 * url holds either the category id or the playback path, and buildPath overwrites it with
		 * its encoded form.
		 */
		private String url;
		private float bufferTime;
		private String event;

		public StatRequest(String url, float bufferTime, String event) {

			this.url = url;
			this.bufferTime = bufferTime;
			this.event = event;
		}

		@Override
		public String getUrl() {

			return UrlPreference.getInstance().getLogStatisticsUrl() + "/001";

		}

		@Override
		public int getMethod() {

			return 1;
		}

		@Override
		public String buildPath() {

			// Defaults are mobile network M, an empty market id and platform A.
			String netType = "M";
			String marketId = "";
			String platform = "A";

			// **************** 网络状态 start *****************//
			String _netType = NetworkUtil.getNetworkType(context);
			String installId = NetworkUtil.getInstallId();

			// m 为移动网络; w 为wifi网络
			if (_netType.equals("wifi")) {
				// Any label other than wifi, unknown included, is reported as M.
				netType = "W";
            }
			// **************** 网络状态 end *****************//

			// **************** 设备参数 start *****************//

			int _apiVersion = StorageUtils.getVersionCode(context);
			String _deviceId = StorageUtils.getImei(context);
			marketId = StorageUtils.getAppId(context); // 渠道id
			int[] screenSize = StorageUtils.getScreenSize(context);

			// 设备内存
			float ramSize = (float) StorageUtils.getTotalRam() / 1073741824F; // GB
			// 磁盘容量
			float storSize = (float) StorageUtils.getTotalStorage()
					/ 1073741824F; // GB
			// 移动通信码,
			String mcc = StorageUtils.getMcc(context);
			// 移动网络码,
			String mnc = StorageUtils.getMnc(context);
			// 移动网络名称,
			String mn = StorageUtils.getCarrier(context);
			// 设备型号,
			String model = Build.MODEL;
			// 操作系统版本,
			String sysvar = Build.VERSION.RELEASE;

            float lat = AppPreferences.getInstance().getLatitude();
            float lng = AppPreferences.getInstance().getLongitude();
            String locationAddr = AppPreferences.getInstance().getLocationAddr();

			StringBuilder builder = new StringBuilder();

            // Each text value that can hold spaces or reserved characters is encoded before it is
            // appended. Null values skip encoding, and StringBuilder then writes them as the text
            // null.
            try {
                if (_deviceId != null) {
                    _deviceId = URLEncoder.encode(_deviceId.trim(),
                            "UTF-8");
                }
                if (marketId != null) {
                    marketId = URLEncoder.encode(marketId,
                            "UTF-8");
                }
                if (model != null) {
                    model = URLEncoder.encode(model,
                            "UTF-8");
                }
                if (sysvar != null) {
                    sysvar = URLEncoder.encode(sysvar,
                            "UTF-8");
                }
                if (mn != null) {
                    mn = URLEncoder.encode(mn,
                            "UTF-8");
                }
                if (url != null) {
                    url = URLEncoder.encode(url,
                            "UTF-8");
                }
                if (!TextUtils.isEmpty(locationAddr)) {
                    locationAddr = URLEncoder.encode(locationAddr,
                            "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

			builder.append("?a=").append(marketId);
			builder.append("&v=").append(_apiVersion);
			builder.append("&d=").append(_deviceId);
			builder.append("&p=").append(platform);
			builder.append("&i=").append(installId);
			builder.append("&t=").append(netType);
			User user = UserSession.getCurrentUser();
			// The user id and session id are sent only when the session has a user whose id is
			// non-empty.
			if (user != null && user.getUserId().length() != 0) {
				builder.append("&u=").append(user.getUserId());
				builder.append("&s=")
						.append(user.getSessionId());
			}

			// Carrier fields are sent only when all three are non-empty, so a partial set is
			// dropped entirely.
			if (!TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(mnc)
					&& !TextUtils.isEmpty(mn)) {
				builder.append("&mcc=").append(mcc);
				builder.append("&mnc=").append(mnc);
				builder.append("&mn=").append(mn);
			}
			builder.append("&model=").append(model);
			builder.append("&sysver=").append(sysvar);

			// Index 0 is sent as resx and index 1 as resy, so getScreenSize must return at least
			// two entries.
			builder.append("&resx=").append(screenSize[0]);
			builder.append("&resy=").append(screenSize[1]);
			builder.append("&ram=").append(ramSize);
			builder.append("&stor=").append(storSize);

			// Location is sent only when both coordinates are nonzero, so a position with either
			// coordinate exactly 0 is left out.
			if (lat != 0 && lng != 0) {
				builder.append("&lat=").append(lat);
				builder.append("&lng=").append(lng);
			}
            if (!TextUtils.isEmpty(locationAddr)) {
                builder.append("&loc=").append(locationAddr);
            }

			// url, bt and ev always come last and in this order, which is why a subclass's extra
			// parameter lands after ev.
			builder.append("&url=").append(url);
			builder.append("&bt=").append(bufferTime);
			builder.append("&ev=").append(event);

			return builder.toString();

		}

	}

	public class StatResult extends StateBean {

		private String response;

		public void setResponse(String response) {

			this.response = response;

		}

	}

}
