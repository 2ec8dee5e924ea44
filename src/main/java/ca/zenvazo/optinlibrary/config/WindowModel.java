/*
 * Parses and carries one window background color. The JSON constructor reads the color stored
 * under the backgroundColor key through GsonHelper. writeToParcel and the Parcel constructor send
 * that single int through a Parcel, so the model can be passed between Android components.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;

import com.google.gson.JsonObject;

/**
 * Holds the window configuration, currently its background color.
 */
final class WindowModel implements Parcelable {

    // ==============================================================================
    // Static Fields
    // ==============================================================================
    private static final String KEY_BACKGROUND_COLOR = "backgroundColor";

    // ==============================================================================
    // Private Fields
    // ==============================================================================
    private final int mBackgroundColor;

    // ==============================================================================
    // Accessor Methods
    // ==============================================================================
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    // ==============================================================================
    // Constructors
    // ==============================================================================

    /**
     * Builds a new WindowModel object from its JSON configuration.
     *
     * @param root the JsonObject that contains the window data
     * @throws InvalidConfigurationException if the background color is missing or invalid
     */
    WindowModel(JsonObject root) throws InvalidConfigurationException {
        try {
            // A null result is treated as a missing or invalid color and rejected below. Because
            // the field is final, construction must fail rather than leave it unset.
            Integer backgroundColor =
                    GsonHelper.getAsColorObjectSafe(root, KEY_BACKGROUND_COLOR, null);
            if (backgroundColor == null) {
                throw new InvalidConfigurationException(
                        KEY_BACKGROUND_COLOR + " must be a valid hex color format");
            }
            mBackgroundColor = backgroundColor;
        } catch (RuntimeException e) {
            // Only runtime errors from reading the JSON are wrapped here.
            // InvalidConfigurationException extends Exception, so the one thrown above passes
            // through this catch unchanged.
            throw new InvalidConfigurationException(e);
        }
    }

    // ==============================================================================
    // Parcelable Implementation
    // ==============================================================================
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read back exactly this one int, in this order.
        dest.writeInt(this.mBackgroundColor);
    }

    protected WindowModel(Parcel in) {
        this.mBackgroundColor = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<WindowModel> CREATOR = new Parcelable.Creator<WindowModel>() {
        @Override
        public WindowModel createFromParcel(Parcel source) {
            return new WindowModel(source);
        }

        @Override
        public WindowModel[] newArray(int size) {
            // The new array's slots are all null until the caller fills them.
            return new WindowModel[size];
        }
    };
}
