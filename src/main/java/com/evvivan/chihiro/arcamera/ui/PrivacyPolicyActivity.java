/*
 * Shows the privacy-policy text in a toolbar screen with a banner ad below it. It reuses the
 * activity_terms layout and its terms_of_service TextView, filling it with the privacy string. The
 * toolbar's up button opens AboutActivity, and the hardware back key opens MainActivity. Both work
 * by starting a new activity, not by finishing this one.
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

public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String TAG = "PrivacyPolicyActivity";
    private TextView body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setupView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled. It starts AboutActivity, and any other item returns false
        // so default handling continues.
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
        // Back is replaced by starting MainActivity. Returning true consumes the key, so this
        // activity is not finished and stays on the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This is non-null because the toolbar was installed as the action bar just above.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // The id comes from the shared terms layout, which is why the privacy view uses the terms
        // name.
        body = findViewById(R.id.terms_of_service);
        body.setText(getString(R.string.privacy_policy_body));

        setupAdView();
    }

    private void setupAdView() {
        // The NOAD build flag is only logged here. Initializing the ads SDK and loading the banner
        // follow.
        Log.d(TAG, "NOAD: " + BuildConfig.NOAD);
        MobileAds.initialize(this);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
