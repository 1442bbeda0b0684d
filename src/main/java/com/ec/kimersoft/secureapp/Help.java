package com.ec.kimersoft.secureapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help screen opened from the login screen: explains how to use the app.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from activity_help. This screen adds no behaviour of its own.
        setContentView(R.layout.activity_help);
    }
}
