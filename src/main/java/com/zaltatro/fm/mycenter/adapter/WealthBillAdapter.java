/*
 * Turns a list of recharge options into rows of a ku-coin title and a yuan price. It inflates
 * item_wealth_bill only when no view is recycled and refills both text views on every call. The
 * list is kept as passed in, so changes to it show after notifyDataSetChanged.
 */
package com.zaltatro.fm.mycenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.Rechargephonebill;

import java.text.DecimalFormat;
import java.util.List;

/** MyWealthActivity's recharge options: ku coins (plus the free ones) for their price in yuan. */
public class WealthBillAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Rechargephonebill> bills;
	/**
	 * At most two decimals with trailing zeros dropped: 6.0 shows as ¥6 and 6.5 as ¥6.5.
	 */
	private final DecimalFormat yuan = new DecimalFormat("#0.##");

	public WealthBillAdapter(Context context, List<Rechargephonebill> bills) {
		this.inflater = LayoutInflater.from(context);
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Rechargephonebill getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wealth_bill, parent, false);
		}
		Rechargephonebill bill = bills.get(position);
		String coins = bill.pay_ku_coin_config + "酷币";
		// The free coins are added only when positive, e.g. 60 with 6 free reads "60酷币 + 送6酷币",
		// while 0 free leaves "60酷币".
		if (bill.pay_free_ku_icon_config > 0) {
			coins += " + 送" + bill.pay_free_ku_icon_config + "酷币";
		}
		((TextView) convertView.findViewById(R.id.title)).setText(coins);
		((TextView) convertView.findViewById(R.id.price)).setText("¥" + yuan.format(bill.pay_rmb_config));
		return convertView;
	}
}
