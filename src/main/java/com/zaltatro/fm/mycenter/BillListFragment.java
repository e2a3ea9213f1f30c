/*
 * Shows a paged list of bills from a server endpoint; subclasses give the page type and how to
 * read rows and the next URL out of a page. Each load runs on the worker thread, fetching
 * nextPage, and posts the parsed page or the ApiException to onHandleMessage on the UI thread,
 * which appends rows and updates the footer and empty text. The first load happens in
 * onActivityCreated only when no rows are held; later ones come from the load-more footer while
 * nextPage is non-null.
 */
package com.zaltatro.fm.mycenter;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.mycenter.api.WealthApi;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of BillActivity and DjBillActivity: the user's bills of one kind, newest first, a page
 * at a time; the footer loads the page the server names in next_page_url.
 */
public abstract class BillListFragment<P> extends BaseWorkerFragment implements PullRefreshListViewTwo.PullRefreshListener {
	/**
	 * At most two decimals with trailing zeros dropped, e.g. 12.5 gives "12.5" and 3.0 gives "3";
	 * shared by the subclasses.
	 */
	static final DecimalFormat AMOUNT = new DecimalFormat("#0.##");
	private static final int LOADED = 1, FAILED = 2;

	/**
	 * The class the page JSON is parsed into by WealthApi.getBillPage.
	 */
	private final Class<P> pageType;
	/**
	 * Starts as the first page's path, then becomes each page's next_page_url; null ends paging.
	 */
	private String nextPage;
	/**
	 * Each row is {title, time, amount or state}, the order getView reads them in.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();
	private PullRefreshListViewTwo listView;
	private TextView emptyView;
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public String[] getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
			}
			String[] row = rows.get(position);
			((TextView) view.findViewById(R.id.title)).setText(row[0]);
			((TextView) view.findViewById(R.id.time)).setText(row[1]);
			((TextView) view.findViewById(R.id.price)).setText(row[2]);
			return view;
		}
	};

	BillListFragment(String firstPage, Class<P> pageType) {
		this.nextPage = firstPage;
		this.pageType = pageType;
	}

	/** The page after this one, or null at the end. */
	abstract String nextPageUrl(P page);

	/** This page's bills, each as what it was, when, and the amount or state. */
	abstract List<String[]> rows(P page);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bill_list, container, false);
		listView = (PullRefreshListViewTwo) view.findViewById(R.id.list);
		emptyView = (TextView) view.findViewById(R.id.tip_txt);
		// Pull-to-refresh is off, and load-more stays off until a page with a next page arrives
		// and some rows are shown.
		listView.setPullRefreshEnable(false);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setRefreshListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skips the first load when rows are already held, since the list is an instance field
		// that outlives the view.
		if (rows.isEmpty()) {
			sendWorkerEmptyMessage(LOADED);
		}
	}

	@Override
	protected void handleWorkerMessage(Message msg) {
		try {
			// Ignores the request's what and always fetches nextPage; the page or the error goes
			// back to the UI thread as LOADED or FAILED.
			sendMessage(handler.obtainMessage(LOADED, WealthApi.getInstance().getBillPage(getActivity(), nextPage, pageType)));
		} catch (ApiException e) {
			sendMessage(handler.obtainMessage(FAILED, e));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleMessage(Message msg) {
		// Ends the footer's loading state whether the load worked or failed.
		listView.stopLoadMore();
		if (msg.what == LOADED) {
			P page = (P) msg.obj;
			nextPage = nextPageUrl(page);
			rows.addAll(rows(page));
			adapter.notifyDataSetChanged();
			// Set on every success so an empty result reads as "no bills"; on failure the error
			// message takes its place.
			emptyView.setText(R.string.no_bill);
		} else {
			emptyView.setText(((ApiException) msg.obj).getErrorMessage());
		}
		// Load-more is offered only with a next page and rows on screen, so an empty first page
		// hides the footer.
		listView.setPullLoadEnable(nextPage != null && !rows.isEmpty());
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoadMore() {
		// Ignores load-more once the last page has been read.
		if (nextPage != null) {
			sendWorkerEmptyMessage(LOADED);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onPullStart() {
	}
}
