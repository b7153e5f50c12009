package com.brivotra.cctvmod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFragmentTest {

    @Test
    public void showsTheTextGivenToSetImage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RFragment fragment = new RFragment();
        fragment.setImage("Castle Escape", "castle1.png");
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView text = fragment.getView().findViewById(R.id.text_fragment);
        assertEquals("Castle Escape", text.getText().toString());
    }
}
