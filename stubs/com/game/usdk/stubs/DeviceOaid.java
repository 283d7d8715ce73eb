/*
 * Stand-in for the phone makers' OAID service, which is not on these machines. It gives this
 * install one anonymous identifier, made once and kept in the app's preferences, as a device's
 * service keeps one per device.
 */
package com.game.usdk.stubs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceOaid {

    private DeviceOaid() {
    }

    public static String getOaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_oaid", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
