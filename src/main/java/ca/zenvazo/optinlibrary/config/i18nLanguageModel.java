package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

/**
 * i18nLanguageModel (i18n is for internationalization) is an object that holds a value that is
 * language-aware. For instance, we can store a translatable string in here.
 * <p>
 * It comes in the form of a JsonObject that contain 2 strings. This JSONObject will look like
 * this:
 *
 *  {
 *      "en": "This title is translated to english",
 *      "fr": "Ce titre est traudit en francais"
 *  }
 *
 * Not only does it stores the translation of the data, it also exposes a method to access the value
 * from a get method using the OptInConfig.LanguageCode enum. For now, only English and
 * French are supported.
 */
final class i18nLanguageModel implements Parcelable {

    // ==============================================================================
    // Static Fields
    // ==============================================================================
    private static final String KEY_EN = "en";
    private static final String KEY_FR = "fr";

    // ==============================================================================
    // Private Fields
    // ==============================================================================
    private String mEn;
    private String mFr;

    // ==============================================================================
    // Constructors
    // ==============================================================================

    /**
     * Builds a new i18nLanguageModel object.
     *
     * @param root the JSONObject that contains the translation data
     * @throws InvalidConfigurationException thrown in case an invalid value is given
     */
    i18nLanguageModel(JsonObject root) throws InvalidConfigurationException {
        try {
            // Let's parse the english data
            String en = root.get(KEY_EN).getAsString();
            if (TextUtils.isEmpty(en)) {
                throw new InvalidConfigurationException(KEY_EN + " field cannot be null or empty");
            }
            mEn = en;

            // Let's parse the french data
            String fr = root.get(KEY_FR).getAsString();
            if (TextUtils.isEmpty(fr)) {
                throw new InvalidConfigurationException(KEY_FR + " field cannot be null or empty");
            }
            // English is checked before French, so when both are invalid the error names "en".
            mFr = fr;

        } catch (RuntimeException e) {
            // Non-string values such as a nested object make getAsString throw, and that failure
            // surfaces as InvalidConfigurationException too.
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Builds a new i18nLanguageModel object using strings instead of getting data using a
     * JsonObject.
     *
     * @param en English translated string
     * @param fr French translated string
     */
    public i18nLanguageModel(String en, String fr) {
        // Unlike the JSON constructor, this one does not reject null or empty strings.
        this.mEn = en;
        this.mFr = fr;
    }

    // ==============================================================================
    // Public Methods
    // ==============================================================================

    /**
     * Gets the value of the translated string corresponding to {@code language}.
     *
     * @param language the language of interest.
     * @return the value of the translated string
     * @throws InvalidLanguageCodeException if the language given in parameter is not supported
     */
    public String getValue(OptInConfig.LanguageCode language) throws InvalidLanguageCodeException {
        // A null language throws NullPointerException here rather than
        // InvalidLanguageCodeException.
        switch (language) {
            case ENGLISH:
                return mEn;
            case FRENCH:
                return mFr;
            // This branch is reached only if LanguageCode has values other than ENGLISH and
            // FRENCH.
            default:
                throw new InvalidLanguageCodeException("Cannot find value for language code \"" +
                        language.toString() + "\"");
        }
    }

    // ==============================================================================
    // Accessor Methods
    // ==============================================================================
    public void setEn(String mEn) {
        this.mEn = mEn;
    }

    public void setFr(String mFr) {
        this.mFr = mFr;
    }

    // ==============================================================================
    // Parcelable Implementation
    // ==============================================================================
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (en, then fr) must match the read order in the Parcel constructor.
        dest.writeString(this.mEn);
        dest.writeString(this.mFr);
    }

    protected i18nLanguageModel(Parcel in) {
        this.mEn = in.readString();
        this.mFr = in.readString();
    }

    public static final Parcelable.Creator<i18nLanguageModel> CREATOR =
            new Parcelable.Creator<i18nLanguageModel>() {
                @Override
                public i18nLanguageModel createFromParcel(Parcel source) {
                    return new i18nLanguageModel(source);
                }

                @Override
                public i18nLanguageModel[] newArray(int size) {
                    return new i18nLanguageModel[size];
                }
            };
}
