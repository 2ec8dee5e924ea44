package ca.zenvazo.lib.shared.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.util.AppCompatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A {@link Fragment} handling the request and status callback of permissions requested at
 * runtime.
 * This class works with the {@link RequestCallback}.<p/>
 *
 * <h2>Features</h2>
 * <p/>
 * <ul>
 * <li>Check if the permissions granted.
 * <li>Generate a dialog to request permissions.
 * <li>Have a callback to receive the origin request state.
 * </ul>
 * <p/>
 * <p/>
 * <h2>Instancing</h2>
 * <p/>
 * To get an instance of {@link RuntimePermissionManager} you have to use the factory method {@link
 * #createInstance(Activity, OnManagerReady)}. No matter the Android version, returning an instance
 * of {@link RuntimePermissionManager} is an <strong>asynchronous operation</strong> so please be
 * aware of it when handling the logic. The callback {@link OnManagerReady} reached means that the
 * {@link RuntimePermissionManager} is ready to be consumed.<p/>
 * <p/>
 * <p/>
 * <h2>Request and Callback flow</h2>
 * <p/>
 * The atempt to request and handle permissions follows the Android guidelines to request permissions
 * at runtime; which means based on shouldShowRequestPermissionRationale(), it offers a dialog
 * explaining the needed permission and at the same time keeps the callback's flow healthy and
 * response as expected.<p/>
 * <p/>
 * <p/>
 * Here is the recommended way of using the manager:<p/>
 * <p/>
 * <pre>
 * {@code
 *
 *      <code>
 *          private RuntimePermissionManager mRuntimePermissionManager = null;
 *      </code>
 *
 *      <code>
 *          RuntimePermissionManager.createInstance(this, new OnManagerReady() {
 *                    @Override public void ready(final RuntimePermissionManager manager) {
 *                        mRuntimePermissionManager = manager;
 *                    }
 *             });
 *      </code>
 *
 *      <code>
 *          if(mRuntimePermissionManager.checkPermissions(LOCATION)) {
 *              //TODO: execute your app's task.
 *          } else {
 *              mRuntimePermissionManager.requestUnclearPermission(
 *                      LOCATION,
 *                      "Warning",
 *                      "At least the LOCATION permission is presumably needed to execute the
 *                      app's task.",
 *                      new RequestCallback() {
 *                         @Override public void onRequestPermissionResult(Set<String>
 *                                                                          permissionsResults) {
 *                             if(!permissionsResults.isEmpty()){
 *                                //TODO: if permissionsResults is empty it does not mean all
 *                                permissions have
 *                                been granted.
 *                             } else {
 *                                //TODO: execute your app's task.
 *                             }
 *                         }
 *                      });
 *          }
 *      </code>
 *
 *      <code>
 *          private void onDestroy(){
 *              super.onDestroy();
 *              if(mRuntimePermissionManager != null){
 *                  getFragmentManager().beginTransaction().remove(mRuntimePermissionManager)
 *                  .commit();
 *                  mRuntimePermissionManager= null;
 *               }
 *          }
 *      </code>
 *
 * }
 * </pre>
 */
public class RuntimePermissionManager extends Fragment {

    /**
     * Request permissions callback to be reached when the state has been set.
     */
    public interface RequestCallback {
        /**
         * Indicates the result of the request permission.
         * Return a {@link Set} with the failed permissions if the {@link
         * RuntimePermissionManager} performed as expected.<p/>
         *
         * @param permissionsResults failed permissions.
         */
        @SuppressWarnings("unused")
        void onRequestPermissionResult(final Set<String> permissionsResults);
    }

    /**
     * Gets called when the {@link RuntimePermissionManager} instance is ready to be consumed.
     */
    public interface OnManagerReady {
        /**
         * Gets called when the {@link RuntimePermissionManager} instance is ready to be consumed.
         *
         * @param sManager {@link RuntimePermissionManager}
         */
        void ready(final RuntimePermissionManager sManager);
    }

    /**
     * Callback to be used to notify the completion of the request calling {@link
     * #requestUnclearPermission(String, String, String, RequestCallback)}.
     */
    private RequestCallback requestCallback = null;

    /**
     * Callback to be used to notify the completion of the request calling {@link
     * #createInstance(Activity, OnManagerReady)}.
     */
    private OnManagerReady onManagerReady = null;

    /**
     * Request code generated by the fragment.
     */
    private int requestCode = 0;

    /**
     * Create an instance of {@link RuntimePermissionManager} at time of {@link
     * #onAttach(Context)}
     * has been reached and return it through the {@link OnManagerReady#ready(RuntimePermissionManager)}
     * The method {@link FragmentManager#beginTransaction()} must be called from the UI thread.
     *
     * @param activity             a valid {@link Activity} to attach the {@link
     *                             RuntimePermissionManager} fragment.
     * @param onManagerReadyParam callback to indicate the manager is ready. It does not indicate
     *                             permissions are granted.
     * @return an instance of {@link RuntimePermissionManager}.
     */
    public static RuntimePermissionManager createInstance(final Activity activity,
                                                          final OnManagerReady onManagerReadyParam) {
        // The returned instance is not usable right away. The Activity only exists after the
        // fragment transaction runs and onAttach fires, and that point is signalled through
        // onManagerReady.
        final RuntimePermissionManager sManager = new RuntimePermissionManager();
        sManager.onManagerReady = onManagerReadyParam;
        // commit() is asynchronous, and a random UUID tag keeps several managers added to the same
        // Activity from sharing a tag.
        activity.getFragmentManager().beginTransaction()
                .add(sManager, UUID.randomUUID().toString()).commit();
        return sManager;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(final Context context) {
        // This overload is only called by the framework on API 23 and later. The Activity overload
        // handles earlier versions.
        super.onAttach(context);

        onAttachToContext(context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Code executed when the fragment gets attached to a {@link Context}
     */
    private void onAttachToContext(@SuppressWarnings("UnusedParameters") final Context context) {
        // Clearing the callback after the first call makes ready fire at most once, even if the
        // fragment is attached again.
        if (onManagerReady != null) {
            onManagerReady.ready(this);
            onManagerReady = null;
        }
    }
    /**
     * Receive the permissions request's result.<p/>
     *
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(final int requestCodeParam, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCodeParam, permissions, grantResults);
        // Ignores results for other request codes. After a reset the code is 0, which
        // generateRequestCode never produces, so stale results are dropped.
        if (requestCode == requestCodeParam) {
            // An empty result array, as Android delivers when the request is interrupted, is
            // reported to the callback as null, not as an empty set.
            if (grantResults.length == 0) {
                sendResultWithCallback(null);
            } else {
                final Set<String> deniedPermissions = AppCompatUtil.createSet();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Assumes permissions and grantResults are parallel arrays of equal
                        // length.
                        deniedPermissions.add(permissions[i]);
                    }
                }

                // Calls the callback and resets the manager, so a second result for the same code
                // is ignored.
                sendResultWithCallback(deniedPermissions);
            }
        }
    }

    /**
     * Check if a {@link List} of permissions have been granted.
     *
     * @param permissions that will be checked to know if the permission has been granted or not.
     * @return true if the permission has been granted or false if it has not.
     * @throws ActivityNotReadyException that {@link RuntimePermissionManager} has not yet reached the
     *                                   {@link #onAttach(Context)} state called.
     */
    @SuppressWarnings("unused")
    public boolean checkPermissions(final String... permissions) throws ActivityNotReadyException {
        // Below API 23 permissions are granted at install time, so this always returns true
        // without needing an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // An empty or null list counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        // Throws ActivityNotReadyException if called before attach.
        final List<String> permissionsList = getPermissionsToGrant(permissions);

        return permissionsList.isEmpty();
    }

    /**
     * Method to request a single permission. The request will always check for the
     * current state of the permission. If it is not granted then it will ask for the permission
     * unless shouldShowRequestPermissionRationale() is True. If it is true an AlertDialog will be
     * present to describe the permission needed.<p/>
     *
     * @param permission     the permission that will be checked and requested.
     * @param title          The AlertDialog's title in case the permission needs some more
     *                       explanation.
     * @param message        A message to inform the user about the permission needed.
     * @param requestCallbackParam The callback to send the response of the request to the task in
     *                       cause.
     * @throws ActivityNotReadyException {@link RuntimePermissionManager} has not yet reached the
     *                                  {@link #onAttach(Context)} state called.
     */
    @SuppressWarnings("unused")
    public void requestUnclearPermission(final String permission, final String title,
                                  final String message,
                                  final RequestCallback requestCallbackParam)
            throws ActivityNotReadyException, BMNullArgumentException {

        // Arguments are validated before any state changes, so a rejected call leaves any earlier
        // callback in place.
        if (requestCallbackParam == null) {
            throw new BMNullArgumentException("The \'requestCallback\' param is mandatory");
        }

        if (TextUtils.isEmpty(permission)) {
            throw new BMNullArgumentException("At least one valid \'permission\' is mandatory");
        }

        // Only one pending request is tracked. A new call replaces the callback of any request
        // still in flight.
        requestCallback = requestCallbackParam;

        // The granted path reports an empty set right away and resets the manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkPermissions(permission)) {
            sendAllGrantedResultWithCallback();
        } else {

            // When a rationale is shown, the permission is not requested again. The dialog reports
            // the denied set, and neither button triggers a request.
            if (shouldShowRequestPermissionRationale(permission)) {
                final Set<String> deniedPermissions = new HashSet<>();
                // Checks again so the denied set stays accurate even if the permission was granted
                // in the meantime.
                if (!AppCompatUtil.checkPermission(getActivity(), permission)) {
                    deniedPermissions.add(permission);
                }

                // This path never calls resetManagerStatus, so requestCallback stays set after the
                // dialog.
                showInfoDialog(title, message, requestCallbackParam, deniedPermissions);
            } else {
                // A fresh code for each request lets onRequestPermissionsResult match only the
                // latest request.
                requestCode = generateRequestCode();
                requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }

    /**
     * Shows the rationale dialog, offering to continue or to open the app settings.
     */
    private void showInfoDialog(String title, String message, final RequestCallback requestCallback, final Set<String> deniedPermissions) {
        // The dialog cannot be cancelled, so the callback is always reached through one of the two
        // buttons.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.bmlib_common_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // This is the callback passed as a parameter, not the field, so a
                                // reset in between does not stop the report.
                                if (requestCallback != null) {
                                    requestCallback.onRequestPermissionResult(deniedPermissions);
                                }
                            }
                        }
                )
                .setNegativeButton(
                        R.string.bmlib_common_settings,
                        new DialogInterface.OnClickListener() {
                            // The callback gets the denied set before the settings screen opens.
                            // Any change the user makes in settings is not reported back.
                            public void onClick(DialogInterface dialog, int id) {
                                if (requestCallback != null) {
                                    requestCallback.onRequestPermissionResult(deniedPermissions);
                                }

                                Intent appSettingsIntent = new Intent();
                                appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Needs getActivity() to be non-null when tapped; a detached
                                // fragment would throw here.
                                appSettingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivity(appSettingsIntent);
                            }
                        })
                .create()
                .show();
    }

    /**
     * Find the permissions to be granted based on the state of the permissions.<p/>
     *
     * @param permissions that will be checked
     * @return the set of permissions that has not been granted.
     * @throws ActivityNotReadyException {@link RuntimePermissionManager} has not yet reached the
     *                                   {@link #onAttach(Context)} state called.
     */
    private List<String> getPermissionsToGrant(final String... permissions)
            throws ActivityNotReadyException {
        final Activity activity = getActivity();

        if (activity == null) {
            throw new ActivityNotReadyException();
        }

        // Keeps input order; duplicates in the input stay duplicated.
        final List<String> permissionList = new ArrayList<>(permissions.length);

        for (final String permission : permissions) {
            if (!AppCompatUtil.checkPermission(activity, permission)) {
                permissionList.add(permission);
            }
        }

        return permissionList;
    }

    /**
     * Generates a request code different from 0.
     *
     * @return the request code generated.
     */
    private int generateRequestCode() {
        // Range 1 to 32000, never 0, which marks "no pending request". Math.random() is in [0,1),
        // so (int)(r*32000) is 0..31999, and adding 1 gives 1..32000.
        return ((int) (Math.random() * 32000)) + 1;
    }

    /**
     * Send the result of granted permissions with the callback of type {@link RequestCallback}.
     */
    private void sendAllGrantedResultWithCallback() {
        // An empty set means every permission was granted.
        sendResultWithCallback(AppCompatUtil.<String>createSet());
    }

    /**
     * Send the result of permissions with the callback of type {@link RequestCallback} and reset the
     * status of the manager to make it work again.
     *
     * @param deniedPermissions failed permissions.
     */
    private void sendResultWithCallback(final Set<String> deniedPermissions) {
        final RequestCallback callback = requestCallback;

        // The reset runs before the callback, so a callback that starts a new request keeps its
        // new state.
        resetManagerStatus();

        //noinspection ConstantConditions
        callback.onRequestPermissionResult(deniedPermissions);
    }

    /**
     * Reset the manager status for further calls. This without removing this fragment from the
     * activity.
     */
    private void resetManagerStatus() {
        requestCallback = null;
        onManagerReady = null;
        requestCode = 0;
    }
}
