/*
 * Builds the small one-colour PNG files the screen tests feed in and waits on the main looper for
 * image loading and other asynchronous work to finish.
 */
package com.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests: a PNG of one's own, and waiting for Glide's work. */
final class TestImages {
    private TestImages() {
    }

    /**
     * Writes a 40x30 PNG filled with one colour as photo.png in the folder, replacing any earlier
     * file of that name.
     */
    static File png(File dir, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Up to 500 rounds, each moving the main looper clock on 10 ms and sleeping 10 ms so
     * background threads can post their results; about five seconds at most.
     */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the last round so a condition met late still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
