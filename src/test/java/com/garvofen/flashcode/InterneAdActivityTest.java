package com.garvofen.flashcode;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server's full-screen ad shown after the login screen: its picture opens the tab it names;
 * closing it, or waiting, leads to the scan tab, through the scan tutorial the first time.
 */
public class InterneAdActivityTest extends FlashCodeTestBase {

    /** The ad the launcher shows when the user goes on without an account. */
    private InterneAdActivity ad() {
        InterneAdActivity ad = Robolectric.buildActivity(InterneAdActivity.class, withoutAccount()).setup().get();
        idle();
        return ad;
    }

    @Test
    public void adShowsItsPictureAndATapOpensTheTabItNames() throws Exception {
        InterneAdActivity ad = ad();
        assertEquals(64, picture(ad.findViewById(R.id.imageViewInternalAd)).getWidth());

        ad.findViewById(R.id.imageViewInternalAd).performClick();
        Intent home = shadowOf(ad).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HomeActivity.PROMOTION_POSITION, home.getIntExtra(HomeActivity.CURRENT_FRAGMENT, -1));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void closingOrWaitingOpensTheScanTabAfterTheTutorialTheFirstTime() {
        InterneAdActivity ad = ad();
        ad.findViewById(R.id.buttonCloseAd).performClick();
        Intent tutorial = shadowOf(ad).getNextStartedActivity();
        assertEquals(TutoScanActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial alone: it opens the home screen itself.
        assertNull(shadowOf(ad).getNextStartedActivity());
        TutoScanActivity tutoScan = Robolectric.buildActivity(TutoScanActivity.class, tutorial).setup().get();
        tutoScan.findViewById(R.id.buttonTutoScan).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutoScan).getNextStartedActivity().getComponent().getClassName());

        // Left alone 10 seconds, the next ad goes to the scan tab.
        InterneAdActivity next = ad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(next).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(next).getNextStartedActivity();
        assertEquals(HomeActivity.SCAN_POSITION, home.getIntExtra(HomeActivity.CURRENT_FRAGMENT, -1));
        assertTrue(next.isFinishing());
    }
}
