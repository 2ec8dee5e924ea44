/*
 * Carries a named analytics event plus a Bundle of parameters, and can be passed through a Parcel.
 * It writes the name first and the bundle second, and the Parcel constructor reads them back in
 * that order.
 */
package ca.zenvazo.lib.shared.analytics.events;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class AnalyticsEvent implements Parcelable {

    private String name;
    private Bundle bundle;
    public static final Parcelable.Creator<AnalyticsEvent> CREATOR = new Parcelable.Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return new AnalyticsEvent(in);
        }

        @Override
        public AnalyticsEvent[] newArray(int size) {
            return new AnalyticsEvent[size];
        }
    };

    public AnalyticsEvent(Parcel in) {
        name = in.readString();
        // The read order must match writeToParcel, because the Parcel holds the values one after
        // another with no keys.
        bundle = in.readBundle(Bundle.class.getClassLoader());
    }

    public AnalyticsEvent(String name, Bundle args) {
        this.name = name;
        // A null argument is replaced with an empty Bundle, so events built this way never return
        // a null bundle.
        this.bundle = args == null ? new Bundle() : args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(bundle);
    }

    public String getName() {
        return name;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
