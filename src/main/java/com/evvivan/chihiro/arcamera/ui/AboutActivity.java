/*
 * Shows the about screen: a toolbar with a drawer toggle, a navigation drawer, the installed
 * version name and a banner ad. onCreate sets the layout first and then calls setupView, so every
 * findViewById there relies on that layout already being in place. The toolbar home/up item, the
 * back key and the drawer's home item each start MainActivity instead of finishing this screen.
 * getVersionName is static and reads from the package manager, so any Context can use it.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvivan.chihiro.arcamera.BuildConfig;
import com.evvivan.chihiro.arcamera.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.navigation.NavigationView;

public class AboutActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = AboutActivity.class.getSimpleName();

    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setupView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // ActionBarのHome/Upボタンが押された時は戻る
        switch (id) {
            // android.R.id.home is the platform id of the action bar's home/up item, separate from
            // the drawer menu's R.id.home handled further down.
            case android.R.id.home:
                startActivity(new Intent(AboutActivity.this, MainActivity.class));
                return true;
        }
        // Other items are not consumed, so the default handling still runs for them.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is replaced, and returning true stops the default back navigation from
        // also running; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AboutActivity.this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * アプリ情報画面の表示処理を行います。
     */
    private void setupView() {
        this.version = findViewById(R.id.version);
        // ツールバーを設定
        Context context = getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar first and is then handed to the toggle, which draws
        // its indicator on it.
        setSupportActionBar(toolbar);
        // ActionBarDrawerToggleのセットアップ
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        // Registering the toggle lets its icon follow drawer slides, and syncState then matches
        // the icon to the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // 機能ナビゲーションのセットアップ
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // アプリ情報設定
        String versionName = getVersionName(context);
        version.setText(versionName);

        setupAdView();
    }

    /**
     * 広告を設定します。
     */
    private void setupAdView() {
        Log.d(TAG, "NOAD: " + BuildConfig.NOAD);

        // 広告SDKを初期化する
        MobileAds.initialize(this);

        // The SDK is initialized just above, before this screen's first ad request, and the
        // request is built with nothing added to the builder.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * バージョン名を取得します。
     *
     * @param context コンテキスト
     * @return バージョン名
     */
    public static String getVersionName(Context context) {
        String version;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package details; only versionName is read from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.w(TAG, "パッケージ名が見つかりません");
            // A missing package yields an empty string, so callers get a String instead of an
            // exception.
            return "";
        }
        Log.d(TAG, "バージョン名: " + version);
        return version;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.d(TAG, "onNavigationItemSelected, item: " + item);
        int id = item.getItemId();

        // An id that matches no case skips every branch, but the drawer is still closed and true
        // is still returned.
        switch (id) {
            case R.id.home: {
                Log.d(TAG, "onNavigationItemSelected, home");
                startActivity(new Intent(AboutActivity.this, MainActivity.class));
                break;
            }
            case R.id.license: {
                // The extra holds the resource id as an int, not the resolved text.
                Intent intent = new Intent(this, OssLicensesMenuActivity.class);
                intent.putExtra("title",R.string.open_source_license);
                startActivity(intent);
                break;
            }
            case R.id.privacy_policy: {
                startActivity(new Intent(AboutActivity.this, PrivacyPolicyActivity.class));
                break;
            }
            case R.id.terms_of_service: {
                startActivity(new Intent(AboutActivity.this, TermsActivity.class));
                break;
            }
            // This case has no braces, so its intent lives in the switch scope; the license case
            // declares its own intent inside a block, which keeps the two names from clashing.
            case R.id.feedback:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                String mailAddress = getString(R.string.mail_address);
                Log.d(TAG, "フィードバックメールアドレス: " + mailAddress);
                // ACTION_SENDTO takes its target from the data Uri, which is parsed directly from
                // the mail_address string resource.
                intent.setData(Uri.parse(mailAddress));
                startActivity(intent);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed from its START edge after any selection, including ones that have
        // just started another screen.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
