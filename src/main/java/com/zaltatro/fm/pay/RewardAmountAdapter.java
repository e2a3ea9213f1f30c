/*
 * Feeds a grid with six text cells: the first five show preset amounts from the array, with at
 * most one decimal and a unit suffix, and the sixth a fixed label for a custom amount. setData
 * swaps the array and redraws the grid.
 */
package com.zaltatro.fm.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;

import java.text.DecimalFormat;

/** RewardActivity's amount grid: the five preset amounts, then "other" (cell 5). */
public class RewardAmountAdapter extends BaseAdapter {
	/**
	 * The array needs at least five entries, or getItem and getView fail on the missing preset
	 * positions.
	 */
	private static final int PRESETS = 5;
	private final LayoutInflater inflater;
	/**
	 * The pattern drops a zero decimal, so 10.0 shows as 10 and 2.5 as 2.5.
	 */
	private final DecimalFormat format = new DecimalFormat("#0.#");
	private double[] amounts;

	public RewardAmountAdapter(Context context, double[] amounts) {
		this.inflater = LayoutInflater.from(context);
		this.amounts = amounts;
	}

	public void setData(double[] amounts) {
		this.amounts = amounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid; otherwise the grid always has six cells, whatever the
		// array's length.
		return amounts == null ? 0 : PRESETS + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < PRESETS ? amounts[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.item_reward_amount, parent, false));
		cell.setText(position < PRESETS ? format.format(amounts[position]) + "酷币" : "其他金额");
		return cell;
	}
}
