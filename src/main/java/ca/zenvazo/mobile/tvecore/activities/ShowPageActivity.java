/*
 * Builds the page for one show: it reads a media id, takes the Media from ContentManager or
 * fetches it, then runs a chain of Volley requests in which each response starts the next step.
 * The chain decides whether episode and clip tabs exist, fetches the seasons, and turns per-season
 * and all-seasons content counts into two lists of maps. When the chain ends, mediaLoaded builds
 * an AsyncTask that runs four fetches at once, waits for each on its own latch, and then builds
 * the pager adapter and tabs on the UI thread. That task is started only from the interstitial ad
 * check. Each chain failure hides the progress bar and shows an error view. The activity also
 * wraps its layout in a cast container and wires a cast manager whose listeners show or hide a
 * mini controller.
 */
package ca.zenvazo.mobile.tvecore.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import ca.zenvazo.lib.vidi.player.cast.CastConnectionListener;
import ca.zenvazo.lib.vidi.player.cast.CastListener;
import ca.zenvazo.lib.vidi.player.cast.CastManager;
import ca.zenvazo.lib.vidi.player.cast.CastVersion;
import ca.zenvazo.mobile.tvecore.adapters.ShowPagerAdapter;
import ca.zenvazo.mobile.tvecore.constants.Constants;
import ca.zenvazo.mobile.tvecore.controls.BrandableSlidingTabLayout;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.IdName;
import ca.zenvazo.mobile.tvecore.data.Media;
import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.mobile.tvecore.data.SeasonContentCount;
import ca.zenvazo.mobile.tvecore.data.ShowPageTab;
import ca.zenvazo.mobile.tvecore.data.ShowPageWebTileItem;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.enums.ShowPageTabType;
import ca.zenvazo.mobile.tvecore.fragments.showpage.ShowContentEpisodesRequestor;
import ca.zenvazo.mobile.tvecore.helpers.AdManager;
import ca.zenvazo.mobile.tvecore.helpers.AsyncTaskManager;
import ca.zenvazo.mobile.tvecore.helpers.Command;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.FavoritesChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.StaticDisplayItemClickListenerHolder;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.config.RemoteNavWebTileConfigManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.views.ColorableProgressBar;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Acts as the favorites listener only between onResume and onPause. Holds the display item click
 * listener that mediaLoaded creates, so getDisplayItemClickListener returns null until the loading
 * chain has finished.
 */
public class ShowPageActivity extends ToolbarActivity implements FavoritesChangedListener, StaticDisplayItemClickListenerHolder {
	private Media mMedia;
	private List<Season> mSeasonsList;
	/**
	 * Each map describes one season and content type pair with a positive count: ContentType,
	 * SeasonId (a real season id or Season.ALL_SEASONS_ID), ItemsAvailableCount, and paging state
	 * that starts at 0 downloaded, not completed, page 1. The lists are filled by the count
	 * responses and handed to the pager adapter.
	 */
	private List<HashMap<String, Object>> mEpisodeHashesArrayList = new ArrayList<>();
	/**
	 * Same map layout as the episode list, holding only types that isClip accepts.
	 */
	private List<HashMap<String, Object>> mClipsHashesArrayList = new ArrayList<>();
	private Long mMediaId;
	private boolean mIsPlusItemAvailable = false;
	private boolean mIsFavourited = false;
	private boolean mHasBeenIndexed = false;
	/**
	 * This flag and the next are set by the count chain; getShowPageTabs uses them to decide
	 * whether the Clips and Episodes tabs exist.
	 */
	private boolean mMediaHasClips = false;
	private boolean mMediaHasEpisodes = false;
	private DisplayItemClickListener mDisplayItemClickListener;
	private ViewPager mViewPager;
	private ShowPagerAdapter mShowPagerAdapter;
	private BrandableSlidingTabLayout mSlidingTabLayout;
	/**
	 * Created in mediaLoaded and executed only by the interstitial callback while still PENDING.
	 * onDestroy cancels it and sets it to null, which also makes canShowAd return false.
	 */
	private AsyncTask<Object, Object, Object> mShowPageDataTask;
	/**
	 * Requests of the loading chain. onDestroy removes from the queue the ones that have not had a
	 * response delivered.
	 */
	private Vector<Request<?>> mTasks;
	/**
	 * Requested in onCreate so the web tile lookup can proceed while the count chain runs; it is
	 * awaited on a worker thread inside the data task.
	 */
	private Future<List<ShowPageWebTileItem>> mFutureWebTiles;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the cast menu and, once a cast manager exists, sets up its route button before
		// the superclass adds its own items.
		setCastMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHasBeenIndexed = false;

