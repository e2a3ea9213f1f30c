package com.zaltatro.fm.pay;

/** Hears the amount the user typed in OtherAmountDialog. */
public interface RewardCallback {
	void selectAmount(double amount);
}
