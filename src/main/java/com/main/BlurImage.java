/*
 * An editing screen for one picture. The picture loads into a full-size background view and,
 * separately, into a collage view that takes touch input, and three options change the background.
 * The blur option snapshots the background view into the shared bitmap field, and the seek bar
 * then blurs that snapshot with a RenderScript intrinsic. The color option tints the background,
 * and the background option swaps in one of twenty bundled drawables and resets the bar. Saving
 * renders the whole root layout to a JPEG and hands its URI to ShareImageActivity, while other
 * paths write the snapshot into a user-chosen document tree folder or save PNGs through
 * MediaStore.
 */
package com.main;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.commonlib.R;
import com.commonlib.other.ImmersiveAppCompatActivity;
import com.commonlib.other.MyPreference;
import com.google.android.gms.ads.AdView;
import com.main.SquareBlur.CollageView;
import com.main.SquareBlur.MultiTouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BlurImage extends ImmersiveAppCompatActivity {
    /**
     * Last color confirmed in the picker, starting at 0. It is handed to the next picker as its
     * starting color.
     */
    int DefaultColor;
    ImageView back, btnsave;
    /**
     * Snapshot of blurImageView taken by the blur option. Every blur pass reads this same
     * unblurred snapshot and shows a new bitmap, so moving the bar back lowers the blur instead of
     * stacking it.
     */
    Bitmap bitmap;
    public ImageView blurImageView;
    CollageView collageView;
    FrameAdapter frameAdapter;
    RecyclerView recyclerView;
    RelativeLayout Rl_background, Rl_blur, Rl_color;
    SeekBar seekBar;
    Uri myuri;
    ConstraintLayout mContentRootView;
    /**
     * Ties the folder picker started in askPermission to its result in onActivityResult.
     */
    int REQUEST_CODE = 12123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_image);
        mContentRootView = findViewById(R.id.mContentRootView);
        collageView = findViewById(R.id.collageview);
        collageView.setOnTouchListener(new MultiTouchListener());
        btnsave = findViewById(R.id.btn_save);
        back = findViewById(R.id.back);
        Rl_blur = findViewById(R.id.Rl_blur);
        Rl_color = findViewById(R.id.Rl_color);
        Rl_background = findViewById(R.id.Rl_background);
        seekBar = findViewById(R.id.seekBar);
        recyclerView = findViewById(R.id.edit_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(BlurImage.this, LinearLayoutManager.HORIZONTAL, false));
        // The banner view is looked up through the app module's R, while the other views use the
        // library R.
        AdView mAdView = findViewById(com.whatsapp.profile.maker.R.id.adView);
        loadBannerAd(mAdView);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takeScreenshot tells the user whether the image was saved. On success it closes
                // this screen, and on failure the screen stays open.
                takeScreenshot(mContentRootView);

            }
        });

        blurImageView = findViewById(R.id.blurImageView);

        // The caller must pass the picture as an "imageUri" string extra. The same URI feeds both
        // the background view and the collage view.
        myuri = Uri.parse(getIntent().getStringExtra("imageUri"));
        Glide.with(BlurImage.this).load(myuri).into(blurImageView);
        Glide.with(BlurImage.this).load(myuri).diskCacheStrategy(DiskCacheStrategy.ALL).into(collageView);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves blur: the reset to 0 under a new background must not paint
                // the old snapshot over it.
                if (!fromUser) {
                    return;
                }
                // Every move starts a new task, so dragging the bar queues several blur
                // passes. The blur itself runs in onPostExecute on the main thread. It needs
                // bitmap to hold the snapshot taken by the blur option, and only that option makes
                // the seek bar visible.
                new AsyncTask<Void, Void, Void>() {
                    // Non-cancelable spinner, so input is blocked until onPostExecute dismisses
                    // it.
                    ProgressDialog pd;
                    float radius;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pd = new ProgressDialog(BlurImage.this,R.style.MyAlertDialogStyle);
                        pd.setCancelable(false);
                        pd.setMessage("Please Wait");
                        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pd.show();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The progress value is kept in radius for onPostExecute.
                        // createBitmap_ScriptIntrinsicBlur clamps it, so 0 becomes 0.1 and
                        // anything over 25 becomes 25.
                        radius = seekBar.getProgress();
                        Log.e("jdoe", "doInBackground");

                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Blurs the stored snapshot, not the image now shown, so each pass
                        // replaces the previous result.
                        blurImageView.setImageBitmap(createBitmap_ScriptIntrinsicBlur(bitmap, radius));
                        Log.e("jdoe", "onPostExecute");
                        if (pd.isShowing()) {
                            pd.dismiss();

                        }
                    }
                }.execute();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Rl_blur.setOnClickListener(v -> {
            // The tint is cleared before capture so the snapshot holds the untinted pixels.
            blurImageView.clearColorFilter();
            // The snapshot takes the view's current size, so the view must already be laid out.
            // Drawing into the canvas copies whatever the view shows now, including a background
            // picked earlier.
            bitmap = Bitmap.createBitmap(blurImageView.getWidth(), blurImageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            blurImageView.draw(canvas);
            // Only this option reveals the seek bar, which is what guarantees bitmap is set before
            // any blur pass runs.
            seekBar.setVisibility(View.VISIBLE);
            blurImageView.clearColorFilter();
            recyclerView.setVisibility(View.GONE);

        });

        Rl_color.setOnClickListener(v -> {
            seekBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // The picker opens without an alpha slider.
            OpenColorPickerDialog(false);

        });

        Rl_background.setOnClickListener(v -> {
            seekBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each press builds a new id list and a new adapter, bg_1 to bg_20.
            getDrawableFrame("bg_", 20);

        });
    }

    /**
     * This builds resource ids for the names prefix+1 through prefix+count, for example "bg_1" to
     * "bg_20".
     */
    private void getDrawableFrame(String prefix, int count) {
        // getIdentifier returns 0 for a name with no drawable, and that 0 still goes into the
        // list, so the adapter always shows count entries.
        ArrayList<Integer> frame = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String imageDrawable = prefix + i;
            frame.add(getResources().getIdentifier(imageDrawable, "drawable", getPackageName()));
        }

        frameAdapter = new FrameAdapter(frame, BlurImage.this, new FrameAdapter.OnclickBG() {
            @Override
            public void onClickBG(int position) {
                // The tint is dropped and the chosen drawable replaces the background. The blur
                // snapshot is not retaken here, so the blur option must be chosen again to blur
                // the new background.
                blurImageView.clearColorFilter();
                blurImageView.clearAnimation();
                blurImageView.invalidate();
                Glide.with(BlurImage.this).load(frame.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(blurImageView);
                // Setting the bar to 0 from code arrives with fromUser false, so no blur pass
                // starts.
                seekBar.setProgress(0);

            }
        });
        recyclerView.setAdapter(frameAdapter);
    }

    /**
     * OK stores the color and applies it as a color filter on the background view. The image
     * pixels stay unchanged, so the blur and background options can remove the tint with
     * clearColorFilter. Cancel only shows a toast.
     */
    private void OpenColorPickerDialog(boolean AlphaSupport) {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(BlurImage.this, DefaultColor, AlphaSupport, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                DefaultColor = color;
                blurImageView.setColorFilter(color);

            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                Toast.makeText(BlurImage.this, "Color Picker Closed", Toast.LENGTH_SHORT).show();

            }
        });
        ambilWarnaDialog.show();
    }

    /**
     * This captures the whole root layout as a quality-100 JPEG named IMG_<millis>.jpg in a folder
     * under external storage. It then asks the media scanner to index the file, opens
     * ShareImageActivity with the file URI and closes this screen. A failure is printed and shown
     * to the user.
     */
    private void takeScreenshot(View mContentView) {
        try {

            // If the folder can't be made, opening the stream fails and the catch reports it.
            File root = new File(Environment.getExternalStorageDirectory(), "Whatsapp Profile");
            if (!root.exists()) {
                root.mkdirs();
            }

            // The name is IMG_ followed by the current time in milliseconds, so separate saves get
            // separate files.
            String folderFile = root + "/IMG_" + System.currentTimeMillis() + ".jpg";

            // The drawing cache is on only while the copy is taken.
            mContentView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mContentView.getDrawingCache());
            mContentView.setDrawingCacheEnabled(false);

            File imageFile = new File(folderFile);

            FileOutputStream outputStream = new FileOutputStream(imageFile);

            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(BlurImage.this, "Image Save to Gallery", Toast.LENGTH_SHORT).show();

            // The scan broadcast lets the gallery index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(imageFile));
            sendBroadcast(intent);

            // The share screen gets the file URI as a string under "img". Because finish follows,
            // back from that screen does not return here.
            Intent i = new Intent(BlurImage.this, ShareImageActivity.class);
            i.putExtra("img", Uri.fromFile(imageFile).toString());
            startActivity(i);
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(BlurImage.this, "Image not saved", Toast.LENGTH_SHORT).show();
        }
        
    }

    
    /**
     * Returns true only when a persisted grant's URI string matches path exactly and allows both
     * read and write. An empty grant list gives false.
     */
    public Boolean arePermissionsGranted(String path){
        List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
        for (int j=0;j<persistedUriPermissions.size();j++){
            if (persistedUriPermissions.get(j).getUri().toString().equals(path)
                    && persistedUriPermissions.get(j).isWritePermission()
                    &&persistedUriPermissions.get(j).isReadPermission())
            {
                return true;
            }
        }
        return false;
    }

    public void openDocumentTree(){
        // An empty default means no folder has been chosen yet.
        String folderPath =MyPreference.Companion.getAppPrefString("FOLDER_URI","");
        if ("".equals(folderPath))
        {
            askPermission();
        }
        else if (arePermissionsGranted(folderPath)){
                makeDoc(Uri.parse(folderPath));
        }else{
            askPermission();
            Toast.makeText(this, "null" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The flags request persistable read and write access to the whole tree, which
     * onActivityResult then keeps.
     */
    public void askPermission(){
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * The folder chosen under REQUEST_CODE keeps its grant, is stored under FOLDER_URI and gets
     * the picture. A cancelled choice does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            // Keeping the grant lets arePermissionsGranted find the folder on later runs, and the
            // stored URI string is what openDocumentTree compares.
            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            MyPreference.Companion.writeSharedPreferences("FOLDER_URI", treeUri.toString());
            makeDoc(treeUri);
        }
    }

    /**
     * Creates test.jpeg in the tree and passes its URI to alterDocument.
     */
    public void makeDoc(Uri uri){

        DocumentFile documentTree = DocumentFile.fromTreeUri(this,uri);
        if (documentTree != null && documentTree.exists())
        {
            DocumentFile file = documentTree.createFile("image/jpeg", "test.jpeg");
            // A null result or a file that can't be written only shows a toast.
            if (file==null||!file.canWrite()){
            Toast.makeText(this, "Write error!", Toast.LENGTH_SHORT).show();
        }else {
                Log.e("asmith"," path " +file.getUri());
            alterDocument(file.getUri());
        }
        }else{
           // If the tree no longer exists, the grant and stored URI are dropped. openDocumentTree
           // then finds an empty preference and opens the picker again.
           releasePermissions(uri);
            Toast.makeText(this, "Folder deleted, please choose another!", Toast.LENGTH_SHORT).show();
            openDocumentTree();
        }
    }
    /**
     * Writes the root layout snapshot as a quality-100 JPEG into the document URI, broadcasts a
     * scan and opens ShareImageActivity with that URI. Unlike takeScreenshot, this screen stays
     * open and errors only go to the log.
     */
    private void alterDocument(final Uri uri) {
        try {

            File root = new File(Environment.getExternalStorageDirectory(), "Whatsapp Profile");
            if (!root.exists()) {
                root.mkdirs();
            }

            mContentRootView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mContentRootView.getDrawingCache());
            mContentRootView.setDrawingCacheEnabled(false);

            // The resources close in reverse order, stream first, then the descriptor opened in
            // "w" mode.
            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream outputStream = new FileOutputStream(descriptor.getFileDescriptor())) {

                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            sendBroadcast(intent);

            Intent i = new Intent(BlurImage.this, ShareImageActivity.class);
            i.putExtra("img", uri.toString());
            startActivity(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    /**
     * Clearing FOLDER_URI to the empty string is what makes openDocumentTree ask for a new folder.
     */
    public void releasePermissions(Uri path){
        getContentResolver().releasePersistableUriPermission(path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyPreference.Companion.writeSharedPreferences("FOLDER_URI","");
    }
    /**
     * On Android 10 and later it writes through a new MediaStore row under
     * Pictures/mainDirectoryName. Earlier it writes imageFileName.png in the public Pictures
     * folder. It returns the row URI or the file URI, a failed compress throws IOException, and
     * the stream is closed in finally either way.
     */
    private Uri saveImage(Context mContext, Bitmap b, String mainDirectoryName, String imageFileName) throws IOException {
        OutputStream fos = null;
        File imageFile = null;
        Uri imageUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = mContext.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // putting the file name
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFileName);
                // setting the mime type of the file
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // setting the relative path
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + mainDirectoryName);
                // Getting the image uri
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imageUri == null)
                    throw new IOException("Failed to create new MediaStore record.");
                Toast.makeText(mContext, "Failed to create new MediaStore record.", Toast.LENGTH_SHORT).show();
                // open the output stream
                fos = resolver.openOutputStream(imageUri);
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + mainDirectoryName;

                File file = new File(imagesDir);

                if (!file.exists()) {
                    // mkdir makes only this last level, so the public Pictures folder must already
                    // exist.
                    file.mkdir();
                }
                imageFile = new File(file, imageFileName + ".png");
                fos = new FileOutputStream(imageFile);

            }

            if (!b.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Failed to save bitmap.");
            }
            Log.e("asmith", "Failed to save bitmap.");
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        // imageFile is set only on the pre-Q path, so only that path needs the scan and a file
        // URI. On Q and later the row URI is already the result.
        if (imageFile != null) {
            // Scan the file, notify media database
            MediaScannerConnection.scanFile(mContext, new String[]{imageFile.toString()}, null, null);
            imageUri = Uri.fromFile(imageFile);

        }
        return imageUri;

    }
    /**
     * On Q and later the row is inserted with IS_PENDING true while the bytes are written, then
     * updated to false. Earlier releases write a timestamped .png under the external root and
     * insert a row whose DATA column holds its path.
     */
    private void saveImage(Bitmap bitmap, Context context, String folderName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues values = contentValues();
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folderName);
            values.put(MediaStore.Images.Media.IS_PENDING, true);

            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try {
                    saveImageToStream(bitmap, this.getContentResolver().openOutputStream(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The same values are reused for the update, with only the pending flag changed.
                values.put(MediaStore.Images.Media.IS_PENDING, false);
                getContentResolver().update(uri, values, null, null);
            }
        } else {
            File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + folderName);
            if (!directory.exists()) {
                directory.mkdirs();

            }

            String fileName = "jdoe" + System.currentTimeMillis() + ".png";
            File file = new File(directory, fileName);
            try {
                saveImageToStream(bitmap, new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (file.getAbsolutePath() != null) {
                Log.e("asmith", "kk1  " + file.getAbsolutePath());
                ContentValues values = contentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }
        }
    }


    /**
     * DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division by 1000 only on
     * the first.
     */
    private ContentValues contentValues() {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        return values;
    }

    /**
     * A null stream, which openOutputStream may return, is skipped. Otherwise the stream is closed
     * here after compressing, and errors are only printed.
     */
    private void saveImageToStream(Bitmap bitmap, OutputStream outputStream) {
        if (outputStream != null) {
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * src must be non-null, in practice the snapshot from the blur option. Example of the clamp: 0
     * becomes 0.1, 40 becomes 25, and 12 stays 12.
     */
    private Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float r) {
        //Radius range (0 < r <= 25)
        if (r <= 0) {
            r = 0.1f;
        } else if (r > 25) {
            r = 25.0f;
        }

        // The output has the source's size and ARGB_8888 layout, matching the four 8-bit channels
        // of Element.U8_4 below.
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);


        RenderScript renderScript = RenderScript.create(this);

        Allocation blurInput = Allocation.createFromBitmap(renderScript, src);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(r);
        blur.forEach(blurOutput);
        // The result is copied back from the output allocation into the new bitmap before the
        // context goes.
        blurOutput.copyTo(bitmap);

        // A new RenderScript context is created and destroyed on every call, so nothing is held
        // between passes.
        renderScript.destroy();

        return bitmap;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
