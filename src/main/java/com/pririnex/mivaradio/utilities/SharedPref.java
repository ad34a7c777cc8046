/*
 * Wraps the private "setting" preferences file for the sleep timer's three values; both colours
 * come from resources, not from the file.
 */
package com.pririnex.mivaradio.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririnex.mivaradio.R;

/**
 * The app's settings: its two theme colours and the sleep timer (on, end time, alarm request code).
 */
public class SharedPref {

    private final Context context;
    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public int getFirstColor() {
        return context.getColor(R.color.colorPrimary);
    }

    public int getSecondColor() {
        return context.getColor(R.color.colorAccent);
    }

    public void setSleepTime(boolean isOn, long time, int id) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new values.
        sharedPreferences.edit().putBoolean("isSleepTimeOn", isOn).putLong("sleepTime", time)
                .putInt("sleepID", id).apply();
    }

    public boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("isSleepTimeOn", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleepTime", 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt("sleepID", 0);
    }

    /**
     * Clears a timer whose end has already passed.
     */
    public void setCheckSleepTime() {
        // Only the end time is checked. A saved end of now minus 1000 ms is cleared, and so is the
        // default 0, which just rewrites the already-cleared values.
        if (getSleepTime() <= System.currentTimeMillis()) setSleepTime(false, 0, 0);
    }
}
