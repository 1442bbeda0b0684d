/*
 * Shows a loading screen that other components close or update by broadcasting the "finish_load"
 * action. The receiver is registered in onCreate and unregistered in onDestroy. A broadcast
 * without a "message" extra finishes the screen; one that carries the extra replaces the shown
 * text and keeps the screen open. The back key is consumed, and taps outside the window do not
 * close it.
 */
package com.ec.kimersoft.secureapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class LoadActivity extends AppCompatActivity {

    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stops taps outside the window from finishing the activity.
        setFinishOnTouchOutside(false);

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_load);

        // From API 33 a receiver registered at run time must state whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts from outside the app reach it as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(broadcast_receiver, new IntentFilter("finish_load"), Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(broadcast_receiver, new IntentFilter("finish_load"));
        }

        message = findViewById(R.id.tv_message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is swallowed while loading
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created by a field initializer, so it already exists when onCreate registers it.
     */
    BroadcastReceiver broadcast_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null && action.equals("finish_load")) {

                // A missing "message" extra signals that loading is done; a present one only
                // updates the text.
                if (!intent.hasExtra("message")) {
                    finish();
                } else {
                    message.setText(Objects.requireNonNull(intent.getExtras()).getString("message"));
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(broadcast_receiver);
    }
}
