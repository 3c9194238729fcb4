/*
 * Robolectric tests of the BlurImage editor, run with native graphics so bitmaps hold real pixels.
 * Before each test the editor opens on a small red PNG and the tests wait until both the
 * background and the photo views hold drawables. Touch tests feed hand-built MotionEvents to the
 * collage view; the blur, colour and background tests click tool buttons and read the views,
 * dialogs and toasts that follow; the save tests check the written JPEG and the share screen it
 * leads to.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.commonlib.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BlurImage activity;

    /**
     * The photo is a 40x30 file in the temporary folder; setup runs the activity through create,
     * start and resume, and the wait covers image loading that finishes after setup returns.
     */
    @Before
    public void openEditor() throws Exception {
        Uri photo = Uri.fromFile(TestImages.png(folder.getRoot(), Color.RED));
        Intent intent = new Intent().putExtra("imageUri", photo.toString());
        activity = Robolectric.buildActivity(BlurImage.class, intent).setup().get();
        TestImages.idleUntil(() -> activity.blurImageView.getDrawable() != null && activity.collageView.getDrawable() != null);
    }

    @Test
    public void dragMovesThePhotoAndBackCloses() {
        View collage = activity.collageView;
        // The down event records the raw point (10,10) and starts a drag; events built by touch
        // have no offset, so raw and local points match.
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 50));
        // Moving to (40,50) adds 40-10 = 30 to X and 50-10 = 40 to Y.
        assertEquals(30f, collage.getTranslationX(), 0.01f);
        assertEquals(40f, collage.getTranslationY(), 0.01f);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFingersScaleAndTurnThePhoto() {
        View collage = activity.collageView;
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The pointer index shifted into the action marks the second finger going down; the
        // fingers are 100 apart on a flat line, so the start span is 100 and the angle 0.
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 150, 50));
        collage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 50, 250));
        // The second finger moves to (50,250): dx 0 and dy 200 give span 200 and angle 90, so
        // scale becomes 1 x 200 / 100 = 2 and rotation 0 + 90 - 0 = 90.
        assertEquals(2f, collage.getScaleX(), 0.01f);
        assertEquals(2f, collage.getScaleY(), 0.01f);
        assertEquals(90f, collage.getRotation(), 0.01f);
        // With two pointers down the move takes the scale-and-turn branch, so no drag is applied.
        assertEquals(0f, collage.getTranslationX(), 0.01f);
    }

    /**
     * Builds an event with one pointer per x,y pair, ids 0 upward, at time 0 and with precision 1;
     * an odd last value is dropped by the integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void movingTheBarBlursTheSnapshot() {
        // The blur tool shows the bar; the snapshot taken of the editor is what the blur is run
        // on.
        activity.findViewById(R.id.Rl_blur).performClick();
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        Bitmap snapshot = activity.bitmap;
        Drawable photo = activity.blurImageView.getDrawable();

        moveBarByUser(KeyEvent.KEYCODE_DPAD_RIGHT);
        Dialog wait = ShadowDialog.getLatestDialog();
        // A wait dialog is up while the blur runs and closes when the blurred bitmap has been set.
        assertTrue(wait.isShowing());
        TestImages.idleUntil(() -> !wait.isShowing());
        assertNotSame(photo, activity.blurImageView.getDrawable());
        Bitmap blurred = ((BitmapDrawable) activity.blurImageView.getDrawable()).getBitmap();
        // The blurred result keeps the snapshot's size.
        assertEquals(snapshot.getWidth(), blurred.getWidth());
        assertEquals(snapshot.getHeight(), blurred.getHeight());

        // Back at 0 the radius is kept above 0, which the blur script demands.
        moveBarByUser(KeyEvent.KEYCODE_DPAD_LEFT);
        TestImages.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The second blur still produces a new bitmap, showing the zero position was handled.
        assertNotSame(blurred, ((BitmapDrawable) activity.blurImageView.getDrawable()).getBitmap());
    }

    /**
     * Key presses go through the bar's own key handling, so its listener sees a change made by the
     * user, which setProgress would not report.
     */
    private void moveBarByUser(int key) {
        activity.seekBar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void colourOkTintsAndCancelSaysClosed() {
        activity.findViewById(R.id.Rl_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the dialog's click posted to the main thread before the filter is read.
        shadowOf(Looper.getMainLooper()).idle();
        // OK with the untouched picker applies the editor's default colour as an SRC_ATOP filter
        // on the background.
        assertEquals(new PorterDuffColorFilter(activity.DefaultColor, PorterDuff.Mode.SRC_ATOP), activity.blurImageView.getColorFilter());

        activity.findViewById(R.id.Rl_color).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Color Picker Closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingABackgroundPutsItBehindThePhoto() {
        // The bar is moved first so the later reset to 0 can be seen.
        activity.findViewById(R.id.Rl_blur).performClick();
        moveBarByUser(KeyEvent.KEYCODE_DPAD_RIGHT);
        TestImages.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.Rl_background).performClick();
        RecyclerView list = activity.recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        // The background list holds 20 entries.
        assertEquals(20, list.getAdapter().getItemCount());
        TestImages.idleUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking a background returns the blur bar to 0 at once, while the background image
        // itself arrives later.
        assertEquals(0, activity.seekBar.getProgress());
        // The new background is recognised by its fixed colour at the top-left pixel.
        TestImages.idleUntil(() -> activity.blurImageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) activity.blurImageView.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF8E24AA);
    }

    @Test
    public void saveWritesTheLayoutAndOpensTheShareScreen() throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(Uri.parse(share.getStringExtra("img")).getPath());
        // The file lands in a fixed folder at the top of external storage, named IMG_ followed by
        // digits and .jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Whatsapp Profile"), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d+\\.jpg"));
        try (FileInputStream in = new FileInputStream(saved)) {
            // The first two bytes, 0xFF and 0xD8, are the JPEG start-of-image marker, so the file
            // was written as JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertTrue(activity.isFinishing());
        assertEquals("Image Save to Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveThatCannotWriteSaysSoAndStays() throws Exception {
        // A file holds the folder's name, so the folder can't be made.
        new File(Environment.getExternalStorageDirectory(), "Whatsapp Profile").createNewFile();
        // The failed write shows a toast, starts nothing and leaves the editor open.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
