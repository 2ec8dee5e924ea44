// Stand-in for Fabric (io.fabric.sdk.android): keeps the kits it was started with; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Records kits only; unlike Fabric, with() initializes none and returns nothing.
 */
public final class Fabric {

    private static List<Kit> kits;

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }

    /**
     * The kits given to the last with() call, or null before it.
     */
    public static synchronized List<Kit> getKits() {
        return kits;
    }
}
