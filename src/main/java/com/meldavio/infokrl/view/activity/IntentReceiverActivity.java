/*
 * A pass-through screen that retargets its own launch intent at MainActivity, keeping its action,
 * data and extras.
 */
package com.meldavio.infokrl.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Forwards the received {@link Intent} to {@link MainActivity} and finishes.
 */
public class IntentReceiverActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.setClass(this, MainActivity.class);
        // setFlags replaces any incoming flags with only NO_ANIMATION, so the hop shows no
        // transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
