/*
 * A screen that shows a banner ad and a start image, then opens MainActivity when the card is
 * tapped. It is not finished on the way out, so back from MainActivity returns here.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.commonlib.R;
import com.commonlib.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;

public class StartActivity extends ImmersiveAppCompatActivity {
    CardView cardView;
    ImageView img_start;
    TextView start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_);
        start = findViewById(R.id.start);
        cardView = findViewById(R.id.cardview);
        img_start = findViewById(R.id.img_start);

        // The banner view is looked up through the app module's R, while the layout and other
        // views use the library R.
        AdView mAdView = findViewById(com.whatsapp.profile.maker.R.id.adView);
        loadBannerAd(mAdView);

        Glide.with(StartActivity.this).load(R.drawable.start_image).into(img_start);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewActivity();
            }
        });
    }
    /**
     * No extras are passed, and this screen stays on the back stack.
     */
    private void openNewActivity() {
        Intent openMainActivity = new Intent(StartActivity.this, MainActivity.class);
        startActivity(openMainActivity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
