package com.pririnex.mivaradio.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririnex.mivaradio.services.RadioManager;

/**
 * Fires when the sleep timer ends: stops the radio and clears the saved timer.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stops the radio only if the service is bound in this process; the timer is cleared
        // either way.
        RadioManager.with().stopServices();
        new SharedPref(context).setSleepTime(false, 0, 0);
    }
}
