/*
 * Collects a profile name and a checkbox choice, then submits them through
 * UserDALClient.addProfile and waits for the reply. While the request runs, the form layout is
 * hidden and a loading layout is shown. A failure restores the form with an error message, and a
 * response dismisses the dialog. The view fields are shared between onCreateView, the request
 * callbacks and onDestroyView, which clears them so late callbacks can tell the view is gone.
 */
package ca.zenvazo.mobile.tvecore.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.managers.authentication.UserDALClient;
import ca.zenvazo.mobile.tvecore.utils.LogUtils;
import ca.zenvazo.spacego.R;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class AddProfileDialog extends CustomDialogFragment {

    private final String TAG = LogUtils.makeLogTag(getClass());

    /**
     * These views are kept in fields so the accept handler and the request callbacks can reach
     * them after onCreateView returns. onDestroyView sets them back to null.
     */
    private View mPrimaryLayout;
    private View mLoadingLayout;
    private TextView mMessage;
    private EditText mProfileNameEditText;
    private CheckBox mProfileSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the normal dialog style with the ProgressDialog theme, the same theme
        // CustomProgressDialog applies.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ProgressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_add_profile, container, false);
        // The title view is looked up with an id from the Firebase library's R class, not the
        // app's own R.
        TextView tvTitle = (TextView) v.findViewById(com.google.firebase.R.id.title);
        mMessage = (TextView) v.findViewById(R.id.message);
        Button accept = (Button) v.findViewById(R.id.accept);
        Button cancel = (Button) v.findViewById(R.id.cancel);
        mProfileSwitch = (CheckBox) v.findViewById(R.id.profile_switch_profiles);
        mPrimaryLayout = v.findViewById(R.id.primary_layout);
        mLoadingLayout = v.findViewById(R.id.loading_layout);
        mProfileNameEditText = (EditText)v.findViewById(R.id.profile_entry);
        tvTitle.setText(getTitle());
        mMessage.setText(getMessage());
        accept.setText(R.string.submit);
        cancel.setText(R.string.cancel);

        if (hasCloseButton()) {
            ImageView close = (ImageView) v.findViewById(R.id.iv_close);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The form is swapped for the loading layout before the request starts. It
                    // stays hidden until onFailure restores it or onResponse dismisses the dialog.
                    mPrimaryLayout.setVisibility(View.INVISIBLE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    // The name is held in a final local so both callback methods can log the same
                    // value that was sent.
                    final String profileName = mProfileNameEditText.getText().toString();
                    // The checkbox state is sent along with the name. The OkHttp Callback receives
                    // either onFailure or onResponse when the request ends.
                    UserDALClient.getInstance().addProfile(profileName, mProfileSwitch.isChecked(), new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            LogUtils.LOGE(TAG, "Failed to add profile: " + profileName);
                            LogUtils.LOGE(TAG, "Reason: " + e.getMessage());
                            // All four views are checked because onDestroyView nulls them. If the
                            // view was torn down while the request was in flight, the failure is
                            // only logged and no UI is touched.
                            if (mPrimaryLayout != null && mLoadingLayout!=null &&
                                    mMessage!=null && mProfileNameEditText != null) {
                                mMessage.setText(R.string.add_profile_error);
                                mMessage.setTextColor(getResources().getColor(R.color.error_red));
                                // Clears the entry and focuses it, so the user can type a new name
                                // and press submit again.
                                mProfileNameEditText.setText("");
                                mProfileNameEditText.requestFocus();
                                mPrimaryLayout.setVisibility(View.VISIBLE);
                                mLoadingLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            LogUtils.LOGD(TAG, "Successfully added profile: " + profileName);
                            // The response is not inspected. Any call here dismisses the dialog,
                            // guarded by the same view-still-alive check as onFailure.
                            if (mPrimaryLayout != null && mLoadingLayout!=null &&
                                    mMessage!=null && mProfileNameEditText != null) {
                                dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "Failed to decode provided profile name: " + e.getMessage());
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the in-flight callbacks detect a destroyed view
        // through their null checks.
        mProfileNameEditText = null;
        mPrimaryLayout = null;
        mLoadingLayout = null;
        mMessage = null;
        mProfileSwitch = null;
    }

    public String getDialogTag() {
        return "AddProfileDialog";
    }

    public String getTitle() {
        return getResources().getString(R.string.add_profile);
    }

    public String getMessage() {
        return getResources().getString(R.string.add_profile_message);
    }

    private boolean hasCloseButton() {
        return false;
    }

    /**
     * Returning true makes CustomDialogFragment allow back presses and outside taps to close the
     * dialog.
     */
    public boolean isCancelable() {
        return true;
    }
}
