/*
 * Holds the status bar background color parsed from the "statusbar" JSON object, and carries it
 * through a Parcel as a single int.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;

import com.google.gson.JsonObject;

final class StatusbarModel implements Parcelable {
    private final int mBackgroundColor;

    StatusbarModel(final JsonObject statusbarJson) throws InvalidConfigurationException {
        try {
            // With null as the fallback, a null result means no usable color was read, and the
            // check below rejects it.
            final Integer backgroundColor = GsonHelper.getAsColorObjectSafe(statusbarJson, "backgroundColor", null);

            if (backgroundColor == null) {
                throw new InvalidConfigurationException("backgroundColor must be a valid hex color format");
            }

            mBackgroundColor = backgroundColor;
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    public final int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes a single int, which the Parcel constructor reads back, so the two methods must
        // stay in step.
        dest.writeInt(this.mBackgroundColor);
    }

    protected StatusbarModel(Parcel in) {
        this.mBackgroundColor = in.readInt();
    }

    public static final Creator<StatusbarModel> CREATOR = new Creator<StatusbarModel>() {
        @Override
        public StatusbarModel createFromParcel(Parcel source) {
            return new StatusbarModel(source);
        }

        @Override
        public StatusbarModel[] newArray(int size) {
            return new StatusbarModel[size];
        }
    };
}
