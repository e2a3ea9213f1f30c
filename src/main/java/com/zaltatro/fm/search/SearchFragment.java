/*
 * Runs a keyword search for programs and channels and shows the results in a two-page pager, a
 * loading view, a retry tip or the search history list. Each non-blank edit posts a what=1 message
 * to workerHandler; handleWorkerMessage fetches the first result page, parses the JSON and posts
 * result codes 2 to 7, and onHandleMessage applies them to the child fragments, the tab labels and
 * the visible layout. The query text and the two totals are kept in fields, so the result handlers
 * label the tabs with the latest response. Page 0 holds programs and page 1 holds channels; the
 * radio group, the pager and getChildFragment all rely on that order.
 */
package com.zaltatro.fm.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.common.TrackedComponent;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.radio.SearchHistory;
import com.zaltatro.fm.radio.SearchHistoryAdapter;
import com.zaltatro.fm.play.view.PlayViewPager;
import com.zaltatro.fm.views.ClearEditText;
import com.zaltatro.fm.views.KGListView;
import com.zaltatro.fm.views.TabPagerAdapter;
import com.zaltatro.fm.views.TabView;
import com.zaltatro.fm.vitamio.player.RadioEntry;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends TrackedComponent implements
		ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private final String TAG= SearchFragment.class.getSimpleName();

	private TabPagerAdapter pagerAdapter;
	private LinearLayout tipLayout;
	private RadioGroup radioGroup;
	private PlayViewPager viewPager;
	private KGListView historyListView;
	private SearchHistoryAdapter historyAdapter;
	private SearchRecordFragment2 programFragment;
	private SearchRecordFragment channelFragment;
	private View contentLayout;
	private ClearEditText searchEditText;
	private TextView cancelButton;
	private LinearLayout clearHistoryView;
	private View loadingLayout;
	/**
	 * Last non-blank query, trimmed, set by the text watcher; the tip retry reruns it, and the
	 * result handlers pass it to the child fragments, so it is null until the first search.
	 */
	private String keyword;//查询关键字
	/**
	 * Totals reported by the server, written by handleWorkerMessage and read by onHandleMessage
	 * for the tab labels; they can exceed the entries received, since only one page of 10 is
	 * requested.
	 */
	private int recordPlayAmount;
	private int channelAmount;
	private LinearLayout footerLayout;
	private TabView channelTab;
	private TabView programTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.activity_search, container, false);
		// Inflated with no parent so that initViews can wrap it in footerLayout; it must exist
		// before initViews, which sets its click listener.
		clearHistoryView = (LinearLayout) inflater.inflate(
				R.layout.search_clear_item, null);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		searchEditText = (ClearEditText) v
				.findViewById(R.id.search_edit_text);// 搜索EditText
		// Posted so that focus and the soft keyboard are requested only after the view is attached
		// and laid out.
		searchEditText.post(new Runnable() {

			@Override
			public void run() {
				searchEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) searchEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(searchEditText, 0);
			}
		});
		cancelButton = (TextView) v.findViewById(R.id.search_button_cancel);
		cancelButton.setOnClickListener(this);
		radioGroup = (RadioGroup) v
				.findViewById(R.id.search_radiogroup);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager = (PlayViewPager) v.findViewById(R.id.search_viewpager);
		viewPager.setOnPageChangeListener(this);
		contentLayout = v.findViewById(R.id.search_relativelayout2);
		loadingLayout = v.findViewById(R.id.search_loading_layout);
		loadingLayout.setOnClickListener(this);
		historyListView = (KGListView) v
				.findViewById(R.id.search_history_listview);
		clearHistoryView.setOnClickListener(this);
		// The wrapper stays in the list as the footer, while showHistory and the clear action hide
		// only the inner view with GONE.
		footerLayout = new LinearLayout(getActivity());
		footerLayout.addView(clearHistoryView);
		historyListView.addFooterView(footerLayout);
		historyListView.setOnItemClickListener(this);
		tipLayout = (LinearLayout) v.findViewById(R.id.tip_layout);
		tipLayout.setOnClickListener(this);
		// Hidden until an error (code 7) shows it; a tap on it retries the last keyword.
		tipLayout.setVisibility(View.GONE);
		channelTab = (TabView) v.findViewById(R.id.search_radiogroup_radio);
		programTab = (TabView) v.findViewById(R.id.search_radiogroup_program);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable edt) {
				contentLayout.setVisibility(View.VISIBLE);
				if (edt.length() > 0) {
					// Only a trailing newline is removed: "abc\n" becomes "abc". The delete fires
					// this watcher again, and that nested pass already searches "abc".
					int editStart = edt.length() - 1;
					char c = edt.charAt(editStart);
					if (c == '\n') { // 不可以输入换行符
						edt.delete(editStart, editStart + 1);
					}
				}
				// Whitespace-only text starts no search, so "  " leaves the current view and
				// keyword as they were.
				if (edt != null && edt.length() != 0
						&& !TextUtils.isEmpty(edt.toString().trim())) {
					showSearching();
					keyword = edt.toString().trim();
					Message msg = new Message();
					msg.obj = keyword;
					msg.what = 1; // 搜索
					// Drops queued searches that have not yet started, so fast typing runs only
					// the latest pending keyword; a search already running still finishes and
					// posts its results.
					workerHandler.removeMessages(1);
					sendWorkerMessage(msg);
				}
			}
		});
		historyAdapter = new SearchHistoryAdapter(getActivity());
		historyListView.setAdapter(historyAdapter);
		// Reuses child fragments that the FragmentManager restored under the pager's tags, and
		// creates new ones otherwise; the list order sets page 0 to programs and page 1 to
		// channels.
		programFragment = (SearchRecordFragment2) getChildFragment(0);
		channelFragment = (SearchRecordFragment) getChildFragment(1);
		if (programFragment == null) {
			programFragment = new SearchRecordFragment2();
		}
		if (channelFragment == null) {
			channelFragment = new SearchRecordFragment();
		}
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(programFragment);
		fragments.add(channelFragment);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// Code 6 makes the history list, not the results, the first thing shown.
		sendEmptyMessage(6); // 显示搜索历史
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) hostActivity).setShadowVisible(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		((MainActivity) hostActivity).setShadowVisible(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
			case 1: // 搜索
				try {
					String key = (String) msg.obj;
					try {
						// If encoding fails, the raw keyword goes into the URL unencoded.
						key = URLEncoder.encode(key, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						sendEmptyMessage(7);
						return;
					}
					Log.d("alice", "查询关键字--->" + key);
					VoiceLog.debug(TAG, "查询关键字 " + key);
					// URL-encoded keyword with a fixed first page of 10, e.g. "jazz fm" becomes
					// "content=jazz+fm&page_size=10&page_index=0".
					String searchUrl = UrlPreference.getInstance()
							.getSearchFirstPageUrl() + "content=" + key
							+ "&page_size=" + 10
							+ "&page_index=" + 0;
					Log.d("alice", "请求url " + searchUrl);
					HttpResponse2 response = HttpHelper.get(searchUrl,
							RequestHeaders.buildHeaders(true, false, false));
					if (response == null) {
						sendEmptyMessage(7);
						return;
					}
					int resultCode = response.getStatusCode();
					String data = response.getBody();
					VoiceLog.debug("bob", "resultCode=" + resultCode
							+ ",data=" + data);
					// A server error shows the retry tip, as no network does.
					if (resultCode != HttpURLConnection.HTTP_OK
							|| TextUtils.isEmpty(data)) {
						sendEmptyMessage(7);
						break;
					}
					VoiceLog.info(TAG, "查询关键字 返回的内容--->" + data);
					Log.d("alice", "查询关键字 返回的内容--->" + data);
					VoiceLog.debug("dave", "searchData = " + data);
					JSONObject jsonObject = new JSONObject(data);
					// A missing or null record_play_info is treated like a zero total and sends
					// code 3.
					if (!jsonObject.isNull("record_play_info")) {
						JSONObject recordPlayInfo = jsonObject
								.getJSONObject("record_play_info");
						recordPlayAmount = recordPlayInfo
								.getInt("record_play_amount");
						if (recordPlayAmount > 0) {
							ArrayList<RecordPlayEntry> recordPlays = new ArrayList<RecordPlayEntry>();
							JSONArray recordPlaysArray = recordPlayInfo
									.getJSONArray("record_plays");
							int count = recordPlaysArray.length();
							for (int i = 0; i < count; i++) {
								JSONObject singleRecordPlayEntry = recordPlaysArray
										.getJSONObject(i);
								RecordPlayEntry recordPlayEntry = new RecordPlayEntry();
								recordPlayEntry.setRecordPlayKey(singleRecordPlayEntry.getInt("record_play_key"));
								recordPlayEntry.setName(singleRecordPlayEntry.getString("record_play_name"));
								recordPlayEntry.setDjName(singleRecordPlayEntry.getString("record_play_dj"));
								recordPlayEntry.setImageUrl(singleRecordPlayEntry.getString("record_play_image_url"));
								recordPlays.add(recordPlayEntry);
							}
							Message message = new Message();
							message.obj = recordPlays;
							message.what = 2; // 节目结果
							// Removes an undelivered program result from an earlier search before
							// posting this one.
							handler.removeMessages(2);
							sendMessage(message);
						} else {
							handler.removeMessages(3);
							sendEmptyMessage(3);
						}
					}else{
						handler.removeMessages(3);
						sendEmptyMessage(3);
					}
					// The channel section is parsed separately, so a response with programs and no
					// channels posts both 2 and 5.
					if (!jsonObject.isNull("channel_info")) {
						JSONObject channelInfo = jsonObject
								.getJSONObject("channel_info");
						channelAmount = channelInfo.getInt("channel_amount");
						if (channelAmount > 0) {
							ArrayList<RadioEntry> channels = new ArrayList<RadioEntry>();
							JSONArray channelsArray = channelInfo
									.getJSONArray("channels");
							int amount = channelsArray.length();
							for (int i = 0; i < amount; i++) {
								JSONObject singleChannelEntry = channelsArray
										.getJSONObject(i);
								RadioEntry radioEntry = new RadioEntry();
								radioEntry.setId(singleChannelEntry.getInt("channel_key"));
								radioEntry.setTitle(singleChannelEntry.getString("channel_name"));
								radioEntry.setExtra(singleChannelEntry.getString("channel_image_url"));
								// The first space-separated token becomes the tag, e.g. "97.4 MHz"
								// gives "97.4"; a blank value leaves the tag unset.
								String hz=singleChannelEntry.getString("channel_hz");
								if(!TextUtils.isEmpty(hz.trim())){
									radioEntry.setTag(hz.split(" ")[0]);
								}
								channels.add(radioEntry);
							}
							Message message = new Message();
							message.obj = channels;
							message.what = 4; // 电台结果
							handler.removeMessages(4);
							sendMessage(message);
						} else {
							handler.removeMessages(5);
							sendEmptyMessage(5);
						}
					} else {
						handler.removeMessages(5);
						sendEmptyMessage(5);
					}
				} catch (ApiException e) {
					e.printStackTrace();
					sendEmptyMessage(7);
				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(7);
				}
				break;
			default:
				break;
		}
	}


	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case 2: { // 节目结果
				if (programFragment != null) {
					ArrayList<RecordPlayEntry> recordPlay = (ArrayList<RecordPlayEntry>) msg.obj;
					programFragment.setSearchResult(recordPlayAmount,
							keyword.trim());
					programFragment.showRecords(recordPlay);
					showResults();
					// The label shows the total, not the list size, e.g. a total of 23 gives "节目 (
					// 23 )".
					programTab.setText("节目 ( "+recordPlayAmount+" )");
				}else{
					programTab.setText("节目");
				}

				break;
			}
			case 3: { // 无节目结果
				if (programFragment != null) {
					programFragment.setSearchResult(0, keyword.trim());
					programFragment.reloadKeyword();
					showResults();
					programTab.setText("节目");
				}
				break;
			}
			case 4: // 电台结果
				if (channelFragment != null) {
					ArrayList<RadioEntry> channels = (ArrayList<RadioEntry>) msg.obj;
					channelFragment.setResults(channelAmount, keyword.trim());
					channelFragment.setChannels(channels);
					showResults();
					channelTab.setText("电台 ( "+channelAmount+" )");
				}else{
					channelTab.setText("电台 ");
				}
				break;

			case 5: { // 无电台结果
				if (channelFragment != null) {
					channelFragment.setResults(0, keyword.trim());
					channelFragment.reloadSearch();
					showResults();
					channelTab.setText("电台 ");
				}
				break;
			}

			case 6: // 显示搜索历史
				showHistory();
				break;
			case 7: // 无网络
				// Only the loading and history views are hidden; contentLayout keeps its last
				// visibility under the tip.
				tipLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				historyListView.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Clears both the stored history and the adapter's copy, then hides the clear footer,
			// since no entries remain.
			case R.id.clear_all_history:
				SearchHistory.clearHistory();
				historyAdapter.clearHistoryItems();
				historyAdapter.notifyDataSetChanged();
				clearHistoryView.setVisibility(View.GONE);
				showToast("已清空搜索历史");
				break;
			case R.id.search_button_cancel:
				// Hides the keyboard before popping, so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.tip_layout: {
				// Retry reuses the last keyword; before any search the keyword is null and the tap
				// does nothing.
				if (keyword != null) {
					showSearching();
					Message msg = new Message();
					msg.obj = keyword;
					msg.what = 1; // 搜索
					workerHandler.removeMessages(1);
					sendWorkerMessage(msg);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			// Page indexes here must match the fragment order built in onActivityCreated(): channels at 1,
			// programs at 0.
			case R.id.search_radiogroup_radio: {
				viewPager.setCurrentItem(1);
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "search_channel_result");
				break;
			}
			case R.id.search_radiogroup_program: {
				viewPager.setCurrentItem(0);
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "search_progam_result");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radio group in step with swipes by child index, which assumes the buttons are
		// ordered like the pages. The listener is detached while checking, so onCheckedChanged
		// does not call setCurrentItem again or log an analytics event for a swipe.
		if (radioGroup.getCheckedRadioButtonId() != radioGroup.getChildAt(position)
				.getId()) {
			radioGroup.setOnCheckedChangeListener(null);
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
			radioGroup.setOnCheckedChangeListener(this);
		}
		if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Builds the tag format FragmentPagerAdapter uses for its pages, "android:switcher:<pager
	 * id>:<position>", so fragments restored after recreation are found; returns null before the
	 * pager exists.
	 */
	public Fragment getChildFragment(int id) {
		if (viewPager != null) {
			return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + id);
		} else {
			return null;
		}
	}

	/**
	 * Each of these three helpers shows one of content, loading or history and hides the others.
	 */
	private void showResults() {
		contentLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		historyListView.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
	}

	private void showSearching() {
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
	}

	private void showHistory() {
		String[] histories = SearchHistory.getHistory();
		// With no entries the adapter keeps its previous items and only the clear footer is
		// hidden.
		if (histories.length != 0) {
			clearHistoryView.setVisibility(View.VISIBLE);
			historyAdapter.setHistoryItems(histories);
		} else {
			clearHistoryView.setVisibility(View.GONE);
		}
		historyAdapter.notifyDataSetChanged();
		contentLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		historyListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Fills the search box with the tapped entry, and the text watcher then starts the search.
		String[] history = historyAdapter.getHistoryItems();
		if(history == null || history.length == 0){
			return;
		}
		// Positions past the end are clamped to the last entry: with three entries, position 3
		// becomes 2.
		int position_ = Math.min(position, history.length - 1);
		if (position_ < 0) {
			return;
		}
		if (position_ >= history.length) {
			return;
		}
		String item = history[position_];
		if (!TextUtils.isEmpty(item)) {
			searchEditText.setText(item);
			// Places the cursor at the end of the inserted text.
			searchEditText.setSelection(item.length());
		}
	}
}
