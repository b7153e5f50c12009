/*
 * Checks with Robolectric that the launcher screen hands off to MapsActivity and closes itself
 * right after setup.
 */
package com.brivotra.cctvmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void startsMapsActivityAndFinishes() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // getNextStartedActivity returns the first intent the shadow recorded; if nothing was
        // started it is null and getComponent fails.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
