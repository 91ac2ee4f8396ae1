/*
 * Returns an identifier from private shared preferences, storing a random UUID there on the first
 * call so later calls and later runs get the same value.
 */
package com.salesforce.android.service.common.utilities.internal.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An identifier of this installation, made once and kept in private preferences.
 */
public class DeviceIdentifier {
    private static final String PREFS = "com.salesforce.android.service.common.device";
    private static final String KEY = "device_id";
    private final Context context;

    DeviceIdentifier(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next call already sees the id.
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public DeviceIdentifier build() {
            // Keeping the application context avoids holding on to an activity passed in.
            return new DeviceIdentifier(context.getApplicationContext());
        }
    }
}
