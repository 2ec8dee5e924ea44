/*
 * Shows a horizontal row of network items with a colored bar under the selected one, and follows
 * changes of the selected network. Setup inflates the layout and builds one NetworkViewHolder per
 * network from ContentManager on a background handler. It then binds those holders and adds their
 * views on the main thread. Clicking an item sets the current network in SessionManager. On
 * onNetworkChanged, the selected position is recomputed, the NetworkIndicator animates its bar and
 * color toward that item, and each holder cross-fades its logos or text. The outer view, the
 * indicator and the holders all read mDrawnNetworks and mCurrentlySelectedPosition.
 */
package ca.zenvazo.mobile.tvecore.views;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.ChannelAffiliate;
import ca.zenvazo.mobile.tvecore.data.Network;
import ca.zenvazo.mobile.tvecore.data.ParentCollectionForNetwork;
import ca.zenvazo.mobile.tvecore.enums.DeviceForm;
import ca.zenvazo.mobile.tvecore.helpers.HelperMethods;
import ca.zenvazo.mobile.tvecore.interfaces.NetworkChangedListener;
import ca.zenvazo.mobile.tvecore.managers.ContentManager;
import ca.zenvazo.mobile.tvecore.managers.SessionManager;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestBuilder;
import ca.zenvazo.mobile.tvecore.tasks.network.NetworkRequestManager;
import ca.zenvazo.mobile.tvecore.utils.BackgroundHandler;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.mobile.tvecore.utils.MyGlide;
import ca.zenvazo.spacego.R;

