/*
 * Callback for receiving a changed speed value as a float.
 */
package com.ec.kimersoft.secureapp.Class;

public interface SpeedChangeListener {
    void onSpeedChanged(float speed);
}
