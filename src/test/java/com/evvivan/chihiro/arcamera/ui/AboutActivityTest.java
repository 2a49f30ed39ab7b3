/*
 * Tests, under Robolectric, the about screen, its navigation drawer, the terms and privacy
 * screens, and the ad bar that each screen shows. Screens are not actually opened. Each check
 * reads the intent that the shadow activity recorded. openAbout reaches AboutActivity through
 * MainActivity's about button, while buildAbout starts it on its own. pickDrawerItem chooses one
 * drawer item and returns what that choice started.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvivan.chihiro.arcamera.R;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Clicks about on a running main screen, checks that the recorded intent targets
     * AboutActivity, and builds the activity from that same intent.
     */
    private static AboutActivity openAbout() {
        MainActivity main = AppTestSupport.startMain();
        main.findViewById(R.id.about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Builds AboutActivity from a plain intent, without MainActivity.
     */
    private static AboutActivity buildAbout() {
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /** Opens the drawer of about, picks the item, and gives the intent that it started. */
    private static Intent pickDrawerItem(AboutActivity about, int itemId) {
        DrawerLayout drawer = about.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is fully open before the listener is added.
        // The listener then sees only the change that the item causes.
        drawer.openDrawer(GravityCompat.START, false);
        // A one-element array, so the anonymous listener can write the latest state into it.
        int[] drawerState = {DrawerLayout.STATE_IDLE};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        NavigationView navigationView = about.findViewById(R.id.nav_view);
        // Runs the item's action as a tap on it would.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        // The drawer is sliding closed.
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
        // Pops the intent started by the item. It is null if nothing was started.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndDrawerOpensEachScreen() {
        AboutActivity about = openAbout();
        // The version field must show the string "1.2".
        assertEquals("1.2", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // The first about screen, reached from main, serves the home item. Each other item gets a
        // fresh AboutActivity.
        assertEquals(MainActivity.class.getName(), pickDrawerItem(about, R.id.home).getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(),
                pickDrawerItem(buildAbout(), R.id.privacy_policy).getComponent().getClassName());
        assertEquals(TermsActivity.class.getName(),
                pickDrawerItem(buildAbout(), R.id.terms_of_service).getComponent().getClassName());
        // Feedback does not open a screen. It builds a SENDTO intent whose data is the
        // mail_address string, itself a mailto: URI.
        Intent feedback = pickDrawerItem(buildAbout(), R.id.feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(about.getString(R.string.mail_address), feedback.getData().toString());
        assertTrue(feedback.getData().toString().startsWith("mailto:"));
    }

    @Test
    public void licenceItemOpensLicencesScreenWithItsTitle() {
        // The licence item opens the open source licences menu.
        Intent intent = pickDrawerItem(buildAbout(), R.id.license);
        assertEquals(OssLicensesMenuActivity.class.getName(), intent.getComponent().getClassName());

        // The licences screen built from that intent must title itself with the
        // open_source_license string.
        Activity licences = Robolectric.buildActivity(OssLicensesMenuActivity.class, intent).setup().get();
        assertEquals(licences.getString(R.string.open_source_license), licences.getTitle().toString());
    }

    @Test
    public void termsAndPrivacyShowTheirBodiesAndGoBackToAbout() {
        // Terms shows terms_body in the view with id terms_of_service.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        ShadowActivity shadowTerms = shadowOf(terms);
        assertEquals(terms.getString(R.string.terms_body),
                ((TextView) terms.findViewById(R.id.terms_of_service)).getText().toString());
        // clickMenuItem returns true when the up button is handled. Handling it here starts
        // AboutActivity.
        assertTrue(shadowTerms.clickMenuItem(android.R.id.home));
        assertEquals(AboutActivity.class.getName(), shadowTerms.getNextStartedActivity().getComponent().getClassName());
        // Back is consumed on terms, yet it starts nothing and does not finish the screen.
        assertTrue(terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(shadowTerms.getNextStartedActivity());
        assertFalse(terms.isFinishing());

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        ShadowActivity shadowPrivacy = shadowOf(privacy);
        // The privacy screen shows its body in a view with the same id, terms_of_service.
        assertEquals(privacy.getString(R.string.privacy_policy_body),
                ((TextView) privacy.findViewById(R.id.terms_of_service)).getText().toString());
        assertTrue(shadowPrivacy.clickMenuItem(android.R.id.home));
        assertEquals(AboutActivity.class.getName(), shadowPrivacy.getNextStartedActivity().getComponent().getClassName());
        // On privacy, back starts MainActivity. Its return value is not checked.
        privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowPrivacy.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyScreenShowsTheAdBar() {
        // Main, about, terms and privacy are each checked for an ad view that reads "Ad" and is
        // shown, meaning it and all its parents are visible.
        Activity[] screens = {AppTestSupport.startMain(), buildAbout(),
                Robolectric.buildActivity(TermsActivity.class).setup().get(),
                Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get()};
        for (Activity screen : screens) {
            TextView adView = screen.findViewById(R.id.adView);
            assertEquals("Ad", adView.getText().toString());
            assertTrue(adView.isShown());
        }
    }
}
