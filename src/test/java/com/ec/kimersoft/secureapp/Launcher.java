package com.ec.kimersoft.secureapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, doing the host's part: the stub tracking server on 127.0.0.1, the setting
 * that points the app at it, and the manifest's launcher activity started as the phone would.
 * Prints the texts on the top screen. Not a test: run it with `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        // Uses the manifest's launch intent, so a change of launcher activity shows here.
        Intent launch = AppTestSupport.app().getPackageManager()
                .getLaunchIntentForPackage(AppTestSupport.app().getPackageName());
        Activity top = AppTestSupport.launch(launch);
        // Lets the first screen's posted work run before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server: " + System.getProperty(trackerserver.TrackerServer.PROPERTY));
        System.out.println("Top screen: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view and all its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets.
            System.out.println("  " + text.getText() + (text.getText().length() == 0 ? "[" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
