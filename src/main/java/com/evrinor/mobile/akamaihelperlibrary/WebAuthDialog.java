/*
 * Shows a web view in a dialog that runs either a login or a logout flow. Subclasses supply the
 * brand color, the URL exception list, the timeout and the result handlers through abstract hooks.
 * onCreateDialog sets up the window and web view, wipes web storage, then branches on isLogin.
 * Login exposes a JavaScript bridge named "androidInterface" whose callbacks pull credentials and
 * report through onUserLoggedIn, onError or onCancelled. Logout forces a logout, clears the cookie
 * and refetches credentials under a timeout timer, reporting through onUserLoggedOut or onError.
 * Every finishing path ends in teardown, which posts the dismissal to the web view's thread.
 */
package com.evrinor.mobile.akamaihelperlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrinor.mobile.akamaihelperlibrary.data.AuthenticationData;
import com.evrinor.mobile.akamaihelperlibrary.net.AkamaiCookieManager;
import com.evrinor.mobile.akamaihelperlibrary.tasks.AkamaiCallbackListener;
import com.evrinor.mobile.akamaihelperlibrary.tasks.JsonTaskListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import mobile.evrinor.com.akamaihelperlibrary.R;

import org.json.JSONObject;

/**
 * Silences the lint warning for the setJavaScriptEnabled(true) call below; the login page calls
 * back through a JavaScript bridge, so JavaScript has to stay on.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebAuthDialog extends DialogFragment {

    /** The TAG for this Class **/
    private static final String TAG = WebAuthDialog.class.getSimpleName();

    // -- variables ------------------------------------------------------------------------------

    // -- view variables

    private ColorableProgressBar mProgress;
    /**
     * Both views are assigned in onCreateDialog and nulled in onDestroy, so callbacks that may run
     * later copy them into locals and null-check them before touching the UI.
     */
    private WebView mWebView;

    // -- references and time

    protected WeakReference<Activity> mActivity;

    // -- abstracts ------------------------------------------------------------------------------

    protected abstract boolean isLogin(Context context);
    /**
     * Used only to tint the progress bar when the dialog is built.
     */
    protected abstract int getBrandColor(Context context);
    protected abstract List<String> getWebAuthExceptions(Context context);
    /**
     * Called with the server's availability list during login but with null during logout, so
     * implementations must accept a null argument.
     */
    protected abstract String[] getKnownResourceCodes(List<Pair<String, Boolean>> resourceAccessCodeAvailability);
    /**
     * One value serves as the credential and logout request timeout, the delay of the logout
     * safety timer, and the window in which userExit waits for a pending credential reply.
     */
    protected abstract int getRequestTimeoutMillis();

    /**
     * For credential failures the code is the init JSON as text, or the literal string "null" when
     * init is null.
     */
    protected abstract void onError(String code, String message);
    protected abstract void onCancelled();
    protected abstract void onUserLoggedIn(AuthenticationData authResponse, JSONObject init, JSONObject identity, List<JSONObject> resourceAccess, String ai, String az);
    protected abstract void onUserLoggedOut();

    protected abstract AkamaiHelper getAkamaiHelperInstance();
    /**
     * Called inside onCreateDialog before the bridge is registered and the login URL is loaded.
     */
    protected abstract void onLoginAttempt();
    /**
     * Called inside onCreateDialog before the dialog is made non-cancellable and the logout
     * request starts.
     */
    protected abstract void onLogoutAttempt();

    // === LIFE CYCLE ==============================================================================

    // === CTOR

    public WebAuthDialog() { super(); }

    // === INTERNAL LIFE CYCLE =====================================================================

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Held weakly so the dialog does not keep a finished activity alive.
        mActivity = new WeakReference<>(activity);
    }

    @Override public void onDetach() {
        super.onDetach();
        mActivity.clear();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Nulling the views lets page and bridge callbacks that arrive late see that they are gone
        // and skip their view work.
        mWebView = null;
        mProgress = null;
    }

    // -- internal ---------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AuthenticationDialog);
    }

    /**
     * Fragment dialog creation method; builds the web auth views and starts the login or logout flow.
     */
    @Override
    @SuppressLint("AddJavascriptInterface")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflated with no parent because the dialog window, not a view group, hosts the layout
        // once setContentView runs.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_webauth, null);
        mProgress = (ColorableProgressBar) rootView.findViewById(R.id.progress);
        mWebView = (WebView) rootView.findViewById(R.id.webview);

        // prepare views
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mProgress.setColor(getBrandColor(mProgress.getContext()));
        // The loader stays up until the first page finishes and showWebView swaps it out.
        showLoader();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Together with multiple-window support, this makes pages that open popups go through
        // onCreateWindow below.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        // On API 21 and later, mixed content is blocked and third-party cookies are accepted for
        // the auth pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                // Supplies a fresh, detached web view for each popup request; the transport hands
                // it back to the page, and sendToTarget completes the handshake. Returning true
                // tells the WebView a window was provided.
                WebView newWebView = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                for (String exception : getWebAuthExceptions(view.getContext())) {
                    // using contains because of the prefix / suffix that might occur on the current page url
                    if (url.toLowerCase().contains(stripUrlPrefix(exception))) {
                        return false;
                    }
                }

                // otherwise take off into a different app / browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                Activity activity = getActivity();
                if (activity != null) {
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "No activity found to view URL: " + url);
                    }
                }

                if (view != null) {
                    view.stopLoading();
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Local copies guard against onDestroy nulling the fields while a page is still
                // loading.
                final WebView webView = mWebView;
                final ColorableProgressBar progressBar = mProgress;
                if (webView != null && progressBar !=null) {
                    Log.d(TAG, "Starting page: "+url);
                    showLoader();
                }
            }

            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                final WebView webView = mWebView;
                final ColorableProgressBar progressBar = mProgress;
                if (webView != null && progressBar != null) {
                    Log.d(TAG, "Page finished: "+url);
                    // Reveals the page only after it has loaded; each new page start hides it
                    // again behind the loader.
                    showWebView();
                }
            }
        });

        // An IllegalStateException here is only logged, and the dialog is still returned with its
        // content view.
        try {
            // Clear web storage before every login or logout attempt
            Log.w(TAG, "Clearing all WebStorage data (BAUTH issue with remembering login info).");
            // Runs before every attempt, so login details stored by an earlier session are not
            // reused.
            WebStorage.getInstance().deleteAllData();

            // perform login or logout appropriately
            if (isLogin(mWebView.getContext())) {
                onLoginAttempt();

                mWebView.addJavascriptInterface(new AkamaiHelper.BmAuthAndroidInterface(
                        new AkamaiHelper.AuthenticationCallbacks() {
                            // first.first records that the server reported authentication,
                            // first.second the time of that in milliseconds, and second that a
                            // credential reply, success or failure, has arrived.
                            private final Pair<Pair<AtomicBoolean, AtomicLong>, AtomicBoolean> mUserAuthState = new Pair<>(
                                    new Pair<>(new AtomicBoolean(false), new AtomicLong(0L)),
                                    new AtomicBoolean(false)
                            );
                            // Set by userExit so a credential reply that arrives afterwards still
                            // tears the dialog down.
                            private final AtomicBoolean mExitHasBeenCalled = new AtomicBoolean(false);

                            @Override public void userAuthenticated(final AuthenticationData serverResponse, final boolean shouldExit) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Flushing writes the session cookies the page just set to
                                    // storage before credentials are pulled.
                                    CookieManager.getInstance().flush();
                                }

                                if (shouldExit) { showLoader(); }

                                // An unauthenticated response does nothing here; the dialog waits
                                // for a later userExit or error call from the page.
                                if (serverResponse.isAuthenticated()) {
                                    mUserAuthState.first.first.set(true);
                                    mUserAuthState.first.second.set(System.currentTimeMillis());
                                    getAkamaiHelperInstance().pullAkamaiCredentials(
                                            getRequestTimeoutMillis(),
                                            new AkamaiCallbackListener() {

                                                @Override public void onAkamaiSuccess(JSONObject init, JSONObject identity, List<JSONObject> resourceAccess) {
                                                    // Marked before reporting, so a userExit that
                                                    // arrives after this reply cancels and tears down at
                                                    // once instead of waiting.
                                                    mUserAuthState.second.set(true);
                                                    onUserLoggedIn(serverResponse, init, identity, resourceAccess, getAi(), getAz());
                                                    // Closes only if the page asked to exit, either with
                                                    // this authentication call or earlier through
                                                    // userExit; otherwise the dialog stays open.
                                                    if (shouldExit || mExitHasBeenCalled.get()) { teardown(); }
                                                }

                                                @Override public void onAkamaiFailure(JSONObject init, String failedResponse) {
                                                    mUserAuthState.second.set(true);
                                                    onError(init != null ? init.toString() : "null", failedResponse);
                                                    if (shouldExit || mExitHasBeenCalled.get()) { teardown(); }
                                                }
                                            },
                                            getKnownResourceCodes(serverResponse.getResourceAccessCodeAvailability())
                                    );
                                }
                            }

                            @Override public void userExit() {
                                mExitHasBeenCalled.set(true);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    CookieManager.getInstance().flush();
                                }

                                // Cancels when the user never authenticated, when the credential
                                // reply has arrived, or when the timeout has passed since
                                // authentication; otherwise it keeps the loader up and leaves
                                // teardown to the reply handler. Example: authenticated at 1000 ms
                                // with a 5000 ms timeout, an exit at 4000 ms with no reply waits,
                                // while an exit at 7000 ms cancels.
                                if (!mUserAuthState.first.first.get() || (
                                        mUserAuthState.first.first.get() && (
                                                mUserAuthState.second.get() ||
                                                        System.currentTimeMillis() > (
                                                                mUserAuthState.first.second.get() + getRequestTimeoutMillis()
                                                        )
                                        )
                                )) {
                                    onCancelled();
                                    teardown();
                                } else {
                                    showLoader();
                                }
                            }

                            @Override public void error(String code, String message, boolean shouldExit) {
                                onError(code, message);
                                // The error is always reported, but the dialog closes only when
                                // the page asks for it.
                                if (shouldExit) { teardown(); }
                            }
                        }
                ), "androidInterface");
                // The bridge is registered before the first load, so the login page can reach it
                // from the start.
                mWebView.loadUrl(getAkamaiHelperInstance().getLoginUrl());
            } else {
                onLogoutAttempt();
                // Back press and outside touch are disabled during logout; the timer below turns
                // them back on.
                setCancelable(false);
                // Safety net: if the logout chain has not finished within the timeout, it restores
                // cancelability and tears down anyway. Both credential outcomes cancel it.
                final Timer timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimerTask() {
                    @Override public void run() {
                        try {
                            setCancelable(true);
                            teardown();
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to terminate WebAuthDialog logout.");
                        }
                    }
                }, getRequestTimeoutMillis());
                // A failed logout is logged and then handled like a success, so the cookie is
                // cleared and credentials are refreshed in both cases.
                getAkamaiHelperInstance().forceLogout(getRequestTimeoutMillis(), new JsonTaskListener() {
                    @Override public void onSuccess(JSONObject responseData, String rawResponse) {
                        syncAuthInfo();
                    }

                    @Override public void onFailure(String failedResponse) {
                        Log.w(TAG, "Encountered error during logout; continuing: "+failedResponse);
                        syncAuthInfo();
                    }

                    private void syncAuthInfo() {
                        // The Boolean result of clearing the cookie is ignored; the refresh below
                        // runs whatever it reports.
                        AkamaiCookieManager.getInstance().clearAkamaiCookie(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    CookieManager.getInstance().flush();
                                }

                                // Credentials are fetched again with null availability, and a
                                // successful fetch is reported as logged out.
                                getAkamaiHelperInstance().pullAkamaiCredentials(
                                        getRequestTimeoutMillis(),
                                        new AkamaiCallbackListener() {

                                            @Override public void onAkamaiSuccess(JSONObject init, JSONObject identity, List<JSONObject> resourceAccess) {
                                                onUserLoggedOut();
                                                // Cancelling the timer stops it from firing teardown
                                                // a second time once the flow has finished.
                                                timeoutTimer.cancel();
                                                teardown();
                                            }

                                            @Override public void onAkamaiFailure(JSONObject init, String failedResponse) {
                                                onError(init != null ? init.toString() : "null", failedResponse);
                                                timeoutTimer.cancel();
                                                teardown();
                                            }
                                        },
                                        getKnownResourceCodes(null)
                                );
                            }
                        });
                    }
                });
            }
        } catch (IllegalStateException e) {
            // todo register and account for error
            Log.e(TAG, "Failed dialog creation: " + e.getMessage());
        }

        // Runs even after a caught exception, so the dialog always gets its views.
        dialog.setContentView(rootView);
        return dialog;
    }

    /**
     * Posts to the web view's thread, so bridge, timer and network callbacks can call it from any
     * thread. It does nothing once the view is gone, and if the view is destroyed between posting
     * and running, the resulting exception is caught and logged.
     */
    protected void showLoader() {
        final WebView webView = mWebView;
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.setVisibility(View.INVISIBLE);
                        mProgress.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // todo register and account for error
                        Log.e(TAG, "Failed to set visibility of views: views are null!");
                    }
                }
            });
        }
    }

    /**
     * The reverse of showLoader, posted and guarded in the same way.
     */
    protected void showWebView() {
        final WebView webView = mWebView;
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.setVisibility(View.VISIBLE);
                        mProgress.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        // todo register and account for error
                        Log.e(TAG, "Failed to set visibility of views: views are null!");
                    }
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onCancelled();
    }

    // === PUBLIC ==================================================================================

    protected void teardownInternal() {
        // async; teardown may be called from any thread, so the clean-up is posted to the web view
        final WebView webView = mWebView;
        // If the view is already gone, teardown does nothing. Otherwise the loader is shown, the
        // dialog dismissed, loading stopped, and the bridge removed so the page can no longer call
        // in.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override public void run() {
                    try {
                        showLoader();
                        WebAuthDialog.this.dismiss();
                        mWebView.stopLoading();
                        mWebView.removeJavascriptInterface("androidInterface");
                    } catch (Exception e) {
                        // todo register and account for error
                        Log.e(TAG, "Error occurred which trying to dismiss the WebAuthDialog during teardown: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Every finishing path in this class calls this method, so a subclass that overrides it can
     * add its own clean-up step around teardownInternal.
     */
    protected void teardown() {
        teardownInternal();
    }

    private static String stripUrlPrefix(String string) {
        String newString = string.replace("http://", "");
        newString = newString.replace("http:// www.", "");
        newString = newString.replace("https://", "");
        newString = newString.replace("https:// www.", "");
        newString = newString.replace("www.", "");

        return newString;
    }
}
