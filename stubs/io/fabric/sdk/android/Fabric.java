// Stand-in for Fabric's crash reporting start-up, which no registry serves: it starts no kit and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Real Fabric initializes the given kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
