// Stand-in for the viewability SDK's tracker base class (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

import android.view.View;

abstract class Tracker {

    String trackerId;
    boolean started;

    abstract boolean isActive();

    abstract View getView();

    abstract String getStartScript();
}
