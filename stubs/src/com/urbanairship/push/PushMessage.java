// Stand-in for Urban Airship's PushMessage (com.urbanairship.push): a push payload bundle.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {

    /**
     * Key of the alert text in the push bundle.
     */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
