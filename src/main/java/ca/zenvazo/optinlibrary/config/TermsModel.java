/*
 * Wraps the per-language terms and conditions URLs, read from a termsAndConditions object inside
 * the terms JSON, and returns the one for a requested language. It is parceled as a single nested
 * i18nLanguageModel.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;

import ca.zenvazo.optinlibrary.common.utils.LogUtils;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

final class TermsModel implements Parcelable {

    private static final String TAG = "TermsModel";

    private final i18nLanguageModel mTermsAndConditions;

    TermsModel(final JsonObject termsJson) throws InvalidConfigurationException {
        try {
            // Gson's get returns null for a missing key, and getAsJsonObject throws on a
            // non-object. Either case ends as a RuntimeException that is rewrapped as
            // InvalidConfigurationException.
            mTermsAndConditions = new i18nLanguageModel(termsJson.get("termsAndConditions").getAsJsonObject());
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }

        // Reads each language's value and hands it back through the matching setter. A failed
        // lookup is only logged, so construction still succeeds, with that language left as
        // parsed.
        try {
            String englishTNCUrl = mTermsAndConditions.getValue(OptInConfig.LanguageCode.ENGLISH);
            mTermsAndConditions.setEn(englishTNCUrl);
        } catch (InvalidLanguageCodeException e) {
            LogUtils.LOGE(TAG, "Unable to set terms and conditions url for English");
        }

        try {
            String frenchTNCUrl = mTermsAndConditions.getValue(OptInConfig.LanguageCode.FRENCH);
            mTermsAndConditions.setFr(frenchTNCUrl);
        } catch (InvalidLanguageCodeException e) {
            LogUtils.LOGE(TAG, "Unable to set terms and conditions url for French");
        }
    }

    /**
     * May throw InvalidLanguageCodeException from the model's lookup.
     */
    public final String getTermsAndConditions(final OptInConfig.LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mTermsAndConditions.getValue(languageCode);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mTermsAndConditions, flags);
    }

    protected TermsModel(Parcel in) {
        this.mTermsAndConditions = in.readParcelable(i18nLanguageModel.class.getClassLoader());
    }

    public static final Creator<TermsModel> CREATOR = new Creator<TermsModel>() {
        @Override
        public TermsModel createFromParcel(Parcel source) {
            return new TermsModel(source);
        }

        @Override
        public TermsModel[] newArray(int size) {
            return new TermsModel[size];
        }
    };
}
