/*
 * Shows the open-license layout and loads a banner ad with a default request into its AdView; it
 * has no other behaviour.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meltabex.nbit.everytimerfree.R;

public class OpenLicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_license);

        // The layout must contain an AdView with the id adView for this lookup to succeed.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
