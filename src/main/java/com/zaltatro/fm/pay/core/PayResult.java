package com.zaltatro.fm.pay.core;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}": 9000 is paid, 6001 the payer
 * left or the payment failed, any other status an error.
 */
public class PayResult {
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");
	private String resultStatus = "";

	public PayResult(String raw) {
		Matcher status = STATUS.matcher(TextUtils.isEmpty(raw) ? "" : raw);
		if (status.find()) {
			resultStatus = status.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
