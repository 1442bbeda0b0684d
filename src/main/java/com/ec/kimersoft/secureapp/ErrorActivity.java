/*
 * Shows the message passed in the "error" extra and closes itself when the user taps either the
 * text or its surrounding layout.
 */
package com.ec.kimersoft.secureapp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {

    private TextView tv_error;
    private RelativeLayout rl_error;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_error);

        // Default for when there are no extras; if the bundle exists but lacks "error", getString
        // gives null and setText(null) shows an empty text.
        message = "";

        tv_error = findViewById(R.id.tv_message);
        rl_error = findViewById(R.id.rl_error);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("error");
        }

        tv_error.setText(message);

        // Both the text and its container call finish(), so a tap on either dismisses the screen.
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
