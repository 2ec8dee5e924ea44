/*
 * Holds a button's background color, text color and per-language label, parsed from a JSON config
 * object and passed between components as a Parcelable. The JSON constructor requires both colors
 * and a label object, and any missing or malformed value surfaces as
 * InvalidConfigurationException. writeToParcel and the parcel constructor must handle fields in
 * the same order: background, text color, then label.
 */
package ca.zenvazo.optinlibrary.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

import ca.zenvazo.optinlibrary.common.helpers.GsonHelper;
import ca.zenvazo.optinlibrary.exceptions.InvalidConfigurationException;
import ca.zenvazo.optinlibrary.exceptions.InvalidLanguageCodeException;

import com.google.gson.JsonObject;

final class ButtonModel implements Parcelable {
  @ColorInt
  private final int mBackgroundColor;
  @ColorInt
  private final int mTextColor;
  private final i18nLanguageModel mLabel;

  ButtonModel(JsonObject jsonObject) throws InvalidConfigurationException {
    try {
      // With a null fallback, a missing or unusable color comes back as null, which is turned into
      // a configuration error here.
      Integer backgroundColor = GsonHelper
          .getAsColorObjectSafe(jsonObject, "backgroundColor", null);
      if (backgroundColor != null) {
        this.mBackgroundColor = backgroundColor;
      } else {
        throw new InvalidConfigurationException(
            "Field backgroundColor cannot be null or invalid");
      }

      Integer textColor = GsonHelper.getAsColorObjectSafe(jsonObject, "textColor", null);
      if (textColor != null) {
        this.mTextColor = textColor;
      } else {
        throw new InvalidConfigurationException("Field textColor cannot be null or invalid");
      }

      // If "label" is absent, get returns null and the call on it throws; the catch below wraps
      // that along with any other runtime error.
      this.mLabel = new i18nLanguageModel(jsonObject.get("label").getAsJsonObject());
    } catch (RuntimeException e) {
      throw new InvalidConfigurationException(e);
    }
  }

  @ColorInt
  public final int getBackgroundColor() {
    return mBackgroundColor;
  }

  @ColorInt
  public final int getTextColor() {
    return mTextColor;
  }

  public final String getLabel(OptInConfig.LanguageCode lang) throws InvalidLanguageCodeException {
    // Delegates to the label model; lookup failures surface as the declared
    // InvalidLanguageCodeException.
    return mLabel.getValue(lang);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Fields are written in this order, and the parcel constructor reads them back in the same
    // order.
    dest.writeInt(this.mBackgroundColor);
    dest.writeInt(this.mTextColor);
    dest.writeParcelable(this.mLabel, flags);
  }

  protected ButtonModel(Parcel in) {
    this.mBackgroundColor = in.readInt();
    this.mTextColor = in.readInt();
    // The label's class loader is passed so the nested Parcelable can be recreated.
    this.mLabel = in.readParcelable(i18nLanguageModel.class.getClassLoader());
  }

  public static final Parcelable.Creator<ButtonModel> CREATOR = new Parcelable
      .Creator<ButtonModel>() {
    @Override
    public final ButtonModel createFromParcel(Parcel source) {
      return new ButtonModel(source);
    }

    @Override
    public final ButtonModel[] newArray(int size) {
      return new ButtonModel[size];
    }
  };
}
