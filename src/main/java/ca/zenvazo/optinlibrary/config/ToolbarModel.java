/*
 * Holds the toolbar colors parsed from the "toolbar" JSON object, plus a logo resource id that
 * OptInConfig sets after parsing. Both colors are required; the logo id stays -1 until
 * setLogoResourceId is called.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;

import com.google.gson.JsonObject;

final class ToolbarModel implements Parcelable {
    /**
     * Not final because it is filled in after construction; -1 matches the unset marker the
     * Builder checks.
     */
    private int mLogoResourceId = -1;
    private final int mBackgroundColor;
    private final int mTextColor;

    ToolbarModel(final JsonObject toolbarJson) throws InvalidConfigurationException {
        try {
            // The background color is checked before the text color, so a config missing both
            // reports the background first.
            final Integer backgroundColor = GsonHelper.getAsColorObjectSafe(toolbarJson, "backgroundColor", null);

            if (backgroundColor == null) {
                throw new InvalidConfigurationException("backgroundColor must be a valid hex color format");
            }

            mBackgroundColor = backgroundColor;

            final Integer textColor = GsonHelper.getAsColorObjectSafe(toolbarJson, "textColor", null);

            if (textColor == null) {
                throw new InvalidConfigurationException("textColor must be a valid hex color format");
            }

            mTextColor = textColor;
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    public final void setLogoResourceId(final int logoResourceId) {
        mLogoResourceId = logoResourceId;
    }

    public final int getLogoResourceId() {
        return mLogoResourceId;
    }

    public final int getBackgroundColor() {
        return mBackgroundColor;
    }

    public final int getTextColor() {
        return mTextColor;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes three ints in this order, logo id first; the Parcel constructor reads them back
        // in the same order.
        dest.writeInt(mLogoResourceId);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTextColor);
    }

    protected ToolbarModel(final Parcel in) {
        mLogoResourceId = in.readInt();
        mBackgroundColor = in.readInt();
        mTextColor = in.readInt();
    }

    public static final Creator<ToolbarModel> CREATOR = new Creator<ToolbarModel>() {
        @Override
        public ToolbarModel createFromParcel(Parcel source) {
            return new ToolbarModel(source);
        }

        @Override
        public ToolbarModel[] newArray(int size) {
            return new ToolbarModel[size];
        }
    };
}
