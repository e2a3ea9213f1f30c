/*
 * Loads a DJ's earnings bills from the earn endpoint and turns each into a row of tipper and
 * content, time, and an amount such as "+12.5金币".
 */
package com.zaltatro.fm.mycenter;

import com.zaltatro.fm.entry.EarnEntity;
import com.zaltatro.fm.entry.EarnListEntity;

import java.util.ArrayList;
import java.util.List;

/** A DJ's bill page of gold coins earned from listeners' tips. */
public class IncomeFragment extends BillListFragment<EarnListEntity> {

	public IncomeFragment() {
		super("/v1/wealth/bills/earn", EarnListEntity.class);
	}

	@Override
	String nextPageUrl(EarnListEntity page) {
		return page.next_page_url;
	}

	@Override
	List<String[]> rows(EarnListEntity page) {
		List<String[]> rows = new ArrayList<String[]>();
		// A page without an earn list yields no rows instead of failing.
		if (page.earn != null) {
			for (EarnEntity bill : page.earn) {
				rows.add(new String[] {bill.user_name + " " + bill.content, bill.time,
						"+" + AMOUNT.format(bill.money) + "金币"});
			}
		}
		return rows;
	}
}
