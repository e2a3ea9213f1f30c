/*
 * Shows record-play search results in a list whose rows each hold up to two entries, and loads
 * further pages on demand. setSearchResult stores the keyword and total and resets paging.
 * showRecords shows the first batch and alone creates the adapter that later pages append to.
 * Load-more requests reach handleWorkerMessage, which fetches and parses one JSON page and reports
 * back with message 2 (the entries) or 3 (failure). onHandleMessage then appends rows or shows a
 * toast.
 */
package com.zaltatro.fm.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.RequestHeaders;
import com.zaltatro.framework.device.HttpResponse2;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索节目Fragment
 */
public class SearchRecordFragment2 extends BaseWorkerFragment implements PullRefreshListViewTwo.PullRefreshListener {
	/** 搜索结果显示列表 */
	private PullRefreshListViewTwo recordListView;
	/** 搜索无结果是显示 */
	private TextView emptyTextView;
	/** 点击空白容器时影藏软件盘 */
	private RelativeLayout emptyContainer;
	
	/** 搜索结果适配器 */
	private SearchResultAdapter recordAdapter;
	/** 两个一组的节目搜索结果 */
	private ArrayList<ArrayList<RecordPlayEntry>> records = new ArrayList<ArrayList<RecordPlayEntry>>();
	/**
	 * 页面索引
	 */
	private int pageIndex = 1;
	/** 关键词 */
	 private String keyword;
	/**
	 * 下一页地址
	 */
	private String nextPageUrl;
	/**
	 * 结果总数
	 */
	private int totalCount;
	
	private String tag = SearchRecordFragment2.class.getSimpleName();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VoiceLog.debug(tag,"######onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		VoiceLog.info(tag,"######onCreateView");
		View root = inflater.inflate(R.layout.fragment_search_record, container, false);
		return root;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		VoiceLog.debug(tag,"######onActivityCreated");
		// initViews must run before bindListeners, which attaches listeners to the views it looks
		// up.
		initViews();
		initData();
	    bindListeners();
	}
	
	private void initViews() {
		recordListView = (PullRefreshListViewTwo) rootView.findViewById(R.id.search_record_pull_refresh_lsitview);
		
		emptyTextView = (TextView) rootView.findViewById(R.id.search_no_data_view);
		
		emptyContainer = (RelativeLayout) rootView.findViewById(R.id.empty_container);
	}
	
