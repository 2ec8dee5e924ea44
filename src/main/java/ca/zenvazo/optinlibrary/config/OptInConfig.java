/*
 * Builds and carries an immutable, parcelable set of settings for the opt-in screens: auth token,
 * flow type, endpoint URLs, timeouts, and per-language colors, labels and links. Builder collects
 * values either from a JsonObject, which parseConfigJson reads into the builder's own fields, or
 * from its public setters. build then passes the builder to the private constructor, which checks
 * each field again and throws InvalidConfigurationException at the first bad one. UI getters
 * delegate to the model objects the config holds. writeToParcel and the Parcel constructor must
 * keep the same field order, and the enum fields travel as their string codes.
 */
package ca.zenvazo.optinlibrary.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ca.zenvazo.optinlibrary.R;
import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidFlowTypeException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

/**
 * Class that deals with the configuration of the Opt-In library
 */
@SuppressWarnings({"ConstantConditions", "SameParameterValue", "WeakerAccess"})
public final class OptInConfig implements Parcelable {
    // Keys read from the config JSON, reused in error messages so a message names the offending
    // field. KEY_AUTH_TOKEN appears only in messages, since the token comes from setAuthToken
    // rather than from the JSON.
    private static class ConfigKeys {
        private static String KEY_AUTH_TOKEN = "authToken";
        private static String KEY_FLOW_TYPE = "flowType";
        private static String KEY_UI = "ui";
        private static String KEY_CONNECTION_TIMEOUT_MS = "connectionTimeoutMs";
        private static String KEY_BISP_URL = "bispUrl";
        private static String KEY_DECISIONSTATE_URL = "decisionStateUrl";
        private static String KEY_DECISIONSTATE_EXPIRY_DAYS = "decisionStateExpiryDays";

        /**
         * Keys of the children of the "ui" object; each must hold a JSON object for parsing to
         * succeed.
         */
        private static class Ui {
            private static String KEY_STATUSBAR = "statusbar";
            private static String KEY_TOOLBAR = "toolbar";
            private static String KEY_WINDOW = "window";
            private static String KEY_OPTIN_BUTTON = "optInButton";
            private static String KEY_OPTOUT_BUTTON = "optOutButton";
            private static String KEY_TERMS = "html";
        }
    }

    /**
     * Enums defining all available flow types for the library
     */
    public enum FlowType {
        TVE("TVE"),
        FREE("Free");

        final String mFlowType;

        FlowType(final String strValue) {
            mFlowType = strValue;
        }

        /**
         * Returns the code, not the constant name, so writeToParcel can write it and from() can
         * read it back.
         */
        @Override
        public String toString() {
            return mFlowType;
        }

        /**
         * Scans the constants and compares codes with equalsIgnoreCase, so "free" matches FREE's
         * "Free". A null or unknown string matches nothing, so the method throws rather than
         * returning null.
         */
        public static FlowType from(final String strValue) throws InvalidFlowTypeException {
            for (FlowType type: FlowType.values()) {
                if (type.mFlowType.equalsIgnoreCase(strValue)) {
                    return type;
                }
            }

            throw new InvalidFlowTypeException("Failed to convert string value \"" + strValue + "\" to a suitable FlowType");
        }
    }

    /**
     * Enums defining all supported languages for the library
     */
    public enum LanguageCode {
        ENGLISH("en"),
        FRENCH("fr");

        final String mLanguageCode;

        LanguageCode(final String strValue) {
            mLanguageCode = strValue;
        }

        /**
         * Returns the two-letter code that from() accepts.
         */
        @Override
        public String toString() {
            return mLanguageCode;
        }

