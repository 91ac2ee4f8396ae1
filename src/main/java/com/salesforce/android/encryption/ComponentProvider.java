/*
 * Builds the encryption parts for the running Android version. createKeySource always builds a
 * KeySourceV19 over a private preferences file. Below API 23 it returns that source alone; from
 * API 23 it becomes the fallback of a KeyStore-backed source, which is KeySourceV28 from API 28.
 */
package com.salesforce.android.encryption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

class ComponentProvider {

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.salesforce.android.encryption", Context.MODE_PRIVATE);
    }

    private boolean isMarshmallowOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isPieOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    Encrypter createEncrypter(KeySource keySource) {
        return new AESEncrypter(keySource);
    }

    /**
     * Lint's API warning is suppressed because the version checks below guard the newer classes.
     */
    @SuppressLint("NewApi")
    KeySource createKeySource(Context context, KeyStoreProvider keyStoreProvider) {
        SharedPreferences sharedPreferences = getPreferences(context);
        KeySourceV19 fallback = new KeySourceV19(context, sharedPreferences, keyStoreProvider);
        if (isPieOrNewer()) {
            return new KeySourceV28(keyStoreProvider, fallback);
        } else if (isMarshmallowOrNewer()) {
            return new KeySourceV23(keyStoreProvider, fallback);
        }
        return fallback;
    }
}
