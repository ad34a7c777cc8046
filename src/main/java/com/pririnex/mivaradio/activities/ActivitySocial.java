/*
 * Shows the social layout, whose buttons each open the URI stored in their own tag in whatever app
 * handles a view intent.
 */
package com.pririnex.mivaradio.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pririnex.mivaradio.R;

/**
 * The station's social pages; each button's tag is the page it opens.
 */
public class ActivitySocial extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
    }

    /**
     * Precondition: the clicked view's tag is a String URI; if no app can view it, startActivity
     * throws ActivityNotFoundException.
     */
    public void openPage(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
    }
}
