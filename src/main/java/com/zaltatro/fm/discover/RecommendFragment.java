/*
 * Shows one category's recommended page, a banner header above a list of record rows, loaded first
 * from a cache file and then from the network, with pull-to-refresh and paging. onActivityCreated
 * queues code 4 (cache) and, when the category is marked visible, code 1 (network). The blocking
 * codes 1, 4, 7 and 11 run in handleWorkerMessage, which reads the file or makes the HTTP request.
 * parseResponse turns the JSON into BannerEntry lists and RecordPlayGroup rows and posts them
 * under a code chosen by where the data came from, and onHandleMessage applies them to
 * bannerHeader and recordAdapter or shows the empty view. Both sides share nextPageUrl, errorType,
 * hasCache, hasBanner and loadFromNetwork.
 */
package com.zaltatro.fm.discover;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.entry.CategoryTitleEntry;
import com.zaltatro.fm.entry.RecordPlayCategory;
import com.zaltatro.fm.entry.RecordPlayEntry;
import com.zaltatro.fm.entry.RecordPlayGroup;
import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.views.PullRefreshListViewTwo;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.base.BaseWorkerFragment;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.device.HttpHelper;
import com.zaltatro.framework.device.HttpResponse2;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.RequestHeaders;
import com.zaltatro.fm.preference.UrlPreference;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends BaseWorkerFragment implements PullRefreshListViewTwo.PullRefreshListener {
	private final String TAG = RecommendFragment.class.getSimpleName();

	/**
	 * Path of this category's cache file, set in onCreate; it stays empty when the arguments lack
	 * the entry. Cases 1 and 7 write it and case 4 reads it.
	 */
	private String cacheKey = "";
	/**
	 * Empty means no further page. It is set by parseResponse and by case 11, and every result
	 * case enables pull-to-load only when it is non-empty.
	 */
	private String nextPageUrl = "";

	// 100: no network, 101: server error, 102: request ok
	private int errorType = 102;
	/**
	 * Read in onActivityCreated() and after a failed cache load to decide whether to queue the network load. While it is true, an empty
	 * cache result does not show the error view.
	 */
	private boolean loadFromNetwork = true;
	/**
	 * Set only in case 5, once cached rows are on screen; while true, a failed or empty network
	 * result in case 2 keeps those rows instead of showing the error view.
	 */
	private boolean hasCache;
	/**
	 * Only ever set to true, in parseResponse, so once any response carried banners, case 15 keeps
	 * the header visible even for later responses without banners.
	 */
	private boolean hasBanner;

	private RelativeLayout containLayout;
	private PullRefreshListViewTwo pullListView;
	private ProgramListAdapter recordAdapter;
	private BannerView bannerHeader;
	private View loadingView, emptyView;
	private TextView tipText;
	private ImageView tipImage;

	private CategoryTitleEntry categoryEntry;

	/**
	 * True when rootView already existed as onCreateView ran, so onActivityCreated neither rebinds
	 * views nor reloads data for a reused view.
	 */
	private boolean viewCreated;

	/**
	 * The entry is stored under the same key that onCreate looks up.
	 */
	public static final RecommendFragment newInstance(CategoryTitleEntry entry) {
		RecommendFragment f = new RecommendFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("CategoryTitleEntry", entry);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Adds no state of its own; the category comes back through the fragment arguments.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle.containsKey("CategoryTitleEntry")) {
			categoryEntry = bundle.getParcelable("CategoryTitleEntry");
			// With category id 12, for example, the key is PAGE_CACHE_DIR followed by "12page".
			cacheKey = StoragePaths.PAGE_CACHE_DIR + String.valueOf(categoryEntry.getCategoryId()) + "page";
			// A visible category fetches from the network at once; any other category relies on
			// the cache and reaches the network only through queueNetworkLoad when the cache is
			// missing, empty or unparsable.
			loadFromNetwork = categoryEntry.isVisible();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView outlives the view, so a second onCreateView returns the same inflated layout
		// with its list and adapter intact.
		viewCreated = rootView != null;
		if (!viewCreated) {
			rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
		}
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!viewCreated) {
			bindViews();
			setupListView();
			setupEmptyClick();

			// The cache load is queued before the network load so cached rows can be shown while
			// the request runs.
			sendWorkerEmptyMessage(4);
			if (loadFromNetwork) {
				sendWorkerEmptyMessage(1);
				categoryEntry.setVisible(false);
			}
		}
	}

	private void bindViews() {
		containLayout = (RelativeLayout) rootView.findViewById(R.id.contain_rl);
		containLayout.setContentDescription(categoryEntry.getTitle());
		containLayout.requestFocus();
		pullListView = (PullRefreshListViewTwo) rootView.findViewById(R.id.recommend_pull_refresh_lsitview);
		loadingView = rootView.findViewById(R.id.loading_layout);
		emptyView = rootView.findViewById(R.id.empty_layout);
		tipText = (TextView) emptyView.findViewById(R.id.tip_txt);
		tipImage = (ImageView) emptyView.findViewById(R.id.tip_img);
	}

	private void setupListView() {
		pullListView.setRefreshListener(this);
		// Paging starts off and is switched on only after a response has set nextPageUrl.
		pullListView.setPullLoadEnable(false);

		recordAdapter = new ProgramListAdapter(getActivity(), null);
		bannerHeader = new BannerView(getActivity(), 0, recordAdapter);
		bannerHeader.setContentDescription("焦点图");

		// The banner is added only while the list has fewer than two headers. onResume() and onPause() treat a
		// count of exactly two as "banner attached".
		if (pullListView.getHeaderViewsCount() < 2) {
			pullListView.addHeaderView(bannerHeader, null, false);
		}
		pullListView.setAdapter(recordAdapter);

		pullListView.setOnScrollListener(new ScrollPreloadListener(ImageLoader.getInstance(), recordAdapter, true, true));
	}

	private void setupEmptyClick(){
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the error view and repeats the cache-then-network sequence; unlike
				// onActivityCreated, it queues the network load whatever loadFromNetwork holds.
				v.setVisibility(View.GONE);
				sendWorkerEmptyMessage(4);
				sendWorkerEmptyMessage(1);
			}
		});		
	}

	/**
	 * Blocking work for codes 1, 4, 7 and 11; each case reports back through the view-side codes
	 * handled in onHandleMessage.
	 */
	@Override
	protected void handleWorkerMessage(Message msg) {
		switch (msg.what) {
			// load the page from network
			case 1:
				VoiceLog.verbose(TAG, "开始取网络数据--->");
				try {
					// Without a connection, code 2 is sent with no rows, so case 2 shows the
					// no-network view unless cached rows are already on screen.
					if (!AppUtils.isNetworkAvailable(hostActivity)) {
						errorType = 100;
						sendEmptyMessage(2);
						return;
					}

					// The URL is the category base URL, the category id and "/page_info"; case 7
					// sends the same request.
					HttpResponse2 response = HttpHelper.get(UrlPreference.getInstance().getCategoryUrl() + categoryEntry.getCategoryId() + "/page_info",
							RequestHeaders.buildHeaders(true, false, false));
					if (response != null && response.getStatusCode() == 200) {
						String responseBody = response.getBody();
						if (responseBody != null) {
							errorType = 102;
							VoiceLog.debug(TAG, categoryEntry.getTitle() + " 网络数据--->");

							// This object is parsed only for the log line; a JSONException here
							// skips parseResponse and ends as a server error.
							JSONObject object = new JSONObject(responseBody);
							VoiceLog.error(TAG, categoryEntry.getTitle() + " banner--->" + object.optString("banner"));

							// The cache file is written only after parseResponse returns without
							// exception, so a body that fails to parse never replaces the cached
							// copy.
							parseResponse(responseBody, 2, -1);
							FileUtils.writeBytes(cacheKey, responseBody.getBytes());
						} else {
							errorType = 101;
							sendEmptyMessage(2);
						}
					} else {
						errorType = 101;
						sendEmptyMessage(2);
					}

				} catch (ApiException e) {
					e.printStackTrace();
					errorType = 101;
					sendEmptyMessage(2);

				} catch (JSONException e) {
					e.printStackTrace();
					errorType = 101;
					sendEmptyMessage(2);
				}
				break;

			// load the page from the cache file
			case 4:
				VoiceLog.verbose(TAG, "========================================");
				VoiceLog.debug(TAG, "开始取缓存--->");
				try {
					// A missing file, an empty file or a JSONException from parsing all fall back
					// to queueNetworkLoad, which adds code 1 only if no network load was requested
					// yet.
					if (FileUtils.exists(cacheKey)) {
						VoiceLog.info(TAG, "缓存文件存在--->");
						String responseBody = FileUtils.readString(cacheKey);
						if (!TextUtils.isEmpty(responseBody)) {
							VoiceLog.debug(TAG, "缓存数据不为空--->");
							// startTime is only used for source 3, so -1 here has no effect.
							parseResponse(responseBody, 1, (long) -1);
						} else {
							VoiceLog.warn(TAG, "缓存数据为空--->");
							queueNetworkLoad();
						}
					} else {
						VoiceLog.warn(TAG, "缓存文件不存在--->");
						queueNetworkLoad();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					queueNetworkLoad();
					VoiceLog.warn(TAG, "缓存数据解析异常--->");
				}
				break;

			// pull to refresh
			case 7:
				try {
					HttpResponse2 response = HttpHelper.get(UrlPreference.getInstance().getCategoryUrl() + categoryEntry.getCategoryId() + "/page_info",
							RequestHeaders.buildHeaders(true, false, false));
					if (response != null && response.getStatusCode() == 200) {
						String responseBody = response.getBody();
						if (responseBody != null) {
							// The clock starts after the response has arrived, so the one-second
							// minimum in parseResponse counts parsing time only.
							long startTime = System.currentTimeMillis();
							parseResponse(responseBody, 3, startTime);
							FileUtils.writeBytes(cacheKey, responseBody.getBytes());
						} else {
							// Every refresh failure sends code 10, which stops the indicators and
							// leaves the current list as it is.
							sendEmptyMessage(10);
						}

					} else {
						sendEmptyMessage(10);
					}

				} catch (ApiException e) {
					e.printStackTrace();
					sendEmptyMessage(10);

				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(10);
				}
				break;

			// load the next page
			case 11:
				try {
					// Uses the URL saved by the previous parse; onLoadMore queues this code only
					// when that URL is non-empty.
					HttpResponse2 response = HttpHelper.get(nextPageUrl, RequestHeaders.buildHeaders(true, false, false));
					if (response != null && response.getStatusCode() == 200) {
						String responseBody = response.getBody();
						if (responseBody != null) {
							VoiceLog.debug("zhangsan", "next_page_data = " + responseBody);
							JSONObject jsonObj = new JSONObject(responseBody);
							// Without next_page_url, paging ends with message 14, and this last
							// page's records are still shown.
							if (!jsonObj.isNull("next_page_url")) {
								nextPageUrl = jsonObj.getString("next_page_url");
							} else {
								nextPageUrl = "";
								sendEmptyMessage(14);
							}

							if (!jsonObj.isNull("record_plays")) {
								JSONArray recordsArray = jsonObj.getJSONArray("record_plays");
								int size = recordsArray.length();
								ArrayList<RecordPlayGroup> totalRecordList = new ArrayList<RecordPlayGroup>();
								List<RecordPlayEntry> entryList = new ArrayList<RecordPlayEntry>();
								for (int i = 0; i < size; i++) {
									// jsonObj is reused for each record; the page object is not
									// needed once next_page_url and record_plays have been read.
									jsonObj = recordsArray.getJSONObject(i);
									RecordPlayEntry recordEntry = new RecordPlayEntry();
									recordEntry.setName(jsonObj.getString("record_play_name"));
									recordEntry.setRecordPlayKey(jsonObj.getInt("record_play_key"));
									recordEntry.setListenerCount(jsonObj.getInt("record_play_listen_amount"));
									recordEntry.setImageUrl(jsonObj.getString("record_play_image_url"));
									recordEntry.setStatus(jsonObj.getInt("record_play_is_live"));
									entryList.add(recordEntry);

									// Rows of three; the page's last records form a shorter row.
									// With 7 records, rows of 3, 3 and 1 go out.
									if (entryList.size() == 3 || i == size - 1) {
										RecordPlayGroup reocrdGroup = new RecordPlayGroup();
										reocrdGroup.setExpanded(false);
										reocrdGroup.setRecords(entryList);
										totalRecordList.add(reocrdGroup);
										entryList = new ArrayList<RecordPlayEntry>();
									}
								}
								// The rows are posted as a single code 12 message, with the groups
								// as its obj.
								Message message = new Message();
								message.obj = totalRecordList;
								message.what = 12;
								// remove old message
								handler.removeMessages(12);
								sendMessage(message);

							} else {
								sendEmptyMessage(13);
							}
						} else {
							sendEmptyMessage(13);
						}
					} else {
						sendEmptyMessage(13);
					}
				} catch (ApiException e) {
					e.printStackTrace();
					sendEmptyMessage(13);

				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(13);
				}
				break;
		}
	}

	/**
	 * View-side results: each case updates the list, the banner or the empty view from what the
	 * worker side posted.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			// network data loaded, or the network request failed
			case 2:
				VoiceLog.warn(TAG, "网络数据获取完成, hasCacheData--->" + hasCache);

				// Pull-to-load follows nextPageUrl as left by parseResponse; for example, the last
				// "top" section having no next page turns it off.
				if (TextUtils.isEmpty(nextPageUrl)) {
					pullListView.setPullLoadEnable(false);
				} else {
					pullListView.setPullLoadEnable(true);
				}

				// Failure paths send code 2 without obj, so groupList stays null and the else
				// branch runs.
				ArrayList<RecordPlayGroup> groupList = null;
				if (msg.obj != null) {
					groupList = (ArrayList<RecordPlayGroup>) msg.obj;
				}
				if (groupList != null && groupList.size() > 0 && recordAdapter != null) {
					recordAdapter.setPrograms(groupList);
					recordAdapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
				} else {
					if (!hasCache) {
						// After a successful but empty response, errorType is 102, and
						// showErrorState then checks the connection itself.
						showErrorState(errorType);
					}
				}
				break;

			// banners from network
			case 3:
				ArrayList<BannerEntry> networkBannerList = (ArrayList<BannerEntry>) msg.obj;
				// An empty or missing banner list is ignored, so the banners already shown stay.
				if (networkBannerList != null && bannerHeader != null && networkBannerList.size() > 0) {
					bannerHeader.setBanners(networkBannerList);
				}
				break;

			// cached data loaded
			case 5:
				VoiceLog.debug(TAG, "缓存数据获取完成--->");
				ArrayList<RecordPlayGroup> cacheGroupList = null;
				cacheGroupList = (ArrayList<RecordPlayGroup>) msg.obj;
				// Cached rows are shown at once and mark hasCache; an empty result shows the error
				// view only when no network load has been requested.
				if (cacheGroupList != null && cacheGroupList.size() > 0 && recordAdapter != null) {
					recordAdapter.setPrograms(cacheGroupList);
					recordAdapter.notifyDataSetChanged();
					loadingView.setVisibility(View.GONE);
					hasCache = true;
				} else {
					if (!loadFromNetwork) {
						showErrorState(errorType);
					}
				}
				break;

			// banners from cache
			case 6:
				ArrayList<BannerEntry> bannerList = (ArrayList<BannerEntry>) msg.obj;
				if (bannerList != null && bannerHeader != null && bannerList.size() > 0) {
					bannerHeader.setBanners(bannerList);
				}
				break;

			// refreshed data loaded
			case 8:
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				if (TextUtils.isEmpty(nextPageUrl)) {
					pullListView.setPullLoadEnable(false);
				} else {
					pullListView.setPullLoadEnable(true);
				}
				ArrayList<RecordPlayGroup> refreshToplist = (ArrayList<RecordPlayGroup>) msg.obj;
				// obj is always the list built by parseResponse here; it replaces the whole list,
				// while case 12 appends.
				if (refreshToplist.size() > 0 && recordAdapter != null) {
					recordAdapter.setPrograms(refreshToplist);
					recordAdapter.notifyDataSetChanged();
				}
				break;

			// refresh failed
			case 10:
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				// The same no-network toast is shown for any refresh failure, server errors
				// included.
				showToast(R.string.no_network);
				break;

			// banners from refresh
			case 9:
				ArrayList<BannerEntry> refreshBannerList = (ArrayList<BannerEntry>) msg.obj;
				if (refreshBannerList != null && bannerHeader != null && refreshBannerList.size() > 0) {
					bannerHeader.setBanners(refreshBannerList);
				}
				break;

			// next page loaded
			case 12:
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				if (TextUtils.isEmpty(nextPageUrl)) {
					pullListView.setPullLoadEnable(false);
				} else {
					pullListView.setPullLoadEnable(true);
				}
				ArrayList<RecordPlayGroup> lodaMoreGroupList = (ArrayList<RecordPlayGroup>) msg.obj;
				if (lodaMoreGroupList.size() > 0 && recordAdapter != null) {
					// A next page is added after the rows already shown instead of replacing them.
					recordAdapter.appendPrograms(lodaMoreGroupList);
				}
				break;

			// next page failed
			case 13:
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				if (TextUtils.isEmpty(nextPageUrl)) {
					pullListView.setPullLoadEnable(false);
				} else {
					pullListView.setPullLoadEnable(true);
				}
				showToast(R.string.no_network);
				break;

			// no more pages
			case 14:
				pullListView.stopRefresh();
				pullListView.stopLoadMore();
				// Case 11 sends this code before its code 12, and case 12 then also keeps loading
				// disabled because nextPageUrl is empty.
				pullListView.setPullLoadEnable(false);
				showToast("已全部加载完毕");
				break;
				
			case 15:
				// Sent at the end of every successful parse, whatever the source, so the header's
				// visibility follows hasBanner.
				bannerHeader.setVisible(hasBanner);
				break;
		}
	}

	/**
	 * @param networkType 1: from cache, 2: from network, 3: from pull to refresh
	 */
	private void parseResponse(String responseBody, int networkType, long startTime) throws JSONException {
		// Parses a page body for all three sources. It posts the banner list, then the rows, then
		// code 15, and throws JSONException to the caller, which picks its own fallback.
		VoiceLog.info(TAG, responseBody);
		JSONObject jsonObj = new JSONObject(responseBody);

		// banner
		if (!jsonObj.isNull("banner")) {
			JSONArray bannerArray = jsonObj.getJSONArray("banner");
			int bsize = bannerArray.length();
			if (bsize > 0) {
				hasBanner = true;
				ArrayList<BannerEntry> bannerList = new ArrayList<BannerEntry>();
				for (int i = 0; i < bsize; i++) {
					// A banner missing any required field throws JSONException and aborts the
					// whole parse, rows included.
					JSONObject bannerObj = (JSONObject) bannerArray.get(i);
					BannerEntry banner = new BannerEntry();
					banner.setImageUrl(bannerObj.getString("banner_image_url"));
					banner.setLinkUrl(bannerObj.getString("banner_link_url"));
					banner.setTitle(bannerObj.getString("banner_text"));

					String key = bannerObj.getString("banner_record_play_key");
					// An empty key leaves the banner's record key unset; a non-numeric key is
					// logged and the banner is still added.
					if (key != null && key.length() > 0) {
						try {
							banner.setRecordPlayKey(Integer.parseInt(bannerObj.getString("banner_record_play_key")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					banner.setChannelKey(bannerObj.getInt("banner_channel_key"));
					banner.setType(bannerObj.getString("banner_type"));
					bannerList.add(banner);
				}
			
				Message message = new Message();
				message.obj = bannerList;
				// Banner codes by source: cache 6, network 3, refresh 9.
				if (networkType == 1) {
					message.what = 6;
				} else if (networkType == 2) {
					message.what = 3;
				} else if (networkType == 3) {
					message.what = 9;
				}
				sendMessage(message);
			}
		}

		// record play
		if (!jsonObj.isNull("top")) {
			ArrayList<RecordPlayGroup> totalRecordList = new ArrayList<RecordPlayGroup>();
			JSONArray recordPlayArray = jsonObj.getJSONArray("top");
			for (int i = 0; i < recordPlayArray.length(); i++) {
				JSONObject playObj = (JSONObject) recordPlayArray.get(i);
				// This local shadows the categoryEntry field; only cellCategoryEntry, with id 2,
				// goes into the section's group.
				RecordPlayCategory categoryEntry = new RecordPlayCategory();
				RecordPlayCategory cellCategoryEntry = new RecordPlayCategory();
				String categoryName = playObj.getString("top_name");
				categoryEntry.setCategoryId(1);
				categoryEntry.setName(categoryName);
				cellCategoryEntry.setCategoryId(2);
				cellCategoryEntry.setName(categoryName);

				// Overwritten for each "top" section, so after the loop nextPageUrl holds the last
				// section's value, while each section's cell entry keeps its own URL.
				if (!playObj.isNull("top_next_page_url")) {
					nextPageUrl = playObj.getString("top_next_page_url");
					cellCategoryEntry.setNextPageUrl(nextPageUrl);
				} else {
					nextPageUrl = "";
				}

				JSONArray infoArray = playObj.getJSONArray("top_info");
				int size = infoArray.length();
				// A section whose top_info is empty adds no header group at all.
				if (size > 0) {
					RecordPlayGroup categoryGroup = new RecordPlayGroup();
					categoryGroup.setCategory(cellCategoryEntry);
					categoryGroup.setExpanded(true);
					totalRecordList.add(categoryGroup);

					// rows of three records each
					List<RecordPlayEntry> infoList = new ArrayList<RecordPlayEntry>();
					// With 8 records, left is 6 and the loop emits two full rows; the remaining 2
					// go to the tail row below.
					int left = size - size % 3;
					for (int j = 0; j < left; j++) {
						playObj = infoArray.getJSONObject(j);
						RecordPlayEntry recordEntry = new RecordPlayEntry();
						recordEntry.setRecordPlayKey(playObj.getInt("record_play_key"));
						recordEntry.setName(playObj.getString("record_play_name"));
						recordEntry.setListenerCount(playObj.getInt("record_play_listen_amount"));
						recordEntry.setStatus(playObj.getInt("record_play_is_live"));
						recordEntry.setImageUrl(playObj.getString("record_play_image_url"));
						try {
							String summarize = playObj.getString("record_play_summarize");
							// A literal "null" string becomes an empty description; a missing
							// field throws inside the try and gets the placeholder text instead.
							if ("null".equals(summarize)) {
								summarize = "";
							}
							
							recordEntry.setDescription(summarize);
						} catch (Exception e) {
							recordEntry.setDescription("导语即将上线， 敬请期待");
						}
						infoList.add(recordEntry);

						if (infoList.size() == 3) {
							RecordPlayGroup recordGroup = new RecordPlayGroup();
							recordGroup.setExpanded(false);
							recordGroup.setRecords(infoList);
							totalRecordList.add(recordGroup);
							infoList = new ArrayList<RecordPlayEntry>();
						}
					}

					// remaining records form the last, shorter row
					int tail = size % 3;
					// With 8 records, tail is 2 and start is 6, so records 6 and 7 form the last
					// row.
					if (tail > 0) {
						infoList = new ArrayList<RecordPlayEntry>();
						int start = size - tail;
						for (int j = start; j < size; j++) {
							playObj = infoArray.getJSONObject(j);
							RecordPlayEntry recordEntry = new RecordPlayEntry();
							recordEntry.setRecordPlayKey(playObj.getInt("record_play_key"));
							recordEntry.setName(playObj.getString("record_play_name"));
							recordEntry.setListenerCount(playObj.getInt("record_play_listen_amount"));
							recordEntry.setStatus(playObj.getInt("record_play_is_live"));
							recordEntry.setImageUrl(playObj.getString("record_play_image_url"));
							try {
								String summarize = playObj.getString("record_play_summarize");
								if ("null".equals(summarize)) {
									summarize = "";
								}
								recordEntry.setDescription(summarize);
							} catch (Exception e) {
								recordEntry.setDescription("导语即将上线， 敬请期待");
							}
							infoList.add(recordEntry);
						}

						RecordPlayGroup recordGroup = new RecordPlayGroup();
						recordGroup.setExpanded(false);
						recordGroup.setRecords(infoList);
						totalRecordList.add(recordGroup);
					}
				}
			}
			
			Message message = new Message();
			message.obj = totalRecordList;
			// Row codes by source: cache 5, network 2, refresh 8; listening counts are summed only
			// for network and refresh data.
			if (networkType == 1) {
				message.what = 5;
				sendMessage(message);
			} else if (networkType == 2) {
				message.what = 2;
				sendMessage(message);
				AppUtils.sumRecordPlayCount(hostActivity, totalRecordList);
			} else if (networkType == 3) {
				message.what = 8;
				long stopTime = System.currentTimeMillis();
				long processTime = stopTime - startTime;
				// keep the refresh indicator visible for at least one second
				if (processTime < 1000) {
					// If parsing took 400 ms, the message is delayed by the remaining 600 ms.
					sendMessageDelayed(message, 1000 - processTime);
				} else {
					sendMessage(message);
				}
				AppUtils.sumRecordPlayCount(hostActivity, totalRecordList);
			}
		}
		
		// Posted even when the body has no "banner" or "top", so the header's visibility is
		// refreshed on every successful parse.
		sendEmptyMessage(15);
	}

	@Override
	public void onRefresh() {
		// Logs an analytics event, then queues the refresh request as code 7.
		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "discover_pull");
		sendWorkerEmptyMessage(7);
	}

	@Override
	public void onPullStart() {

	}

	@Override
	public void onLoadMore() {
		// Loads more only when a next-page URL is known; otherwise it turns paging off so the
		// footer stops offering it.
		if (!TextUtils.isEmpty(nextPageUrl)) {
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "discover_load");
			sendWorkerEmptyMessage(11);
		} else {
			pullListView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Autoplay is resumed only while the banner is attached as the list's second header.
		if (bannerHeader != null && pullListView.getHeaderViewsCount() == 2) {
			bannerHeader.resumeAutoPlay();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerHeader != null && pullListView.getHeaderViewsCount() == 2) {
			bannerHeader.pauseAutoPlay();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null checks cover a fragment destroyed before onActivityCreated, since setupListView
		// creates both objects.
		if (bannerHeader != null) {
			bannerHeader.release();
		}
		if (recordAdapter != null) {
			recordAdapter.clearPrograms();
		}
	}

	private void showErrorState(int type) {
		// Maps errorType to the tip: 100 no network, 101 server error, 102 depends on the current
		// connection.
		emptyView.setVisibility(View.VISIBLE);
		switch (type) {
			case 102:
				// 102 means the request worked but there is nothing to show: when connected, the
				// tip is blank and the image hidden; otherwise it shows no network.
				if (NetworkUtil.isNetworkConnected(hostActivity)) {
					tipImage.setVisibility(View.GONE);
					tipText.setText("");
				} else {
					tipImage.setVisibility(View.VISIBLE);
					tipText.setText(R.string.no_network);
				}
				break;
			case 101:
				tipImage.setVisibility(View.VISIBLE);
				tipText.setText(R.string.server_error);
				break;
			case 100:
				tipImage.setVisibility(View.VISIBLE);
				tipText.setText(R.string.no_network);
				break;
		}
	}

	private void queueNetworkLoad() {
		// The guard stops a second request: a visible category already queued code 1 in
		// onActivityCreated, so a failed cache load there adds nothing.
		if (!loadFromNetwork) {
			loadFromNetwork = true;
			sendWorkerEmptyMessage(1);
		}
	}

	public void scrollToTop() {
		// Position 0 is the top of the list.
		pullListView.setSelection(0);
	}
}
