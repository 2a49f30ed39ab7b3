/*
 * Shows the terms-of-service text in a toolbar screen with a banner ad, using the same layout as
 * the privacy-policy screen. The toolbar's up button starts AboutActivity. The hardware back key
 * is consumed and does nothing, so the up button is the in-app way to leave.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvivan.chihiro.arcamera.BuildConfig;
import com.evvivan.chihiro.arcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class TermsActivity extends AppCompatActivity {
    private static final String TAG = "TermsActivity";
    private TextView termOfService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setupView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it opens AboutActivity. Other items return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true without starting or finishing anything swallows back, so the user
            // stays on this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This is non-null because setSupportActionBar ran just above.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        termOfService = findViewById(R.id.terms_of_service);
        termOfService.setText(getString(R.string.terms_body));

        setupAdView();
    }

    private void setupAdView() {
        // The flag value is only logged. The SDK is then initialized and a banner request is built
        // and loaded into adView.
        Log.d(TAG, "NOAD: " + BuildConfig.NOAD);

        MobileAds.initialize(this);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
