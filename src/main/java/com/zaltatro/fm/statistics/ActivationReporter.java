/*
 * Reports a device activation to a statistics endpoint and tells the caller whether any response
 * arrived. reportActivation builds an ActivationRequest, whose getUrl and buildPath supply the
 * address and query, and passes it with an ActivationResponseHandler to RequestExecutor. It then
 * asks the handler to fill an ActivationResult. The handler keeps the raw bytes from
 * setResponseData until parseResult decodes them, so parseResult has to follow execute. The
 * request reads IMEI, version and other device values through the outer class's context field.
 */
package com.zaltatro.fm.statistics;

import android.content.Context;

import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.fm.common.ResultCallback;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.DateFormatUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.util.UrlUtil;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.device.ResponseListener;
import com.zaltatro.framework.device.StateBean;

import java.io.UnsupportedEncodingException;

/**
 * 上报激活信息
 */

public class ActivationReporter {

	protected Context context;

	public ActivationReporter(Context context) {

		this.context = null;
		this.context = context;
	}

	/**
	 * Returns true only when the handler holds non-null response bytes at the moment parseResult
	 * runs. The isActive value is sent unchanged as the active parameter.
	 */
	public boolean reportActivation(int isActive) {

		BaseRequest request = new ActivationRequest(isActive);
		ResponseListener handler = new ActivationResponseHandler();

		ActivationResult result = new ActivationResult();
		RequestExecutor.execute(request, handler);
		handler.parseResult(result);

		return result.isSuccess();
	}

	private class ActivationResponseHandler extends
			ResultCallback<ActivationResult> {

		private byte[] responseData;

		@Override
		public void setResponseData(byte[] responseData) {

			this.responseData = responseData;
		}

		@Override
		public void parseResult(ActivationResult response) {

			// With no bytes, setSuccess is never called, so the result keeps whatever success
			// state StateBean starts with.
			if (responseData != null) {
				response.setSuccess(true);
				String responseContent = null;
				try {
					// Every Java platform must support UTF-8, so the catch below is not expected
					// to run. If it did, success would already be true and the stored response
					// would be null.
					responseContent = new String(responseData, "UTF-8");

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();

				}

				response.setResponse(responseContent);

				VoiceLog.debug(
						"acme",
						"AcmeBI组上报激活信息响应内容  = "
								+ responseContent);

			}

		}

	}

	/**
	 * 激活上报请求
	 */

	public class ActivationRequest extends BaseRequest {

		private int isActive = 0;

		public ActivationRequest(int isActive) {

			this.isActive = isActive;
		}

		@Override
		public String getUrl() {

			// The base address already carries one query parameter, which is why buildPath begins
			// its parameters with & instead of ?.
			return UrlPreference.getInstance().getBiStatisticsUrl() + "?kgdt=ring_fm_active01";

		}

		@Override
		public int getMethod() {

			return 1;
		}

		@Override
		public String buildPath() {

			StringBuilder pathBuilder = new StringBuilder();

			// One formatted local time, URL-encoded once, fills both server_time and client_time,
			// so the two values are always identical.
			String localTime = DateFormatUtils.formatNow();

			localTime = UrlUtil.encode(localTime);

			pathBuilder.append("&imei=")
					.append(StorageUtils.getImei(context))
					.append("&plat=")
					.append(2)
					.append("&active=")
					
					.append(isActive)
					.append("&client_ver=")
					.append(StorageUtils.getVersionCode(context))
					.append("&server_time=")
					.append(localTime)
					.append("&client_time=")
					.append(localTime)
					.append("&mid=")
					.append(StorageUtils.getMid(context))
					.append("&uuid=")
					.append(StorageUtils.getUuid());
			VoiceLog.debug("acme",
					"AcmeBI组上报激活信息 = " + getUrl()
							+ pathBuilder.toString());

			return pathBuilder.toString();

		}

	}

	public class ActivationResult extends StateBean {

		private String response;

		public void setResponse(String response) {

			this.response = response;

		}

	}

}
