package com.brivotra.cctvmod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: launches LauncherActivity as the launcher does, then
 * the activity that it started, and prints what that screen shows. Not a test; the README gives
 * the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MapsActivity maps = MapsActivityTest.start();
        System.out.println("== " + maps.getClass().getSimpleName() + " ==");
        print(maps.findViewById(R.id.maps_layout));
    }

    private static void print(View view) {
        if (view instanceof CheckBox)
            System.out.println("  favourite: " + (((CheckBox) view).isChecked() ? "yes" : "no"));
        else if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
