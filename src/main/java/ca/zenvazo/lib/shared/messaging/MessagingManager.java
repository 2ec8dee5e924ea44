/*
 * Builds a non-cancelable alert dialog from a DialogMessage and shows it on the UI thread. Both
 * public overloads resolve button text through a Resources object, the locale overload using one
 * configured for the requested language, and then share one private builder method.
 */
package ca.zenvazo.lib.shared.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;

import ca.zenvazo.lib.shared.util.ApplicationUtil;

import java.util.Locale;

public class MessagingManager {
    
    public void showMessage(Context activityContext,
                            DialogMessage message) {
        showMessage(activityContext, activityContext.getResources(), message);
    }
    
    public void showMessage(Context activityContext,
                            Locale locale,
                            DialogMessage message) {
        // The configuration is copied so the activity's own resources keep their locale; only
        // strings are read from the derived context, while the dialog itself still uses the
        // activity context.
        final Configuration configuration = new Configuration(activityContext.getResources().getConfiguration());
        configuration.setLocale(locale);
        final Resources resources = activityContext
                .createConfigurationContext(configuration)
                .getResources();
        showMessage(activityContext, resources, message);
    }
    
    private void showMessage(Context activityContext,
                             Resources resources,
                             DialogMessage message) {
        final DialogInterface.OnClickListener listener = message.getOnClickListener();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext)
                .setCancelable(false);
        
        // A resource id of 0 or below falls back to the library's common OK text; the same
        // listener handles both buttons, so it must tell them apart by its button argument.
        builder.setPositiveButton(resources.getText(message.getPositiveResId() > 0
                                                            ? message.getPositiveResId()
                                                            : R.string.bmlib_common_ok), listener);
        
        if (message.hasNegativeButton()) {
            builder.setNegativeButton(resources.getText(message.getNegativeResId() > 0
                                                                ? message.getNegativeResId()
                                                                : R.string.bmlib_common_cancel), listener);
        }
        
        // Example: message "Upload failed" with code "E42" displays as "Upload failed [E42]"; a
        // null code shows the message alone.
        builder.setMessage(message.getCode() != null
                                   ? String.format("%s [%s]", message.getMessage(), message.getCode())
                                   : message.getMessage());
        
        ApplicationUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }
    
}
