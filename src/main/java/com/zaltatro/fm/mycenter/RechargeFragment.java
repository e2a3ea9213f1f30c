/*
 * Loads ku-coin recharge bills; each row is titled by the coins bought, e.g. "充值100酷币", with its
 * create time and a state.
 */
package com.zaltatro.fm.mycenter;

import com.zaltatro.fm.entry.RechargeEntity;
import com.zaltatro.fm.entry.RechargeListEntity;

import java.util.ArrayList;
import java.util.List;

/** The bill page of ku-coin recharges. */
public class RechargeFragment extends BillListFragment<RechargeListEntity> {

	public RechargeFragment() {
		super("/v1/wealth/bills/recharge", RechargeListEntity.class);
	}

	@Override
	String nextPageUrl(RechargeListEntity page) {
		return page.next_page_url;
	}

	@Override
	List<String[]> rows(RechargeListEntity page) {
		List<String[]> rows = new ArrayList<String[]>();
		if (page.rechargeEntity != null) {
			for (RechargeEntity bill : page.rechargeEntity) {
				// Status 1 reads as succeeded; any other status, 0 included, reads as not yet
				// credited.
				rows.add(new String[] {"充值" + AMOUNT.format(bill.ku_coin) + "酷币", bill.create_time,
						bill.status == 1 ? "成功" : "未到账"});
			}
		}
		return rows;
	}
}
