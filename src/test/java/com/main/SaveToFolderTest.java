/*
 * Robolectric tests of BlurImage saving into a folder the user picks through document storage. A
 * small content provider registered under AUTHORITY serves a temporary directory as documents, so
 * DocumentFile's queries, creations and writes become plain file operations under base. The tests
 * check the first pick asks for a folder tree, stores it under "FOLDER_URI" and writes test.jpeg,
 * that a later save reuses the stored folder without asking, and that a folder gone from storage
 * is forgotten and asked for again.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.commonlib.other.MyPreference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SaveToFolderTest {
    /**
     * Authority the provider is registered under and that every tree URI in these tests is built
     * with.
     */
    private static final String AUTHORITY = "test.documents";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static because the provider is created by Robolectric, not by the test, and must still find
     * the directory made for each test.
     */
    private static File base;
    private BlurImage activity;
    private ShadowActivity shadow;

    /**
     * The system's document storage, standing in as one folder of files: it answers the document
     * queries, creation and opening that DocumentFile sends.
     */
    public static class FolderProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * A document id is a path relative to base; a missing file yields an empty cursor, which
         * reads as a document that doesn't exist.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            File file = new File(base, id);
            if (file.exists()) {
                // Directories report the folder MIME type and the flags that allow creating
                // children and writing, which a save into the folder needs.
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id)
                        .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg")
                        .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE);
            }
            return cursor;
        }

        /**
         * Answers every call, whatever its method, as document creation: the new id is the
         * parent's id, a slash and the display name, and an empty file is made for it.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri parent = extras.getParcelable("uri");
            String id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
            try {
                new File(base, id).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // The returned URI keeps the parent tree, so later opens of the new document resolve
            // through the same id.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        /**
         * Opens the file behind the id in the mode the caller asked for, so writes go straight to
         * disk.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void openEditor() throws Exception {
        // A fresh documents directory per test, with one "chosen" subfolder that the tree URIs
        // point at.
        base = folder.newFolder("documents");
        new File(base, "chosen").mkdir();
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);

        Uri photo = Uri.fromFile(TestImages.png(folder.getRoot(), Color.RED));
        activity = Robolectric.buildActivity(BlurImage.class, new Intent().putExtra("imageUri", photo.toString())).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void chosenFolderGetsThePictureAndIsKept() throws Exception {
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "chosen");
        activity.openDocumentTree();
        Intent ask = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());

        // Granting the tree both stores it and saves at once, so the share screen is the next
        // started activity.
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), MyPreference.Companion.getAppPrefString("FOLDER_URI", ""));
        Intent share = shadow.getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // The picture is written as test.jpeg inside the chosen folder and begins with the JPEG
        // start-of-image bytes.
        File written = new File(base, "chosen/test.jpeg");
        try (FileInputStream in = new FileInputStream(written)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertTrue(share.getStringExtra("img").endsWith("test.jpeg"));

        // With the folder already stored, a second save writes again without asking, recreating
        // the deleted file.
        written.delete();
        activity.openDocumentTree();
        assertEquals(ShareImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(written.exists());
    }

    @Test
    public void goneFolderIsForgottenAndAskedAgain() {
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "chosen");
        activity.askPermission();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(tree));
        // Consumes the share screen started by the first save so the next check sees only the
        // later request.
        shadow.getNextStartedActivity();

        new File(base, "chosen/test.jpeg").delete();
        // Removing the folder makes the stored tree point at nothing.
        new File(base, "chosen").delete();
        activity.openDocumentTree();
        // The stored folder is cleared, its persisted permission released, and the folder picker
        // started anew.
        assertEquals("", MyPreference.Companion.getAppPrefString("FOLDER_URI", ""));
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadow.getNextStartedActivity().getAction());
    }
}
