/*
 * Checks the share screen with a blue PNG saved as a file under external storage: the image is
 * shown, and the share button starts a chooser wrapping an ACTION_SEND whose stream is a content
 * URI that reads back the same bytes as the file.
 */
package com.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    @Test
    public void showsTheSavedImageAndSharesIt() throws Exception {
        // Same folder the editor saves into, so the file lies where the app's FileProvider is set
        // to serve it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Whatsapp Profile");
        dir.mkdirs();
        File saved = TestImages.png(dir, Color.BLUE);
        Intent intent = new Intent().putExtra("img", Uri.fromFile(saved).toString());
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.share_img);
        // Glide loads the preview off the main thread, so the test waits for a drawable.
        TestImages.idleUntil(() -> image.getDrawable() != null);

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file: URI passed in has been turned into a content URI before leaving the app.
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading through the resolver proves the content URI resolves back to the saved file.
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }
}
