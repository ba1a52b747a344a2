package com.zallanor.flashalerts.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallanor.flashalerts.R;

/**
 * Shown over the notification-access settings: tells the user to switch this app's access on. A
 * tap closes it.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.tvGuide).setOnClickListener(view -> finish());
    }
}
