/*
 * Keeps string settings in one private SharedPreferences file named "MyPreference", reached
 * through the single static Companion. init stores the application context, and each read or write
 * fetches the file from it, so init must run before any other call; ImmersiveAppCompatActivity's
 * onCreate does this for every screen.
 */
package com.commonlib.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences. Its members sit on Companion, so callers write
 * MyPreference.Companion.getAppPrefString(key, default).
 */
public class MyPreference {
    public static final Companion Companion = new Companion();

    public static class Companion {
        private Context context;

        private Companion() {
        }

        public void init(Context context) {
            // Holding the application context rather than the caller keeps no activity alive after
            // it closes.
            this.context = context.getApplicationContext();
        }

        private SharedPreferences prefs() {
            return context.getSharedPreferences("MyPreference", Context.MODE_PRIVATE);
        }

        public String getAppPrefString(String key, String defaultValue) {
            return prefs().getString(key, defaultValue);
        }

        public void writeSharedPreferences(String key, String value) {
            prefs().edit().putString(key, value).apply();
        }
    }
}
