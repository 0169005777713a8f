/*
 * Starts the help activity under Robolectric and checks the text in its text view. The text must
 * contain a heading line and an intent action string, and no raw paragraph tag, which shows that
 * the markup was rendered rather than shown literally.
 */
package com.example.x6.configurationmaintenance.Activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.x6.configurationmaintenance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J19: the help screen. */
@RunWith(RobolectricTestRunner.class)
public class ExplainActivityTest {
    @Test
    public void helpTextIsShownAsStyledText() {
        ExplainActivity activity = Robolectric.buildActivity(ExplainActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.explainWebView)).getText().toString();
        assertTrue(text.contains("屏幕缩放\n"));
        assertTrue(text.contains("android.intent.action.MC_SERVICE_DAEMON"));
        assertTrue(!text.contains("<p"));
    }
}
