/*
 * Loads gold-coin withdrawal bills; each row shows the coins withdrawn with their yuan value, the
 * create time, and where the withdrawal stands.
 */
package com.zaltatro.fm.mycenter;

import com.zaltatro.fm.entry.WithDrawEntity;
import com.zaltatro.fm.entry.WithDrawalListEntity;

import java.util.ArrayList;
import java.util.List;

/** A DJ's bill page of gold-coin withdrawals and where each one stands. */
public class WithdrawFragment extends BillListFragment<WithDrawalListEntity> {

	public WithdrawFragment() {
		super("/v1/wealth/bills/withdraw", WithDrawalListEntity.class);
	}

	@Override
	String nextPageUrl(WithDrawalListEntity page) {
		return page.next_page_url;
	}

	@Override
	List<String[]> rows(WithDrawalListEntity page) {
		List<String[]> rows = new ArrayList<String[]>();
		if (page.withDrawEntity != null) {
			for (WithDrawEntity bill : page.withDrawEntity) {
				// Audit status 2 decides first, so audit 2 with settlement 1 still reads 未通过;
				// otherwise settlement 1 reads as paid and anything else as under review.
				String state = bill.audit_status == 2 ? "未通过" : bill.settlement_status == 1 ? "已打款" : "审核中";
				rows.add(new String[] {"提现" + AMOUNT.format(bill.gold_coin) + "金币 ¥" + AMOUNT.format(bill.moeny),
						bill.create_time, state});
			}
		}
		return rows;
	}
}
