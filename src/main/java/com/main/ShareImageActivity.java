/*
 * Loads the image URI from the "img" extra into the preview with Glide, and on the share button
 * sends it through a chooser as an image/jpeg stream. Before sending, a file: URI is turned into a
 * content URI under the app's FileProvider authority and read permission is granted with the
 * Intent.
 */
package com.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.commonlib.R;
import com.commonlib.other.ImmersiveAppCompatActivity;

import java.io.File;

/**
 * Shows the saved image that the extra "img" names and shares it through a chooser. A file: URI
 * leaves the app as a FileProvider content URI.
 */
public class ShareImageActivity extends ImmersiveAppCompatActivity {
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        imageUri = Uri.parse(getIntent().getStringExtra("img"));
        Glide.with(ShareImageActivity.this).load(imageUri).into((ImageView) findViewById(R.id.share_img));
        findViewById(R.id.btn_share).setOnClickListener(v -> shareImage());
    }

    private void shareImage() {
        Uri stream = imageUri;
        // Other schemes, such as a content: URI from document storage, are sent as they are; the
        // authority built here must match the FileProvider declared for this package.
        if ("file".equals(imageUri.getScheme())) {
            stream = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri.getPath()));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        // Lets whichever app the user picks open the content URI without holding storage
        // permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Image"));
    }
}
