package ca.zenvazo.mobile.tvecore.helpers;

import static ca.zenvazo.mobile.tvecore.utils.LogUtils.LOGE;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;

import ca.zenvazo.mobile.tvecore.utils.LogUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

class AdHelperTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = LogUtils.makeLogTag(AdHelperTask.class);

	/**
	 * At most three tasks hold a ticket at once, so no more than three ad loads run together
	 * across all instances.
	 */
	private static Semaphore mConcurrentAdLoads = new Semaphore(3);
	/**
	 * Keeps a strong reference to each running task until it finishes or is cancelled; every
	 * access is wrapped in a synchronized block on this vector.
	 */
	private static final Vector<AdHelperTask> mAdRequestTasks = new Vector<AdHelperTask>();

	private AdRequestCommand mAdRequestCommand = null;

	/**
	 * Read by removeSelf to decide whether to release a permit; it is set before acquire, so it
	 * stays true if cancellation lands after the flag but before the permit is granted.
	 */
	boolean acquiredTicket = false;

	public AdHelperTask(AdRequestCommand adRequestCommand) {

		/*
		 * Automatically cancel if no ad request command is given.
		 */
		if (adRequestCommand == null)
			cancel(true);

		this.mAdRequestCommand = adRequestCommand;
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (mAdRequestCommand != null) {

			/*
			 * Force task to timeout after 30 seconds.
			 */
			Timer timer = new Timer();
			// The timer cancels the task after 30 000 ms whether or not a ticket or a load result
			// has arrived, which bounds how long a ticket can stay held.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					AdHelperTask.this.cancel(true);
					LOGE(TAG, "Timeout reached for ad request.");
				}
			}, 30 * 1000);

			if (isCancelled()) {
				return null;
			}

			/*
			 * Block pending an ad-loading 'ticket', and cancel the task if one
			 * not acquired.
			 */
			try {
				acquiredTicket = true;
				mConcurrentAdLoads.acquire();

				/*
				 * Stop if the task was cancelled while waiting for the ticket.
				 */
				if (isCancelled()) {
					return null;
				}

				/*
				 * Execute the Ad Request command, and only return when it
				 * returns a failure or success. We utilize the CountDownLatch to
				 * make the event-based API yield a synchronous method for the
				 * call.
				 */
				final CountDownLatch adLoadingLatch = new CountDownLatch(1);
				// Either callback counts the latch down once, so await returns on the first load
				// result whether it succeeded or failed.
				mAdRequestCommand.execute(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						adLoadingLatch.countDown();
					}

					@Override
					public void onAdLoaded() {

						adLoadingLatch.countDown();
					}
				});

				/*
				 * Wait until the publisher ad request is loaded.
				 */
				try {
					// Blocks with no timeout of its own; only the timer's cancel(true) interrupt
					// releases it if neither callback fires.
					adLoadingLatch.await();
				}
				catch (InterruptedException e) {
					LOGE(TAG, "Interrupted while waiting for AdRequest to finish!");
				}
			}
			catch (InterruptedException e) {
				LOGE(TAG, "Interrupted while waiting for AdLoading ticket!");
				// No permit was granted, so the flag is cleared to keep removeSelf from releasing
				// a permit it never held.
				acquiredTicket = false;
			}

			/*
			 * Cancel the timeout timer.
			 */
			timer.cancel();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		removeSelf();
	}

	@Override
	protected void onCancelled() {
		removeSelf();
	}

	/**
	 * Runs from both onPostExecute and onCancelled, so each task leaves the registry once and
	 * returns its permit at most once per finish path.
	 */
	private void removeSelf() {

		/*
		 * Remove this task from the vector of tasks maintaining a reference to the
		 * task.
		 */
		synchronized (mAdRequestTasks) {
			mAdRequestTasks.remove(this);
		}

		/*
		 * If the ticket was actually acquired prior to cancellation, return it.
		 */
		if (acquiredTicket) {
			mConcurrentAdLoads.release();
		}
	}

	/**
	 * Builds a command that moves the ad view into the target group and loads it on the view's
	 * main looper, then runs it through a throttled task.
	 */
	public static void createdAdHelperTask(final PublisherAdView adView, final ViewGroup targetViewGroup, final PublisherAdRequest adRequest, final boolean isManualImpressionResponsibility) {
		AdHelperTask adHelperTask = new AdHelperTask(new AdRequestCommand() {

			@Override
			public void execute() {
				execute(null);
			}

			@Override
			public void execute(final AdListener proxyListener) {
				if (adView != null && targetViewGroup != null) {

					new Handler(adView.getContext()
							          .getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							// A null proxy listener, as from execute(), leaves the view's existing
							// listener untouched.
							if (proxyListener != null) {

								/*
								 * Extract any currently set ad listener
								 * and embed it into the new proxy listener.
								 * This is important if the listener wasn't empty.
								 */
								final AdListener currentAdListener = adView.getAdListener();
								AdListener combinedAdListener;
								if (currentAdListener != null) {
									// Forwards each event to the previous listener first and then
									// the proxy, so existing callers still see every event.
									combinedAdListener = new AdListener() {
										@Override
										public void onAdClosed() {
											currentAdListener.onAdClosed();
											proxyListener.onAdClosed();
										}

										@Override
										public void onAdFailedToLoad(int errorCode) {
											currentAdListener.onAdFailedToLoad(errorCode);
											proxyListener.onAdFailedToLoad(errorCode);
										}

										@Override
										public void onAdLeftApplication() {
											currentAdListener.onAdLeftApplication();
											proxyListener.onAdLeftApplication();
										}

										@Override
										public void onAdOpened() {
											currentAdListener.onAdOpened();
											proxyListener.onAdOpened();
										}

										@Override
										public void onAdLoaded() {
											currentAdListener.onAdLoaded();
											proxyListener.onAdLoaded();
										}
									};
								} else {
									combinedAdListener = proxyListener;
								}

								adView.setAdListener(combinedAdListener);
							}

							/*
							 * Detach the ad view from its current parent
							 * before adding it to the target view group.
							 */
							try {
								((ViewGroup) adView.getParent()).removeView(adView);
							} catch (Exception ignored) {}

							try {
								if (adRequest != null) {

									// The view is attached before loadAd so that it loads while in
									// the target group.
									targetViewGroup.addView(adView);
									adView.loadAd(adRequest);

								} else {

									/*
									 * This needs to happen on the main thread.
									 */
									AdManager.getDefaultAdRequest(isManualImpressionResponsibility, targetViewGroup, adView);
								}

							} catch (Exception e) {

								LOGE(TAG, "Encountered error while trying to load an ad: " + e.getMessage());
							}
						}
					});
				}
			}
		});
		// The task is started before it is registered, so a task that finishes at once may try to
		// remove itself before it is added.
		AsyncTaskManager.execute(adHelperTask);

		synchronized (mAdRequestTasks) {
			mAdRequestTasks.add(adHelperTask);
		}
	}
}
