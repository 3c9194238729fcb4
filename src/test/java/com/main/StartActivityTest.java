/*
 * Checks the start screen: its picture loads and the label reads "Start", and tapping the card
 * opens MainActivity while the start screen stays open.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startScreenShowsPictureAndOpensTheChooser() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.img_start);
        // The picture is loaded asynchronously, so the test waits for it.
        TestImages.idleUntil(() -> image.getDrawable() != null);
        assertEquals("Start", ((TextView) activity.findViewById(R.id.start)).getText().toString());

        activity.findViewById(R.id.cardview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The start screen is not finished after opening the chooser, so back returns to it.
        assertFalse(activity.isFinishing());
    }
}
