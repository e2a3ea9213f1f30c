/*
 * Reports how long a song was played to a statistics endpoint and returns whether a response
 * arrived. reportPlayDuration runs a PlayDurationRequest through RequestExecutor with a
 * PlayDurationResponseHandler. It then lets the handler fill a PlayDurationResult from the bytes
 * it received. The request signs IMEI and version with MD5 and appends network, time, song and
 * play-count parameters. Its parameters begin with & because the base address already has a query.
 */
package com.zaltatro.fm.statistics;

import android.content.Context;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.UrlUtil;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;
import com.zaltatro.framework.device.StateBean;

import java.io.UnsupportedEncodingException;

public class PlayDurationReporter {

	protected Context context;

	public PlayDurationReporter(Context context) {

		this.context = null;
		this.context = context;
	}

	/**
	 * songSn and playTimes become the sn and times parameters. The method returns true only if
	 * response bytes reached the handler before parseResult ran.
	 */
	public boolean reportPlayDuration(String songSn, long playTimes) {

		BaseRequest request = new PlayDurationRequest(songSn, playTimes);
		ResponseListener handler = new PlayDurationResponseHandler();

		PlayDurationResult result = new PlayDurationResult();
		 RequestExecutor.execute(request, handler);
		handler.parseResult(result);

		return result.isSuccess();
	}

	private class PlayDurationResponseHandler extends
			ResultCallback<PlayDurationResult> {

		private byte[] responseData;

		@Override
		public void setResponseData(byte[] responseData) {

			this.responseData = responseData;
		}

		@Override
		public void parseResult(PlayDurationResult response) {

			// A null body leaves the result unset; otherwise success is marked even if decoding
			// leaves the text null.
			if (responseData != null) {
				response.setSuccess(true);
				String responseContent = null;
				try {
					responseContent = new String(responseData, "UTF-8");

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();

				}

				response.setResponse(responseContent);

				VoiceLog.debug("acme",
						"AcmeBI组上报播放时长响应内容 = " + responseContent);

			}

		}

	}

	/**
	 * 播放时长上报请求
	 */

	public class PlayDurationRequest extends BaseRequest {

		private String songSn;

		private long playTimes = 0;

		public PlayDurationRequest(String songSn, long playTimes) {

			this.songSn = songSn;
			this.playTimes = playTimes;
		}

		@Override
		public String getUrl() {

			return UrlPreference.getInstance().getBiStatisticsUrl() + "?kgdt=ring_fm_playtoday01";

		}

		@Override
		public int getMethod() {

			return 1;
		}

		@Override
		public String buildPath() {

			StringBuilder pathBuilder = new StringBuilder();

			// The network label is mapped to a code: wifi gives 1, 2G 2 and 3G 3, and anything
			// else, unknown included, gives 4. These codes differ from MonitorRequest's mapping.
			String netType = NetworkUtil.getNetworkType(context);

			int netTypeValue = 4;

			if (netType.equals("wifi")) {

				netTypeValue = 1;

			} else if (netType.equals("2G")) {

				netTypeValue = 2;

			} else if (netType.equals("3G")) {

				netTypeValue = 3;

			} else {

				netTypeValue = 4;

			}

			String imei = StorageUtils.getImei(context);

			int ver = StorageUtils.getVersionCode(context);

			Md5Digest md5 = new Md5Digest();

			StringBuilder signBuilder = new StringBuilder();

			// The signed text is the IMEI, then the version, then the fixed suffix, hashed with
			// MD5. IMEI 123 with version 100 gives 123100 followed by the suffix. Neither
			// playTimes nor songSn is part of the signature.
			signBuilder.append(imei).append(ver)
					.append("PLAY_SIGN_KEY_PLACEHOLDER");

			String m = md5.digest(signBuilder.toString());

			// A single encoded local time is reused for both server_time and client_time.
			String serverTimeString = DateFormatUtils.formatNow();

			serverTimeString = UrlUtil.encode(serverTimeString);

			// songSn is replaced with its URL-encoded form before it is appended, so an & or a
			// space inside it cannot split the query.
			songSn = UrlUtil.encode(songSn);

			// The keys time1 to time4, cache_cnt and err_info are always sent with empty values,
			// while play_flg1 and play_flg2 are always 1.
			pathBuilder.append("&imei=").append(imei).append("&plat=")
					.append(2).append("&nettype=")
					.append(netTypeValue).append("&ver=").append(ver)
					.append("&m=").append(m).append("&server_time=")
					.append(serverTimeString)
					.append("&client_time=").append(serverTimeString)
					.append("&sn=").append(songSn)
					.append("&play_origin=")
					.append(36)
					.append("&play_flg1=").append(1)
					.append("&times=").append(playTimes)
					.append("&play_flg2=").append(1)
					
					.append("&time1=").append("").append("&time2=")
					.append("").append("&time3=").append("")
					.append("&time4=").append("")					
					.append("&cache_cnt=").append("").append("&err_info=")
					.append("")
					.append("&mid=")
					.append(StorageUtils.getMid(context))
					.append("&uuid=")
					.append(StorageUtils.getUuid());
					
			VoiceLog.debug("acme",
					"AcmeBI组上报播放时长 = " + getUrl()
							+ pathBuilder.toString());

			return pathBuilder.toString();

		}

	}

	public class PlayDurationResult extends StateBean {

		private String response;

		public void setResponse(String response) {

			this.response = response;

		}

	}

}