import com.android.volley.Response;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkChooser extends FrameLayout implements NetworkChangedListener {
	
    private final static String TAG = LogUtils.makeLogTag(NetworkChooser.class);
    
    // Child Views
    private HorizontalScrollView mNetworkScroller;
    private LinearLayout          mNetworkContainer;
    /**
     * True only on the phone device form; it makes holders fetch logos as bitmaps and trim them
     * before display, instead of loading them through MyGlide.
     */
    private boolean               mTrimForScroll;
    private NetworkIndicator      mNetworkIndicator;

    //Animation Info
    private final double mAnimationDuration = getResources().getInteger(R.integer.homepage_network_animation_duration);
    /**
     * Bound to the main looper so the background build in drawNetworks can hand its views back to
     * the UI thread; it stays null in edit mode because init returns before creating it.
     */
    private Handler mUIHandler;

    // Metadata
	private final Vector<NetworkViewHolder> mDrawnNetworks = new Vector<NetworkViewHolder>();
    /**
     * Index of the selected network in the network list; it starts at 0 and is only updated by
     * notifyNetworkChange.
     */
    private       int                       mCurrentlySelectedPosition = 0;
    /**
     * getAndSet returns the previous value, so only the first caller of init sees false and does
     * the setup.
     */
    private       AtomicBoolean             mHasBeenInit = new AtomicBoolean(false);
    
    /**
	 * Constructor that also inflates the required layout.
	 */
	public NetworkChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

    private synchronized void init() {
        if(mHasBeenInit.getAndSet(true)) {
            LogUtils.LOGE(TAG, "Initialization called more than once; ignoring extra calls!");
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.network_chooser, this, true);
        // In the layout editor only the inflated layout is shown, and the handler, scroller,
        // container and indicator stay null.
        if(isInEditMode()) return;
        mUIHandler = new Handler(Looper.getMainLooper());
        mTrimForScroll = HelperMethods.getDeviceForm(getContext()) == DeviceForm.Phone;
        mNetworkScroller  = (HorizontalScrollView) findViewById(R.id.network_scroller);
        mNetworkContainer = (LinearLayout)         findViewById(R.id.network_container);

        // The indicator goes into the wrapper frame beside the item container, and onMeasure sizes
        // it to the container's full width so its coordinates match the items' getLeft/getRight.
        mNetworkIndicator = new NetworkIndicator(getContext());
        FrameLayout.LayoutParams netIndParms = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        netIndParms.gravity = Gravity.LEFT;
        ((FrameLayout)findViewById(R.id.network_container_wrapper)).addView(mNetworkIndicator);

        drawNetworks();
    }

    /**
     * Clears existing views and holders synchronously, then rebuilds them in two stages: inflation
     * on a background handler, then binding and adding on the main thread.
     */
    private void drawNetworks() {
        mNetworkContainer.removeAllViews();
        mDrawnNetworks.clear();
        BackgroundHandler mBackgroundHandler = new BackgroundHandler();
        mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no network list, nothing is built and the container stays empty.
                    List<Network> mDrawNetworks = ContentManager.getInstance().getNetworks();

                    if (mDrawNetworks == null) {
                        return;
                    }

                    for (int i = 0; i < mDrawNetworks.size(); i++) {
                        // attachToRoot is false, so the container's layout params are applied but
                        // the view isn't added yet; adding happens later on the UI thread.
                        View currentView = LayoutInflater.from(getContext()).inflate(R.layout.network_chooser_item, mNetworkContainer, false);
                        NetworkViewHolder vh = new NetworkViewHolder(currentView, mDrawNetworks.get(i), i);
                        NetworkChooser.this.mDrawnNetworks.add(vh);
                    }

                    // bind() and addView touch views, so both run on the main thread after every
                    // holder has been created.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (NetworkViewHolder vh : mDrawnNetworks) {
                                try {
                                    mNetworkContainer.addView(vh.bind().getRootView());
                                } catch(IllegalStateException | IllegalArgumentException e) {
                                    LogUtils.LOGE(TAG, "Failed to add network view: " + e.getMessage());
                                }
                            }
                        }
                    });
                }
        });
    }

    @Override
    public void onNetworkChanged(final Network network) {
        notifyNetworkChange(network);
    }

    private void notifyNetworkChange(final Network network) {
        // The position is stored first because both the indicator animation and each holder's
        // notifyNetworkSelectionChanged read mCurrentlySelectedPosition.
        this.mCurrentlySelectedPosition = getNetworkLocation(network);
        mNetworkIndicator.animateIndicatorToPositionWithColor(mCurrentlySelectedPosition, network.getBrandColor());
        synchronized (mDrawnNetworks) {
            for(NetworkViewHolder vh: mDrawnNetworks) {
                vh.notifyNetworkSelectionChanged();
            }
        }
    }

    /**
     * Matches by identity (!=), not equals, so only the same Network instance counts. For a list
     * [A, B, C] and C it returns 2; for an instance not in the list it returns 0, the first item.
     */
    private int getNetworkLocation(Network network) {
        boolean found = false;
        int c = 0;
        for(Network n : ContentManager.getInstance().getNetworks()) {
            if(n != network) c++;
            else {
                found = true;
                break;
            }
        }
        return found ? c : 0;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void invalidateIndicator() {
        // Posted so it runs on the UI thread; requestLayout leads to onMeasure, which posts
        // initialize and re-snaps the bar to the current network.
        post(new Runnable() {
            @Override
            public void run() {
                NetworkChooser.this.invalidate();
                if(NetworkChooser.this.mNetworkIndicator != null)
                    NetworkChooser.this.mNetworkIndicator.requestLayout();
            }
        });
    }

    /**
     * Draws a thin divider across the top in the current color, widened past both sides, and a bar
     * at the bottom spanning mCurrentDrawLeft to mCurrentDrawRight. initialize and the animation
     * timer update those fields.
     */
    public class NetworkIndicator extends View {

    	/**
    	 * Horizontal edges in the item container's coordinates, as read from each item view's
    	 * getLeft/getRight.
    	 */
    	public int mCurrentDrawLeft = 0;
    	public int mCurrentDrawRight = 0;
    	public int mCurrentDrawColor = 0;

        private final int                 mNetworkIndicatorHeight   = getResources().getDimensionPixelSize(R.dimen.home_network_indicator_height);
        private final int                 mNetworkDividerHeight     = getResources().getDimensionPixelSize(R.dimen.home_network_divider_height);
        private final int                 mSmoothScrollLeftPadding  = getResources().getDimensionPixelSize(R.dimen.home_network_chooser_scrolling_left_padding);
        private final ColorDrawable       mColorDrawable         = new ColorDrawable();
        private final GradientDrawable    mGradientColorDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, null);
        /**
         * Slot 0 holds a color of 0 from construction, and it is overwritten with
         * mCurrentDrawColor before each gradient draw.
         */
        private final int[]               mGradientColorArray     = { mCurrentDrawColor, 0 };
        private final boolean             mUseGradient;
        private final int                 mDividerLROffset;
        private       CountDownTimer      mAnimatorTask   = null;
        /**
         * Posted after every measure so the bar jumps without animation to the current network
         * once layout has set the item positions.
         */
        private final Runnable            mMeasureInitRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.LOGW(TAG, "We were remeasured, redrawing based on current network.");
                initialize();
            }
        };


        public NetworkIndicator(Context context) {
            super(context);
            mGradientColorDrawable.setShape(GradientDrawable.RECTANGLE);
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the top corners are rounded, by 10 px.
            mGradientColorDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 0, 0, 0, 0});
            mUseGradient             = false;
            // Half the screen width, rounded up: 1080 gives 540 and 1081 gives 541. It is added to
            // each side of the top divider.
            mDividerLROffset         = ((HelperMethods.getScreenWidth(context)) + 1) / 2;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the measure specs. It takes the container's width, which can exceed the
            // visible scroller, and the scroller's height, so the bar can reach items that are
            // scrolled off screen.
            setMeasuredDimension(NetworkChooser.this.mNetworkContainer.getMeasuredWidth(),
                                 NetworkChooser.this.mNetworkScroller.getMeasuredHeight());
            post(mMeasureInitRunnable);
        }

        /**
         * Cancels any running animation and snaps the bar and color to SessionManager's current
         * network without animating.
         */
        private void initialize() {
            if (mAnimatorTask != null) {
                mAnimatorTask.cancel();
                mAnimatorTask = null;
            }
            // With no holders built yet, the previous draw values are kept.
            if (mDrawnNetworks == null || mDrawnNetworks.size() <= 0) return;


            Network newNet = SessionManager.getInstance().getCurrentNetwork();
            // With no current network, the bar has zero width at 0 and the default brand color.
            if(newNet == null) {
                mCurrentDrawColor = getResources().getColor(R.color.default_brand_color);
                mCurrentDrawLeft  = 0;
                mCurrentDrawRight = 0;
            } else {
                mCurrentDrawColor = newNet.getBrandColor();

                int location = getNetworkLocation(newNet);
                // A position with no drawn holder leaves the bar edges unchanged and skips the
                // redraw.
                if (location >= mDrawnNetworks.size()) return;
                View child = mDrawnNetworks.get(location).getRootView();
                mCurrentDrawLeft  = child.getLeft();
                mCurrentDrawRight = child.getRight();
            }
            invalidate();
        }

        /**
         * Moves the bar from its current edges and color to the item at position over
         * mAnimationDuration, and scrolls that item into view if the row scrolls.
         */
        private void animateIndicatorToPositionWithColor(int position, final int targetColor) {
            if(mAnimatorTask != null) {
                mAnimatorTask.cancel();
                mAnimatorTask = null;
            }

            // An out-of-range position leaves the bar wherever the cancelled animation stopped.
            if (mDrawnNetworks == null || mDrawnNetworks.size() <= position) return;

            View mEndView = mDrawnNetworks.get(position).getRootView();

            final int childLeft  = mEndView.getLeft();
            final int childRight = mEndView.getRight();

            // Scrolls only when the content overflows in either direction; it stops
            // mSmoothScrollLeftPadding short of the item's left edge so the item isn't flush with
            // the edge.
            if(mNetworkScroller.canScrollHorizontally(-1) || mNetworkScroller.canScrollHorizontally(1))
                mNetworkScroller.smoothScrollTo((int) (childLeft - mSmoothScrollLeftPadding), 0);

            // Ticks about every 10 ms. The start values are captured when the timer is created, so
            // an interrupted animation continues from its intermediate position.
            mAnimatorTask = new CountDownTimer((long)NetworkChooser.this.mAnimationDuration, 10) {

                final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
                final int mStartLeft  = mCurrentDrawLeft;
                final int mStartRight = mCurrentDrawRight;
                final int mStartColor = mCurrentDrawColor;
                final int mTargetLeft  = childLeft;
                final int mTargetRight = childRight;
                final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed fraction of the duration, then eased. With a 300 ms duration and 150
                    // ms left, time is 0.5, which the ease keeps at 0.5; a bar moving from left 0
                    // to 200 is drawn at 100.
                    float time = (float) ((NetworkChooser.this.mAnimationDuration - millisUntilFinished) / NetworkChooser.this.mAnimationDuration);
                    time = mInterpolator.getInterpolation(time);
                    mCurrentDrawColor = (Integer) mArgbEvaluator.evaluate(time, mStartColor, targetColor);
                    mCurrentDrawLeft = (int) (mStartLeft   + (mTargetLeft - mStartLeft) * time);
                    mCurrentDrawRight = (int) (mStartRight + (mTargetRight - mStartRight) * time);
                    invalidate();
                }

                @Override
                public void onFinish() {
                    mCurrentDrawLeft = mTargetLeft;
                    mCurrentDrawRight = mTargetRight;
                    mCurrentDrawColor = targetColor;
                    mAnimatorTask = null;
                    invalidate();
                }
            }.start();
        }

        @SuppressLint("NewApi")
        @Override
        protected void onDraw(Canvas canvas) {
            // One ColorDrawable serves both the divider and the plain bar, so its bounds are reset
            // before each draw; the divider is mNetworkDividerHeight tall at the top.
            mColorDrawable.setColor(mCurrentDrawColor);
            mColorDrawable.setBounds(getLeft() - mDividerLROffset,  getTop(),
                                     getRight() + mDividerLROffset, getTop() + mNetworkDividerHeight);
            mColorDrawable.draw(canvas);

            if(mUseGradient) {
                mGradientColorArray[0] = mCurrentDrawColor;
                mGradientColorDrawable.setColors(mGradientColorArray);
                mGradientColorDrawable.setBounds(mCurrentDrawLeft,        getBottom() - mNetworkIndicatorHeight,
                                                 mCurrentDrawRight, getBottom());

                mGradientColorDrawable.draw(canvas);
            } else {
                // The bar is mNetworkIndicatorHeight tall, sits against the bottom and takes its
                // horizontal extent from the animated fields.
                mColorDrawable.setBounds(mCurrentDrawLeft,  getBottom() - mNetworkIndicatorHeight,
                                         mCurrentDrawRight, getBottom());
                mColorDrawable.draw(canvas);
            }
        }
    }

    /**
     * One item in the row. mPosition is fixed when the holder is built, and mLastSelectedState
     * records the state currently shown so the fade runs only on a real change.
     */
    private class NetworkViewHolder {
        private       boolean             mLastSelectedState = false;

        private final View                mRootView;
        private final TextView            mText;
        private final ImageView           mLogoActive;
        private final ImageView           mLogoInactive;
        private final Interpolator        animatingInInterpolator  = new DecelerateInterpolator();
        private final Interpolator        animatingOutInterpolator = new AccelerateInterpolator();
        /**
         * Each holder has its own background handler for fetching and trimming its logos.
         */
        private final BackgroundHandler   mBackgroundHandler       = new BackgroundHandler();
        
        private final Network mNetwork;
        private final int mPosition;

        public NetworkViewHolder(View rootView, Network network, int position) {
            this.mRootView      = rootView;
            this.mText          = (TextView)  rootView.findViewById(R.id.network_title);
            this.mLogoActive    = (ImageView) rootView.findViewById(R.id.logo_active);
            this.mLogoInactive  = (ImageView) rootView.findViewById(R.id.logo_inactive);
            this.mNetwork = network;
            this.mPosition = position;
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only updates SessionManager; this view changes its display only
                    // through onNetworkChanged.
                    SessionManager.getInstance().setCurrentNetwork(mNetwork);
                }
            });
        }

        public NetworkViewHolder bind() {
            // The aggregate network shows a text label and no logos. Its shown state starts as
            // selected whatever its position, so it dims the first time it is notified while not
            // selected.
            if (mNetwork.isAggregate()) {
                mText.setVisibility(View.VISIBLE);
                mLogoActive.setVisibility(View.GONE);
                mLogoInactive.setVisibility(View.GONE);
                mText.setText(R.string.networks_all_channels);
                mLastSelectedState = true;
            } else {
                final ChannelAffiliate affiliate = ContentManager.getInstance().getFirstChannelAffiliatesByChannelName(mNetwork.getChannelAffiliateName());
                final ParentCollectionForNetwork parent = ContentManager.getInstance().getParentCollectionForNetwork(mNetwork);

                // Logos are used only when the parent collection has both the black-and-white and
                // the color image; otherwise the text fallback below is used.
                if (parent != null && parent.hasImages("logo-bw", "logo-clr")) {
                    mText.setVisibility(View.GONE);

                    // On phones both logos are requested through NetworkRequestManager with no
                    // error listener. Each response is trimmed on the background handler and then
                    // set on the UI thread through post.
                    if(NetworkChooser.this.mTrimForScroll) {
                        mBackgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkRequestManager.addRequests(
                                        NetworkRequestBuilder.getSimpleImageRequest(parent.getImageUrl("logo-clr", 0), new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(final Bitmap response) {
                                                mBackgroundHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final Bitmap trim = HelperMethods.trimBitmap(response, 0, HelperMethods.CropMode.MODE_LEFT_RIGHT);
                                                        NetworkChooser.this.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                NetworkViewHolder.this.mLogoActive.setImageBitmap(trim);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }, null),
                                        NetworkRequestBuilder.getSimpleImageRequest(parent.getImageUrl("logo-bw", 0), new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(final Bitmap response) {
                                                mBackgroundHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        final Bitmap trim = HelperMethods.trimBitmap(response, 0, HelperMethods.CropMode.MODE_LEFT_RIGHT);
                                                        NetworkChooser.this.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                NetworkViewHolder.this.mLogoInactive.setImageBitmap(trim);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }, null)
                                );
                            }
                        });
                    } else {
                        // On other device forms MyGlide loads the images straight into the views
                        // without trimming.
                        MyGlide.loadNoScaling(mLogoActive.getContext(),   parent.getImageUrl("logo-clr", 0), mLogoActive);
                        MyGlide.loadNoScaling(mLogoInactive.getContext(), parent.getImageUrl("logo-bw",  0), mLogoInactive);
                    }
                    mLogoActive.setVisibility(View.VISIBLE);
                    mLogoInactive.setVisibility(View.VISIBLE);
                    // The initial state is set with zero-duration alpha animations: a selected
                    // item shows only the color logo, and the others show only the black-and-white
                    // one.
                    mLastSelectedState = mPosition == mCurrentlySelectedPosition;

                    if (mLastSelectedState) {
                        mLogoActive.animate().alpha(1).setDuration(0).start();
                        mLogoInactive.animate().alpha(0).setDuration(0).start();
                    } else {
                        mLogoActive.animate().alpha(0).setDuration(0).start();
                        mLogoInactive.animate().alpha(1).setDuration(0).start();
                    }
                } else {
                    mText.setVisibility(View.VISIBLE);
                    mLogoActive.setVisibility(View.GONE);
                    mLogoInactive.setVisibility(View.GONE);
                    // Without logos, the label is the affiliate's name, or the network's resource
                    // access code if no affiliate is found.
                    mText.setText(affiliate != null ? affiliate.getName() : mNetwork.getResourceAccessCode());
                }
            }
            return this;
        }

        @SuppressLint("deprecation")
        public void notifyNetworkSelectionChanged() {
            boolean curSelected = this.mPosition == NetworkChooser.this.mCurrentlySelectedPosition;
            // Repeated notifications with no change in selection do nothing.
            if (curSelected != mLastSelectedState) {
                if (!mNetwork.isAggregate()) {
                    View active, inactive;
                    // Deselecting swaps the roles, so the black-and-white logo fades in and the
                    // color logo fades out.
                    if (curSelected) {
                        active = this.mLogoActive;
                        inactive = this.mLogoInactive;
                    } else {
                        active = this.mLogoInactive;
                        inactive = this.mLogoActive;
                    }

                    // The incoming view fades in over half the duration with deceleration while
                    // the outgoing one fades over the full duration with acceleration. With 300
                    // ms, that is 150 ms in and 300 ms out, so both overlap.
                    active.animate()
                            .alpha(1)
                            .setDuration((long)NetworkChooser.this.mAnimationDuration / 2)
                            .setInterpolator(animatingInInterpolator)
                            .start();

                    inactive.animate()
                            .alpha(0)
                            .setDuration((long) NetworkChooser.this.mAnimationDuration)
                            .setInterpolator(animatingOutInterpolator)
                            .start();
                } else {
                    if (curSelected) {
                        mText.animate()
                                .alpha(1)
                                .setDuration((long)NetworkChooser.this.mAnimationDuration / 2)
                                .setInterpolator(animatingInInterpolator)
                                .start();
                    } else {
                        // The aggregate label dims to half opacity rather than disappearing, so it
                        // stays readable when not selected.
                        mText.animate()
                             .alpha(0.5f)
                             .setDuration((long) NetworkChooser.this.mAnimationDuration)
                             .setInterpolator(animatingOutInterpolator)
                             .start();
                    }
                }
                mLastSelectedState = curSelected;
            }
        }

        public View getRootView() {
            return mRootView;
        }
    }
}
