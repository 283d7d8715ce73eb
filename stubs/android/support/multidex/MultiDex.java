/*
 * Stand-in for the support library's MultiDex, which no reachable registry serves. On the JVM that
 * runs this project (Robolectric) every class is on the class path already, so there are no
 * secondary dex files to install and install() has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing here; the support library's install loads secondary dex files on Android before
     * 5.0.
     */
    public static void install(Context context) {
    }
}
