/*
 * Starts the system content picker for any image type and, when a URI comes back under this
 * screen's request code, opens BlurImage with that URI as a string extra.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;

import com.commonlib.R;
import com.commonlib.other.ImmersiveAppCompatActivity;

/**
 * The photo chooser. The picked image opens the editor BlurImage with its URI as "imageUri"; a
 * cancelled pick opens nothing.
 */
public class MainActivity extends ImmersiveAppCompatActivity {
    /**
     * Request code that ties the picker's answer in onActivityResult to the launch at the button.
     */
    int PICK_IMAGE = 12124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_select).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null Intent or an Intent without data all fall through here, so
        // nothing is started.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent edit = new Intent(MainActivity.this, BlurImage.class);
            edit.putExtra("imageUri", data.getData().toString());
            startActivity(edit);
        }
    }
}