		// With no saved state the intent extras are read under the same key, so a caller must put
		// the id under "ShowPageActivity.mMediaId".
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}
		if (savedInstanceState != null && savedInstanceState.containsKey("ShowPageActivity.mMediaId")) {
			mMediaId = savedInstanceState.getLong("ShowPageActivity.mMediaId");
		} else {
			// Without the key mMediaId stays null; the error is only logged and onCreate carries
			// on.
			LogUtils.LOGE(TAG, "You must set ShowPageActivity.mMediaId in the intent extras!");
		}

		if (mMediaId != null) {
			// The favourite state is read once here. Later changes are delivered while the
			// activity is registered as a favorites listener.
			mIsFavourited = SessionManager.getInstance().isFavourited(mMediaId);
		}

		// A cached Media lets the chain start at once; otherwise the media request below supplies
		// it before the chain starts.
		mMedia = ContentManager.getInstance().getMedia(mMediaId);

		mFutureWebTiles = RemoteNavWebTileConfigManager.getInstance().getShowPageWebTileItems(mMediaId);

		// Must exist before the chain starts on the next lines, because addTrackedRequest adds
		// each request to it.
		mTasks = new Vector<Request<?>>();

		if (mMedia != null) {
			// Starts the chain at the first episode filter value. Every later step is started from
			// the previous step's success listener.
			loadMediaEpisodesAndClipsCount(0, ShowContentEpisodesRequestor.EPISODES_TAB_FILTER);
		} else {
			//Load this page's media from the network.
			final Request<Media> mediaRequest = NetworkRequestBuilder.getMediaRequest(
				mMediaId,
				new Response.Listener<Media>() {
					@Override
					public void onResponse(Media media) {
						// Stored before the chain runs, because mediaLoaded later reads the
						// network color, name and ad name from it.
						mMedia = media;
						loadMediaEpisodesAndClipsCount(0, ShowContentEpisodesRequestor.EPISODES_TAB_FILTER);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
						errorLoadingMedia();
					}
				}
			);

			NetworkRequestManager.addRequests(mediaRequest);
			// The media request is tracked like the chain requests, so onDestroy can remove it if
			// it is still pending.
			mTasks.add(mediaRequest);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are removed before disconnecting, so disconnect callbacks do not reach an
		// activity that is being destroyed.
		if (mCastManager != null) {
			mCastManager.removeCastConnectionListener(mCastConnectionListener);
			mCastManager.removeCastListener(mCastListener);
			mCastManager.disconnect();
		}

		super.onDestroy();

		if (mTasks != null) {
			// Only requests with no delivered response are removed from the queue; the vector is
			// then cleared.
			for (Request task : mTasks) {
				if (!task.hasHadResponseDelivered())
					NetworkRequestManager.removeRequest(task);
			}
			mTasks.removeAllElements();
		}

		if (mShowPageDataTask != null) {
			// cancel(true) interrupts doInBackground if it is blocked on a latch. The
			// InterruptedException is caught and logged, and a cancelled AsyncTask skips
			// onPostExecute, so no adapter is built.
			mShowPageDataTask.cancel(true);
		}
		// With the field null, the interstitial callback no longer executes the task and canShowAd
		// reports false.
		mShowPageDataTask = null;

		mHasBeenIndexed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// invalidateOptionsMenu rebuilds the menu, which runs setCastMenu again on each resume.
		SessionManager.getInstance().addFavoritesListener(this);
		invalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionManager.getInstance().removeFavoritesListener(this);
	}

	/**
	 * Loads the count of Episodes and Clips for a Media
	 *
	 * @param tabsIndex the index of the string[] filterValues
	 *                 for the particular tab type
	 * @param filterValues this is a static array containing all the strings
	 *                     used in the type field for types for this tab
	 */
	private void loadMediaEpisodesAndClipsCount(final int tabsIndex, final String... filterValues) {
		// Tries the filter values one at a time until one has a positive count. With three filters
		// where only the second has items, request 0 returns 0, request 1 returns 5,
		// mMediaHasEpisodes becomes true and the third value is never asked. Either way the chain
		// moves on to the clip counts. An empty filter array would throw at filterValues[0].
		final int nextTabsIndex = tabsIndex + 1;

		addTrackedRequest(NetworkRequestBuilder.getContentCountRequest(
				mMediaId,
				filterValues[tabsIndex],
				new Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer count) {
						// A null count is treated like zero.
						if (count != null && count > 0) {
							mMediaHasEpisodes = true;
							loadMediaClipsCount(0, ShowContentEpisodesRequestor.CLIPS_TAB_FILTER);
						} else {
							if (nextTabsIndex < filterValues.length) {
								loadMediaEpisodesAndClipsCount(nextTabsIndex, filterValues);
							} else {
								mMediaHasEpisodes = false;
								loadMediaClipsCount(0, ShowContentEpisodesRequestor.CLIPS_TAB_FILTER);
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any error stops the chain here: errorLoadingMedia runs, no later step is
						// requested, and mediaLoaded never runs.
						LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
						errorLoadingMedia();
					}
				}
		));
	}

	/**
	 * Loads the count of Clips for a Media
	 *
	 * @param tabsIndex the index of the string[] filterValues
	 *                 for the particular tab type
	 * @param filterValues this is a static array containing all the strings
	 *                     used in the type field for types for this tab
	 */
	private void loadMediaClipsCount(final int tabsIndex, final String... filterValues) {
		// Mirrors the episode check over the clip filter values. The first positive count sets
		// mMediaHasClips; after that, or after the last value, the seasons are loaded.
		final int nextTabsIndex = tabsIndex + 1;

		addTrackedRequest(NetworkRequestBuilder.getContentCountRequest(
				mMediaId,
				filterValues[tabsIndex],
				new Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer count) {
						if (count != null && count > 0) {
							mMediaHasClips = true;
							loadSeasons();
						} else {
							if (nextTabsIndex < filterValues.length) {
								loadMediaClipsCount(nextTabsIndex, filterValues);
							} else {
								mMediaHasClips = false;
								loadSeasons();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
						errorLoadingMedia();
					}
				}
		));
	}

	/**
	 * Fetches the season list, then picks the count path: per-season counts followed by
	 * all-seasons counts, or all-seasons counts alone when the list is empty.
	 */
	private void loadSeasons() {
		addTrackedRequest(NetworkRequestBuilder.getSeasonsFromMediaRequest(
				mMediaId,
				new Response.Listener<List<Season>>() {
					@Override
					public void onResponse(List<Season> seasons) {
						// Kept for the index walk in createTemplateSeasonHashMap, for choosing the
						// first season in mediaLoaded, and for the pager adapter.
						mSeasonsList = seasons;
						// A show without seasons has only the counts across the whole show.
						if (seasons.isEmpty()) {
							createTemplateAllSeasonsHashMap();
						} else {
							createTemplateSeasonHashMap(0);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
						errorLoadingMedia();
					}
				}
		));
	}

	/**
	 * Walks the seasons in list order, one request at a time. With three seasons it requests
	 * counts for indexes 0, 1 and 2 in turn, then the all-seasons counts.
	 */
	private void createTemplateSeasonHashMap(final int seasonsIndex) {
		// Captured as final so the listener tags each map with the season this request was for.
		final Long seasonId = mSeasonsList.get(seasonsIndex).getId();
		final int nextSeasonsIndex = seasonsIndex + 1;

		addTrackedRequest(NetworkRequestBuilder.getSeasonsContentCountRequest(
			mMediaId,
			seasonId,
			new Response.Listener<List<SeasonContentCount>>() {

				@Override
				public void onResponse(List<SeasonContentCount> seasonContentCountList) {
					for (SeasonContentCount seasonContentCount : seasonContentCountList) {
						// Types with a zero count get no map, so they produce no entry in either
						// list.
						if (seasonContentCount.getCount() > 0) {
							HashMap<String, Object> hashMap = new HashMap<>();
							hashMap.put("ContentType", seasonContentCount.getType());
							hashMap.put("SeasonId", seasonId);
							hashMap.put("ItemsAvailableCount", seasonContentCount.getCount());
							hashMap.put("ItemsDownloadedCount", 0);
							hashMap.put("DownloadingCompleted", false);
							hashMap.put("CurrentPageNumber", 1);

							// The type is lowercased before the match. Any type not found in
							// CLIPS_TAB_FILTER, including unknown ones, goes to the episode list.
							if (isClip(seasonContentCount.getType().toLowerCase())) {
								mClipsHashesArrayList.add(hashMap);
							} else {
								mEpisodeHashesArrayList.add(hashMap);
							}
						}
					}

					// The next season is requested only after this response is handled, so maps
					// are appended in season order.
					if (nextSeasonsIndex < mSeasonsList.size()) {
						createTemplateSeasonHashMap(nextSeasonsIndex);
					} else {
						//Check to see if we have a count for the ALL_SEASONS
						createTemplateAllSeasonsHashMap();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
					errorLoadingMedia();
				}
			}
		));
	}

	/**
	 * Reached after the last season, or straight from loadSeasons when there are no seasons. Its
	 * maps are appended after any per-season maps.
	 */
	private void createTemplateAllSeasonsHashMap() {
		addTrackedRequest(NetworkRequestBuilder.getAllSeasonsContentCountRequest(
			mMediaId,
			new Response.Listener<List<SeasonContentCount>>() {

				@Override
				public void onResponse(List<SeasonContentCount> seasonContentCountList) {
					for (SeasonContentCount seasonContentCount : seasonContentCountList) {
						if(seasonContentCount.getCount() > 0) {
							HashMap<String, Object> hashMap = new HashMap<>();
							hashMap.put("ContentType", seasonContentCount.getType());
							// Marks counts taken across the whole show rather than one season.
							hashMap.put("SeasonId", Season.ALL_SEASONS_ID);
							hashMap.put("ItemsAvailableCount", seasonContentCount.getCount());
							hashMap.put("ItemsDownloadedCount", 0);
							hashMap.put("DownloadingCompleted", false);
							hashMap.put("CurrentPageNumber", 1);

							if (isClip(seasonContentCount.getType().toLowerCase())) {
								mClipsHashesArrayList.add(hashMap);
							} else {
								mEpisodeHashesArrayList.add(hashMap);
							}
						}
					}

					//All season counts are known; continue with the first season, if any.
					mediaLoaded(mSeasonsList.isEmpty() ? Season.ALL_SEASONS_ID : mSeasonsList.get(0).getId());
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					LogUtils.LOGE(TAG, "Could not fetch media object: " + error.getMessage());
					errorLoadingMedia();
				}
			}
		));
	}

	/**
	 * Exact, case-sensitive match against each CLIPS_TAB_FILTER entry; callers pass the lowercased
	 * type.
	 */
	public boolean isClip(String type) {
		for (String clip : ShowContentEpisodesRequestor.CLIPS_TAB_FILTER) {
			if (type.equals(clip)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The season id only chooses the first-page content request: a real id fetches that season's
	 * content, Season.ALL_SEASONS_ID fetches the media's content.
	 */
	private void mediaLoaded(final long seasonId) {
		// Created here, so the click listener exists only once the loading chain has finished.
		mDisplayItemClickListener = DisplayItemClickListener.createInstance(this, getPageName());

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSlidingTabLayout = (BrandableSlidingTabLayout) findViewById(R.id.show_sliding_tabs);

		ColorableProgressBar progressBar = (ColorableProgressBar) findViewById(R.id.sp_progress);
		// The progress bar takes the media's network color while the data task runs.
		progressBar.setColor(mMedia.getNetworkColor());

		// The title is reset now that mMedia is known. A failure is only logged, so loading still
		// continues.
		try {
			resetToolbarTitleArea();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to set the Toolbar title: toolbar has not been created yet!");
		}

		mShowPageDataTask = new AsyncTask<Object, Object, Object>() {

			// One latch per fetch, each counted down on both the success and the error path, so
			// doInBackground can go on after a failed request.
			CountDownLatch contentLatch, relatedCollectionsLatch, plusItemLatch, webTilesLatch;
			List<ShowPageWebTileItem> webTiles = null;
			List<Long> contentUnderMedia = null;
			List<IdName> relatedCollectionsUnderMedia = null;

			@Override
			protected Object doInBackground(Object... params) {
				// Check to see if we have an ArrayList<Long> in the Media's contentUnderMedia.
				// We have to wait for a CountDownLatch since this is executed in an AsyncTask
				contentUnderMedia = mMedia.getContentUnderMedia();
				// Cached content needs no request; a latch of 0 makes the await below return at
				// once.
				if (contentUnderMedia == null || contentUnderMedia.size() == 0) {
					contentLatch = new CountDownLatch(1);
					//If we have not populated the value in contentUnderMedia yet, we'll load the first page of data.
					if (seasonId != Season.ALL_SEASONS_ID) {
						NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentFromSeasonRequest(mMedia.getId(),
								seasonId, 1, "", new Response.Listener<List<Content>>() {
							@Override
							public void onResponse(List<Content> contents) {
								//Re-read contentUnderMedia now that the first page has been fetched.
								contentUnderMedia = mMedia.getContentUnderMedia();

								//Allow our AsyncTask to continue.
								contentLatch.countDown();
							}
						},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										//Allow our AsyncTask to continue.
										contentLatch.countDown();
									}
								}
						)
						);
					} else {
						NetworkRequestManager.addRequests(NetworkRequestBuilder.getContentFromMediaRequest(mMedia.getId(),
								1, "", new Response.Listener<List<Content>>() {
							@Override
							public void onResponse(List<Content> contents) {
								//Re-read contentUnderMedia now that the first page has been fetched.
								contentUnderMedia = mMedia.getContentUnderMedia();

								//Allow our AsyncTask to continue.
								contentLatch.countDown();
							}
						},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										//Allow our AsyncTask to continue.
										contentLatch.countDown();
									}
								}
						)
						);
					}
				} else {
					contentLatch = new CountDownLatch(0);
				}

				//Get the related collections for this page.
				relatedCollectionsLatch = new CountDownLatch(1);

				// Fetches the related collections at the same time as the content request. The
				// list is read back from mMedia once the response arrives.
				NetworkRequestManager.addRequests(NetworkRequestBuilder.getRelatedCollectionsFromMediaRequest(mMedia.getId(),
						new Response.Listener<List<IdName>>() {
							@Override
							public void onResponse(List<IdName> idNames) {
								relatedCollectionsUnderMedia = mMedia.getRelatedCollectionsUnderMedia();

								//Allow our AsyncTask to continue.
								relatedCollectionsLatch.countDown();
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								//Allow our AsyncTask to continue.
								relatedCollectionsLatch.countDown();
							}
						}
				)
				);

				//Fetch the web tiles for the Showpage.
				webTilesLatch = new CountDownLatch(1);
				// Future.get blocks, so it runs in its own task. On any exception it returns null,
				// webTiles stays null and the latch is still counted down in onPostExecute.
				AsyncTaskManager.execute(new AsyncTask<Void, Void, List<ShowPageWebTileItem>>() {

					@Override
					protected List<ShowPageWebTileItem> doInBackground(Void... params) {
						try{
							return mFutureWebTiles.get();
						} catch (Exception e) {
							LogUtils.LOGE(TAG, "Could not fetch web tiles: " + e.getMessage());
							return null;
						}
					}

					@Override
					protected void onPostExecute(List<ShowPageWebTileItem> showPageWebTileItems) {
						webTiles = showPageWebTileItems;
						webTilesLatch.countDown();
					}
				}, new Void[0]);

				//Fetch data for the plus item in the tab bar.
				plusItemLatch = new CountDownLatch(1);
				// Asks whether plus content exists for the media id. An error leaves
				// mIsPlusItemAvailable false.
				NetworkRequestManager.addRequests(NetworkRequestBuilder.getPlusContentAvailable(
					mMediaId,
					new Response.Listener<Boolean>() {
							@Override
							public void onResponse(Boolean isPlusAvailable) {
								mIsPlusItemAvailable = isPlusAvailable;
								LogUtils.LOGD(TAG, "Plus Content is " + (mIsPlusItemAvailable ? "" : "not ") + "available for this media!");
								plusItemLatch.countDown();
							}
						},
						new Response.ErrorListener () {
							@Override
							public void onErrorResponse(VolleyError error) {
								plusItemLatch.countDown();
							}
						}
				));

				// Waits for all four fetches; the order does not matter because each latch must
				// reach zero anyway. An interruption ends the wait early and the method returns
				// null.
				try {
					contentLatch.await();
					relatedCollectionsLatch.await();
					webTilesLatch.await();
					plusItemLatch.await();
				} catch (InterruptedException e) {
					LogUtils.LOGE(TAG, "Interrupted while fetching content and web tiles for ShowPage");
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				//Hide the progress bar and show the viewpager container.
				findViewById(R.id.sp_progress).setVisibility(View.GONE);
				// Shows the pager container that was hidden behind the progress bar.
				findViewById(R.id.sp_container).setVisibility(View.VISIBLE);

				// The tabs come from the flags set by the count chain. The adapter also gets the
				// season list, the plus flag and both lists of count maps.
				mShowPagerAdapter = new ShowPagerAdapter(getSupportFragmentManager(),
						ShowPageActivity.this,
						mViewPager,
						getShowPageTabs(ShowPageActivity.this, webTiles, contentUnderMedia),
						mSeasonsList,
						mMediaId,
						getPageName(),
						mIsPlusItemAvailable,
						mClipsHashesArrayList,
						mEpisodeHashesArrayList
				);

				//Set the adapter on the ViewPager and keep all of its pages in memory.
				mViewPager.setAdapter(mShowPagerAdapter);
				mViewPager.setOffscreenPageLimit(mShowPagerAdapter.getCount());

				//Determine if this device is a tablet and create the proper text color for the sliding tabs.
				boolean isTablet = (HelperMethods.getDeviceForm(mSlidingTabLayout.getContext()) == DeviceForm.Tablet);

				// The Bravo, Space and Comedy brands get white tab text; every other brand uses
				// the media's network color.
				int slidingTabTextColor;
				switch (Constants.brand.getBrandName()) {
					case "Bravo":
					case "Space":
					case "Comedy":
						slidingTabTextColor = getResources().getColor(R.color.white);
						break;
					default:
						slidingTabTextColor = mMedia.getNetworkColor();
						break;
				}

				// Only tablets pass the network logo to the tab strip; phones pass null.
				mSlidingTabLayout.setViewPager(mViewPager,
						slidingTabTextColor,
						!isTablet ? null : mMedia.getBroadcastNetworkImage("logo-na"));

				// Posted, so the page change listener is attached after setViewPager has returned
				// and the UI work already queued has run.
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						mSlidingTabLayout.setOnPageChangeListener(mShowPagerAdapter.getOnPageChangeListener());
					}
				});
			}

		};

		// The data task is started only from this command, and only while PENDING, so a second
		// call cannot execute it twice. canShowAd lets AdManager skip the ad once the task has
		// been cancelled or cleared.
		AdManager.checkForInterstitial(getApplication(), Constants.brand.getAdTag(mMedia.getDFPName()), new Command() {
			@Override
			public void execute() {
				if (mShowPageDataTask != null && mShowPageDataTask.getStatus() == AsyncTask.Status.PENDING) {
					AsyncTaskManager.execute(mShowPageDataTask);
				}
			}
		}, new AdManager.AdLoadingListener() {
			@Override
			public boolean canShowAd() {
				return mShowPageDataTask != null && !mShowPageDataTask.isCancelled();
			}
		});
	}

	/**
	 * Called from every error listener in the chain. Nothing is retried, and the pager stays
	 * hidden.
	 */
	private void errorLoadingMedia() {
		findViewById(R.id.sp_progress).setVisibility(View.GONE);
		findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
	}

	/**
	 * Queues the request and records it, so onDestroy can remove it if no response has arrived.
	 */
	private void addTrackedRequest(Request<?> request) {
		NetworkRequestManager.addRequests(request);
		mTasks.add(request);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads, so a recreated activity uses it instead of
		// the intent extras.
		outState.putLong("ShowPageActivity.mMediaId", mMediaId);
	}

	@Override
	protected String getToolbarTitle() {
		// The title stays empty until the Media is known.
		return mMedia != null ? mMedia.getName() : "";
	}

	@Override
	public String getSection() {
		return "shows";
	}

	@Override
	protected boolean canSendPageViews() {
		//This page does not send page views through the superclass.
		return false;
	}

	@Override
	public String getPageName() {
		if (mMedia != null) {
			// Spaces are stripped from the media name: with analytics app name A and a show named
			// "The Show", the result is "A:shows:TheShow".
			return Constants.brand.getAnalyticsAppName() + ":shows:" + mMedia.getName().replace(" ", "");
		} else {
			return Constants.brand.getAnalyticsAppName() + ":shows";
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_show;
	}

	@Override
	public String getSubSection() {
		// Same space-stripped media name used in getPageName, or empty before the Media is known.
		return mMedia != null ? mMedia.getName().replace(" ", "") : "";
	}

	@Override
	public DisplayItemClickListener getDisplayItemClickListener() {
		return mDisplayItemClickListener;
	}

	/**
	 * Tabs come in a fixed order: Episodes, then Clips, then About, which is always present. A
	 * show with clips but no episodes gets Clips and About.
	 */
	private List<ShowPageTab> getShowPageTabs(Context context,
											  List<ShowPageWebTileItem> showPageWebTileItems,
											  List<Long> contentUnderMedia) {
		ArrayList<ShowPageTab> arrayList = new ArrayList<>();

		if (mMediaHasEpisodes) {
			arrayList.add(new ShowPageTab(context.getResources().getString(R.string.showpage_episodes),
				ShowPageTabType.EPISODES));
		}

		if (mMediaHasClips) {
			arrayList.add(new ShowPageTab(context.getResources().getString(R.string.showpage_clips),
				ShowPageTabType.CLIPS));
		}

		arrayList.add(new ShowPageTab(context.getResources().getString(R.string.showpage_about),
			ShowPageTabType.ABOUT));

		return arrayList;
	}

	////////////////////////////////////////////////////////////////////
	// CAST
	////////////////////////////////////////////////////////////////////

	private CastManager mCastManager;
	private CastConnectionListener mCastConnectionListener;
	private CastListener mCastListener;
	private View mMiniController;

	@Override
	public void setContentView(View view) {
		// Each content view is placed inside the cast wrapper layout, and cast is configured right
		// after, so the mini controller lookup finds the wrapper's view.
		super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(view);

		configureCast();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.bmlib_player_cast_abstract_activity);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		// The page layout is inflated with no parent, then added to the wrapper's container.
		container.addView(getLayoutInflater().inflate(layoutResID, null));

		configureCast();
	}

	private void setCastMenu(Menu menu) {
		// The route button is set up only when configureCast has produced a manager.
		getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);

		if (mCastManager != null)
			mCastManager.setupMediaRouteButton(menu);
	}

	/**
	 * The listeners are created before the manager so they can be added right away. connect is
	 * called only after the version and namespace have been set.
	 */
	private void configureCast() {
		//Get the mini controller
		mMiniController = findViewById(R.id.fragment_mini_controller);

		//Get a connection listener and get a cast listener
		mCastConnectionListener = new CustomConnectionListener();
		mCastListener = new SimpleCastListener();

		//Initialize the cast manager
		mCastManager = CastManager.getInstance(this);

		// When getInstance gives null, no listeners are added and no connection is made.
		if (mCastManager != null) {
			//Set the correct version number and namespace
			mCastManager.setCastVersion(getCastVersion(), getCastNamespace());

			//Set the cast listener and connection listener
			mCastManager.addCastListener(mCastListener);
			mCastManager.addCastConnectionListener(mCastConnectionListener);

			//Connect
			mCastManager.connect();
		}
	}

	private CastVersion getCastVersion() {
		// Passed with the namespace to setCastVersion in configureCast.
		return CastVersion.V3;
	}

	private String getCastNamespace() {
		return "v2/space/web-prod.json";
	}

	////////////////////////////////////////////////////////////////////
	// CAST LISTENERS
	////////////////////////////////////////////////////////////////////

	private class CustomConnectionListener implements CastConnectionListener {
		/**
		 * A new session makes the manager refresh its state.
		 */
		@Override
		public void onCastConnected(CastSession session) {
			if (mCastManager != null) {
				mCastManager.refresh();
			}
		}

		@Override
		public void onCastDisconnected() {
			// After a disconnect the mini controller is hidden.
			if (mMiniController != null)
				mMiniController.setVisibility(View.GONE);
		}
	}

	/**
	 * Idle and finish hide the mini controller. Loading, buffering, play and pause show it.
	 */
	private class SimpleCastListener implements CastListener {
		@Override
		public void onPlayerIdle() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.GONE);
		}

		@Override
		public void onPlayerLoading() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlayerBuffering() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlayerPlay() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlayerPause() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlayerFinish() {
			if (mMiniController != null)
				mMiniController.setVisibility(View.GONE);
		}

		@Override
		public void onPlayerError(String error) {
			// Player errors are shown to the user only as a short toast with the error text.
			Toast.makeText(ShowPageActivity.this, error, Toast.LENGTH_SHORT).show();
		}
	}
}
