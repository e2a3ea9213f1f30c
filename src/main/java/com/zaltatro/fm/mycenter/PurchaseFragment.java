/*
 * Loads spending bills from the consume endpoint; each row is the bill's content, its time and a
 * negative ku-coin amount such as "-12.5酷币".
 */
package com.zaltatro.fm.mycenter;

import com.zaltatro.fm.entry.ConsumeEntity;
import com.zaltatro.fm.entry.PurchaseEntity;

import java.util.ArrayList;
import java.util.List;

/** The bill page of what the user spent ku coins on (tips, rooms). */
public class PurchaseFragment extends BillListFragment<PurchaseEntity> {

	public PurchaseFragment() {
		super("/v1/wealth/bills/consume", PurchaseEntity.class);
	}

	@Override
	String nextPageUrl(PurchaseEntity page) {
		return page.next_page_url;
	}

	@Override
	List<String[]> rows(PurchaseEntity page) {
		List<String[]> rows = new ArrayList<String[]>();
		// A page without a consume list adds no rows.
		if (page.consume != null) {
			for (ConsumeEntity bill : page.consume) {
				rows.add(new String[] {bill.content, bill.time, "-" + AMOUNT.format(bill.money) + "酷币"});
			}
		}
		return rows;
	}
}
