/*
 * Inflates the activity_about layout when the screen is created; the screen has no other
 * behaviour.
 */
package com.pririnex.mivaradio.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pririnex.mivaradio.R;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