        /**
         * Same case-insensitive lookup as FlowType.from: "EN" yields ENGLISH, and anything
         * unmatched, including null, throws.
         */
        public static LanguageCode from(final String strValue) throws InvalidLanguageCodeException {
            for (LanguageCode  flowType: LanguageCode.values()) {
                if (flowType.mLanguageCode.equalsIgnoreCase(strValue)) {
                    return flowType;
                }
            }

            throw new InvalidLanguageCodeException("Failed to convert string value \"" + strValue + "\" to a suitable LanguageCode");
        }
    }

    /**
     * Builder class meant to be used as a factory for OptInConfig objects
     */
    public static class Builder {

        /**
         * Non-null only when the JsonObject constructor was used; build picks the parsing path
         * based on this field.
         */
        private JsonObject mConfigJson = null;
        private String mAuthToken;
        private FlowType mFlowType;
        private String mDecisionStateUrl;
        private String mBispUrl;
        /**
         * When this is null, the config constructor substitutes the English and French strings
         * from the library's resources.
         */
        private i18nLanguageModel mMessageOnOptOutForFlowTypeFree;
        private LanguageCode mDefaultLanguageCode;
        private ButtonModel mOptInButton;
        private ButtonModel mOptOutButton;
        private StatusbarModel mStatusbar;
        private ToolbarModel mToolbar;
        private WindowModel mWindow;
        private TermsModel mTerms;
        private long mConnectionTimeoutMs;
        private int mDecisionStateExpiryDays;
        /**
         * -1 marks "not set"; the config constructor rejects it on both the JSON path and the
         * setter path.
         */
        private int mToolbarLogoResourceId = -1;

        public Builder() { }

        public Builder(final JsonObject configJson) {
            mConfigJson = configJson;
        }

        /**
         * Commits changes and creates the OptInConfig object based on the parameters set up using
         * the setter methods.  Also can be used when the parameters are provided by calling the
         * parameterized constructor.
         * @param context application context
         * @return a new instance of the OptInConfig
         * @throws InvalidConfigurationException thrown when the creation of the OptInConfig fails due
         * to one of the parameters covered by the InvalidConfigurationException
         */
        public final OptInConfig build(final Context context) throws InvalidConfigurationException {
            // With JSON, parseConfigJson first copies the parsed values into this builder's fields
            // and returns this, so both branches hand the same builder to the constructor. Values
            // from the public setters (token, language, logo) are kept alongside the parsed ones.
            return mConfigJson != null
                    ? new OptInConfig(context, parseConfigJson())
                    : new OptInConfig(context, this);
        }

        /**
         * Reads and checks required fields in a fixed order and stops at the first failure: flow
         * type, timeout, expiry days, the two URLs, then the ui object and its children. It fills
         * only the fields whose setters are private. Auth token, default language and logo id must
         * still come from the public setters before build.
         */
        private Builder parseConfigJson() throws InvalidConfigurationException {
            final String flowType = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_FLOW_TYPE);

            try {
                setFlowType(OptInConfig.FlowType.from(flowType));
            } catch (InvalidFlowTypeException e) {
                // Rewraps the enum failure so build exposes a single exception type, keeping the
                // original message.
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_FLOW_TYPE  + " contains an invalid value. " + e.getMessage());
            }

