/*
 * Shows terms and conditions HTML in a WebView with opt-in and opt-out buttons, and returns the
 * user's choice to the calling activity as a result. onCreate reads an OptInConfig from the
 * intent, builds the views, and updateView starts a LoadingTask. The task's onTaskStarted callback
 * fetches the HTML, loads it into the WebView, and blocks on a latch until onPageFinished counts
 * it down. Every failure path (no network, bad response, WebView error, timeout, lost
 * connectivity) ends in stopLoadingWebView. That method either dims the buttons over an already
 * loaded page or asks the user to reload, adding a skip option after three reloads.
 * finishWithResult is the only exit: it sets the decision extra, finishes, and posts opt-in or
 * opt-out decisions to the remote side.
 */
package ca.zenvazo.optinlibrary.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.zenvazo.optinlibrary.OptIn;
import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.async.HandlerHelper;
import ca.zenvazo.optinlibrary.common.async.LoadingTask;
import ca.zenvazo.optinlibrary.common.network.NetworkRequestManager;
import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.common.utils.NetworkUtils;
import ca.zenvazo.optinlibrary.common.utils.ViewUtils;
import ca.zenvazo.optinlibrary.config.OptInConfig;
import ca.zenvazo.optinlibrary.dialogs.OkConfirmationDialog;
import ca.zenvazo.optinlibrary.dialogs.ReloadSkipConfirmationDialog;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;
import ca.zenvazo.optinlibrary.helpers.PreferenceHelper;
import ca.zenvazo.optinlibrary.network.NetworkRequestBuilder;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the listener for its own loading task and as the button callback target for both
 * confirmation dialogs, so all of the load, retry and exit flow runs through this class.
 */
public final class OptInActivity extends AppCompatActivity implements LoadingTask.LoadingTaskListener, OkConfirmationDialog.Callback, ReloadSkipConfirmationDialog.Callback {
	
	private static final String TAG = LogUtils.makeLogTag(OptInActivity.class);

	/**
	 * True once onPageFinished fires for an active task, and false when a load starts or the
	 * reload dialog appears; stopLoadingWebView uses it to choose between dimming the buttons and
	 * asking to reload.
	 */
	private final AtomicBoolean mIsWebViewLoaded = new AtomicBoolean(false);
	/**
	 * Counts reload button clicks and is reset to 0 on a finished page load; at 3 or more the
	 * reload dialog also offers a skip button.
	 */
	private final AtomicInteger mReloadAttempts = new AtomicInteger(0);
	/**
	 * Set through getAndSet when a dialog is shown and cleared by that dialog's callback, so rapid
	 * repeated triggers show only one instance.
	 */
	private final AtomicBoolean mIsShowingOkDialog = new AtomicBoolean(false);
	private final AtomicBoolean mIsShowingReloadDialog = new AtomicBoolean(false);

	private OptInConfig mOptInConfig;
	private OptInConfig.LanguageCode mCurrentLanguageCode;
	
	private TextView mLanguageToggleButton;
	private Button mOptInButton;
	private Button mOptOutButton;
	private WebView mWebView;
	private ProgressBar mWebViewProgressBar;

	/**
	 * Null after stopLoadingWebView; onPageFinished only counts a page as loaded while this is
	 * non-null.
	 */
	private LoadingTask mWebViewLoadingTask;
	/**
	 * Replaced on each onTaskStarted run, which waits on it until onPageFinished counts it down.
	 */
	private CountDownLatch mWebViewLoadingCountdownLatch;
	
