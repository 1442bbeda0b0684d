package com.ec.kimersoft.secureapp.Utils;

import android.view.View;

import java.util.Date;

public abstract class Utils {

    /**
     * Disables the view for a short moment, so a double tap runs its action once.
     */
    public static void preventTwoClick(final View view) {
        view.setEnabled(false);
        // For 500 ms the view stays disabled, so further taps in that time are dropped.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Epoch milliseconds to a Date.
     */
    public static Date getDateTimeFromTimestamp(long timestamp) {
        // Takes milliseconds; a seconds value must be multiplied by 1000 first.
        return new Date(timestamp);
    }
}