            // The Long.MIN_VALUE fallback is below 1000, so a fallback result fails the check
            // below instead of passing as a real timeout. For example, 500 fails and 1000 passes.
            long connectionTimeoutMs = GsonHelper.getAsLongSafe(mConfigJson, ConfigKeys.KEY_CONNECTION_TIMEOUT_MS, Long.MIN_VALUE);
            if (connectionTimeoutMs < 1000) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_CONNECTION_TIMEOUT_MS + " has a value of " + connectionTimeoutMs + " which must be greater than or equal to 1000");
            }
            setConnectionTimeoutMs(connectionTimeoutMs);

            // Same idea: the Integer.MIN_VALUE fallback fails the >= 1 check, so the expiry must
            // be supplied explicitly.
            int decisionStateExpiryDays = GsonHelper.getAsIntegerSafe(mConfigJson, ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS, Integer.MIN_VALUE);
            if (decisionStateExpiryDays < 1) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS + " has a value of " + decisionStateExpiryDays + " which must be greater than or equal to 1");
            }
            setDecisionStateExpiryDays(decisionStateExpiryDays);

            final String decisionStateUrl = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_DECISIONSTATE_URL);
            // Only null is rejected here. An empty string passes and is rejected later by the
            // constructor's TextUtils.isEmpty check.
            if (decisionStateUrl == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_URL + " cannot be null");
            }
            setDecisionStateUrl(decisionStateUrl);

            final String bispUrl = GsonHelper.getAsStringSafe(mConfigJson, ConfigKeys.KEY_BISP_URL);
            if (bispUrl == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_BISP_URL + " cannot be null");
            }
            setBispUrl(bispUrl);

            final JsonObject uiJson = GsonHelper.getAsJsonObjectSafe(mConfigJson, ConfigKeys.KEY_UI);
            if (uiJson == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_UI + " cannot be null");
            }

            // A missing or non-object ui child is reported as InvalidConfigurationException. Each
            // model constructor wraps only its own parsing failures.
            mOptInButton  = new ButtonModel(getUiObject(uiJson, ConfigKeys.Ui.KEY_OPTIN_BUTTON));
            mOptOutButton  = new ButtonModel(getUiObject(uiJson, ConfigKeys.Ui.KEY_OPTOUT_BUTTON));
            mStatusbar = new StatusbarModel(getUiObject(uiJson, ConfigKeys.Ui.KEY_STATUSBAR));
            mToolbar = new ToolbarModel(getUiObject(uiJson, ConfigKeys.Ui.KEY_TOOLBAR));
            mWindow = new WindowModel(getUiObject(uiJson, ConfigKeys.Ui.KEY_WINDOW));

            // Terms is read like the other ui children but checked inline, then parsed by
            // TermsModel, which needs a termsAndConditions object inside it.
            final JsonObject termsJson = GsonHelper.getAsJsonObjectSafe(uiJson, ConfigKeys.Ui.KEY_TERMS);
            if (termsJson == null) {
                throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_TERMS  + " cannot be null or empty");
            }
            mTerms = new TermsModel(termsJson);

            return this;
        }

        /**
         * Returns the named child object of ui, or throws naming that key, so each model
         * constructor receives a non-null JsonObject.
         */
        private static JsonObject getUiObject(final JsonObject uiJson, final String key) throws InvalidConfigurationException {
            final JsonObject json = GsonHelper.getAsJsonObjectSafe(uiJson, key);
            if (json == null) {
                throw new InvalidConfigurationException("Field " + key + " cannot be null or empty");
            }
            return json;
        }

        public final Builder setAuthToken(final String authToken) {
            mAuthToken = authToken;
            return this;
        }

        /**
         * The private setters are used only by parseConfigJson; like the public ones, they return
         * this for chaining.
         */
        private Builder setFlowType(final FlowType flowType) {
            mFlowType = flowType;
            return this;
        }

        public final Builder setDefaultLanguageCode(final LanguageCode languageCode) {
            mDefaultLanguageCode = languageCode;
            return this;
        }

        private Builder setDecisionStateUrl(final String decisionStateUrl) {
            mDecisionStateUrl = decisionStateUrl;
            return this;
        }

        private Builder setBispUrl(final String bispUrl) {
            mBispUrl = bispUrl;
            return this;
        }

        private Builder setConnectionTimeoutMs(final long connectionTimeoutMs) {
            mConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        private Builder setDecisionStateExpiryDays(final int decisionStateExpiryDays) {
            mDecisionStateExpiryDays = decisionStateExpiryDays;
            return this;
        }

        /**
         * NOTE: Mandatory parameter, also when using the JsonObject constructor
         * @param toolbarLogoResourceId resource id of the toolbar logo image.
         * @return Builder class to allow for builder pattern chaining
         */
        public final Builder setToolbarLogoResourceId(final int toolbarLogoResourceId) {
            // Any value other than -1 passes validation; the constructor copies it onto the
            // ToolbarModel when the config is built.
            mToolbarLogoResourceId = toolbarLogoResourceId;
            return this;
        }
    }

    private final String mAuthToken;
    private final String mDecisionStateUrl;
    private final String mBispUrl;
    private final FlowType mFlowType;
    private final i18nLanguageModel mMessageOnOptOutForFlowTypeFree;
    private final LanguageCode mDefaultLanguageCode;
    private final ButtonModel mOptInButton;
    private final ButtonModel mOptOutButton;
    private final StatusbarModel mStatusbar;
    private final ToolbarModel mToolbar;
    private final WindowModel mWindow;
    private final TermsModel mTerms;
    private final long mConnectionTimeoutMs;
    private final int mDecisionStateExpiryDays;

    // Validates the builder field by field in a fixed order and throws at the first problem, so
    // each message names only one field. These checks repeat those in parseConfigJson so that the
    // setter path is validated too.
    private OptInConfig(final Context context, final Builder builder) throws InvalidConfigurationException {
        // TextUtils.isEmpty rejects both a null token and an empty one.
        if (TextUtils.isEmpty(builder.mAuthToken)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_AUTH_TOKEN + " cannot be null");
        }

        mAuthToken = builder.mAuthToken;

        if (builder.mFlowType == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_FLOW_TYPE + " cannot be null");
        }

        mFlowType = builder.mFlowType;

        if (TextUtils.isEmpty(builder.mDecisionStateUrl)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_URL + " cannot be null or empty");
        }

        mDecisionStateUrl = builder.mDecisionStateUrl;

        if (TextUtils.isEmpty(builder.mBispUrl)) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_BISP_URL + " cannot be null");
        }

        mBispUrl = builder.mBispUrl;
        
        // Optional field: a missing message falls back to localized defaults loaded through the
        // context, which is why build needs a Context.
        if (builder.mMessageOnOptOutForFlowTypeFree == null) {
            mMessageOnOptOutForFlowTypeFree = new i18nLanguageModel(
                context.getString(R.string.message_on_optout_for_flowtype_free_en),
                context.getString(R.string.message_on_optout_for_flowtype_free_fr)
            );
        } else {
            mMessageOnOptOutForFlowTypeFree = builder.mMessageOnOptOutForFlowTypeFree;
        }

        if (builder.mDefaultLanguageCode == null) {
            throw new InvalidConfigurationException("Default language code is not set; Did you forget to call \"setDefaultLanguageCode()\" ?");
        }

        mDefaultLanguageCode = builder.mDefaultLanguageCode;

        if (builder.mOptInButton == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_OPTIN_BUTTON + " cannot be null or empty");
        }

        mOptInButton = builder.mOptInButton;

        if (builder.mOptOutButton == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_OPTOUT_BUTTON  + " cannot be null or empty");
        }

        mOptOutButton = builder.mOptOutButton;

        if (builder.mStatusbar == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_STATUSBAR + " cannot be null or empty");
        }

        mStatusbar = builder.mStatusbar;

        if (builder.mToolbar == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_TOOLBAR + " cannot be null or empty");
        }

        // Checked before the toolbar is stored because the logo id is not part of the JSON; it is
        // pushed into the model just below.
        if (builder.mToolbarLogoResourceId == -1) {
            throw new InvalidConfigurationException("Toolbar logo is not set.  If you are building the config using a JsonObject, make sure to call setToolbarLogoResourceId()");
        }

        mToolbar = builder.mToolbar;
        // This mutates the ToolbarModel the builder also references, so building twice from one
        // builder updates the same object.
        mToolbar.setLogoResourceId(builder.mToolbarLogoResourceId);

        if (builder.mWindow == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_WINDOW + " cannot be null or empty");
        }

        mWindow = builder.mWindow;

        if (builder.mTerms == null) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.Ui.KEY_TERMS + " cannot be null or empty");
        }

        mTerms = builder.mTerms;

        // A builder whose timeout was never set holds the default 0 and fails here, as does 999;
        // 1000 is the smallest accepted value.
        if (builder.mConnectionTimeoutMs < 1000) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_CONNECTION_TIMEOUT_MS + " has a value of " + builder.mConnectionTimeoutMs + " which must be greater than or equal to 1000");
        }

        mConnectionTimeoutMs = builder.mConnectionTimeoutMs;

        // Likewise, an unset expiry of 0 fails; 1 day is the minimum.
        if (builder.mDecisionStateExpiryDays < 1) {
            throw new InvalidConfigurationException("Field " + ConfigKeys.KEY_DECISIONSTATE_EXPIRY_DAYS + " has a value of " + builder.mDecisionStateExpiryDays + " which must be greater than or equal to 1");
        }

        mDecisionStateExpiryDays = builder.mDecisionStateExpiryDays;
    }

    /**
     * @return the authorization token set during the building of the configuration
     */
    public final String getAuthToken() {
        return mAuthToken;
    }

    /**
     * @return the decisionstate endpoint set during the building of the configuration
     */
    public final String getDecisionStateUrl() {
        return mDecisionStateUrl;
    }

    /**
     * @return the bisp endpoint set during the building of the configuration
     */
    public final String getBispUrl() {
        return mBispUrl;
    }

    /**
     * @return the flow type set during the building of the configuration
     */
    public final FlowType getFlowType() {
        return mFlowType;
    }

    /**
     * @param languageCode language in which the message will be returned
     * @return the message shown when the user opts out in the FREE flow
     */
    public final String getMessageOnOptOutForFlowTypeFree(final LanguageCode languageCode) throws InvalidLanguageCodeException {
        // On the build path this field is always either the builder's model or the resource
        // defaults.
        assert mMessageOnOptOutForFlowTypeFree != null;

        // Lookup and language handling are delegated to i18nLanguageModel, whose
        // InvalidLanguageCodeException passes through to the caller.
        return mMessageOnOptOutForFlowTypeFree.getValue(languageCode);
    }

    public final LanguageCode getDefaultLanguageCode() {
        return mDefaultLanguageCode;
    }

    /**
     * @return background color for the opt-in button
     */
    public final int getOptInBackgroundColor() {
        // Colors are the ints the button model produced from the JSON during parsing.
        return mOptInButton.getBackgroundColor();
    }

    /**
     * @return text color for the opt-in button
     */
    public final int getOptInTextColor() {
        return mOptInButton.getTextColor();
    }

    /**
     * @param languageCode language in which the label will be returned
     * @return label for the opt-in button
     */
    public final String getOptInLabel(final LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mOptInButton.getLabel(languageCode);
    }

    /**
     * @return background color for the opt-out button
     */
    public final int getOptOutBackgroundColor() {
        return mOptOutButton.getBackgroundColor();
    }

    /**
     * @return text color for the opt-out button
     */
    public final int getOptOutTextColor() {
        return mOptOutButton.getTextColor();
    }

    /**
     * @param languageCode language in which the label will be returned
     * @return label for the opt-out button
     */
    public final String getOptOutLabel(final LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mOptOutButton.getLabel(languageCode);
    }

    /**
     * @return android status bar background color
     */
    public final int getStatusbarBackgroundColor() {
        return mStatusbar.getBackgroundColor();
    }

    /**
     * @return background color for the toolbar
     */
    public final int getToolbarBackgroundColor() {
        return mToolbar.getBackgroundColor();
    }

    /**
     * @return resource id for toolbar's logo image
     */
    public final int getToolbarLogoResourceId() {
        // Returns the id the constructor copied in from the builder, not a value from the JSON.
        return mToolbar.getLogoResourceId();
    }

    /**
     * @return text color for toolbar's title
     */
    public final int getToolbarTextColor() {
        return mToolbar.getTextColor();
    }

    /**
     * @return background color for the main window
     */
    public final int getWindowBackgroundColor() {
        return mWindow.getBackgroundColor();
    }

    /**
     * @param languageCode language in which the URL string will be returned
     * @return the web address for the terms and privacy webpage
     */
    public final String getTermsAndConditionsHtmlUrl(final LanguageCode languageCode) throws InvalidLanguageCodeException {
        return mTerms.getTermsAndConditions(languageCode);
    }

    /**
     * @return the timeout in milliseconds set during the building of the configuration
     */
    public final long getConnectionTimeoutMs() {
        return mConnectionTimeoutMs;
    }

    /**
     * @return the expiry days set during the building of the configuration
     */
    public final int getDecisionStateExpiryDays() {
        return mDecisionStateExpiryDays;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly; adding
        // a field means changing both places.
        dest.writeString(mAuthToken);
        dest.writeParcelable(mMessageOnOptOutForFlowTypeFree, flags);
        // Enums are written as their codes from toString so the reader can rebuild them with
        // from().
        dest.writeString(mDefaultLanguageCode.toString());
        dest.writeString(mFlowType.toString());
        dest.writeLong(mConnectionTimeoutMs);
        dest.writeInt(mDecisionStateExpiryDays);
        dest.writeString(mDecisionStateUrl);
        dest.writeString(mBispUrl);
        dest.writeParcelable(mOptInButton, flags);
        dest.writeParcelable(mOptOutButton, flags);
        dest.writeParcelable(mStatusbar, flags);
        dest.writeParcelable(mToolbar, flags);
        dest.writeParcelable(mWindow, flags);
        dest.writeParcelable(mTerms, flags);
    }

    // Reads the fields back in writeToParcel's order. Only the two enum codes are re-checked; the
    // other fields are taken as read, without the builder's validation.
    protected OptInConfig(final Parcel in) throws InvalidConfigurationException {
        mAuthToken = in.readString();
        mMessageOnOptOutForFlowTypeFree = in.readParcelable(i18nLanguageModel.class.getClassLoader());

        final String languageCode = in.readString();
        try {
            mDefaultLanguageCode = LanguageCode.from(languageCode);
        } catch (InvalidLanguageCodeException e) {
            // Wraps the lookup failure so createFromParcel has one exception type to handle.
            throw new InvalidConfigurationException(e);
        }

        final String flowType = in.readString();
        try {
            mFlowType = FlowType.from(flowType);
        } catch (InvalidFlowTypeException e) {
            throw new InvalidConfigurationException(e);
        }
        
        mConnectionTimeoutMs = in.readLong();
        mDecisionStateExpiryDays = in.readInt();
        mDecisionStateUrl = in.readString();
        mBispUrl = in.readString();
        mOptInButton = in.readParcelable(ButtonModel.class.getClassLoader());
        mOptOutButton = in.readParcelable(ButtonModel.class.getClassLoader());
        mStatusbar = in.readParcelable(StatusbarModel.class.getClassLoader());
        mToolbar = in.readParcelable(ToolbarModel.class.getClassLoader());
        mWindow = in.readParcelable(WindowModel.class.getClassLoader());
        mTerms = in.readParcelable(TermsModel.class.getClassLoader());
    }

    public static final Creator<OptInConfig> CREATOR = new Creator<OptInConfig>() {
        @Override
        public OptInConfig createFromParcel(Parcel source) {
            try {
                return new OptInConfig(source);
            } catch (InvalidConfigurationException e) {
                // A failed restore yields null instead of an exception, so callers reading a
                // config from a Parcel must handle null.
                return null;
            }
        }

        @Override
        public OptInConfig[] newArray(int size) {
            return new OptInConfig[size];
        }
    };
}
