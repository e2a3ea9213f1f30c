/*
 * Sends a monitoring record of a state and a parameter to a statistics endpoint, signed with an
 * MD5 digest, and reports whether a response came back. reportMonitor pairs a MonitorRequest with
 * a MonitorResponseHandler through RequestExecutor. It then has the handler fill a MonitorResult
 * from the bytes that setResponseData stored. The request builds its whole query starting with ?,
 * because the base address returned by getUrl carries none.
 */
package com.zaltatro.fm.statistics;

import android.content.Context;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.Md5Digest;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;
import com.zaltatro.framework.device.StateBean;

import java.io.UnsupportedEncodingException;

public class MonitorReporter {

	protected Context context;

	public MonitorReporter(Context context) {

		this.context = null;
		this.context = context;
	}

	/**
	 * Returns true only if response bytes reached the handler before parseResult ran. The state
	 * and param values go into both the signature and the query.
	 */
	public boolean reportMonitor(int state, int param) {

		BaseRequest request = new MonitorRequest(state, param);
		ResponseListener handler = new MonitorResponseHandler();

		MonitorResult result = new MonitorResult();
		RequestExecutor.execute(request, handler);
		handler.parseResult(result);

		return result.isSuccess();
	}

	private class MonitorResponseHandler extends
			ResultCallback<MonitorResult> {

		private byte[] responseData;

		@Override
		public void setResponseData(byte[] responseData) {

			this.responseData = responseData;
		}

		@Override
		public void parseResult(MonitorResult response) {

			// Success is set only when bytes are present; a null body leaves the result untouched.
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
						"Acme实时监控统计上报时长响应内容 = " + responseContent);

			}

		}

	}

	/**
	 * 实时监控统计上报请求
	 */

	public class MonitorRequest extends BaseRequest {

		private int state = 0;
		private int param = 0;

		public MonitorRequest(int state, int param) {

			this.state = state;
			this.param = param;
		}

		@Override
		public String getUrl() {

			return UrlPreference.getInstance().getKugouStatisticsUrl();

		}

		@Override
		public int getMethod() {

			return 1;
		}

		@Override
		public String buildPath() {

			// The network label is mapped to a code: 2G gives 1, wifi 2, 3G 3 and unknown 5, and
			// any other label gives 0. These codes differ from the ones PlayDurationRequest uses,
			// so the two mappings cannot be swapped.
			String netType = NetworkUtil.getNetworkType(context);

			int netTypeValue = 0;

			if (netType.equals("2G")) {

				netTypeValue = 1;

			} else if (netType.equals("3G")) {

				netTypeValue = 3;

			} else if (netType.equals("wifi")) {

				netTypeValue = 2;

			} else if (netType.equals("unknown")) {

				netTypeValue = 5;

			} else {

				netTypeValue = 0;

			}

			int ver = StorageUtils.getVersionCode(context);

			String imei = StorageUtils.getImei(context);

			// The user id is fixed at 0 and is used both in the signed text and in the UID
			// parameter.
			String uid = "0";

			Md5Digest md5 = new Md5Digest();

			StringBuilder signBuilder = new StringBuilder();

			// The signed text is the fixed prefix followed, with no separators, by 2000, state,
			// param, 0, the network code, version, uid and IMEI. For state 1, param 30, network
			// code 2, version 100 and IMEI 123, the part after the prefix is 2000130021000123. The
			// query repeats these same values, so the signature and the query stay consistent only
			// if both are changed together.
			signBuilder.append("MONITOR_SIGN_KEY_PLACEHOLDER")
					.append(2000).append(state)
					.append(param).append(0).append(netTypeValue)
					.append(ver).append(uid).append(imei);

			String m = md5.digest(signBuilder.toString());

			StringBuilder pathBuilder = new StringBuilder();

			pathBuilder.append("?Ver=").append(ver).append("&Md5=").append(m)
					.append("&State=").append(state).append("&IMEI=")
					.append(imei).append("&UID=").append(uid).append("&Type=")
					.append(2000).append("&Net=")
					.append(netTypeValue).append("&Os=").append(0)
					.append("&Para=").append(param)
					.append("&mid=").append(StorageUtils.getMid(context))
					.append("&uuid=").append(StorageUtils.getUuid());

			VoiceLog.debug("acme",
					"Acme实时监控统计上报时长 = " + getUrl()
							+ pathBuilder.toString());

			return pathBuilder.toString();

		}

	}

	public class MonitorResult extends StateBean {

		private String response;

		public void setResponse(String response) {

			this.response = response;

		}

	}

}