	private final BroadcastReceiver mNetworkConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			LogUtils.LOGD(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
			// Losing the connection stops the load, which dims the buttons or shows the reload
			// dialog. Regaining it re-enables the buttons only if the page had already loaded;
			// otherwise the reload dialog handles recovery.
			final boolean haveNetworkConnection = NetworkUtils.haveNetworkConnection(context);
			if (!haveNetworkConnection) {
				stopLoadingWebView();
			} else {
				if (mIsWebViewLoaded.get()) {
					toggleButtonState(true);
				}
			}
		}
	};
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optin);
		// Order matters: initView and updateView both read mOptInConfig, and updateView styles
		// buttons that initView looks up. A missing config or a bad language code closes the
		// screen as NOT_APPROPRIATE.
		try {
			initConfig();
			initView();
			updateView();
		} catch (final InvalidConfigurationException | InvalidLanguageCodeException e) {
			LogUtils.LOGD(TAG, e.getMessage(), e);
			finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
		}
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
		// Paired with the registration in onStart. Stopping the load here means an unfinished page
		// brings up the reload dialog.
		unregisterReceiver(mNetworkConnectivityReceiver);
		stopLoadingWebView();
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		registerReceiver(mNetworkConnectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	protected final void onDestroy() {
		LogUtils.LOGD(TAG, "onDestroy() called");
		super.onDestroy();
		// mWebView is still null when initConfig failed in onCreate before initView ran.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
	}
	
	/**
	 * Back presses are ignored, so the screen closes only through finishWithResult (opt-in,
	 * opt-out, skip or a failure).
	 */
	@Override
	public final void onBackPressed() {
		// no-op
	}
	
	private void initConfig() throws InvalidConfigurationException {
		Bundle bundle = getIntent().getExtras();
		// Both a missing extras bundle and a missing "OptInActivity.OPTIN_CONFIG" entry throw, and
		// onCreate turns either into a NOT_APPROPRIATE result.
		if (bundle == null) {
			throw new InvalidConfigurationException("onCreate: Failed to find config in activity intent.");
		}
		mOptInConfig = (OptInConfig) bundle.get("OptInActivity.OPTIN_CONFIG");
		if (mOptInConfig == null) {
			throw new InvalidConfigurationException("onCreate: Config is null");
		}
		mCurrentLanguageCode = mOptInConfig.getDefaultLanguageCode();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		LogUtils.LOGD(TAG, "initView() called");
	    findViewById(android.R.id.content).setBackgroundColor(mOptInConfig.getWindowBackgroundColor());
		Toolbar optInToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (optInToolbar != null) {
			setSupportActionBar(optInToolbar);
			ActionBar optInActionBar = getSupportActionBar();
			if (optInActionBar != null) {
				View headerView = optInToolbar.findViewById(R.id.layout_actionbar);
				headerView.setBackgroundColor(mOptInConfig.getToolbarBackgroundColor());
				ImageView logoImageView = (ImageView) headerView.findViewById(R.id.img_logo);
				logoImageView.setImageDrawable(getResources().getDrawable(mOptInConfig.getToolbarLogoResourceId()));
				// Context.getDrawable(int) is only available from API 21; older versions go
				// through Resources.
				if (Build.VERSION.SDK_INT >= 21) {
                    logoImageView.setImageDrawable(getDrawable(mOptInConfig.getToolbarLogoResourceId()));
                } else {
                    logoImageView.setImageDrawable(getResources().getDrawable(mOptInConfig.getToolbarLogoResourceId()));
                }
				mLanguageToggleButton = (TextView) headerView.findViewById(R.id.btn_language);
				mLanguageToggleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						try {
							// Flips between the two languages, with any code other than FRENCH
							// switching to FRENCH. updateView then relabels everything and
							// refetches the terms in the new language; a bad code is only logged
							// and the screen stays as it was.
							switch (mCurrentLanguageCode) {
								case FRENCH:
									mCurrentLanguageCode = OptInConfig.LanguageCode.ENGLISH;
									break;
								case ENGLISH:
								default:
									mCurrentLanguageCode = OptInConfig.LanguageCode.FRENCH;
									break;
							}
							updateView();
						} catch (InvalidLanguageCodeException e) {
							LogUtils.LOGE(TAG, "mLanguageToggleButton clicked: " + e.getMessage(), e);
						}
					}
				});
				// Hides the default title so the custom header layout with the logo and language
				// button is shown instead.
				optInActionBar.setDisplayShowTitleEnabled(false);
				optInActionBar.setDisplayHomeAsUpEnabled(false);
				optInActionBar.setDisplayShowCustomEnabled(true);
			}
		}
		// Initialize buttons
		View buttonLayout = findViewById(R.id.buttons_layout);
		mOptInButton = (Button) buttonLayout.findViewById(R.id.btn_optin);
		mOptOutButton = (Button) buttonLayout.findViewById(R.id.btn_optout);

		// Initialize webview
		mWebViewProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		// MULTIPLY tints the spinner's indeterminate drawable with the toolbar color.
		mWebViewProgressBar.getIndeterminateDrawable().setColorFilter(mOptInConfig.getToolbarBackgroundColor(), PorterDuff.Mode.MULTIPLY);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebViewSettings = mWebView.getSettings();
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebViewSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public final void onPageFinished(WebView view, String url) {
				LogUtils.LOGD(TAG, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
				super.onPageFinished(view, url);
				// A page finishing after stopLoadingWebView has cleared the task is not counted as
				// loaded.
				if (mWebViewLoadingTask != null) {
					// ensure we have accurate information on loading status
					// incase onTaskFinished doesn't get called
					mIsWebViewLoaded.set(true);
					// A successful load resets the counter, so a later skip option needs three
					// fresh reloads.
					mReloadAttempts.set(0);
					// if onTaskStarted() is waiting for the page, unblock the task
					// to continue
					if (mWebViewLoadingCountdownLatch != null) {
						mWebViewLoadingCountdownLatch.countDown();
					}
				}
			}
			// The String-based overload serves older platforms and the WebResourceRequest overload
			// below serves API 23 and up; both treat any error as a stopped load.
			@Override
			public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				stopLoadingWebView();
			}
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				LogUtils.LOGE(TAG, "onReceivedError() called with: view = [" + view + "], request = [" + request + "], errorCode = [" + error.getErrorCode() + ", reason = [" + error.getDescription() + "]");
				super.onReceivedError(view, request, error);
				stopLoadingWebView();
			}
			// Both overloads send link taps to an external ACTION_VIEW activity; returning true
			// keeps the WebView on the terms page.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				launchUrl(view.getContext(), request.getUrl());
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				launchUrl(webView.getContext(), Uri.parse(url));
				return true;
			}

			private void launchUrl(Context context, Uri url){
				Log.i(TAG, "Opening URL In Browser: " + url);
				context.startActivity(new Intent(Intent.ACTION_VIEW, url));
			}
		});
	}

	/**
	 * Runs at start and on every language toggle. It restyles the screen, rebinds the button
	 * listeners and always ends by starting a new load, so each toggle refetches the terms.
	 */
	private synchronized void updateView() throws InvalidLanguageCodeException {
		LogUtils.LOGD(TAG, "updateView() called");
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(mOptInConfig.getStatusbarBackgroundColor());
		} else {
			LogUtils.LOGW(TAG, "updateView() called :: Statusbar color updating not supported for this version (" + Build.VERSION.SDK_INT + ")");
		}
		ViewUtils.applyPressedState(mLanguageToggleButton, mOptInConfig.getToolbarBackgroundColor());
		mLanguageToggleButton.setTextColor(mOptInConfig.getToolbarTextColor());
		// The toggle is labelled with the language it would switch to, not the current one.
		OptInConfig.LanguageCode inverseLanguageCode = (mCurrentLanguageCode == OptInConfig.LanguageCode.ENGLISH ? OptInConfig.LanguageCode.FRENCH : OptInConfig.LanguageCode.ENGLISH);
		mLanguageToggleButton.setText(inverseLanguageCode.toString().toUpperCase());
		ViewUtils.applyPressedState(mOptInButton, mOptInConfig.getOptInBackgroundColor());
		mOptInButton.setTextColor(mOptInConfig.getOptInTextColor());
		// Labels from the config are rendered as HTML markup.
		mOptInButton.setText(Html.fromHtml(mOptInConfig.getOptInLabel(mCurrentLanguageCode)));
		mOptInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performOptIn();
			}
		});
		ViewUtils.applyPressedState(mOptOutButton, mOptInConfig.getOptOutBackgroundColor());
		mOptOutButton.setTextColor(mOptInConfig.getOptOutTextColor());
		mOptOutButton.setText(Html.fromHtml(mOptInConfig.getOptOutLabel(mCurrentLanguageCode)));
		mOptOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performOptOut();
			}
		});
		startLoadingWebView();
	}

	private synchronized void startLoadingWebView() {
		LogUtils.LOGD(TAG, "startLoadingWebView() called");
		// The 30000 ms value goes to LoadingTask along with this activity as the listener, so the
		// onTask callbacks below drive the whole load.
		mWebViewLoadingTask = LoadingTask.execute(getApplication(), 30000L, this);
	}

	private synchronized void stopLoadingWebView() {
		LogUtils.LOGD(TAG, "stopLoadingWebView() called");
		// Posted to the UI thread because this is reached from the connectivity receiver, WebView
		// callbacks and task callbacks. A loaded page stays visible with its buttons disabled; an
		// unloaded one leads to the reload prompt.
		HandlerHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mWebViewLoadingTask != null) {
					mWebViewLoadingTask.cancel(true);
				}
				mWebViewLoadingTask = null;
				if (mIsWebViewLoaded.get()) {
					toggleButtonState(false);
				} else {
					showReloadSkipDialog();
				}
			}
		});
	}

	private synchronized void toggleLoadingState(final boolean isLoading) {
		LogUtils.LOGD(TAG, "toggleLoadingState() called with: isLoading = [" + isLoading + "]");
		HandlerHelper.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The spinner and the WebView are never visible at the same time.
				mWebViewProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
				mWebView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
			}
		});
	}

	private synchronized void toggleButtonState(final boolean isEnabled) {
		LogUtils.LOGD(TAG, "toggleButtonState() called with: isEnabled = [" + isEnabled + "]");
		HandlerHelper.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				mOptInButton.setEnabled(isEnabled);
				// Disabled controls are dimmed to half opacity as a visual cue.
				mOptInButton.setAlpha(isEnabled ? 1.0F : 0.5F);
				mOptOutButton.setEnabled(isEnabled);
				mOptOutButton.setAlpha(isEnabled ? 1.0F : 0.5F);
				mLanguageToggleButton.setEnabled(isEnabled);
				mLanguageToggleButton.setAlpha(isEnabled ? 1.0F : 0.5F);
			}
		});
	}

	private synchronized void showReloadSkipDialog() {
		LogUtils.LOGD(TAG, "showReloadSkipDialog() called");
		// getAndSet checks and sets the flag in one step, so a burst of failures shows one dialog.
		// The flag is cleared only by the reload or skip callbacks.
		if (mIsShowingReloadDialog.getAndSet(true)) {
			LogUtils.LOGW(TAG, "Not showing reload/skip dialog :: already visible");
			return;
		}
		mIsWebViewLoaded.set(false);
		toggleLoadingState(true);
		toggleButtonState(false);
		// For example, after 2 reloads skipText stays null and the dialog has only a reload
		// button; after 3 a skip button is added.
		boolean showSkipButton = (mReloadAttempts.get() >= 3);
		String message, reloadText, skipText = null;
		// Any language other than ENGLISH gets the French strings.
		switch (mCurrentLanguageCode) {
			case ENGLISH:
				message = getString(R.string.reload_skip_message_en);
				reloadText = getString(R.string.reload_button_label_en);
				if (showSkipButton) {
					skipText = getString(R.string.skip_button_label_en);
				}
				break;
			default:
				message = getString(R.string.reload_skip_message_fr);
				reloadText = getString(R.string.reload_button_label_fr);
				if (showSkipButton) {
					skipText = getString(R.string.skip_button_label_fr);
				}
				break;
		}
		ReloadSkipConfirmationDialog reloadSkipDialog = ReloadSkipConfirmationDialog.newInstance(message, reloadText, skipText);
		// If the dialog fragment cannot be shown, the screen closes as NOT_APPROPRIATE rather than
		// being left with no way to continue.
		if (!ViewUtils.showDialogFragment(getSupportFragmentManager(), "reload_skip_dialog", reloadSkipDialog)) {
			LogUtils.LOGE(TAG, "Finishing activity: could not show ok dialog.");
			finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
		}
	}

	private synchronized void finishWithResult(final OptIn.DecisionState decisionState) {
		LogUtils.LOGD(TAG, "finishWithResult() called with: decisionState = [" + decisionState + "]");
		// Runs on a background thread; the toggle calls post their view changes to the UI thread.
		// A null mWebView means the views were never built, so that step is skipped.
		HandlerHelper.runOnBackgroundThread(new Runnable() {
			@Override
			public final void run() {
				if (mWebView != null) {
					toggleLoadingState(true);
					toggleButtonState(false);
				}
				Intent data = new Intent();
				data.putExtra("OptInActivity.OPTIN_DECISION", decisionState);
				setResult(OptIn.RESULT_CODE, data);
				finish();
				// NOT_APPROPRIATE only returns the result to the caller; just the two explicit
				// choices are posted remotely.
				if ((decisionState == OptIn.DecisionState.OPTED_IN) || (decisionState == OptIn.DecisionState.OPTED_OUT)) {
					OptIn.getInstance().postDecisionStateToRemote(OptInActivity.this, decisionState);
				}
			}
		});
	}

	@Override
	public final Void onTaskStarted(final LoadingTask task) {
		// Shows the spinner and disables the buttons first, so nothing can be tapped while the
		// page is fetched.
		LogUtils.LOGD(TAG, "onTaskStarted() called with: task = [" + task + "]");
		toggleLoadingState(true);
		toggleButtonState(false);
		mIsWebViewLoaded.set(false);
		boolean haveNetworkConnection = NetworkUtils.haveNetworkConnection(this);
		// With no network the task is cancelled and the error is reported on the UI thread; the
		// isCancelled check below then returns early.
		if (!haveNetworkConnection) {
			task.cancel(true);
			HandlerHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onTaskError(task, new IllegalStateException("No network connection"));
				}
			});
		}
		if (task.isCancelled()) {
			return null;
		}
		// Must exist before loadWebViewContent runs, so that onPageFinished has a latch to count
		// down.
		mWebViewLoadingCountdownLatch = new CountDownLatch(1);
		try {
			// First we try load the terms and conditions using the user's mdn/subId
			String termsAndConditionsUrl = mOptInConfig.getTermsAndConditionsHtmlUrl(mCurrentLanguageCode);
			String msisdn = OptIn.getInstance().getPhoneNumber();
			String subId = PreferenceHelper.getSubId(this);
			// With base URL T and phone number M this builds "T?mdn=M". With no phone number it
			// builds "T?subId=S", and a null subId is appended as the text "null".
			String requestUrl = (termsAndConditionsUrl + "?" + (msisdn != null ? "mdn=" + msisdn : "subId=" + subId));
			String response = fetchTermsAndConditions(requestUrl);
			if (isValidResponse(response)) {
				LogUtils.LOGD(TAG, "onTaskStarted(): Terms and conditions parsed successfully using mdn/subId");
				loadWebViewContent(response);
			} else {
				// If we didn't get a valid response using mdn/subid, use the generic url to try load the T&C
				LogUtils.LOGW(TAG, "onTaskStarted(): Failed to fetch terms and conditions using url = [" + requestUrl + "]");
				// Falls back to the plain URL with no subscriber query.
				response = fetchTermsAndConditions(termsAndConditionsUrl);
				if (isValidResponse(response)) {
					LogUtils.LOGD(TAG, "onTaskStarted(): Terms and conditions parsed successfully");
					loadWebViewContent(response);
				} else {
					// When both attempts fail, the error flows to stopLoadingWebView and on to the
					// reload dialog.
					task.cancel(true);
					onTaskError(task, new IllegalStateException("onTaskStarted(): Terms and conditions fallback response is empty/null"));
				}
			}
		} catch (InvalidLanguageCodeException e) {
			task.cancel(true);
			onTaskError(task, e);
		}
		try {
			// Holds this callback until the page renders. On the error paths above nothing here
			// counts the latch down, so the wait ends only through onPageFinished or an interrupt.
			mWebViewLoadingCountdownLatch.await();
		} catch (InterruptedException e) {
			LogUtils.LOGE(TAG, "Interrupted while waiting for webview to load", e);
		}
		return null;
	}

	/**
	 * Accepts only non-empty text that Gson cannot parse. For example, {"error":1} parses and is
	 * rejected, while anything that throws JsonSyntaxException is accepted as HTML.
	 */
	private boolean isValidResponse(String response) {
		boolean isValid = false;
		if (!TextUtils.isEmpty(response)) {
			try {
				// A response that parses as JSON is treated as an error response rather than
				// the terms and conditions HTML
				new JsonParser().parse(response);
				isValid = false;
			} catch (JsonSyntaxException e) {
				isValid = true;
			}
		}
		return isValid;
	}
	/**
	 * The Volley RequestFuture serves as both the success and error listener. The call blocks the
	 * calling thread for up to getConnectionTimeoutMs; any error, timeout or interrupt returns
	 * null, which isValidResponse rejects.
	 */
	private String fetchTermsAndConditions(String requestUrl) {
		String response = null;
		RequestFuture<String> future = RequestFuture.newFuture();
		NetworkRequestManager.addRequests(new Request[]{NetworkRequestBuilder.getTermsAndConditions(requestUrl, mOptInConfig.getAuthToken(), future, future)});
		try {
			response = future.get(mOptInConfig.getConnectionTimeoutMs(), TimeUnit.MILLISECONDS);
		} catch (ExecutionException | TimeoutException e) {
			LogUtils.LOGE(TAG, "onTaskStarted(): Network error while trying to parse terms and conditions", e);
		} catch (InterruptedException e) {
			LogUtils.LOGE(TAG, "onTaskStarted(): Network call interrupted", e);
		}
		return response;
	}
	private void loadWebViewContent(final String content) {
		HandlerHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stops any load in progress before replacing the content, so a stale page cannot
				// finish over the new one.
				mWebView.stopLoading();
				mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			}
		});
	}
	@Override
	public final void onTaskFinished(LoadingTask task) {
		LogUtils.LOGD(TAG, "onTaskFinished() called with: task = [" + task + "]");
		boolean haveNetworkConnection = NetworkUtils.haveNetworkConnection(this);
		toggleLoadingState(false);
		toggleButtonState(haveNetworkConnection);
		if (!haveNetworkConnection) {
			showReloadSkipDialog();
		}
	}
	@Override
	public final void onTaskError(LoadingTask task, Throwable reason) {
		LogUtils.LOGE(TAG, "onTaskError() called with: task = [" + task + "], reason = [" + reason + "]");
		stopLoadingWebView();
	}
	@Override
	public final void onTaskTimedOut(LoadingTask task) {
		// A timeout goes through the same path as any other failure.
		onTaskError(task, new IllegalStateException("Timed out"));
	}
	@Override
	public final void onOkConfirmationDialogClosed() {
		// Clears the guard so a later opt-out tap can show the dialog again; the screen stays
		// open.
		mIsShowingOkDialog.set(false);
		LogUtils.LOGD(TAG, "onOkConfirmationDialogClosed() called");
	}
	@Override
	public final void onReloadConfirmationButtonClicked() {
		LogUtils.LOGD(TAG, "onReloadConfirmationButtonClicked() called");
		mIsShowingReloadDialog.set(false);
		// For example, the third click brings the count to 3, so the next failure dialog includes
		// skip.
		int reloadAttempts = mReloadAttempts.incrementAndGet();
		LogUtils.LOGD(TAG, "Reload attempts at " + reloadAttempts + " of 3");
		startLoadingWebView();
	}
	@Override
	public final void onSkipConfirmationButtonClicked() {
		LogUtils.LOGD(TAG, "onSkipConfirmationButtonClicked() called");
		mIsShowingReloadDialog.set(false);
		finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
	}
	private synchronized void performOptIn() {
		LogUtils.LOGD(TAG, "performOptIn() called");
		// Opting in needs no confirmation and closes the screen at once.
		finishWithResult(OptIn.DecisionState.OPTED_IN);
	}

	private synchronized void performOptOut() {
		LogUtils.LOGD(TAG, "performOptOut() called");
		// Guarded like the reload dialog, so repeated taps show only one confirmation.
		if (mIsShowingOkDialog.getAndSet(true)) {
			LogUtils.LOGW(TAG, "Not showing ok dialog :: already visible");
			return;
		}
		try {
			String freeOptOutMessage = mOptInConfig.getMessageOnOptOutForFlowTypeFree(mCurrentLanguageCode);
			// Show the opt-out message only if we are in the FREE flow and
			// the config has a non-null free flow message
			if ((mOptInConfig.getFlowType() == OptInConfig.FlowType.FREE) && (freeOptOutMessage != null)) {
				OkConfirmationDialog dialog = OkConfirmationDialog.newInstance(this, null, freeOptOutMessage);
				if (!ViewUtils.showDialogFragment(getSupportFragmentManager(), "optout_ok_dialog", dialog)) {
					LogUtils.LOGE(TAG, "Finishing activity: could not show ok dialog.");
					finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
				}
			} else {
				finishWithResult(OptIn.DecisionState.OPTED_OUT);
			}
		} catch (InvalidLanguageCodeException e) {
			LogUtils.LOGE(TAG, e.getMessage(), e);
			finishWithResult(OptIn.DecisionState.NOT_APPROPRIATE);
		}
	}
}
