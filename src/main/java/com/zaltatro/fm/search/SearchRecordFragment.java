/*
 * Shows channel search results for one keyword and pages more in as the user pulls to load. The
 * host first calls setResults with the total count and keyword, then setChannels with the first
 * list, which switches from the empty view to the list. onLoadMore posts a worker message.
 * handleWorkerMessage then runs the HTTP GET, parses the JSON and replies with message 2 (a page
 * of entries) or message 3 (failure). onHandleMessage appends the page and toggles load-more.
 * keyword, nextPageUrl and channels are shared by these steps. A tap opens playback and records
 * the keyword in search history.
 */
package com.zaltatro.fm.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.play.PlayFragmentNewActivity;
import com.zaltatro.fm.play.playback.RadioPlaybackManager;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.radio.SearchHistory;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.fm.vitamio.player.ChannelRecordFile;
import com.zaltatro.fm.vitamio.player.PlaybackServiceManager;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.RequestHeaders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecordFragment extends BaseWorkerFragment implements AdapterView.OnItemClickListener, PullRefreshListViewTwo.PullRefreshListener{
	private PullRefreshListViewTwo listView;
	private RadioChannelAdapter adapter;
	/**
	 * The fragment keeps its own copy of the results so that a recreated view can refill a new
	 * adapter in onViewCreated.
	 */
	private ArrayList<RadioEntry> channels=new ArrayList<RadioEntry>();
	private TextView emptyView;
	private RelativeLayout emptyContainer;

	/**
	 * The server-supplied URL of the next page. An empty value means none is known; it is reset by
	 * setResults and on a null next_page_url.
	 */
	private String nextPageUrl="";
	private String keyword="";
	/**
	 * The total number of matches reported to setResults. A value above 10 means there is more
	 * than one page of 10.
	 */
	private int resultCount;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout=inflater.inflate(R.layout.fragment_search_record, container, false);
		bindViews(layout);
		return layout;
	}
	
	private void bindViews(View v){
		listView=(PullRefreshListViewTwo)v.findViewById(R.id.search_record_pull_refresh_lsitview);
		emptyView=(TextView)v.findViewById(R.id.search_no_data_view);
		emptyContainer = (RelativeLayout) v.findViewById(R.id.empty_container);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onViewCreated(View view, Bundle saveInstanceState){
		super.onViewCreated(view, saveInstanceState);
		
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(this);
		// Only load-more is used; onRefresh is a no-op.
		listView.setPullRefreshEnable(false);
		
		adapter=new RadioChannelAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the soft keyboard on any scroll-state change, but only while a focused
				// view is attached to a window.
				if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
					AppUtils.hideSoftInput(hostActivity);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Restores rows kept from an earlier view, together with the current keyword highlight.
		if(adapter!=null){
			if(channels!=null&&channels.size()>0){
				adapter.setChannels(channels, keyword);
			}
		}
		
		emptyContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppUtils.hideSoftInput(hostActivity);
				// Returning false lets the touch continue to the views underneath after the
				// keyboard is hidden.
				return false;
			}
		});
	}
	
	@Override
	protected void handleWorkerMessage(Message msg) {
		// Message 1 fetches a page. obj 1 requests the first page from the search URL, and obj 2
		// follows nextPageUrl.
		switch(msg.what){
		case 1:
			try{
				int pageType=(Integer)msg.obj;
				HttpResponse2 resp = null;				
				if(pageType==1){
					String temp=keyword;
					try{
						// If encoding fails, the raw keyword is sent.
						temp=URLEncoder.encode(temp,"utf-8");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					Log.d("strong", "ll nexturl url "+UrlPreference.getInstance().getChannelSearchUrl()+"content="+temp+"&page_size=10&page_index=1");
					// For example, the keyword "news" gives the search URL followed by
					// "content=news&page_size=10&page_index=1".
					resp=HttpHelper.get(UrlPreference.getInstance().getChannelSearchUrl()+"content="+temp+"&page_size="+10+"&page_index="+1, RequestHeaders.buildHeaders(true, false, false));
				}else if(pageType==2){
					String temp=keyword;
					try{
						temp=URLEncoder.encode(temp,"utf-8");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					// The encoded keyword is appended as a content parameter to the server's
					// next-page URL.
					String pageUrl=nextPageUrl+"&content="+temp;
					Log.d("strong", "ll server return nexturl url "+pageUrl);
					resp=HttpHelper.get(pageUrl, RequestHeaders.buildHeaders(true, false, false));	
				}
				// A null response, a non-200 status or an empty body all produce message 3.
				if(resp!=null){
					int respstate=resp.getStatusCode();
					String respData=resp.getBody();
					Log.d("strong", "ll nexturl respondata "+respData);
					if(respstate==200&&!TextUtils.isEmpty(respData)){
						JSONObject jo=new JSONObject(respData);
						// A missing or null next_page_url clears nextPageUrl, which turns
						// load-more off in onHandleMessage.
						if(!jo.isNull("next_page_url")){
							nextPageUrl = jo.getString("next_page_url");
						}else{
							nextPageUrl = "";
						}
						ArrayList<RadioEntry> tempChannels=new ArrayList<RadioEntry>();
						JSONArray jas=jo.getJSONArray("channels");
						int len=jas.length();
						for(int i=0;i<len;i++){
							RadioEntry re=new RadioEntry();
							// jo is reused for each array element. The top-level object is not
							// read again once channels has been taken from it.
							jo=jas.getJSONObject(i);
							VoiceLog.debug("penny", "obj="+jo);
							// channel_key is read as an int and widened to the long id.
							re.setId((long) jo.getInt("channel_key"));
							re.setTitle(jo.getString("channel_name"));
							re.setExtra(jo.getString("channel_image_url"));					
							String hz=jo.getString("channel_hz");
							if(!TextUtils.isEmpty("channel_hz")){
								// The tag keeps only the text before the first space, so "97.4
								// MHz" becomes "97.4".
								re.setTag(hz.split(" ")[0]);
							}						
							tempChannels.add(re);
						}
	
						// The parsed page is sent as message 2 even when it is empty.
						Message m=new Message();
						m.obj=tempChannels;
						m.what=2;
						sendMessage(m);
					}else{
						sendEmptyMessage(3);
					}			
					
				}else{
					sendEmptyMessage(3);
				}
			}catch(ApiException e){
				e.printStackTrace();
				sendEmptyMessage(3);
			}catch (JSONException e) {
				e.printStackTrace();
				sendEmptyMessage(3);
			}
			break;
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		switch(msg.what){
		// Stops both indicators, then enables load-more only if a next page URL was received.
		// Non-empty pages are added to both the adapter and the retained list, so that a recreated
		// view sees every page.
		case 2:
			listView.stopRefresh();
			listView.stopLoadMore();
			if(!TextUtils.isEmpty(nextPageUrl)){
				listView.setPullLoadEnable(true);
			}else{
				listView.setPullLoadEnable(false);
			}
			
			if(adapter!=null){
				ArrayList<RadioEntry> tempChannels=(ArrayList<RadioEntry>)msg.obj;
				if(tempChannels.size()>0){
					adapter.appendChannels(tempChannels);		
					channels.addAll(tempChannels);
				}								
			}
			break;
		// Stops the indicators and shows a network-error toast; the rows are left unchanged.
		case 3:
			listView.stopRefresh();
			listView.stopLoadMore();
			showToast("网络异常，请稍后再试");
			break;
		}
	}
	
	/**
	 * Replaces the retained list, creates the adapter if it is missing and switches to the list
	 * view. Highlighting uses whatever keyword setResults last stored, so setResults should run
	 * first.
	 */
	public void setChannels(ArrayList<RadioEntry> list){
		if(this.channels==null){
			this.channels=new ArrayList<RadioEntry>();
		}else{
			this.channels.clear();
		}
		this.channels.addAll(list);
		
		if(adapter==null){
			adapter=new RadioChannelAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		
		if (listView.getVisibility() != View.VISIBLE) {
			showResultList();
		}
		
		adapter.setChannels(list, keyword);
	}

	/**
	 * Clearing nextPageUrl makes the next onLoadMore fall back to a first-page request. A count of
	 * 25 enables load-more, while a count of 10 disables it.
	 */
	public void setResults(int count, String keyword) {
		this.keyword = keyword;
		resultCount = count;
		nextPageUrl = "";
		if(count>10){
			listView.setPullLoadEnable(true);
		}else{
			listView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Shows the no-match message for the current keyword and hides the list.
	 */
	public void reloadSearch() {
		showEmptyView(keyword);
	}

	/**
	 * Does nothing, because pull-to-refresh is disabled in onViewCreated.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onPullStart() {
		
	}

	@Override
	public void onLoadMore() {
		// Follows the server's next page when one is known. Otherwise, if the total exceeds 10, it
		// requests the first page again by search. If neither holds, nothing is sent and the
		// loading indicator is not stopped here.
		if(!TextUtils.isEmpty(nextPageUrl)){
			Message msg=new Message();
			msg.obj=2;
			msg.what=1;
			sendWorkerMessage(msg);
		}else if (resultCount>10) {
			Message msg=new Message();
			msg.obj=1;
			msg.what=1;
			Log.d("strong", "ll nexturl begin ");
			sendWorkerMessage(msg);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// Header rows are subtracted so that the position indexes the adapter's list.
		position=position-listView.getHeaderViewsCount();
		
		if(adapter!=null){
			ArrayList<RadioEntry> channels = adapter.getChannels();
			// The index is clamped to the last entry, so position 12 in a list of 10 selects index
			// 9.
			RadioEntry re = channels.get(Math.min(position, channels.size() - 1));
			
			// If a recording of the tapped channel is already the current record, the code opens
			// the player and resumes playback if it is paused, instead of starting a new one.
			if (PlaybackServiceManager.isRecordPlayMode()) {
				ChannelRecordFile currentRecord = PlaybackServiceManager.getCurrentRecord();
				if (currentRecord != null) {
					long currentChannelId = currentRecord.getId();
					if (re.getId() == currentChannelId) {
						
						Intent playerIntent=new Intent(hostActivity,PlayFragmentNewActivity.class);
						hostActivity.startActivity(playerIntent);
						AppUtils.slideInFromRight(hostActivity);
						if (!PlaybackServiceManager.isPlaying()) {
							PlaybackServiceManager.startPlayback();
						}
						if (!TextUtils.isEmpty(keyword)) {
							SearchHistory.addHistory(keyword);
						}
						return;
					}
				}
			}
			// Passes the whole result list and the clamped index to the playback manager, so that
			// the player can move between results.
			RadioPlaybackManager.getInstance().startPlayActivity(getActivity(), channels, Math.min(position, channels.size() - 1), 
					65541, re.getId());
			if (!TextUtils.isEmpty(keyword)) {
				SearchHistory.addHistory(keyword);
			}
		}
	}
	
	/**
	 * Hides the list and shows a message that quotes the keyword with no matches.
	 */
	private void showEmptyView(String keyword){
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText("未查询到与“"+keyword+"”相匹配的电台");
		emptyContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The reverse of showEmptyView: the list becomes visible and the empty container is hidden.
	 */
	private void showResultList(){
		emptyView.setVisibility(View.GONE);
		emptyContainer.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
}
