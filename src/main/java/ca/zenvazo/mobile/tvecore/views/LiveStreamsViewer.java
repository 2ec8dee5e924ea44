package ca.zenvazo.mobile.tvecore.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.controls.ColorableStateButton;
import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Content;
import ca.zenvazo.mobile.tvecore.data.Listing;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.helpers.IntentGenerator;
import ca.zenvazo.mobile.tvecore.interfaces.AuthenticationListener;
import ca.zenvazo.mobile.tvecore.interfaces.DisplayItemClickListener;
import ca.zenvazo.mobile.tvecore.interfaces.LiveStreamUpdateListener;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.interfaces.ScheduleCrossoverListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.ScheduleManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.managers.authentication.AuthenticationManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.BackgroundHandler;
import ca.zenvazo.mobile.tvecore.utils.DiscoveryCastUtils;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * View that queries and displays current (and next, if applicable) info on a ChannelAffiliate or Stream
 */
public class LiveStreamsViewer extends FrameLayout implements
    AuthenticationListener,
    LiveStreamUpdateListener,
    NetworkChangedListener,
    ScheduleCrossoverListener {
  private static final String TAG = LogUtils.makeLogTag(LiveStreamsViewer.class);

  private LiveScheduleView mLiveScheduleView;
  private final Vector<LiveItemView> mListItems = new Vector<>();
  private List<ChannelAffiliate> mChannelAffiliates;
  private List<Content> mExtraStreams;

  private boolean mDisableClicks;
  private DisplayItemClickListener mDisplayItemClickListener;
  private final Handler mUIHandler = new Handler(Looper.getMainLooper());
  private final BackgroundHandler mBackgroundHandler = new BackgroundHandler();

  // Views
  private HorizontalScrollView mScrollContainer;
  private LinearLayout mLayoutContainer;
  private ColorableProgressBar mProgressBar;

  public interface TimeoutListener {
    void onTimeout();
  }

  private TimeoutListener mTimeoutListener;

  /**
   * Fallback for a refresh that never settles. It forces one more stream comparison, restores the
   * normal state and then notifies the timeout listener, so the user is not left with a dimmed
   * layout and disabled clicks.
   */
  private final Runnable mIntermediateTimeoutRunnable = new Runnable() {
    @Override
    public void run() {
      LogUtils.LOGE(TAG, "We reached our timeout while waiting for new streams to be populated!");
      onLiveStreamsUpdated();
      setDoneIntermediateLoad();
      if (mTimeoutListener != null) {
        mTimeoutListener.onTimeout();
      }
    }
  };

  public LiveStreamsViewer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    mDisableClicks = false;
    LayoutInflater.from(getContext()).inflate(R.layout.live_streams_viewer, this, true);

    mScrollContainer = findViewById(R.id.scroll_container);
    mLayoutContainer = findViewById(R.id.view_container);
    mProgressBar = findViewById(R.id.intermediate_progress_bar);
    mChannelAffiliates = SessionManager.getInstance().getVisibleLiveChannels();
    mExtraStreams = SessionManager.getInstance().getExtraLiveChannels();

    mScrollContainer.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Cancel all animations on the page when we interact
        try {
          // Down events are deliberately ignored, so a simple tap does not stop item animations.
          // Returning false keeps normal scrolling behaviour.
          if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
              motionEvent.getAction() == MotionEvent.ACTION_UP ||
              motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
              synchronized (mListItems) {
                for (LiveItemView item : mListItems) {
                  item.stopAnimations();
                }
              }
            }
        } catch (final Exception e) {
          LogUtils.LOGE(TAG, "Failed to stop animations: " + e.getMessage());
        }
        return false;
      }
    });

    drawStreams();
  }

  private void setIntermediateLoad() {
    mLayoutContainer.animate()
        .alpha(0.3f)
        .setDuration(250)
        .start();
    mProgressBar.setVisibility(View.VISIBLE);
    // Clicks stay disabled while the layout is dimmed. Both click handlers check this flag and
    // only log while it is set.
    mDisableClicks = true;
    mUIHandler.removeCallbacks(mIntermediateTimeoutRunnable);
    // Any earlier pending timeout is removed first, so repeated loads restart a single 10 000 ms
    // window instead of stacking several timeouts.
    mUIHandler.postDelayed(mIntermediateTimeoutRunnable, 10000);
  }

  private void setDoneIntermediateLoad() {
    // The timeout is cancelled before restoring the layout, so a load that finishes in time never
    // triggers the timeout listener afterwards.
    mUIHandler.removeCallbacks(mIntermediateTimeoutRunnable);
    mLayoutContainer.animate()
        .alpha(1f)
        .setDuration(250)
        .start();
    mProgressBar.setVisibility(View.INVISIBLE);
    mDisableClicks = false;
  }

  /**
   * Asynchronously handles redrawing {@link LiveItemView}s with the most up to date stream information
   */
  private void drawStreams() {
    mBackgroundHandler.post(new Runnable() {
      @Override
      public void run() {

        // The item vector is rebuilt under its lock, because the touch listener, the
        // authentication and crossover callbacks and cleanup all iterate it from other threads.
        synchronized (mListItems) {
          // Clear the vector and rebuild it from the cached channels and streams
          mListItems.clear();

          // Dynamic views
          if (mChannelAffiliates != null) {
            for (ChannelAffiliate channel : mChannelAffiliates) {
              // Each item starts its own schedule or content lookup as soon as it is bound, so
              // items may fill in after they are attached.
              mListItems.add(new LiveItemView(getContext()).bind(channel));
            }
          }

          if (mExtraStreams != null) {
            for (Content extraStream : mExtraStreams) {
              mListItems.add(new LiveItemView(getContext()).bind(extraStream));
            }
          }

        }
        // Prepare the full Schedule view
        if (mLiveScheduleView == null) {
          mLiveScheduleView = new LiveScheduleView(getContext());
        }

        // Rebind any view to the main layout container once they are needed on the UI thread
        mUIHandler.post(new Runnable() {
          @Override
          public void run() {
            // Old children are removed before re-adding, so each redraw replaces the list rather
            // than appending to it. The schedule button is always added last.
            mLayoutContainer.removeAllViews();
            synchronized (mListItems) {
              for (LiveItemView item : mListItems) {
                mLayoutContainer.addView(item);
              }

              mLayoutContainer.addView(mLiveScheduleView);
              mLiveScheduleView.onNetworkChanged(SessionManager.getInstance().getCurrentNetwork());
            }
            // A redraw ends any intermediate loading state, so drawStreams also clears the dimming
            // started by onLiveStreamsUpdated.
            setDoneIntermediateLoad();
          }
        });
      }
    });
  }

  /**
   * Checks whether we have any streams visible to the user
   *
   * @return True if it is safe to draw this {@link LiveStreamsViewer}, false otherwise
   */
  public boolean hasVisibleStreams() {
    boolean hasChannelAffiliates = mChannelAffiliates != null && !mChannelAffiliates.isEmpty();
    boolean hasExtraStreams = mExtraStreams != null && !mExtraStreams.isEmpty();

    return hasChannelAffiliates || hasExtraStreams;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onAuthenticationUpdated(AuthenticationAction action) {
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        // Show the loading state before telling items to update Authentication
        setIntermediateLoad();
        synchronized (mListItems) {
          for (LiveItemView item : mListItems) {
            item.onAuthenticationUpdated(action);
          }
        }
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLiveStreamsUpdated() {
    // Dimming is posted to the UI thread because this callback may arrive on any thread. The
    // comparison that follows runs on the calling thread.
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        setIntermediateLoad();
      }
    });

    List<ChannelAffiliate> updatedChannelAffiliates = SessionManager.getInstance().getVisibleLiveChannels();
    List<Content> updatedExtraStreams = SessionManager.getInstance().getExtraLiveChannels();

    // A full redraw is forced if either cached list is still null, because the size and id
    // comparisons below need both lists.
    boolean doRefreshStreams = mChannelAffiliates == null || mExtraStreams == null;

    // Only refresh channels/streams when they need to be redrawn/refreshed
    if (!doRefreshStreams) {

      // Null lists from the session are treated as empty, so a list that became null compares by
      // size. For example, a cached size of 2 against an updated size of 0 triggers a redraw.
      if (updatedChannelAffiliates == null) {
        updatedChannelAffiliates = new ArrayList<>();
      }

      if (updatedExtraStreams == null) {
        updatedExtraStreams = new ArrayList<>();
      }

      doRefreshStreams = mChannelAffiliates.size() != updatedChannelAffiliates.size();
      doRefreshStreams |= mExtraStreams.size() != updatedExtraStreams.size();

      // Index-by-index comparison is only reached when both pairs of sizes match, so get(i) on the
      // updated lists cannot go out of range.
      if (!doRefreshStreams) { // Only check the contents of each channelAffiliate/extra stream if needed
        for (int i = 0; i < mChannelAffiliates.size(); ++i) {
          ChannelAffiliate cached = mChannelAffiliates.get(i);
          ChannelAffiliate updated = updatedChannelAffiliates.get(i);
          // Order matters: the same channels in a different order count as a change and cause a
          // full redraw.
          doRefreshStreams |= !cached.getId().equals(updated.getId());
        }

        for (int i = 0; i < mExtraStreams.size(); ++i) {
          Content cached = mExtraStreams.get(i);
          Content updated = updatedExtraStreams.get(i);
          doRefreshStreams |= cached.getId() != updated.getId();
        }
      }
    }

    // Redraw/refresh can begin when we are sure that the entire layout requires a relayout
    if (doRefreshStreams) {
      LogUtils.LOGI(TAG, "Full redraw of all Live Streams.");
      // The new lists become the cache only when a redraw happens. When nothing changed, the old
      // lists are kept, and they hold the same ids in the same order.
      mChannelAffiliates = updatedChannelAffiliates;
      mExtraStreams = updatedExtraStreams;
      drawStreams();
    } else {
      // Since we have no streams to be redrawn, we turn off the progress bar since we no longer need it
      LogUtils.LOGW(TAG, "Skipping a full relayout: no change in the visible streams was detected.");
      // No relayout is needed, but the existing items still rebind to pick up the current
      // listings. The progress state started at the top of this method must also be ended, because
      // no drawStreams call will clear it.
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          onScheduleCrossover();
          setDoneIntermediateLoad();
        }
      });
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onNetworkChanged(final Network network) {
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        // The network is used on the UI thread. The schedule view may not exist yet, in which case
        // drawStreams applies the current network once it has been created.
        mProgressBar.setColor(network.getBrandColor());
        if (mLiveScheduleView != null) {
          mLiveScheduleView.onNetworkChanged(network);
        }
      }
    });
  }

  // ========= ScheduleCrossoverListener Implementation ========= //

  /**
   * {@inheritDoc}
   */
  @Override
  public void onScheduleCrossover() {
    mUIHandler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (mListItems) {
          for (LiveItemView item : mListItems) {
            item.onScheduleCrossover();
          }
        }
      }
    });
  }

  // ========= End ScheduleCrossoverListener Implementation ========= //

  /**
   * Cancels all background processing and clears references
   */
  public void cleanup() {
    synchronized (mListItems) {
      for (LiveItemView item : mListItems) {
        item.cleanup();
      }
    }

    // Pending UI work, including the intermediate timeout, is dropped. Listener references are
    // cleared so callbacks arriving later do nothing.
    mUIHandler.removeCallbacksAndMessages(null);
    mTimeoutListener = null;
    mDisplayItemClickListener = null;
  }

  // ========= Setters ========= //

  public void setDisplayItemClickListener(DisplayItemClickListener displayItemClickListener) {
    this.mDisplayItemClickListener = displayItemClickListener;
  }

  /**
   * Sets a listener to be called should we reach a timeout while trying to calculate the
   * current streams to be viewed. Only one listener can be specified.
   *
   * @param listener The {@link TimeoutListener}
   */
  public void setTimeoutListener(TimeoutListener listener) {
    mTimeoutListener = listener;
  }

  // ========= End Setters ========= //

  // ========= View Holders ========= //

  /**
   * An auxiliary view that links to our schedule clicks
   */
  private class LiveScheduleView extends FrameLayout implements NetworkChangedListener {

    private final ColorableStateButton mColorableStateButton;

    public LiveScheduleView(final Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.live_now_full_schedule_button, this, true);

      mColorableStateButton = findViewById(R.id.live_drawer_schedule_button);
      mColorableStateButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The schedule page opens only when clicks are enabled and a listener is set. Otherwise
          // the click does nothing.
          if (mDisableClicks) {
            LogUtils.LOGE(TAG, "Clicks are currently being consumed; are you sure we are in a valid state?");
          } else {
            if (mDisplayItemClickListener != null) {
              mDisplayItemClickListener.handleActivityIntent(IntentGenerator.getSchedulePage(context));
            }
          }
        }
      });
    }

    @Override
    public void onNetworkChanged(Network network) {
      mColorableStateButton.setColor(getResources().getColor(R.color.default_brand_color));
    }
  }

  /**
   * Represents an entry in the drawer that should contain information on a player of a channel/
   * specific schedule item, as well as allow for the user to interact with it, and launch the player.
   */
  private class LiveItemView extends FrameLayout implements AuthenticationListener, ScheduleCrossoverListener {
    private final View mOnNowContainer;
    private final TextView mOnNow;
    private final TextView mShowTitle;
    private final TextView mShowTime;

    private final View mUpNextContainer;
    private final TextView mUpNext;
    private final TextView mShowTitleUpNext;
    private final TextView mShowTimeUpNext;

    private final ImageView mAffiliateLogo;
    private final TextView mNoLogo;
    private final ImageView mArrow;
    private final ImageView mLockIcon;
    private final RippleFrameLayout mRippleFrameLayout;

    private final BackgroundHandler mBackgroundHandler = new BackgroundHandler();

    private ChannelAffiliate mBoundAffiliate;
    private Content mBoundContent;
    private Request mImageRequest;
    private Request mContentRequest;
    private Request mScheduleRequest;

    private LiveItemView(final Context context) {
      super(context);
      LayoutInflater.from(context).inflate(R.layout.live_now_channel_item, this, true);

      mRippleFrameLayout = findViewById(R.id.container);

      mAffiliateLogo = findViewById(R.id.channel_affiliate_logo);
      mArrow = findViewById(R.id.arrow);
      mNoLogo = findViewById(R.id.channel_affiliate_no_logo_textview);
      mLockIcon = findViewById(R.id.lock_icon);

      // On now
      mOnNowContainer = findViewById(R.id.on_now_container);
      mOnNow = findViewById(R.id.on_now);
      mShowTitle = findViewById(R.id.show_title);
      mShowTime = findViewById(R.id.show_time);

      // Up next
      mUpNextContainer = findViewById(R.id.up_next_container);
      mUpNext = findViewById(R.id.up_next);
      mShowTitleUpNext = findViewById(R.id.show_title_up_next);
      mShowTimeUpNext = findViewById(R.id.show_time_up_next);

      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // A stream can only launch once bindToView has set the content. An item still loading
          // only logs the click.
          if (mBoundContent == null) {
            LogUtils.LOGE(TAG, "Failed to launch stream: mBoundContent appears to be null!");
          } else if (mDisableClicks) {
            LogUtils.LOGE(TAG, "Clicks are currently being consumed; are you sure we are in a valid state?");
          } else {
            if ("spacego".equals("discoverygo")) {
              DiscoveryCastUtils.setDiscoveryChromecastNameSpace(getContext(), mBoundAffiliate.getName());
            }
            // The listener is not checked for null here, unlike in the schedule button handler.
            mDisplayItemClickListener.onPlayContentClick(mBoundContent.getId(), null);
          }
        }
      });

      setOnLongClickListener(new OnLongClickListener() {

        private final Handler mDelayedHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawUpNextRunnable = new Runnable() {
          @Override
          public void run() {
            mUpNextContainer.animate()
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationStart(Animator animation) {
                    mUpNextContainer.setVisibility(VISIBLE);
                  }
                })
                .setDuration(350)
                .start();
          }
        };
        private final Runnable mRevertRunnable = new Runnable() {
          @Override
          public void run() {
            mUpNextContainer.animate()
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    mUpNextContainer.setVisibility(INVISIBLE);
                  }
                })
                .setDuration(350)
                .start();
          }
        };

        @Override
        public boolean onLongClick(View view) {
          // A new long press cancels any pending show or hide. The up-next panel is then shown and
          // hidden again after 3000 ms.
          mDelayedHandler.removeCallbacksAndMessages(null);
          mDelayedHandler.post(mDrawUpNextRunnable);
          mDelayedHandler.postDelayed(mRevertRunnable, 3000);

          return true;
        }
      });

      // Alpha is set to zero through a post, so it runs after construction on the UI thread.
      // bindToView fades the item back in.
      LiveStreamsViewer.this.mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          setAlpha(0f);
        }
      });
    }

    // ========= Cleanup and Initialisation ========= //

    private void cleanup() {
      // Only network requests are cancelled. Work already posted to the handlers still runs.
      if (mScheduleRequest != null) {
        mScheduleRequest.cancel();
      }

      if (mContentRequest != null) {
        mContentRequest.cancel();
      }

      if (mImageRequest != null) {
        mImageRequest.cancel();
      }
    }

    /**
     * Extra streams have no schedule, so the time text is empty and no up-next data is given. The
     * media name serves as the fallback logo text.
     */
    private LiveItemView bind(final Content content) {
      LogUtils.LOGD(TAG, "Drawing extra stream content " + content.getName() + ".");
      bind(content.getName(),
          "",
          content.getImageUrl("thumbnail", 100),
          content.getMediaFromContent().getName(),
          content,
          content.getNetworkColor(),
          null);

      return this;
    }

    private LiveItemView bind(final ChannelAffiliate channelAffiliate) {
      // The affiliate is kept so that a schedule crossover can rebind this item.
      mBoundAffiliate = channelAffiliate;

      // Look up the schedule off the UI thread
      mBackgroundHandler.post(new Runnable() {
        @Override
        public void run() {
          // The cached schedule is read first. The network is only used when there is no current
          // listing, and index 0 is treated as the show on now.
          final List<Listing> listings = ScheduleManager.getInstance().getCurrentTVListing(channelAffiliate);

          // Fetch schedule and bind to listing to redraw, if no listing is returned
          if (listings == null || listings.isEmpty()) {
            LogUtils.LOGW(TAG, "Channel " + channelAffiliate.getChannelCode() + " has no schedule associated " +
                "with it. Fetching schedule...");
            fetchSchedule(channelAffiliate);
          } else {
            bind(channelAffiliate,
                listings.get(0),
                ScheduleManager.getInstance().getNextTVListing(channelAffiliate));
          }
        }
      });

      return this;
    }

    private void bind(final ChannelAffiliate channelAffiliate,
        final Listing channelListing,
        final Listing upNextListing) {

      // With no current listing, the item is left unbound and keeps its zero alpha.
      if (channelListing == null) {
        LogUtils.LOGE(TAG, "Could not fetch schedule for channel " + channelAffiliate.getChannelCode() + "!");
      } else {
        // Fetch channel content and bind info
        Content currentContent = ContentManager.getInstance().getContent(channelAffiliate.getContentId());
        if (currentContent == null) {
          fetchContent(channelAffiliate, channelListing, upNextListing);
        } else {
          bind(channelAffiliate, currentContent, channelListing, upNextListing);
        }
      }
    }

    /**
     * Binds info of a certain content to the layout
     *
     * @param channelAffiliate The current channel affiliate
     * @param content          The associated content
     */
    private void bind(final ChannelAffiliate channelAffiliate, final Content content,
        final Listing channelListing,
        final Listing upNextListing) {
      // A null content response only logs an error and leaves the item unbound.
      if (content == null) {
        LogUtils.LOGE(TAG, "Could not fetch content for channel " + channelAffiliate.getChannelCode() + "!");
      } else {
        LogUtils.LOGD(TAG, "Drawing show " + channelListing.getName()
            + " on channel " + channelAffiliate.getChannelCode()
            + ((upNextListing != null)
                ? " with up next " + upNextListing.getName()
                : "")
            + ".");
        bind(channelListing.getName(),
            channelListing.getFormattedTimeInterval(),
            content.getImageUrl("logo", 0),
            channelAffiliate.getName(),
            content,
            getResources().getColor(R.color.watch_live_color),
            (upNextListing != null) ?
                new Pair<>(upNextListing.getName(), upNextListing.getFormattedTimeInterval()) : null);
      }
    }

    /**
     * Fetches the {@link Content} associated with the given {@link ChannelAffiliate}
     *
     * @param channelAffiliate The {@link ChannelAffiliate}
     */
    private void fetchContent(final ChannelAffiliate channelAffiliate, final Listing channelListing,
        final Listing upNextListing) {
      mContentRequest = NetworkRequestBuilder.getContentRequest(channelAffiliate.getContentId().longValue(),
          new Response.Listener<Content>() {
            @Override
            public void onResponse(Content content) {
              bind(channelAffiliate, content, channelListing, upNextListing);
            }
          },

          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
              onError(volleyError.getMessage());
            }
          });

      NetworkRequestManager.addRequests(mContentRequest);
    }

    /**
     * Fetches the upcoming schedule associated with this {@link LiveItemView}
     *
     * @param channelAffiliate The {@link ChannelAffiliate}.
     */
    private void fetchSchedule(final ChannelAffiliate channelAffiliate) {

      mBackgroundHandler.post(new Runnable() {
        @Override
        public void run() {
          mScheduleRequest = NetworkRequestBuilder.getUpcomingScheduleRequest(channelAffiliate,
              ScheduleManager.getInstance().getTimeZoneAdjustedServerTime(),
              new Response.Listener<List<Listing>>() {
                @Override
                public void onResponse(List<Listing> schedules) {
                  // The schedule response only confirms that the fetch succeeded. The listing
                  // actually shown is read back from the schedule manager, which is expected to
                  // contain it after the fetch.
                  List<Listing> listings = ScheduleManager.getInstance().getCurrentTVListing(channelAffiliate);

                  if (schedules == null || schedules.isEmpty()) {
                    onError("Empty schedule response");
                  } else if (listings == null || listings.isEmpty()) {
                    onError("Database response is empty");
                  } else {
                    bind(channelAffiliate,
                        listings.get(0),
                        ScheduleManager.getInstance().getNextTVListing(channelAffiliate));
                  }
                }
              },

              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                  LogUtils.LOGE(TAG, "Error fetching schedule for channel " + channelAffiliate.getChannelCode() +
                      ": " + volleyError.getMessage());
                  onError(volleyError.getMessage());
                }
              });

          NetworkRequestManager.addRequests(mScheduleRequest);
        }
      });
    }
    // ========= End Cleanup and Initialisation ========= //

    // ========= LiveItemView Methods ========= //

    /**
     * Main function for drawing all the layout elements in this {@link LiveItemView}
     *
     * @param showTitle            The show title
     * @param showTime             The show running time
     * @param logoUrl              An optional logo url
     * @param backupLogoText       An optional backup logo text to display
     * @param content              The content associated with this {@link LiveItemView}
     * @param brandingColorPrimary The colour specifying the current status of this {@link LiveItemView}
     * @param upNextData           A {@link Pair} containing up next show information
     */
    private void bind(final String showTitle, final String showTime,
        final String logoUrl, final String backupLogoText,
        final Content content, final int brandingColorPrimary, final Pair<String, String> upNextData) {
      // Every path that reaches this method, including background and network callbacks, is
      // funnelled onto the UI thread here.
      LiveStreamsViewer.this.mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          bindToView(showTitle, showTime, logoUrl, backupLogoText, content, brandingColorPrimary, upNextData);
        }
      });
    }

    /**
     * Function called on the UI thread
     *
     * @param showTitle            The show title
     * @param showTime             The show running time
     * @param logoUrl              An optional logo url
     * @param backupLogoText       An optional backup logo text to display
     * @param content              The content associated with this {@link LiveItemView}
     * @param brandingColorPrimary The colour specifying the current status of this {@link LiveItemView}
     * @param upNextData           A {@link Pair} containing up next show information
     */
    private void bindToView(String showTitle, String showTime, String logoUrl, final String backupLogoText,
        Content content,
        final int brandingColorPrimary,
        final Pair<String, String> upNextData) {
      // The content is set before anything else, so clicks and the lock icon reflect this binding.
      mBoundContent = content;

      if (upNextData != null) {
        mShowTitleUpNext.setText(upNextData.first);
        mShowTimeUpNext.setText(upNextData.second);
      } else {
        // Without up-next data, a placeholder title and an empty time are shown, so values from an
        // earlier binding are cleared.
        mShowTitleUpNext.setText(R.string.live_now_drawer_up_next_not_available);
        mShowTimeUpNext.setText("");
      }

      mShowTitle.setText(showTitle);
      mShowTime.setText(showTime);

      // A null logo URL goes straight to the backup text. An invalid load target throws
      // IllegalArgumentException, which is handled the same way.
      if (logoUrl == null) {
        showBackupChannelText(backupLogoText);
      } else {
        try {
          Glide.with(this)
              .asBitmap()
              .load(logoUrl)
              .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  // A recycled bitmap cannot be drawn, so the backup text is shown in its place.
                  if (resource.isRecycled()) {
                    mAffiliateLogo.setImageDrawable(null);
                    mAffiliateLogo.setVisibility(INVISIBLE);
                    showBackupChannelText(backupLogoText);
                  } else {
                    mAffiliateLogo.setImageBitmap(
                        HelperMethods.trimBitmap(resource, 0, HelperMethods.CropMode.MODE_LEFT_RIGHT));
                    mAffiliateLogo.setVisibility(VISIBLE);
                  }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                  LiveStreamsViewer.this.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      showBackupChannelText(backupLogoText);
                    }
                  });
                }
              });
        } catch (IllegalArgumentException e) {
          showBackupChannelText(backupLogoText);
        }
      }

      mArrow.setColorFilter(brandingColorPrimary);
      mOnNow.setTextColor(brandingColorPrimary);
      mUpNext.setTextColor(brandingColorPrimary);

      setVisibility(View.VISIBLE);
      animate().alpha(1f).setDuration(250).start();

      // The lock icon is refreshed with a null action. This item's handler does not read the
      // action.
      onAuthenticationUpdated(null);
    }

    private void showBackupChannelText(String backupLogoText) {
      mNoLogo.setText(backupLogoText);
      mNoLogo.setVisibility(VISIBLE);
      mAffiliateLogo.setVisibility(GONE);
    }
    // ========= End LiveItemView Methods ========= //

    // ========= LiveItemView secondary methods ========= //

    /**
     * Forces an update of the Authentication states within the view
     */
    @Override
    public void onAuthenticationUpdated(AuthenticationListener.AuthenticationAction action) {
      // The lock is hidden only when content is bound and the user is allowed to watch it. With no
      // content, it stays visible.
      mLockIcon.setVisibility(mBoundContent != null &&
      AuthenticationManager.getInstance().isUserAllowedToWatch(mBoundContent)?
              INVISIBLE : VISIBLE);
    }

    /**
     * Rebinds itself when a schedule crossover happens
     */
    @Override
    public void onScheduleCrossover() {
      // Extra-stream items have no affiliate and are not rebound on a crossover.
      if (mBoundAffiliate != null) {
        bind(mBoundAffiliate);
      }
    }

    /**
     * Logs an error and hides this view
     *
     * @param message The error message to be logged
     */
    private void onError(String message) {
      LogUtils.LOGE(TAG, "There was an error attempting to show Live Stream information: " + message);
      // The item stays in the layout but is hidden with GONE, so it takes up no space.
      setVisibility(GONE);
    }
    // ========= End LiveItemView secondary methods ========= //

    /**
     * Stops all animations currently active on this view
     */
    public void stopAnimations() {
      mRippleFrameLayout.stopAnimations();
    }
  }
  // ========= End View Holders ========= //
}