	private void initData() {

	}

	
	private void bindListeners() {
		recordListView.setRefreshListener(this);
		// Only load-more paging is used here, so onRefresh and onPullStart are left empty.
		recordListView.setPullRefreshEnable(false);
		
		recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the keyboard when the scroll state changes, but only if the activity has a
				// focused view still attached to a window.
				if(getActivity().getCurrentFocus() != null){
					if(getActivity().getCurrentFocus().getWindowToken() != null){
						AppUtils.hideSoftInput(hostActivity);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// 点击空白处，影藏键盘
		emptyContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so other handlers still receive it.
				AppUtils.hideSoftInput(hostActivity);
				return false;
			}
		});
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		VoiceLog.debug(tag,"============================");
		VoiceLog.info(tag,"######onAttach");
	}

	@Override
	public void onResume() {
		super.onResume();
		VoiceLog.verbose(tag, "######onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		VoiceLog.debug(tag,"######onPause--->");
	}

	@Override
	public void onStop() {
		super.onStop();
		VoiceLog.info(tag, "######onStop--->");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		VoiceLog.warn(tag, "######onDestroyView--->");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VoiceLog.error(tag, "######onDestroy--->");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		VoiceLog.error(tag, "######onDetach--->");
	}
	
	/**
	 * 展示节目搜索结果
	 */
	public void showRecords(ArrayList<RecordPlayEntry> entrys) {
		// 创建适配器，配置适配器，并插入搜索节目数据
		ArrayList<ArrayList<RecordPlayEntry>> groupRecords = groupRecordsByTwo(entrys);
		// groupRecordsByTwo returns null only for a null list, which keeps the current rows and
		// adapter. Otherwise the rows are replaced and a new adapter is built with the current
		// keyword.
		if (groupRecords != null) {
			records.clear();
			records.addAll(groupRecords);
			recordAdapter = new SearchResultAdapter((FragmentActivity) hostActivity, records, keyword);
			recordListView.setAdapter(recordAdapter);
		}
		if(recordListView.getVisibility() != View.VISIBLE){
			showResultView();
		}
		
		recordAdapter.setKeyword(keyword);
	}
	
	
	/**
	 * 更新结果数量与关键词，结果多于一页时允许加载更多
	 */
	public void setSearchResult(int totalCount, String keyword) {
		this.keyword = keyword;
		this.totalCount = totalCount;
		// A new search pages on after the first page (page_index 0), which showRecords displays.
		nextPageUrl = null;
		pageIndex = 1;
		
		// 10 matches the page_size sent in requests, so load-more is offered only when more than
		// one page exists: 25 results enables it, while exactly 10 does not.
		if (totalCount > 10) {
			recordListView.setPullLoadEnable(true);
		} else {
			recordListView.setPullLoadEnable(false);
		}
	}
	
	public void reloadKeyword(){
		
		// Redisplays the no-result message for the stored keyword and hides the list.
		showNoResult(keyword);
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
	
		case 1:
			try {
				HttpResponse2 response = null;
				// obj carries the action chosen in onLoadMore: 1 builds a URL from the search base
				// with page_index, and 2 continues from the server-supplied nextPageUrl.
				int action = (Integer) msg.obj;
				
				String requestUrl = null;
				// 获取第一批数据
				if (action == 1) {
					// Example: right after setSearchResult pageIndex is 1, so this requests
					// page_index=1 with page_size=10; a page that parses fully then raises
					// pageIndex to 2.
					requestUrl = UrlPreference.getInstance().getRecordPlaySearchUrl() + "content=" + Uri.encode(keyword) + "&page_size="
									+ 10 + "&page_index=" + pageIndex;
				// 获取更新页数据
				} else if (action == 2) {
					// nextPageUrl already carries a query string from the server, so the keyword
					// is added with & instead of ?.
					requestUrl = nextPageUrl + "&content=" + Uri.encode(keyword);
					
				}

				response = HttpHelper.get(requestUrl, RequestHeaders.buildHeaders(true, false, false));
				if (response != null) {
					int statusCode = response.getStatusCode();
					String result = response.getBody();
					if (statusCode == HttpStatus.SC_OK
							&& !TextUtils.isEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						// A missing or JSON-null next_page_url becomes an empty string, which
						// TextUtils.isEmpty treats like null, so onHandleMessage turns load-more
						// off.
						if (!jo.isNull("next_page_url")) {
							nextPageUrl = jo.getString("next_page_url");
						} else {
							nextPageUrl = "";
						}
						JSONArray ja = jo.getJSONArray("record_plays");
						int jaSize = ja.length();
						ArrayList<RecordPlayEntry> newRecordsPlay = new ArrayList<RecordPlayEntry>();
						// Only key, name, DJ name and image URL are read. A missing key makes
						// getInt or getString throw JSONException, which discards the whole page
						// and ends in message 3.
						for (int i = 0; i < jaSize; i++) {
							RecordPlayEntry program = new RecordPlayEntry();
							JSONObject jObject = ja.getJSONObject(i);
							program.setRecordPlayKey(jObject.getInt("record_play_key"));
							program.setName(jObject.getString("record_play_name"));
							program.setDjName(jObject.getString("record_play_dj"));
							program.setImageUrl(jObject.getString("record_play_image_url"));
							newRecordsPlay.add(program);
						}
						Message msgPrograms = new Message();
						msgPrograms.obj = newRecordsPlay;
						msgPrograms.what = 2;
						sendMessage(msgPrograms);
						// pageIndex advances only after a page parses fully, so after a failure
						// the next action-1 request asks for the same page again.
						pageIndex++;
						

					} else {
						// A non-200 status, an empty body or a null response all report failure
						// through message 3.
						sendEmptyMessage(3);
					}
				} else {
					sendEmptyMessage(3);
				}
			} catch (ApiException e) {
				// API and JSON errors both become message 3; other exceptions are not caught here.
				e.printStackTrace();
				sendEmptyMessage(3);
			} catch (JSONException e) {
				e.printStackTrace();
				sendEmptyMessage(3);
			}
			break;
		} 	
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// The list's load-more state is stopped, and load-more is toggled from the
			// just-updated nextPageUrl, before any early return.
			recordListView.stopLoadMore();
			if (!TextUtils.isEmpty(nextPageUrl)) {
				recordListView.setPullLoadEnable(true);
			} else {
				recordListView.setPullLoadEnable(false);
			}
			// Without the adapter that showRecords creates there is nothing to append to, so the
			// page is dropped.
			if (recordAdapter == null || msg.obj == null) {
				return;
			}
			ArrayList<RecordPlayEntry> newRecords = (ArrayList<RecordPlayEntry>) msg.obj;
			if (newRecords == null) {
				return;
			}
			// Rows are paired from this page alone, so a single-entry row at the end of the
			// previous page stays single. Example: 3 new entries add rows [a, b] and [c].
			ArrayList<ArrayList<RecordPlayEntry>> groupRecords = groupRecordsByTwo(newRecords);
			if(groupRecords == null){
				return;
			}
			records.addAll(groupRecords);
			recordAdapter.notifyDataSetChanged();
			break;
		case 3:
			recordListView.stopLoadMore();
			showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onPullStart() {
		
	}

	@Override
	public void onLoadMore() {
		// A non-empty nextPageUrl continues with action 2. Without one, action 1 requests page
		// pageIndex from the search URL, but only when totalCount exceeds one page of 10.
		if (!TextUtils.isEmpty(nextPageUrl)) {
			Message message = new Message();
			message.obj = 2;
			message.what = 1;
			sendWorkerMessage(message);
		} else if (totalCount > 10) {
			Message message = new Message();
			message.obj = 1;
			message.what = 1;
			sendWorkerMessage(message);
		}
	}
	
	/**
	 * 当没有搜索到与给定字符串的相匹配的结果时在调用此方法
	 */
	private void showNoResult(String str){
		recordListView.setVisibility(View.GONE);
		emptyContainer.setVisibility(View.VISIBLE);
		emptyTextView.setText("\u672a\u67e5\u8be2\u5230\u4e0e\u201c" + str + "\u201d\u76f8\u5339\u914d\u7684\u8282\u76ee");
	}
	
	/**
	 * 当搜索到对应结果时
	 */
	private void showResultView(){
		emptyContainer.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Splits entries into consecutive pairs in input order, the last row holding one entry for an
	 * odd count: 5 entries give [[1,2],[3,4],[5]]. An empty list yields an empty result, and null
	 * yields null.
	 */
	private ArrayList<ArrayList<RecordPlayEntry>> groupRecordsByTwo(ArrayList<RecordPlayEntry> historyRecordEntrys){
		ArrayList<RecordPlayEntry> group = null;
		if(historyRecordEntrys != null){
			ArrayList<ArrayList<RecordPlayEntry>> result = new ArrayList<ArrayList<RecordPlayEntry>>();
			for(RecordPlayEntry entry : historyRecordEntrys){
				if(group == null){
					group = new ArrayList<RecordPlayEntry>();
					result.add(group);
				}
				group.add(entry);
				
				if(group.size() == 2){
					group = null;
				}
			}
			
			return result;
		}
		return null;
	}
	
}
