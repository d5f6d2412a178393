/*
 * Acts only as an entry point: it closes itself and starts SplashActivity in its place.
 */
package com.gallarex.delifood.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class WebOpen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashActivity.class);
        finish();
        startActivity(intent);
    }
}
