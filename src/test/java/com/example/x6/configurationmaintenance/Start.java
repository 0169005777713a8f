package com.example.x6.configurationmaintenance;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The app's start, run by the README's start command and not by the test run. Android hosts the
 * app, and Robolectric stands in for it here: this launches the activity that the manifest's
 * launcher intent names, on the stand-in board with the model set to rk3288, and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowBuild.setModel("rk3288");
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends PreferenceActivity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(PreferenceActivity.class);
        print(Robolectric.buildActivity(activity, launcher).setup().get().getPreferenceScreen(), "");
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            String value = preference instanceof ListPreference ? ": " + ((ListPreference) preference).getValue() : "";
            System.out.println(indent + preference.getTitle() + value);
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "    ");
            }
        }
    }
}
