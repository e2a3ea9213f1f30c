/*
 * Stand-in for the Alipay SDK's PayTask (a payment service, not served and not rebuilt). pay()
 * answers in Alipay's result format, and the answer is "unpaid" (resultStatus 6001, the payer
 * left) unless a test has called setPaidForTest(true); then it is paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** Only for tests: whether pay() answers paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={Alipay is not available};result={}";
	}
}
