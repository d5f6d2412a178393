/*
 * Shows the logo fading in over 3000 ms, and a 3000 ms countdown then opens MainActivity with a
 * fade transition. The splash finishes itself so that back from MainActivity does not return to
 * it.
 */
package com.gallarex.delifood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.gallarex.delifood.R;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ImageView imgSplash = (ImageView) findViewById(R.id.activity_splash_img_logo);
        YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn);
        composer.duration(3000L);
        composer.playOn(imgSplash);

        // Ticks arrive every 1000 ms but onTick does nothing; only onFinish acts, once the full
        // 3000 ms have passed.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fadeonnorp, R.anim.fadeoffnorp);
                finish();
            }
        }.start();
    }
}
