/*
 * Checks that RFragment shows the title passed to setImage in its text_fragment view, both when
 * added to a plain activity and after that activity is recreated, where the framework restores the
 * fragment without another setImage call.
 */
package com.brivotra.cctvmod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RFragmentTest {

    @Test
    public void showsTheTextGivenToSetImageAlsoWhenRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        RFragment fragment = new RFragment();
        fragment.setImage("Castle Escape", "castle1.png");
        // commitNow attaches the fragment synchronously, so its view exists for the lookup below.
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView text = fragment.getView().findViewById(R.id.text_fragment);
        assertEquals("Castle Escape", text.getText().toString());

        controller.recreate();
        // After recreate the framework builds a new fragment instance, so it is looked up again by
        // container id.
        fragment = (RFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        text = fragment.getView().findViewById(R.id.text_fragment);
        assertEquals("Castle Escape", text.getText().toString());
    }
}
